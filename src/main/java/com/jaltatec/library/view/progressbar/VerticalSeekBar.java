/*
 * Turns a SeekBar on its side. Measurement and size changes reach the superclass with width and
 * height swapped, drawing rotates the canvas by -90 degrees, and touches are mapped from the
 * vertical position so that the top is max and the bottom is 0.
 */
package com.jaltatec.library.view.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.jaltatec.library.utils.zhy.L;

public class VerticalSeekBar extends SeekBar {

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The superclass receives height as width, so it sizes its horizontal track along this
        // view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec,
                                          int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());//重点语句
        // 宽高互换，相当于翻转了90度
    }

    protected void onDraw(Canvas c) {
        c.rotate(-90);
        c.translate(-getHeight(), 0);//注意在执行translate方法“移动画布”时，
        // 画布左上角的顶点作为所画图的0,0位置，因此需要矫正画布位置
        // 旋转后宽度和高度互换，所以使用高度
        Log.i("getHeight()", ""+getHeight());

        super.onDraw(c);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled bar does not consume touches.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                // With max 100 and height 400, a touch at y 100 gives 100 - 25 = 75; touches above
                // or below the view go outside 0..max, and setProgress clamps them.
                setProgress(getMax() - (int) ( getMax() * (event.getY())/getHeight()));
                if(L.isDebug)L.i("Progress", ""+getProgress());
                // Re-runs onSizeChanged with the current size, which passes the swapped dimensions
                // to the superclass again after the progress change.
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                if(L.isDebug)L.i("getWidth()", ""+getWidth());
                if(L.isDebug)L.i("getHeight()", ""+getHeight());
                break;

            default:
                break;
        }
        // Once the bar is enabled, every action is consumed, including those not handled above.
        return true;
    }
}
