/*
 * Shows the latest saved SpO2 reading and starts a new test. A start click needs a connected band.
 * It then registers the host activity's receiver, writes the start command and overlays
 * Spo2TestingFragment under its TAG, which is how the activity later finds and removes it. The
 * activity calls updateInfo with a record to fill the value, time label and dial.
 */
package com.jaltatec.blesports.hband.dashboard.spo2;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jaltatec.blesports.BleSportsApplication;
import com.jaltatec.blesports.R;
import com.jaltatec.blesports.db.HrmTestEntity;
import com.jaltatec.blesports.hband.dashboard.hrm.HrmTestDialView;
import com.jaltatec.blesports.hrm.BleHrmOperation;
import com.jaltatec.library.utils.DateUtil;
import com.jaltatec.library.utils.zhy.L;

import java.util.Date;

public class Spo2TestFragment extends Fragment {
  @BindView(R.id.latest_time)
  TextView timeTv;
  @BindView(R.id.tv_bpm)
  TextView spo2Tv;
  @BindView(R.id.dial_view)
  HrmTestDialView dialView;

  public Spo2TestFragment() {
  }

  public static Spo2TestFragment newInstance() {
    L.c();

    return new Spo2TestFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.hband_spo2_test_fragment, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    ButterKnife.bind(this, view);
  }

  @OnClick({R.id.btn_start})
  public void onStartBtnClicked() {
    if (!BleSportsApplication.getInstance().isBleConnected()) {
      showConnectPedometerFirstToast();
      return;
    }

    ((Spo2TestActivity)getActivity()).registerReceiver();
    BleHrmOperation.getInstance().writeCmdOfStartSpo2();

    Spo2TestingFragment fragment = Spo2TestingFragment.newInstance();
    // commitAllowingStateLoss lets the overlay be added even after state has been saved, at the
    // cost of it not being restored.
    getFragmentManager().beginTransaction().add(R.id.fragment_hrmbp_test_container, fragment, Spo2TestingFragment.TAG).commitAllowingStateLoss();
  }

  protected void showConnectPedometerFirstToast() {
    Toast.makeText(getActivity(), R.string.connect_pedometer_first, Toast.LENGTH_SHORT).show();
  }

  public void updateInfo(HrmTestEntity hrmTest) {
    spo2Tv.setText(hrmTest.getSpo2() + "");

    // The stored time string is parsed back to a Date and reformatted with unpadded month and day
    // for the label.
    Date date = DateUtil.parseCompatDateTimeString(hrmTest.getTime());
    String dateTime = DateUtil.format(date, "yyyy-M-d HH:mm:ss");

    timeTv.setText(getString(R.string.latest_test, dateTime));
    if (timeTv.getVisibility() != View.VISIBLE) {
      timeTv.setVisibility(View.VISIBLE);
    }

    dialView.setValue(hrmTest.getSpo2());
  }
}
