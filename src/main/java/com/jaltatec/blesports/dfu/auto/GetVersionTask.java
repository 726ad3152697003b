/*
 * Runs one version sync on a background thread, optionally behind a progress dialog, and shows a
 * toast when it fails. The sync object is passed to the constructor;
 * execGetNewestVersionFromServer takes it from GetFirmwareVersion.getInstance. Only the outcome
 * flag comes back to the UI thread, and a success shows nothing here.
 */
package com.jaltatec.blesports.dfu.auto;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.jaltatec.blesports.R;
import com.jaltatec.library.utils.zhy.L;
import com.jaltatec.library.utils.zhy.T;

public class GetVersionTask extends AsyncTask<Void, Void, Boolean> {

  private final Activity mContext;

  private ProgressDialog pDialog;
  private final boolean isShowProgress;

  private GetDfuVersion getDfuVersion;

  public GetVersionTask(Activity context, boolean isShowProgress, GetDfuVersion getDfuVersion) {
    mContext = context;
    this.isShowProgress = isShowProgress;
    this.getDfuVersion = getDfuVersion;
  }

  private static GetDfuVersion getSyncObj(Activity activity) {
    return GetFirmwareVersion.getInstance(activity);
  }

  public static void execGetNewestVersionFromServer(Activity activity, boolean isShowProgress) {
    new GetVersionTask(activity, isShowProgress, getSyncObj(activity)).execute();
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();

    if (isShowProgress) {
      pDialog = new ProgressDialog(mContext);
      pDialog.setMessage(mContext.getText(R.string.please_wait));
      pDialog.show();
    }
  }

  @Override
  protected Boolean doInBackground(Void... params) {
    try {
      if (L.isDebug) {
        L.i("get newest firmware version from server");
      }

      // a sync result of 0 means success
      return getDfuVersion.sync() == 0;
    } catch (Exception e) {
      e.printStackTrace();

      // An exception from sync counts as failure, the same as a non-zero result.
      return false;
    }
  }

  @Override
  protected void onPostExecute(Boolean result) {
    super.onPostExecute(result);

    if (isShowProgress) {
      // pDialog stays null when no progress was requested, so there is nothing to dismiss then.
      if (pDialog != null && pDialog.isShowing()) {
        pDialog.dismiss();
      }
    }

    if (!result) {
      T.showShort(mContext, R.string.t_get_version_failed);
    }
  }
}
