/*
 * Syncs single heart-rate test readings through /sync/hrmTest. saveDownData reads the hrm_test
 * array, marks each item synced and upserts it via HrmTestBiz, matched on time and user_id.
 * getUpData sends the credentials, the newest local last_modified and all pending rows. Both paths
 * use the HrmTestBiz singleton and its table.
 */
package com.jaltatec.blesports.sync;

import com.jaltatec.blesports.db.HrmTestEntity;
import com.jaltatec.blesports.hband.dashboard.hrm.HrmTestBiz;
import com.jaltatec.blesports.login.LoginConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncHrmTest extends SyncTemplate {
	private static SyncHrmTest instance;
	
	private SyncHrmTest() {  
    }  
	
    /**
     * Lazily creates the single instance; the constructor is private.
     */
    public static SyncHrmTest getInstance() {  
        if (instance == null) {  
            instance = new SyncHrmTest();  
        }  
  
        return instance;  
    } 
	
	@Override
	protected void saveDownData(JSONObject downJson) throws JSONException {
		// Any missing key throws JSONException and stops the loop, leaving the earlier items
		// stored.
		JSONArray hrmTestArray = downJson.getJSONArray("hrm_test");
		for (int i = 0; i < hrmTestArray.length(); i++) {
			JSONObject hrmTestJson = hrmTestArray.getJSONObject(i);
			HrmTestEntity hrmTestEntity = new HrmTestEntity();
			hrmTestEntity.setGuid(hrmTestJson.getString("guid"));
			hrmTestEntity.setDeleted(hrmTestJson.getInt("deleted"));
			// Status 0 means this row will not be picked up by getSyncNeededData for upload.
			hrmTestEntity.setSync_status(0);
			hrmTestEntity.setLast_modified(hrmTestJson.getString("last_modified"));
			hrmTestEntity.setUser_id(hrmTestJson.getString("user_id"));
			hrmTestEntity.setType(hrmTestJson.getInt("type"));
			hrmTestEntity.setBpm(hrmTestJson.getInt("bpm"));
			hrmTestEntity.setSbp(hrmTestJson.getInt("sbp"));
			hrmTestEntity.setDbp(hrmTestJson.getInt("dbp"));
			hrmTestEntity.setSpo2(hrmTestJson.getInt("spo2"));
			hrmTestEntity.setTime(hrmTestJson.getString("time"));

			// Only time and user_id identify a reading. A download with a different type but the
			// same time overwrites the existing local row and keeps its guid.
			HrmTestEntity query = new HrmTestEntity();
			query.setTime(hrmTestEntity.getTime());
			query.setUser_id(hrmTestEntity.getUser_id());
			HrmTestBiz.getInstance().saveSyncData(hrmTestEntity, query);
		}
	}

	@Override
	protected JSONObject getUpData() throws JSONException {
		JSONObject upJson = new JSONObject();
		upJson.put("user_id", LoginConfig.getUserId());
		upJson.put("user_pwd", LoginConfig.getUserPwd());
		upJson.put("max_last_modified", HrmTestBiz.getInstance().getSyncMaxLastModified());
		JSONArray hrmTestArray = new JSONArray();
		for (HrmTestEntity hrmTestEntity : HrmTestBiz.getInstance().getSyncNeededData()) {
			JSONObject hrmTestJson = new JSONObject();
			// The owner is sent once at the top level, so rows carry no user_id or last_modified.
			hrmTestJson.put("guid", hrmTestEntity.getGuid());
			hrmTestJson.put("deleted", hrmTestEntity.getDeleted());
			hrmTestJson.put("type", hrmTestEntity.getType());
			hrmTestJson.put("bpm", hrmTestEntity.getBpm());
			hrmTestJson.put("sbp", hrmTestEntity.getSbp());
			hrmTestJson.put("dbp", hrmTestEntity.getDbp());
			hrmTestJson.put("spo2", hrmTestEntity.getSpo2());
			hrmTestJson.put("time", hrmTestEntity.getTime());
			hrmTestArray.put(hrmTestJson);
		}
		upJson.put("hrm_test", hrmTestArray);
		return upJson;
	}

	@Override
	protected String getSyncUri() {
		return "/sync/hrmTest";
	}

	@Override
	protected void saveDownDataNoServer() {
	}
}
