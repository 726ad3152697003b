// Stand-in for the achartengine charting library: bars side by side (DEFAULT) or piled up (STACKED), centred on their x.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.HashMap;
import java.util.Map;

public class BarChart extends XYChart {
    public enum Type {
        DEFAULT, STACKED
    }

    private final Type type;
    private final Map<Double, Double> stack = new HashMap<Double, Double>();

    public BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type) {
        super(dataset, renderer, true);
        this.type = type;
    }

    @Override
    protected void drawSeries(Canvas c, Paint p, int index, XYSeries s, XYSeriesRenderer sr) {
        if (index == 0) stack.clear();
        float group = (float) (area.width() / (maxX - minX) / (1 + xyRenderer.getBarSpacing()));
        float w = type == Type.STACKED ? group : group / dataset.getSeriesCount();
        p.setColor(sr.getColor());
        for (int k = 0; k < s.getItemCount(); k++) {
            double x = s.getX(k), y = s.getY(k);
            if (y == Double.MAX_VALUE) continue;
            double base = 0;
            // In STACKED mode this stub piles each series on the sum of the earlier ones, unlike
            // achartengine, whose STACKED draws every bar from zero (its HEAP type sums them).
            if (type == Type.STACKED) {
                base = stack.containsKey(x) ? stack.get(x) : 0;
                stack.put(x, base + y);
            }
            float left = toX(x) - group / 2 + (type == Type.STACKED ? 0 : index * w);
            float y0 = toY(base), y1 = toY(base + y);
            p.setStyle(Paint.Style.FILL);
            c.drawRect(left, Math.min(y0, y1), left + w, Math.max(y0, y1), p);
            if (sr.isDisplayChartValues()) {
                p.setTextAlign(Paint.Align.CENTER);
                c.drawText(format(y, xyRenderer.isDigitalYLabels()), left + w / 2, Math.min(y0, y1) - 2, p);
            }
        }
    }
}
