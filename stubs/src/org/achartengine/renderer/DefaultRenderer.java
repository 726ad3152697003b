// Stand-in for the achartengine charting library: chart-wide settings and the series renderers (pie charts use it as is).
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class DefaultRenderer {
    /**
     * Only stored here: the library class paints this background only after
     * setApplyBackgroundColor(true), a switch this stub does not have.
     */
    private int backgroundColor = Color.TRANSPARENT;
    private int[] margins = {20, 30, 10, 20};
    private boolean showGridX, showGridY, showLabels = true, showLegend = true;
    private float legendTextSize = 12;
    private int legendHeight;
    private float labelsTextSize = 10;
    private boolean panEnabled = true, zoomEnabled = true;
    private int labelsColor = Color.LTGRAY;
    private boolean displayValues;
    private int displayValuesColor = Color.BLACK;
    private String chartTitle = "";
    private float chartTitleTextSize = 15;
    private int axesColor = Color.LTGRAY;
    private final List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();

    public int getBackgroundColor() { return backgroundColor; }
    public void setBackgroundColor(int color) { backgroundColor = color; }

    /** top, left, bottom, right in px. */
    public int[] getMargins() { return margins; }
    public void setMargins(int[] margins) { this.margins = margins; }

    public boolean isShowGridX() { return showGridX; }
    public void setShowGridX(boolean show) { showGridX = show; }

    public boolean isShowGridY() { return showGridY; }
    public void setShowGridY(boolean show) { showGridY = show; }

    public boolean isShowLabels() { return showLabels; }
    public void setShowLabels(boolean show) { showLabels = show; }

    public boolean isShowLegend() { return showLegend; }
    public void setShowLegend(boolean show) { showLegend = show; }

    public float getLegendTextSize() { return legendTextSize; }
    public void setLegendTextSize(float size) { legendTextSize = size; }

    public int getLegendHeight() { return legendHeight; }
    public void setLegendHeight(int height) { legendHeight = height; }

    public float getLabelsTextSize() { return labelsTextSize; }
    public void setLabelsTextSize(float size) { labelsTextSize = size; }

    public boolean isPanEnabled() { return panEnabled; }
    public void setPanEnabled(boolean enabled) { panEnabled = enabled; }

    public boolean isZoomEnabled() { return zoomEnabled; }
    public void setZoomEnabled(boolean enabled) { zoomEnabled = enabled; }

    public int getLabelsColor() { return labelsColor; }
    public void setLabelsColor(int color) { labelsColor = color; }

    public boolean isDisplayValues() { return displayValues; }
    public void setDisplayValues(boolean display) { displayValues = display; }

    public int getDisplayValuesColor() { return displayValuesColor; }
    public void setDisplayValuesColor(int color) { displayValuesColor = color; }

    public String getChartTitle() { return chartTitle; }
    public void setChartTitle(String title) { chartTitle = title; }

    public float getChartTitleTextSize() { return chartTitleTextSize; }
    public void setChartTitleTextSize(float size) { chartTitleTextSize = size; }

    public int getAxesColor() { return axesColor; }
    public void setAxesColor(int color) { axesColor = color; }

    public void addSeriesRenderer(SimpleSeriesRenderer renderer) { renderers.add(renderer); }
    public SimpleSeriesRenderer getSeriesRendererAt(int index) { return renderers.get(index); }
    public int getSeriesRendererCount() { return renderers.size(); }
}
