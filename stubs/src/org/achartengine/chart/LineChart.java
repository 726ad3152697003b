// Stand-in for the achartengine charting library: lines, point marks and values of each series.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class LineChart extends XYChart {
    public LineChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(dataset, renderer, false);
    }

    @Override
    protected void drawSeries(Canvas c, Paint p, int index, XYSeries s, XYSeriesRenderer sr) {
        Path path = new Path();
        boolean open = false;
        for (int k = 0; k < s.getItemCount(); k++) {
            if (!visible(s, k, sr)) {
                open = false;
                continue;
            }
            if (open) path.lineTo(toX(s.getX(k)), toY(s.getY(k)));
            else path.moveTo(toX(s.getX(k)), toY(s.getY(k)));
            open = true;
        }
        float[] dash = sr.getStroke() == null ? null : sr.getStroke().getIntervals();
        p.setColor(sr.getColor());
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(sr.getLineWidth());
        p.setPathEffect(dash == null ? null : new DashPathEffect(dash, 0));
        c.drawPath(path, p);
        p.setPathEffect(null);
        float size = xyRenderer.getPointSize();
        for (int k = 0; k < s.getItemCount(); k++) {
            if (!visible(s, k, sr)) continue;
            float x = toX(s.getX(k)), y = toY(s.getY(k));
            if (sr.getPointStyle() != null) {
                p.setStyle(sr.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
                p.setStrokeWidth(sr.getPointStrokeWidth());
                if (sr.getPointStyle() == PointStyle.CIRCLE) c.drawCircle(x, y, size, p);
                else c.drawRect(x - size, y - size, x + size, y + size, p);
            }
            if (sr.isDisplayChartValues()) {
                p.setStyle(Paint.Style.FILL);
                p.setTextAlign(Paint.Align.CENTER);
                c.drawText(format(s.getY(k), xyRenderer.isDigitalYLabels()), x, y - size - 2, p);
            }
        }
    }

    private boolean visible(XYSeries s, int k, XYSeriesRenderer sr) {
        return s.getY(k) != Double.MAX_VALUE && (sr.isDisplayBoundingPoints() || s.getX(k) >= minX && s.getX(k) <= maxX);
    }
}
