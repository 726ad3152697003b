/*
 * Shows a day's heart-rate readings as max, min and average labels and as a line chart across the
 * 24 hours. updateMyTodayHrmData is the entry point. It parses the entity's bpm_array, a
 * comma-separated list of hour:minute:bpm entries, once for the labels and again inside HrmChart
 * for the plot. The chart is created in onViewCreated, so updates must come after the view exists.
 * HrmChart puts readings into a below-alarm series, an at-or-above-alarm series and a dashed line
 * at the alarm value from HrmConfig, then fits the Y axis around them.
 */
package com.jaltatec.blesports.hband.dashboard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jaltatec.blesports.R;
import com.jaltatec.blesports.db.HrmIntervalEntity;
import com.jaltatec.blesports.hband.dashboard.hrm.HrmTestActivity;
import com.jaltatec.blesports.hband.setting.device.HrmConfig;
import com.jaltatec.library.utils.ViewUtil;

import java.util.Locale;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.BasicStroke;
import org.achartengine.template.LineBarChartBase;

/**
 * heart rate measurement
 */
public class HrmFragment extends Fragment {
    @BindView(R.id.tv_max_bpm)
    TextView maxBpmTv;
    @BindView(R.id.tv_avg_bpm)
    TextView avgBpmTv;
    @BindView(R.id.tv_min_bpm)
    TextView minBpmTv;
    @BindView(R.id.tv_hrm_test)
    TextView testHrmBtn;
    /**
     * Created in onViewCreated and null before that, so updateMyTodayHrmData must not run earlier.
     */
    private HrmChart chart;

    public HrmFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hband_hrm_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Binding must come first: it fills the TextView fields and hooks the test button's click
        // to onStartBtnClicked.
        ButterKnife.bind(this, view);

        ViewGroup chartView = view.findViewById(R.id.hrm_chart);
        chart = new HrmChart(getActivity(), chartView);

