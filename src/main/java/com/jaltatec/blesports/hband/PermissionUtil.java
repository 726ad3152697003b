/*
 * Wraps runtime permission requests for location, camera, storage, phone calls, SMS and
 * notifications on top of AndPermission, and turns each outcome into one of three caller
 * callbacks. A request method stores the callbacks in fields, then starts an AndPermission chain
 * whose rationale shows a PermissionAlert prompt and whose granted and denied handlers read those
 * fields back. On denial, the handler asks AndPermission whether the permissions are always
 * denied. If so, it opens the app-settings dialog, and when that dialog is cancelled it shows the
 * denial message and calls the never callback; otherwise it shows the denial message and calls the
 * fail callback. The callbacks live in fields, so a second request on the same instance before the
 * first resolves replaces the callbacks the first one will call.
 */
package com.jaltatec.blesports.hband;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;

import com.jaltatec.blesports.PermissionAlert;
import com.jaltatec.blesports.R;
import com.jaltatec.library.utils.zhy.L;
import com.jaltatec.library.utils.zhy.SPUtils;
import com.jaltatec.library.utils.zhy.T;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.option.Option;

import java.util.List;
import java.util.Objects;

/**
 * Instances are built only through the with factories, each pairing a Context for messages and
 * dialogs with the AndPermission Option that starts requests.
 */
public class PermissionUtil {

    /**
     * Request codes handed to PermissionAlert.showAppSettingDialog; REQ_NONE is the value 0 that
     * the storage overloads treat as "no code given" and replace with REQ_STORGE_PERMISSION.
     */
    public static final int REQ_NONE = 0;
    public static final int REQ_LOCATION_PERMISSION = 1001;
    public static final int REQ_CAMERA_PERMISSION = 1002;
    public static final int REQ_STORGE_PERMISSION = 1003;
    public static final int REQ_CALL_PERMISSION = 1004;
    public static final int REQ_SMS_PERMISSION = 1005;

    /**
     * Key passed to SPUtils.put with true when the user taps the neutral button of the
     * notification dialog; the dialog method itself never reads it.
     */
    public static final String NEVER_REMINDER = "noReminder";

    /**
     * 权限允许时回调
     */
    private SuccessCallback successCallback;
    /**
     * 权限不允许时回调
     * 某些场景点击“不允许”后有提示toast，
     * 这种情况下如果没有必要逻辑的话可以传null不管
     */
    private FailCallback failCallback;
    /**
     * 永不允许时回调
     * 如果没有必要逻辑的话可以传null不管
     */
    private NeverCallback neverCallback;

    /**
     * Context used for every message string and dialog, including inside the rationale fields,
     * which read this field rather than the context argument AndPermission passes them.
     */
    private Context ctx;

    /**
     * Option from AndPermission.with, bound to the same host as ctx; each request method starts a
     * fresh runtime or notification chain from it.
     */
    private Option option;

    private PermissionUtil(Context context) {
        ctx = context;
        option = AndPermission.with(context);
    }

    private PermissionUtil(Activity activity) {
        ctx = activity;
        option = AndPermission.with(activity);
    }

    public static PermissionUtil with(Activity activity) {
        return new PermissionUtil(activity);
    }

    public static PermissionUtil with(Context ctx) {
        return new PermissionUtil(ctx);
    }

    /**
     * ctx is taken from the fragment once, here, so the fragment should already be attached when
     * with(Fragment) is called.
     */
    private PermissionUtil(Fragment fragment) {
        ctx = fragment.getContext();
        option = AndPermission.with(fragment);
    }

    public static PermissionUtil with(Fragment fragment) {
        return new PermissionUtil(fragment);
    }

    /**
     * 申请位置权限
     */
    public void requestLocationPermission(SuccessCallback successCallback) {
        // Passing null for the fail and never callbacks means a plain denial only shows the denial
        // message, and an always-denied result only shows the settings dialog.
        requestLocationPermission(successCallback, null, null);
    }

