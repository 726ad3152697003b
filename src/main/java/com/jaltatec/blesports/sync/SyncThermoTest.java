/*
 * Synchronizes thermo test readings, each holding a temperature and a time, through the
 * SyncTemplate flow. The upload carries the user's credentials, ThermoTestBiz's newest
 * last-modified value and the records needing sync, under "thermo_test". Each downloaded object
 * becomes a ThermoTestEntity that is saved through ThermoTestBiz.saveSyncData. One instance is
 * created lazily by getInstance.
 */
package com.jaltatec.blesports.sync;

import com.jaltatec.blesports.db.ThermoTestEntity;
import com.jaltatec.blesports.hband.dashboard.thermo.ThermoTestBiz;
import com.jaltatec.blesports.login.LoginConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class SyncThermoTest extends SyncTemplate {
	
	private static SyncThermoTest instance;
	
	public static SyncThermoTest getInstance() {
		if (instance == null) {
			instance = new SyncThermoTest();
		}
		
		return instance;
	}
	
	private SyncThermoTest() {
		super();
	}
	
	@Override
	protected void saveDownData(JSONObject jsonResult) throws JSONException {
		// Any missing key or mistyped field throws JSONException out of the loop; records handled
		// earlier remain saved.
		JSONArray arrThermoTest = jsonResult.getJSONArray("thermo_test");
		for (int i=0; i<arrThermoTest.length(); i++) {
			JSONObject jsonThermoTest = arrThermoTest.getJSONObject(i);
			ThermoTestEntity newThermoTest = new ThermoTestEntity();
			
			newThermoTest.setGuid(jsonThermoTest.getString(GUID));
			newThermoTest.setDeleted(jsonThermoTest.getInt(DELETED));
			newThermoTest.setSync_status(0);
			newThermoTest.setLast_modified(jsonThermoTest.getString(LAST_MODIFIED));
			
			newThermoTest.setUser_id(jsonThermoTest.getString(USER_ID));
			// temp is read as a double while time stays a string, matching how getUpData writes
			// them.
			newThermoTest.setTemp(jsonThermoTest.getDouble("temp"));
			newThermoTest.setTime(jsonThermoTest.getString("time"));
			
			// Time and user id form the whole condition passed to saveSyncData.
			ThermoTestEntity condition = new ThermoTestEntity();
			condition.setTime(newThermoTest.getTime());
			condition.setUser_id(newThermoTest.getUser_id());
			ThermoTestBiz.getInstance().saveSyncData(newThermoTest, condition);
		}
	}

	@Override
	protected JSONObject getUpData() throws JSONException {
		JSONObject jsonRootUp = new JSONObject();
		jsonRootUp.put(USER_ID, LoginConfig.getUserId());
		jsonRootUp.put(USER_PWD, LoginConfig.getUserPwd());

		jsonRootUp.put(MAX_LAST_MODIFIED, ThermoTestBiz.getInstance().getSyncMaxLastModified());
		
		JSONArray arrThermoTest = new JSONArray();
		List<ThermoTestEntity> listThermoTest = ThermoTestBiz.getInstance().getSyncNeededData();
		for (ThermoTestEntity thermoTest : listThermoTest) {
			JSONObject jsonThermoTest = new JSONObject();
			jsonThermoTest.put(GUID, thermoTest.getGuid());
			// Only guid, deleted flag, temp and time are sent per record; user id goes once at the
			// root.
			jsonThermoTest.put(DELETED, thermoTest.getDeleted());
			
			jsonThermoTest.put("temp", thermoTest.getTemp());
			jsonThermoTest.put("time", thermoTest.getTime());
			arrThermoTest.put(jsonThermoTest);
		}
		jsonRootUp.put("thermo_test", arrThermoTest);
		
		return jsonRootUp;
	}

	@Override
	protected String getSyncUri() {
		return "/sync/thermoTest";
	}
	
	@Override
	protected void saveDownDataNoServer() {
		// nothing to do here
	}
}
