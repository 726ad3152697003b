/*
 * Synchronizes sleep detail records with the server through the SyncTemplate flow. getUpData sends
 * the logged-in user's credentials, SleepDetailBiz's newest last-modified value and every record
 * SleepDetailBiz reports as needing sync. saveDownData turns each returned object into a
 * SleepDetailEntity and hands it to SleepDetailBiz.saveSyncData. A single lazily created instance
 * is shared through getInstance.
 */
package com.jaltatec.blesports.sync;

import com.jaltatec.blesports.db.SleepDetailEntity;
import com.jaltatec.blesports.login.LoginConfig;
import com.jaltatec.blesports.sleep.SleepDetailBiz;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class SyncSleepDetail extends SyncTemplate {
	
	private static SyncSleepDetail instance;
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static SyncSleepDetail getInstance() {
		if (instance == null) {
			instance = new SyncSleepDetail();
		}
		
		return instance;
	}
	
	private SyncSleepDetail() {
		super();
	}

	@Override
	protected void saveDownData(JSONObject jsonResult) throws JSONException {
		// A missing key or a field of the wrong type throws JSONException, which ends the loop;
		// records handled before the failing one have already gone to saveSyncData.
		JSONArray arrSleepDetail = jsonResult.getJSONArray("sleep_detail");
		for (int i=0; i<arrSleepDetail.length(); i++) {
			JSONObject jsonSleepDetail = arrSleepDetail.getJSONObject(i);
			SleepDetailEntity newSleepDetail = new SleepDetailEntity();
			
			newSleepDetail.setGuid(jsonSleepDetail.getString(GUID));
			newSleepDetail.setDeleted(jsonSleepDetail.getInt(DELETED));
			newSleepDetail.setSync_status(0);
			newSleepDetail.setLast_modified(jsonSleepDetail.getString(LAST_MODIFIED));
			
			newSleepDetail.setUser_id(jsonSleepDetail.getString(USER_ID));
			newSleepDetail.setStart(jsonSleepDetail.getInt("start"));
			newSleepDetail.setStep(jsonSleepDetail.getInt(STEP));
			newSleepDetail.setHour(jsonSleepDetail.getInt("hour"));
			
			// Only start, hour and user id go into the condition passed to saveSyncData; guid,
			// step and the deleted flag are left out of it.
			SleepDetailEntity condition = new SleepDetailEntity();
			condition.setStart(newSleepDetail.getStart());
			condition.setHour(newSleepDetail.getHour());
			condition.setUser_id(newSleepDetail.getUser_id());
			SleepDetailBiz.getInstance().saveSyncData(newSleepDetail, condition);
		}
	}

	@Override
	protected JSONObject getUpData() throws JSONException {
		JSONObject jsonRootUp = new JSONObject();
		jsonRootUp.put(USER_ID, LoginConfig.getUserId());
		jsonRootUp.put(USER_PWD, LoginConfig.getUserPwd());

		jsonRootUp.put(MAX_LAST_MODIFIED, SleepDetailBiz.getInstance().getSyncMaxLastModified());
		
		JSONArray arrSleepDetail = new JSONArray();
		// Each uploaded object carries guid, deleted flag, start, step and hour. User id is sent
		// once at the root, and last_modified is not sent per record. An empty list still yields
		// an empty "sleep_detail" array.
		List<SleepDetailEntity> listSleepDetail = SleepDetailBiz.getInstance().getSyncNeededData();
		for (SleepDetailEntity sleepDetail : listSleepDetail) {
			JSONObject jsonSleepDetail = new JSONObject();
			jsonSleepDetail.put(GUID, sleepDetail.getGuid());
			jsonSleepDetail.put(DELETED, sleepDetail.getDeleted());
			jsonSleepDetail.put("start", sleepDetail.getStart());
			jsonSleepDetail.put(STEP, sleepDetail.getStep());
			jsonSleepDetail.put("hour", sleepDetail.getHour());
			arrSleepDetail.put(jsonSleepDetail);
		}
		jsonRootUp.put("sleep_detail", arrSleepDetail);
		
		return jsonRootUp;
	}

	@Override
	protected String getSyncUri() {
		return "/sync/sleepDetail";
	}
	
	@Override
	protected void saveDownDataNoServer() {
		// nothing to do here
	}
}
