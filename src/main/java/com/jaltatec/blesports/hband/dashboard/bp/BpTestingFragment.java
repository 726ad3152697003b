/*
 * Shows a testing-in-progress screen whose mask text view plays the hband_hrm_test animation. The
 * animation starts as soon as the view is created and bound, and is cleared when the view is
 * destroyed. This fragment extends the platform android.app.Fragment, not the AndroidX one.
 */
package com.jaltatec.blesports.hband.dashboard.bp;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jaltatec.blesports.R;
import com.jaltatec.library.utils.zhy.L;

public class BpTestingFragment extends Fragment {

    public static final String TAG = "BpTestingFragment";
    @BindView(R.id.tv_mask)
    TextView maskTv;

    public BpTestingFragment() {
    }

    public static BpTestingFragment newInstance() {
        L.c();
        return new BpTestingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hband_bp_testing_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come first, because startAnimation uses maskTv, which is null until
        // ButterKnife assigns it.
        ButterKnife.bind(this, view);
        startAnimation();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the animation on the mask view as the view is torn down.
        maskTv.clearAnimation();
    }
    private void startAnimation() {
        // Loads the animation using the host activity as context, so the fragment must be
        // attached.
        Animation myAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.hband_hrm_test);
        maskTv.startAnimation(myAnimation);
    }


}
