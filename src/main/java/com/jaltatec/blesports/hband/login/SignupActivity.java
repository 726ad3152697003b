/*
 * Handles account creation. The gender row opens SetGenderFragment, and onValueChanged refreshes
 * the label from SettingConfig when it reports back. A sign-up click needs a network connection
 * and a passing checkEdit; signup then hashes the password, sends the form plus the stored profile
 * through SyncSignup on a background thread, and shows the result toast on the UI thread. Only on
 * SYNC_SUCCESS are the id and hashed password saved to LoginConfig and MainActivity started in a
 * cleared task.
 */
package com.jaltatec.blesports.hband.login;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import bolts.Continuation;
import bolts.Task;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jaltatec.blesports.MainActivity;
import com.jaltatec.blesports.R;
import com.jaltatec.blesports.hband.setting.SetBaseFragment;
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

import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * Creates an account from e-mail, password, nickname and gender plus the profile already in
 * SettingConfig, then signs in with it.
 */
public class SignupActivity extends AppCompatActivity implements SetBaseFragment.Listener {
    /**
     * Passed to SetGenderFragment and returned through onValueChanged. The code there does not
     * check it, so any reported change refreshes the label.
     */
    private static final int REQ_GENDER = 107;

    @BindView(R.id.mail_address) EditText emailEt;
    @BindView(R.id.pwd) EditText pwdEt;
    @BindView(R.id.pwd_confirm) EditText pwdConfirmEt;
    @BindView(R.id.nick_name) EditText nicknameEt;
    @BindView(R.id.tv_gender) TextView genderTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CrashHandler.getInstance().init(this);
        setContentView(R.layout.hband_signup);
        ButterKnife.bind(this);
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.primary));
        initGender();
    }

    private void initGender() {
        // Any value other than GENDER_MALE shows as female.
        genderTv.setText(SettingConfig.getGender() == SettingConfig.GENDER_MALE ? R.string.male : R.string.female);
    }

    @OnClick(R.id.item_gender)
    public void onGender() {
        new SetGenderFragment(REQ_GENDER, this).show(getSupportFragmentManager(), "set gender");
    }

    @Override
    public void onValueChanged(int requestCode) {
        initGender();
    }

    @OnClick(R.id.btn_back)
    public void onBack() {
        finish();
    }

    @OnClick(R.id.sign_up)
    public void onSignUp() {
        if (!Network.isConnected(this)) {
            SyncBiz.showNetworkToast();
            return;
        }
        if (checkEdit()) {
            signup();
        }
    }

    /**
     * Collects every failing rule, one per line, so the dialog lists all problems at once instead
     * of stopping at the first. Returns true only when none fails. An empty email skips the format
     * check, and the mismatch check runs apart from the empty checks.
     */
    private boolean checkEdit() {
        StringBuilder strBuilder = new StringBuilder();
        String email = emailEt.getText().toString().trim();
        if (Validate.isEmpty(email)) {
            strBuilder.append(getString(R.string.username_null)).append("\n");
        } else if (!Validate.isValidEmail(email)) {
            strBuilder.append(getString(R.string.email_invalid)).append("\n");
        }
        // Passwords are checked as typed, while signup trims them before hashing.
        if (Validate.isEmpty(pwdEt.getText())) {
            strBuilder.append(getString(R.string.pwd_null)).append("\n");
        }
        if (Validate.isEmpty(pwdConfirmEt.getText())) {
            strBuilder.append(getString(R.string.repeat_pwd_null)).append("\n");
        }
        if (!Validate.isEqual(pwdEt.getText(), pwdConfirmEt.getText())) {
            strBuilder.append(getString(R.string.repeat_pwd_deffrent)).append("\n");
        }
        if (Validate.isEmpty(nicknameEt.getText().toString().trim())) {
            strBuilder.append(getString(R.string.signup_nickname_null)).append("\n");
        }

        if (strBuilder.length() > 0) {
            new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.popup_title)
                    .setMessage(strBuilder.toString()).setPositiveButton(R.string.popup_ok, null).show();
            return false;
        }
        return true;
    }

    private void signup() {
        final String userId = emailEt.getText().toString().trim();
        // The digest, not the typed text, is what is sent and later saved for login.
        final String userPwd = Md5.md5_32bit(pwdEt.getText().toString().trim());
        final String nickName = nicknameEt.getText().toString().trim();

        Task.callInBackground(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // Exceptions are caught here, so the background work completes normally and
                // onSuccess runs with SYNC_FAILED when building or sending fails.
                int result = SyncTemplate.SYNC_FAILED;
                try {
                    JSONObject upData = new JSONObject();
                    upData.put("user_id", userId);
                    upData.put("user_pwd", userPwd);
                    upData.put("nick_name", nickName);
                    // These profile values come from SettingConfig as already set, not from this
                    // form.
                    upData.put("unit", SettingConfig.getUnit());
                    upData.put("height", SettingConfig.getHeight());
                    upData.put("weight", SettingConfig.getWeight());
                    upData.put("stride", SettingConfig.getStride());
                    upData.put("birthday", SettingConfig.getBirthday());
                    upData.put("gender", SettingConfig.getGender());
                    result = new SyncSignup(upData).sync();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }
        }).onSuccess(new Continuation<Integer, Void>() {
            @Override
            public Void then(Task<Integer> task) throws Exception {
                // Runs on the UI thread through the executor passed with onSuccess, so toasts and
                // activity starts are allowed here.
                int result = task.getResult();
                if (L.isDebug) {
                    L.d("signup result=%d", result);
                }

                LoginBiz.showSyncResultToast(SignupActivity.this, result, getString(R.string.signup_succeed), getString(R.string.signup_failed));
                if (result == SyncTemplate.SYNC_SUCCESS) {
                    LoginConfig.saveLoginConfig(userId, userPwd);
                    // The sign-in screen below is done with as well.
                    Intent intent = new Intent(SignupActivity.this, MainActivity.class);
                    // NEW_TASK together with CLEAR_TASK leaves MainActivity as the only activity
                    // in the task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Same answer as the sign-in, at the sign-up path.
     */
    private static class SyncSignup extends SyncLogin {
        SyncSignup(JSONObject upData) {
            super(upData);
        }

        @Override
        protected String getSyncUri() {
            // Only the request path differs from SyncLogin; the JSON passed in is handled by the
            // inherited code.
            return "/login/signup";
        }
    }
}
