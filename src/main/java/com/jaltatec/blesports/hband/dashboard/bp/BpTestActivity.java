/*
 * Runs a heart rate and blood pressure test and shows its result. At start, the first stored
 * record from HrmTestBiz fills the header and the dial fragment, and the list goes to the list
 * fragment. BpTestFragment starts a test by calling registerReceiver, enabling BP notifications
 * and adding BpTestingFragment. Readings then arrive as local broadcasts: SpO2 through the
 * transparent action, and heart rate and pressure through the bpm action. Once a result is
 * accepted, it is saved, the test is stopped and the screen reloads.
 */
package com.jaltatec.blesports.hband.dashboard.bp;

import android.app.Fragment;
import android.app.FragmentManager;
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
import com.jaltatec.blesports.hband.dashboard.hrm.HrmTestBiz;
import com.jaltatec.blesports.hrm.BleHrmOperation;
import com.jaltatec.blesports.pedometer.TransparentVO;
import com.jaltatec.library.utils.CrashHandler;
import com.jaltatec.library.utils.DateUtil;
import com.jaltatec.library.utils.StatusBarUtil;
import com.jaltatec.library.utils.zhy.L;

import java.util.List;

public class BpTestActivity extends AppCompatActivity {

    @BindView(R.id.tv_hrm_value)
    TextView bpmValueTv;
    @BindView(R.id.tv_sbp_value)
    TextView sbpValueTv;
    @BindView(R.id.tv_dbp_value)
    TextView dbpValueTv;

    private BpTestFragment bpFragment;
    private BpTestListFragment bpListFragment;


    /**
     * Test progress, reset by stopTesting. testCount counts readings above 30 bpm, lastBpm 0 means
     * no baseline yet, and spo2 0 means no valid SpO2 has arrived.
     */
    private int testCount=0;
    private int lastBpm=0;
    private int spo2;
    private int lastSbp;
    private int lastDbp;

    @Override
    protected void onCreate(Bundle saveInstance) {
        super.onCreate(saveInstance);
        CrashHandler.getInstance().init(this);
        setContentView(R.layout.hband_bp_test);
        ButterKnife.bind(this);

        StatusBarUtil.setColor(this, getResources().getColor(R.color.primary),0);
        initFragment();
        initData();
    }

    private void initData() {
        // A null or empty list leaves the views as laid out. Otherwise the first element fills
        // both summary views and the whole list goes to the list fragment.
        List<HrmTestEntity> latest10BpData = HrmTestBiz.getInstance().getLatest10BpData();
        if (latest10BpData != null && !latest10BpData.isEmpty()) {
            bpFragment.updateInfo(latest10BpData.get(0));
            setHrmInfo(latest10BpData.get(0));
            bpListFragment.update(latest10BpData);
        }
    }

