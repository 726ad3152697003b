/*
 * Shows the latest stored heart rate with its time and a dial, and starts a blood pressure test on
 * request. Starting needs a BLE connection and a BpTestActivity host, which handles the readings.
 * The BpTestingFragment it adds stays until BpTestActivity.stopTesting removes it by tag.
 */
package com.jaltatec.blesports.hband.dashboard.bp;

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

public class BpTestFragment extends Fragment {

    @BindView(R.id.tv_bpm)
    TextView bpmTv;
    @BindView(R.id.dial_view)
    HrmTestDialView dialView;
    @BindView(R.id.latest_time)
    TextView timeTv;

   public static BpTestFragment newInstance() {
       L.c();
       return new BpTestFragment();
   }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hband_bp_test_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
    }

    @OnClick(R.id.btn_start)
    public void onStartBtnClicked() {
        // Without a connection, only a toast is shown. The receiver is registered before the start
        // command, so readings sent in reply are caught. The cast throws if the host is a
        // different activity.
        if (!BleSportsApplication.getInstance().isBleConnected()) {
            showConnectPedometerFirstToast();
            return;
        }
        ((BpTestActivity) getActivity()).registerReceiver();
        BleHrmOperation.getInstance().enableBpNotify(true);
        BleHrmOperation.getInstance().writeCmdOfStartBp();

        BpTestingFragment fragment = BpTestingFragment.newInstance();
        getFragmentManager().beginTransaction()
                .add(R.id.fragment_hrmbp_test_container, fragment, BpTestingFragment.TAG)
                .commitAllowingStateLoss();
    }

    protected void showConnectPedometerFirstToast() {
        Toast.makeText(getActivity(), R.string.connect_pedometer_first, Toast.LENGTH_SHORT).show();
    }

    public void updateInfo(HrmTestEntity bp) {
        bpmTv.setText(""+bp.getBpm());
        // The stored time is in the compact format and is shown as yyyy-M-d HH:mm:ss; the label
        // becomes visible on the first update.
        String time = DateUtil.format(DateUtil.parseCompatDateTimeString(bp.getTime()),"yyyy-M-d HH:mm:ss");
        timeTv.setText(getString(R.string.latest_test, time));
        if (timeTv.getVisibility() != View.VISIBLE) {
            timeTv.setVisibility(View.VISIBLE);
        }
        dialView.setValue(bp.getBpm());
    }
}
