// Stand-in for the MagicIndicator library: lays out the adapter's tab titles in a row and moves the selection among them.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.ArrayList;
import java.util.List;

public class CommonNavigator extends FrameLayout {
    private final LinearLayout row;
    private final List<IPagerTitleView> titles = new ArrayList<>();
    private CommonNavigatorAdapter adapter;
    private IPagerIndicator indicator;
    private boolean adjustMode;
    private boolean reselectWhenLayout;
    private int selected = -1;

    public CommonNavigator(Context context) {
        super(context);
        // A plain LinearLayout, so titles wider than the navigator are cut off when adjust mode is
        // off, unlike the library, which puts them in a HorizontalScrollView that can scroll.
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** true: the titles share the width evenly; false: each takes its own width. */
    public void setAdjustMode(boolean adjustMode) {
        this.adjustMode = adjustMode;
    }

    /** true: the selected title is told again after each layout that changes the size. */
    public void setReselectWhenLayout(boolean reselectWhenLayout) {
        this.reselectWhenLayout = reselectWhenLayout;
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        this.adapter = adapter;
        row.removeAllViews();
        titles.clear();
        if (indicator instanceof View) removeView((View) indicator);
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = adapter.getTitleView(getContext(), i);
            titles.add(title);
            row.addView((View) title, adjustMode
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            if (i != selected) title.onDeselected(i, count);
        }
        if (selected >= count) selected = -1;
        if (selected >= 0) titles.get(selected).onSelected(selected, count);
        indicator = adapter.getIndicator(getContext());
        if (indicator instanceof View) addView((View) indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public CommonNavigatorAdapter getAdapter() {
        return adapter;
    }

    public void onPageSelected(int position) {
        if (position < 0 || position >= titles.size() || position == selected) return;
        int count = titles.size();
        if (selected >= 0) {
            titles.get(selected).onLeave(selected, count, 1f, position > selected);
            titles.get(selected).onDeselected(selected, count);
        }
        titles.get(position).onEnter(position, count, 1f, position > selected);
        titles.get(position).onSelected(position, count);
        selected = position;
        if (indicator != null) indicator.onPageSelected(position);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed && reselectWhenLayout && selected >= 0) {
            titles.get(selected).onSelected(selected, titles.size());
        }
    }
}
