/*
 * Shows one date's step count, distance, calories, active time and progress toward the step
 * target, plus an hourly step bar chart. update(Date) picks the source: for today it redraws
 * todayData, which local broadcasts keep current, and for other dates it loads the stored summary
 * and hour map. currData holds what is on screen; after updateToday it is the same object as
 * todayData, so later broadcast changes reach its redraws. The receiver is registered in onCreate
 * and removed in onDestroy. The views and the chart exist only after onViewCreated.
 */
package com.jaltatec.blesports.hband.dashboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jaltatec.blesports.R;
import com.jaltatec.blesports.db.PedometerEntity;
import com.jaltatec.blesports.pedometer.PedometerBiz;
import com.jaltatec.blesports.pedometer.PedometerDetailBiz;
import com.jaltatec.blesports.pedometer.TransparentVO;
import com.jaltatec.blesports.setting.ParameterVO;
import com.jaltatec.blesports.setting.SettingConfig;
import com.jaltatec.blesports.util.Formula;
import com.jaltatec.library.utils.DateUtil;
import com.jaltatec.library.utils.ViewUtil;
import com.jaltatec.library.utils.zhy.L;

import java.util.Date;

import org.achartengine.template.LineBarChartBase;

/**
 * pedometer step
 *
 */
public class PedometerFragment extends Fragment {
    @BindView(R.id.tv_total_step)
    TextView totalStepTv;
    @BindView(R.id.target_step)
    TextView targetStepTv;
    @BindView(R.id.tv_meter_value)
    TextView meterValueTv;
    @BindView(R.id.tv_meter_unit)
    TextView meterUnitTv;
    @BindView(R.id.tv_time_value)
    TextView timeValueTv;
    @BindView(R.id.tv_kcal_value)
    TextView kcalValueTv;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    /**
     * Created in onViewCreated; every updateChart call relies on it.
     */
    private PedometerChart pedoChart;

    /**
     * Snapshot of the page-1 settings that onEnterDashboardPage compares against to decide whether
     * to redraw.
     */
    private ParameterVO pedoParameter;
    /**
     * Holds one entry, under key 0. updateChart replaces it on each call and hands the whole array
     * to the chart.
     */
    private SparseArray<SparseIntArray> chartDatas = new SparseArray<>(1);

    @SuppressWarnings("unused")
    class PedoData {
        private int step;
        private int second;
        private SparseIntArray hourStepMap = new SparseIntArray(0);
    }

    private PedoData todayData = new PedoData();
    private PedoData currData = new PedoData();
    /**
     * The last date passed to update(Date). Broadcasts redraw the screen only while this date is
     * today.
     */
    private Date selectedDate;

