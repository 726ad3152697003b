/*
 * Runs a single ECG measurement screen. It configures the ECG SDK with the user's profile and
 * posts each SDK callback onto the main thread. There it shows each index value as it arrives and
 * adds it to a per-kind count and sum, while smoothed samples go to the chart fragment in batches.
 * When the SDK broadcasts that enough data exists, checkEcgReport stops the test, shows and saves
 * the averages, and asks for overall signal quality. The quality callback then either builds a
 * report or warns of a bad signal. The SDK and the local receiver are set up in onCreate and torn
 * down in onPause only when finishing or changing configuration.
 */
package com.jaltatec.blesports.hband.dashboard.ecg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jaltatec.blesports.R;
import com.jaltatec.blesports.db.EcgTestEntity;
import com.jaltatec.blesports.hrm.BleHrmOperation;
import com.jaltatec.blesports.login.LoginConfig;
import com.jaltatec.blesports.setting.SettingConfig;
import com.jaltatec.library.utils.CrashHandler;
import com.jaltatec.library.utils.DateUtil;
import com.jaltatec.library.utils.StatusBarUtil;
import com.jaltatec.library.utils.zhy.L;
import com.jaltatec.library.utils.zhy.T;
import com.selrotix.ecgsdk.EcgSDK;
import com.selrotix.ecgsdk.Profile;

import java.util.List;

public class EcgTestActivity extends AppCompatActivity {
    /**
     * Samples per chart batch: onEcgData hands the buffer to the chart each time the running
     * sample index reaches a multiple of this, so the first batch holds samples 0 to 127.
     */
    private static final int BUFFER_SIZE = 128;

    @BindView(R.id.tv_hr_value)
    TextView hrValueTv;

    @BindView(R.id.tv_hrv_value)
    TextView hrvValueTv;

    @BindView(R.id.tv_mood_value)
    TextView moodValueTv;

    @BindView(R.id.tv_stress_value)
    TextView stressValueTv;

    @BindView(R.id.tv_resp_value)
    TextView respValueTv;

    @BindView(R.id.tv_heartage_value)
    TextView heartageValueTv;

    private EcgTestListFragment ecgListFragment;
    private EcgTestChartFragment ecgChartFragment;

    /**
     * Uptime of the last no-touch toast, used to show at most one toast per 2000 ms.
     */
    private long lastMillis;
    /**
     * Running number of smoothed samples since the last clear; it is both the key in ecgBuffer and
     * the batch counter, so keys keep growing across batches (128 to 255 in the second).
     */
    private int ecgIndex;
    private SparseIntArray ecgBuffer;

    // function index count sum averge
    private float lfhfSum;
    /**
     * Each index kind keeps a count and a sum of accepted values so checkEcgReport can average
     * them; hrAvg is a field because the signal-quality callback reads it after checkEcgReport has
     * run.
     */
    private int respCount, respSum;
    private int stressCount, stressSum;
    private int heartageCount, heartageSum;
    private int hrvCount, hrvSum;
    private int moodCount, moodSum;
    private int hrCount, hrSum, hrAvg;
    private int lfhfCount;

