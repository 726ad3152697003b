/*
 * Checks the server for a newer app build, offers it in a dialog, downloads the APK with the
 * system DownloadManager and starts its install. checkAppVersion queries the server in the
 * background, then on the UI thread compares versions and, when the server's is newer, keeps its
 * path in apkServerPath and shows the offer. Accepting asks for storage permission before
 * downloadAPK enqueues the download and registers a completion receiver. checkDownloadStatus then
 * stores the local file in filePath and installs it, or, on Android 8 and later without install
 * permission, opens the permission settings instead; installAPKCheck can run the install later.
 */
package com.jaltatec.blesports.dfu.auto;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.webkit.MimeTypeMap;

import bolts.Continuation;
import bolts.Task;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.AppUtils;
import com.jaltatec.blesports.MainActivity;
import com.jaltatec.blesports.R;
import com.jaltatec.blesports.hband.PermissionUtil;
import com.jaltatec.blesports.util.Constants;
import com.jaltatec.library.utils.HttpUtil;
import com.jaltatec.library.utils.SDCardUtil;
import com.jaltatec.library.utils.SystemUtil;
import com.jaltatec.library.utils.trinea.StringUtils;
import com.jaltatec.library.utils.zhy.L;

import java.io.File;
import java.util.concurrent.Callable;

public class AppDownloader {

  /**
   * Must be an Activity, because the permission settings screen is opened with
   * startActivityForResult on it.
   */
  private Activity mContext;
  private DownloadManager downloadManager;
  /**
   * Id returned by DownloadManager.enqueue; checkDownloadStatus filters its query by this id, so
   * only the latest enqueued download is followed.
   */
  private long mTaskId;

