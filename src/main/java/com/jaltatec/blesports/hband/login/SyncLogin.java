/*
 * Signs in against /login/login through SyncTemplate: getUpData hands over the request body given
 * to the constructor, and saveDownData stores the answer. Each user_info entry overwrites the
 * shared settings (unit, body sizes, birthday, gender, nickname, avatar) and is also written as a
 * UserEntity row through UserBiz.
 */
package com.jaltatec.blesports.hband.login;

import com.jaltatec.blesports.db.UserEntity;
import com.jaltatec.blesports.login.LoginConfig;
import com.jaltatec.blesports.setting.SettingConfig;
import com.jaltatec.blesports.sync.SyncTemplate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs in with {user_id, user_pwd}; the answer's user_info becomes the local profile.
 */
public class SyncLogin extends SyncTemplate {
    private final JSONObject upData;

    public SyncLogin(JSONObject upData) {
        this.upData = upData;
    }

    @Override
    protected String getSyncUri() {
        return "/login/login";
    }

    @Override
    protected JSONObject getUpData() {
        return upData;
    }

    @Override
    protected void saveDownData(JSONObject jsonResult) throws JSONException {
        // getJSONArray and each getInt or getString throw JSONException when their key is missing,
        // so an incomplete entry stops the loop with the earlier entries already stored.
        JSONArray arrUserInfo = jsonResult.getJSONArray(USER_INFO);
        // With several entries the settings end up holding the last one, while each entry is
        // created or updated in the database.
        for (int i = 0; i < arrUserInfo.length(); i++) {
            JSONObject info = arrUserInfo.getJSONObject(i);
            // The unit first: savePhisical reads it to tell metric from imperial.
            SettingConfig.saveUnitNoSync(info.getInt(UNIT));
            SettingConfig.savePhisical(SettingConfig.DFT_PHSICAL_TYPE,
                    info.getInt(HEIGHT), info.getInt(WEIGHT), info.getInt(STRIDE));
            SettingConfig.saveBirthday(info.getString(BIRTHDAY));
            SettingConfig.saveGender(info.getInt(GENDER));
            // These two optional fields fall back to an empty string instead of failing.
            SettingConfig.saveUserInfoLastModified(info.optString(LAST_MODIFIED, ""));
            // These values came from the server, so there is nothing to upload.
            SettingConfig.saveUserInfoSyncNeeded(false);
            LoginConfig.setNickName(info.getString(NICKNAME));
            LoginConfig.saveAvatarName(info.optString("avatar", ""));

            UserEntity user = new UserEntity();
            user.setUser_id(info.getString(USER_ID));
            user.setNick_name(info.getString(NICKNAME));
            user.setUnit(info.getInt(UNIT));
            user.setHeight(info.getInt(HEIGHT));
            user.setWeight(info.getInt(WEIGHT));
            user.setBirthday(info.getString(BIRTHDAY));
            user.setGender(info.getInt(GENDER));
            UserBiz.getInstance().saveUserData(user);
        }
    }

    @Override
    protected void saveDownDataNoServer() {
    }
}
