package com.jaltatec.blesports.login;

import android.content.SharedPreferences;
import android.os.Environment;

import com.jaltatec.blesports.BleSportsApplication;
import com.jaltatec.blesports.util.Constants;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * The signed-in account, kept in the "setting" preferences. The guest uses the id "default" and
 * counts as not logged in; user_pwd is the MD5 the server knows.
 */
public class LoginConfig {
    public static final String GUEST_ID = "default";

    private static final String KEY_USER_ID = "userId";
    private static final String KEY_USER_PWD = "userPwd";
    private static final String KEY_NICK_NAME = "nickName";
    private static final String KEY_AVATAR_NAME = "avatarName";

    private static SharedPreferences getConfig() {
        return BleSportsApplication.getConfig();
    }

    public static String getUserId() {
        return getConfig().getString(KEY_USER_ID, null);
    }

    public static String getUserPwd() {
        return getConfig().getString(KEY_USER_PWD, null);
    }

    public static boolean isUserLogined() {
        String userId = getUserId();
        return userId != null && !GUEST_ID.equals(userId);
    }

    public static void saveLoginConfig(String userId, String userPwd) {
        getConfig().edit().putString(KEY_USER_ID, userId).putString(KEY_USER_PWD, userPwd).apply();
    }

    public static String getNickName() {
        return getConfig().getString(KEY_NICK_NAME, "");
    }

    public static void setNickName(String nickName) {
        getConfig().edit().putString(KEY_NICK_NAME, nickName).apply();
    }

    /**
     * Local avatar file. Its name is the user id, which is how the upload names it on the server.
     */
    public static String getAvatarPath() {
        File dir = new File(Environment.getExternalStorageDirectory(), Constants.AVATA_DIR);
        return new File(dir, getUserId() + ".png").getPath();
    }

    /**
     * Avatar file name on the server: the one the sign-in answer gave, else the uploaded one.
     */
    public static String getAvatarName() {
        String name = getConfig().getString(KEY_AVATAR_NAME, "");
        return name.length() > 0 ? name : getUserId() + ".png";
    }

    public static void saveAvatarName(String avatarName) {
        getConfig().edit().putString(KEY_AVATAR_NAME, avatarName).apply();
    }

    /**
     * A new object each call, so callers may add their own keys.
     */
    public static JSONObject getJSONParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", getUserId());
            params.put("user_pwd", getUserPwd());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }
}