  /**
   * The download-complete broadcast fires for any finished download, so checkDownloadStatus
   * re-queries by mTaskId instead of reading the intent.
   */
  private BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      checkDownloadStatus();
    }
  };

  /**
   * Local path of the last successful download; it stays null until then, and installAPKCheck()
   * does nothing while it is null.
   */
  private String filePath = null;
  /**
   * Server path of the newer APK, set by checkAppVersion and appended to
   * Constants.SYNC_SERVER_BASE to form the download URL.
   */
  private String apkServerPath;

  public AppDownloader(Activity context) {
    mContext = context;
  }

  public void checkAppVersion() {
    L.c();

    // The request runs on a background thread; onSuccess runs the continuation on the UI thread
    // only if the request did not fail, so a failed request shows nothing.
    Task.callInBackground(new Callable<String>() {
      @Override
      public String call() throws Exception {
        return HttpUtil.postJson(Constants.SYNC_SERVER_BASE + "/dfu/appVersion", "");
      }
    }).onSuccess(new Continuation<String, Void>() {
      @Override
      public Void then(Task<String> task) throws Exception {
        AppVersionResult jsonResult = JSON.parseObject(task.getResult(), AppVersionResult.class);
        if (L.isDebug) {
          L.v("get app version: jsonResult=%s", JSON.toJSONString(jsonResult, true));
        }

        String currentVersion = SystemUtil.getAppVersion(mContext);
        // A negative comparison result is taken to mean the server has a newer build; otherwise
        // apkServerPath is left as it was and no dialog appears.
        if (StringUtils.compareVersion(currentVersion, jsonResult.version) < 0) { //new version
          apkServerPath = jsonResult.path;
          showDownloadAlert(apkServerPath);
        }
        return null;
      }
    }, Task.UI_THREAD_EXECUTOR);
  }

  /**
   * Does nothing until checkAppVersion has found a newer build; then it downloads from the stored
   * server path.
   */
  public void downloadAPK () {
    if (apkServerPath == null) {
      return;
    }

    downloadAPK(Constants.SYNC_SERVER_BASE + apkServerPath);
  }

  private void downloadAPK(String url) {
    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
    // The MIME type is looked up from the URL's file extension and is null when the extension is
    // unknown.
    final String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
    request.setMimeType(mimeType);
    //设置通知栏的可见性，有四个可选项可供选择：
    //VISIBILITY_HIDDEN:从不显示通知，需要AndroidNanifest.xml添加DOWNLOAD_WITHOUT_NOTIFICATION权限，否则会崩溃并抛出“SecurityException: Requires permission”。
    //VISIBILITY_VISIBLE:下载过程与下载完成都显示通知。
    //VISIBILITY _VISIBLE_NOTIFY_COMPLETED:下载完成后显示通知。
    //VISIBILITY_VISIBLE_NOTIFY_ONLY_COMPLETION:只在下载完成后显示通知。
    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
    request.setVisibleInDownloadsUi(true);
    File apkFile = getApkFile();
    if (apkFile == null) { //no file to download into, e.g. storage not writable
      return;
    }
    request.setDestinationUri(Uri.fromFile(apkFile));
    //设置下载的文件目录
    downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
    // enqueue returns at once; the outcome is reported only through the completion broadcast
    // registered next.
    mTaskId = downloadManager.enqueue(request);
    mContext.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));//注册广播接收者，监听下载状态
  }

  private void checkDownloadStatus() {
    DownloadManager.Query query = new DownloadManager.Query();
    query.setFilterById(mTaskId);//筛选下载任务，传入任务ID，可变参数
    // Filtering by one id gives at most one row; an empty cursor changes nothing and the cursor is
    // just closed.
    Cursor c = downloadManager.query(query);
    if (c.moveToFirst()) {
      int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
      switch (status) {
        case DownloadManager.STATUS_PAUSED:
          L.i(">>>下载暂停");
        case DownloadManager.STATUS_PENDING:
          L.i(">>>下载延迟");
        case DownloadManager.STATUS_RUNNING:
          L.i(">>>正在下载");
          break;
        case DownloadManager.STATUS_SUCCESSFUL:
          L.i(">>>下载完成");
          // The receiver is released once the download reaches a final state, here on success and
          // below on failure.
          mContext.unregisterReceiver(receiver);

          String path = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
          //下载接收地址，使用URI类进行包装
          if (Build.VERSION.SDK_INT > 23) {
            if (path != null) {
              filePath = Uri.parse(path).getPath();
            }
          } else {
            filePath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
            //下载文件在本地的绝对路径，若未下载则返回null
          }

          //接下来就可以点击安装软件了
          if (Build.VERSION.SDK_INT >= 26) { //检测应用安装权限
            // Without the install permission the install is skipped, but filePath keeps the path
            // so installAPKCheck can install after the settings screen.
            if (!isHasInstallPermissionWithO(mContext)) {
              startInstallPermissionSettingActivity(mContext);
              break;
            }

            installAPK(new File(filePath));
          } else {
            installAPK(new File(filePath));
          }

          break;
        case DownloadManager.STATUS_FAILED:
          L.i(">>>下载失败");
          mContext.unregisterReceiver(receiver);
          break;
      }
    }
    c.close();
  }

  private void installAPK(File file) {
    if (L.isDebug) {
      L.d("installAPK: file=%s", file.toString());
    }
    // A missing file ends the install silently, with no message to the user.
    if (!file.exists()) {
      return;
    }

    AppUtils.installApp(file);
  }

  /**
   * 判断应用安装权限
   * @param context 上下文
   * @return 有安装权限时返回true，否则返回false
   */
  private boolean isHasInstallPermissionWithO(Context context) {
    // A null context counts as having no install permission.
    if (context == null) {
      return false;
    }
    return context.getPackageManager().canRequestPackageInstalls();
  }

  private void installAPKCheck(String filePath) {
    if (isHasInstallPermissionWithO(mContext)) { //有应用安装权限
      installAPK(new File(filePath));
    }
  }

  /**
   * Installs the finished download only when filePath is set and install permission is granted;
   * otherwise it does nothing and changes no state.
   */
  public void installAPKCheck() {
    if (filePath == null) {
      return;
    }

    installAPKCheck(filePath);
  }

  private void startInstallPermissionSettingActivity(Context context) {
    if (context == null) {
      return;
    }
    Intent intent = new Intent();
    // The package: URI points the settings screen at this app's own entry.
    intent.setData(Uri.parse("package:" + context.getPackageName()));
    // From Android 8 the per-app unknown-sources screen opens; older releases get the general
    // security settings.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      //后台接收的方法是onActivityResult(int requestCode, int resultCode, Intent data)
      intent.setAction(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES); //此为设置应用安装权限
    } else {
      intent.setAction(Settings.ACTION_SECURITY_SETTINGS);
    }
    // Uses MainActivity's request code, so the result can be told apart there from other activity
    // results.
    mContext.startActivityForResult(intent, MainActivity.INSTALL_PACKAGES_REQUESTCODE);
  }

  private void showDownloadAlert(final String path) {
    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
    builder
      .setIcon(android.R.drawable.ic_dialog_alert)
      .setTitle(R.string.popup_title)
      .setMessage(R.string.popup_new_app)
      .setPositiveButton(R.string.popup_yes, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // The download starts only from the permission callback, once storage access is granted.
          PermissionUtil.with(mContext).requestStorgePermission(() -> {
            downloadAPK(Constants.SYNC_SERVER_BASE + path);
          });
        }
      })
      .setNegativeButton(R.string.popup_no, new DialogInterface.OnClickListener() {
        // Declining just closes the dialog; nothing is stored, so the next check offers the update
        // again.
        public void onClick(DialogInterface dialog, int which) {
        }
      })
      .setCancelable(false);
    builder.show();
  }

  /**
   * Any exception while creating the file is printed and turned into null, which makes downloadAPK
   * return without downloading.
   */
  private File getApkFile() {
    try {
      return SDCardUtil.newFileWithTimestamp(Constants.APK_DIR, Constants.APP, "apk");
    } catch (Exception e) {
      e.printStackTrace();
    }

    return null;
  }
}