    /**
     * Asks for fine location only; see onLocationPermissionNo for the denial branches.
     */
    public void requestLocationPermission(SuccessCallback successCallback, FailCallback failCallback, NeverCallback neverCallback) {
        // Only the location request checks this; while a PermissionAlert dialog is up, the call
        // returns without storing the new callbacks or starting a request, so the caller gets no
        // callback at all.
        if (PermissionAlert.isDialogShowing()) {
            return;
        }
        this.successCallback = successCallback;
        this.failCallback = failCallback;
        this.neverCallback = neverCallback;

        // Only ACCESS_FINE_LOCATION is requested; the rationale shown first is locationRationale,
        // which offers no cancel choice.
        option.runtime().permission("android.permission.ACCESS_FINE_LOCATION").rationale(locationRationale)
                .onGranted(this::onLocationPermissionYes)
                .onDenied(this::onLocationPermissionNo).start();
    }

    private void onLocationPermissionYes(List<String> permissions) {
        // A null successCallback makes this throw NullPointerException with the given message once
        // the permission is granted, so each request needs one.
        Objects.requireNonNull(successCallback, "succeess callback can't be null");
        successCallback.onSuccess();
    }

    private void onLocationPermissionNo(List<String> permissions) {
        // Checks whether any of the denied permissions can no longer be asked for in-app; that
        // case goes to the settings dialog with REQ_LOCATION_PERMISSION, while the other shows the
        // denial message and calls failCallback.
        if (AndPermission.hasAlwaysDeniedPermission(ctx, permissions)) {
            L.c();
            PermissionAlert.showAppSettingDialog(ctx, option, R.string.scanner_permission_rationale, REQ_LOCATION_PERMISSION,
                    () -> {
                        PermissionUtil.this.showDenyLocationToast();
                        if (neverCallback != null) {
                            neverCallback.onNever();
                        }
                    });
        } else {
            showDenyLocationToast();
            if (failCallback != null) {
                failCallback.onFail();
            }
        }
    }

    private void showDenyLocationToast() {
        T.showShort(ctx, ctx.getResources().getString(R.string.location_permission_denied));
    }

    public void requestCameraPermission(SuccessCallback successCallback) {
        requestCameraPermission(successCallback, null, null);
    }

    public void requestCameraPermission(SuccessCallback successCallback, FailCallback failCallback, NeverCallback neverCallback) {
        this.successCallback = successCallback;
        this.failCallback = failCallback;
        this.neverCallback = neverCallback;

        // CAMERA and WRITE_EXTERNAL_STORAGE are requested together in one chain, so the outcome
        // covers both and the denied list passed on may hold either.
        option.runtime().permission("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE").rationale(cameraRationale)
                .onGranted(this::onCameraPermissionYes)
                .onDenied(this::onCameraPermissionNo).start();
    }

    private void onCameraPermissionYes(List<String> permissions) {
        Objects.requireNonNull(successCallback, "succeess callback can't be null");
        successCallback.onSuccess();
    }

    /**
     * Same split as onLocationPermissionNo: always-denied goes to the settings dialog, otherwise toast
     * plus failCallback.
     */
    private void onCameraPermissionNo(List<String> permissions) {
        if (AndPermission.hasAlwaysDeniedPermission(ctx, permissions)) {
            onCameraPermissionNeverAsk();
        } else {
            showDenyCameraToast();
            if (failCallback != null) {
                failCallback.onFail();
            }
        }
    }

    private void showDenyCameraToast() {
        showDenyCameraToast(ctx);
    }

    /**
     * Static so code without a PermissionUtil instance can show the same camera denial message.
     */
    public static void showDenyCameraToast(Context ctx) {
        T.showShort(ctx, ctx.getString(R.string.camera_permission_deny));
    }

    private void onCameraPermissionNeverAsk() {
        // REQ_CAMERA_PERMISSION is fixed here, unlike the storage path, whose code the caller can
        // choose.
        PermissionAlert.showAppSettingDialog(ctx, option, R.string.camera_permission_never_ask, REQ_CAMERA_PERMISSION,
                () -> {
                    showDenyCameraToast();
                    if (neverCallback != null) {
                        neverCallback.onNever();
                    }
                });
    }

