package com.jaltatec.library.view.layout;

import android.app.Application;
import android.view.View;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the library tests need no app class
public class AutoNextLineLinearlayoutTest {
    private final AutoNextLineLinearlayout layout = new AutoNextLineLinearlayout(RuntimeEnvironment.getApplication());

    private View child(int width, int height) {
        View view = new View(RuntimeEnvironment.getApplication());
        view.setMinimumWidth(width);
        view.setMinimumHeight(height);
        layout.addView(view);
        return view;
    }

    /** 10 px padding each side, 8 px gaps: the third child would end at 326, past 320, so it wraps below the tallest
     *  of the first line; the layout is as tall as the tallest child of the last line reaches. */
    @Test
    public void wrapsWithGapsAndPaddingBelowTheTallestChild() {
        layout.setPadding(10, 0, 10, 0);
        View a = child(100, 50), b = child(100, 20), c = child(100, 60), d = child(100, 20);
        layout.measure(MeasureSpec.makeMeasureSpec(330, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        layout.layout(0, 0, 330, layout.getMeasuredHeight());

        assertEquals(10, a.getLeft());
        assertEquals(118, b.getLeft());
        assertEquals(10, c.getLeft());
        assertEquals(63, c.getTop()); // the first line reaches 55
        assertEquals(118, d.getLeft());
        assertEquals(63, d.getTop());
        assertEquals(120, layout.getMeasuredHeight());
    }
}
