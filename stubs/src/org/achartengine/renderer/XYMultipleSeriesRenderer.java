// Stand-in for the achartengine charting library: axes, labels and grid of a line or bar chart.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.Map;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer extends DefaultRenderer {
    /**
     * These flags are only stored, because the stub lacks the isPanXEnabled, isPanYEnabled,
     * isZoomXEnabled and isZoomYEnabled getters that the library class uses to read them back.
     */
    private boolean panH = true, panV = true, zoomH = true, zoomV = true;
    private int marginsColor = Color.TRANSPARENT;
    private int gridColor = Color.argb(75, 200, 200, 200);
    private double barSpacing;
    private float pointSize = 3;
    private Paint.Align xLabelsAlign = Paint.Align.CENTER, yLabelsAlign = Paint.Align.CENTER;
    private int xLabelsColor = Color.LTGRAY;
    /**
     * This stub keeps a single scale, so any scale index other than 0 throws
     * ArrayIndexOutOfBoundsException, while the library class sizes its per-scale settings by the
     * scale count given to its constructor.
     */
    private final int[] yLabelsColor = {Color.LTGRAY};
    private int xLabels = 5, yLabels = 5;
    private double xMin = Double.NaN, xMax = Double.NaN, yMin = Double.NaN, yMax = Double.NaN;
    private float xLabelsAngle, xLabelsPadding, yLabelsPadding, yLabelsVerticalPadding;
    private boolean roundUpX = true, roundUpY = true, digitalX, digitalY;
    private final Map<Double, String> xTextLabels = new TreeMap<Double, String>();

    public void setPanEnabled(boolean h, boolean v) { panH = h; panV = v; }
    public void setZoomEnabled(boolean h, boolean v) { zoomH = h; zoomV = v; }

    public int getMarginsColor() { return marginsColor; }
    public void setMarginsColor(int color) { marginsColor = color; }

    public int getGridColor() { return gridColor; }
    public void setGridColor(int color) { gridColor = color; }

    /** Gap between bar groups, as a share of the group width. */
    public double getBarSpacing() { return barSpacing; }
    public void setBarSpacing(double spacing) { barSpacing = spacing; }

    public float getPointSize() { return pointSize; }
    public void setPointSize(float size) { pointSize = size; }

    public Paint.Align getXLabelsAlign() { return xLabelsAlign; }
    public void setXLabelsAlign(Paint.Align align) { xLabelsAlign = align; }

    public Paint.Align getYLabelsAlign() { return yLabelsAlign; }
    public void setYLabelsAlign(Paint.Align align) { yLabelsAlign = align; }

    public int getXLabelsColor() { return xLabelsColor; }
    public void setXLabelsColor(int color) { xLabelsColor = color; }

    public int getYLabelsColor(int scale) { return yLabelsColor[scale]; }
    public void setYLabelsColor(int scale, int color) { yLabelsColor[scale] = color; }

    /** Number of numeric labels; 0 shows only the text labels. */
    public int getXLabels() { return xLabels; }
    public void setXLabels(int count) { xLabels = count; }

    public int getYLabels() { return yLabels; }
    public void setYLabels(int count) { yLabels = count; }

    /** NaN (the default) means the range is taken from the data. */
    public double getXAxisMin() { return xMin; }
    public void setXAxisMin(double min) { xMin = min; }
    public double getXAxisMax() { return xMax; }
    public void setXAxisMax(double max) { xMax = max; }
    public double getYAxisMin() { return yMin; }
    public void setYAxisMin(double min) { yMin = min; }
    public double getYAxisMax() { return yMax; }
    public void setYAxisMax(double max) { yMax = max; }

    public float getXLabelsAngle() { return xLabelsAngle; }
    public void setXLabelsAngle(float angle) { xLabelsAngle = angle; }

    public float getXLabelsPadding() { return xLabelsPadding; }
    public void setXLabelsPadding(float padding) { xLabelsPadding = padding; }

    public float getYLabelsPadding() { return yLabelsPadding; }
    public void setYLabelsPadding(float padding) { yLabelsPadding = padding; }

    public float getYLabelsVerticalPadding() { return yLabelsVerticalPadding; }
    public void setYLabelsVerticalPadding(float padding) { yLabelsVerticalPadding = padding; }

    /** Round-up labels sit on 1, 2 or 5 times a power of ten instead of evenly splitting the range. */
    public boolean isRoundUpXLabels() { return roundUpX; }
    public void setRoundUpXLabels(boolean round) { roundUpX = round; }
    public boolean isRoundUpYLabels() { return roundUpY; }
    public void setRoundUpYLabels(boolean round) { roundUpY = round; }

    /** Digital labels are shown as whole numbers. */
    public boolean isDigitalXLabels() { return digitalX; }
    public void setDigitalXLabels(boolean digital) { digitalX = digital; }
    public boolean isDigitalYLabels() { return digitalY; }
    public void setDigitalYLabels(boolean digital) { digitalY = digital; }

    public synchronized void addXTextLabel(double x, String text) { xTextLabels.put(x, text); }
    public synchronized void clearXTextLabels() { xTextLabels.clear(); }
    public synchronized Map<Double, String> getXTextLabels() { return new TreeMap<Double, String>(xTextLabels); }
}
