/*
 * Shows a list of stored blood-pressure test records, each with time, heart rate, SpO2, systolic
 * and diastolic values, and pages older records in on scroll-to-bottom. The view must be created
 * and bound before update or updateAndSetHeight is called, because both use the bound
 * recyclerView. update installs the list and a new adapter. The load-more handler then appends
 * records fetched before the last row's time and notifies the adapter of the inserted range.
 * bpList is shared by the adapter and the load-more handler.
 */
package com.jaltatec.blesports.hband.dashboard.bp;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jaltatec.blesports.R;
import com.jaltatec.blesports.db.HrmTestEntity;
import com.jaltatec.blesports.hband.dashboard.hrm.HrmTestBiz;
import com.jaltatec.library.utils.DateUtil;
import com.jaltatec.library.utils.DisplayUtil;
import com.jaltatec.library.utils.zhy.L;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BpTestListFragment extends Fragment {

    @BindView(R.id.list)
    PullLoadMoreRecyclerView recyclerView;

    /**
     * Stays null until update runs. The adapter reads it directly, so each append needs a matching
     * notify call.
     */
    private List<HrmTestEntity> bpList;

    public BpTestListFragment() {
    }

    public static BpTestListFragment newInstance() {
        L.c();
        return new BpTestListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hband_bp_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        // Pull-to-refresh is off, which is why onRefresh is empty; only load-more at the bottom is
        // active.
        recyclerView.setLinearLayout();
        recyclerView.setPullRefreshEnable(false);
        recyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // The start index is captured before appending. For example, with 20 rows shown
                // and 10 fetched, rows 20 to 29 are reported as inserted.
                final int insertStart = bpList.size();
                // The last row's time is the paging cursor. This needs a non-empty list, because
                // get(-1) throws on an empty one.
                String beforeTime = bpList.get(bpList.size() - 1).getTime();
                final List<HrmTestEntity> list = HrmTestBiz.getInstance().get10BpDataBefore(beforeTime);
                bpList.addAll(list);
                // The notify and completion calls are posted to the current thread's looper with
                // no delay, so they run after this listener call returns.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.getRecyclerView().getAdapter().notifyItemRangeInserted(insertStart, list.size());
                        recyclerView.setPullLoadMoreCompleted();
                    }
                }, 0);
            }
        });
    }

    public void update(List<HrmTestEntity> list) {
        // A null list becomes an empty one, so getItemCount and load-more never see null. A new
        // adapter is set each time, so the whole list redraws.
        bpList = list == null ? new ArrayList<HrmTestEntity>() : list;
        BpListAdapter adapter = new BpListAdapter();
        recyclerView.setAdapter(adapter);
    }

    public void updateAndSetHeight(List<HrmTestEntity> list) {
        update(list);
        // Must come after update, because the height check reads the adapter that update just
        // installed.
        setListViewHeightBasedOnChildren(recyclerView);
    }

    public void setListViewHeightBasedOnChildren(PullLoadMoreRecyclerView listView) {
        if (listView == null) {
            return;
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // An empty list collapses the view to zero height. Any records give a fixed 500 dp,
        // converted to pixels for the screen density, not a height measured from the rows.
        if (listView.getRecyclerView().getAdapter().getItemCount() == 0) {
            params.height = 0;
        } else {
            params.height = DisplayUtil.dip2px(getActivity(), 500);
        }
        //设置listView的高度
        listView.setLayoutParams(params);
    }

    class BpListAdapter extends RecyclerView.Adapter<BpListAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.hband_bp_test_list_item, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            HrmTestEntity entity = bpList.get(position);
            Date date = DateUtil.parseCompatDateTimeString(entity.getTime());
            // The stored time string is parsed, reformatted as month-day hour:minute, and placed
            // into the test_time string resource.
            String time = getActivity().getString(R.string.test_time, DateUtil.format(date, "MM-dd HH:mm"));
            holder.startTime.setText(time);
            holder.hrm.setText("" + entity.getBpm());
            holder.spo2.setText("" + entity.getSpo2());
            holder.sbp.setText("" + entity.getSbp());
            holder.dbp.setText("" + entity.getDbp());

            // A zero SpO2 hides its value, icon and unit; INVISIBLE keeps their space in the row.
            // Both branches set visibility because recycled holders may keep a previous row's
            // state.
            if (entity.getSpo2() == 0) {
                holder.spo2.setVisibility(View.INVISIBLE);
                holder.spo2Icon.setVisibility(View.INVISIBLE);
                holder.spo2Unit.setVisibility(View.INVISIBLE);
            } else {
                holder.spo2.setVisibility(View.VISIBLE);
                holder.spo2Icon.setVisibility(View.VISIBLE);
                holder.spo2Unit.setVisibility(View.VISIBLE);
            }
            // A zero systolic or diastolic value shows as two dashes, replacing the number set
            // above. No else branch is needed, since the earlier setText always resets the text.
            if(entity.getSbp()==0){
                holder.sbp.setText("--");
            }
            if(entity.getDbp()==0){
                holder.dbp.setText("--");
            }
        }

        @Override
        public int getItemCount() {
            return bpList.size();
        }

        /**
         * Caches each row's child views, looked up once when the row is inflated.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            TextView startTime;
            TextView hrm;
            TextView spo2;
            TextView sbp;
            TextView dbp;
            ImageView spo2Icon;
            TextView spo2Unit;

            public ViewHolder(View itemView) {
                super(itemView);
                startTime = itemView.findViewById(R.id.tv_time);
                hrm = itemView.findViewById(R.id.tv_hrm_value);
                spo2 = itemView.findViewById(R.id.tv_spo2_value);
                sbp = itemView.findViewById(R.id.tv_sbp_value);
                dbp = itemView.findViewById(R.id.tv_dbp_value);
                spo2Icon = itemView.findViewById(R.id.iv_spo2);
                spo2Unit = itemView.findViewById(R.id.tv_spo2_unit);
            }
        }
    }
}
