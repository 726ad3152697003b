package com.jaltatec.library.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Hashtable;

/**
 * Places children left to right and wraps to a new line when the next child would not fit.
 * Positions computed in onMeasure are reused unchanged in onLayout.
 */
public class AutoNextLineLinearlayout extends LinearLayout {
    
    /**
     * 该类主要保存子控件的一些位置信息
     * 
     */
    private class Position {
        int left;
        int right;
        int top;
        int bottom;
    }
    
    /**
     * Keyed by child view. Entries are overwritten on each measure and never removed here.
     */
    Hashtable map = new Hashtable();
    int mLeft, mRight, mTop, mBottom;
    
    @SuppressWarnings("unchecked")
    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        /**
         * 得到此ViewGroup上级容器为其推荐的宽度
         */
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int childCount = getChildCount();

        int lineWidth = 0;
        int lineStart = 0;
        int lastTop = 0;
        int lineHeight = 0;
        mLeft = 0;
        mRight = 0;
        // The first line starts 5 pixels down, and each wrap adds the line's tallest child height plus another 5.
        mTop = 5;
        mBottom = 0;
        
        for(int i = 0; i < childCount; i++)
        {
            View child = getChildAt(i);
            /**
             * 以UNSPECIFIED模式测量子view
             */
            child.measure(0, 0);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();


            // Strict less-than, so a child that exactly fills the remaining width wraps. The test
            // takes the left edge from getPosition, so the 8-pixel gaps and both paddings count.
            if(getPosition(i - lineStart, i) + child.getMeasuredWidth() < sizeWidth - getPaddingRight())
            {
                // i - lineStart is the number of children already on this line, since lineStart is
                // the index of the line's first child.
                mLeft = getPosition(i - lineStart,i);
                mRight = mLeft + child.getMeasuredWidth();
                lineWidth += childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }
            else
            {
                mLeft = getPaddingLeft();
                mRight = child.getMeasuredWidth() + mLeft;
                // 换行：从上一行的顶部往下移动上一行最高子view的高度
                mTop = lastTop + lineHeight + 5;
                lineStart = i;
                lineWidth = childWidth;
                lineHeight = childHeight;
            }
            mBottom = mTop + child.getMeasuredHeight();
            lastTop = mTop;
            Position pos = new Position();

            pos.left = mLeft;
            // Only the top is shifted down by 3, so each child is laid out 3 pixels shorter than
            // its measured height.
            pos.top = mTop + 3;
            pos.right = mRight;
            pos.bottom = mBottom;
            map.put(child, pos);
        }
        // The height is the bottom of the last line's tallest child, so with no children it is 0.
        // heightMeasureSpec is never consulted.
        setMeasuredDimension(sizeWidth, childCount == 0 ? 0 : mTop + lineHeight);

    }
    @Override protected LayoutParams generateDefaultLayoutParams()
    {
        return new LayoutParams(0,0);
    }
    
    @SuppressWarnings("unchecked")
    @Override protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        int childCount = getChildCount();
        
        for(int i = 0; i < childCount; i++)
        {
            View child = getChildAt(i);
            Position pos = (Position) map.get(child);//这里是从hashtable中以键值对的键取到值，所以onmeasure和onlayout使用的键要相同
            // A child added since the last measure has no entry yet and is skipped.
            if(pos != null) {
                child.layout(pos.left, pos.top, pos.right, pos.bottom);
            }else {
                Log.i("MyLayout", "error");
            }

        }
    }
    
    public AutoNextLineLinearlayout(Context context, int defStyleAttr, int defStyleRes)
    {
        super(context);
    }
    
    public AutoNextLineLinearlayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public AutoNextLineLinearlayout(Context context)
    {
        super(context);
    }
    
    // 计算本行中第index个子view的左边距：前count个可见子view的宽度之和加上间距
    public int getPosition(int count, int index) {
        if(count > 0) {
            if(getChildAt(index-1).getVisibility()==View.GONE) {
                return getPosition(count-1, index-1);
            }
            return getPosition(count - 1, index - 1) + getChildAt(index - 1).getMeasuredWidth() + 8;
        }else {
            return getPaddingLeft();
        }
    }
}
