/*
 * Draws two line charts from a list of EcgHistoryEntity: HRV values in HrvChart and stress values
 * in StressChart, which extends it. updateChart passes the same list to both. Both charts plot the
 * list in reverse order, so the last element is at x=0, and both label every first, second or
 * third point with its time. onViewCreated must run before updateChart, because it creates both
 * charts.
 */
package com.jaltatec.blesports.hband.dashboard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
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
import com.jaltatec.blesports.db.EcgHistoryEntity;
import com.jaltatec.blesports.hband.dashboard.ecg.EcgTestActivity;
import com.jaltatec.library.utils.DateUtil;
import com.jaltatec.library.utils.MinMax;

import java.util.List;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYSeries;
import org.achartengine.template.LineBarChartBase;

public class EcgHistoryFragment extends Fragment {
    @BindView(R.id.tv_ecg_test)
    TextView ecgTestTv;

    private HrvChart hrvChart;
    private StressChart stressChart;

    @OnClick(R.id.tv_ecg_test)
    public void onEcgTestBtnClicked() {
        startActivity(new Intent(getActivity(), EcgTestActivity.class));
    }

    /**
     * The view is set to GONE rather than INVISIBLE, so a hidden button uses no layout space. This
     * must be called after onViewCreated has bound ecgTestTv.
     */
    public void showEcgTestBtn(boolean showEcgTestBtn) {
        if(showEcgTestBtn) {
            ecgTestTv.setVisibility(View.VISIBLE);
        } else {
            ecgTestTv.setVisibility(View.GONE);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ecg_history_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ButterKnife.bind(this, view);

        initHrvChart(view);
        initStressChart(view);
    }

    private void initHrvChart(View view) {
        ViewGroup chart = view.findViewById(R.id.hrv_chart);
        hrvChart = new HrvChart(getActivity(), chart);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Both charts read the same list without changing it, so the order of these two calls doesn't
     * matter.
     */
    public void updateChart(List<EcgHistoryEntity> entityList) {
        hrvChart.update(entityList, true);
        stressChart.update(entityList, true);
    }

    private void initStressChart(View view) {
        ViewGroup chart = view.findViewById(R.id.stress_chart);
        stressChart = new StressChart(getActivity(), chart, 1);
    }

    /**
     * Uses HrvChart's axis, label and chart setup, but plots stress values on a fixed y range
     * instead of one derived from the data.
     */
    class StressChart extends HrvChart {

        public StressChart(Context context, ViewGroup layout, int seriesAmount) {
            super(context, layout, seriesAmount);
        }

        @Override
        protected void setSeriesData(int index, XYSeries series, List<EcgHistoryEntity> historyList) {
            for(int i = 0;i < historyList.size();i ++) {
                // Index i reads from the end of the list. With 3 entries, x=0 is the last element
                // and x=2 is the first.
                EcgHistoryEntity entity = historyList.get(historyList.size() - 1 - i);
                // Each x gets two values: the real one, then Double.MAX_VALUE.
                series.add(i, entity.getStress());
                series.add(i, Double.MAX_VALUE);
            }
            setXAxisMax(historyList.size() + 0.5);
            buildXTextLabel(historyList);
        }

        @Override
        protected void setSeries(Series series) {
            series.setColor(mContext.getResources().getColor(R.color.blue));
            series.setFillPoints(true);
            series.setPointStyle(PointStyle.SQUARE);
        }

        /**
         * The range is set after super.setYLabel, which gives a fixed y range from -0.5 to 105 no
         * matter what the data is.
         */
        @Override
        protected void setYLabel(YLabel label) {
            super.setYLabel(label);
            setYAxisMin(-0.5);
            setYAxisMax(105);
        }
    }

    static class HrvChart extends LineBarChartBase<List<EcgHistoryEntity>> {

        public HrvChart(Context context, ViewGroup layout) {
            this(context, layout, 1);
        }

        /**
         * The constructor calls buildChart after the base constructor. The overrides below are
         * written for that setup.
         */
        public HrvChart(Context context, ViewGroup layout, int seriesAmount) {
            super(context, layout, seriesAmount, Type.LINE);
            buildChart();
        }

        @Override
        protected void setSeriesData(int index, XYSeries series, List<EcgHistoryEntity> historyList) {
            for(int i = 0;i < historyList.size();i ++) {
                EcgHistoryEntity entity = historyList.get(historyList.size() - 1 - i);
                series.add(i, entity.getHrv());
                series.add(i, Double.MAX_VALUE);
            }
            // The top of the y axis is 5 above the largest HRV value. The bottom is 0.5 below the
            // minimum found by minMax.
            MinMax minMax = minMax(historyList);
            setYAxisMax(minMax.max + 5);
            setYAxisMin(minMax.min - 0.5);
            // The points run from 0 to size-1. With the x axis minimum of -0.5 from setXLabel, 10
            // entries give an x range of -0.5 to 10.5.
            setXAxisMax(historyList.size() + 0.5);
            buildXTextLabel(historyList);
        }

        /**
         * min and max both start at 0, so min can only be 0 or less and max only 0 or more. For
         * values 40, 55 and 48 the result is min 0 and max 55, which gives a y axis from -0.5 to
         * 60.
         */
        private MinMax minMax(List<EcgHistoryEntity> historyList) {
            int min = 0;
            int max = 0;

            for(int i=0;i<historyList.size();i++) {
                int hrv = historyList.get(i).getHrv();
                if(hrv > max) {
                    max = hrv;
                } else if(hrv < min) {
                    min = hrv;
                }
            }

            return new MinMax(min, max);
        }

        protected void buildXTextLabel(List<EcgHistoryEntity> historyList) {
            clearXTextLabels();

            // Labels are thinned as the list grows: every point up to 13 entries, every second
            // point from 14 to 26, and every third point above 26.
            int interval = 1;

            if(historyList.size() > 26) {
                interval = 3;
            } else if(historyList.size() > 13) {
                interval = 2;
            }

            for(int i = 0;i < historyList.size();i ++) {
                // Points that are skipped still get an empty label, so every x index has a text
                // label.
                if(i%interval != 0) {
                    addXTextLabel(i, "");
                } else {
                    EcgHistoryEntity ecgHistoryEntity = historyList.get(historyList.size() - 1 - i);
                    // The entity's seconds since 1970 are formatted as month-day hour:minute with
                    // no zero padding. The label reads from the same reversed index as its point.
                    String text = DateUtil.format(DateUtil.getDateFromSecondOverY1970(ecgHistoryEntity.getSecond()), "M-d H:m");
                    addXTextLabel(i, text);
                }
            }
        }

        @Override
        protected void setSeries(Series series) {
            series.setColor(mContext.getResources().getColor(R.color.primary));
            series.setFillPoints(true);
            series.setPointStyle(PointStyle.SQUARE);
        }

        @Override
        protected void setYLabel(YLabel label) {
            super.setYLabel(label);
            label.setCount(6);
            label.setColor(mContext.getResources().getColor(R.color.text_light));
        }

        @Override
        protected void setXLabel(XLabel label) {
            // A count of 0 leaves the text labels from buildXTextLabel to mark the x axis. They
            // are drawn at -45 degrees and aligned right so they don't overlap.
            label.setCount(0);
            label.setColor(mContext.getResources().getColor(R.color.text_light));
            label.setAngle(-45);
            label.setAlign(Paint.Align.RIGHT);
            setXAxisMin(-0.5);
        }

        @Override
        protected void setChart(Chart chart) {
            // Zoom and pan are both turned off, so the chart always shows the full range set by
            // setSeriesData.
            chart.setZoomEnabled(false, false);
            chart.setPanEnabled(false);
            chart.setBackgroundColor(Color.WHITE);
            chart.setShowLegend(false);
            chart.setMarginsDip(15, 30, 30, 20);
            chart.setLabelsTextSizeSp(8);
            chart.setPointSizeDip(2);
            chart.setShowGridX(true);
            chart.setShowGridX(true);

            renderer.setAxesColor(mContext.getResources().getColor(R.color.text_light));
        }
    }
}
