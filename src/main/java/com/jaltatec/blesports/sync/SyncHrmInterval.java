/*
 * Syncs heart-rate interval rows through /sync/hrmInterval. Downloaded items from the hrm_interval
 * array are stored as synced and upserted through HrmIntervalBiz, matched on date and user_id. The
 * upload body holds the credentials, the newest local last_modified and each row whose status
 * still marks it pending. Reads and writes share the HrmIntervalBiz singleton.
 */
package com.jaltatec.blesports.sync;

import com.jaltatec.blesports.db.HrmIntervalEntity;
import com.jaltatec.blesports.hrm.HrmIntervalBiz;
import com.jaltatec.blesports.login.LoginConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncHrmInterval extends SyncTemplate {
	private static SyncHrmInterval instance;
	
	private SyncHrmInterval() {  
    }  
	
    /**
     * Lazily creates the single instance; the constructor is private.
     */
    public static SyncHrmInterval getInstance() {  
        if (instance == null) {  
            instance = new SyncHrmInterval();  
        }  
  
        return instance;  
    } 
	
	@Override
	protected void saveDownData(JSONObject downJson) throws JSONException {
		// A missing array or field throws JSONException; items saved before it remain.
		JSONArray hrmIntervalArray = downJson.getJSONArray("hrm_interval");
		for (int i = 0; i < hrmIntervalArray.length(); i++) {
			JSONObject hrmIntervalJson = hrmIntervalArray.getJSONObject(i);
			HrmIntervalEntity hrmIntervalEntity = new HrmIntervalEntity();
			hrmIntervalEntity.setGuid(hrmIntervalJson.getString("guid"));
			hrmIntervalEntity.setDeleted(hrmIntervalJson.getInt("deleted"));
			hrmIntervalEntity.setSync_status(0);
			hrmIntervalEntity.setLast_modified(hrmIntervalJson.getString("last_modified"));
			hrmIntervalEntity.setUser_id(hrmIntervalJson.getString("user_id"));
			hrmIntervalEntity.setType(hrmIntervalJson.getInt("type"));
			// bpm_array travels as one string and is stored as is, with no parsing here.
			hrmIntervalEntity.setBpm_array(hrmIntervalJson.getString("bpm_array"));
			hrmIntervalEntity.setCount(hrmIntervalJson.getInt("count"));
			hrmIntervalEntity.setDate(hrmIntervalJson.getString("date"));

			// type is not part of the match. A download with the same date and user but another
			// type therefore updates the existing row rather than adding one.
			HrmIntervalEntity query = new HrmIntervalEntity();
			query.setDate(hrmIntervalEntity.getDate());
			query.setUser_id(hrmIntervalEntity.getUser_id());
			HrmIntervalBiz.getInstance().saveSyncData(hrmIntervalEntity, query);
		}
	}

	@Override
	protected JSONObject getUpData() throws JSONException {
		JSONObject upJson = new JSONObject();
		upJson.put("user_id", LoginConfig.getUserId());
		upJson.put("user_pwd", LoginConfig.getUserPwd());
		upJson.put("max_last_modified", HrmIntervalBiz.getInstance().getSyncMaxLastModified());
		JSONArray hrmIntervalArray = new JSONArray();
		for (HrmIntervalEntity hrmIntervalEntity : HrmIntervalBiz.getInstance().getSyncNeededData()) {
			JSONObject hrmIntervalJson = new JSONObject();
			// Per-row user_id and last_modified are omitted, since the owner is given once at the
			// top level.
			hrmIntervalJson.put("guid", hrmIntervalEntity.getGuid());
			hrmIntervalJson.put("deleted", hrmIntervalEntity.getDeleted());
			hrmIntervalJson.put("type", hrmIntervalEntity.getType());
			hrmIntervalJson.put("bpm_array", hrmIntervalEntity.getBpm_array());
			hrmIntervalJson.put("count", hrmIntervalEntity.getCount());
			hrmIntervalJson.put("date", hrmIntervalEntity.getDate());
			hrmIntervalArray.put(hrmIntervalJson);
		}
		upJson.put("hrm_interval", hrmIntervalArray);
		return upJson;
	}

	@Override
	protected String getSyncUri() {
		return "/sync/hrmInterval";
	}

	@Override
	protected void saveDownDataNoServer() {
	}
}
