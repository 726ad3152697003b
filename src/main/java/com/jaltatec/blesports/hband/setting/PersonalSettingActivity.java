/*
 * Shows and edits the user profile (nickname, gender, birthday, weight, height, avatar); each
 * value is read from LoginConfig or SettingConfig by its own init method. Most rows open a dialog
 * fragment that gets a request code and this activity as listener. When the fragment reports back,
 * onValueChanged uses the code to pick which init method re-reads the saved value. Gender toggles
 * in place and is pushed to a connected device. Logout saves the profile, clears login and pairing
 * data and opens the login screen.
 */
package com.jaltatec.blesports.hband.setting;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import bolts.Task;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jaltatec.blesports.BleSportsApplication;
import com.jaltatec.blesports.R;
import com.jaltatec.blesports.db.UserEntity;
import com.jaltatec.blesports.hband.login.LoginActivity;
import com.jaltatec.blesports.hband.login.UserBiz;
import com.jaltatec.blesports.login.LoginConfig;
import com.jaltatec.blesports.pedometer.BlePedoOperation;
import com.jaltatec.blesports.setting.SettingConfig;
import com.jaltatec.blesports.util.Constants;
import com.jaltatec.library.utils.CrashHandler;
import com.jaltatec.library.utils.DateUtil;
import com.jaltatec.library.utils.HttpUtil;
import com.jaltatec.library.utils.Network;
import com.jaltatec.library.utils.StatusBarUtil;
import com.jaltatec.library.utils.trinea.StringUtils;
import com.jaltatec.library.utils.zhy.L;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.util.concurrent.Callable;

