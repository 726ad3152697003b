/*
 * Shows the app's permission and location prompts as non-cancelable alert dialogs, so each closes
 * only through its buttons. Every show method stores its dialog in one static field, and
 * isDialogShowing reports on that latest dialog alone. An earlier dialog is not dismissed when a
 * new one replaces it in the field. The buttons hand the outcome to the permission library's
 * request executor, to a settings screen, or to the optional Callback.
 */
package com.jaltatec.blesports;

import android.app.AlertDialog;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.jaltatec.library.utils.SettingUtil;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.option.Option;

public class PermissionAlert {
    private static AlertDialog dialog;

    /**
     * Has a single button: the user must acknowledge, and the pending permission request then
     * resumes.
     */
    public static void showRationaleNoCancel(final Context context, final RequestExecutor executor, int msgId) {
        dialog=new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle(R.string.libble_popup_title)
            .setMessage(msgId)
            .setPositiveButton(R.string.libble_popup_know, (dialog, which) -> executor.execute())
            .setCancelable(false)
            .show();
    }
    public static void showRationale(final Context context, final RequestExecutor executor, int msgId, final Callback cb) {
        dialog=new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.libble_popup_title)
                .setMessage(msgId)
                .setPositiveButton(R.string.popup_setting, (dialog, which) -> executor.execute())
                .setNegativeButton(R.string.next_time, (dialog, which) -> {
                // Cancels the pending permission request first, then tells the caller, if one was
                // given, that the user chose to postpone.
                executor.cancel();
                if(cb!=null)
                    cb.onSettingDialogCancel();
                })
                .setCancelable(false)
                .show();
    }

    /**
     * The positive button opens the permission settings page through the option's runtime setting
     * launcher, with requestCode identifying the result. The negative button only notifies the
     * callback.
     */
    public static void  showAppSettingDialog(final Context context, final Option option, int messageId, final int requestCode, final Callback cb) {
        dialog=new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.popup_title)
                .setMessage(messageId)
                .setPositiveButton(R.string.popup_setting, (dialog, which) ->
                        option.runtime()
                        .setting()
                        .start(requestCode))
                .setNegativeButton(R.string.next_time, (dialog, which) -> {
                    if(cb!=null)
                        cb.onSettingDialogCancel();
                })
                .setCancelable(false)
                .show();
    }

    /**
     * False when no dialog has been shown yet.
     */
    public static boolean isDialogShowing() {
        return dialog!=null && dialog.isShowing();
    }

    public interface Callback{
        public void onSettingDialogCancel();
    }

    public static void showLocationServiceDialog(Fragment fragment, int messageId, int requestCode) {
        dialog=new AlertDialog.Builder(fragment.getContext()).setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.popup_title)
                .setMessage(messageId)
                .setPositiveButton(R.string.popup_setting, (dialog, which) -> SettingUtil.openLocationSetting(fragment, requestCode))
                .setNegativeButton(R.string.next_time, (dialog, which) -> { })
                .setCancelable(false)
                .show();
    }
}
