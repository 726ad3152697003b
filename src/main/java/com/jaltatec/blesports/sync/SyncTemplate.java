/*
 * Defines the sync round trip that each subclass plugs into. sync() posts the subclass's upload
 * JSON to the server base URL plus the subclass's URI and parses the reply. Depending on the
 * reply's result code, it then calls either saveDownData or saveDownDataNoServer. The class also
 * holds the result codes and JSON key names that subclasses use to build and read these messages.
 */
package com.jaltatec.blesports.sync;

import com.jaltatec.blesports.util.Constants;
import com.jaltatec.library.utils.HttpUtil;
import com.jaltatec.library.utils.zhy.L;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Some sync class integrate template which is used to get up data and save down data.
 */

public abstract class SyncTemplate {
	
	/**
	 * Result codes read from the reply's "result" field; sync() compares only against SYNC_SUCCESS
	 * and returns whatever value it read to its caller.
	 */
	public static final int SYNC_SUCCESS = 0;
	
	public static final int SYNC_EMPTY_USER_ID = -1;
	public static final int SYNC_EMPTY_USER_PWD = -2;	
	public static final int SYNC_USER_ID_DUPLICATED = -3;
	public static final int SYNC_USER_ID_NOT_EXIST = -4;
	public static final int SYNC_USER_PWD_WRONG = -5;
	public static final int SYNC_MAIL_SEND_FAILED = -6;
	public static final int SYNC_EMPTY_NEW_PWD = -7;	
	public static final int SYNC_FAILED = -8;
	public static final int SYNC_NICKNAME_DUPLICATED = -13;
	public static final int SYNC_WEATHER_FAILED = -14;
	
	public static final int ALREADY_FRIEND = -16;
	public static final int FRIEND_ID_NOT_EXIST = -17;
	
	/**
	 * JSON key names shared by the subclasses for the upload root and for the records in each
	 * reply.
	 */
	public static final String USER_ID = "user_id";
	public static final String USER_PWD = "user_pwd";	
	
	public static final String RESULT = "result";
	public static final String MAX_LAST_MODIFIED = "max_last_modified";
	
	public static final String USER_INFO = "user_info";
	public static final String UNIT = "unit";
	public static final String HEIGHT = "height";
	public static final String WEIGHT = "weight";
	public static final String STRIDE = "stride";
	public static final String BIRTHDAY = "birthday";
	public static final String GENDER = "gender";
	public static final String NICKNAME = "nick_name";

	public static final String TARGET = "target";
	public static final String TYPE = "type";
	public static final String KCAL = "kcal";
	public static final String MINUTE = "minute";
	public static final String STEP = "step";
	public static final String METER = "meter";
	
	public static final String SCORE_STEP_WEEK = "score_step_week";
	
	public static final String GUID = "guid";
	public static final String DELETED = "deleted";
	public static final String LAST_MODIFIED = "last_modified";

	/**
	 * Submit local synchronization data to the server, and the server returns an inventory of data and save
	 */
	public int sync() throws Exception {
		// getUpData and the HTTP post run before the try block, so failures there propagate
		// without the raw-reply logging below.
		String SYNC_URL = Constants.SYNC_SERVER_BASE + getSyncUri();
		JSONObject jsonRootUp = getUpData();
		if (L.isDebug) {L.d("sync: upData=" + jsonRootUp.toString(4));}
		String strResult = HttpUtil.postJson(SYNC_URL, jsonRootUp.toString());
		try {
			JSONObject jsonResult = new JSONObject(strResult);
			if (L.isDebug) {L.d("sync: jsonResult=" + jsonResult.toString(4));}
			int result = jsonResult.getInt(RESULT);
			if (L.isDebug) {L.i("sync %s: result = %d", getClass().getName(), result);}
			
			// Only a zero result triggers saveDownData. Any other code, for example -5, calls
			// saveDownDataNoServer and is then returned unchanged.
			if (result == SYNC_SUCCESS) {
				saveDownData(jsonResult);
			} else {
				saveDownDataNoServer();
			}
			
			return result;
		} catch (Exception e) {
			if (L.isDebug) {
				if (strResult != null) {
					L.e("sync: strResult="+strResult);
				}				
			}
			
			throw e;
		}
	}
	
	/**
	 * Get synchronized URI
	 */
	protected abstract String getSyncUri();
	
	/**
	 * Obtain upload synchronization data
	 */
	protected abstract JSONObject getUpData() throws JSONException;
	
	/**
	 * Save downloaded synchronization data from the server
	 */
	protected abstract void saveDownData(JSONObject jsonResult) throws JSONException;
	
	/**
	 * Called when the server returns a result other than success
	 */
	protected abstract void saveDownDataNoServer();
}
