/*
 * Synchronizes the user's profile settings, held in SettingConfig and LoginConfig, through the
 * SyncTemplate flow. The upload holds at most one user_info object, added only while SettingConfig
 * marks the profile as needing sync. The download writes each returned entry back into
 * SettingConfig and then clears that flag.
 */
package com.jaltatec.blesports.sync;

import com.jaltatec.blesports.login.LoginConfig;
import com.jaltatec.blesports.setting.SettingConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncUserInfo extends SyncTemplate{
	
	private static SyncUserInfo instance;
	
	public static SyncUserInfo getInstance() {
		if (instance == null) {
			instance = new SyncUserInfo();
		}
		
		return instance;
	}
	
	private SyncUserInfo() {
		super();
	}

	@Override
	public void saveDownData(JSONObject jsonResult) throws JSONException {
		// Each entry is applied through the same SettingConfig calls in array order. A missing key
		// throws JSONException and stops the loop before the flag is cleared.
		JSONArray arrUserInfo = jsonResult.getJSONArray(USER_INFO);
		for (int i=0; i<arrUserInfo.length(); i++) {
			JSONObject jsonUserInfo = arrUserInfo.getJSONObject(i);
			
			// Save the unit without marking it for sync
			SettingConfig.saveUnitNoSync(jsonUserInfo.getInt(UNIT));  
			
			SettingConfig.savePhisical(SettingConfig.DFT_PHSICAL_TYPE,
					jsonUserInfo.getInt(HEIGHT), jsonUserInfo.getInt(WEIGHT), jsonUserInfo.getInt(STRIDE));  
			
			SettingConfig.saveBirthday(jsonUserInfo.getString(BIRTHDAY));
			SettingConfig.saveGender(jsonUserInfo.getInt(GENDER));
			SettingConfig.saveUserInfoLastModified(jsonUserInfo.getString(LAST_MODIFIED));
			// Clearing the flag makes the next getUpData send an empty user_info array unless
			// something sets it again.
			SettingConfig.saveUserInfoSyncNeeded(false);
		}
	}

	@Override
	public JSONObject getUpData() throws JSONException {
		JSONObject jsonRootUp = new JSONObject();
		jsonRootUp.put(USER_ID, LoginConfig.getUserId());
		jsonRootUp.put(USER_PWD, LoginConfig.getUserPwd());
		
		jsonRootUp.put(MAX_LAST_MODIFIED, SettingConfig.getUserInfoLastModified());
		
		JSONArray arrUserInfo = new JSONArray();
		if (SettingConfig.isUserInfoSyncNeeded()) {
			JSONObject jsonUserInfo = new JSONObject();
			jsonUserInfo.put(UNIT, SettingConfig.getUnit());			
			jsonUserInfo.put(HEIGHT, SettingConfig.getHeight());			
			jsonUserInfo.put(WEIGHT, SettingConfig.getWeight());
			jsonUserInfo.put(STRIDE, SettingConfig.getStride());
			jsonUserInfo.put(BIRTHDAY, SettingConfig.getBirthday());
			jsonUserInfo.put(GENDER, SettingConfig.getGender());
			// The nickname is uploaded from LoginConfig, but saveDownData never reads it back from
			// the reply.
			jsonUserInfo.put(NICKNAME, LoginConfig.getNickName());
			
			arrUserInfo.put(jsonUserInfo);
		}
		
		jsonRootUp.put(USER_INFO, arrUserInfo);
		
		return jsonRootUp;
	}
	

	@Override
	public String getSyncUri() {
		return "/sync/userInfo";
	}
	
	@Override
	protected void saveDownDataNoServer() {
	}
}
