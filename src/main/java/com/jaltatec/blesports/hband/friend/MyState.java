package com.jaltatec.blesports.hband.friend;

/**
 * The own side of a friendship, as the server sends it in "my_state"; same numbers as
 * FriendState.
 */
public enum MyState {
    WAIT(0), AGREE(1), CLOSE(2);

    private final int value;

    MyState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
