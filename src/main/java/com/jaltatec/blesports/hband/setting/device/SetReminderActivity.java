/*
 * Shows a settings screen with a do-not-disturb switch, a time-span row and a list of reminder
 * rows built from three parallel arrays (key, icon, label). Ticking a row stores its index and
 * asks for call permissions or notification access. The answer comes back through the
 * PermissionUtil callbacks or through onActivityResult, which either turn the reminder on or
 * untick the box. Each on/off change is written to the Reminder object and, only while the BLE
 * link is up, pushed to the device with saveParameterPage2ToDevice. focusedCheckbox and
 * focusedReminder carry the tapped row from the tap to the result, so the permission methods rely
 * on a tap having set them.
 */
package com.jaltatec.blesports.hband.setting.device;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.jaltatec.blesports.BleSportsApplication;
import com.jaltatec.blesports.R;
import com.jaltatec.blesports.hband.PermissionUtil;
import com.jaltatec.blesports.hband.setting.SetBaseFragment;
import com.jaltatec.blesports.pedometer.BlePedoOperation;
import com.jaltatec.blesports.phone.NotificationUtil;
import com.jaltatec.library.utils.CrashHandler;
import com.jaltatec.library.utils.SettingUtil;
import com.jaltatec.library.utils.StatusBarUtil;
import com.jaltatec.library.utils.zhy.L;
import com.jaltatec.library.utils.zhy.SPUtils;
import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the call, SMS and social app reminders. Turning one on first checks
 * the matching permission (call permissions or notification access).
 */
public class SetReminderActivity extends AppCompatActivity implements SetBaseFragment.Listener {
    /**
     * Request code passed when opening the notification access screen; onActivityResult matches on
     * it to re-read the access state and refresh the social rows.
     */
    public static final int REQ_SOCIAL = 0xCB;
    /**
     * Key under which SPUtils keeps the index of the last row ticked on; since it is stored
     * outside the activity, a result delivered to a new instance can still find that row.
     */
    private static final String FOCUSED_INDEX = "focusedIndex";
    /**
     * Set from the row the user last tapped and from row 0. When focusedCheckbox is null (as in a
     * rebuilt screen), onActivityResult finds the row by the index saved under FOCUSED_INDEX instead.
     */
    private CompoundButton focusedCheckbox, resetCheckbox;

    /**
     * Row keys. Index i here pairs with IMG_IDS[i] and NAME_IDS[i], and initListView and
     * updateSocialList read them all by the same index, so the three arrays must keep the same
     * length and order.
     */
    private static String PKG_NAMES[] = {
            "com.android.reset",
            "com.android.phone",
            "com.android.SMS",
            "com.tencent.mm",
            "com.tencent.mobileqq",
            "com.facebook.katana",
            "com.twitter.android",
            "com.whatsapp",
            "com.skype.rover",
            "com.instagram.android",
            "com.snapchat.android",
            "jp.naver.line.android",
            "com.kakao.talk",
            "com.google.android.talk"
    };

    private static int IMG_IDS[] = {
            R.drawable.reminder_big,
            R.drawable.reminder_call,
            R.drawable.reminder_sms,
            R.drawable.reminder_wechat,
            R.drawable.reminder_qq,
            R.drawable.reminder_facebook,
            R.drawable.reminder_twitter,
            R.drawable.reminder_whatapp,
            R.drawable.reminder_skype,
            R.drawable.reminder_instagram,
            R.drawable.reminder_snapchat,
            R.drawable.reminder_line,
            R.drawable.reminder_kakaotalk,
            R.drawable.reminder_google_hangouts
    };

    private static int NAME_IDS[] = {
            R.string.notify_access,
            R.string.call,
            R.string.sms,
            R.string.wechat,
            R.string.qq,
            R.string.facebook,
            R.string.twitter,
            R.string.whatsapp,
            R.string.skype,
            R.string.instagram,
            R.string.snapchat,
            R.string.line,
            R.string.kakaotalk,
            R.string.hangouts
    };

    /**
     * Reminder of the last row the user pressed; null until a row is tapped. checkPermission, the
     * permission callbacks and updateReminder all act on it.
     */
    private Reminder focusedReminder;

