// Stand-in for the achartengine charting library: axes, grid and labels of a line or bar chart; y == Double.MAX_VALUE is a gap.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public abstract class XYChart extends AbstractChart {
    protected final XYMultipleSeriesDataset dataset;
    protected final XYMultipleSeriesRenderer xyRenderer;
    protected final boolean fromZero;
    protected double minX, maxX, minY, maxY;
    protected RectF area;

    protected XYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, boolean fromZero) {
        super(renderer);
        this.dataset = dataset;
        this.xyRenderer = renderer;
        this.fromZero = fromZero;
    }

    @Override
    protected void drawChart(Canvas c, RectF area, Paint p) {
        this.area = area;
        // One x and y range serves every series, unlike achartengine, which keeps a range per
        // scale so that series can use separate y axes.
        computeRange();
        XYMultipleSeriesRenderer r = xyRenderer;
        p.setStyle(Paint.Style.FILL);
        if (r.getMarginsColor() != 0) {
            c.drawColor(r.getMarginsColor());
            p.setColor(r.getBackgroundColor());
            c.drawRect(area, p);
        }
        p.setTextSize(r.getLabelsTextSize());
        p.setStrokeWidth(1);
        for (double y : labels(minY, maxY, r.getYLabels(), r.isRoundUpYLabels())) {
            float py = toY(y);
            if (r.isShowGridX()) {
                p.setColor(r.getGridColor());
                c.drawLine(area.left, py, area.right, py, p);
            }
            if (r.isShowLabels()) {
                p.setColor(r.getYLabelsColor(0));
                p.setTextAlign(r.getYLabelsAlign());
                c.drawText(format(y, r.isDigitalYLabels()), area.left - r.getYLabelsPadding(), py - r.getYLabelsVerticalPadding(), p);
            }
        }
        Map<Double, String> xLabels = new TreeMap<Double, String>();
        for (double x : labels(minX, maxX, r.getXLabels(), r.isRoundUpXLabels())) {
            xLabels.put(x, format(x, r.isDigitalXLabels()));
        }
        xLabels.putAll(r.getXTextLabels());
        for (Map.Entry<Double, String> e : xLabels.entrySet()) {
            if (e.getKey() < minX || e.getKey() > maxX) continue;
            float px = toX(e.getKey());
            if (r.isShowGridY()) {
                p.setColor(r.getGridColor());
                c.drawLine(px, area.top, px, area.bottom, p);
            }
            if (r.isShowLabels()) {
                float py = area.bottom + r.getXLabelsPadding() + r.getLabelsTextSize();
                p.setColor(r.getXLabelsColor());
                p.setTextAlign(r.getXLabelsAlign());
                c.save();
                c.rotate(r.getXLabelsAngle(), px, py);
                c.drawText(e.getValue(), px, py, p);
                c.restore();
            }
        }
        p.setColor(r.getAxesColor());
        c.drawLine(area.left, area.bottom, area.right, area.bottom, p);
        c.drawLine(area.left, area.top, area.left, area.bottom, p);
        c.save();
        c.clipRect(area);
        for (int i = 0; i < dataset.getSeriesCount(); i++) {
            drawSeries(c, p, i, dataset.getSeriesAt(i), (XYSeriesRenderer) r.getSeriesRendererAt(i));
        }
        c.restore();
    }

    protected abstract void drawSeries(Canvas c, Paint p, int index, XYSeries series, XYSeriesRenderer sr);

    @Override
    protected String[] getLegendTitles() {
        String[] titles = new String[dataset.getSeriesCount()];
        for (int i = 0; i < titles.length; i++) titles[i] = dataset.getSeriesAt(i).getTitle();
        return titles;
    }

    protected float toX(double x) {
        return (float) (area.left + (x - minX) * area.width() / (maxX - minX));
    }

    protected float toY(double y) {
        return (float) (area.bottom - (y - minY) * area.height() / (maxY - minY));
    }

    private void computeRange() {
        double x0 = Double.POSITIVE_INFINITY, x1 = Double.NEGATIVE_INFINITY, y0 = fromZero ? 0 : x0, y1 = fromZero ? 0 : x1;
        for (int i = 0; i < dataset.getSeriesCount(); i++) {
            XYSeries s = dataset.getSeriesAt(i);
            for (int k = 0; k < s.getItemCount(); k++) {
                double y = s.getY(k);
                if (y == Double.MAX_VALUE) continue;
                x0 = Math.min(x0, s.getX(k));
                x1 = Math.max(x1, s.getX(k));
                y0 = Math.min(y0, y);
                y1 = Math.max(y1, y);
            }
        }
        minX = pick(xyRenderer.getXAxisMin(), x0, 0);
        maxX = pick(xyRenderer.getXAxisMax(), x1, minX + 1);
        minY = pick(xyRenderer.getYAxisMin(), y0, 0);
        maxY = pick(xyRenderer.getYAxisMax(), y1, minY + 1);
        if (maxX <= minX) maxX = minX + 1;
        if (maxY <= minY) maxY = minY + 1;
    }

    private static double pick(double set, double data, double none) {
        return !Double.isNaN(set) ? set : Double.isInfinite(data) ? none : data;
    }

    private static List<Double> labels(double min, double max, int count, boolean roundUp) {
        List<Double> out = new ArrayList<Double>();
        if (count <= 0) return out;
        if (!roundUp) {
            for (int i = 0; i < count; i++) out.add(count == 1 ? min : min + i * (max - min) / (count - 1));
            return out;
        }
        double raw = (max - min) / count, mag = Math.pow(10, Math.floor(Math.log10(raw))), n = raw / mag;
        double step = (n <= 1 ? 1 : n <= 2 ? 2 : n <= 5 ? 5 : 10) * mag;
        for (double k = Math.ceil(min / step); k * step <= max + step * 1e-9; k++) out.add(k * step);
        return out;
    }
}
