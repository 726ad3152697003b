/*
 * Blood-oxygen card of the dashboard. updateSpo2 scans the comma-separated records of an
 * HrmIntervalEntity and keeps the SpO2 values between 70 and 100. It shows their max, min and
 * integer average, or dashes when none remain, then passes the entity to Spo2Chart, which plots
 * the same filtered values by time of day. getSpo2 is the parser both of them use.
 */
package com.jaltatec.blesports.hband.dashboard;

import android.content.Context;
import android.content.Intent;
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
import com.jaltatec.blesports.hband.dashboard.spo2.Spo2TestActivity;
import com.jaltatec.library.utils.ViewUtil;

import org.achartengine.chart.PointStyle;

/**
 * Shows the day's blood oxygen: max, min and average above a chart, all from the bpm_array of the
 * day's HrmIntervalEntity, whose records carry SpO2 as a sixth field (h:m:bpm:sbp:dbp:spo2).
 * Readings outside 70..100 are left out, as in the spot test.
 */
public class Spo2Fragment extends Fragment {
    @BindView(R.id.tv_max_bpm)
    TextView maxSpo2Tv;
    @BindView(R.id.tv_min_bpm)
    TextView minSpo2Tv;
    @BindView(R.id.tv_avg_bpm)
    TextView avgSpo2Tv;
    private Spo2Chart chart;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hband_spo2_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ButterKnife.bind(this, view);
        chart = new Spo2Chart(getActivity(), view.findViewById(R.id.hrm_chart));
    }

    @OnClick(R.id.tv_hrm_test)
    public void onStartBtnClicked() {
        startActivity(new Intent(getActivity(), Spo2TestActivity.class));
    }

    public void updateSpo2(HrmIntervalEntity entity) {
        int max = 0;
        // Starts above any accepted reading, so the first valid value replaces it.
        int min = 1000;
        int total = 0;
        int count = 0;
        if (entity != null) {
            // An empty bpm_array splits into one empty record, which has no SpO2 field and is
            // skipped.
            for (String record : entity.getBpm_array().split(",")) {
                int spo2 = getSpo2(record);
                // Records without an SpO2 field give 0 and are dropped here.
                if (spo2 < 70 || spo2 > 100) {
                    continue;
                }
                max = Math.max(max, spo2);
                min = Math.min(min, spo2);
                total += spo2;
                count++;
            }
        }
        if (count > 0) {
            maxSpo2Tv.setText(max + "");
            minSpo2Tv.setText(min + "");
            // Integer average: 97, 98 and 98 give 293 / 3 = 97.
            avgSpo2Tv.setText(total / count + "");
        } else {
            ViewUtil.setDash(maxSpo2Tv, minSpo2Tv, avgSpo2Tv);
        }
        // Redrawn even for a null entity; Spo2Chart then adds no points.
        chart.update(entity);
    }

    /**
     * 0 when the record has no SpO2 field.
     */
    static int getSpo2(String record) {
        // For example, "7:30:72:120:80:98" yields 98 from the sixth field; a non-numeric sixth
        // field throws NumberFormatException.
        String[] fields = record.split(":");
        return fields.length > 5 ? Integer.parseInt(fields[5]) : 0;
    }

    /**
     * One series of the day's valid readings over minutes since midnight, on a fixed 70..100 scale.
     */
    static class Spo2Chart extends HrmFragment.HrmChart {
        public Spo2Chart(Context context, ViewGroup layout) {
            super(context, layout, 1);
        }

        @Override
        protected void setSeriesData(HrmIntervalEntity data) {
            if (data == null) {
                return;
            }
            for (String record : data.getBpm_array().split(",")) {
                int spo2 = getSpo2(record);
                if (spo2 >= 70 && spo2 <= 100) {
                    String[] fields = record.split(":");
                    // Hour and minute from the first two fields place the reading on the time
                    // axis.
                    getXYSeries(0).add(getXIndex(Integer.parseInt(fields[0]), Integer.parseInt(fields[1])), spo2);
                }
            }
        }

        @Override
        protected void setSeries(Series series) {
            series.setColor(mContext.getResources().getColor(R.color.blue));
            series.setFillPoints(true);
            series.setPointStyle(PointStyle.CIRCLE);
            series.setLineWidthDip(0.5f);
        }

        @Override
        protected void setYLabel(YLabel yLabel) {
            super.setYLabel(yLabel);
            yLabel.setCount(6);
            // Fixed scale of 70 to 101, so a reading of 100 sits just below the top edge.
            setYAxisMin(70);
            setYAxisMax(101);
        }
    }
}
