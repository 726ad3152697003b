/*
 * Shows a day of temperature readings as a max/min/mean summary and a 24-hour line chart. A caller
 * passes a ThermoHistoryEntity to updateChart. Its temp_array is a comma-separated list of
 * hour:minute:value entries, which the summary and the chart each parse with the same rules. The
 * inner TempChart sorts readings into normal, warning and danger series using the HrmConfig
 * thresholds, and draws both thresholds as dashed lines. onViewCreated must run before
 * updateChart, because it binds the text views and creates the chart.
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
import com.jaltatec.blesports.db.ThermoHistoryEntity;
import com.jaltatec.blesports.hband.dashboard.thermo.ThermoTestActivity;
import com.jaltatec.blesports.hband.setting.device.HrmConfig;
import com.jaltatec.library.utils.ViewUtil;
import com.jaltatec.library.utils.trinea.StringUtils;

import java.util.Locale;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.BasicStroke;
import org.achartengine.template.LineBarChartBase;

public class ThermoFragment extends Fragment {

    /**
     * Readings outside 32..42 are left out of the summary, and the chart plots them as
     * Double.MAX_VALUE; setYLabel fixes the y axis to this same range.
     */
    public static final int TEM_MAX = 42;
    public static final int TEM_MIN = 32;
    @BindView(R.id.tv_hrm_test)
    TextView testHrmBtn;
    @BindView(R.id.tv_max_bpm)
    TextView maxTempTv;
    @BindView(R.id.tv_min_bpm)
    TextView minTempTv;
    @BindView(R.id.tv_avg_bpm)
    TextView avgTempTv;
    private TempChart tempChart;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hband_thermo_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ButterKnife.bind(this, view);
        initTempChart(view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @OnClick(R.id.tv_hrm_test)
    public void onStartBtnClicked() {
        Intent intent = new Intent(getActivity(), ThermoTestActivity.class);
        startActivity(intent);
    }

    private void initTempChart(View view) {
        ViewGroup container = view.findViewById(R.id.hrm_chart);
        tempChart = new TempChart(getActivity(), container);
    }

    /**
     * Accepts null or an entity whose temp_array is empty: the summary then shows dashes and the
     * chart gets a flat placeholder series.
     */
    public void updateChart(ThermoHistoryEntity thermoHistoryEntity) {
        updateTempInfo(thermoHistoryEntity);
        updateTempChart(thermoHistoryEntity);
    }

    private void updateTempInfo(ThermoHistoryEntity thermoHistoryEntity) {
        if(thermoHistoryEntity == null || thermoHistoryEntity.getTemp_array().length() == 0) {
            clearTempInfo();
            return;
        }

        // These starting values ensure the first accepted reading replaces both, since every
        // accepted value lies between 32 and 42.
        double minPlus = 1000.0;
        double maxPlus = 0.0;

        double total = 0;
        int count = 0;
        double curTemp = 0;

        // Example: "1:00:36.2,2:00:45.0,3:00:37.0" skips 45.0 because it is above 42, giving max
        // 37.0, min 36.2 and mean (36.2+37.0)/2 = 36.6. Entries with fewer than three
        // colon-separated fields are ignored. A non-numeric third field throws
        // NumberFormatException, which is not caught here.
        String[] temps = thermoHistoryEntity.getTemp_array().split(",");
        for (int i = 0; i < temps.length; i++) {
            String[] dataTemp = temps[i].split(":");
            if (dataTemp.length >= 3) {
                curTemp = Double.parseDouble(dataTemp[2]);
                if ((curTemp < TEM_MIN) || (curTemp > TEM_MAX)) {
                    continue;
                }
                if (maxPlus < curTemp) {
                    maxPlus = curTemp;
                }
                if (minPlus > curTemp) {
                    minPlus = curTemp;
                }
                total += curTemp;
                count++;
            }
        }

        // If every entry was skipped, count stays 0, so the summary shows dashes instead of the
        // starting values or a NaN mean.
        if (count > 0) {
            maxTempTv.setText(StringUtils.formatUS("%.1f", maxPlus));
            minTempTv.setText(StringUtils.formatUS("%.1f", minPlus));
            avgTempTv.setText(StringUtils.formatUS("%.1f", total / count));
        } else {
            clearTempInfo();
        }
    }

    private void clearTempInfo() {
        ViewUtil.setDash(maxTempTv, minTempTv, avgTempTv);
    }

    private void updateTempChart(ThermoHistoryEntity thermoHistoryEntity) {
        tempChart.update(thermoHistoryEntity);
    }

    /**
     * A one-day line chart whose x value is minutes since midnight. It has five series indexed by
     * the TYPE_ constants: three reading series, one per band, and two flat threshold lines.
     */
    static class TempChart extends LineBarChartBase<ThermoHistoryEntity> {
        private static final int TYPE_NORMAL = 0;
        private static final int TYPE_WARN = 1;
        private static final int TYPE_DANGER = 2;
        private static final int TYPE_WARN_LINE = 3;
        private static final int TYPE_DANGER_LINE = 4;

        public TempChart(Context context, ViewGroup container) {
            this(context, container, 5);
        }

        public TempChart(Context context, ViewGroup container, int seriesAmount) {
            super(context, container, seriesAmount, Type.LINE);
            buildChart();
        }

        @Override
        public void update(ThermoHistoryEntity thermoHistoryEntity) {
            // Every series is cleared first, so points from the previous entity do not stay next
            // to the new ones; notifyChange then redraws.
            for (int i = 0; i < seriesAmount; i++) {
                getXYSeries(i).clear();
            }

            setSeriesData(thermoHistoryEntity);
            notifyChange();
        }

        @Override
        protected void setSeriesData(int i, XYSeries xySeries, ThermoHistoryEntity data) {
            // update fills all series at once through the one-argument overload, so this
            // per-series hook is not used and throws if reached.
            throw new RuntimeException("should not call this method");
        }

        protected void setSeriesData(ThermoHistoryEntity thermoHistoryEntity) {
            // With no data, only series 0 gets points: a zero at each full hour, 24 in all.
            if (thermoHistoryEntity == null || thermoHistoryEntity.getTemp_array().length() <= 0) {
                addEmptyData(getXYSeries(0));
                return;
            }

            double tempWarnValue = HrmConfig.getTempWarnValue();
            // Each threshold line is two points, at x 0 and x 1440 (24*60), so it spans the whole
            // day.
            getXYSeries(TYPE_WARN_LINE).add(0, tempWarnValue);
            getXYSeries(TYPE_WARN_LINE).add(getXIndex(24), tempWarnValue);
            double tempDangerValue = HrmConfig.getTempAlarmValue();
            getXYSeries(TYPE_DANGER_LINE).add(0, tempDangerValue);
            getXYSeries(TYPE_DANGER_LINE).add(getXIndex(24), tempDangerValue);

            double curTemp = 1;
            double minData =1000.0;

            String[] temps = thermoHistoryEntity.getTemp_array().split(",");
            for (int i = 0; i < temps.length; i++) {
                String[] dataTemp = temps[i].split(":");
                // Entries with fewer than three fields are skipped, as in the statistics.
                if (dataTemp.length < 3) {
                    continue;
                }
                int hour = Integer.parseInt(dataTemp[0]);
                int minute = Integer.parseInt(dataTemp[1]);
                curTemp = Double.parseDouble(dataTemp[2]);
                int xIndex = getXIndex(hour, minute);
                // Each entry adds a point at the same x to all three reading series. The series
                // for its band gets the value, and the other two get Double.MAX_VALUE, which is
                // above the y maximum of 42. A reading below the warn value is normal, one below
                // the alarm value is warning, and anything else is danger. Example with warn 37.5
                // and alarm 38.5: a reading of 38.0 at 8:30 goes to TYPE_WARN at x 8*60+30 = 510.
                if ((curTemp < TEM_MIN) || (curTemp > TEM_MAX)) {
                    getXYSeries(TYPE_NORMAL).add(xIndex, Double.MAX_VALUE);
                    getXYSeries(TYPE_WARN).add(xIndex,  Double.MAX_VALUE);
                    getXYSeries(TYPE_DANGER).add(xIndex,  Double.MAX_VALUE);
                } else if (curTemp < tempWarnValue) {
                    getXYSeries(TYPE_NORMAL).add(xIndex, curTemp);
                    getXYSeries(TYPE_WARN).add(xIndex, Double.MAX_VALUE);
                    getXYSeries(TYPE_DANGER).add(xIndex, Double.MAX_VALUE);
                } else if (curTemp < tempDangerValue) {
                    getXYSeries(TYPE_NORMAL).add(xIndex, Double.MAX_VALUE);
                    getXYSeries(TYPE_WARN).add(xIndex, curTemp);
                    getXYSeries(TYPE_DANGER).add(xIndex, Double.MAX_VALUE);
                } else {
                    getXYSeries(TYPE_NORMAL).add(xIndex, Double.MAX_VALUE);
                    getXYSeries(TYPE_WARN).add(xIndex, Double.MAX_VALUE);
                    getXYSeries(TYPE_DANGER).add(xIndex, curTemp);
                }
                if(curTemp < minData){
                    minData = curTemp;
                }
            }
            // The y axis starts half a unit below the lowest parsed value, e.g. 35.8 gives 35.3,
            // replacing the TEM_MIN that setYLabel set.
            setYAxisMin(minData-0.5);
        }

        /**
         * Converts a full hour to x, e.g. 24 gives 1440, the right end of the day.
         */
        protected int getXIndex(int x) {
            return getXIndex(x, 0);
        }

        protected void addEmptyData(XYSeries xySeries) {
            for (int x = 0; x < 24; x++) {
                xySeries.add(getXIndex(x), 0);
            }
        }

        protected int getXIndex(int hour, int minute) {
            return hour * 60 + minute;
        }

        /**
         * Builds a zero-padded label, e.g. (8, 5) gives "08:05".
         */
        protected String buildXTextLabel(int hour, int minute) {
            return String.format(Locale.US, "%02d%s%02d", hour, ":", minute);
        }

        @Override
        protected void setSeries(Series series) {
            // Indexes follow the TYPE_ constants: 0 normal in blue, 1 warning in gold, 2 danger in
            // red, 3 the warning line in dashed gold, and 4 the danger line, also dashed.
            if (series.getIndex() == 0) {
                series.setColor(mContext.getResources().getColor(R.color.blue));
            } else if (series.getIndex() == 1) {
                series.setColor(mContext.getResources().getColor(R.color.gold));
            } else if (series.getIndex() == 2) {
                series.setColor(mContext.getResources().getColor(R.color.red));
            } else if (series.getIndex() == 3) {
                series.setColor(mContext.getResources().getColor(R.color.gold));
                series.setLineStyle(BasicStroke.DASHED);
            } else {
                series.setColor(mContext.getResources().getColor(R.color.hrm_primary));
                series.setLineStyle(BasicStroke.DASHED);
            }
            series.setFillPoints(true);
            series.setPointStyle(PointStyle.CIRCLE);
            series.setLineWidthDip(.5f);
        }

        @Override
        protected void setYLabel(YLabel yLabel) {
            super.setYLabel(yLabel);
            // The y range starts fixed at 32..42; setSeriesData later lowers the minimum to fit
            // the data.
            yLabel.setCount(10);
            setYAxisMin(TEM_MIN);
            setYAxisMax(TEM_MAX);
            yLabel.setColor(mContext.getResources().getColor(R.color.text_light));
        }

        @Override
        protected void setXLabel(XLabel xLabel) {
            xLabel.setCount(0);
            xLabel.setColor(mContext.getResources().getColor(R.color.text_light));

            setXAxisMin(-0.5);
            setXAxisMax(1440 + 0.8);
            // Every hour gets a grid position, but only every fourth gets text: 0:00, 4:00, 8:00,
            // 12:00, 16:00 and 20:00.
            for (int x = 0; x < 24; x++) {
                if (x % 4 == 0) {
                    addXTextLabel(getXIndex(x), x + ":00");
                } else {
                    addXTextLabel(getXIndex(x), "");
                }
            }
        }

        @Override
        protected void setChart(Chart chart) {
            // With zoom and pan off, the fixed 0..1440 x range always shows the whole day.
            chart.setZoomEnabled(false, false);
            chart.setPanEnabled(false);
            chart.setBackgroundColor(Color.WHITE);
            chart.setShowLegend(false);
            chart.setMarginsDip(5, 40, 20, 20);
            chart.setLabelsTextSizeSp(8f);
            chart.setPointSizeDip(2f);
            chart.setShowGridX(true);
            chart.setShowGridX(true);
            renderer.setAxesColor(mContext.getResources().getColor(R.color.text_light));
        }
    }
}