    public static PedometerFragment newInstance() {
        L.c();
        return new PedometerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        L.c();

        return inflater.inflate(R.layout.hband_pedo_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        L.c();

        ButterKnife.bind(this, view);

        ViewGroup chartView = view.findViewById(R.id.step_chart);
        pedoChart = new PedometerChart(getActivity(), chartView, LineBarChartBase.Type.BAR_DEFAULT);
    }

    private void clear() {
        ViewUtil.setDash(totalStepTv, targetStepTv, meterValueTv, kcalValueTv, timeValueTv);
        progressBar.setProgress(0);
        setUnit();
    }

    public void update(Date date) {
        selectedDate = date;
        if (DateUtil.isToday(date)) {
            updateToday();
        } else {
            // by date
            update(PedometerBiz.getInstance().getPedometerDataByDate(date), PedometerDetailBiz.getInstance().getHourStepMapByDate(date));
        }
    }

    /**
     * pedo is the day's summary row and hourStepMap is its per-hour detail. For a past date both
     * come from storage.
     */
    public void update(PedometerEntity pedo, SparseIntArray hourStepMap) {
        L.c();

        // With no summary row, the labels go to dashes but the hour map, which may still hold
        // data, is still charted; a later redraw of currData shows the same.
        if (pedo == null) {
            currData = new PedoData();
            currData.hourStepMap = hourStepMap;
            clear();
            updateChart(hourStepMap);
        } else {
            currData = new PedoData();
            currData.step = pedo.getStep();
            currData.second = pedo.getSecond();
            currData.hourStepMap = hourStepMap;
            update(currData);
        }
    }

    public void updateToday() {
        L.c();
        if (L.isDebug) {
            L.d("today step=%d, second=%d", todayData.step, todayData.second);
        }
        // This aliases todayData rather than copying it, so currData follows later changes to
        // todayData.
        currData = todayData;
        update(currData);
    }

    private void update(PedoData pedo) {
        updateStepTimeInfo(pedo.step, pedo.second);
        updateChart(pedo.hourStepMap);
    }

    private void updateStepTimeInfo(int totalStep, int totalSecond) {
        // A zero in either total counts as no activity: all labels become dashes and the progress
        // bar empties.
        if (totalStep == 0 || totalSecond == 0) {
            clear();
            return;
        }
        totalStepTv.setText(totalStep + "");
        meterValueTv.setText(Formula.getDistanceMetreOrYard(totalStep) + "");
        setUnit();
        kcalValueTv.setText((int) Formula.getCalories(totalStep) + "");
        timeValueTv.setText(DateUtil.formatTimeFromSecond(totalSecond));
        targetStepTv.setText(getString(R.string.target_step_value, SettingConfig.getTargetPace()));
        // Example: 4500 steps against a target of 10000 gives 45. Integer math truncates, and
        // above the target the value goes past 100.
        int percent = (totalStep * 100) / SettingConfig.getTargetPace();
        progressBar.setProgress(percent);
    }

    private void setUnit() {
        // Read on every redraw, so a switch between metres and yards shows the next time the
        // labels update.
        int unit = SettingConfig.isMetric() ? R.string.m_lowcase : R.string.yard_lowcase;
        meterUnitTv.setText(getString(R.string.meter_unit, getString(unit)));
    }

    /**
     * Writes the largest single-hour count into the total-step label. An empty map writes 0.
     */
    private void updateHourMaxStepInfo(SparseIntArray nowChart) {
        int maxStepOfOneHour = 0;
        for (int i = 0; i < nowChart.size(); ++i) {
            if (maxStepOfOneHour < nowChart.valueAt(i)) {
                maxStepOfOneHour = nowChart.valueAt(i);
            }
        }
        totalStepTv.setText(maxStepOfOneHour + "");
    }

    /*****************************************************************************************
     * Lifecycle
     *****************************************************************************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.c();
        // The receiver is registered for the fragment's whole life, not only while its view
        // exists.
        registerReceiver();
        // Taken once here; onEnterDashboardPage later replaces it when the settings change.
        pedoParameter = SettingConfig.getParameterPage1();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        L.c();
        unregisterReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        L.c();
    }

    @Override
    public void onPause() {
        super.onPause();
        L.c();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        L.c();
    }

    /****************************************************************************************
     * BroadcastReceiver
     ***************************************************************************************/

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jaltatec.blesports.BROADCAST_TRANSPARENT_CHANGED");
        filter.addAction("com.jaltatec.blesports.BROADCAST_HOUR_STEP");
        filter.addAction("enter_dashboard");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
    }

