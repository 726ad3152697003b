/*
 * Shows the newest heart-rate result (value, time and dial) and starts a test. When the start
 * button is pressed with a device connected, it registers HrmTestActivity's receiver, enables
 * heart-rate notifications, sends the start command and adds HrmTestingFragment under its TAG. The
 * activity later finds that tag to stop the test and remove the fragment. Without a connection it
 * only shows a toast.
 */
package com.jaltatec.blesports.hband.dashboard.hrm;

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
import com.jaltatec.blesports.hrm.BleHrmOperation;
import com.jaltatec.library.utils.DateUtil;
import com.jaltatec.library.utils.zhy.L;

import java.util.Date;

public class HrmTestFragment extends Fragment {

    @BindView(R.id.tv_bpm)
    TextView bpmTv;
    @BindView(R.id.latest_time)
    TextView timeTv;
    @BindView(R.id.dial_view)
    HrmTestDialView dialView;

    public HrmTestFragment() {
    }

    public static HrmTestFragment newInstance() {
        L.c();
        return new HrmTestFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hband_hrm_test_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
    }

    @OnClick(R.id.btn_start)
    public void onStartBtnClicked() {
        if (!BleSportsApplication.getInstance().isBleConnected()) {
            showConnectPedometerFirstToast();
            return;
        }

        ((HrmTestActivity) getActivity()).registerReceiver();
        // The receiver is registered on the line above, so readings sent after the start command
        // reach it; that cast assumes the host is HrmTestActivity.
        BleHrmOperation.getInstance().enableHeartRateNotify(true);
        BleHrmOperation.getInstance().writeCmdOfStartHrm();

        HrmTestingFragment fragment = HrmTestingFragment.newInstance();
        // This tag is the marker HrmTestActivity uses to tell whether a test is running.
        getFragmentManager().beginTransaction().add(R.id.fragment_hrmbp_test_container, fragment, HrmTestingFragment.TAG).commitAllowingStateLoss();
    }

    protected void showConnectPedometerFirstToast() {
        Toast.makeText(getActivity(), R.string.connect_pedometer_first, Toast.LENGTH_SHORT).show();
    }

    /**
     * Needs bound views, so it must run after onViewCreated; HrmTestActivity calls it with the
     * newest record.
     */
    public void updateInfo(HrmTestEntity data) {
        bpmTv.setText(data.getBpm() + "");

        Date date = DateUtil.parseCompatDateTimeString(data.getTime());
        String dateTime = DateUtil.format(date, "yyyy-M-d HH:mm:ss");
        timeTv.setText(getString(R.string.latest_test, dateTime));
        // The time line becomes visible once a record is shown.
        if (this.timeTv.getVisibility() != View.VISIBLE) {
            this.timeTv.setVisibility(View.VISIBLE);
        }
        dialView.setValue(data.getBpm());
    }
}