public class PersonalSettingActivity extends AppCompatActivity
        implements SetBaseFragment.Listener, CutAvatarFragment.OnGotAvatarListener {

    /**
     * Request codes handed to each setting fragment and returned through onValueChanged; they must
     * stay distinct so that the switch picks exactly one refresh.
     */
    private static final int REQ_WEIGHT = 103;
    private static final int REQ_HEIGHT = 104;
    private static final int REQ_BIRTHDAY = 105;
    private static final int REQ_NICKNAME = 106;

    @BindView(R.id.tv_nickname)
    TextView nicknameTv;
    @BindView(R.id.tv_gender)
    TextView genderTv;
    @BindView(R.id.tv_birthday)
    TextView birthdayTv;
    @BindView(R.id.tv_weight)
    TextView weightTv;
    @BindView(R.id.tv_height)
    TextView heightTv;

    @BindView(R.id.iv_head)
    ImageView headIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CrashHandler.getInstance().init(this);
        setContentView(R.layout.hband_personal_setting);
        ButterKnife.bind(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.primary), 0);
        // These init calls come after ButterKnife.bind because each one writes into a bound view.
        initGender();
        initWeight();
        initHeight();
        initBirthday();
        initAvatar();
        initNickName();
    }

    private void initNickName() {
        nicknameTv.setText(LoginConfig.getNickName());
    }

    private void initAvatar() {
        // The local file is used only with storage permission and only if it exists. Otherwise a
        // logged-in user gets the server copy by avatar name, and a logged-out user keeps the
        // layout's default image.
        File avatarFile = new File(LoginConfig.getAvatarPath());
        if (AndPermission.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && avatarFile.exists()) {
            if (L.isDebug)
                L.d("avatar path=%s", avatarFile.getPath());
            Picasso.with(this)
                    .load(avatarFile)
                    .placeholder(R.drawable.head)
                    .into(headIv);
        } else if (LoginConfig.isUserLogined()) {
            Picasso.with(this)
                    .load(Constants.SERVER_AVATAR_DIR + LoginConfig.getAvatarName())
                    .placeholder(R.drawable.head)
                    .into(headIv);
        }
    }

    private void initBirthday() {
        String birthday = SettingConfig.getBirthday();
        // A null value, or one shorter than eight characters, falls back to DFT_BIRTHDAY, so
        // DateUtil never receives null.
        if (birthday == null || birthday.length() < 8) {
            birthday = SettingConfig.DFT_BIRTHDAY;
        }
        birthdayTv.setText(DateUtil.toDateString(birthday));
    }

    private void initWeight() {
        String unit;
        if (SettingConfig.isMetric()) {
            unit = getString(R.string.kg);
        } else {
            unit = getString(R.string.pound);
        }
        // Prints the stored integer and the unit string, e.g. 70 in metric shows 70 and the kg
        // text. Switching units changes only the label; the number is not converted.
        weightTv.setText(StringUtils.formatUS("%d %s",
                SettingConfig.getWeight(), unit));
    }

    private void initHeight() {
        String unit;
        if (SettingConfig.isMetric()) {
            unit = getString(R.string.cm);
        } else {
            unit = getString(R.string.inch);
        }
        // Same pattern as weight: metric picks cm, otherwise inch, and the stored height is shown
        // without conversion.
        heightTv.setText(StringUtils.formatUS("%d %s",
                SettingConfig.getHeight(), unit));
    }

    private void initGender() {
        // Any value other than GENDER_MALE is shown as female.
        if (SettingConfig.getGender() == SettingConfig.GENDER_MALE) {
            genderTv.setText(R.string.male);
        } else {
            genderTv.setText(R.string.female);
        }
    }

    @OnClick(R.id.iv_head)
    public void onHeadIconClicked() {
        CutAvatarFragment cutAvatarFragment = new CutAvatarFragment();
        cutAvatarFragment.show(getSupportFragmentManager(), "avatar");
    }

    @OnClick(R.id.item_nickname)
    public void onItemNicknameClicked() {
        // A logged-in user needs the network to change the nickname
        if (!LoginConfig.isUserLogined()
                || Network.isConnectedToast(this)) {
            SetNicknameFragment setNicknameFragment =
                    new SetNicknameFragment(REQ_NICKNAME, this);
            setNicknameFragment.show(getSupportFragmentManager(), "nick name");
        }
    }

    @OnClick(R.id.item_gender)
    public void onItemGenderClicked() {
        int gender;
        // Male becomes female and any other value becomes male; the label changes before the new
        // value is saved.
        if (SettingConfig.getGender() == SettingConfig.GENDER_MALE) {
            gender = SettingConfig.GENDER_FEMALE;
            genderTv.setText(R.string.female);
        } else {
            gender = SettingConfig.GENDER_MALE;
            genderTv.setText(R.string.male);
        }
        SettingConfig.saveGender(gender);
        // The device is updated only while the BLE link is up; when disconnected, the change is
        // kept only in SettingConfig.
        if (BleSportsApplication.getInstance().isBleConnected()) {
            BlePedoOperation.getInstance().saveParameterPage1ToDevice();
        }
    }

    @OnClick(R.id.item_birthday)
    public void onItemBirthdayClicked() {
        SetBirthdayFragment setBirthdayFragment = new SetBirthdayFragment(REQ_BIRTHDAY, this);
        setBirthdayFragment.show(getSupportFragmentManager(), "set birthday");
    }

    @OnClick(R.id.item_weight)
    public void onItemWeightClicked() {
        SetWeightFragment setWeightFragment = new SetWeightFragment(REQ_WEIGHT, this);
        setWeightFragment.show(getSupportFragmentManager(), "set weight");
    }


    @OnClick(R.id.item_height)
    public void onItemHeightClicked() {
        SetHeightFragment setHeightFragment = new SetHeightFragment(REQ_HEIGHT, this);
        setHeightFragment.show(getSupportFragmentManager(), "set height");
    }

    @OnClick(R.id.btn_back)
    public void onBackBtnClicked() {
        finish();
    }

    @Override
    public void onValueChanged(int requestCode) {
        // Each REQ code refreshes one row; an unknown code does nothing.
        switch (requestCode) {
            case REQ_WEIGHT:
                initWeight();
                break;
            case REQ_HEIGHT:
                initHeight();
                break;
            case REQ_BIRTHDAY:
                initBirthday();
                break;
            case REQ_NICKNAME:
                initNickName();
                break;
        }
    }

    @Override
    public void onGotAvatar(Bitmap avatar) {
        // Reloads from the saved avatar path rather than the passed bitmap. NO_CACHE keeps Picasso
        // from showing an earlier image cached under the same file.
        Picasso.with(this)
                .load(new File(LoginConfig.getAvatarPath()))
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .into(headIv);
        // Logged-out users get only the local refresh and no upload.
        if (!LoginConfig.isUserLogined())
            return;

        // The upload runs on a Bolts background thread. Any failure is logged and swallowed, so
        // the screen never learns whether it worked.
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                try {
                    String result = HttpUtil.uploadPng(Constants.SYNC_SERVER_BASE + "/UploadPng.php"
                            , new File(LoginConfig.getAvatarPath()));
                    if (L.isDebug)
                        L.d("upload png result=%s", result);
                } catch (Exception e) {
                    L.e(e);
                }
                return null;
            }
        });
    }

    @OnClick(R.id.logout)
    public void onLogout() {
        // Alias removal runs first, while LoginConfig still holds the user id it needs.
        removeUmengAlias();
        // The profile is copied into a UserEntity and saved through UserBiz before the login data
        // is cleared, because the id comes from LoginConfig.
        if (LoginConfig.getUserId() != null) {
            UserEntity user = new UserEntity();
            user.setUser_id(LoginConfig.getUserId());
            user.setWeight(SettingConfig.getWeight());
            user.setUnit(SettingConfig.getUnit());
            user.setNick_name(LoginConfig.getNickName());
            user.setBirthday(SettingConfig.getBirthday());
            user.setGender(SettingConfig.getGender());
            user.setHeight(SettingConfig.getHeight());
            UserBiz.getInstance().saveUserData(user);
        }
        // From here on the saved login values are null, so every read of the user id above must
        // come before this call.
        LoginConfig.saveLoginConfig(null, null);
        BleSportsApplication.getInstance().setAvatarImage(null);
        // The paired device name and address are cleared only when a device is bonded.
        if (SettingConfig.isBondDevice()) {
            SettingConfig.savePairedDeviceName(null);
            SettingConfig.savePairedDeviceAddress(null);
        }
        // Finishes the main screen, starts the login screen, then closes this one.
        BleSportsApplication.getInstance().getMainActivity().finish();
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    private void removeUmengAlias() {
        // There is no alias to remove when logged out; the callback only logs the result in debug
        // mode.
        if (!LoginConfig.isUserLogined())
            return;
        PushAgent.getInstance(this).removeAlias(LoginConfig.getUserId(), Constants.APP
                , new UTrack.ICallBack() {
                    @Override
                    public void onMessage(boolean b, String s) {
                        if (L.isDebug)
                            L.i("delet alias result=%s", b);
                    }
                });
    }

}
