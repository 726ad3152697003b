/*
 * Runs the heart-rate test screen. On start it loads the current user's ten newest heart-rate
 * records, shows the newest in the dial fragment and all of them in the list fragment. It listens
 * for live readings once HrmTestFragment's start button calls registerReceiver. Each BPM broadcast
 * goes to onBpmChanged, which counts readings above 30; after enough of them it averages the last
 * two, saves the result and reloads both fragments. stopTesting resets the counters and ends a
 * test, both when a test completes and when the user presses back.
 */
package com.jaltatec.blesports.hband.dashboard.hrm;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jaltatec.blesports.BleSportsApplication;
import com.jaltatec.blesports.R;
import com.jaltatec.blesports.db.HrmTestEntity;
import com.jaltatec.blesports.hrm.BleHrmOperation;
import com.jaltatec.library.utils.CrashHandler;
import com.jaltatec.library.utils.DateUtil;
import com.jaltatec.library.utils.StatusBarUtil;
import com.jaltatec.library.utils.zhy.L;

import java.util.List;

public class HrmTestActivity extends AppCompatActivity {
    @BindView(R.id.tv_hrm_value)
    TextView bpmValueTv;
    private HrmTestFragment hrmFragment;
    private HrmTestListFragment hrmListFragment;
    /**
     * Counts readings above 30 since the test started; a reading of 30 or less leaves it unchanged
     * rather than resetting it.
     */
    private int testCount;
    /**
     * Zero means no reading has been held yet for averaging.
     */
    private int lastBpm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CrashHandler.getInstance().init(this);
        setContentView(R.layout.hband_hrm_test);
        ButterKnife.bind(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.primary), 0);
        // The fragments must be looked up before initData, which writes into both.
        initFragment();
        initData();
    }

    private void initData() {
        // Newest first and at most 10; this is null if the query fails, hence the null check.
        List<HrmTestEntity> datas = HrmTestBiz.getInstance().getLatest10HrmData();
        if (null != datas && !datas.isEmpty()) {
            hrmFragment.updateInfo(datas.get(0));
            setHrmInfo(datas.get(0));
            hrmListFragment.update(datas);
        }
    }

    private void setHrmInfo(HrmTestEntity entity) {
        // The entity is not read; the live readout is reset to "--" until the next reading above
        // 30.
        bpmValueTv.setText("--");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
        // The stop command is only written while a device is connected; the receiver is
        // unregistered either way.
        if (BleSportsApplication.getInstance().isBleConnected()) {
            BleHrmOperation.getInstance().writeCmdOfStopHrmBpSpo2();
        }
    }

    private void initFragment() {
        // The dial fragment is a framework Fragment and the list one is an androidx Fragment, so
        // each comes from its own manager.
        hrmFragment = (HrmTestFragment) getFragmentManager().findFragmentById(R.id.fragment_hrm);
        hrmListFragment = (HrmTestListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_hrm_test_list);
    }

    public void registerReceiver() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.jaltatec.blesports.BROADCAST_BPM_CHANGED");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }

    private void unregisterReceiver() {
        try {
            // Any exception from unregistering is logged and swallowed, since this runs from
            // stopTesting and again from onDestroy.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        } catch (Exception e) {
            L.e(e);
        }
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (L.isDebug) {
                L.d("onReceive,action=" + action);
            }
            if ("com.jaltatec.blesports.BROADCAST_BPM_CHANGED".equals(action)) {
                // Missing extras read as 0, which the check against 30 below rejects; sbp and dbp
                // are only logged.
                int bpm = intent.getIntExtra("com.jaltatec.blesports.EXTRA_BPM", 0);
                int sbp = intent.getIntExtra("com.jaltatec.blesports.EXTRA_SBP", 0);
                int dbp = intent.getIntExtra("com.jaltatec.blesports.EXTRA_DBP", 0);
                if (L.isDebug) {
                    L.d("bpm=%d, sbp=%d, dbp=%d", bpm, sbp, dbp);
                }
                onBpmChanged(bpm, sbp, dbp);
            }
        }
    };

    private void onBpmChanged(int bpm, int sbp, int dbp) {
        if (bpm > 30) {
            bpmValueTv.setText(bpm + "");
        }

        if (bpm > 30) {
            testCount++;
            if (L.isDebug) {
                L.i("test count=%d", testCount);
            }
            int minCount = 4;
            // 连续4次有效数据
            if (testCount >= minCount) {
                // Example: readings 72, 75, 20, 78, 80, 82 give counts 1, 2, none, 3, 4, 5; the
                // fourth valid reading (80) is held here and the fifth (82) gives an average of
                // 81.
                if (lastBpm == 0) {
                    lastBpm = bpm;
                    return;
                }
                // Integer division truncates, so 79 and 82 give 80.
                int avgBpm = (lastBpm + bpm) / 2;

                // avgBpm is already computed, so clearing lastBpm inside stopTesting does not
                // change the saved value.
                stopTesting();

                // 保存测试数据
                final HrmTestEntity entity = new HrmTestEntity();
                // saveData skips a record whose time string already exists for this user, so the
                // time acts as the duplicate key.
                entity.setTime(DateUtil.getCurrentCompatDateTimeString());
                entity.setBpm(avgBpm);
                entity.setType(0); // 0: 心率
                HrmTestBiz.getInstance().saveData(entity);

                // Reloads the data so the saved result appears in the dial and at the top of the
                // list.
                initData();
            }
        }
    }

    private void stopTesting() {
        testCount = 0;
        lastBpm = 0;
        unregisterReceiver();
        BleHrmOperation.getInstance().writeCmdOfStopHrmBpSpo2();
        BleHrmOperation.getInstance().enableHeartRateNotify(false);

        Fragment testingFragment = getFragmentManager().findFragmentByTag(HrmTestingFragment.TAG);
        // Removes the overlay that HrmTestFragment added under this tag; commitAllowingStateLoss
        // lets the removal go through even after the activity's state was saved.
        getFragmentManager().beginTransaction().remove(testingFragment).commitAllowingStateLoss();
    }

    @OnClick(R.id.btn_back)
    void onBack() {
        // The testing overlay's presence marks a running test: back then stops the test and stays
        // on screen, otherwise it closes the activity.
        if (null == getFragmentManager().findFragmentByTag(HrmTestingFragment.TAG)) {
            finish();
        } else {
            stopTesting();
        }
    }
}
