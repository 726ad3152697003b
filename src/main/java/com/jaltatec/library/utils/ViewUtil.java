/*
 * Applies string resources to groups of TextViews and puts tinted drawable resources into
 * ImageViews as the image or the background.
 */
package com.jaltatec.library.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

public class ViewUtil {
    public static void setDash(TextView...textViews){
        // Shows the libutils_dash string in every given view.
        setText(R.string.libutils_dash, textViews);
    }

    public static void setText(int resId, TextView...textViews){
        for (TextView textView : textViews) {
            // With no views passed, the loop does nothing.
            textView.setText(resId);
        }
    }

    public static void setImageDrawable(Context context, ImageView imageView, int drawableId, int color){
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        // mutate gives this drawable its own state, so the tint does not change other users of the
        // same resource.
        drawable = DrawableCompat.wrap(drawable).mutate();
        DrawableCompat.setTint(drawable, color);
        imageView.setImageDrawable(drawable);
    }

    public static void setBackground(Context context ,ImageView imageView, int resid, int color){
        Drawable drawable = ContextCompat.getDrawable(context, resid);
        drawable = DrawableCompat.wrap(drawable).mutate();
        // Tints the same way as setImageDrawable, but the result becomes the view background.
        DrawableCompat.setTint(drawable, color);
        imageView.setBackground(drawable);
    }
}
