/*
 * Dashboard card for one night's sleep. update fills in the duration, the clock span and the deep,
 * light and awake minutes from a SleepEntity, or shows dashes when there is none. It then sets the
 * chart's startHour and redraws the chart from the hourly movement map. HourStepChart lays the 24
 * hours out starting at that hour, so a night that begins at 22:00 reads 22, 23, 0, 1 and so on
 * from the left.
 */
package com.jaltatec.blesports.hband.dashboard;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jaltatec.blesports.R;
import com.jaltatec.blesports.db.SleepEntity;
import com.jaltatec.library.utils.DateUtil;
import com.jaltatec.library.utils.ViewUtil;

import java.util.Calendar;

import org.achartengine.model.XYSeries;
import org.achartengine.template.LineBarChartBase;

/**
 * Sleep card: the night's span and length, its deep, light and awake minutes, and the movement
 * in each hour of the night.
 */
public class SleepFragment extends Fragment {
    /**
     * These view fields are filled by SleepFragment_ViewBinding when ButterKnife.bind runs in
     * onViewCreated.
     */
    @BindView(R.id.tv_sleep_time)
    TextView sleepTimeTv;
    @BindView(R.id.tv_sleep_range)
    TextView sleepRangeTv;
    @BindView(R.id.tv_deep_value)
    TextView deepTv;
    @BindView(R.id.tv_light_value)
    TextView lightTv;
    @BindView(R.id.tv_wake_value)
    TextView wakeTv;
    /**
     * Created in onViewCreated; update must not be called before the view exists.
     */
    private HourStepChart chart;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hband_sleep_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ButterKnife.bind(this, view);
        chart = new HourStepChart(getActivity(), view.findViewById(R.id.sleep_chart), LineBarChartBase.Type.BAR_DEFAULT);
    }

    /**
     * start and end are device seconds (since 2000), and hourStepMap maps each hour of day to its
     * movement. The chart starts at the hour the sleep began.
     */
    public void update(SleepEntity sleep, SparseIntArray hourStepMap) {
        if (sleep == null) {
            ViewUtil.setDash(sleepTimeTv, sleepRangeTv, deepTv, lightTv, wakeTv);
            chart.startHour = 0;
        } else {
            // Length comes from the raw seconds: a start of 1000 and an end of 28000 gives 450
            // minutes, shown as 7 hours 30.
            sleepTimeTv.setText(formatMinutes((sleep.getEnd() - sleep.getStart()) / 60));
            sleepRangeTv.setText(DateUtil.format(DateUtil.getDateFromSecondOverY2k(sleep.getStart()), "HH:mm")
                    + " - " + DateUtil.format(DateUtil.getDateFromSecondOverY2k(sleep.getEnd()), "HH:mm"));
            // Deep shows the good minutes and light shows the bad ones.
            deepTv.setText(formatMinutes(sleep.getGood()));
            lightTv.setText(formatMinutes(sleep.getBad()));
            wakeTv.setText(formatMinutes(sleep.getWake()));
            // The chart's first slot is the local clock hour of the start, so 23:40 gives
            // startHour 23.
            Calendar start = Calendar.getInstance();
            start.setTime(DateUtil.getDateFromSecondOverY2k(sleep.getStart()));
            chart.startHour = start.get(Calendar.HOUR_OF_DAY);
        }
        // Runs in both branches; setSeriesData turns a null map into zero bars.
        chart.update(hourStepMap);
    }

    private String formatMinutes(int minutes) {
        // Integer division splits minutes into hours and a remainder, so 95 gives 1 and 35.
        return getString(R.string.sleep_hour_minute, minutes / 60, minutes % 60);
    }

    /**
     * Bar chart of 24 hourly slots from startHour on. getHour gives the hour of day of a slot,
     * which is both the map key read and the label; values go through getStep.
     */
    public static class HourStepChart extends LineBarChartBase<SparseIntArray> {
        private static final int HOURS = 24;
        /**
         * Set by update before each redraw; 0 puts midnight first.
         */
        protected int startHour;

        public HourStepChart(Context context, ViewGroup containerLayout, Type chartType) {
            super(context, containerLayout, 1, chartType);
            buildChart();
        }

        /**
         * Wraps past midnight, so startHour 22 and index 3 give hour 1.
         */
        protected int getHour(int index) {
            return (startHour + index) % HOURS;
        }

        /**
         * Hook for subclasses to change how a stored value is plotted; here it passes through
         * unchanged.
         */
        protected int getStep(int value) {
            return value;
        }

        @Override
        protected void setSeriesData(int position, XYSeries series, SparseIntArray hourStepMap) {
            // Clearing first keeps repeated updates from stacking points and labels.
            series.clear();
            clearXTextLabels();
            int max = 0;
            for (int i = 0; i < HOURS; i++) {
                // SparseIntArray.get returns 0 for an hour with no entry.
                int step = hourStepMap == null ? 0 : getStep(hourStepMap.get(getHour(i)));
                series.add(i, step);
                max = Math.max(max, step);
                // Every third slot is labelled with its hour, so startHour 22 labels slots 0, 3
                // and 6 as 22, 1 and 4.
                addXTextLabel(i, i % 3 == 0 ? String.valueOf(getHour(i)) : "");
            }
            // A fifth of headroom; an empty day still gets a scale of 0..10.
            setYAxisMax(max > 0 ? max * 1.2 : 10);
        }

        @Override
        protected void setSeries(Series series) {
            series.setColor(mContext.getResources().getColor(R.color.sleep_primary));
        }

        @Override
        protected void setYLabel(YLabel yLabel) {
            super.setYLabel(yLabel);
            yLabel.setCount(5);
            yLabel.setMin(0);
            yLabel.setColor(mContext.getResources().getColor(R.color.text_light));
        }

        @Override
        protected void setXLabel(XLabel xLabel) {
            xLabel.setCount(0);
            // Half a slot of margin on each side keeps the first and last bars inside the axis.
            xLabel.setMin(-0.5);
            xLabel.setMax(HOURS - 0.5);
            xLabel.setColor(mContext.getResources().getColor(R.color.text_light));
        }

        @Override
        protected void setChart(Chart chart) {
            chart.setZoomEnabled(false, false);
            chart.setPanEnabled(false);
            chart.setBackgroundColor(Color.WHITE);
            chart.setShowLegend(false);
            chart.setMarginsDip(15, 40, 20, 20);
            chart.setLabelsTextSizeSp(8);
            chart.setBarSpacing(1);
            chart.setShowGridX(true);
            renderer.setAxesColor(mContext.getResources().getColor(R.color.text_light));
        }
    }
}
