/*
 * Lock screen shown during a movement session that can be left only by holding the unlock button
 * for three seconds. Back presses are swallowed. A tap on the background shows the unlock button,
 * and the hiddenUnlockBtn runnable on mHandler hides it again three seconds after the last touch
 * or tap. onResume asks the application's current MovementActivity, if any, to resume its map
 * fragment.
 */
package com.jaltatec.blesports.hband.track;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.jaltatec.blesports.BleSportsApplication;
import com.jaltatec.blesports.R;
import com.jaltatec.library.utils.CrashHandler;
import com.jaltatec.library.utils.StatusBarUtil;
import com.jaltatec.library.utils.zhy.L;

public class MovementLockActivity extends Activity {
    @BindView(R.id.btn_unlock) TextView unlockBtn;
    @BindView(R.id.layout_background) ViewGroup backgroundView;

    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CrashHandler.getInstance().init(this);
        setContentView(R.layout.koomii_movement_lock);
        ButterKnife.bind(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.tab_bgcolor), 0);
    }

    @OnTouch(R.id.btn_unlock)
    public boolean onTouched(View v, MotionEvent event) {
        // The hold time is this event's time minus the gesture's down time, so it is checked only
        // when an event arrives; for example, a release 3200 ms after the press gives 3200 and
        // unlocks.
        long interval = event.getEventTime() - event.getDownTime();
        if (L.isDebug) {
            L.d("pressed time=%d, action=%d", interval, event.getAction());
        }
        // 已经超过3秒，恢复Activity
        if (interval >= 3000) {
            setResult(RESULT_OK);
            finish();
            return true;
        }

        // Pressing cancels the pending hide so the button stays visible while held; releasing
        // restarts the three-second hide timer.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mHandler.removeCallbacks(hiddenUnlockBtn);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            mHandler.postDelayed(hiddenUnlockBtn, 3000);
        }
        // Consuming every event, including ACTION_DOWN, keeps the rest of the gesture coming to
        // this listener.
        return true;
    }

    Runnable hiddenUnlockBtn = new Runnable() {
        @Override
        public void run() {
            unlockBtn.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Every background tap shows the button and restarts its hide timer, so only one hide is
     * pending at a time.
     */
    @OnClick(R.id.layout_background) public void onUserInteract(){
        unlockBtn.setVisibility(View.VISIBLE);
        mHandler.removeCallbacks(hiddenUnlockBtn);
        mHandler.postDelayed(hiddenUnlockBtn, 3000);
    }

    /**
     * Left empty so the back key cannot dismiss the lock.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // May be null when no movement screen is registered, hence the check.
        MovementActivity activity = BleSportsApplication.getInstance().getMovementActivity();
        if (activity != null) {
            activity.resumeMapFragment();
        }
    }
}
