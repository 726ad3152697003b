/*
 * Shows stored temperature results in a PullLoadMoreRecyclerView with pull-to-refresh off and
 * load-more on. update sets thermoList, using an empty list for null, and installs a fresh adapter
 * that reads that list directly. Each load-more asks ThermoTestBiz for ten entries older than the
 * last shown time, appends them, and reports the inserted range on a later looper pass. update
 * must follow onViewCreated and precede any load-more.
 */
package com.jaltatec.blesports.hband.dashboard.thermo;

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
import com.jaltatec.blesports.db.ThermoTestEntity;
import com.jaltatec.library.utils.DateUtil;
import com.jaltatec.library.utils.trinea.StringUtils;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * History of stored temperature results, newest first. Scrolling to the end loads the next ten
 * older ones.
 */
public class ThermoTestListFragment extends Fragment {
    @BindView(R.id.list)
    PullLoadMoreRecyclerView recyclerView;

    /**
     * The adapter and the load-more listener both read this list. It may be the caller's own list,
     * which load-more then extends in place.
     */
    private List<ThermoTestEntity> thermoList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hband_thermo_list_fragment, container, false);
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
                // Taken before the append, so it is where the new rows begin. Reading the cursor
                // needs at least one entry already shown.
                final int insertStart = thermoList.size();
                // The oldest shown time is the cursor for the next older page.
                String before = thermoList.get(thermoList.size() - 1).getTime();
                final List<ThermoTestEntity> list = ThermoTestBiz.getInstance().get10DataBefore(before);
                thermoList.addAll(list);
                // Zero delay still runs the notify and the completion after this callback returns,
                // on this thread's looper.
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

    public void update(List<ThermoTestEntity> list) {
        // Replacing the adapter redraws the list from scratch; recyclerView must already be bound.
        thermoList = list == null ? new ArrayList<ThermoTestEntity>() : list;
        recyclerView.setAdapter(new ThermoListAdapter());
    }

    class ThermoListAdapter extends RecyclerView.Adapter<ThermoListAdapter.ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hband_thermo_test_list_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            ThermoTestEntity entity = thermoList.get(position);
            Date date = DateUtil.parseCompatDateTimeString(entity.getTime());
            holder.startTime.setText(getActivity().getString(R.string.test_time, DateUtil.format(date, "MM-dd HH:mm")));
            // One decimal place, so a stored 36.57 shows as 36.6.
            holder.temp.setText(StringUtils.formatUS("%.1f", entity.getTemp()));
        }

        @Override
        public int getItemCount() {
            return thermoList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView startTime;
            TextView temp;

            ViewHolder(View view) {
                super(view);
                startTime = view.findViewById(R.id.tv_time);
                temp = view.findViewById(R.id.tv_hrm_value);
            }
        }
    }
}
