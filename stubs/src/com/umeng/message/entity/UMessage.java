// Stand-in for the Umeng push SDK: a push message, its notification style and extra key/values.
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

public class UMessage {
    public int builder_id;
    public Map<String, String> extra = new HashMap<>();
}
