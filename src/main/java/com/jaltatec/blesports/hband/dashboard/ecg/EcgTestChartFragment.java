/*
 * Runs the ECG test from one button and plots incoming samples. A click starts a test only while
 * BLE is connected: it clears the host EcgTestActivity and the chart, then asks BleHrmOperation to
 * reset, enable ECG notifications and send the start command, in that order, before setting
 * testing. A click while testing calls doStop instead. The testing flag is the state the host
 * reads. updateChart hands sample batches to the nested EcgChart, which pages the x axis by sample
 * number and fits the y axis to what it has seen.
 */
package com.jaltatec.blesports.hband.dashboard.ecg;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jaltatec.blesports.BleSportsApplication;
import com.jaltatec.blesports.R;
import com.jaltatec.blesports.hrm.BleHrmOperation;

import org.achartengine.model.XYSeries;
import org.achartengine.template.LineBarChartBase;

/**
 * Starts and stops the ECG test on the watch and draws the live waveform. The button toggles
 * between start and stop.
 */
public class EcgTestChartFragment extends Fragment {
    @BindView(R.id.btn_start)
    TextView startBtn;

    /**
     * Exists only after onViewCreated, so updateChart and the button path must not run before the
     * view is created.
     */
    private EcgChart chart;
    /**
     * Read from the SDK threads by EcgTestActivity.
     */
    private volatile boolean testing;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ecg_test_chart_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        chart = new EcgChart(getActivity(), view.findViewById(R.id.ecg_chart));
    }

    public boolean isTesting() {
        return testing;
    }

    @OnClick(R.id.btn_start)
    public void onStartBtnClicked() {
        if (testing) {
            doStop();
            return;
        }
        if (!BleSportsApplication.getInstance().isBleConnected()) {
            Toast.makeText(getActivity(), R.string.connect_pedometer_first, Toast.LENGTH_SHORT).show();
            return;
        }
        ((EcgTestActivity) getActivity()).clear();
        // Sets the chart's page back to -1, so the first sample of the new test opens a fresh page
        // even if its key falls in the page still shown.
        chart.cleanUp();
        // The sample buffer is reset before the watch is told to start, so no frame is dropped.
        BleHrmOperation.getInstance().onEcgStart();
        BleHrmOperation.getInstance().enableEcgNotify(true);
        BleHrmOperation.getInstance().writeCmdOfStartEcg();
        // Flips the button's meaning, so the next click takes the stop path.
        testing = true;
        startBtn.setText(R.string.hband_stop);
    }

    public void doStop() {
        // Cleared before the stop command, whether or not BLE is connected, so the screen leaves
        // test mode even when the watch is gone.
        testing = false;
        writeStopCmd();
        startBtn.setText(R.string.start);
    }

    /**
     * Does nothing when BLE is disconnected; otherwise it sends stop before turning notifications
     * off.
     */
    public void writeStopCmd() {
        if (BleSportsApplication.getInstance().isBleConnected()) {
            BleHrmOperation.getInstance().writeCmdOfStopEcg();
            BleHrmOperation.getInstance().enableEcgNotify(false);
        }
    }

    /**
     * The samples are copied into the chart, so the caller may clear the array afterwards.
     */
    public void updateChart(SparseIntArray samples) {
        chart.update(samples);
    }

    /**
     * Sweeps like a monitor: keys are sample numbers, and each run of WINDOW samples fills the
     * screen once before the next run replaces it.
     */
    static class EcgChart extends LineBarChartBase<SparseIntArray> {
        /**
         * 2 s at 512 samples a second.
         */
        private static final int WINDOW = 1024;
        /**
         * Index of the WINDOW-sized block of sample numbers on screen. -1 means no page yet, which
         * forces the first non-negative key to open one.
         */
        private int page = -1;
        /**
         * Lowest and highest value on the current page. Each new page resets both to its first
         * value; an empty batch reuses the previous ones.
         */
        private int low;
        private int high;

        EcgChart(Context context, ViewGroup holder) {
            super(context, holder, 1, Type.LINE);
            buildChart();
        }

        @Override
        protected void setSeriesData(int position, XYSeries series, SparseIntArray samples) {
            for (int i = 0; i < samples.size(); i++) {
                int key = samples.keyAt(i);
                int value = samples.valueAt(i);
                // Key 2050 gives page 2050 / 1024 = 2. If page 1 was shown, the series is cleared
                // and the x axis becomes 2048 to 3072.
                if (key / WINDOW != page) {
                    page = key / WINDOW;
                    series.clear();
                    setXAxisMin(page * WINDOW);
                    setXAxisMax((page + 1) * WINDOW);
                    low = value;
                    high = value;
                }
                low = Math.min(low, value);
                high = Math.max(high, value);
                series.add(key, value);
            }
            // Pads the y range by a tenth of the spread, but by at least 10. Low 200 and high 700
            // give margin 50 and an axis of 150 to 750; a flat line at 300 gives 290 to 310.
            int margin = Math.max(10, (high - low) / 10);
            setYAxisMin(low - margin);
            setYAxisMax(high + margin);
        }

        @Override
        public void cleanUp() {
            super.cleanUp();
            // Reset together with the chart, so the next sample opens a new page with fresh low
            // and high.
            page = -1;
        }

        @Override
        protected void setSeries(Series series) {
            series.setColor(mContext.getResources().getColor(R.color.red));
            series.setLineWidthDip(1);
        }

        @Override
        protected void setXLabel(XLabel xLabel) {
            // No x labels: the axis only counts samples.
            xLabel.setCount(0);
        }

        @Override
        protected void setYLabel(YLabel yLabel) {
            super.setYLabel(yLabel);
            // Set after super, so this count and color replace whatever the base setup chose.
            yLabel.setCount(5);
            yLabel.setColor(mContext.getResources().getColor(R.color.text_light));
        }

        @Override
        protected void setChart(Chart chart) {
            chart.setZoomEnabled(false, false);
            chart.setPanEnabled(false);
            chart.setBackgroundColor(Color.WHITE);
            chart.setMarginsColor(Color.WHITE);
            chart.setShowLegend(false);
            chart.setMarginsDip(10, 40, 10, 10);
            chart.setLabelsTextSizeSp(8);
            chart.setShowGridX(true);
            renderer.setAxesColor(mContext.getResources().getColor(R.color.text_light));
        }
    }
}
