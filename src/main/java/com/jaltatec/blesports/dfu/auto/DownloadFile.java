/*
 * Downloads one firmware file on a background thread and, on success, opens DfuActivity on it
 * marked as an automatic update. A progress dialog is shown in onPreExecute and dismissed in
 * onPostExecute whatever the result. The whole response body is read into memory and written in
 * one call to a file called filename in the firmware directory; any exception turns into false,
 * which shows a failure toast instead.
 */
package com.jaltatec.blesports.dfu.auto;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.jaltatec.blesports.R;
import com.jaltatec.blesports.dfu.DfuActivity;
import com.jaltatec.blesports.util.Constants;
import com.jaltatec.library.utils.HttpUtil;
import com.jaltatec.library.utils.SDCardUtil;
import com.jaltatec.library.utils.zhy.L;
import com.jaltatec.library.utils.zhy.T;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DownloadFile extends AsyncTask<String, String, Boolean> {

  private static final String TAG = "DownloadFile";
  private final Activity mContext;
  private final String url;
  private final String filename;

  private ProgressDialog pDialog;

  /**
   * Package-private, so only classes in this package, such as DfuAutoActivity, can create it.
   */
  DownloadFile(Activity context, String url, String filename) {
    this.url = url;
    mContext = context;
    this.filename = filename;
  }

  /**
   * Exceptions while creating the file are printed and turned into null.
   */
  private File getOutputMediaFile(String filename) {
    try {
      final File file = SDCardUtil.newFile(Constants.FIRMWARE_DIR, filename);
      if (L.isDebug) {
        L.d("getOutputMediaFile: " + file.getPath());
      }
      return file;
    } catch (Exception e) {
      e.printStackTrace();
    }

    return null;
  }

  float filesize;

  @Override
  protected void onPreExecute() {
    super.onPreExecute();

    pDialog = new ProgressDialog(mContext);
    pDialog.setMessage(mContext.getText(R.string.please_wait));
    pDialog.show();
  }

  @Override
  protected Boolean doInBackground(String... params) {
    BufferedOutputStream output = null;

    try {
      if (L.isDebug) {
        L.d("down load url=%s", url);
      }
      byte[] buffer = HttpUtil.get(url).body().bytes();
      int length = buffer.length;

      // If getOutputMediaFile returned null, the FileOutputStream constructor throws and the catch
      // returns false.
      output = new BufferedOutputStream(new FileOutputStream(getOutputMediaFile(filename)));
      output.write(buffer, 0, length);
      output.flush();

      return true;
    } catch (Exception e) {
      L.e(e);

      return false;
    } finally {
      // output is still null when the request failed before the file was opened, so only an opened
      // stream is closed.
      if (output != null) {
        try {
          output.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  protected void onPostExecute(Boolean downloaded)
  {
    super.onPostExecute(downloaded);
    if(pDialog != null && pDialog.isShowing())
    {
      pDialog.dismiss();
    }

    if (downloaded) {
      Intent intent = new Intent(mContext, DfuActivity.class);
      intent.putExtra(DfuActivity.EXTRA_IS_AUTO_UPDATE, true);
      // The file is looked up again with the same directory and name to build the URI handed to
      // DfuActivity.
      intent.setData(Uri.fromFile(getOutputMediaFile(filename)));
      mContext.startActivity(intent);
    } else {
      T.showShort(mContext, R.string.t_download_failed);
    }
  }
}
