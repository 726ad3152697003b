/*
 * Runs an SpO2 test against the connected band and shows the saved results. Spo2TestFragment's
 * start click registers this activity's local receiver. Each transparent-changed broadcast then
 * reaches onTransparentChanged, which displays in-range values and, after enough of them, averages
 * two, calls stopTesting, saves the record and reloads the latest data into both fragments.
 * testCount and lastSpo2 carry progress from one broadcast to the next, and stopTesting, onBack
 * and onDestroy end a run.
 */
package com.jaltatec.blesports.hband.dashboard.spo2;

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
import com.jaltatec.blesports.hband.dashboard.hrm.HrmTestBiz;
import com.jaltatec.blesports.hrm.BleHrmOperation;
import com.jaltatec.blesports.pedometer.TransparentVO;
import com.jaltatec.library.utils.CrashHandler;
import com.jaltatec.library.utils.DateUtil;
import com.jaltatec.library.utils.StatusBarUtil;
import com.jaltatec.library.utils.zhy.L;

import java.util.List;

public class Spo2TestActivity extends AppCompatActivity {
  @BindView(R.id.tv_hrm_value)
  TextView spo2ValueTv;

  /**
   * Count of in-range readings since the run began; stopTesting resets it to 0.
   */
  private int testCount;
  /**
   * The fourth in-range reading of a run, or 0 while none is held; 0 works as the empty marker
   * because values reaching this field are at least 70.
   */
  private int lastSpo2;

  private Spo2TestFragment spo2Fragment;
  private Spo2TestListFragment spo2ListFragment;

  private final BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();

      if (L.isDebug) {
        L.d("onReceive,action=" + action);
      }

      if ("com.jaltatec.blesports.BROADCAST_TRANSPARENT_CHANGED".equals(action)) {
        final TransparentVO transparentVO = (TransparentVO) intent.getSerializableExtra("com.jaltatec.blesports.EXTRA_TRANSPARENT_VO");
        onTransparentChanged(transparentVO);
      }
    }
  };

  public Spo2TestActivity() {
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    CrashHandler.getInstance().init(this);

    setContentView(R.layout.hband_spo2_test);
    ButterKnife.bind(this);

    StatusBarUtil.setColor(this, this.getResources().getColor(R.color.primary), 0);

    initFragment();
    initData();
  }

  private void initData() {
    // A null or empty result returns early and leaves both fragments as they were.
    List<HrmTestEntity> spo2List = HrmTestBiz.getInstance().getLatest10Spo2Data();
    if (spo2List == null || spo2List.isEmpty()) {
      return;
    }

    spo2Fragment.updateInfo(spo2List.get(0));
    setHrmInfo(spo2List.get(0));

    spo2ListFragment.update(spo2List);
  }

  private void setHrmInfo(HrmTestEntity hrmTest) {
    spo2ValueTv.setText("--");
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    unregisterReceiver();

    if (BleSportsApplication.getInstance().isBleConnected()) {
      BleHrmOperation.getInstance().writeCmdOfStopHrmBpSpo2();
    }
  }

  private void initFragment() {
    // The summary fragment is looked up through the platform fragment manager and the list
    // fragment through the support one, so each lookup must use its own manager.
    spo2Fragment = (Spo2TestFragment) getFragmentManager().findFragmentById(R.id.fragment_spo2);
    spo2ListFragment = (Spo2TestListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_spo2_test_list);
  }

  public void registerReceiver() {
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("com.jaltatec.blesports.BROADCAST_TRANSPARENT_CHANGED");
    LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
  }

  private void unregisterReceiver() {
    // Failures are logged rather than thrown, because both stopTesting and onDestroy call this, so
    // a single run can unregister twice.
    try {
      LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    } catch (Exception e) {
      L.e(e);
    }
  }

  private void onTransparentChanged(TransparentVO transparentVO) {
    if (L.isDebug) {
      L.d("hrmFlag=%d, spo2=%d", transparentVO.getHeartRateFlag(), transparentVO.getSpo2());
    }

    int spo2 = transparentVO.getSpo2();
    //如果超出了范围，不做处理
    if (spo2 < 70 || spo2 > 100) {
      return;
    }

    spo2ValueTv.setText(spo2 + "");

    // Example: readings 95, 96 and 97 are only displayed; the fourth, 98, is kept in lastSpo2; the
    // fifth, 97, gives (98 + 97) / 2 = 97 by integer division and ends the run.
    testCount += 1;
    if (testCount < 4) {
      return;
    }

    if (lastSpo2 == 0) {
      lastSpo2 = spo2;
      return;
    }

    int value = (lastSpo2 + spo2) / 2;

    // Stopping before saving resets the counters and unregisters the receiver, so later broadcasts
    // no longer reach this method.
    stopTesting();

    HrmTestEntity hrmTest = new HrmTestEntity();
    hrmTest.setTime(DateUtil.getCurrentCompatDateTimeString());
    hrmTest.setSpo2(value);
    hrmTest.setType(2);
    HrmTestBiz.getInstance().saveData(hrmTest);

    initData();
  }

  private void stopTesting() {
    testCount = 0;
    lastSpo2 = 0;

    unregisterReceiver();

    BleHrmOperation.getInstance().writeCmdOfStopHrmBpSpo2();
    Fragment fragment = getFragmentManager().findFragmentByTag(Spo2TestingFragment.TAG);
    getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
  }

  @OnClick(R.id.btn_back)
  void onBack() {
    // Whether the testing fragment is present tells if a run is active: back closes the screen
    // only when none is.
    Fragment fragment = getFragmentManager().findFragmentByTag(Spo2TestingFragment.TAG);
    if (fragment == null) {
      finish();
    } else {
      stopTesting();
    }
  }
}
