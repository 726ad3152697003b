/*
 * Syncs daily pedometer totals through /sync/pedometer. Items from the pedometer array are stored
 * as synced and upserted through PedometerBiz, one row per date and user. The upload body carries
 * the credentials, the newest local last_modified and each pending row. Both sides go through the
 * PedometerBiz singleton.
 */
package com.jaltatec.blesports.sync;

import com.jaltatec.blesports.db.PedometerEntity;
import com.jaltatec.blesports.login.LoginConfig;
import com.jaltatec.blesports.pedometer.PedometerBiz;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncPedometer extends SyncTemplate {
	private static SyncPedometer instance;
	
	private SyncPedometer() {  
    }  
	
    /**
     * Lazily creates the single instance; the constructor is private.
     */
    public static SyncPedometer getInstance() {  
        if (instance == null) {  
            instance = new SyncPedometer();  
        }  
  
        return instance;  
    } 
	
	@Override
	protected void saveDownData(JSONObject downJson) throws JSONException {
		// A missing key throws JSONException; rows saved before the failing item remain.
		JSONArray pedometerArray = downJson.getJSONArray("pedometer");
		for (int i = 0; i < pedometerArray.length(); i++) {
			JSONObject pedometerJson = pedometerArray.getJSONObject(i);
			PedometerEntity pedometerEntity = new PedometerEntity();
			pedometerEntity.setGuid(pedometerJson.getString("guid"));
			pedometerEntity.setDeleted(pedometerJson.getInt("deleted"));
			pedometerEntity.setSync_status(0);
			pedometerEntity.setLast_modified(pedometerJson.getString("last_modified"));
			pedometerEntity.setUser_id(pedometerJson.getString("user_id"));
			pedometerEntity.setStep(pedometerJson.getInt("step"));
			pedometerEntity.setMeter(pedometerJson.getInt("meter"));
			// kcal is read as a double, while step, meter and second are ints.
			pedometerEntity.setKcal(pedometerJson.getDouble("kcal"));
			pedometerEntity.setSecond(pedometerJson.getInt("second"));
			pedometerEntity.setDate(pedometerJson.getString("date"));

			// Matching on date and user_id makes a second download for the same day update that
			// day's row, which keeps its local guid.
			PedometerEntity query = new PedometerEntity();
			query.setDate(pedometerEntity.getDate());
			query.setUser_id(pedometerEntity.getUser_id());
			PedometerBiz.getInstance().saveSyncData(pedometerEntity, query);
		}
	}

	@Override
	protected JSONObject getUpData() throws JSONException {
		JSONObject upJson = new JSONObject();
		upJson.put("user_id", LoginConfig.getUserId());
		upJson.put("user_pwd", LoginConfig.getUserPwd());
		upJson.put("max_last_modified", PedometerBiz.getInstance().getSyncMaxLastModified());
		JSONArray pedometerArray = new JSONArray();
		for (PedometerEntity pedometerEntity : PedometerBiz.getInstance().getSyncNeededData()) {
			JSONObject pedometerJson = new JSONObject();
			// user_id and last_modified are not written per row; the top-level user_id names the
			// owner.
			pedometerJson.put("guid", pedometerEntity.getGuid());
			pedometerJson.put("deleted", pedometerEntity.getDeleted());
			pedometerJson.put("step", pedometerEntity.getStep());
			pedometerJson.put("meter", pedometerEntity.getMeter());
			pedometerJson.put("kcal", pedometerEntity.getKcal());
			pedometerJson.put("second", pedometerEntity.getSecond());
			pedometerJson.put("date", pedometerEntity.getDate());
			pedometerArray.put(pedometerJson);
		}
		upJson.put("pedometer", pedometerArray);
		return upJson;
	}

	@Override
	protected String getSyncUri() {
		return "/sync/pedometer";
	}

	@Override
	protected void saveDownDataNoServer() {
	}
}