    @BindView(R.id.reminder_list)
    ListView listView;

    @BindView(R.id.time)
    TextView timeTv;

    @Override
  protected void onCreate(Bundle savedInstanceState) {
    // ButterKnife.bind must follow setContentView and come before the init methods, because those
    // read the bound views.
    super.onCreate(savedInstanceState);
      L.c();
      CrashHandler.getInstance().init(this);
      setContentView(R.layout.hband_reminder);
      ButterKnife.bind(this);
      StatusBarUtil.setColor(this, getResources().getColor(R.color.primary), 0);
      initDisturb();
      initTimeTv();
      initListView();
  }

    @Override
    protected void onResume() {
        super.onResume();
        L.c();
    }

    @Override
    protected void onPause() {
        super.onPause();
        L.c();
    }

    @Override
    protected void onStop() {
        super.onStop();
        L.c();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        L.c();
    }


    @BindView(R.id.checkbox_disturb)
    CheckBox disturbCheckbox;

    private void initDisturb() {
        // setChecked here also reaches the bound onDisturb listener, which ignores it because the
        // view is not pressed.
        disturbCheckbox.setChecked(Reminder.isDoNotDisturbOn());
    }

    @OnCheckedChanged(R.id.checkbox_disturb)
    void onDisturb(CompoundButton buttonView, boolean isChecked) {
        // Only a user touch counts. Programmatic setChecked calls fire this listener too, but the
        // view is not pressed then.
        if(!buttonView.isPressed()){
            return;
        }
        // The redraw makes getView disable and untick every row while do-not-disturb is on, and
        // restore each box from isOn once it is off.
        Reminder.setDoNotDisturb(isChecked);
        ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
    }

    private void initListView(){
        ImageView headView = new ImageView(this);
        Drawable headImg = DrawableCompat.wrap(ContextCompat.getDrawable(this, R.drawable.reminder_big));
        DrawableCompat.setTint(headImg, ContextCompat.getColor(this, R.color.red));
        headView.setImageDrawable(headImg);
        List<Reminder> list = new ArrayList<>();
        // Builds one Reminder per array index. A row whose permission is missing is forced off so
        // the list never shows it on. The call row needs contacts, phone state and answer-call
        // permissions; every other row, the first row included, needs notification listener
        // access.
        for(int i = 0; i< PKG_NAMES.length; i++){
            Reminder item = new Reminder(PKG_NAMES[i], IMG_IDS[i], NAME_IDS[i]);
            list.add(item);
            if(item.getPackageName().equals(Reminder.PKG_CALL)) {
                if (!AndPermission.hasPermissions(this, new String[]{Manifest.permission.READ_CONTACTS,
                        Manifest.permission.READ_PHONE_STATE, Manifest.permission.ANSWER_PHONE_CALLS})) {
                    item.setOn(false);
                    if (L.isDebug) {
                        L.d("no call permission, item isOn=%s", item.isOn());
                    }
                }
            }else{
                if(!SettingUtil.isNotificationListenerSettingOn(this)){
                    item.setOn(false);
                    if (L.isDebug) {
                        L.d("no social permission, pkg=%s, isOn=%s", item.getPackageName(), item.isOn());
                    }
                }
            }
        }
        listView.setAdapter(new ReminderAdapter(list));
    }

