package com.jaltatec.library.utils;

import android.graphics.PointF;

/**
 * Drawing geometry.
 */
public class CanvasUtil {

    /**
     * The point at angle degrees on the circle around center, measured like Canvas.drawArc:
     * 0 is 3 o'clock and angles grow clockwise.
     */
    public static PointF getCirclePoint(PointF center, float radius, float angle) {
        double radian = Math.toRadians(angle);
        return new PointF((float) (center.x + radius * Math.cos(radian)), (float) (center.y + radius * Math.sin(radian)));
    }
}