    private void setHrmInfo(HrmTestEntity bp) {
        bpmValueTv.setText(""+bp.getBpm());
        sbpValueTv.setText(""+bp.getSbp());
        dbpValueTv.setText(""+bp.getDbp());
        // Pressure values of 0 or below show as dashes; bpm is shown as it is, even 0.
        if(bp.getSbp()<=0){
            sbpValueTv.setText("--");
        }
        if(bp.getDbp()<=0){
            dbpValueTv.setText("--");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any exception from unregistering is logged, not thrown. The stop command is sent only
        // while a connection exists.
        unregisterReceiver();
        if (BleSportsApplication.getInstance().isBleConnected()) {
            BleHrmOperation.getInstance().writeCmdOfStopHrmBpSpo2();
        }
    }

    private void initFragment() {
        // The two fragments are looked up in different managers: the platform one for the dial and
        // the support one for the list.
        bpFragment = (BpTestFragment) getFragmentManager().findFragmentById(R.id.fragment_bp);

        bpListFragment = (BpTestListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_bp_test_list);
    }

    public void registerReceiver() {
        // A new test starts: it waits for an SpO2 of its own, not the previous test's.
        spo2 = 0;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.jaltatec.blesports.BROADCAST_TRANSPARENT_CHANGED");
        intentFilter.addAction("com.jaltatec.blesports.BROADCAST_BPM_CHANGED");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }

    private void unregisterReceiver() {
        try {
            LocalBroadcastManager.getInstance(BpTestActivity.this).unregisterReceiver(receiver);
        } catch (Exception e) {
            L.e(e);
        }
    }


    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (L.isDebug) {
                L.d("onReceive,action=" + action);
            }
            if ("com.jaltatec.blesports.BROADCAST_TRANSPARENT_CHANGED".equals(action)) {
                TransparentVO transparentVO = (TransparentVO) intent.getSerializableExtra("com.jaltatec.blesports.EXTRA_TRANSPARENT_VO");
                onTransparentChanged(transparentVO);
            } else if ("com.jaltatec.blesports.BROADCAST_BPM_CHANGED".equals(action)) {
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


    private void onBpmChanged(int bpm,int sbp,int dbp) {

        if (bpm > 30) {//UI show
            bpmValueTv.setText("" + bpm);
        }
        // Dashes are written first, so a reading without pressure clears the previous pressure
        // values.
        sbpValueTv.setText("--");
        dbpValueTv.setText("--");
        if (sbp > 0) {//UI show
            sbpValueTv.setText("" + sbp);
        }

        if (dbp > 0) {//UI show
            dbpValueTv.setText("" + dbp);
        }

        // Only readings above 30 bpm move the test forward. The first three are shown but not
        // used. Later ones also wait for a valid SpO2 and nonzero pressures when the device has
        // those functions. The first reading that passes becomes the baseline.
        if (bpm > 30) {
            testCount++;
            if(L.isDebug) {
                L.i("test count=%d",testCount);
            }

            if(testCount < 4) {
                return;
            }

            if (BleSportsApplication.getInstance().haveFunctionSpo2() && spo2 == 0){//Need spo2
                return;
            }

            if (BleSportsApplication.getInstance().haveFunctionBp() && (sbp == 0 || dbp == 0)){
                return;
            }


            if(lastBpm == 0) {//first
                lastBpm = bpm;
                lastSbp = sbp;
                lastDbp = dbp;
                return;
            }

            // The next qualifying reading is averaged with the baseline using integer division,
            // e.g. 72 and 75 give 73 bpm, and 120 and 123 give 121.
            bpm = (lastBpm + bpm)/2;
            sbp = (lastSbp + sbp)/2;
            dbp = (lastDbp + dbp)/2;

            //stop test.
            stopTesting();

            // Saved with the current time and type 1. spo2 can be 0 only when the device lacks the
            // SpO2 function.
            HrmTestEntity hrmTestEntity = new HrmTestEntity();
            hrmTestEntity.setTime(DateUtil.getCurrentCompatDateTimeString());
            hrmTestEntity.setBpm(bpm);
            hrmTestEntity.setSbp(sbp);
            hrmTestEntity.setDbp(dbp);
            hrmTestEntity.setSpo2(spo2);
            hrmTestEntity.setType(1);

            HrmTestBiz.getInstance().saveData(hrmTestEntity);
            // Reloads the header, dial and list from storage.
            initData();//reload
        }
    }

    private void onTransparentChanged(TransparentVO transparentVO) {
        if (L.isDebug) {
            L.d("hrmFlag=%d, spo2=%d", transparentVO.getHeartRateFlag(), transparentVO.getSpo2());
        }
        // Only values from 70 to 100 are accepted; anything else keeps the last valid SpO2.
        if(transparentVO.getSpo2() >= 70 && transparentVO.getSpo2() <= 100) {
            spo2 = transparentVO.getSpo2();
        }
    }

    private void stopTesting() {
        // Resets the test state so the next test starts from zero. It then unregisters so later
        // broadcasts are ignored, sends the stop command and turns BP notifications off. Finally
        // it removes the testing fragment by the tag BpTestFragment added it under.
        testCount = 0;
        lastBpm = 0;
        lastSbp = 0;
        lastDbp = 0;

        unregisterReceiver();

        BleHrmOperation.getInstance().writeCmdOfStopHrmBpSpo2();
        BleHrmOperation.getInstance().enableBpNotify(false);

        FragmentManager fragmentManager = getFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(BpTestingFragment.TAG);
        fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
    }

    @OnClick(R.id.btn_back)
    void onBack() {
        // While the testing fragment is present, back stops the test and stays on this screen;
        // otherwise it closes the screen.
        FragmentManager fragmentManager = getFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(BpTestingFragment.TAG);
        if (fragment == null) {
            finish();
        } else {
            stopTesting();
        }
    }
}
