/*
 * Syncs hourly step counts through /sync/pedometerDetail. saveDownData reads the pedometer_detail
 * array, stores each item as synced and upserts it through PedometerDetailBiz, keyed on date, hour
 * and user_id. getUpData builds the body from the credentials, the newest local last_modified and
 * the pending rows. Both paths share the PedometerDetailBiz singleton.
 */
package com.jaltatec.blesports.sync;

import com.jaltatec.blesports.db.PedometerDetailEntity;
import com.jaltatec.blesports.login.LoginConfig;
import com.jaltatec.blesports.pedometer.PedometerDetailBiz;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncPedometerDetail extends SyncTemplate {
	private static SyncPedometerDetail instance;
	
	private SyncPedometerDetail() {  
    }  
	
    /**
     * Lazily creates the single instance; the constructor is private.
     */
    public static SyncPedometerDetail getInstance() {  
        if (instance == null) {  
            instance = new SyncPedometerDetail();  
        }  
  
        return instance;  
    } 
	
	@Override
	protected void saveDownData(JSONObject downJson) throws JSONException {
		// getJSONArray or any getter throws on a missing key, and the items already processed stay
		// saved.
		JSONArray pedometerDetailArray = downJson.getJSONArray("pedometer_detail");
		for (int i = 0; i < pedometerDetailArray.length(); i++) {
			JSONObject pedometerDetailJson = pedometerDetailArray.getJSONObject(i);
			PedometerDetailEntity pedometerDetailEntity = new PedometerDetailEntity();
			pedometerDetailEntity.setGuid(pedometerDetailJson.getString("guid"));
			pedometerDetailEntity.setDeleted(pedometerDetailJson.getInt("deleted"));
			// Status 0 keeps downloaded rows out of the next upload, because getSyncNeededData
			// selects status 1.
			pedometerDetailEntity.setSync_status(0);
			pedometerDetailEntity.setLast_modified(pedometerDetailJson.getString("last_modified"));
			pedometerDetailEntity.setUser_id(pedometerDetailJson.getString("user_id"));
			pedometerDetailEntity.setStep(pedometerDetailJson.getInt("step"));
			pedometerDetailEntity.setDate(pedometerDetailJson.getString("date"));
			pedometerDetailEntity.setHour(pedometerDetailJson.getInt("hour"));

			// Hour joins date and user_id in the match. Items for hours 9 and 10 of one date stay
			// as two rows, while a repeat of hour 9 updates the existing one.
			PedometerDetailEntity query = new PedometerDetailEntity();
			query.setDate(pedometerDetailEntity.getDate());
			query.setHour(pedometerDetailEntity.getHour());
			query.setUser_id(pedometerDetailEntity.getUser_id());
			PedometerDetailBiz.getInstance().saveSyncData(pedometerDetailEntity, query);
		}
	}

	@Override
	protected JSONObject getUpData() throws JSONException {
		JSONObject upJson = new JSONObject();
		upJson.put("user_id", LoginConfig.getUserId());
		upJson.put("user_pwd", LoginConfig.getUserPwd());
		upJson.put("max_last_modified", PedometerDetailBiz.getInstance().getSyncMaxLastModified());
		JSONArray pedometerDetailArray = new JSONArray();
		for (PedometerDetailEntity pedometerDetailEntity : PedometerDetailBiz.getInstance().getSyncNeededData()) {
			JSONObject pedometerDetailJson = new JSONObject();
			// Rows omit user_id and last_modified; the top-level user_id covers all of them.
			pedometerDetailJson.put("guid", pedometerDetailEntity.getGuid());
			pedometerDetailJson.put("deleted", pedometerDetailEntity.getDeleted());
			pedometerDetailJson.put("step", pedometerDetailEntity.getStep());
			pedometerDetailJson.put("date", pedometerDetailEntity.getDate());
			pedometerDetailJson.put("hour", pedometerDetailEntity.getHour());
			pedometerDetailArray.put(pedometerDetailJson);
		}
		upJson.put("pedometer_detail", pedometerDetailArray);
		return upJson;
	}

	@Override
	protected String getSyncUri() {
		return "/sync/pedometerDetail";
	}

	@Override
	protected void saveDownDataNoServer() {
	}
}
