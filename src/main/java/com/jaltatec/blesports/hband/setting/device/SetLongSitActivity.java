/*
 * Screen for the long-sit reminder: a switch and rows showing the weekdays, morning hours and
 * afternoon hours read from LongSit. Tapping a row opens a SetBaseFragment dialog that gets a
 * request code and this activity as its listener. onValueChanged then refreshes only the row whose
 * code comes back. The switch writes LongSit directly and, like the dialogs, sends parameter page
 * 4 to the device only while Bluetooth is connected.
 */
package com.jaltatec.blesports.hband.setting.device;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.jaltatec.blesports.BleSportsApplication;
import com.jaltatec.blesports.R;
import com.jaltatec.blesports.hband.setting.SetBaseFragment;
import com.jaltatec.blesports.pedometer.BlePedoOperation;
import com.jaltatec.library.utils.CrashHandler;
import com.jaltatec.library.utils.StatusBarUtil;
import com.jaltatec.library.utils.zhy.L;

public class SetLongSitActivity extends AppCompatActivity implements SetBaseFragment.Listener {

    private static final int REQ_WEEK = 501;
    /**
     * REQ_AM and REQ_PM are public because SetLongsitHourFragment compares its request code with
     * them to choose the morning or the afternoon range.
     */
    public static final int REQ_AM = 502;
    public static final int REQ_PM = 503;

    @BindView(R.id.tv_week)
    TextView weekTv;

    @BindView(R.id.tv_am)
    TextView amTv;

    @BindView(R.id.tv_pm)
    TextView pmTv;

    @BindView(R.id.checkbox)
    CheckBox checkbox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CrashHandler.getInstance().init(this);

        setContentView(R.layout.hband_set_longsit);
        // Binding must follow setContentView, since the views it looks up exist only once the
        // layout is inflated.
        ButterKnife.bind(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.primary), 0);


        // The checked-change listener is already attached, so setChecked calls onSwitch whenever
        // the stored state differs from the checkbox's state in the layout.
        initSwitch();
        initWeekTv();
        initAmTv();
        initPmTv();
    }

    private void initAmTv() {
        amTv.setText(LongSit.getAmString());
    }

    private void initPmTv() {
        pmTv.setText(LongSit.getPmString());
    }

    private void initWeekTv() {
        weekTv.setText(LongSit.getWeekString());
    }

    private void initSwitch() {
        checkbox.setChecked(LongSit.isOn());
    }

    @OnClick(R.id.item_week)
    public void onItemWeek() {
        new SetLongsitWeekFragment(REQ_WEEK, this).show(getSupportFragmentManager(), "week");
    }

    @OnClick(R.id.item_am)
    public void onItemAm() {
        new SetLongsitHourFragment(REQ_AM, this).show(getSupportFragmentManager(), "am");
    }

    @OnClick(R.id.item_pm)
    public void onItemPm() {
        new SetLongsitHourFragment(REQ_PM, this).show(getSupportFragmentManager(), "pm");
    }

    @OnCheckedChanged(R.id.checkbox)
    public void onSwitch() {
        LongSit.setOn(this.checkbox.isChecked());
        if (BleSportsApplication.getInstance().isBleConnected()) {
            BlePedoOperation.getInstance().saveParameterPage4ToDevice();
        }
    }

    @OnClick(R.id.btn_back)
    public void onBack() {
        finish();
    }

    @Override
    public void onValueChanged(int requestCode) {
        L.c();
        // Each code refreshes just its own row; any other code is ignored.
        switch (requestCode) {
            case REQ_WEEK:
                initWeekTv();
                break;
            case REQ_AM:
                initAmTv();
                break;
            case REQ_PM:
                initPmTv();
                break;
        }
    }
}
