/*
 * Draws an optional drawableCenter image over the radio button after its normal rendering. The
 * image is centred horizontally and placed vertically by the view's gravity.
 */
package com.jaltatec.library.view.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RadioButton;

import com.jaltatec.library.utils.zhy.L;
import com.jaltatec.library.view.R;

public class CenterRadioButton extends RadioButton {

    /**
     * Null when no attrs are given or the attribute is unset, in which case onDraw draws nothing
     * extra.
     */
    Drawable buttonDrawable;


    public CenterRadioButton(Context context) {
        // This constructor skips init, so buttonDrawable stays null.
        super(context);
    }
    public CenterRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);

    }

    public CenterRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CenterRadioButton, 0, 0);
        buttonDrawable = a.getDrawable(R.styleable.CenterRadioButton_drawableCenter);
        if(L.isDebug)L.d("buttonDrawable=%s", buttonDrawable);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (buttonDrawable != null) {
            // Copies the button's current drawable state so that a state-list drawable shows the
            // image for that state.
            buttonDrawable.setState(getDrawableState());

            int verticalGravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
            final int drawableHeight = buttonDrawable.getIntrinsicHeight();
            // TOP, and any vertical gravity other than BOTTOM or CENTER_VERTICAL, leaves the image
            // at y 0.
            int top = 0;
            switch (verticalGravity) {
                case Gravity.BOTTOM:
                    top = getHeight() - drawableHeight;
                    break;
                case Gravity.CENTER_VERTICAL:
                    // With height 48 and a drawable height of 24, top is 12.
                    top = (getHeight() - drawableHeight) / 2;
                    break;
            }

            final int drawableWidth = buttonDrawable.getIntrinsicWidth();
            // Horizontal gravity is ignored; width 100 and a drawable width of 24 give left 38.
            int left = (getWidth() - drawableWidth) / 2;

            int bottom = top + drawableHeight;
            buttonDrawable.setBounds(left, top, left + drawableWidth, bottom);
            buttonDrawable.draw(canvas);
        }
    }

}
