/*
 * Lets a user request a password reset for an email address. The reset button checks connectivity
 * first, then validates the email, both password fields and that they match. Only then does it
 * post the trimmed email and trimmed new password to /login/forgetPwdKoomii on a background thread
 * through SimpleSyncTemplate. The result appears as a toast on the UI thread, and the screen
 * closes only on SYNC_SUCCESS; the back button closes it at once.
 */
package com.jaltatec.blesports.hband.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.EditText;

import bolts.Continuation;
import bolts.Task;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jaltatec.blesports.R;
import com.jaltatec.blesports.login.LoginBiz;
import com.jaltatec.blesports.sync.SimpleSyncTemplate;
import com.jaltatec.blesports.sync.SyncBiz;
import com.jaltatec.blesports.sync.SyncTemplate;
import com.jaltatec.library.utils.CrashHandler;
import com.jaltatec.library.utils.Network;
import com.jaltatec.library.utils.StatusBarUtil;
import com.jaltatec.library.utils.Validate;

import java.util.concurrent.Callable;

import org.json.JSONObject;

public class ResetPwdActivity extends Activity {
    @BindView(R.id.mail_address) EditText mail;
    @BindView(R.id.pwd) EditText pwd;
    @BindView(R.id.pwd_confirm) EditText pwdConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CrashHandler.getInstance().init(this);
        setContentView(R.layout.hband_reset_pwd);
        ButterKnife.bind(this);
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.primary));
    }

    @OnClick(R.id.reset_pwd)
    public void onResetPwd() {
        resetPwd();
    }

    @OnClick(R.id.btn_back)
    public void onBack() {
        finish();
    }

    /**
     * Adds one line for each failed rule and shows them together; for example, an invalid email
     * and two different passwords give two lines in one dialog.
     */
    private boolean checkEdit() {
        StringBuilder strBuilder = new StringBuilder();
        String email = mail.getText().toString().trim();
        if(Validate.isEmpty(email)) {
            strBuilder.append(getString(R.string.username_null));
            strBuilder.append("\n");
        }
        else if(!Validate.isValidEmail(email)) {
            strBuilder.append(getString(R.string.email_invalid));
            strBuilder.append("\n");
        }

        if(Validate.isEmpty(pwd.getText())) {
            strBuilder.append(getString(R.string.pwd_null));
            strBuilder.append("\n");
        }

        if(Validate.isEmpty(pwdConfirm.getText())) {
            strBuilder.append(getString(R.string.repeat_pwd_null));
            strBuilder.append("\n");
        }

        // The match check compares the raw field text, while the request sends only pwd after
        // trimming; pwdConfirm is never sent.
        if(!Validate.isEqual(pwd.getText(), pwdConfirm.getText())) {
            strBuilder.append(getString(R.string.repeat_pwd_deffrent));
            strBuilder.append("\n");
        }

        if(strBuilder.length() > 0) {
            showValidateAlert(strBuilder.toString());
            return false;
        }
        return true;
    }

    private void showValidateAlert(String message) {
        new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.popup_title)
                .setMessage(message).setPositiveButton(R.string.popup_ok, null).show();
    }

    private void resetPwd() {
        // Connectivity is checked before validation here, so when offline the user sees only the
        // network toast, even with empty fields.
        if (!Network.isConnected(this)) {
            SyncBiz.showNetworkToast();
            return;
        }

        if(!checkEdit()) {
            return;
        }

        final String userId = mail.getText().toString().trim();
        // The new password is sent trimmed but without the MD5 step that LoginActivity applies at
        // sign-in.
        final String pass = pwd.getText().toString().trim();

        // Exceptions from building the JSON or from sync are caught and reported as SYNC_FAILED,
        // so the continuation receives a result rather than a faulted task.
        Task.callInBackground(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                JSONObject upData = new JSONObject();
                try {
                    upData.put("user_id", userId);
                    upData.put("user_pwd", pass);
                }
                catch(Exception e) {
                    e.printStackTrace();
                }

                SimpleSyncTemplate syncTemplate = new SimpleSyncTemplate("/login/forgetPwdKoomii", upData);
                int result = SyncTemplate.SYNC_FAILED;
                try {
                    result = syncTemplate.sync();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }
        }).onSuccess(new Continuation<Integer, Object>() {
            @Override
            public Object then(Task<Integer> task) throws Exception {
                int result = task.getResult();
                LoginBiz.showSyncResultToast(ResetPwdActivity.this, result, getString(R.string.send_confirm_email_succeed),
                        getString(R.string.send_confirm_email_failed));
                if (result == SyncTemplate.SYNC_SUCCESS) {
                    finish();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }
}
