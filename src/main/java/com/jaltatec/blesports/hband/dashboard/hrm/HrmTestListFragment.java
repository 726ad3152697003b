/*
 * Lists heart-rate records in a pull-to-load-more list with pull-to-refresh turned off.
 * HrmTestActivity supplies the newest records through update, which keeps the list and attaches a
 * new adapter over it. Reaching the end calls onLoadMore, which fetches up to ten records older
 * than the last one shown and appends them to the same list. On a later pass of the main looper,
 * it then tells the adapter about the inserted range and ends the loading state.
 */
package com.jaltatec.blesports.hband.dashboard.hrm;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jaltatec.blesports.R;
import com.jaltatec.blesports.db.HrmTestEntity;
import com.jaltatec.library.utils.DateUtil;
import com.jaltatec.library.utils.zhy.L;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HrmTestListFragment extends Fragment {

    @BindView(R.id.list)
    PullLoadMoreRecyclerView recyclerView;

    /**
     * Shared by the adapter and onLoadMore; null until update is called.
     */
    private List<HrmTestEntity> hrmList;

    public HrmTestListFragment() {
    }

    public static HrmTestListFragment newInstance() {
        L.c();
        return new HrmTestListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hband_hrm_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        recyclerView.setLinearLayout();
        recyclerView.setPullRefreshEnable(false);

        recyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Captured before addAll: with 10 records shown and 7 loaded, items 10 to 16 are
                // reported as inserted.
                final int insertPosition = hrmList.size();
                // The last item is the oldest because the list is sorted newest first, so its time
                // is the cursor for the next page.
                String time = hrmList.get(hrmList.size() - 1).getTime();
                final List<HrmTestEntity> datas = HrmTestBiz.getInstance().get10HrmDataBefore(time);
                hrmList.addAll(datas);
                // Posting with zero delay runs the notify and the completion after onLoadMore has
                // returned.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.getRecyclerView().getAdapter().notifyItemRangeInserted(insertPosition, datas.size());
                        recyclerView.setPullLoadMoreCompleted();
                    }
                }, 0);
            }
        });
    }

    public void update(List<HrmTestEntity> datas) {
        // The passed list is kept, not copied, so later pages are appended into the caller's list.
        this.hrmList = null == datas ? new ArrayList<HrmTestEntity>() : datas;
        // A new adapter on each call makes the list redraw from the new data.
        recyclerView.setAdapter(new HrmListAdapter());
    }

    class HrmListAdapter extends RecyclerView.Adapter<HrmListAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hband_hrm_test_list_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            HrmTestEntity info = hrmList.get(position);
            Date date = DateUtil.parseCompatDateTimeString(info.getTime());
            // Shown as month-day hours:minutes inside the test_time string.
            viewHolder.startTime.setText(getActivity().getString(R.string.test_time, DateUtil.format(date, "MM-dd HH:mm")));
            viewHolder.hrm.setText(info.getBpm() + "");
        }

        @Override
        public int getItemCount() {
            return hrmList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView startTime;
            TextView hrm;

            public ViewHolder(View view) {
                super(view);
                this.startTime = view.findViewById(R.id.tv_time);
                this.hrm = view.findViewById(R.id.tv_hrm_value);
            }
        }
    }
}
