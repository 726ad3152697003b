/*
 * Synchronizes recorded GPS tracks through the SyncTemplate flow. getUpData serialises each track
 * that TrackBiz reports as needing sync into a flat JSON object under "track", alongside the
 * user's credentials and TrackBiz's newest last-modified value. saveDownData reverses that mapping
 * field by field into TrackEntity objects, which it hands to TrackBiz.saveSyncData. The two
 * methods list matching keys, and the download reads every key with a getter that throws when the
 * key is absent. getInstance creates the single instance on first use.
 */
package com.jaltatec.blesports.sync;

import com.jaltatec.blesports.db.TrackEntity;
import com.jaltatec.blesports.gps.track.TrackBiz;
import com.jaltatec.blesports.login.LoginConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class SyncTrack extends SyncTemplate {
	
	private static SyncTrack instance;
	
	/**
	 * Lazily creates the instance on the first call and returns the same one afterwards.
	 */
	public static SyncTrack getInstance() {
		if (instance == null) {
			instance = new SyncTrack();
		}
		
		return instance;
	}
	
	private SyncTrack() {
		super();
	}
	
	@Override
	protected void saveDownData(JSONObject jsonResult) throws JSONException {
		// Every field is read with a throwing getter, so one missing or mistyped key in any record
		// aborts the loop with JSONException. Records before it have already gone to saveSyncData.
		JSONArray arrTrackEntity = jsonResult.getJSONArray("track");
		for (int i=0; i<arrTrackEntity.length(); i++) {
			JSONObject jsonTrackEntity = arrTrackEntity.getJSONObject(i);
			TrackEntity newTrackEntity = new TrackEntity();
			
			newTrackEntity.setGuid(jsonTrackEntity.getString(GUID));
			newTrackEntity.setDeleted(jsonTrackEntity.getInt(DELETED));
			newTrackEntity.setSync_status(0);
			newTrackEntity.setLast_modified(jsonTrackEntity.getString(LAST_MODIFIED));
			
			newTrackEntity.setUser_id(jsonTrackEntity.getString(USER_ID));
			newTrackEntity.setName(jsonTrackEntity.getString("name"));
			// start and end are strings. The altitude, coordinate, speed and bpm arrays are each
			// carried as one string and stored without parsing.
			newTrackEntity.setStart(jsonTrackEntity.getString("start"));
			newTrackEntity.setAltitude_array(jsonTrackEntity.getString("altitude_array"));
			newTrackEntity.setCoordinate_array(jsonTrackEntity.getString("coordinate_array"));
			// Cadence, point count, heart-rate, mode, step, target, meter and kcal values are read
			// as ints; getInt truncates a fractional value in the reply, so 12.7 becomes 12.
			newTrackEntity.setCadence_max(jsonTrackEntity.getInt("cadence_max"));
			newTrackEntity.setCadence_min(jsonTrackEntity.getInt("cadence_min"));
			newTrackEntity.setCadence_avg(jsonTrackEntity.getInt("cadence_avg"));
			newTrackEntity.setTotal_point(jsonTrackEntity.getInt("total_point"));
			// Speed, vertical speed, perimeter and area stay doubles in both directions.
			newTrackEntity.setSpeed_max(jsonTrackEntity.getDouble("speed_max"));
			newTrackEntity.setSpeed_avg(jsonTrackEntity.getDouble("speed_avg"));
			newTrackEntity.setSpeed_min(jsonTrackEntity.getDouble("speed_min"));
			newTrackEntity.setV_speed_max(jsonTrackEntity.getDouble("v_speed_max"));
			newTrackEntity.setV_speed_avg(jsonTrackEntity.getDouble("v_speed_avg"));
			newTrackEntity.setV_speed_min(jsonTrackEntity.getDouble("v_speed_min"));
			newTrackEntity.setPerimeter(jsonTrackEntity.getDouble("perimeter"));
			newTrackEntity.setActive_sec(jsonTrackEntity.getInt("active_sec"));
			
			newTrackEntity.setHrm_max(jsonTrackEntity.getInt("hrm_max"));
			newTrackEntity.setHrm_avg(jsonTrackEntity.getInt("hrm_avg"));
			newTrackEntity.setHrm_min(jsonTrackEntity.getInt("hrm_min"));
			
			newTrackEntity.setMode(jsonTrackEntity.getInt("mode"));
			newTrackEntity.setStep(jsonTrackEntity.getInt(STEP));
			
			newTrackEntity.setTarget_km(jsonTrackEntity.getInt("target_km"));
			newTrackEntity.setTarget_kcal(jsonTrackEntity.getInt("target_kcal"));
			newTrackEntity.setTarget_minute(jsonTrackEntity.getInt("target_minute"));
			newTrackEntity.setTarget_step(jsonTrackEntity.getInt("target_step"));
			
			newTrackEntity.setSpeed_array(jsonTrackEntity.getString("speed_array"));
			newTrackEntity.setMeter(jsonTrackEntity.getInt(METER));
			newTrackEntity.setKcal(jsonTrackEntity.getInt(KCAL));			
						
			newTrackEntity.setArea(jsonTrackEntity.getDouble("area"));
			newTrackEntity.setType(jsonTrackEntity.getInt(TYPE));
			newTrackEntity.setEnd(jsonTrackEntity.getString("end"));
			
			newTrackEntity.setBpm_array(jsonTrackEntity.getString("bpm_array"));
			
			// Only start and user id go into the condition for saveSyncData; the guid sent by the
			// server is not part of it.
			TrackEntity condition = new TrackEntity();
			condition.setStart(newTrackEntity.getStart());
			condition.setUser_id(newTrackEntity.getUser_id());
			TrackBiz.getInstance().saveSyncData(newTrackEntity, condition);
		}
	}

	@Override
	protected JSONObject getUpData() throws JSONException {
		JSONObject jsonRootUp = new JSONObject();
		jsonRootUp.put(USER_ID, LoginConfig.getUserId());
		jsonRootUp.put(USER_PWD, LoginConfig.getUserPwd());

		jsonRootUp.put(MAX_LAST_MODIFIED, TrackBiz.getInstance().getSyncMaxLastModified());
		
		JSONArray arrTrack = new JSONArray();
		// Each uploaded object mirrors the keys read in saveDownData, except user_id and
		// last_modified. User id is sent once at the root, and an empty list still produces an
		// empty "track" array.
		List<TrackEntity> listTrack = TrackBiz.getInstance().getSyncNeededData();
		for (TrackEntity track : listTrack) {
			JSONObject jsonTrack = new JSONObject();
			jsonTrack.put(GUID, track.getGuid());
			jsonTrack.put(DELETED, track.getDeleted());
			jsonTrack.put("name", track.getName());
			jsonTrack.put("start", track.getStart());
			jsonTrack.put("altitude_array", track.getAltitude_array());
			jsonTrack.put("coordinate_array", track.getCoordinate_array());
			jsonTrack.put("cadence_max", track.getCadence_max());
			jsonTrack.put("cadence_min", track.getCadence_min());
			jsonTrack.put("cadence_avg", track.getCadence_avg());
			jsonTrack.put("total_point", track.getTotal_point());
			jsonTrack.put("speed_max", track.getSpeed_max());
			jsonTrack.put("speed_avg", track.getSpeed_avg());
			jsonTrack.put("speed_min", track.getSpeed_min());
			jsonTrack.put("v_speed_max", track.getV_speed_max());
			jsonTrack.put("v_speed_avg", track.getV_speed_avg());
			jsonTrack.put("v_speed_min", track.getV_speed_min());
			jsonTrack.put("perimeter", track.getPerimeter());
			jsonTrack.put("active_sec", track.getActive_sec());
			jsonTrack.put("hrm_max", track.getHrm_max());
			jsonTrack.put("hrm_avg", track.getHrm_avg());
			jsonTrack.put("hrm_min", track.getHrm_min());
			jsonTrack.put("mode", track.getMode());
			jsonTrack.put(STEP, track.getStep());
			jsonTrack.put("target_km", track.getTarget_km());
			jsonTrack.put("target_kcal", track.getTarget_kcal());
			jsonTrack.put("target_minute", track.getTarget_minute());
			jsonTrack.put("target_step", track.getTarget_step());
			jsonTrack.put("speed_array", track.getSpeed_array());
			jsonTrack.put(METER, track.getMeter());
			jsonTrack.put(KCAL, track.getKcal());

			jsonTrack.put("area", track.getArea());
			// type is written with the same shared TYPE key that the target sync uses.
			jsonTrack.put(TYPE, track.getType());
			jsonTrack.put("end", track.getEnd());
			
			jsonTrack.put("bpm_array", track.getBpm_array());
			
			arrTrack.put(jsonTrack);
		}
		jsonRootUp.put("track", arrTrack);
		
		return jsonRootUp;
	}

	@Override
	protected String getSyncUri() {
		return "/sync/track";
	}
	
	@Override
	protected void saveDownDataNoServer() {
		// nothing to do here
	}
}
