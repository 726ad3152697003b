/*
 * Shows stored ECG results in a PullLoadMoreRecyclerView with pull-to-refresh off and load-more
 * on. update installs the first list, replacing null with an empty one, together with a new
 * adapter that reads ecgList directly. Each load-more fetches ten entries older than the last
 * shown time from EcgTestBiz and appends them to the same list. It then reports the inserted range
 * to the adapter on a later looper pass. update must run after onViewCreated and before any
 * load-more, since both use what is set there.
 */
package com.jaltatec.blesports.hband.dashboard.ecg;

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
import com.jaltatec.blesports.db.EcgTestEntity;
import com.jaltatec.library.utils.DateUtil;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * History of stored ECG results, newest first. Scrolling to the end loads the next ten older ones.
 */
public class EcgTestListFragment extends Fragment {
    @BindView(R.id.list)
    PullLoadMoreRecyclerView recyclerView;

    /**
     * Shared by the adapter and the load-more listener. The adapter keeps no copy, so appends here
     * are what it shows. This may be the caller's own list, which is then extended in place.
     */
    private List<EcgTestEntity> ecgList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ecg_test_list_fragment, container, false);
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
                // Start position of the new rows, read before the append. With 10 shown and 10
                // fetched, this inserts 10 items at 10. At least one entry must be shown, since
                // the cursor is read from the last one.
                final int insertStart = ecgList.size();
                // The oldest shown time is the cursor for the next older page.
                String before = ecgList.get(ecgList.size() - 1).getTime();
                final List<EcgTestEntity> list = EcgTestBiz.getInstance().get10EcgDataBefore(before);
                ecgList.addAll(list);
                // A zero delay still defers the notify and the completion to a later pass of this
                // thread's looper, after this callback returns.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.getRecyclerView().getAdapter().notifyItemRangeInserted(insertStart, list.size());
                        // Ends the loading indicator; an empty fetch inserts zero rows but still
                        // completes.
                        recyclerView.setPullLoadMoreCompleted();
                    }
                }, 0);
            }
        });
    }

    /**
     * A new adapter redraws from scratch, discarding rows appended by earlier load-more calls
     * unless they are in the new list. The view must already be bound.
     */
    public void update(List<EcgTestEntity> list) {
        ecgList = list == null ? new ArrayList<EcgTestEntity>() : list;
        recyclerView.setAdapter(new EcgListAdapter());
    }

    class EcgListAdapter extends RecyclerView.Adapter<EcgListAdapter.ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ecg_test_list_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            EcgTestEntity entity = ecgList.get(position);
            // The time is stored as a string and shown as month-day hour:minute inside the
            // test_time text.
            Date date = DateUtil.parseCompatDateTimeString(entity.getTime());
            holder.startTime.setText(getActivity().getString(R.string.test_time, DateUtil.format(date, "MM-dd HH:mm")));
            holder.hr.setText("" + entity.getHr());
            holder.hrv.setText("" + entity.getHrv());
            holder.mood.setText(EcgTestBiz.getMood(entity.getMood()));
            holder.stress.setText(EcgTestBiz.getStress(entity.getStress()));
        }

        @Override
        public int getItemCount() {
            return ecgList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView startTime;
            TextView hr;
            TextView hrv;
            TextView mood;
            TextView stress;

            ViewHolder(View view) {
                super(view);
                startTime = view.findViewById(R.id.tv_time);
                hr = view.findViewById(R.id.tv_hr_value);
                hrv = view.findViewById(R.id.tv_hrv_value);
                mood = view.findViewById(R.id.tv_mood_value);
                stress = view.findViewById(R.id.tv_stress_value);
            }
        }
    }
}
