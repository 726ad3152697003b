/*
 * Shows blood-pressure data from one HrmIntervalEntity as a max/min/average summary and as a
 * chart. The entity's bpm_array string is a comma-separated list of colon-separated records, and
 * field 2 of each record is a weight used as a cut-off. update or updateBp sends the same entity
 * to two places: updateBpInfo reads fields 3 and 4 to fill the three text views, and BpChart turns
 * each record into points on six series. onViewCreated must run first, because it binds the views
 * and creates bpChart.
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
import com.jaltatec.blesports.hband.dashboard.bp.BpTestActivity;
import com.jaltatec.blesports.hband.setting.device.HrmConfig;
import com.jaltatec.library.utils.ViewUtil;
import com.jaltatec.library.utils.zhy.L;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.BasicStroke;
import org.achartengine.template.LineBarChartBase;

public class BpFragment extends Fragment{
    @BindView(R.id.bp_info)
    View areaBpInfo;
    /**
     * This is the same view, R.id.bp_chart, that initBpChart uses as the container for the chart.
     */
    @BindView(R.id.bp_chart)
    View areaBpChart;

    @BindView(R.id.tv_bp_test)
    TextView testBpBtn;

    @BindView(R.id.tv_max_bp_value)
    TextView maxBpTv;
    @BindView(R.id.tv_min_bp_value)
    TextView minBpTv;
    @BindView(R.id.tv_avg_bp_value)
    TextView avgBpTv;

    /**
     * Created in onViewCreated and reused on every update. Each update clears its old series and
     * refills them.
     */
    private BpChart bpChart;

    public BpFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hband_bp_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Binding fills the annotated view fields. showTestHrmBtn and updateBpInfo need them, so
        // this step must come before either is called.
        ButterKnife.bind(this, view);

        initBpChart(view);
        initView();
    }

    /**
     * GONE takes the button out of the layout, so it uses no space when hidden.
     */
    public void showTestHrmBtn(boolean showTestHrmBtn) {
        if(showTestHrmBtn) {
            testBpBtn.setVisibility(View.VISIBLE);
        } else {
            testBpBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void update(HrmIntervalEntity entity) {
        updateBp(entity);
    }

    private void initBpChart(View view) {
        ViewGroup chart = view.findViewById(R.id.bp_chart);
        // The six series are: 0 for normal systolic, 1 for normal diastolic, 2 for systolic at or
        // above the alarm value, 3 for diastolic at or above it, and 4 and 5 for the two dashed
        // alarm lines.
        bpChart = new BpChart(getActivity(), chart, 6);
    }

    /**
     * The text summary is updated before the chart. Both steps accept a null entity and fall back
     * to an empty display.
     */
    public void updateBp(HrmIntervalEntity entity) {
        updateBpInfo(entity);
        updateBpChart(entity);
    }

    private void updateBpInfo(HrmIntervalEntity entity) {
        // A null entity or an empty bpm_array string shows placeholders instead of numbers.
        if(entity == null || entity.getBpm_array().length() == 0) {
            clearBpInfo();
        } else {
            final String[] bpArray = entity.getBpm_array().split(",");
            int maxValueSbp = 0;
            // Max values start at 0 and min values start at 1000, so the first record that is kept
            // replaces them.
            int minValueSbp = 1000;
            int sumValueSbp = 0;

            int maxValueDbp = 0;
            int minValueDbp = 1000;
            int sumValueDbp = 0;


            int count = 0;
            for(int i=0;i<bpArray.length;i++) {
                final String[] arrays = bpArray[i].split(":");
                // Records with fewer than five fields are skipped before any parsing, so a short
                // record can't cause an index error here.
                if(arrays.length < 5) continue;

                int weight = Integer.parseInt(arrays[2]);
                int sbp = Integer.parseInt(arrays[3]);
                int dbp = Integer.parseInt(arrays[4]);
                // The numbers are parsed before the weight check. A record with a non-numeric
                // field throws NumberFormatException even if its weight would have led to it being
                // skipped.
                if(weight < 30) continue;

                // Systolic and diastolic extremes are tracked separately. The "max" text can pair
                // a systolic value and a diastolic value that come from different records.
                if(maxValueSbp < sbp) {
                    maxValueSbp = sbp;
                }

                if(minValueSbp > sbp) {
                    minValueSbp= sbp;
                }

                sumValueSbp += sbp;

                if(maxValueDbp < dbp) {
                    maxValueDbp = dbp;
                }

                if(minValueDbp > dbp) {
                    minValueDbp= dbp;
                }

                sumValueDbp += dbp;

                count++;
            }

            // Example with "8:30:50:120:80,9:00:20:140:90,10:15:40:130:70": the second record has
            // weight 20, so it is skipped. That gives max 130/80, min 120/70 and average 250/2=125
            // over 150/2=75, shown as "125/75".
            if(count > 0) {
                maxBpTv.setText(maxValueSbp + "/" + maxValueDbp);
                minBpTv.setText(minValueSbp + "/" + minValueDbp);
                // Integer division cuts the fraction off, so systolic values summing to 251 over 2
                // records show as 125.
                avgBpTv.setText(sumValueSbp/count + "/" + sumValueDbp/count);
            } else {
                clearBpInfo();
            }
        }
    }

    /**
     * Used both when there is no data and when every record was skipped, so all three values reset
     * together.
     */
    private void clearBpInfo() {
        ViewUtil.setDash(maxBpTv, minBpTv, avgBpTv);
    }

    private void updateBpChart(HrmIntervalEntity entity) {
        bpChart.update(entity);
    }

    private void initView() {

    }

    @OnClick(R.id.tv_bp_test)
    public void onStartBtnClicked() {
        // Uses getActivity(), so the fragment must be attached to an activity when the button is
        // clicked.
        startActivity(new Intent(getActivity(), BpTestActivity.class));
    }

    /**
     * Shows or hides the info area and the chart area together, so the two never end up in
     * different states.
     */
    private void showAreaBp(boolean showBp) {
        if(showBp) {
            areaBpInfo.setVisibility(View.VISIBLE);
            areaBpChart.setVisibility(View.VISIBLE);
        } else {
            areaBpInfo.setVisibility(View.GONE);
            areaBpChart.setVisibility(View.GONE);
        }
    }

    /**
     * Reuses the chart setup of HrmFragment.HrmChart. It overrides how the series are filled and
     * styled for blood pressure.
     */
    class BpChart extends HrmFragment.HrmChart {
        public BpChart(Context context, ViewGroup layout, int seriesAmount) {
            super(context, layout, seriesAmount);
        }

        @Override
        public void update(HrmIntervalEntity entity) {
            // Every series is emptied first. Without this, points from earlier entities would stay
            // on the chart next to the new ones.
            for(int i = 0; i<seriesAmount; i++) {
                getXYSeries(i).clear();
            }
            setSeriesData(entity);
            // Called only after all series are filled, so the chart redraws once with the finished
            // data.
            notifyChange();
        }

        @Override
        protected void setSeriesData(HrmIntervalEntity entity) {
            if(entity != null && entity.getBpm_array().length() > 0) {
                int sbpAlarmValue = HrmConfig.getSbpAlarmValue();
                // Each alarm line is two points at the same y value, from x=0 to getXIndex(24),
                // which draws a flat dashed line across the day.
                getXYSeries(4).add(0, sbpAlarmValue);
                getXYSeries(4).add(getXIndex(24), sbpAlarmValue);
                int dbpAlarmValue = HrmConfig.getDbpAlarmValue();
                getXYSeries(5).add(0, dbpAlarmValue);
                getXYSeries(5).add(getXIndex(24), dbpAlarmValue);

                if(L.isDebug) {
                    L.d("sbpAalrmValue=%d, dbpAlarmValue=%d", sbpAlarmValue, dbpAlarmValue);
                }

                final String[] bpArray = entity.getBpm_array().split(",");
                int max = 0;
                int min = 1000;
                int count = 0;
                for(int i=0;i<bpArray.length;i++) {
                    final String[] arrays = bpArray[i].split(":");
                    // Fields 0 to 2 are parsed before any length check, so every record here needs
                    // at least three numeric fields. Points are only added when sbp and dbp are
                    // also present and the weight is 30 or more, as in the numbers above.
                    int hours = Integer.parseInt(arrays[0]);
                    int minutes = Integer.parseInt(arrays[1]);
                    int weight = Integer.parseInt(arrays[2]);
                    // The x position is computed from fields 0 and 1 for every record, including
                    // records that are then left off the chart.
                    int xValue = getXIndex(hours, minutes);
                    // This uses the same filter as updateBpInfo: at least five fields and a weight
                    // of 30 or more.
                    if(arrays.length > 4 && weight >= 30) {
                        int sbp = Integer.parseInt(arrays[3]);
                        int dbp = Integer.parseInt(arrays[4]);

                        if(max < sbp) {
                            max = sbp;
                        }

                        // Only diastolic values above 30 can lower the axis minimum. This matches
                        // the later rule that values of 30 or below are not plotted.
                        if(min > dbp && dbp > 30) {
                            min = dbp;
                        }

                        // Each systolic value goes into series 0 or series 2, and the other series
                        // gets Double.MAX_VALUE at the same x. For example, with an alarm value of
                        // 140, 150 goes into series 2 and 120 goes into series 0. A value of 30 or
                        // below puts Double.MAX_VALUE in both.
                        if(sbp <= 30) {
                            getXYSeries(0).add(xValue, Double.MAX_VALUE);
                            getXYSeries(2).add(xValue, Double.MAX_VALUE);
                        } else if(sbp < sbpAlarmValue) {
                            getXYSeries(0).add(xValue, sbp);
                            getXYSeries(2).add(xValue, Double.MAX_VALUE);
                        } else {
                            getXYSeries(0).add(xValue, Double.MAX_VALUE);
                            getXYSeries(2).add(xValue, sbp);
                        }

                        // Diastolic values follow the same split between series 1 and 3, using the
                        // diastolic alarm value.
                        if(dbp <= 30) {
                            getXYSeries(1).add(xValue, Double.MAX_VALUE);
                            getXYSeries(3).add(xValue, Double.MAX_VALUE);
                        } else if(dbp < dbpAlarmValue) {
                            getXYSeries(1).add(xValue, dbp);
                            getXYSeries(3).add(xValue, Double.MAX_VALUE);
                        } else {
                            getXYSeries(1).add(xValue, Double.MAX_VALUE);
                            getXYSeries(3).add(xValue, dbp);
                        }

                        count++;
                    }
                }

                // The axis top is raised to the alarm value so that the dashed systolic line stays
                // in view.
                if(max < sbpAlarmValue) {
                    max = sbpAlarmValue;
                }

                if(count > 0) {
                    // Example: a highest systolic value of 130 and an alarm value of 140 give an
                    // axis top of 145, and a lowest diastolic value of 70 gives a bottom of 65.
                    // When no records are kept, the axis range is left unchanged.
                    setYAxisMax(max+5);
                    setYAxisMin(min-5);
                }
            } else {
                // With no data, only series 2 is passed to addEmptyData. The alarm lines are not
                // drawn.
                addEmptyData(getXYSeries(2));
            }
        }

        @Override
        protected void setSeries(LineBarChartBase<HrmIntervalEntity>.Series series) {
            // Series 0 and 1 draw normal readings in blue and green. Series 2 and 3 both use red,
            // so readings at or above an alarm value look the same whether they are systolic or
            // diastolic.
            if(series.getIndex() == 0) {
                series.setColor(mContext.getResources().getColor(R.color.blue));
                series.setFillPoints(true);
                series.setPointStyle(PointStyle.CIRCLE);
                series.setLineWidthDip(0.5f);
            } else if(series.getIndex() == 1) {
                series.setColor(mContext.getResources().getColor(R.color.green));
                series.setFillPoints(true);
                series.setPointStyle(PointStyle.CIRCLE);
                series.setLineWidthDip(0.5f);
            } else if(series.getIndex() == 2) {
                series.setColor(mContext.getResources().getColor(R.color.red));
                series.setFillPoints(true);
                series.setPointStyle(PointStyle.CIRCLE);
                series.setLineWidthDip(0.5f);
            } else if(series.getIndex() == 3) {
                series.setColor(mContext.getResources().getColor(R.color.red));
                series.setFillPoints(true);
                series.setPointStyle(PointStyle.CIRCLE);
                series.setLineWidthDip(0.5f);
            } else if(series.getIndex() == 4) {
                series.setColor(mContext.getResources().getColor(R.color.hrm_primary));
                series.setLineStyle(BasicStroke.DASHED);
            } else if(series.getIndex() == 5) {
                series.setColor(mContext.getResources().getColor(R.color.hrm_primary));
                series.setLineStyle(BasicStroke.DASHED);
            }
        }
    }
}
