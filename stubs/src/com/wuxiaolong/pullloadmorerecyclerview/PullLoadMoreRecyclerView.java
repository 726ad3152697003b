// Stand-in for the PullLoadMoreRecyclerView library: a RecyclerView asking its listener for more rows at the end, and for a refresh on a pull down at the top.
package com.wuxiaolong.pullloadmorerecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class PullLoadMoreRecyclerView extends FrameLayout {
    private final RecyclerView recyclerView;
    private PullLoadMoreListener listener;
    private boolean pullRefreshEnable = true;
    private boolean busy;
    private float downY;

    public PullLoadMoreRecyclerView(Context context) {
        this(context, null);
    }

    public PullLoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                if (dy > 0 && !busy && listener != null && !rv.canScrollVertically(1)) {
                    busy = true;
                    listener.onLoadMore();
                }
            }
        });
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setLinearLayout() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setOnPullLoadMoreListener(PullLoadMoreListener listener) {
        this.listener = listener;
    }

    /** Ends a refresh or load, so the next one can start. */
    public void setPullLoadMoreCompleted() {
        busy = false;
    }

    /**
     * A refresh starts on a 64dp pull down at the top, and no spinner or load-more footer is
     * drawn, unlike the library, which uses a SwipeRefreshLayout and a footer view.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && pullRefreshEnable && !busy && listener != null
                && !recyclerView.canScrollVertically(-1) && ev.getY() - downY > 64 * getResources().getDisplayMetrics().density) {
            busy = true;
            listener.onRefresh();
        }
        return super.onInterceptTouchEvent(ev);
    }

    public interface PullLoadMoreListener {
        void onRefresh();

        void onLoadMore();
    }
}