    private void updateSocialList(){
        // Walks adapter items by index. When notification access is off, every non-call row is set
        // off, and the device write and redraw run once per such row. When access is on, nothing
        // changes.
        for(int i = 0; i< PKG_NAMES.length; i++){
            Reminder item = (Reminder)listView.getAdapter().getItem(i);
            if(!item.getPackageName().equals(Reminder.PKG_CALL)) {
                if(!SettingUtil.isNotificationListenerSettingOn(this)){
                    item.setOn(false);
                    if(BleSportsApplication.getInstance().isBleConnected()){
                        BlePedoOperation.getInstance().saveParameterPage2ToDevice();
                    }
                    ((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Row position, list index and item id are the same number, which the saved FOCUSED_INDEX
     * relies on.
     */
    class ReminderAdapter extends BaseAdapter{
        List<Reminder> data;
        LayoutInflater inflater;

        public ReminderAdapter(List<Reminder> data){
            this.data = data;
            inflater = LayoutInflater.from(SetReminderActivity.this);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // A recycled row view is reused. Icon, label, box state and listener are all reset
            // below, so nothing from the previous row carries over.
            if(view == null){
                view = inflater.inflate(R.layout.hband_reminder_item, null);
            }
            final Reminder item = (Reminder) getItem(i);
            ImageView imgView = view.findViewById(R.id.img);
            imgView.setImageResource(item.getImgId());
            TextView nameTv = view.findViewById(R.id.name);
            nameTv.setText(item.getNameId());
            CheckBox checkBox = view.findViewById(R.id.checkbox);
            // Keeps the first row's box so onActivityResult can tick it once notification access
            // is granted from an app row.
            if(i == 0){
                resetCheckbox = checkBox;
            }
            // While do-not-disturb is on, every box is shown unticked and disabled. item.isOn is
            // not touched, so the earlier choices come back when it is turned off.
            if(Reminder.isDoNotDisturbOn()){
                checkBox.setChecked(false);
                checkBox.setEnabled(false);
            }else{
                checkBox.setEnabled(true);
                if(item.isOn()){
                    checkBox.setChecked(true);
                }else {
                    checkBox.setChecked(false);
                }
            }
            // A fresh listener captures this row's index and item. On a recycled view, the
            // setChecked calls above still reach the old listener, and its isPressed check makes
            // them pass without effect.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(!buttonView.isPressed()){
                        return;
                    }
                    focusedCheckbox = buttonView;
                    focusedReminder = item;
                    // The first row opens the notification access screen whether it was ticked or
                    // unticked; the outcome is handled under REQ_SOCIAL in onActivityResult.
                    if(focusedReminder.getPackageName().equals(Reminder.PKG_RESET)) {
                        SettingUtil.openNotificationAccessSetting(SetReminderActivity.this, REQ_SOCIAL);
                    }else{
                        if(isChecked) {
                            // The index is saved before asking, so the row can be found even if
                            // this instance is replaced while the permission screen is showing.
                            SPUtils.put(SetReminderActivity.this, FOCUSED_INDEX, i);
                            checkPermission();
                        }else{
                            // Turning a reminder off needs no permission and takes effect at once.
                            turnOffReminder(item);
                        }
                    }
                }
            });
            return view;
        }
    }

    @OnClick(R.id.btn_back)
    public void onBack() {
        finish();
    }

    /**
     * Listener callback used by the time dialog. requestCode is not read; the span text is simply
     * re-read from the shared reminder.
     */
    @Override
    public void onValueChanged(int requestCode) {
        L.c();
        initTimeTv();
    }

    private void initTimeTv(){
        timeTv.setText(Reminder.getAllTimeReminder().getTimeSpan());
    }

    @OnClick(R.id.item_time)
    public void onTimeSetting() {
        // The dialog edits the shared all-time Reminder object in place; this activity is passed
        // as its listener so onValueChanged redraws the text.
        SetReminerTimeFragment fragment = new SetReminerTimeFragment(Reminder.getAllTimeReminder(), this);
        fragment.show(getSupportFragmentManager(), "reminder time");
    }

    private void turnOnReminder(Reminder reminder) {
        setReminder(reminder, true);
    }

    private void turnOffReminder(Reminder reminder) {
        setReminder(reminder, false);
    }

    /**
     * Syncs the box, then the stored flag. The device is written only while BLE is connected;
     * otherwise only the local flag changes.
     */
    private void setReminder(Reminder reminder, boolean isOn){
        // Null after a rebuild; in that path the caller redraws the list instead, and getView
        // ticks the box from isOn.
        if(focusedCheckbox != null){
            focusedCheckbox.setChecked(isOn);
        }
        reminder.setOn(isOn);
        if(L.isDebug){L.d("pkg=%s, isOn=%s", reminder.getPackageName(), isOn);}

        if(BleSportsApplication.getInstance().isBleConnected()){
            BlePedoOperation.getInstance().saveParameterPage2ToDevice();
        }
    }

    /**
     * Requires a prior tap to have set focusedReminder.
     */
    private void checkPermission(){
        if(focusedReminder.getPackageName().equals(Reminder.PKG_CALL)){
            checkCallPermission();
        }else{
            checkSocialPermission();
        }
    }

    public void checkCallPermission() {
        // Granted turns the tapped reminder on; both refusal callbacks only untick the box,
        // leaving the reminder's flag unchanged.
        PermissionUtil
                .with(this)
                .requestCallPermission(() -> turnOnReminder(focusedReminder),
                        () -> focusedCheckbox.setChecked(false),
                        () -> focusedCheckbox.setChecked(false));
    }

    /**
     * Shows the notification access dialog when access is missing;
     * the reminder is turned on only if access is already granted.
     */
    private void checkSocialPermission() {
        // When access is missing this returns false, and the box is unticked at once. If access is
        // granted on the settings screen, onActivityResult later ticks and turns on the row.
        boolean hasPrivilege = NotificationUtil.showSettingDialogIfNoPrivilege(this, REQ_SOCIAL);
        updateReminder(hasPrivilege);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean hasPermission = false;
        if(L.isDebug) {
            L.d("requestCode=%d,focusedIndex=%d, focusedCheckbox=%s, focusedReminder=%s",
                    requestCode, SPUtils.getInt(this, FOCUSED_INDEX, -1),focusedCheckbox, focusedReminder);
        }
        switch (requestCode){
            case REQ_SOCIAL:
                // The access state is read fresh on return, whatever resultCode the settings
                // screen reported.
                hasPermission = SettingUtil.isNotificationListenerSettingOn(this);

                // Coming back from row 0, or to a rebuilt screen that no longer knows the row,
                // re-checks every social row. Coming back from an app row checks row 0 once access
                // is granted.
                if(focusedReminder == null || focusedReminder.getPackageName().equals(Reminder.PKG_RESET)){
                    updateSocialList();
                }else {
                    if (hasPermission) {
                        resetCheckbox.setChecked(true);
                    }
                }
                // After any return from the notification access screen, startServiceRemote runs on
                // the main activity, but only while the BLE link is up.
                if(BleSportsApplication.getInstance().isBleConnected()){
                    BleSportsApplication.getInstance().getMainActivity().startServiceRemote();
                }
                break;
            // call permission request
            case PermissionUtil.REQ_CALL_PERMISSION:{
                hasPermission = AndPermission.hasPermissions(this, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS);
            }break;
            // SMS permission request
            case PermissionUtil.REQ_SMS_PERMISSION:{
                hasPermission = AndPermission.hasPermissions(this, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_CONTACTS);
            }break;
            // For any other code hasPermission stays false, so the code below unticks the focused
            // box when there is one.
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }

        // Both values feed only the debug log below.
        boolean bSms = ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED;
        boolean bContact = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
        if(L.isDebug){L.e("hasPermissson=%s, bSms=%s, bContact=%s", hasPermission, bSms, bContact);}
        // focusedCheckbox is null when this instance has had no row tapped, for example one
        // rebuilt while the other screen was in front. The saved index then locates the row, and
        // the redraw shows it ticked. Without permission, nothing is changed.
        if(focusedCheckbox == null){
            // No checkbox reference left: find the reminder by its saved list index
            if(hasPermission){
                int focusedIndex = SPUtils.getInt(this, FOCUSED_INDEX, -1);
                // -1 is the default when no index was ever saved, so there is no row to turn on.
                if(focusedIndex == -1){
                    return;
                }
                Reminder item = (Reminder)listView.getAdapter().getItem(focusedIndex);
                turnOnReminder(item);
                ((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
            }
        }else{
            updateReminder(hasPermission);
        }
    }

    /**
     * Requires a prior tap: on refusal it unticks focusedCheckbox, and on success it turns on
     * focusedReminder.
     */
    private void updateReminder(boolean hasPermission) {
        if(hasPermission) {
            turnOnReminder(focusedReminder);
        }else{
            focusedCheckbox.setChecked(false);
        }
    }

}