        initView();
    }

    public void showTestHrmBtn(boolean show) {
        if (show) {
            testHrmBtn.setVisibility(View.VISIBLE);
        } else {
            testHrmBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @OnClick(R.id.tv_hrm_test)
    public void onStartBtnClicked() {
        Intent intent = new Intent(getActivity(), HrmTestActivity.class);
        startActivity(intent);
    }

    /**
     * A null entity or an empty bpm_array counts as no data: the labels become dashes and the
     * chart draws its empty baseline.
     */
    public void updateMyTodayHrmData(HrmIntervalEntity todayHrmData) {
        updateInfo(todayHrmData);
        updateChart(todayHrmData);
    }

    private void clearHrmInfo() {
        ViewUtil.setDash(maxBpmTv, minBpmTv, avgBpmTv);
    }

    private void updateInfo(HrmIntervalEntity hrmIntervalEntity) {
        if (hrmIntervalEntity == null || hrmIntervalEntity.getBpm_array().length() == 0) {
            clearHrmInfo();
            return;
        }

        // min starts far above any real reading so the first kept value replaces it; max starts at
        // 0 for the same reason.
        int max = 0;
        int min = 1000;
        int total = 0;
        int count = 0;
        String bpmArray = hrmIntervalEntity.getBpm_array();
        String hrmValues[] = bpmArray.split(",");
        for (int i = 0; i < hrmValues.length; ++i) {
            // each entry is "hour:minute:bpm"
            String[] array = hrmValues[i].split(":");
            int bpm = Integer.parseInt(array[2]);
            // Readings under 30 are left out of max, min and average. Example:
            // "8:00:72,8:05:25,8:10:90" keeps 72 and 90, giving max 90, min 72 and average 162 / 2
            // = 81.
            if (bpm < 30) {
                continue;
            }
            if (max < bpm) {
                max = bpm;
            }
            if (min > bpm) {
                min = bpm;
            }
            total += bpm;
            ++count;
        }
        if (count > 0) {
            maxBpmTv.setText(max + "");
            minBpmTv.setText(min + "");
            // Integer division truncates: readings 72 and 91 give 81, not 81.5.
            avgBpmTv.setText(total / count + "");
        } else {
            // Reached when every entry was under 30.
            clearHrmInfo();
        }
    }

    private void updateChart(HrmIntervalEntity hrmIntervalEntity) {
        chart.update(hrmIntervalEntity);
    }

    private void initView() {
    }

    /**
     * X is minutes since midnight and Y is bpm. update fills all three series in one pass because
     * each reading decides whether series 0 or series 1 gets its value.
     */
    static class HrmChart extends org.achartengine.template.LineBarChartBase<HrmIntervalEntity> {
        private static final int XLABEL_COUNT = 8;
        private static final int YLABEL_COUNT = 20;

        private static final int XAXIS_MIN = 0;
        /**
         * setXLabel multiplies this by 5 to set the X maximum to 1440.8, just past the day's 1440
         * minutes.
         */
        private static final int XAXIS_MAX = 288;
        private static final int YAXIS_MIN = 0;
        private static final int YAXIS_MAX = 200;

        public HrmChart(Context context, ViewGroup containerLayout) {
            // Three series is the minimum that setSeriesData needs, since it writes to indices 0,
            // 1 and 2.
            this(context, containerLayout, 3);
        }

        public HrmChart(Context context, ViewGroup containerLayout, int seriesAmount) {
            super(context, containerLayout, seriesAmount, Type.LINE);
            buildChart();
        }

        @Override
        public void update(HrmIntervalEntity data) {
            // Every series is cleared first so points from the previous call don't mix with the
            // new ones.
            for (int i = 0; i < seriesAmount; i++) {
                getXYSeries(i).clear();
            }
            setSeriesData(data);
            notifyChange();
        }

        @Override
        protected void setSeriesData(int seriesIndex, XYSeries xySeries, HrmIntervalEntity data) {
            // update never calls this. Reaching it means something tried a per-series fill, which
            // this chart does not support.
            throw new RuntimeException("should not call this method");
        }

        // build from data by youself
        protected void setSeriesData(HrmIntervalEntity data) {
            if (data != null && data.getBpm_array().length() > 0) {
                final int hrmAlarmValue = HrmConfig.getHrmAlarmValue();
                // The alarm line is two points, at minute 0 and at getXIndex(24) = 1440, so the
                // dashed series spans the whole X range.
                getXYSeries(2).add(0, hrmAlarmValue);
                getXYSeries(2).add(getXIndex(24), hrmAlarmValue);

                String bpmArray = data.getBpm_array();
                String hrmValues[] = bpmArray.split(",");
                int maxBpm = 0;
                int minBpm = 1000;
                for (int i = 0; i < hrmValues.length; ++i) {
                    String[] array = hrmValues[i].split(":");
                    int hour = Integer.parseInt(array[0]);
                    int minute = Integer.parseInt(array[1]);
                    int bpm = Integer.parseInt(array[2]);
                    // Example: the entry "13:45:88" lands at x = 13 * 60 + 45 = 825.
                    int xIndex = getXIndex(hour, minute);
                    if (maxBpm < bpm) {
                        maxBpm = bpm;
                    }
                    // maxBpm counts every reading, but minBpm counts only readings above 30.
                    if (minBpm > bpm && bpm > 30) {
                        minBpm = bpm;
                    }
                    // series 0: below alarm value, series 1: at or above alarm value
                    if (bpm <= 30) {
                        // Each minute gets a point in both series. The series that should not show
                        // it gets Double.MAX_VALUE, far above the Y maximum set below, so that
                        // point falls outside the plot. Readings at or below 30 are pushed out of
                        // view in both series.
                        getXYSeries(0).add(xIndex, Double.MAX_VALUE);
                        getXYSeries(1).add(xIndex, Double.MAX_VALUE);
                    } else if (bpm < hrmAlarmValue) {
                        getXYSeries(0).add(xIndex, bpm);
                        getXYSeries(1).add(xIndex, Double.MAX_VALUE);
                    } else {
                        getXYSeries(0).add(xIndex, Double.MAX_VALUE);
                        getXYSeries(1).add(xIndex, bpm);
                    }
                }
                {
                    final int maxValue = (maxBpm >= hrmAlarmValue) ? maxBpm : hrmAlarmValue;
                    // The Y range hugs the data with a 5 bpm margin and always includes the alarm
                    // line. Readings 62..140 with alarm 120 give 57..145; with no reading above
                    // 30 it is the alarm line's 115..125.
                    setYAxisMax(maxValue + 5);
                    setYAxisMin(Math.min(minBpm, maxValue) - 5);
                }
            } else {
                // With no data, only series 1 gets points: 24 zeros, one per hour. The Y range is
                // not changed here.
                addEmptyData(getXYSeries(1));
            }
        }

        /**
         * Example: getXIndex(7) = 420, the first minute of hour 7.
         */
        protected int getXIndex(int hour) {
            return getXIndex(hour, 0);
        }

        protected void addEmptyData(XYSeries xySeries) {
            for (int i = 0; i < 24; i++) {
                xySeries.add(getXIndex(i), 0);
            }
        }

        /**
         * @param hour
         * @param minute
         * @return 00:00
         */
        protected String buildXTextLabel(int hour, int minute) {
            // Example: (9, 5) gives "09:05". Locale.US keeps the digits ASCII whatever the device
            // locale is.
            return String.format(Locale.US, "%02d%s%02d", hour, ":", minute);
        }

        protected void addXTextLabel(int index, int xIndex, int hour, int minute) {
            // Only whole hours get a label. Up to index 8 every hour is labelled; beyond that only
            // hours divisible by 3 are.
            if (minute == 0) {
                if (index <= 8) {
                    addXTextLabel(xIndex, buildXTextLabel(hour, minute));
                } else {
                    if (hour % 3 == 0) {
                        addXTextLabel(xIndex, buildXTextLabel(hour, minute));
                    }
                }
            }
        }

        @Override
        protected void setSeries(Series series) {
            // Colors follow the roles set in setSeriesData: blue for below the alarm, red for at
            // or above it, and dashed for the alarm line itself.
            if (series.getIndex() == 0) {
                series.setColor(mContext.getResources().getColor(R.color.blue));
            } else if (series.getIndex() == 1) {
                series.setColor(mContext.getResources().getColor(R.color.red));
            } else {
                series.setColor(mContext.getResources().getColor(R.color.hrm_primary));
                series.setLineStyle(BasicStroke.DASHED);
            }
            series.setFillPoints(true);
            series.setPointStyle(PointStyle.CIRCLE);
            series.setLineWidthDip(0.5f);
        }

        @Override
        protected void setYLabel(YLabel yLabel) {
            super.setYLabel(yLabel);
            // Half of YLABEL_COUNT, giving 10 Y labels.
            yLabel.setCount(YLABEL_COUNT / 2);
            yLabel.setColor(mContext.getResources().getColor(R.color.text_light));
        }

        @Override
        protected void setXLabel(XLabel xLabel) {
            // Automatic X labels are turned off; the loop below places one at each whole hour
            // instead.
            xLabel.setCount(0);
            xLabel.setColor(mContext.getResources().getColor(R.color.text_light));

            setXAxisMin(-0.5);
            setXAxisMax(XAXIS_MAX * 5 + 0.8);

            for (int i = 0; i < 24; ++i) {
                // Hours 0, 4, 8, 12, 16 and 20 get text, such as "4:00" at x = 240. The other
                // hours get an empty label.
                if (i % 4 == 0) {
                    addXTextLabel(getXIndex(i), i + ":00");
                } else {
                    addXTextLabel(getXIndex(i), "");
                }
            }
        }

        @Override
        protected void setChart(Chart chart) {
            chart.setZoomEnabled(false, false);
            chart.setPanEnabled(false);
            chart.setBackgroundColor(Color.WHITE);
            chart.setShowLegend(false);
            chart.setMarginsDip(15, 40, 20, 20);
            chart.setLabelsTextSizeSp(8);
            chart.setPointSizeDip(2);
            chart.setShowGridX(true);
            chart.setShowGridX(true);
            renderer.setAxesColor(mContext.getResources().getColor(R.color.text_light));
        }

        // minutes since midnight
        protected int getXIndex(int hour, int minute) {
            return (hour * 60 + minute);
        }
    }
}