    /**
     * Latched true on the first reported touch; a lost touch stops the test only after this, so
     * the alert shown before the finger first lands does not end the test.
     */
    private boolean touchedOnce;
    /**
     * Set when the averages are computed; it is the time saved with the record and the key used to
     * find it again in onShowReport and in report building.
     */
    private String testTime;
    /**
     * Bound to the looper of the thread that constructs the activity; every SDK callback posts
     * here so views and fragments are touched on that thread.
     */
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CrashHandler.getInstance().init(this);
        setContentView(R.layout.ecg_test);
        // Binding must precede any setter or clear, since those write to the bound TextViews.
        ButterKnife.bind(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.primary), 0);
        registerReceiver();
        // Fragments must be found before the SDK starts, because every listener calls
        // ecgChartFragment.isTesting(), and before initEcgListData, which uses ecgListFragment.
        initFragment();
        initEcgListData();
        startEcgSDK();
    }

    private void startEcgSDK() {
        ecgBuffer = new SparseIntArray(BUFFER_SIZE);
        Profile profile = new Profile();
        // Gender is passed as true only when SettingConfig.getGender() returns 1.
        profile.dob = SettingConfig.getBirthdayWithHyphen();
        profile.gender = SettingConfig.getGender() == 1;
        profile.height = SettingConfig.getHeightMetric();
        profile.weight = SettingConfig.getWeightMetric();
        profile.name = LoginConfig.getUserId();
        EcgSDK.init(this, profile);
        EcgSDK.setOnTouchListener(new EcgSDK.OnTouchListener() {
            @Override
            public void onTouchState(boolean isTouched) {
                if (isTouched) touchedOnce = true;
                // Touch loss matters only while a test runs; the alert and the stop are posted so
                // they run on the handler's thread.
                if (!isTouched && ecgChartFragment.isTesting()) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showNoTouchAlert();
                            if (touchedOnce) ecgChartFragment.doStop();
                        }
                    });
                }
            }
        });
        EcgSDK.setOnECGAlgoIndexListener(new EcgSDK.OnECGAlgoIndexListener() {
            @Override
            public void onECGAlgoIndex(int kind, int value) {
                // Filtering happens on the callback thread before posting: values outside a test,
                // and values of -1, are neither counted nor shown.
                if (!ecgChartFragment.isTesting() || value == -1) return;
                mHandler.post(() -> {
                    // Each kind bumps its count and sum and shows the latest single value;
                    // checkEcgReport later replaces these with averages.
                    switch (kind) {
                        case EcgSDK.ALGO_ECG_VALUE_TYPE_HR:
                            hrCount++;
                            hrSum += value;
                            setHrValueTv(value);
                            break;
                        case EcgSDK.ALGO_ECG_VALUE_TYPE_MOOD:
                            moodCount++;
                            moodSum += value;
                            setMoodValueTv(value);
                            break;
                        case EcgSDK.ALGO_ECG_VALUE_TYPE_HRV:
                            hrvCount++;
                            hrvSum += value;
                            setHrvValueTv(value);
                            break;
                        case EcgSDK.ALGO_ECG_VALUE_TYPE_STRESS:
                            stressCount++;
                            stressSum += value;
                            setStressValueTv(value);
                            break;
                        case EcgSDK.ALGO_ECG_VALUE_TYPE_HEARTAGE:
                            heartageCount++;
                            heartageSum += value;
                            setHeartageValueTv(value);
                            break;
                        case EcgSDK.ALGO_ECG_VALUE_TYPE_RESPIRATORY_RATE:
                            respCount++;
                            respSum += value;
                            setRespValueTv(value);
                            break;
                        case EcgSDK.ALGO_ECG_VALUE_TYPE_SMOOTH:
                            // raw ECG sample for the chart
                            onEcgData(value);
                            break;
                    }
                });
            }
        });
        EcgSDK.setOnECGHRVFDAlgoIndexListener(new EcgSDK.OnECGHRVFDAlgoIndexListener() {
            @Override
            public void onECGHRVFDAlgoIndexListener(float lf, float hf, float lfhf, float hfInPercent) {
                // Same gate as the index listener: only the LF/HF ratio is counted, and only
                // during a test when it is not -1.
                if (!ecgChartFragment.isTesting() || lfhf == -1) return;
                mHandler.post(() -> {
                    lfhfCount++;
                    lfhfSum += lfhf;
                    setLfhfValueTv(lfhf);
                });
            }
        });
        EcgSDK.setOnSignalQualityListener(new EcgSDK.OnSignalQualityListener() {
            @Override
            public void onOverallSignalQuality(int value) {
                if (L.isDebug) L.e("signal overall quality=%d", value);
                mHandler.post(() -> {
                    // A quality of 4000 or more builds the report from hrAvg and testTime; both
                    // were set by checkEcgReport before this posted runnable can run.
                    if (value >= 4000) {
                        // good
                        BleHrmOperation.getInstance().buildEcgReport(hrAvg, testTime, EcgTestActivity.this);
                    } else {
                        // bad
                        T.showShort(EcgTestActivity.this, getString(R.string.ecg_signal_bad));
                    }
                });
            }

            @Override
            public void onSignalQuality(int value) {
            }
        });
        // Started only after all listeners are registered, so every callback from the first sample
        // reaches them.
        EcgSDK.start();
    }

    /**
     * Runs when the SDK's enough-data broadcast arrives; it acts only during a test and only once
     * every one of the seven kinds has at least one value, which also keeps every division below
     * off zero.
     */
    private void checkEcgReport() {
        if (!ecgChartFragment.isTesting()) return;
        if (hrCount > 0 && hrvCount > 0 && moodCount > 0 && stressCount > 0
                && respCount > 0 && lfhfCount > 0 && heartageCount > 0) {
            // testTime must be set before queryOverallQuality: the quality result comes back
            // through mHandler and is read after this method returns, by which time testTime and
            // hrAvg are both set.
            testTime = DateUtil.getCurrentCompatDateTimeString();
            ecgChartFragment.doStop();
            EcgSDK.queryOverallQuality();

            // Integer averages truncate, e.g. hrSum 215 over hrCount 3 gives 71; only LF/HF is
            // averaged as a float.
            float lfhfAvg = lfhfSum / lfhfCount;
            int respAvg = respSum / respCount;
            int stressAvg = stressSum / stressCount;
            int heartageAvg = heartageSum / heartageCount;
            int hrvAvg = hrvSum / hrvCount;
            int moodAvg = moodSum / moodCount;
            hrAvg = hrSum / hrCount;

            // The labels switch from the last received values to these averages.
            setLfhfValueTv(lfhfAvg);
            setRespValueTv(respAvg);
            setStressValueTv(stressAvg);
            setHeartageValueTv(heartageAvg);
            setHrvValueTv(hrvAvg);
            setMoodValueTv(moodAvg);
            setHrValueTv(hrAvg);

            // Saved under testTime; saveEcgData skips it if this user already has a record with
            // the same time.
            EcgTestEntity ecgTest = new EcgTestEntity();
            ecgTest.setTime(testTime);
            ecgTest.setLfhf(lfhfAvg);
            ecgTest.setResp(respAvg);
            ecgTest.setStress(stressAvg);
            ecgTest.setHeart_age(heartageAvg);
            ecgTest.setHrv(hrvAvg);
            ecgTest.setMood(moodAvg);
            ecgTest.setHr(hrAvg);
            EcgTestBiz.getInstance().saveEcgData(ecgTest);
        }
    }

    /**
     * Resets the touch latch, the sample index and buffer, and every count and sum, shows "--" and
     * reloads the list; hrAvg and testTime are left as they are, so onShowReport still looks up
     * the last saved test.
     */
    public void clear() {
        touchedOnce = false;
        ecgIndex = 0;
        ecgBuffer.clear();

        lfhfSum = 0f;
        hrCount = hrSum = 0;
        moodCount = moodSum = 0;
        hrvCount = hrvSum = 0;
        heartageCount = heartageSum = 0;
        stressCount = stressSum = 0;
        respCount = respSum = 0;
        lfhfCount = 0;

        respValueTv.setText("--");
        stressValueTv.setText("--");
        heartageValueTv.setText("--");
        hrvValueTv.setText("--");
        moodValueTv.setText("--");
        hrValueTv.setText("--");

        // Reloading picks up any test that checkEcgReport has saved since the list was last
        // filled.
        initEcgListData();
    }

    private void setLfhfValueTv(float value) {
    }

    private void setRespValueTv(int value) {
        respValueTv.setText("" + value);
    }

    /**
     * Stress is shown as a label, e.g. 3 gives the moderate string and anything outside 1 to 5
     * gives "--".
     */
    private void setStressValueTv(int value) {
        stressValueTv.setText(EcgTestBiz.getStress(value));
    }

    private void setHeartageValueTv(int value) {
        heartageValueTv.setText("" + value);
    }

    private void setHrvValueTv(int value) {
        hrvValueTv.setText("" + value);
    }

    private void setMoodValueTv(int value) {
        // Mood is shown as a band label, e.g. 45 falls in 41 to 60 and gives the balance string.
        moodValueTv.setText(EcgTestBiz.getMood(value));
    }

    private void setHrValueTv(int value) {
        hrValueTv.setText("" + value);
    }

    private void showNoTouchAlert() {
        long now = SystemClock.uptimeMillis();
        // Throttle: with alerts at 1000, 2500 and 3100 ms, the second is dropped (1500 < 2000) and
        // the third shows (2100 since the last shown one).
        if (now - lastMillis < 2000) return;
        lastMillis = now;
        Toast toast = Toast.makeText(this, R.string.ecg_no_touch, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP, 0, 200);
        toast.show();
    }

    private void onEcgData(int value) {
        // The chart receives this same SparseIntArray instance, which is cleared as soon as
        // updateChart returns, so the chart must use or copy it within that call.
        ecgBuffer.put(ecgIndex++, value);
        if (ecgIndex % BUFFER_SIZE == 0) {
            ecgChartFragment.updateChart(ecgBuffer);
            ecgBuffer.clear();
        }
    }

    private void initEcgListData() {
        List<EcgTestEntity> ecgList = EcgTestBiz.getInstance().getLatest10EcgData();
        // A null result (query failure) or an empty one leaves the list fragment unchanged.
        if (ecgList == null || ecgList.isEmpty()) return;
        ecgListFragment.update(ecgList);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (L.isDebug) L.d("isFinishing=%s", isFinishing());
        // Teardown happens when finishing or when the screen is made anew (e.g. the phone is
        // turned; the new one sets the SDK and the receiver up again). A plain pause leaves the
        // SDK and the receiver running. The stop command is written before the SDK is stopped.
        if (isFinishing() || isChangingConfigurations()) {
            unregisterReceiver();
            ecgChartFragment.writeStopCmd();
            EcgSDK.stop();
            EcgSDK.unInit();
        }
    }

    private void initFragment() {
        // The chart fragment comes from the platform fragment manager and the list fragment from
        // the support manager.
        ecgChartFragment = (EcgTestChartFragment) getFragmentManager().findFragmentById(R.id.fragment_ecg_chart);
        ecgListFragment = (EcgTestListFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_ecg_test_list);
    }

    @OnClick(R.id.btn_back)
    void onBack() {
        // Finishing makes the next onPause tear down the receiver and the SDK.
        finish();
    }

    @OnClick(R.id.layout_ecg)
    void onShowReport() {
        // Before any report testTime is null, so the lookup returns null and nothing happens; a
        // record also needs a URL stored through updateEcgUrl before a report can be shown.
        EcgTestEntity ecg = EcgTestBiz.getInstance().getEcgDataByTime(testTime);
        if (ecg == null || ecg.getUrl() == null) return;
        BleHrmOperation.getInstance().showEcgReport(ecg.getUrl());
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (L.isDebug) L.d("onReceive,action=" + action);
            // Only this action triggers the averaging and saving step.
            if ("com.selrotix.BROADCAST_ECG_ENOUGH".equals(action)) {
                checkEcgReport();
            }
        }
    };

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.selrotix.BROADCAST_ECG_ENOUGH");
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this process reach
        // it.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    private void unregisterReceiver() {
        // Any exception while unregistering is logged and swallowed, so teardown in onPause goes
        // on to stop the SDK.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        } catch (Exception e) {
            L.e(e);
        }
    }
}
