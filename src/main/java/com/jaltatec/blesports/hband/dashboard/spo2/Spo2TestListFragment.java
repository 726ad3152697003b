/*
 * Lists saved SpO2 records and loads older ones on demand. The activity calls update with the
 * first batch; it stores the list and installs a fresh adapter that reads that same list. Pulling
 * to load more asks get10Spo2DataBefore for records keyed by the last shown row's time, appends
 * them, then notifies the adapter of the inserted range. Pull-to-refresh is turned off, so after
 * update only loading more changes the list.
 */
package com.jaltatec.blesports.hband.dashboard.spo2;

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
import com.jaltatec.blesports.hband.dashboard.hrm.HrmTestBiz;
import com.jaltatec.library.utils.DateUtil;
import com.jaltatec.library.utils.zhy.L;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class Spo2TestListFragment extends Fragment {
  @BindView(R.id.list)
  PullLoadMoreRecyclerView recyclerView;

  /**
   * Shared by this fragment and its adapter; null until update runs.
   */
  private List<HrmTestEntity> spo2List;

  public Spo2TestListFragment() {
  }

  public static Spo2TestListFragment newInstance() {
    L.c();

    return new Spo2TestListFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.hband_spo2_list_fragment, container, false);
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
        // Example: with 10 rows shown and 4 fetched, insertStart is 10 and the notify covers
        // positions 10 to 13.
        final int insertStart = spo2List.size();

        String fetchAfter = spo2List.get(spo2List.size() - 1).getTime();
        final List<HrmTestEntity> list = HrmTestBiz.getInstance().get10Spo2DataBefore(fetchAfter);
        spo2List.addAll(list);

        // The notify and completion calls are posted to the current thread's looper, so they run
        // after this callback returns.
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

  public void update(List<HrmTestEntity> spo2List) {
    // A null list becomes an empty one, so getItemCount never sees null after update.
    if (spo2List == null) {
      spo2List = new ArrayList<>();
    }

    this.spo2List = spo2List;

    // A new adapter each time makes the view bind every row again from the replaced list.
    recyclerView.setAdapter(new Spo2ListAdapter());
  }

  class Spo2ListAdapter extends RecyclerView.Adapter<Spo2ListAdapter.ViewHolder> {

    class ViewHolder extends RecyclerView.ViewHolder {
      TextView startTime;
      TextView spo2;

      public ViewHolder(View itemView) {
        super(itemView);
        startTime = itemView.findViewById(R.id.tv_time);
        spo2 = itemView.findViewById(R.id.tv_spo2_value);
      }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.hband_spo2_test_list_item, parent, false);
      return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
      HrmTestEntity hrmTest = spo2List.get(position);

      java.util.Date date = DateUtil.parseCompatDateTimeString(hrmTest.getTime());
      // Rows use a shorter month-day hour:minute format than the summary fragment's label.
      String startTime = getActivity().getString(R.string.test_time, DateUtil.format(date, "MM-dd HH:mm"));
      holder.startTime.setText(startTime);
      holder.spo2.setText(hrmTest.getSpo2() + "");
    }

    @Override
    public int getItemCount() {
      return spo2List.size();
    }
  }
}
