/*
 * Asks the server for the newest firmware for the connected device model and announces the answer
 * through a local broadcast. It overrides the SyncTemplate hooks: getSyncUri and getUpData give
 * the endpoint and a body holding device_model, saveDownData reads version and path from the reply
 * and broadcasts them under BROADCAST_DFU_VERSION, and saveDownDataNoServer broadcasts
 * BROADCAST_DFU_VERSION_INVALID with no extras. Receivers must register with
 * LocalBroadcastManager, as DfuAutoActivity does, to hear either action.
 */
package com.jaltatec.blesports.dfu.auto;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jaltatec.blesports.BleSportsApplication;
import com.jaltatec.blesports.sync.SyncTemplate;
import com.jaltatec.library.utils.zhy.L;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDfuVersion extends SyncTemplate {

  private static final String TAG = GetDfuVersion.class.getSimpleName();

  private static final String DEVICE_MODEL = "device_model";

  private static GetDfuVersion instance;

  public static final String BROADCAST_DFU_VERSION = "com.jaltatec.blesports.dfu.version";
  public static final String BROADCAST_DFU_VERSION_INVALID = "com.jaltatec.blesports.dfu.version.invalid";
  public static final String VERSION = "version";
  public static final String PATH = "path";

  private final Context mContext;

  protected GetDfuVersion(Context context) {
    mContext = context;
  }

  /**
   * The first call's context is kept for the life of the instance; contexts passed in later calls
   * are ignored.
   */
  public static GetDfuVersion getInstance(Context context) {
    if (instance == null) {
      instance = new GetDfuVersion(context);
    }

    return instance;
  }

  @Override
  protected void saveDownData(JSONObject res) throws JSONException {
    // getString throws JSONException when version or path is missing, so in that case no broadcast
    // is sent.
    String version = res.getString("version");
    String path = res.getString("path");
    sendDfuVersionBroadcast(version, path);

    if (L.isDebug) {
      L.i("get firmware version=%s, path=%s", version, path);
    }
  }

  private void sendDfuVersionBroadcast(String version, String path) {
    Intent intent = new Intent(BROADCAST_DFU_VERSION);
    intent.putExtra(VERSION, version);
    intent.putExtra(PATH, path);
    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
  }

  @Override
  protected void saveDownDataNoServer() {
    Intent intent = new Intent(BROADCAST_DFU_VERSION_INVALID);
    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
  }

  @Override
  protected JSONObject getUpData() throws JSONException {
    JSONObject data = new JSONObject();
    data.put(DEVICE_MODEL, BleSportsApplication.getInstance().getDeviceModel());
    return data;
  }

  @Override
  protected String getSyncUri() {
    return "/dfu/version";
  }

}
