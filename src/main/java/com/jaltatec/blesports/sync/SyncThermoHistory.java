/*
 * Synchronizes thermo history records through the SyncTemplate flow. getUpData sends the user's
 * credentials, ThermoHistoryBiz's newest last-modified value and every record it reports as
 * needing sync, under "thermo_history". saveDownData rebuilds each returned object as a
 * ThermoHistoryEntity and passes it to ThermoHistoryBiz.saveSyncData. getInstance creates one
 * instance lazily and hands it out on every call.
 */
package com.jaltatec.blesports.sync;

import com.jaltatec.blesports.db.ThermoHistoryEntity;
import com.jaltatec.blesports.hband.dashboard.thermo.ThermoHistoryBiz;
import com.jaltatec.blesports.login.LoginConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class SyncThermoHistory extends SyncTemplate {
	
	private static SyncThermoHistory instance;
	
	public static SyncThermoHistory getInstance() {
		if (instance == null) {
			instance = new SyncThermoHistory();
		}
		
		return instance;
	}
	
	private SyncThermoHistory() {
		super();
	}
	
	@Override
	protected void saveDownData(JSONObject jsonResult) throws JSONException {
		// A missing key or a mistyped field throws JSONException and ends the loop; records
		// handled before it stay saved.
		JSONArray arrThermoHistory = jsonResult.getJSONArray("thermo_history");
		for (int i=0; i<arrThermoHistory.length(); i++) {
			JSONObject jsonThermoHistory = arrThermoHistory.getJSONObject(i);
			ThermoHistoryEntity newThermoHistory = new ThermoHistoryEntity();
			
			newThermoHistory.setGuid(jsonThermoHistory.getString(GUID));
			newThermoHistory.setDeleted(jsonThermoHistory.getInt(DELETED));
			newThermoHistory.setSync_status(0);
			newThermoHistory.setLast_modified(jsonThermoHistory.getString(LAST_MODIFIED));
			
			newThermoHistory.setUser_id(jsonThermoHistory.getString(USER_ID));
			newThermoHistory.setDate(jsonThermoHistory.getString("date"));
			newThermoHistory.setCount(jsonThermoHistory.getInt("count"));
			// temp_array travels as a single string in both directions and is stored as received,
			// without parsing.
			newThermoHistory.setTemp_array(jsonThermoHistory.getString("temp_array"));
			
			// The condition holds only date and user id, so guid, count and temp_array are not
			// part of what saveSyncData receives as its condition.
			ThermoHistoryEntity condition = new ThermoHistoryEntity();
			condition.setDate(newThermoHistory.getDate());
			condition.setUser_id(newThermoHistory.getUser_id());
			ThermoHistoryBiz.getInstance().saveSyncData(newThermoHistory, condition);
		}
	}

	@Override
	protected JSONObject getUpData() throws JSONException {
		JSONObject jsonRootUp = new JSONObject();
		jsonRootUp.put(USER_ID, LoginConfig.getUserId());
		jsonRootUp.put(USER_PWD, LoginConfig.getUserPwd());

		jsonRootUp.put(MAX_LAST_MODIFIED, ThermoHistoryBiz.getInstance().getSyncMaxLastModified());
		
		JSONArray arrThermoHistory = new JSONArray();
		List<ThermoHistoryEntity> listThermoHistory = ThermoHistoryBiz.getInstance().getSyncNeededData();
		for (ThermoHistoryEntity thermoHistory : listThermoHistory) {
			JSONObject jsonThermoHistory = new JSONObject();
			jsonThermoHistory.put(GUID, thermoHistory.getGuid());
			jsonThermoHistory.put(DELETED, thermoHistory.getDeleted());
			// Per-record user id and last_modified are omitted from the upload; user id is sent
			// once at the root.
			jsonThermoHistory.put("date", thermoHistory.getDate());
			jsonThermoHistory.put("count", thermoHistory.getCount());
			jsonThermoHistory.put("temp_array", thermoHistory.getTemp_array());
			arrThermoHistory.put(jsonThermoHistory);
		}
		jsonRootUp.put("thermo_history", arrThermoHistory);
		
		return jsonRootUp;
	}

	@Override
	protected String getSyncUri() {
		return "/sync/thermoHistory";
	}
	
	@Override
	protected void saveDownDataNoServer() {
		// nothing to do here
	}
}
