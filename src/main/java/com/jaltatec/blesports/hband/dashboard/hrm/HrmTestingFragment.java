/*
 * Shows a layout whose mask text view plays the hband_hrm_test animation. ButterKnife binds the
 * view once it exists, then the animation starts on maskTv. The animation is cleared when the view
 * is destroyed.
 */
package com.jaltatec.blesports.hband.dashboard.hrm;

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

public class HrmTestingFragment extends Fragment {
  public static final String TAG = HrmTestingFragment.class.getSimpleName();

  @BindView(R.id.tv_mask)
  TextView maskTv;

  public HrmTestingFragment() {
  }

  public static HrmTestingFragment newInstance() {
    L.c();

    return new HrmTestingFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.hband_hrm_testing_fragment, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // maskTv is null until this bind, so startAnimation must run after it.
    ButterKnife.bind(this, view);

    startAnimation();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // The unbinder returned by ButterKnife.bind is not kept, so maskTv still refers to the view
    // here.
    maskTv.clearAnimation();
  }

  private void startAnimation() {
    Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.hband_hrm_test);
    maskTv.startAnimation(animation);
  }
}
