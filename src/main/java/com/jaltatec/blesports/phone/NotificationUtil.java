/*
 * Checks whether the app holds a system access privilege and, if it does not, shows a
 * non-cancelable alert that can open the matching settings screen. It can also make the system
 * reconnect a notification listener service. The public entry point builds a subclass and runs the
 * template method, which calls three abstract hooks: one for the access check, one for the alert
 * text and one for the settings screen. The rebind path disables and then re-enables the listener
 * component and, from API 24, also asks the system to rebind it.
 */
package com.jaltatec.blesports.phone;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.service.notification.NotificationListenerService;

import com.jaltatec.blesports.R;
import com.jaltatec.library.utils.SettingUtil;
import com.jaltatec.library.utils.SystemUtil;
import com.jaltatec.library.utils.zhy.L;

public abstract class NotificationUtil {

	/**
	 * Returns true if access is already on. Otherwise it shows the alert and returns false at
	 * once, before the user answers; requestCode is passed on to the settings opener.
	 */
	public static boolean showSettingDialogIfNoPrivilege(Activity activity,int requestCode) {
		return newInstance().enableNotificationMonitor(activity, requestCode);
	}

	/**
	 * Always builds the notification-listener variant; AccessibilityImpl is never chosen here.
	 */
	private static NotificationUtil newInstance() {
		return new NotificationImpl();
	}

	private boolean enableNotificationMonitor(Activity activity, int requestCode) {
		if (!isSettingOn(activity)) {
			showNotificationAccessAlert(activity, requestCode);
			return false;
		}
		return true;
	}

	public static void rebindNotificationListener(Context context,Class<? extends NotificationListenerService> serviceClass){
		toggleNotificationListenerService(context,serviceClass);
		// NotificationListenerService.requestRebind only exists from API 24, so older devices rely
		// on the component toggle alone.
		if (SystemUtil.getApiVersion()>=24) {
			requestRebind(context,serviceClass);
		}
	}

	@TargetApi(24)
	private static void requestRebind(Context context,Class<? extends NotificationListenerService> serviceClass) {
		L.c();
		NotificationListenerService.requestRebind(new ComponentName(context,serviceClass));
	}

	private static void toggleNotificationListenerService(Context context,Class<? extends NotificationListenerService> serviceClass) {
		L.c();
		PackageManager pm = context.getPackageManager();
		// Disable comes before enable so the component ends up enabled. DONT_KILL_APP keeps the
		// process alive, which matters because RemoteControlService calls this from its own
		// onStartCommand.
		pm.setComponentEnabledSetting(new ComponentName(context, serviceClass),
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

		pm.setComponentEnabledSetting(new ComponentName(context, serviceClass),
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
	}

	/**
	 * With setCancelable(false), back presses and outside taps cannot close the alert; only the
	 * setting button (opens the screen) or the next-time button (dismisses) ends it.
	 */
	private void showNotificationAccessAlert(final Activity ctx, final int requestCode) {
		new AlertDialog.Builder(ctx).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.popup_title).setMessage(getAlertMsgResId(ctx))
				.setPositiveButton(R.string.popup_setting, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						openSetting(ctx, requestCode);
					}
				}).setNegativeButton(R.string.next_time, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setCancelable(false).show();

	}

	protected abstract int getAlertMsgResId(Context ctx);

	protected abstract boolean isSettingOn(Context ctx);

	protected abstract void openSetting(Activity ctx, int requestCode);

	@TargetApi(18)
	static class NotificationImpl extends NotificationUtil {

		@Override
		protected boolean isSettingOn(Context context) {
			return SettingUtil.isNotificationListenerSettingOn(context);
		}

		@Override
		protected void openSetting(Activity ctx, int requestCode) {
			SettingUtil.openNotificationAccessSetting(ctx, requestCode);
		}

		@Override
		protected int getAlertMsgResId(Context ctx) {
			return R.string.popup_enable_notification_acccess;
		}

	}

	/**
	 * Variant for accessibility access; its openSetting ignores requestCode.
	 */
	static class AccessibilityImpl extends NotificationUtil {

		@Override
		protected boolean isSettingOn(Context context) {
			return SettingUtil.isAccessibilitySettingsOn(context);
		}

		@Override
		protected void openSetting(Activity ctx, int requestCode) {
			SettingUtil.openAccessibilitySetting(ctx);
		}

		@Override
		protected int getAlertMsgResId(Context ctx) {
			return R.string.popup_enable_accessibility;
		}
	}
}
