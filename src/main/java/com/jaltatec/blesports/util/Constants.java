/*
 * Holds app-wide constants: device type codes and model strings, text separators, a sync broadcast
 * action, the server avatar URL base and local directory paths. Several fields are computed during
 * class initialization from the running application instance, so
 * BleSportsApplication.getInstance() must already be usable before the class is first touched.
 */
package com.jaltatec.blesports.util;

import com.jaltatec.blesports.BleSportsApplication;
import com.jaltatec.blesports.R;
import com.jaltatec.library.utils.SystemUtil;

import java.io.File;
import java.util.HashMap;

public class Constants {
	public static final boolean IS_INSERT_DEBUG_DATA = false;
	public static final boolean IS_RUN_ON_PHONE = true;
	
	
	public static final int DEVICE_353 = 353;
	public static final int DEVICE_199 = 199;
	public static final int DEVICE_199_3 = 1993;
	public static final int DEVICE_198 = 198;
	public static final String MODEL_353 = "MG353N";
	public static final String MODEL_199 = "PD199N";
	public static final String MODEL_198 = "PD198N";
	/**
	 * False for null; true only for names that begin with the literal prefix, so a name equal to
	 * just that prefix also matches.
	 */
	public static boolean isIllegalDevice(String name) {
		return name != null && name.startsWith("ABPD199");
	}
	public static final String COMMA = ",";//逗号
	public static final String SEMICOLON = ";";//分号
	public static final String COLON = ":";//冒号
	public static final String SPACE = " ";//空格
	
	public static final String SETTING_FILE_NAME = "setting";
	
	public static final String BROADCAST_REQUEST_SYNC = "com.jaltatec.blesports.BROADCAST_REQUEST_SYNC";
	
	/**
	 * Read from a string resource once when the class initializes, not on each access.
	 */
	public static final String SYNC_SERVER_BASE = BleSportsApplication.getInstance().getString(R.string.sync_server_base);

	public static final String SERVER_AVATAR_DIR = SYNC_SERVER_BASE+"/uploadAvatar/";
	
	/**
	 * Root of every local path below, which are all relative and joined with File.separator.
	 */
	public static final String APP = SystemUtil.getAppEnglishName(BleSportsApplication.getInstance());
	public static final String APP_DIR = APP;
	public static final String EXPORT_DIR = APP_DIR + File.separator + "export";
	public static final String AVATA_DIR = APP_DIR + File.separator + "avatar";
	public static final String APK_DIR = APP_DIR + File.separator + "apk";
	public static final String FIRMWARE_DIR = APP_DIR + File.separator + "firmware";
	/**
	 * The root name is used twice: a root of "X" gives "X/X.apk".
	 */
	public static final String APK_FILE = APP_DIR + File.separator + APP_DIR + ".apk";
	public static final String ECG_DIR = APP_DIR + File.separator + "ecg";
	/**
	 * Only a file name, with no directory part.
	 */
	public static final String TEMP_IMAGE_FILE = "IMG_"+APP_DIR + ".png";
	public static final int SLEEP_BEGIN_HOUR = -4;
	/**
	 * Starts empty here; a shared, mutable, unsynchronized map.
	 */
	public static final HashMap<String, String> FIRMWARE_MAP = new HashMap<String, String>();

	
}