    public void requestStorgePermission(SuccessCallback successCallback) {
        // Uses REQ_NONE, so a later always-denied result falls back to REQ_STORGE_PERMISSION in
        // onStorgePermissionNeverAsk.
        requestStorgePermission(successCallback, REQ_NONE);
    }

    /**
     * @param reqCode 最终请求权限弹框时的请求码
     */
    public void requestStorgePermission(SuccessCallback successCallback, int reqCode) {
        requestStorgePermission(successCallback, null, null, reqCode);
    }

    public void requestStorgePermission(SuccessCallback successCallback, FailCallback failCallback, NeverCallback neverCallback) {
        requestStorgePermission(successCallback, failCallback, neverCallback, REQ_NONE);
    }

    /**
     * @param reqCode 最终请求权限弹框时的请求码
     */
    public void requestStorgePermission(SuccessCallback successCallback, FailCallback failCallback, NeverCallback neverCallback, int reqCode) {
        this.successCallback = successCallback;
        this.failCallback = failCallback;
        this.neverCallback = neverCallback;

        // The denial handler is a lambda rather than a method reference because reqCode has to
        // travel to it along with the denied list.
        option.runtime().permission("android.permission.WRITE_EXTERNAL_STORAGE").rationale(storgeRationale)
                .onGranted(this::onStorgePermissionYes)
                .onDenied(data -> onStorgePermissionNo(data, reqCode)).start();
    }

    private void onStorgePermissionYes(List<String> permissions) {
        Objects.requireNonNull(successCallback, "succeess callback can't be null");
        successCallback.onSuccess();
    }

    private void onStorgePermissionNo(List<String> permissions, int reqCode) {
        if (AndPermission.hasAlwaysDeniedPermission(ctx, permissions)) {
            onStorgePermissionNeverAsk(reqCode);
        } else {
            showDenyStorgeToast();
            if (failCallback != null) {
                failCallback.onFail();
            }
        }
    }

    public static void showDenyStorgeToast(Context context) {
        T.showShort(context, context.getString(R.string.storge_permission_deny));
    }

    private void showDenyStorgeToast() {
        showDenyStorgeToast(ctx);
    }

    private void onStorgePermissionNeverAsk(int reqCode) {
        // Example: requestStorgePermission(cb) passes 0, which becomes 1003 here;
        // requestStorgePermission(cb, 2001) keeps 2001, letting the caller match the dialog's
        // result to its own code.
        if(reqCode == REQ_NONE){
            reqCode = REQ_STORGE_PERMISSION;
        }
        PermissionAlert.showAppSettingDialog(ctx, option, R.string.storge_permission_never_ask, reqCode,
                () -> {
                    showDenyStorgeToast();
                    if (neverCallback != null) {
                        neverCallback.onNever();
                    }
                });
    }

    public void requestCallPermission(SuccessCallback successCallback) {
        requestCallPermission(successCallback, null, null);
    }

