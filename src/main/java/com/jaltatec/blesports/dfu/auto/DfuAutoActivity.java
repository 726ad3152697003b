/*
 * Screen and static helpers that check for firmware newer than the connected device's and download
 * it. A manual check needs both network and a connected device, then runs GetVersionTask; while
 * resumed, the screen also listens for the firmware version broadcast and passes its version and
 * path to onGotDfuVersion. That method compares with the device's software version and offers a
 * download, reports that nothing is newer, or continues with the normal device sync. Accepting
 * stores the path in the static serverPath and asks for storage permission, after which
 * downloadFirmware starts DownloadFile.
 */
package com.jaltatec.blesports.dfu.auto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jaltatec.blesports.BleSportsApplication;
import com.jaltatec.blesports.R;
import com.jaltatec.blesports.hband.PermissionUtil;
import com.jaltatec.blesports.util.Constants;
import com.jaltatec.library.utils.Network;
import com.jaltatec.library.utils.trinea.StringUtils;
import com.jaltatec.library.utils.zhy.L;
import com.jaltatec.library.utils.zhy.T;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DfuAutoActivity extends Activity {

  private static final String TAG = "DfuAutoActivity";

  /**
   * Request code passed to PermissionUtil with the storage request made before a firmware
   * download.
   */
  public static final int REQ_STORGE_DFU = 10032;

  /**
   * Static so the public static downloadFirmware can reach the path chosen earlier in the dialog;
   * it holds only the last accepted path and is null until one is accepted.
   */
  private static String serverPath;

  private TextView connectFirstView;
  private View updateLayout;
  private ProgressBar progressBar;

  /**
   * Ids other than the two update buttons are ignored.
   */
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.btn_check_update:
        doCheckUpdate();
        break;

      case R.id.btn_manual_update:
        doManualUpdate();
        break;
    }
  }

  /**
   * Firmware files sit in the app's private files directory, e.g. name fw.zip gives the file
   * fw.zip directly inside getFilesDir().
   */
  private File getFirmwareFile(String name) {
    return new File(getFilesDir() + File.separator + name);
  }

  /**
   * Copies the named asset into the private files directory in one read and one write; IO errors
   * are printed and swallowed.
   */
  private void copyDefaultFirmware(String filename) {
    try {
      InputStream fis = getAssets().open(filename);
      int size = fis.available();
      if (L.isDebug) {
        L.i(TAG, "copyDefaultFirmware: filename=" + filename + ", size=" + size);
      }
      byte[] buffer = new byte[size];
      fis.read(buffer);
      fis.close();

      OutputStream output = new FileOutputStream(getFirmwareFile(filename));
      output.write(buffer);
      output.flush();
      output.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * 从服务器获取最新的固件版本号
   */
  private void doCheckUpdate() {
    // Network is checked before the device, so with both missing only the network toast appears
    // and no request is made.
    if (!Network.isConnected(DfuAutoActivity.this)) {
      T.showShort(DfuAutoActivity.this, R.string.network_abnormal);
      return;
    }

    if (!BleSportsApplication.getInstance().isBleConnected()) {
      T.showShort(DfuAutoActivity.this, R.string.connect_pedometer_first);
      return;
    }

    // true makes GetVersionTask show a progress dialog while the request runs.
    GetVersionTask.execGetNewestVersionFromServer(DfuAutoActivity.this, true);
  }

  private void showGetVersionFailedToast() {
    T.showShort(this, R.string.t_get_version_failed);
  }

  /**
   * isPopupIgnoreVersion adds a third button that records the version in DfuConfig, so later
   * automatic checks of that version skip the offer.
   */
  private static void showDownloadAlert(final String version, final String path, final Activity context,
                                        final boolean isPopupIgnoreVersion) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setTitle(R.string.popup_title)
        .setMessage(context.getString(R.string.popup_download_now, version,
            BleSportsApplication.getInstance().getDeviceSoftwareVersion()))
        .setPositiveButton(R.string.popup_yes, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // The path is stored before the permission request because the download may start
            // later, from the permission callback.
            serverPath = path;
            PermissionUtil.with(context).requestStorgePermission(() -> {
              downloadFirmware(context);
            }, REQ_STORGE_DFU);
          }
        })
        .setNegativeButton(R.string.popup_no, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            // Declining continues with the usual device sync through the main activity.
            BleSportsApplication.getInstance().getMainActivity().syncWithDevice();
          }
        })
        .setCancelable(false);
    if (isPopupIgnoreVersion) {
      builder.setNeutralButton(R.string.popup_ignore_version, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          DfuConfig.saveIgnoreVersion(version);

          dialog.dismiss();
          BleSportsApplication.getInstance().getMainActivity().syncWithDevice();
        }
      });
    }
    builder.show();
  }

  /**
   * Downloads the file named after the last path segment, e.g. serverPath /fw/app_v2.zip gives
   * app_v2.zip, or the whole string when there is no slash; nothing happens while serverPath is
   * null.
   */
  public static void downloadFirmware(Activity activity) {
    if (serverPath == null) {
      return;
    }

    int loc = serverPath.lastIndexOf("/");
    String filename = serverPath.substring(loc + 1);

    new DownloadFile(activity, Constants.SYNC_SERVER_BASE + serverPath, filename).execute();
  }

  /**
   * Cancelable, with one button that only closes the dialog.
   */
  private static void showNoUpdateAlert(final Activity context) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setTitle(R.string.popup_title)
        .setMessage(R.string.popup_no_update)
        .setNegativeButton(R.string.popup_ok, null)
        .setCancelable(true)
        .show();
  }

  private void doManualUpdate() {

  }

  /**
   * A newer version is offered with the ignore button only for automatic checks, where
   * isCheckUpdate is false, and an automatic check of an ignored version goes straight to the
   * device sync; when nothing is newer, a manual check shows the no-update alert and an automatic
   * one continues with the sync.
   */
  public static void onGotDfuVersion(String version, String path, Activity context, boolean isCheckUpdate) {
    if (isNewVersion(version)) {
      boolean isPopupIgnoreVersion = !isCheckUpdate; //如果是程序启动时检查的版本，则需要弹出忽略该版本的按钮
      if (!isCheckUpdate && DfuConfig.isIgnoreVersion(version)) {
        BleSportsApplication.getInstance().getMainActivity().syncWithDevice();
      } else {
        showDownloadAlert(version, path, context, isPopupIgnoreVersion);
      }
    } else {
      if (isCheckUpdate) {
        showNoUpdateAlert(context);
      } else {
        BleSportsApplication.getInstance().getMainActivity().syncWithDevice();
      }

    }
  }

  /**
   * Newer means the device's reported software version compares lower than the server's version.
   */
  private static boolean isNewVersion(String version) {
    return StringUtils.compareVersion(BleSportsApplication.getInstance().getDeviceSoftwareVersion(), version) < 0;
  }

  private void onConnectStateChanged(boolean isConnected) {
    initView(isConnected);
  }

  /**
   * Shows either the connect-first hint or the update controls, never both; INVISIBLE keeps the
   * hidden view's layout space.
   */
  private void initView(boolean isConnected) {
    if (isConnected) {
      connectFirstView.setVisibility(View.INVISIBLE);
      updateLayout.setVisibility(View.VISIBLE);
    } else {
      connectFirstView.setVisibility(View.VISIBLE);
      updateLayout.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    // The receiver is registered only between onResume and onPause, so version broadcasts sent
    // while paused are not seen and show no dialog.
    registerDfuReceiver();
  }

  @Override
  protected void onPause() {
    super.onPause();

    unregisterDfuReceiver();
  }

  private void unregisterDfuReceiver() {
    LocalBroadcastManager.getInstance(this).unregisterReceiver(dfuReceiver);
  }

  private void registerDfuReceiver() {
    IntentFilter filter = new IntentFilter();
    filter.addAction(GetDfuVersion.BROADCAST_DFU_VERSION);
    LocalBroadcastManager.getInstance(this).registerReceiver(dfuReceiver, filter);
  }

  /**
   * Every broadcast is handled as a manual check, so it never offers the ignore-version button and
   * does report when no update exists.
   */
  private final BroadcastReceiver dfuReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (GetDfuVersion.BROADCAST_DFU_VERSION.equals(intent.getAction())) {
        String version = intent.getStringExtra(GetDfuVersion.VERSION);
        String path = intent.getStringExtra(GetDfuVersion.PATH);
        DfuAutoActivity.onGotDfuVersion(version, path, DfuAutoActivity.this, true);
      }
    }
  };
}
