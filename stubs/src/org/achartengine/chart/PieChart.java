// Stand-in for the achartengine charting library: slices from the top, clockwise, with category labels outside and values inside.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;

public class PieChart extends AbstractChart {
    private final CategorySeries series;

    public PieChart(CategorySeries series, DefaultRenderer renderer) {
        super(renderer);
        this.series = series;
    }

    @Override
    protected void drawChart(Canvas c, RectF area, Paint p) {
        double total = 0;
        for (int i = 0; i < series.getItemCount(); i++) total += Math.max(0, series.getValue(i));
        float size = renderer.getLabelsTextSize();
        float radius = Math.min(area.width(), area.height()) / 2 - (renderer.isShowLabels() ? size * 1.5f : 0);
        if (total <= 0 || radius <= 0) return;
        // Slices start at the top (-90 degrees), unlike achartengine, which starts at the
        // renderer's start angle, 0 by default, the three o'clock position.
        float cx = area.centerX(), cy = area.centerY(), start = -90;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        p.setTextSize(size);
        for (int i = 0; i < series.getItemCount(); i++) {
            double value = Math.max(0, series.getValue(i));
            float sweep = (float) (value / total * 360);
            p.setStyle(Paint.Style.FILL);
            p.setColor(seriesColor(i));
            c.drawArc(oval, start, sweep, true, p);
            double mid = Math.toRadians(start + sweep / 2);
            float cos = (float) Math.cos(mid), sin = (float) Math.sin(mid);
            if (renderer.isShowLabels()) {
                p.setColor(renderer.getLabelsColor());
                p.setTextAlign(cos >= 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
                c.drawText(series.getCategory(i), cx + cos * (radius + size / 2), cy + sin * (radius + size / 2) + size / 3, p);
            }
            if (renderer.isDisplayValues() && sweep > 0) {
                p.setColor(renderer.getDisplayValuesColor());
                p.setTextAlign(Paint.Align.CENTER);
                c.drawText(format(value, false), cx + cos * radius * 0.6f, cy + sin * radius * 0.6f + size / 3, p);
            }
            start += sweep;
        }
    }

    @Override
    protected String[] getLegendTitles() {
        String[] titles = new String[series.getItemCount()];
        for (int i = 0; i < titles.length; i++) titles[i] = series.getCategory(i);
        return titles;
    }
}