    public void requestCallPermission(SuccessCallback successCallback, FailCallback failCallback, NeverCallback neverCallback) {
        this.successCallback = successCallback;
        this.failCallback = failCallback;
        this.neverCallback = neverCallback;

        // ANSWER_PHONE_CALLS exists only from API 26 (Android O). Newer devices request five
        // permissions, adding it and READ_CALL_LOG, while older ones request just
        // READ_PHONE_STATE, CALL_PHONE and READ_CONTACTS.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            L.e("================================");
            option.runtime().permission("android.permission.READ_PHONE_STATE", "android.permission.READ_CALL_LOG", "android.permission.READ_CONTACTS", "android.permission.CALL_PHONE", "android.permission.ANSWER_PHONE_CALLS")
                    .rationale(callRationale)
                    .onGranted(this::onCallPermissionYes)
                    .onDenied(this::onCallPermissionNo).start();
        } else {
            option.runtime().permission("android.permission.READ_PHONE_STATE", "android.permission.CALL_PHONE", "android.permission.READ_CONTACTS")
                    .rationale(callRationale)
                    .onGranted(this::onCallPermissionYes)
                    .onDenied(this::onCallPermissionNo).start();
        }
    }

    private void onCallPermissionYes(List<String> permissions) {
        Objects.requireNonNull(successCallback, "succeess callback can't be null");
        successCallback.onSuccess();
    }

    private void onCallPermissionNo(List<String> permissions) {
        // Same split as the other denial handlers, with REQ_CALL_PERMISSION used for the settings
        // dialog.
        if (AndPermission.hasAlwaysDeniedPermission(ctx, permissions)) {
            onCallPermissionNeverAsk();
        } else {
            showDenyCallToast();
            if (failCallback != null) {
                failCallback.onFail();
            }
        }
    }

    private void showDenyCallToast() {
        T.showShort(ctx, ctx.getString(R.string.call_permission_deny));
    }

    private void onCallPermissionNeverAsk() {
        PermissionAlert.showAppSettingDialog(ctx, option, R.string.call_permission_never_ask, REQ_CALL_PERMISSION,
                new PermissionAlert.Callback() {
                    @Override
                    public void onSettingDialogCancel() {
                        PermissionUtil.this.showDenyCallToast();
                        if (neverCallback != null) {
                            neverCallback.onNever();
                        }
                    }
                });
    }

    public void requestSmsPermission(SuccessCallback successCallback) {
        requestSmsPermission(successCallback, null, null);
    }

    public void requestSmsPermission(SuccessCallback successCallback, FailCallback failCallback, NeverCallback neverCallback) {
        this.successCallback = successCallback;
        this.failCallback = failCallback;
        this.neverCallback = neverCallback;

        // RECEIVE_SMS and READ_CONTACTS go in one request, so the denial path receives whichever
        // of them were refused.
        option.runtime().permission("android.permission.RECEIVE_SMS", "android.permission.READ_CONTACTS")
                .rationale(smsRationale)
                .onGranted(this::onSmsPermissionYes)
                .onDenied(this::onSmsPermissionNo).start();

    }

    private void onSmsPermissionYes(List<String> permissions) {
        Objects.requireNonNull(successCallback, "succeess callback can't be null");
        successCallback.onSuccess();
    }

    private void onSmsPermissionNo(List<String> permissions) {
        if (AndPermission.hasAlwaysDeniedPermission(ctx, permissions)) {
            onSmsPermissionNeverAsk();
        } else {
            showDenySmsToast();
            if (failCallback != null) {
                failCallback.onFail();
            }
        }
    }

    private void showDenySmsToast() {
        T.showShort(ctx, ctx.getString(R.string.sms_permission_deny));
    }

    private void onSmsPermissionNeverAsk() {
        PermissionAlert.showAppSettingDialog(ctx, option, R.string.sms_permission_never_ask, REQ_SMS_PERMISSION,
                () -> {
                    showDenySmsToast();
                    if (neverCallback != null) {
                        neverCallback.onNever();
                    }
                });
    }

    /**
     * Not a runtime permission request: it only checks whether notifications are enabled and, if
     * not, shows a dialog, so nothing happens when they are already on. It takes no callbacks and
     * leaves the stored ones untouched.
     */
    public void requestNotificationPermission() {
        if (!NotificationManagerCompat.from(ctx).areNotificationsEnabled()) {
            new AlertDialog.Builder(ctx)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.popup_title)
                    .setMessage(R.string.notification_permission_require)
                    .setPositiveButton(R.string.popup_setting, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Opens the app's notification settings page, passing the package
                                // name under EXTRA_APP_PACKAGE, EXTRA_CHANNEL_ID and the
                                // app_package key, plus the app uid under app_uid.
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                                String packageName = ctx.getPackageName();
                                intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName);
                                intent.putExtra(Settings.EXTRA_CHANNEL_ID, packageName);
                                intent.putExtra("app_package", packageName);
                                intent.putExtra("app_uid", ctx.getApplicationInfo().uid);

                                ctx.startActivity(intent);
                            } catch (Exception e) {
                                // If starting that activity throws, for instance when no activity
                                // handles the action, the app details settings page for this
                                // package is opened instead.
                                e.printStackTrace();
                                //兜底跳应用信息页面
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", ctx.getPackageName(), null);
                                intent.setData(uri);
                                ctx.startActivity(intent);
                            }
                        }
                    })
                    .setNegativeButton(R.string.next_time, new DialogInterface.OnClickListener() {
                        // Only dismisses the dialog; nothing is stored, so the next call shows it
                        // again.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setNeutralButton(R.string.never_reminder, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Stores the flag that the no-argument notification method never reads
                            // back.
                            SPUtils.put(ctx, NEVER_REMINDER, true);
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * Uses AndPermission's notification option rather than the enabled check above. The rationale
     * shows the same message through PermissionAlert.showRationale with a null last argument, and
     * denial is ignored, so successCallback, which may be null here, is the only outcome the
     * caller hears about.
     */
    public void requestNotificationPermission(SuccessCallback successCallback) {
        option.notification().permission().
                rationale((context, data, executor) -> PermissionAlert.showRationale(context, executor, R.string.notification_permission_require, null)).
                onGranted((data) -> {
                    if (successCallback != null) {
                        successCallback.onSuccess();
                    }
                }).
                onDenied((data) -> {
                })
                .start();
    }

    /**
     * The rationale objects are instance fields, so they run against this instance's ctx;
     * AndPermission calls them when a rationale is due and hands over the executor that continues
     * or cancels the pending request.
     */
    private Rationale locationRationale = new Rationale<List<String>>() {
        @Override
        public void showRationale(Context context, List<String> permissions, RequestExecutor executor) {
            // Uses showRationaleNoCancel, so unlike the other rationales it passes no callback
            // that shows a denial message.
            PermissionAlert.showRationaleNoCancel(ctx, executor, R.string.scanner_permission_rationale);
        }
    };

    private Rationale cameraRationale = new Rationale<List<String>>() {
        @Override
        public void showRationale(Context context,
                                  List<String> permissions, RequestExecutor executor) {
            // The camera rationale reuses the never-ask message string and hands PermissionAlert a
            // callback that shows the camera denial message.
            PermissionAlert
                    .showRationale(
                            ctx,
                            executor,
                            R.string.camera_permission_never_ask,
                            () ->
                                    PermissionUtil.this.showDenyCameraToast()
                    );
        }
    };

    private Rationale storgeRationale = new Rationale<List<String>>() {
        @Override
        public void showRationale(Context context,
                                  List<String> permissions, RequestExecutor executor) {
            // Same pattern as the camera rationale, with the storage never-ask string and the
            // storage denial message.
            PermissionAlert
                    .showRationale(
                            ctx,
                            executor,
                            R.string.storge_permission_never_ask,
                            () ->
                                    PermissionUtil.this.showDenyStorgeToast()
                    );
        }
    };

    private Rationale callRationale = new Rationale<List<String>>() {
        @Override
        public void showRationale(Context context,
                                  List<String> permissions, RequestExecutor executor) {
            // Same pattern, with the call never-ask string and the call denial message.
            PermissionAlert
                    .showRationale(
                            ctx,
                            executor,
                            R.string.call_permission_never_ask,
                            () ->
                                    PermissionUtil.this.showDenyCallToast()
                    );
        }
    };

    private Rationale smsRationale = new Rationale<List<String>>() {
        @Override
        public void showRationale(Context context,
                                  List<String> permissions, RequestExecutor executor) {
            // Same pattern, with the SMS never-ask string and the SMS denial message.
            PermissionAlert
                    .showRationale(
                            ctx,
                            executor,
                            R.string.sms_permission_never_ask,
                            () ->
                                    PermissionUtil.this.showDenySmsToast()
                    );
        }
    };

    /**
     * Called once the requested permissions are granted; the runtime requests need it, because
     * their granted handlers reject null.
     */
    public interface SuccessCallback {
        void onSuccess();
    }

    /**
     * Called on a plain denial where the permission can still be asked again in-app; may be null.
     */
    public interface FailCallback {
        void onFail();
    }

    /**
     * Called after the app-settings dialog for an always-denied permission is cancelled; may be
     * null.
     */
    public interface NeverCallback {
        void onNever();
    }
}
