/*
 * Overlay fragment for a running temperature test. Once its view is bound, the mask TextView
 * starts the hband_hrm_test animation, and onDestroyView clears it. newInstance logs through L.c()
 * and returns an instance without arguments. The empty public constructor is what the platform
 * calls when it recreates the fragment.
 */
package com.jaltatec.blesports.hband.dashboard.thermo;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jaltatec.blesports.R;
import com.jaltatec.library.utils.zhy.L;

/**
 * Overlay shown while a temperature test runs: the mask animates from the view's creation until
 * it is destroyed.
 */
public class ThermoTestingFragment extends Fragment {
    public static final String TAG = ThermoTestingFragment.class.getSimpleName();

    @BindView(R.id.tv_mask)
    TextView maskTv;

    public ThermoTestingFragment() {
    }

    public static ThermoTestingFragment newInstance() {
        L.c();
        return new ThermoTestingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hband_thermo_testing_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        maskTv.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.hband_hrm_test));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The Unbinder returned by bind is not kept, so maskTv is still set here after super
        // returns.
        maskTv.clearAnimation();
    }
}
