/*
 * Draws a battery icon over the TextView's own text: an outlined body, a filled terminal on the
 * right, and an inner bar whose length follows percent. All geometry comes from layout_width and
 * layout_height, which are read once from XML rather than taken from the measured size. For that
 * reason the coordinates only make sense when both are fixed sizes; MATCH_PARENT (-1) or
 * WRAP_CONTENT (-2) give negative edges. setPercent stores the value and invalidates, and onDraw
 * then paints the border before the bar.
 */
package com.jaltatec.library.view.battery;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltatec.library.utils.zhy.L;
import com.jaltatec.library.view.R;

public class BatteryIndicator extends TextView {

    private int powerColor;
    private int borderColor;
    private final Paint paint;
    private int borderStroke;
    private int percent;
    private int width;
    private int height;

    /**
     * percent is not clamped, so values above 100 push the bar past the border and negative values
     * end it left of its start.
     */
    public void setPercent(int percent) {
        this.percent = percent;
        invalidate();
    }
    private static final String percentSuffix = "%";

    public BatteryIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context,attrs);
        paint = new Paint();
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.batteryIndicator);


        powerColor = typedArray.getColor(R.styleable.batteryIndicator_powerColor, Color.GREEN);
        // getDimensionPixelOffset truncates the dimension to whole pixels; the default of 2 is in
        // raw pixels.
        borderStroke = typedArray.getDimensionPixelOffset(R.styleable.batteryIndicator_borderStrokeWidth, 2);
        borderColor = typedArray.getColor(R.styleable.batteryIndicator_borderColor, Color.GREEN);
        width = typedArray.getLayoutDimension(R.styleable.batteryIndicator_android_layout_width, ViewGroup.LayoutParams.MATCH_PARENT);
        height = typedArray.getLayoutDimension(R.styleable.batteryIndicator_android_layout_height, ViewGroup.LayoutParams.MATCH_PARENT);

        typedArray.recycle();


    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBorder(canvas);
        drawPowerPercent(canvas);
        if(L.isDebug) L.d("onDraw: getwidth()=" + getWidth() + " ,getheight()=" + getHeight());
    }

    private void drawBorder(Canvas canvas) {
        // The stroke is centred on the rectangle's edges, so insetting by half the stroke keeps it
        // inside the view, and the right edge also leaves room for the terminal; for example,
        // width 100 and stroke 2 give left 1 and right 97.
        Rect rectangleToFill = new Rect(borderStroke / 2, borderStroke / 2, width -borderStroke - borderStroke / 2, height - borderStroke / 2);
        paint.setColor(borderColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderStroke);
        canvas.drawRect(rectangleToFill, paint);

        // The terminal is a stroke-wide block at the far right covering the middle half of the
        // height; height 40 gives y from 10 to 30.
        Rect rightborder = new Rect(width - borderStroke , height / 4, width, height * 3/4);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(rightborder, paint);
    }

    private void drawPowerPercent(Canvas canvas) {
        // With width 100, stroke 2 and percent 50: widthmax = 100 - 6 - 2 = 92, right = 3 +
        // round(46) = 49, so the bar spans x from 3 to 49 inside the border.
        int widthmax = width - borderStroke * 3 - 2;
        int right = borderStroke + 1 + Math.round((float) widthmax * percent / 100);
        Rect rectangleToFill = new Rect(borderStroke + 1, borderStroke + 1, right, height - borderStroke - 1);
        paint.setColor(powerColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(rectangleToFill, paint);
    }


}
