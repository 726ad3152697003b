// Stand-in for the EasyPopup library: a PopupWindow built from a layout, placed by an anchor view, dimming a given view while shown.
package com.zyyoona7.lib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class EasyPopup {
    /** Vertical place against the anchor. */
    public static final int CENTER = 0, ABOVE = 1, BELOW = 2, ALIGN_TOP = 3, ALIGN_BOTTOM = 4;
    /** Horizontal place against the anchor (CENTER as above). */
    public static final int LEFT = 1, RIGHT = 2, ALIGN_LEFT = 3, ALIGN_RIGHT = 4;

    private final Context context;
    private final PopupWindow popup = new PopupWindow();
    private View content;
    private boolean dimEnable;
    private float dimValue = 0.7f;
    private int dimColor = Color.BLACK;
    private ViewGroup dimView;
    private ColorDrawable dim;

    public EasyPopup(Context context) {
        this.context = context;
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOnDismissListener(() -> {
            if (dim != null) dimView.getOverlay().remove(dim);
            dim = null;
        });
    }

    public EasyPopup setContentView(int layoutId) {
        content = LayoutInflater.from(context).inflate(layoutId, null);
        popup.setContentView(content);
        return this;
    }

    public EasyPopup setAnimationStyle(int style) {
        popup.setAnimationStyle(style);
        return this;
    }

    /** true: the popup takes focus and a touch outside dismisses it. */
    public EasyPopup setFocusAndOutsideEnable(boolean enable) {
        popup.setFocusable(enable);
        popup.setOutsideTouchable(enable);
        popup.setBackgroundDrawable(enable ? new ColorDrawable(Color.TRANSPARENT) : null);
        return this;
    }

    public EasyPopup setBackgroundDimEnable(boolean enable) {
        dimEnable = enable;
        return this;
    }

    public EasyPopup setDimValue(float dimValue) {
        this.dimValue = dimValue;
        return this;
    }

    public EasyPopup setDimColor(int dimColor) {
        this.dimColor = dimColor;
        return this;
    }

    public EasyPopup setDimView(ViewGroup dimView) {
        this.dimView = dimView;
        return this;
    }

    /** Measures the content so the popup can be placed before it is first shown. */
    public EasyPopup createPopup() {
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return this;
    }

    public View getView(int id) {
        return content.findViewById(id);
    }

    /** Shows the popup at the given place against the anchor, moved by x, y pixels. */
    public void showAtAnchorView(View anchor, int vertGravity, int horizGravity, int x, int y) {
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int w = content.getMeasuredWidth(), h = content.getMeasuredHeight();
        int aw = anchor.getWidth(), ah = anchor.getHeight();
        switch (vertGravity) { // offsets from the anchor's bottom-left corner
            case ABOVE: y -= h + ah; break;
            case ALIGN_TOP: y -= ah; break;
            case ALIGN_BOTTOM: y -= h; break;
            case CENTER: y -= (ah + h) / 2; break;
        }
        switch (horizGravity) {
            case LEFT: x -= w; break;
            case RIGHT: x += aw; break;
            case ALIGN_RIGHT: x += aw - w; break;
            case CENTER: x += (aw - w) / 2; break;
        }
        if (dimEnable && dimView != null && dim == null) {
            dim = new ColorDrawable(dimColor);
            dim.setBounds(0, 0, dimView.getWidth(), dimView.getHeight());
            dim.setAlpha((int) (dimValue * 255));
            dimView.getOverlay().add(dim);
        }
        popup.showAsDropDown(anchor, x, y);
    }

    public void dismiss() {
        popup.dismiss();
    }
}
