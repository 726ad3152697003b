/*
 * Shows one day's health data on a dashboard, either the user's own from local storage or a
 * friend's fetched from the sync server, by pushing values into child card fragments declared in
 * the layout. onViewCreated binds the views, looks up the child fragments, sets up pull-to-refresh
 * and the status line, then loads today through showDate, which every later date change also goes
 * through. Arrow clicks move the date through days that have pedometer data, and local broadcasts
 * update the status text and the device icon. The friend popup sets showingFriend, which decides
 * whether refresh syncs the device or re-fetches friend data, and whether picking the user's own
 * entry restores the local view.
 */
package com.jaltatec.blesports.hband.dashboard;

import android.app.Activity;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.SizeUtils;
import com.jaltatec.blesports.BleSportsApplication;
import com.jaltatec.blesports.R;
import com.jaltatec.blesports.ShareUtil;
import com.jaltatec.blesports.db.HrmIntervalEntity;
import com.jaltatec.blesports.db.SleepEntity;
import com.jaltatec.blesports.db.ThermoHistoryEntity;
import com.jaltatec.blesports.hband.dashboard.bp.BpTestListFragment;
import com.jaltatec.blesports.hband.dashboard.ecg.EcgHistoryBiz;
import com.jaltatec.blesports.hband.dashboard.thermo.ThermoHistoryBiz;
import com.jaltatec.blesports.hband.friend.FriendDataResult;
import com.jaltatec.blesports.hband.friend.FriendResult;
import com.jaltatec.blesports.hrm.HrmIntervalBiz;
import com.jaltatec.blesports.login.LoginConfig;
import com.jaltatec.blesports.pedometer.BlePedoOperation;
import com.jaltatec.blesports.pedometer.PedometerBiz;
import com.jaltatec.blesports.setting.SettingConfig;
import com.jaltatec.blesports.sleep.SleepBiz;
import com.jaltatec.blesports.sleep.SleepDetailBiz;
import com.jaltatec.blesports.sync.SyncBiz;
import com.jaltatec.blesports.util.Constants;
import com.jaltatec.library.utils.CameraUtil;
import com.jaltatec.library.utils.DateUtil;
import com.jaltatec.library.utils.DisplayUtil;
import com.jaltatec.library.utils.HttpUtil;
import com.jaltatec.library.utils.Network;
import com.jaltatec.library.utils.ScreenShot;
import com.jaltatec.library.utils.zhy.L;
import com.jaltatec.library.utils.zhy.T;
import com.squareup.picasso.Picasso;
import com.zyyoona7.lib.EasyPopup;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DashBoardFragment extends Fragment {
    /**
     * Fling distance in pixels that counts as a swipe: 100 dp converted through DisplayUtil once,
     * using the application context, when the class loads.
     */
    private static final int SWIPE_THRESHOLD = DisplayUtil.dip2px(
            BleSportsApplication.getInstance(), 100);

    @BindView(R.id.tv_title) TextView titleTv;
    @BindView(R.id.iv_left_arrow) ImageView leftArrowBtn;
    @BindView(R.id.iv_right_arrow) ImageView rightArrowBtn;
    @BindView(R.id.iv_share) ImageView shareBtn;
    @BindView(R.id.iv_friend) ImageView friendIv;
    @BindView(R.id.iv_device) ImageView deviceIv;
    @BindView(R.id.tv_status) TextView statusTv;
    @BindView(R.id.scroll_view) ScrollView scrollView;
    @BindView(R.id.dim_view) ViewGroup dimView;

    /**
     * Built again on every friend-icon click by initPopup, so the list view and click handler
     * always belong to the popup being shown.
     */
    private EasyPopup mPop;
    private PedometerFragment pedoFragment;
    private BpFragment bpFragment;
    private HrmFragment hrmFragment;
    private Spo2Fragment spo2Fragment;
    private ThermoFragment thermoFragment;
    private EcgHistoryFragment ecgHistoryFragment;
    private SleepFragment sleepFragment;
    private BpTestListFragment hrmTestListFragment;

    /**
     * Date of the user's own data on screen; the arrows step from it, and returning from a
     * friend's view shows it again.
     */
    private Date selectDate;
    /**
     * Null while the user's own data is shown, non-null while a friend's data is shown;
     * pull-to-refresh, the popup contents and onFriend all branch on it.
     */
    private FriendResult.Friend showingFriend;
    private PtrClassicFrameLayout mPtrFrame;
    /**
     * List as last returned by the server; friendList is rebuilt from it so that removing the
     * shown friend and adding the user's own entry never touch this copy.
     */
    private List<FriendResult.Friend> originFriendList;
    /**
     * Working list that both the adapter and the item click handler index by position, so they
     * must be the same list object.
     */
    private List<FriendResult.Friend> friendList;
    private ListView popListView;
    /**
     * Entry for the logged-in user, made on first need and put at the top of the popup while a
     * friend is shown, so the user can switch back.
     */
    private FriendResult.Friend myself;
    /**
     * Set by the mass-data broadcast and read once by initStatus, which clears it so that later
     * calls show the device-sync text again.
     */
    private boolean isMassDataFinished;

    @OnClick(R.id.iv_share)
    public void onShareBtnClicked() {
        // Takes a screenshot of the activity into a new media-store file, then passes that file's
        // path to the share dialog.
        File f = CameraUtil.newImageInMediaStore(Constants.TEMP_IMAGE_FILE);
        ScreenShot.shoot(getActivity(), f.getPath());
        ShareUtil.showShare(getActivity(), null, f.getPath());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.c();
        // Registered here and removed in onDestroy, so broadcasts arrive for the fragment's whole
        // life, not only while it is resumed.
        registerReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        L.c();
    }

    @Override
    public void onPause() {
        super.onPause();
        L.c();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        L.c();
        unregisterReceiver();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        L.c();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hband_fragment_dash_board,
                container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Child fragments come from the layout, so they are found by id through the child manager;
        // showDate uses all of them, so showToday has to run after these lookups.
        ButterKnife.bind(this, view);
        FragmentManager fragmentManager = getChildFragmentManager();
        pedoFragment = (PedometerFragment) fragmentManager.findFragmentById(R.id.fragment_pedometer);
        bpFragment = (BpFragment) fragmentManager.findFragmentById(R.id.fragment_bp);
        hrmFragment = (HrmFragment) fragmentManager.findFragmentById(R.id.fragment_hrm);
        spo2Fragment = (Spo2Fragment) fragmentManager.findFragmentById(R.id.fragment_spo2);
        thermoFragment = (ThermoFragment) fragmentManager.findFragmentById(R.id.fragment_thermo);
        ecgHistoryFragment = (EcgHistoryFragment) fragmentManager.findFragmentById(R.id.fragment_ecg_history);
        sleepFragment = (SleepFragment) fragmentManager.findFragmentById(R.id.fragment_sleep);
        hrmTestListFragment = (BpTestListFragment) fragmentManager.findFragmentById(R.id.fragment_hrm_test_list);
        initPullToRefresh(view);
        initStatus();
        showToday();
        initDeviceImage();
    }

    private void initDeviceImage() {
        // Shoe model gets the inactive shoe icon at start; other models keep the layout's image
        // until onModelReaded runs.
        if (SettingConfig.isModelF7922()) {
            deviceIv.setImageResource(R.mipmap.btn_tab_shoes_h);
            deviceIv.setBackground(null);
        }
    }

    private void initPullToRefresh(View root) {
        mPtrFrame = root.findViewById(R.id.rotate_header_web_view_frame);
        ScrollView scrollView = root.findViewById(R.id.scroll_view);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        // && binds tighter than ||, so refresh needs the scroll view at its top and then either a
        // friend on screen, or the band connected with the status line hidden; while a sync shows
        // its status, the user's own view refuses to refresh.
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame,
                                             View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame,
                        scrollView, header)
                        && (showingFriend != null || BleSportsApplication.getInstance()
                        .isBleConnected() && statusTv.getVisibility() != View.VISIBLE);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Own data: after 100 ms the status is reset and the main activity starts a device
                // sync, and the indicator stops at once. Friend data: the friend is fetched again,
                // and the indicator stops in the HTTP callback.
                if (showingFriend == null) {
                    mPtrFrame.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            initStatus();
                            BleSportsApplication.getInstance().getMainActivity().syncWithDevice();
                            mPtrFrame.refreshComplete();
                        }
                    }, 100);
                } else {
                    try {
                        getFriendData(showingFriend);
                    } catch (IOException e) {
                        L.e(e);
                    }
                }
            }
        });
    }

    /**
     * Chooses the status text by priority: Bluetooth off, then band not connected, then sync
     * phase. It always makes the line visible; only the cloud-sync-finish broadcast hides it
     * again.
     */
    public void initStatus() {
        if (getContext() == null) {
            return;
        }
        BluetoothManager btManager = (BluetoothManager) getContext().getSystemService(Context.BLUETOOTH_SERVICE);
        if (btManager == null) {
            return;
        }
        int textId;
        // Nothing is shown if there is no context or no Bluetooth service.
        if (!btManager.getAdapter().isEnabled()) {
            textId = R.string.status_bluetooth_off;
        } else if (!BleSportsApplication.getInstance().isBleConnected()) {
            textId = R.string.status_device_disconneced;
        } else {
            if (isMassDataFinished) {
                textId = R.string.status_sync_cloud_data;
                isMassDataFinished = false;
            } else {
                textId = R.string.status_sync_device_data;
            }
        }
        statusTv.setText(textId);
        statusTv.setVisibility(View.VISIBLE);
    }

    /**
     * Changes only the text; visibility is left as it is.
     */
    public void setStatusConnecting() {
        statusTv.setText(R.string.conncting);
    }

    public boolean isStatusVisible() {
        return statusTv.getVisibility() == View.VISIBLE;
    }

    private void setStatusConnected() {
        statusTv.setText(R.string.connected);
    }

    public void showToday() {
        Date today = new Date();
        showDate(today);
    }

    /**
     * Records the date and refills each card from local storage. Optional cards are shown or
     * hidden from the device's function flags before they are filled. commitAllowingStateLoss lets
     * this run from a broadcast after the fragment's state was saved without throwing.
     */
    private void showDate(Date date) {
        selectDate = date;
        if (L.isDebug) {
            L.d("selected date=%s", DateUtil.formatDateString(date));
        }
        setTitle(date);

        // Sleep data and its hour-to-step map are read for the same date and passed together to
        // the sleep card.
        SleepEntity sleepData = SleepBiz.getInstance().getSleepDataByDate(date);
        SparseIntArray sleepHourStepMap = SleepDetailBiz.getInstance().getHourStepMapByDate(date);
        sleepFragment.update(sleepData, sleepHourStepMap);

        pedoFragment.update(date);

        if (L.isDebug) {
            L.i("设备功能：%s", BleSportsApplication.getInstance().getDeviceFunction());
        }

        if (BleSportsApplication.getInstance().haveFunctionBp()) {
            if (bpFragment.isHidden()) {
                getChildFragmentManager().beginTransaction().show(bpFragment).commitAllowingStateLoss();
            }
            String dateString = DateUtil.formatCompatDateString(date);
            // The blood pressure, heart rate and SpO2 cards all read the same interval record,
            // looked up by the compact date string.
            HrmIntervalEntity todayHrmData = HrmIntervalBiz.getInstance().getHrmDataByDate(dateString);
            bpFragment.update(todayHrmData);
        } else {
            if (!bpFragment.isHidden()) {
                getChildFragmentManager().beginTransaction().hide(bpFragment).commitAllowingStateLoss();
            }
        }

        if (BleSportsApplication.getInstance().haveFunctionHrm()) {
            if (hrmFragment.isHidden()) {
                getChildFragmentManager().beginTransaction().show(hrmFragment).commitAllowingStateLoss();
            }
            String dateString = DateUtil.formatCompatDateString(date);
            HrmIntervalEntity todayHrmData = HrmIntervalBiz.getInstance().getHrmDataByDate(dateString);
            hrmFragment.updateMyTodayHrmData(todayHrmData);
        } else {
            if (!hrmFragment.isHidden()) {
                getChildFragmentManager().beginTransaction().hide(hrmFragment).commitAllowingStateLoss();
            }
        }

        if (L.isDebug) {
            L.d("have ecg=%s, function flag=%d", BleSportsApplication.getInstance().haveFunctionEcg(),
                    BleSportsApplication.getInstance().getFunctionFlag());
        }
        // The ECG test button follows the device flag even when the card's visibility does not
        // change.
        ecgHistoryFragment.showEcgTestBtn(BleSportsApplication.getInstance().haveFunctionEcg());
        if (BleSportsApplication.getInstance().haveFunctionEcg()) {
            if (ecgHistoryFragment.isHidden()) {
                getChildFragmentManager().beginTransaction().show(ecgHistoryFragment).commitAllowingStateLoss();
            }
            // ECG chart is filled from the latest stored records, not keyed to the selected date.
            ecgHistoryFragment.updateChart(EcgHistoryBiz.getInstance().getLatestEcgData(31L));
        } else {
            if (!ecgHistoryFragment.isHidden()) {
                getChildFragmentManager().beginTransaction().hide(ecgHistoryFragment).commitAllowingStateLoss();
            }
        }

        if (BleSportsApplication.getInstance().haveFunctionSpo2()) {
            if (spo2Fragment.isHidden()) {
                getChildFragmentManager().beginTransaction().show(spo2Fragment).commitAllowingStateLoss();
            }
            String dateString = DateUtil.formatCompatDateString(date);
            HrmIntervalEntity todaySpo2Data = HrmIntervalBiz.getInstance().getHrmDataByDate(dateString);
            spo2Fragment.updateSpo2(todaySpo2Data);
        } else {
            if (!spo2Fragment.isHidden()) {
                getChildFragmentManager().beginTransaction().hide(spo2Fragment).commitAllowingStateLoss();
            }
        }

        if (BleSportsApplication.getInstance().haveFunctionThermo()) {
            if (thermoFragment.isHidden()) {
                getChildFragmentManager().beginTransaction().show(thermoFragment).commitAllowingStateLoss();
            }
            String dateString = DateUtil.formatCompatDateString(date);
            ThermoHistoryEntity data = ThermoHistoryBiz.getInstance().getDataByTime(dateString);
            thermoFragment.updateChart(data);
        } else {
            if (!thermoFragment.isHidden()) {
                getChildFragmentManager().beginTransaction().hide(thermoFragment).commitAllowingStateLoss();
            }
        }

        // The test list is emptied for the user's own data; only showFriendData fills it.
        hrmTestListFragment.updateAndSetHeight(new ArrayList<>());

        // Scrolls back to the top after each date change.
        scrollView.smoothScrollTo(0, 0);
    }

    public void savePedoTodayData() {
        // before its view is made (a launch sync) there is nothing of today's to save
        if (pedoFragment != null) {
            pedoFragment.saveTodayData();
        }
    }

    /**
     * Title shows the formatted date; the String overload is also used for a friend's name.
     */
    private void setTitle(Date date) {
        setTitle(DateUtil.formatDateString(date));
    }

    private void setTitle(String title) {
        titleTv.setText(title);
    }

    /**
     * Left arrow goes to the nearest earlier day that has pedometer data; when there is none, a
     * toast is shown and the date stays as it is.
     */
    @OnClick(R.id.iv_left_arrow)
    public void onSwipeRight() {
        Date previousDate = PedometerBiz.getInstance().getPreviousDataDate(selectDate);
        //if there have no more data to previous date
        if (previousDate == null) {
            showIsEarliestToast();
            return;
        } else {
            showDate(previousDate);
        }
    }

    /**
     * Right arrow stops at today. Otherwise it jumps to the next day with data, or straight to
     * today when no later day has data, so empty days are skipped.
     */
    @OnClick(R.id.iv_right_arrow)
    public void onSwipeLeft() {
        //if already at today,then do nothing
        if (DateUtil.isToday(selectDate)) {
            showIsLatestToast();
            return;
        }

        Date nextDate = PedometerBiz.getInstance().getNextDataDate(selectDate);
        //if there have no more data to next date
        if (nextDate == null) {
            nextDate = DateUtil.getCurrentDate();
        }

        showDate(nextDate);
    }

    protected void showIsEarliestToast() {
        Toast.makeText(getActivity(), R.string.popup_msg_is_earlist,
                Toast.LENGTH_SHORT).show();
    }

    protected void showIsLatestToast() {
        Toast.makeText(getActivity(), R.string.popup_msg_is_latest, Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Compares only the horizontal travel from the down event to the up event. With a 200 px
     * threshold, x going from 500 to 250 travels 250 > 200, which moves to a later day like the
     * right arrow; the reverse moves earlier. Smaller moves return false so the fling is not
     * consumed, and speed and vertical travel are ignored.
     */
    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            if (L.isDebug) {
                L.v("Fling Happened!  swipe threshold=%d px", SWIPE_THRESHOLD);
            }

            if ((e1.getX() - e2.getX() > SWIPE_THRESHOLD)) {
                onSwipeLeft();
            } else if (e1.getX() - e2.getX() < -SWIPE_THRESHOLD) {
                onSwipeRight();
            } else {
                return false;
            }
            return true;
        }
    };

    /**
     * Dispatches on the action string; each action handled here is one registered in
     * registerReceiver.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (L.isDebug) {
                L.d("onReceive,action=" + action);
            }
            if ("com.jaltatec.blesports.BROADCAST_BOND_STATE".equals(action)) {
                boolean isBonded = intent.getBooleanExtra("com.jaltatec.blesports.EXTRA_IS_BONDED", false);
                onBondStateChanged(isBonded);
            } else if ("com.jaltatec.blesports.BROADCAST_CONNECT_STATE".equals(action)) {
                boolean isConnected = intent.getBooleanExtra("com.jaltatec.blesports.EXTRA_IS_CONNECTED", false);
                // A false connect extra changes nothing here; the disconnected text comes from
                // initStatus through the bond or Bluetooth handlers.
                if (isConnected) {
                    setStatusConnected();
                }
            } else if ("com.jaltatec.blesports.BROADCAST_BATTERY_LEVEL".equals(action)) {
                int level = intent.getIntExtra("com.jaltatec.blesports.EXTRA_BATTERY_LEVEL", 0);
                onBatteryLevelChanged(level);
            } else if ("com.jaltatec.blesports.BROADCAST_MASS_DATA_FINISH".equals(action)) {
                // The flag is set before initStatus so the line reads cloud sync; today is
                // reloaded even if another date or a friend was on screen.
                isMassDataFinished = true;
                showToday();
                initStatus();
            } else if ("com.jaltatec.btState".equals(action)) {
                boolean isBtOn = intent.getBooleanExtra("com.jaltatec.btOn", false);
                onBtStateChange(isBtOn);
            } else if ("com.jaltatec.cloud_sync_finish".equals(action)) {
                if (L.isDebug) {
                    L.i("cloud sync finished...");
                }
                boolean isSuccess = intent.getBooleanExtra("com.jaltatec.sync_success", false);
                // Hiding the status line also lets pull-to-refresh work again for the user's own
                // data.
                statusTv.setVisibility(View.GONE);
                if (!isSuccess) {
                    T.showShort(getActivity(), R.string.sync_failed);
                }
            } else if ("com.jaltatec.blesports.BROADCAST_MODEL_READED".equals(action)) {
                onModelReaded();
            }
        }
    };

    /**
     * Seven actions, all on the local broadcast manager, so only in-app senders reach this
     * receiver.
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.jaltatec.blesports.BROADCAST_BOND_STATE");
        intentFilter.addAction("com.jaltatec.blesports.BROADCAST_BATTERY_LEVEL");
        intentFilter.addAction("com.jaltatec.blesports.BROADCAST_MASS_DATA_FINISH");
        intentFilter.addAction("com.jaltatec.btState");
        intentFilter.addAction("com.jaltatec.cloud_sync_finish");
        intentFilter.addAction("com.jaltatec.blesports.BROADCAST_CONNECT_STATE");
        intentFilter.addAction("com.jaltatec.blesports.BROADCAST_MODEL_READED");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);
    }

    private void unregisterReceiver() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    /**
     * Shoe model shows the active shoe image with no background. Other models show the bracelet
     * icon and ask the band for its battery level, which comes back as the battery broadcast and
     * sets the background.
     */
    private void onModelReaded() {
        if (SettingConfig.isModelF7922()) {
            deviceIv.setImageResource(R.mipmap.btn_tab_shoes);
            deviceIv.setBackground(null);
        } else {
            deviceIv.setImageResource(R.mipmap.ico_tab_bracelet_on);
            deviceIv.setBackgroundResource(R.mipmap.ico_tab_bracelet);
            BlePedoOperation.getInstance().readBatteryPower();
        }
    }

    /**
     * The status is always recomputed; only Bluetooth turning off changes the icon, and the on
     * case leaves it to the model and battery handlers.
     */
    private void onBtStateChange(boolean isBtOn) {
        initStatus();
        if (!isBtOn) {
            if (SettingConfig.isModelF7922()) {
                deviceIv.setImageResource(R.mipmap.btn_tab_shoes_h);
            } else {
                deviceIv.setImageResource(R.mipmap.ico_tab_bracelet_off);
            }
        }
    }

    /**
     * Picks one of six backgrounds from the level: below 20, 20–39, 40–59, 60–79, 80–94, and 95 or
     * more. For example, 57 gives the third. A missing extra gives 0, which maps to the lowest.
     * The shoe model has no battery background.
     */
    private void onBatteryLevelChanged(int level) {
        if (SettingConfig.isModelF7922()) {
            return;
        }
        if (level < 20) {
            deviceIv.setBackgroundResource(R.mipmap.ico_tab_bracelet);
        } else if (level < 40) {
            deviceIv.setBackgroundResource(R.mipmap.ico_tab_bracelet2);
        } else if (level < 60) {
            deviceIv.setBackgroundResource(R.mipmap.ico_tab_bracelet3);
        } else if (level < 80) {
            deviceIv.setBackgroundResource(R.mipmap.ico_tab_bracelet4);
        } else if (level < 95) {
            deviceIv.setBackgroundResource(R.mipmap.ico_tab_bracelet5);
        } else {
            deviceIv.setBackgroundResource(R.mipmap.ico_tab_bracelet6);
        }
    }

    /**
     * Same icon rule as the Bluetooth handler: unbonded shows the off icon, bonded only refreshes
     * the status.
     */
    private void onBondStateChanged(boolean isBonded) {
        initStatus();
        if (!isBonded) {
            if (SettingConfig.isModelF7922()) {
                deviceIv.setImageResource(R.mipmap.btn_tab_shoes_h);
            } else {
                deviceIv.setImageResource(R.mipmap.ico_tab_bracelet_off);
            }
        }
    }

    /**
     * Requires login. In the user's own view it fetches the agreed-friend list, which needs
     * network, and opens the popup when the list arrives. In a friend's view it reuses the cached
     * list without the shown friend and with the user's own entry first; if no list was ever
     * fetched, nothing opens.
     */
    @OnClick(R.id.iv_friend)
    void onPopup() {
        if (!LoginConfig.isUserLogined()) {
            T.showShort(getActivity(), R.string.login_first);
            return;
        }
        initPopup();
        if (showingFriend == null) {
            if (!Network.isConnected(getActivity())) {
                SyncBiz.showNetworkToast();
                return;
            }
            try {
                findFriends();
            } catch (Exception e) {
                L.e(e);
            }
        } else {
            if (friendList != null) {
                friendList.clear();
                friendList.addAll(originFriendList);
                // Removes the entry equal to showingFriend, so the friend already on screen is not
                // offered again.
                friendList.remove(showingFriend);
                if (myself == null) {
                    myself = new FriendResult.Friend();
                    myself.friend_id = LoginConfig.getUserId();
                    myself.friend_comment = getString(R.string.myself);
                }
                friendList.add(0, myself);
                showPopup();
            }
        }
    }

    /**
     * Popup dims dimView at half opacity and closes on an outside touch. The empty view shows when
     * the list has no rows.
     */
    private void initPopup() {
        mPop = new EasyPopup(getActivity()).setContentView(R.layout.hband_friend_popup)
                .setAnimationStyle(R.style.QQPopAnim)
                .setFocusAndOutsideEnable(true)
                .setBackgroundDimEnable(true)
                .setDimValue(0.5f)
                .setDimColor(Color.BLACK)
                .setDimView(dimView)
                .createPopup();
        popListView = (ListView) mPop.getView(R.id.lv_friend);
        View emptyView = mPop.getView(R.id.empty_view);
        popListView.setEmptyView(emptyView);
        popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Indexes friendList directly, which works because showPopup builds the adapter
                // over that same list.
                onFriend(friendList.get(position));
            }
        });
    }

    private void onFriend(FriendResult.Friend friend) {
        // The user's own entry is recognised by its id matching the logged-in user id; choosing it
        // restores the local view for selectDate together with the arrows and test buttons.
        if (friend.friend_id.equals(LoginConfig.getUserId())) {
            showDate(selectDate);
            showLeftRightArrow(true);
            bpFragment.showTestHrmBtn(true);
            hrmFragment.showTestHrmBtn(true);
            showingFriend = null;
        } else {
            try {
                getFriendData(friend);
            } catch (Exception e) {
                L.e(e);
            }
            // Set before the data arrives, so a failed request still leaves this friend as the
            // refresh target.
            showingFriend = friend;
        }
        mPop.dismiss();
    }

    /**
     * Builds an hour-to-step map; a repeated hour keeps the last entry. For example,
     * [(8,300),(9,1200)] gives {8:300, 9:1200}.
     */
    private SparseIntArray getHourStepMap(List<FriendDataResult.HourStep> originHourSteps) {
        SparseIntArray pedoHourStepMap = new SparseIntArray();
        for (FriendDataResult.HourStep hourStep : originHourSteps) {
            pedoHourStepMap.put(hourStep.hour, hourStep.step);
        }
        return pedoHourStepMap;
    }

    /**
     * Titles the screen with the friend's comment, or the id when there is none, and hides the
     * arrows and test buttons because friend data is not browsed by date.
     */
    private void showFriendData(final FriendDataResult result, FriendResult.Friend friend) {
        String friendComment = friend.friend_comment == null ? friend.friend_id : friend.friend_comment;
        setTitle(friendComment);
        showLeftRightArrow(false);
        bpFragment.showTestHrmBtn(false);
        hrmFragment.showTestHrmBtn(false);

        SparseIntArray sleepHourStepMap = getHourStepMap(result.sleep_detail_data);
        sleepFragment.update(result.sleep_data, sleepHourStepMap);

        SparseIntArray pedoHourStepMap = getHourStepMap(result.pedo_detail_data);
        pedoFragment.update(result.pedo_data, pedoHourStepMap);

        // The blood pressure card is shown whatever the device flags say; the SpO2, thermometer
        // and ECG cards keep their last visibility and content.
        if (bpFragment.isHidden()) {
            getChildFragmentManager().beginTransaction().show(bpFragment).commitAllowingStateLoss();
        }
        bpFragment.update(result.hrm_data);
        hrmFragment.updateMyTodayHrmData(result.hrm_data);
        hrmTestListFragment.updateAndSetHeight(result.hrm_test_data);

        scrollView.smoothScrollTo(0, 0);
    }

    private void showLeftRightArrow(boolean show) {
        if (show) {
            leftArrowBtn.setVisibility(View.VISIBLE);
            rightArrowBtn.setVisibility(View.VISIBLE);
        } else {
            leftArrowBtn.setVisibility(View.INVISIBLE);
            rightArrowBtn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Always asks for today's data, whatever selectDate is, with the sleep second range SleepBiz
     * gives for today. A JSON error is only printed, and the request is still sent with whatever
     * fields were added.
     */
    private void getFriendData(final FriendResult.Friend friend) throws IOException {
        String url = Constants.SYNC_SERVER_BASE + "/friend/getFriendData";
        Date date = new Date();
        int[] minMax = SleepBiz.getInstance().getStartEndSecond(date);
        JSONObject jsonObj = LoginConfig.getJSONParams();
        try {
            jsonObj.put("friend_id", friend.friend_id);
            jsonObj.put("date", DateUtil.formatCompatDateString(date));
            jsonObj.put("min_second", minMax[0]);
            jsonObj.put("max_second", minMax[1]);

            if (L.isDebug) {
                L.d("params=%s", jsonObj.toString(4));
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        // OkHttp runs these callbacks off the main thread, so the refresh indicator is stopped
        // through post and the views are updated through runOnUiThread.
        HttpUtil.postJsonCall(url, jsonObj.toString())
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        L.e(e);
                        // Stops the indicator after a failed request so a pull does not spin
                        // forever; no message is shown.
                        if (mPtrFrame != null && mPtrFrame.isRefreshing()) {
                            mPtrFrame.post(mPtrFrame::refreshComplete);
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Stops the indicator whether or not the result turns out to be usable, on
                        // the UI thread.
                        if (mPtrFrame != null && mPtrFrame.isRefreshing()) {
                            mPtrFrame.post(mPtrFrame::refreshComplete);
                        }
                        String resultString = response.body().string();
                        final FriendDataResult result = JSON.parseObject(resultString, FriendDataResult.class);
                        if (L.isDebug) {
                            L.v("get friend data: jsonResult=%s", JSON.toJSONString(result, true));
                        }
                        final Activity activity = getActivity();
                        if (result.result == 0 && activity != null) {
                            // Views are only touched on the UI thread; a non-zero result, or one
                            // that comes after the screen was left, is dropped without a message.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showFriendData(result, friend);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Asks the server for agreed friends with the login parameters. Failures are only logged, so
     * the popup does not open.
     */
    private void findFriends() throws IOException {
        String url = Constants.SYNC_SERVER_BASE + "/friend/findAgreedFriends";
        JSONObject jsonObj = LoginConfig.getJSONParams();
        HttpUtil.postJsonCall(url, jsonObj.toString())
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        L.e(e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String resultString = response.body().string();
                        final FriendResult result = JSON.parseObject(resultString, FriendResult.class);
                        if (L.isDebug) {
                            L.v("find agreed friend: jsonResult=%s", JSON.toJSONString(result, true));
                        }
                        final Activity activity = getActivity();
                        if (result.result == 0 && activity != null) {
                            // Both lists are replaced on the callback thread before the popup is
                            // shown; friendList gets a fresh copy of the server list.
                            originFriendList = result.friends;
                            friendList = new ArrayList<>();
                            friendList.addAll(originFriendList);
                            // OkHttp callbacks run off the main thread, so the popup is shown on
                            // the UI thread (unless the screen was left meanwhile).
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showPopup();
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Creates a new adapter over friendList each time, then shows the popup below the friend icon,
     * 45 dp to the side.
     */
    private void showPopup() {
        popListView.setAdapter(new FriendListAdapter(friendList));
        mPop.showAtAnchorView(friendIv, EasyPopup.BELOW,
                EasyPopup.LEFT, SizeUtils.dp2px(45), 0);
    }

    /**
     * Row id is the position. Rows are reused through convertView when one is given, and each row
     * is filled from the friend at its position.
     */
    class FriendListAdapter extends BaseAdapter {
        List<FriendResult.Friend> data;
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        public FriendListAdapter(List<FriendResult.Friend> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewGroup rowView;
            if (convertView != null) {
                rowView = (ViewGroup) convertView;
            } else {
                rowView = (ViewGroup) inflater.inflate(R.layout.hband_friend_popup_item, null);
            }

            FriendResult.Friend friend = (FriendResult.Friend) getItem(position);
            ImageView avatarView = rowView.findViewById(R.id.iv_head);
            // Avatar URL is the server avatar directory plus the friend id and ".png"; the
            // placeholder shows until the image loads or if it fails.
            Picasso.with(getActivity())
                    .load(Constants.SERVER_AVATAR_DIR + friend.friend_id + ".png")
                    .placeholder(R.mipmap.icon_my_head_big)
                    .into(avatarView);

            TextView tvComment = rowView.findViewById(R.id.tv_friend_comment);
            // Label uses the comment and falls back to the id, the same rule as the title in
            // showFriendData.
            if (friend.friend_comment == null) {
                tvComment.setText(friend.friend_id);
            } else {
                tvComment.setText(friend.friend_comment);
            }
            return rowView;
        }
    }
}
