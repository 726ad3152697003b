// Stand-in for the Umeng push SDK: a push message, its notification style, extra key/values and the activity a tap opens.
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

public class UMessage {
    public int builder_id;
    public Map<String, String> extra = new HashMap<>();
    /** Class name of the app's activity that a tap on the notification opens, with the extras; null opens none. */
    public String activity;
}
