/*
 * Shows a percentage as text over a bar filled with backgroundColor whose length follows percent.
 * setPercent updates the text and the bar together, and the bar is sized from the view's current
 * width and height on each draw.
 */
package com.jaltatec.library.view.battery;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jaltatec.library.utils.zhy.L;
import com.jaltatec.library.view.R;

public class BatteryView extends TextView {

    private int backgroundColor;
    private final Paint paint;
    private int borderStroke;
    private int percent;

    public void setPercent(int percent) {
        this.percent = percent;
        // For example, 42 is shown as "42%".
        setText(percent + percentSuffix);
        invalidate();
    }
    private static final String percentSuffix = "%";

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context,attrs);
        paint = new Paint();
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.batteryView);


        backgroundColor = typedArray.getColor(R.styleable.batteryView_backgroundColor, Color.GREEN);
        // The default of 3 is in raw pixels.
        borderStroke = typedArray.getDimensionPixelOffset(R.styleable.batteryView_borderStroke,3);

        typedArray.recycle();


    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bar is painted before super.onDraw so that the text is drawn on top of it.
        drawBackgroundColor(canvas);
        super.onDraw(canvas);
        if(L.isDebug) L.d("onDraw: getwidth()=" + getWidth() + " ,getheight()=" + getHeight());
    }

    private void drawBackgroundColor(Canvas canvas) {
        // With width 200, stroke 3 and percent 50: (200 - 10.5) * 50 / 100 = 94.75, which
        // truncates to 94, plus 3 gives a right edge of 97; at 100 the right edge is 192.
        Rect rectangleToFill = new Rect(borderStroke, borderStroke, (int) ((getWidth() - 3.5 * borderStroke) * percent / 100) + borderStroke, getHeight() - borderStroke);
        paint.setColor(backgroundColor);
        canvas.drawRect(rectangleToFill, paint);
    }

}
