/*
 * Syncs ECG history rows through /sync/ecgHistory. saveDownData walks the response's ecg_history
 * array, stores each item as already synced and upserts it through EcgHistoryBiz. getUpData builds
 * the request body from the user's credentials, the local newest last_modified and the rows still
 * pending. Both sides share the EcgHistoryBiz singleton and its table.
 */
package com.jaltatec.blesports.sync;

import com.jaltatec.blesports.db.EcgHistoryEntity;
import com.jaltatec.blesports.hband.dashboard.ecg.EcgHistoryBiz;
import com.jaltatec.blesports.login.LoginConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncEcgHistory extends SyncTemplate {
	private static SyncEcgHistory instance;
	
	private SyncEcgHistory() {  
    }  
	
    /**
     * Lazily creates the single instance on first call. The private constructor makes this the
     * only way to get one.
     */
    public static SyncEcgHistory getInstance() {  
        if (instance == null) {  
            instance = new SyncEcgHistory();  
        }  
  
        return instance;  
    } 
	
	/**
	 * A missing key or field throws JSONException partway through, and the items before it stay
	 * saved.
	 */
	@Override
	protected void saveDownData(JSONObject downJson) throws JSONException {
		JSONArray ecgHistoryArray = downJson.getJSONArray("ecg_history");
		for (int i = 0; i < ecgHistoryArray.length(); i++) {
			JSONObject ecgHistoryJson = ecgHistoryArray.getJSONObject(i);
			EcgHistoryEntity ecgHistoryEntity = new EcgHistoryEntity();
			ecgHistoryEntity.setGuid(ecgHistoryJson.getString("guid"));
			ecgHistoryEntity.setDeleted(ecgHistoryJson.getInt("deleted"));
			// Status 0 keeps this row out of the next getSyncNeededData upload.
			ecgHistoryEntity.setSync_status(0);
			ecgHistoryEntity.setLast_modified(ecgHistoryJson.getString("last_modified"));
			ecgHistoryEntity.setUser_id(ecgHistoryJson.getString("user_id"));
			ecgHistoryEntity.setSecond(ecgHistoryJson.getInt("second"));
			ecgHistoryEntity.setMood(ecgHistoryJson.getInt("mood"));
			ecgHistoryEntity.setStress(ecgHistoryJson.getInt("stress"));
			ecgHistoryEntity.setHrv(ecgHistoryJson.getInt("hrv"));

			// Matching on second and user_id alone makes a repeat download for the same second
			// update the existing row instead of adding a duplicate.
			EcgHistoryEntity query = new EcgHistoryEntity();
			query.setSecond(ecgHistoryEntity.getSecond());
			query.setUser_id(ecgHistoryEntity.getUser_id());
			EcgHistoryBiz.getInstance().saveSyncData(ecgHistoryEntity, query);
		}
	}

	@Override
	protected JSONObject getUpData() throws JSONException {
		JSONObject upJson = new JSONObject();
		upJson.put("user_id", LoginConfig.getUserId());
		upJson.put("user_pwd", LoginConfig.getUserPwd());
		upJson.put("max_last_modified", EcgHistoryBiz.getInstance().getSyncMaxLastModified());
		JSONArray ecgHistoryArray = new JSONArray();
		for (EcgHistoryEntity ecgHistoryEntity : EcgHistoryBiz.getInstance().getSyncNeededData()) {
			JSONObject ecgHistoryJson = new JSONObject();
			ecgHistoryJson.put("guid", ecgHistoryEntity.getGuid());
			// Rows carry no user_id or last_modified, because the user is sent once at the top
			// level.
			ecgHistoryJson.put("deleted", ecgHistoryEntity.getDeleted());
			ecgHistoryJson.put("second", ecgHistoryEntity.getSecond());
			ecgHistoryJson.put("mood", ecgHistoryEntity.getMood());
			ecgHistoryJson.put("stress", ecgHistoryEntity.getStress());
			ecgHistoryJson.put("hrv", ecgHistoryEntity.getHrv());
			ecgHistoryArray.put(ecgHistoryJson);
		}
		upJson.put("ecg_history", ecgHistoryArray);
		return upJson;
	}

	@Override
	protected String getSyncUri() {
		return "/sync/ecgHistory";
	}

	@Override
	protected void saveDownDataNoServer() {
	}
}
