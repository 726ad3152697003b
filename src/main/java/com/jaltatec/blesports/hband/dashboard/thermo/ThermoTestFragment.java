/*
 * Summary panel of the temperature screen and start point of a test. The start button checks the
 * band connection and shows a toast when it is missing. Otherwise it has the hosting
 * ThermoTestActivity register its receiver, sends the start command and adds ThermoTestingFragment
 * under its TAG so the activity can later find and remove it. updateInfo fills the value, the time
 * of the last test and the dial from a stored test.
 */
package com.jaltatec.blesports.hband.dashboard.thermo;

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
import com.jaltatec.blesports.db.ThermoTestEntity;
import com.jaltatec.blesports.hband.dashboard.hrm.HrmTestDialView;
import com.jaltatec.blesports.hrm.BleHrmOperation;
import com.jaltatec.library.utils.DateUtil;
import com.jaltatec.library.utils.trinea.StringUtils;
import com.jaltatec.library.utils.zhy.L;

public class ThermoTestFragment extends Fragment {

    @BindView(R.id.tv_bpm)
    TextView temTv;
    @BindView(R.id.latest_time)
    TextView timeTv;
    @BindView(R.id.dial_view)
    HrmTestDialView dialView;

    public ThermoTestFragment() {
    }

    public static ThermoTestFragment newInstance() {
        L.c();
        return new ThermoTestFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hband_thermo_test_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding happens after the view exists, so updateInfo must not be called before
        // onViewCreated.
        ButterKnife.bind(this, view);
    }

    @OnClick(R.id.btn_start)
    public void onStartBtnClicked() {
        if(!BleSportsApplication.getInstance().isBleConnected()) {
            showConnectPedometerFirstToast();
            return;
        }

        ((ThermoTestActivity)getActivity()).registerReceiver();
        BleHrmOperation.getInstance().writeCmdOfStartThermometer();

        ThermoTestingFragment thermoTestingFragment = ThermoTestingFragment.newInstance();
        // Added with ThermoTestingFragment.TAG because the activity finds the fragment by that tag
        // when it stops the test.
        getFragmentManager().beginTransaction()
                .add(R.id.fragment_hrmbp_test_container, thermoTestingFragment, ThermoTestingFragment.TAG)
                .commitAllowingStateLoss();
    }

    protected void showConnectPedometerFirstToast() {
        Toast.makeText(getActivity(), R.string.connect_pedometer_first, Toast.LENGTH_SHORT).show();
    }

    public void updateInfo(ThermoTestEntity thermoTestEntity) {
        String temText = StringUtils.formatUS("%.1f", thermoTestEntity.getTemp());
        temTv.setText(temText);

        String time = thermoTestEntity.getTime();
        // The stored compact time is parsed and shown in a readable "yyyy-M-d HH:mm:ss" form
        // inside the latest-test string.
        String showTime = DateUtil.format(DateUtil.parseCompatDateTimeString(time), "yyyy-M-d HH:mm:ss");
        timeTv.setText(getString(R.string.latest_test, showTime));
        if(timeTv.getVisibility()!=View.VISIBLE)
            timeTv.setVisibility(View.VISIBLE);

        // The dial is set from the already rounded text, so it matches the value shown exactly.
        dialView.setValue(Float.parseFloat(temText));
    }
}
