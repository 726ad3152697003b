/*
 * Holds the findFriends reply: the base result plus friends, each with two ids, a comment that may
 * be null, and two state codes.
 */
package com.jaltatec.blesports.hband.friend;

import com.jaltatec.blesports.sync.Result;

import java.util.List;

public class FriendResult extends Result {
    public List<Friend> friends;

    public static class Friend {
        public String user_id;
        public String friend_id;
        public String friend_comment;
        public int state;
        public int my_state;
    }
}
