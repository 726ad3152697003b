/*
 * Synchronizes the user's activity target, which is kept in SettingConfig rather than in entity
 * records, through the SyncTemplate flow. The upload holds at most one target object, added only
 * while SettingConfig reports the target as needing sync. The last-modified value sent is the
 * stored target value that saveDownData updates.
 */
package com.jaltatec.blesports.sync;

import com.jaltatec.blesports.login.LoginConfig;
import com.jaltatec.blesports.setting.SettingConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncTarget extends SyncTemplate{
	
	private static SyncTarget instance;
	
	public static SyncTarget getInstance() {
		if (instance == null) {
			instance = new SyncTarget();
		}
		
		return instance;
	}
	
	private SyncTarget() {
		super();
	}

	@Override
	public void saveDownData(JSONObject jsonResult) throws JSONException {
		// Each entry in the array is written through the same SettingConfig calls in array order.
		// The sync-needed flag is then cleared, so the next getUpData sends an empty target array
		// unless the flag is set again.
		JSONArray arrTarget = jsonResult.getJSONArray(TARGET);
		for (int i=0; i<arrTarget.length(); i++) {
			JSONObject jsonTarget = arrTarget.getJSONObject(i);
			
			// Save the unit without marking it for sync
			SettingConfig.saveUnitNoSync(jsonTarget.getInt(UNIT));  
			
			SettingConfig.saveTarget(jsonTarget.getInt(TYPE), jsonTarget.getInt(STEP),
					jsonTarget.getInt(KCAL), jsonTarget.getInt(MINUTE), jsonTarget.getInt(METER));
			SettingConfig.saveTargetLastModified(jsonTarget.getString(LAST_MODIFIED));
			SettingConfig.saveTargetSyncNeeded(false);
		}
	}

	@Override
	public JSONObject getUpData() throws JSONException {
		JSONObject jsonRoot = new JSONObject();
		jsonRoot.put(USER_ID, LoginConfig.getUserId());
		jsonRoot.put(USER_PWD, LoginConfig.getUserPwd());
		
		jsonRoot.put(MAX_LAST_MODIFIED, SettingConfig.getTargetLastModified());
		
		JSONArray arrTarget = new JSONArray();
		if (SettingConfig.isTargetSyncNeeded()) {
			JSONObject jsonTarget = new JSONObject();
			jsonTarget.put(UNIT, SettingConfig.getUnit());			
			jsonTarget.put(TYPE, SettingConfig.getTargetType());			
			jsonTarget.put(METER, SettingConfig.getTargetDistance());
			jsonTarget.put(MINUTE, SettingConfig.getTargetMinute());
			// The stored target pace is sent under the "step" key, and saveDownData passes that
			// key's value to saveTarget as its step argument.
			jsonTarget.put(STEP, SettingConfig.getTargetPace());
			jsonTarget.put(KCAL, SettingConfig.getTargetKcal());
			
			arrTarget.put(jsonTarget);
		}
		
		jsonRoot.put(TARGET, arrTarget);
		
		return jsonRoot;
	}

	@Override
	public String getSyncUri() {
		return "/sync/target";
	}	

	@Override
	protected void saveDownDataNoServer() {
	}
}