    private void unregisterReceiver() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (L.isDebug) {
                L.d("onReceive,action=" + action);
            }
            // Step totals, an hourly step array and entry to the dashboard page each have their
            // own handler.
            if ("com.jaltatec.blesports.BROADCAST_TRANSPARENT_CHANGED".equals(action)) {
                TransparentVO transparentVO = (TransparentVO) intent
                        .getSerializableExtra("com.jaltatec.blesports.EXTRA_TRANSPARENT_VO");
                onStepsChanged(transparentVO);
            } else if ("com.jaltatec.blesports.BROADCAST_HOUR_STEP".equals(action)) {
                int[] hourStepArray = intent.getIntArrayExtra("com.jaltatec.blesports.EXTRA_HOUR_STEP_ARRAY");
                onHourStepChanged(hourStepArray);
            } else if ("enter_dashboard".equals(action)) {
                onEnterDashboardPage();
            }
        }
    };

    private void onEnterDashboardPage() {
        L.c();
        ParameterVO vo = SettingConfig.getParameterPage1();
        // Redraws only when the page-1 settings changed since the last snapshot, then stores the
        // new snapshot for the next comparison.
        if (!vo.equalsPage1(pedoParameter)) {
            // update page1
            update(currData);
            pedoParameter = vo;
        }
    }

    private void onHourStepChanged(int[] hourStepArray) {
        SparseIntArray todayHourStep = new SparseIntArray();
        // The array index is the hour, and hours with no steps are left out, so [0, 0, 120, 0, …]
        // becomes {2: 120}.
        for (int i = 0; i < hourStepArray.length; i++) {
            if (hourStepArray[i] > 0) {
                todayHourStep.put(i, hourStepArray[i]);
            }
        }
        // Stored even while another date is shown, so it appears on returning to today.
        todayData.hourStepMap = todayHourStep;
        if (DateUtil.isToday(selectedDate)) {
            updateChart(todayHourStep);
        }
    }

    private void onParameterChanged(ParameterVO vo) {
        if (L.isDebug) {
            L.d("onParameterChanged: height=" + vo.getHeight() + ", weight=" + vo.getWeight());
        }
        // Refreshes today's totals whatever date is selected.
        updateStepTimeInfo(todayData.step, todayData.second);
    }

    private void onStepsChanged(TransparentVO transparentVO) {
        if (L.isDebug) {
            L.d("onStepsChanged: todayStep=" + transparentVO.getTodayStep() + ", todaySecond=" + transparentVO.getTodaySecond());
        }
        todayData.step = transparentVO.getTodayStep();
        todayData.second = transparentVO.getTodaySecond();
        // The totals are always stored, but the labels change only while today is on screen.
        if (DateUtil.isToday(selectedDate)) {
            updateStepTimeInfo(todayData.step, todayData.second);
        }
    }

    private void updateChart(SparseIntArray hourStepArray) {
        chartDatas.put(0, hourStepArray);
        pedoChart.update(chartDatas);
    }

    public void saveTodayData() {
        // Saves only a day that has steps, using the moment of the call as its date. It writes
        // both the summary and the hourly detail.
        if (todayData != null && todayData.step > 0) {
            Date date = new Date();
            PedometerBiz.getInstance().saveSportsData(date, todayData.second, todayData.step);
            PedometerDetailBiz.getInstance().savePedometerDetail(date, todayData.hourStepMap);
        }
    }

    /*****************************************************************************************
     * PedometerChart
     *****************************************************************************************/

    public class PedometerChart extends SleepFragment.HourStepChart {
        public PedometerChart(Context context, ViewGroup containerLayout, Type chartType) {
            super(context, containerLayout, chartType);
        }

        @Override
        protected void setSeries(Series series) {
            series.setColor(mContext.getResources().getColor(R.color.pedo_primary));
        }

        @Override
        protected void setChart(Chart chart) {
            chart.setZoomEnabled(false, false);
            chart.setPanEnabled(false);
            chart.setBackgroundColor(Color.WHITE);
            chart.setShowLegend(false);
            chart.setMarginsDip(15, 40, 20, 20);
            chart.setLabelsTextSizeSp(8);
            chart.setPointSizeDip(3);
            chart.setBarSpacing(1);
            chart.setShowGridX(true);
            renderer.setAxesColor(mContext.getResources().getColor(R.color.text_light));
        }

        @Override
        protected void setYLabel(YLabel yLabel) {
            super.setYLabel(yLabel);
            yLabel.setColor(mContext.getResources().getColor(R.color.text_light));
        }

        @Override
        protected void setXLabel(XLabel xLabel) {
            super.setXLabel(xLabel);
            xLabel.setColor(mContext.getResources().getColor(R.color.text_light));
        }

        @Override
        protected int getHour(int index) {
            // Identity: the map key is already the hour.
            return index;
        }

        @Override
        protected int getStep(int value) {
            // Identity: the values are already step counts.
            return value;
        }
    }
}
