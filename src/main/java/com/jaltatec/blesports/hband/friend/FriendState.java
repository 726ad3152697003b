package com.jaltatec.blesports.hband.friend;

/**
 * The friend's side of a friendship, as the server sends it in "state".
 */
public enum FriendState {
    WAIT(0), AGREE(1), CLOSE(2), REJECT(3);

    private final int value;

    FriendState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
