// Stand-in for the achartengine charting library: how one line or bar series is drawn.
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer extends SimpleSeriesRenderer {
    private boolean fillPoints, displayBoundingPoints = true, displayChartValues;
    private float lineWidth = 1, pointStrokeWidth = 1;
    private PointStyle pointStyle;
    private BasicStroke stroke = BasicStroke.SOLID;

    public boolean isFillPoints() { return fillPoints; }
    public void setFillPoints(boolean fill) { fillPoints = fill; }

    public float getLineWidth() { return lineWidth; }
    public void setLineWidth(float width) { lineWidth = width; }

    public float getPointStrokeWidth() { return pointStrokeWidth; }
    public void setPointStrokeWidth(float width) { pointStrokeWidth = width; }

    /** null (the default) draws no point marks. */
    public PointStyle getPointStyle() { return pointStyle; }
    public void setPointStyle(PointStyle style) { pointStyle = style; }

    /** When false, points outside the X range are left out. */
    public boolean isDisplayBoundingPoints() { return displayBoundingPoints; }
    public void setDisplayBoundingPoints(boolean display) { displayBoundingPoints = display; }

    public boolean isDisplayChartValues() { return displayChartValues; }
    public void setDisplayChartValues(boolean display) { displayChartValues = display; }

    public BasicStroke getStroke() { return stroke; }
    public void setStroke(BasicStroke stroke) { this.stroke = stroke; }
}
