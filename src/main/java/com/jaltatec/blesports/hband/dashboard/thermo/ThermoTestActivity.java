/*
 * Screen for a single body-temperature measurement taken from the connected band. A start button
 * in ThermoTestFragment registers this activity's local broadcast receiver and sends the start
 * command. Each live reading then reaches onTransparentChanged, which shows it and after enough
 * readings saves a rounded average. stopTesting undoes the start: it unregisters the receiver,
 * sends the stop command and removes the in-progress fragment that was added under
 * ThermoTestingFragment.TAG. initData refreshes the summary fragment and the history list from the
 * newest stored tests.
 */
package com.jaltatec.blesports.hband.dashboard.thermo;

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
import com.jaltatec.blesports.db.ThermoTestEntity;
import com.jaltatec.blesports.hrm.BleHrmOperation;
import com.jaltatec.blesports.pedometer.TransparentVO;
import com.jaltatec.library.utils.CrashHandler;
import com.jaltatec.library.utils.DateUtil;
import com.jaltatec.library.utils.StatusBarUtil;
import com.jaltatec.library.utils.trinea.StringUtils;
import com.jaltatec.library.utils.zhy.L;

import java.util.List;

public class ThermoTestActivity extends AppCompatActivity {
    @BindView(R.id.tv_hrm_value)
    TextView temValueTv;

    /**
     * Found through the framework fragment manager, while the list fragment below is found through
     * the support manager; each lookup has to use the manager that holds that fragment.
     */
    private ThermoTestFragment temFragment;
    private ThermoTestListFragment temListFragment;
    /**
     * Number of in-range readings since the test started; the result is saved only after the
     * fourth and fifth ones.
     */
    private int testCount;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (L.isDebug) L.d("onReceive,action=" + action);

            if ("com.jaltatec.blesports.BROADCAST_TRANSPARENT_CHANGED".equals(action)) {
                TransparentVO transparentVO = (TransparentVO) intent.getSerializableExtra("com.jaltatec.blesports.EXTRA_TRANSPARENT_VO");
                onTransparentChanged(transparentVO);
            }
        }
    };
    /**
     * Holds the fourth in-range reading of a test, and 0 means it has not arrived yet.
     */
    private double lastTem = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The crash handler is set up before the layout is inflated.
        CrashHandler.getInstance().init(this);

        setContentView(R.layout.hband_thermo_test);
        ButterKnife.bind(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.primary), 0);

        initFragment();
        initData();
    }

    private void initData() {
        // Newest record first; the first entry fills the summary and the whole list fills the
        // history fragment.
        List<ThermoTestEntity> entityList = ThermoTestBiz.getInstance().getLatest10Data();
        if(entityList!=null&&!entityList.isEmpty()) {
            temFragment.updateInfo(entityList.get(0));
            setInfo(entityList.get(0));

            temListFragment.update(entityList);
        }
    }

    private void setInfo(ThermoTestEntity entity) {
        // Always shows a placeholder, whatever entity is passed.
        temValueTv.setText("--");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver();

        // Stops the thermometer on exit only while connected, so a test left running is ended.
        if(BleSportsApplication.getInstance().isBleConnected()) {
            BleHrmOperation.getInstance().writeCmdOfStopThermometer();
        }
    }

    private void initFragment() {
        temFragment = (ThermoTestFragment)getFragmentManager().findFragmentById(R.id.fragment_thermo);
        temListFragment = (ThermoTestListFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_thermo_test_list);
    }

    /**
     * Public because ThermoTestFragment calls it when the start button is pressed.
     */
    public void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jaltatec.blesports.BROADCAST_TRANSPARENT_CHANGED");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    private void unregisterReceiver() {
        // Wrapped in try/catch because this runs from both stopTesting and onDestroy, so it can be
        // called more than once.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        } catch (Exception e) {
            L.e(e);
        }
    }

    private void onTransparentChanged(TransparentVO transparentVO) {
        int heartRateFlag = transparentVO.getHeartRateFlag();
        int temp = transparentVO.getTemperature();
        if (L.isDebug) L.d("hrmFlag=%d, temp=%d", heartRateFlag, temp);

        double curTem = ThermoTestBiz.calcTemp(temp);
        // Readings below 32 or above 42 degrees are dropped; they neither update the display nor
        // count toward the test.
        if (curTem < 32||curTem>42) {
            return;
        }

        temValueTv.setText(StringUtils.formatUS("%.1f", curTem));
        // The first three in-range readings are only displayed.
        if(++testCount<4)
            return;

        if(lastTem==0) {
            lastTem = curTem;
            return;
        }

        // The saved value averages the fourth and fifth readings and is rounded to one decimal by
        // formatting; 36.4 and 36.6 give 36.5.
        double lastTwoSum = (lastTem + curTem)/2;
        double finalTem = Double.parseDouble(StringUtils.formatUS("%.1f", lastTwoSum));
        stopTesting();

        ThermoTestEntity thermoTestEntity = new ThermoTestEntity();
        thermoTestEntity.setTime(DateUtil.getCurrentCompatDateTimeString());
        thermoTestEntity.setTemp(finalTem);
        ThermoTestBiz.getInstance().saveThermoData(thermoTestEntity);
        // Reloads from the database so the newly saved test appears at the top of both fragments.
        initData();
    }

    private void stopTesting() {
        // Resets the counters so the next start begins a fresh five-reading cycle.
        testCount = 0;
        lastTem = 0;

        unregisterReceiver();
        BleHrmOperation.getInstance().writeCmdOfStopThermometer();

        // Assumes the testing fragment is present; it is added with this tag when a test starts.
        Fragment findFragment = getFragmentManager().findFragmentByTag(ThermoTestingFragment.TAG);
        getFragmentManager().beginTransaction()
                .remove(findFragment)
                .commitAllowingStateLoss();
    }

    @OnClick(R.id.btn_back)
    void onBack() {
        // Back cancels a running test and stays on the screen; with no test running it closes the
        // activity.
        Fragment findFragment = getFragmentManager().findFragmentByTag(ThermoTestingFragment.TAG);
        if(findFragment==null)
            finish();
        else
            stopTesting();
    }
}
