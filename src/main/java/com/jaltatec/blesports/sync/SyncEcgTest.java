/*
 * Syncs ECG test results through /sync/ecgTest. saveDownData turns each item of the ecg_test array
 * into an entity marked as synced and upserts it via EcgTestBiz, keyed on time and user_id.
 * getUpData packs the credentials, the newest local last_modified and every pending row into one
 * JSON object. Both directions use the same EcgTestBiz singleton, so downloaded rows never come
 * back as pending uploads.
 */
package com.jaltatec.blesports.sync;

import com.jaltatec.blesports.db.EcgTestEntity;
import com.jaltatec.blesports.hband.dashboard.ecg.EcgTestBiz;
import com.jaltatec.blesports.login.LoginConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncEcgTest extends SyncTemplate {
	private static SyncEcgTest instance;
	
	private SyncEcgTest() {  
    }  
	
    /**
     * Lazily creates the single instance; the constructor is private.
     */
    public static SyncEcgTest getInstance() {  
        if (instance == null) {  
            instance = new SyncEcgTest();  
        }  
  
        return instance;  
    } 
	
	@Override
	protected void saveDownData(JSONObject downJson) throws JSONException {
		
		// getJSONArray throws if ecg_test is absent. A failure on a later item leaves the earlier
		// items already written.
		JSONArray ecgTestArray = downJson.getJSONArray("ecg_test");
		for (int i = 0; i < ecgTestArray.length(); i++) {
			JSONObject ecgTestJson = ecgTestArray.getJSONObject(i);
			EcgTestEntity ecgTestEntity = new EcgTestEntity();
			ecgTestEntity.setGuid(ecgTestJson.getString("guid"));
			ecgTestEntity.setDeleted(ecgTestJson.getInt("deleted"));
			// Status 0 keeps downloaded rows out of getSyncNeededData, which selects status 1.
			ecgTestEntity.setSync_status(0);
			ecgTestEntity.setLast_modified(ecgTestJson.getString("last_modified"));
			ecgTestEntity.setUser_id(ecgTestJson.getString("user_id"));
			ecgTestEntity.setHr(ecgTestJson.getInt("hr"));
			ecgTestEntity.setMood(ecgTestJson.getInt("mood"));
			ecgTestEntity.setResp(ecgTestJson.getInt("resp"));
			ecgTestEntity.setStress(ecgTestJson.getInt("stress"));
			ecgTestEntity.setHrv(ecgTestJson.getInt("hrv"));
			ecgTestEntity.setHeart_age(ecgTestJson.getInt("heart_age"));
			// lfhf is the only fractional field here, so it is read with getDouble.
			ecgTestEntity.setLfhf(ecgTestJson.getDouble("lfhf"));
			ecgTestEntity.setUrl(ecgTestJson.getString("url"));
			ecgTestEntity.setTime(ecgTestJson.getString("time"));

			// The match uses time and user_id only. For example, two downloads with the same time
			// for one user end as one row that keeps its first local guid.
			EcgTestEntity query = new EcgTestEntity();
			query.setTime(ecgTestEntity.getTime());
			query.setUser_id(ecgTestEntity.getUser_id());
			EcgTestBiz.getInstance().saveSyncData(ecgTestEntity, query);
		}
	}

	@Override
	protected JSONObject getUpData() throws JSONException {
		JSONObject upJson = new JSONObject();
		upJson.put("user_id", LoginConfig.getUserId());
		upJson.put("user_pwd", LoginConfig.getUserPwd());
		upJson.put("max_last_modified", EcgTestBiz.getInstance().getSyncMaxLastModified());
		JSONArray ecgTestArray = new JSONArray();
		for (EcgTestEntity ecgTestEntity : EcgTestBiz.getInstance().getSyncNeededData()) {
			JSONObject ecgTestJson = new JSONObject();
			// Each row's user_id and last_modified are left out; the top-level user_id identifies
			// the owner.
			ecgTestJson.put("guid", ecgTestEntity.getGuid());
			ecgTestJson.put("deleted", ecgTestEntity.getDeleted());
			ecgTestJson.put("hr", ecgTestEntity.getHr());
			ecgTestJson.put("mood", ecgTestEntity.getMood());
			ecgTestJson.put("resp", ecgTestEntity.getResp());
			ecgTestJson.put("stress", ecgTestEntity.getStress());
			ecgTestJson.put("hrv", ecgTestEntity.getHrv());
			ecgTestJson.put("heart_age", ecgTestEntity.getHeart_age());
			ecgTestJson.put("lfhf", ecgTestEntity.getLfhf());
			ecgTestJson.put("url", ecgTestEntity.getUrl());
			ecgTestJson.put("time", ecgTestEntity.getTime());
			ecgTestArray.put(ecgTestJson);
		}
		upJson.put("ecg_test", ecgTestArray);
		return upJson;
	}

	@Override
	protected String getSyncUri() {
		return "/sync/ecgTest";
	}

	@Override
	protected void saveDownDataNoServer() {
	}
}
