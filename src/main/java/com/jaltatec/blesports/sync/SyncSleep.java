/*
 * Syncs sleep records through /sync/sleep. Items from the sleep array are stored as synced and
 * upserted via SleepBiz, matched on start and user_id. The upload body holds the credentials, the
 * newest local last_modified and the rows still pending. Reads and writes share the SleepBiz
 * singleton.
 */
package com.jaltatec.blesports.sync;

import com.jaltatec.blesports.db.SleepEntity;
import com.jaltatec.blesports.login.LoginConfig;
import com.jaltatec.blesports.sleep.SleepBiz;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncSleep extends SyncTemplate {
	private static SyncSleep instance;
	
	private SyncSleep() {  
    }  
	
    /**
     * Lazily creates the single instance; the constructor is private.
     */
    public static SyncSleep getInstance() {  
        if (instance == null) {  
            instance = new SyncSleep();  
        }  
  
        return instance;  
    } 
	
	@Override
	protected void saveDownData(JSONObject downJson) throws JSONException {
		// A missing key throws JSONException; items before it are already stored.
		JSONArray sleepArray = downJson.getJSONArray("sleep");
		for (int i = 0; i < sleepArray.length(); i++) {
			JSONObject sleepJson = sleepArray.getJSONObject(i);
			SleepEntity sleepEntity = new SleepEntity();
			sleepEntity.setGuid(sleepJson.getString("guid"));
			sleepEntity.setDeleted(sleepJson.getInt("deleted"));
			sleepEntity.setSync_status(0);
			sleepEntity.setLast_modified(sleepJson.getString("last_modified"));
			sleepEntity.setUser_id(sleepJson.getString("user_id"));
			sleepEntity.setStart(sleepJson.getInt("start"));
			sleepEntity.setEnd(sleepJson.getInt("end"));
			sleepEntity.setDate(sleepJson.getString("date"));
			sleepEntity.setWake(sleepJson.getInt("wake"));
			sleepEntity.setBad(sleepJson.getInt("bad"));
			sleepEntity.setGood(sleepJson.getInt("good"));

			// date is not in the match, so a record is identified by its start and user alone. A
			// download with the same start updates that row.
			SleepEntity query = new SleepEntity();
			query.setStart(sleepEntity.getStart());
			query.setUser_id(sleepEntity.getUser_id());
			SleepBiz.getInstance().saveSyncData(sleepEntity, query);
		}
	}

	@Override
	protected JSONObject getUpData() throws JSONException {
		JSONObject upJson = new JSONObject();
		upJson.put("user_id", LoginConfig.getUserId());
		upJson.put("user_pwd", LoginConfig.getUserPwd());
		upJson.put("max_last_modified", SleepBiz.getInstance().getSyncMaxLastModified());
		JSONArray sleepArray = new JSONArray();
		for (SleepEntity sleepEntity : SleepBiz.getInstance().getSyncNeededData()) {
			JSONObject sleepJson = new JSONObject();
			// user_id and last_modified are sent only at the top level, not per row.
			sleepJson.put("guid", sleepEntity.getGuid());
			sleepJson.put("deleted", sleepEntity.getDeleted());
			sleepJson.put("start", sleepEntity.getStart());
			sleepJson.put("end", sleepEntity.getEnd());
			sleepJson.put("date", sleepEntity.getDate());
			sleepJson.put("wake", sleepEntity.getWake());
			sleepJson.put("bad", sleepEntity.getBad());
			sleepJson.put("good", sleepEntity.getGood());
			sleepArray.put(sleepJson);
		}
		upJson.put("sleep", sleepArray);
		return upJson;
	}

	@Override
	protected String getSyncUri() {
		return "/sync/sleep";
	}

	@Override
	protected void saveDownDataNoServer() {
	}
}
