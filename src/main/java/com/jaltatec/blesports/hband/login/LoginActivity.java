/*
 * Shows the band's sign-in screen and sends the user to one of several places: MainActivity as a
 * guest, MainActivity after a server login, or the sign-up, reset-password and protocol screens.
 * Every button except the protocol link first requires the agreement checkbox to be ticked.
 * Sign-in validates the email and password fields and checks connectivity. It then posts the
 * trimmed email and an MD5 hash of the trimmed password through SyncLogin on a background thread.
 * Only a SYNC_SUCCESS result stores the credentials in LoginConfig and replaces this screen with
 * MainActivity.
 */
package com.jaltatec.blesports.hband.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;

import bolts.Continuation;
import bolts.Task;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jaltatec.blesports.MainActivity;
import com.jaltatec.blesports.R;
import com.jaltatec.blesports.about.WebviewActivity;
import com.jaltatec.blesports.db.UserEntity;
import com.jaltatec.blesports.login.LoginBiz;
import com.jaltatec.blesports.login.LoginConfig;
import com.jaltatec.blesports.setting.SettingConfig;
import com.jaltatec.blesports.sync.SyncBiz;
import com.jaltatec.blesports.sync.SyncTemplate;
import com.jaltatec.library.utils.CrashHandler;
import com.jaltatec.library.utils.Md5;
import com.jaltatec.library.utils.Network;
import com.jaltatec.library.utils.StatusBarUtil;
import com.jaltatec.library.utils.Validate;
import com.jaltatec.library.utils.zhy.L;
import com.jaltatec.library.utils.zhy.T;

import java.util.concurrent.Callable;

import org.json.JSONObject;

public class LoginActivity extends Activity {
    /**
     * ButterKnife.bind in onCreate fills these fields, so they are null before that call.
     */
    @BindView(R.id.mail_address) EditText emailEt;
    @BindView(R.id.pwd) EditText pwdEt;
    @BindView(R.id.checkbox) CheckBox checkBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CrashHandler.getInstance().init(this);
        setContentView(R.layout.hband_login);
        // bind must follow setContentView because it looks the annotated views up in the inflated
        // layout, and it also attaches the click handlers below.
        ButterKnife.bind(this);
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.primary));
    }

    @OnClick(R.id.ignore_login)
    public void onIgnoreLogin() {
        if(!isAgreeProtocol()) {
            return;
        }
        // Guest mode reuses a stored guest user if one exists, copying its unit, height, weight,
        // gender, birthday and nickname into the settings; with no such user the default settings
        // are written instead.
        UserEntity userEntity = UserBiz.getInstance().findById(LoginConfig.GUEST_ID);
        if(userEntity == null) {
            SettingConfig.saveDefaultSetting();
        }
        else {
            SettingConfig.saveUnit(userEntity.getUnit());
            SettingConfig.saveHeight(userEntity.getHeight());
            SettingConfig.saveWeight(userEntity.getWeight());
            SettingConfig.saveGender(userEntity.getGender());
            SettingConfig.saveBirthday(userEntity.getBirthday());
            LoginConfig.setNickName(userEntity.getNick_name());
        }
        // Records the guest id as the logged-in user with a null password, then finish removes
        // this screen so Back from MainActivity does not return to it.
        LoginConfig.saveLoginConfig(LoginConfig.GUEST_ID, null);
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @OnClick(R.id.sign_in)
    public void onSignIn() {
        if(!isAgreeProtocol()) {
            return;
        }

        // login runs only when validation produced no message.
        if(checkEdit()) {
            login();
        }
    }

    /**
     * Shows a short toast and returns false when the box is unticked; every action except opening
     * the protocol calls this first.
     */
    private boolean isAgreeProtocol() {
        if(!checkBox.isChecked()) {
            T.showShort(this, getString(R.string.must_agree_protocol));
            return false;
        }
        return true;
    }

    @OnClick(R.id.sign_up)
    public void onSignUp() {
        if(!isAgreeProtocol()) {
            return;
        }
        startActivity(new Intent(this, SignupActivity.class));
    }

    @OnClick(R.id.forgot_pwd)
    public void onForgotPwd() {
        if(!isAgreeProtocol()) {
            return;
        }
        startActivity(new Intent(this, ResetPwdActivity.class));
    }

    @OnClick(R.id.user_protocol)
    public void onUserProtocol() {
        Intent intent = new Intent(this, WebviewActivity.class);
        intent.putExtra("title", getString(R.string.user_protocol));
        intent.putExtra("url", getString(R.string.privacy_url));
        startActivity(intent);
    }

    /**
     * Collects every validation message into one string so all problems appear in a single dialog;
     * for example, an empty email and an empty password give two lines.
     */
    private boolean checkEdit() {
        StringBuilder strBuilder = new StringBuilder();
        checkEmail(strBuilder);
        checkPwd(strBuilder);

        if(strBuilder.length() > 0) {
            showValidateAlert(strBuilder.toString());
            return false;
        }
        return true;
    }

    private void checkPwd(StringBuilder strBuilder) {
        if(Validate.isEmpty(pwdEt.getText())) {
            strBuilder.append(getString(R.string.pwd_null));
            strBuilder.append("\n");
        }
    }

    private void checkEmail(StringBuilder strBuilder) {
        // The empty and malformed checks exclude each other, since the format is checked only on a
        // non-empty value, so at most one email message is added.
        String email = emailEt.getText().toString().trim();
        if(Validate.isEmpty(email)) {
            strBuilder.append(getString(R.string.username_null));
            strBuilder.append("\n");
        }
        else if(!Validate.isValidEmail(email)) {
            strBuilder.append(getString(R.string.email_invalid));
            strBuilder.append("\n");
        }
    }

    private void showValidateAlert(String message) {
        new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.popup_title)
                .setMessage(message).setPositiveButton(R.string.popup_ok, null).show();
    }

    private void login() {
        // Connectivity is checked on the UI thread before anything is sent; when offline, a toast
        // is shown and the method returns.
        if (!Network.isConnected(this)) {
            SyncBiz.showNetworkToast();
            return;
        }

        final String userId = emailEt.getText().toString().trim();
        // Only the hash is sent, and the same hashed value is what gets saved on success.
        final String userPwd = Md5.md5_32bit(pwdEt.getText().toString().trim());

        // Exceptions from building the JSON or from sync are caught and leave result at
        // SYNC_FAILED, so ordinary failures still reach the continuation as a result rather than a
        // faulted task.
        Task.callInBackground(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                JSONObject upData = new JSONObject();
                try {
                    upData.put("user_id", userId);
                    upData.put("user_pwd", userPwd);
                }
                catch(Exception e) {
                    e.printStackTrace();
                }

                int result = SyncTemplate.SYNC_FAILED;
                try {
                    SyncLogin syncLogin = new SyncLogin(upData);
                    result = syncLogin.sync();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }
        }).onSuccess(new Continuation<Integer, Void>() {
            @Override
            public Void then(Task<Integer> task) throws Exception {
                int result = task.getResult();
                if (L.isDebug) {
                    L.d("login result=%d", result);
                }

                // The toast appears for every result; LoginBiz picks the success or failure text
                // from result.
                LoginBiz.showSyncResultToast(LoginActivity.this, result, getString(R.string.login_succeed), getString(R.string.login_failed));
                // Credentials are saved only after the server accepts them, so a failed attempt
                // leaves the existing login config unchanged.
                if (result == SyncTemplate.SYNC_SUCCESS) {
                    LoginConfig.saveLoginConfig(userId, userPwd);
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }
}
