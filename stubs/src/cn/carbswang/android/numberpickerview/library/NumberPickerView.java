// Stand-in for the NumberPickerView library: a plain vertical picker over displayed values; swipe or tap above/below to change.
package cn.carbswang.android.numberpickerview.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class NumberPickerView extends View {
    private static final int ROWS = 5;
    private String[] displayedValues = new String[0];
    private int value;
    private OnValueChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private float downY, lastY;
    private boolean dragged;

    public NumberPickerView(Context context) {
        this(context, null);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        // The attributes are not read, so styling set in layout XML has no effect here.
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /** Shows these values; the value becomes an index into them, from 0 to length - 1. */
    public void refreshByNewDisplayedValues(String[] values) {
        displayedValues = values;
        value = Math.max(0, Math.min(value, values.length - 1));
        invalidate();
    }

    public void setValue(int value) {
        this.value = Math.max(0, Math.min(value, displayedValues.length - 1));
        invalidate();
    }

    public int getValue() {
        return value;
    }

    public String getContentByCurrValue() {
        return displayedValues[value];
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    private void changeBy(int delta) {
        int old = value;
        setValue(value + delta);
        if (value != old && listener != null) listener.onValueChange(this, old, value);
    }

    private float rowHeight() {
        return Math.max(1, getHeight() / (float) ROWS);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) (120 * density), widthMeasureSpec),
                resolveSize((int) (ROWS * 40 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float row = rowHeight();
        for (int i = -ROWS / 2; i <= ROWS / 2; i++) {
            int index = value + i;
            if (index < 0 || index >= displayedValues.length) continue;
            paint.setTextSize((i == 0 ? 22 : 16) * density);
            paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            float y = getHeight() / 2f + i * row - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(displayedValues[index], getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getY();
                dragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // each row height dragged moves one value; dragging down shows earlier values
                int rows = (int) ((event.getY() - lastY) / rowHeight());
                if (rows != 0) {
                    changeBy(-rows);
                    lastY += rows * rowHeight();
                    dragged = true;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragged && Math.abs(event.getY() - downY) < rowHeight() / 2) {
                    float offset = event.getY() - getHeight() / 2f;
                    if (Math.abs(offset) > rowHeight() / 2) changeBy(offset > 0 ? 1 : -1);
                    performClick();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    public interface OnValueChangeListener {
        void onValueChange(NumberPickerView picker, int oldVal, int newVal);
    }
}
