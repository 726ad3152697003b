// Stand-in for the achartengine charting library: draws background, margins, title and legend, and leaves the plot area to the chart.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import org.achartengine.renderer.DefaultRenderer;

import java.text.NumberFormat;
import java.util.Locale;

public abstract class AbstractChart {
    protected final DefaultRenderer renderer;

    protected AbstractChart(DefaultRenderer renderer) {
        this.renderer = renderer;
    }

    /**
     * Draws from (0, 0) with its own Paint, unlike achartengine's draw(canvas, x, y, width,
     * height, paint), which takes the position and Paint from the caller.
     */
    public void draw(Canvas canvas, int width, int height) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawColor(renderer.getBackgroundColor());
        int[] m = renderer.getMargins();
        float legend = 0;
        if (renderer.isShowLegend()) {
            legend = renderer.getLegendHeight() > 0 ? renderer.getLegendHeight() : renderer.getLegendTextSize() * 2;
        }
        RectF area = new RectF(m[1], m[0], width - m[3], height - m[2] - legend);
        if (area.width() > 0 && area.height() > 0) {
            drawChart(canvas, area, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        String title = renderer.getChartTitle();
        if (title != null && title.length() > 0) {
            paint.setColor(renderer.getLabelsColor());
            paint.setTextSize(renderer.getChartTitleTextSize());
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(title, width / 2f, renderer.getChartTitleTextSize(), paint);
        }
        if (legend > 0) {
            float size = renderer.getLegendTextSize(), x = m[1], y = height - (legend - size) / 2;
            paint.setTextSize(size);
            paint.setTextAlign(Paint.Align.LEFT);
            String[] titles = getLegendTitles();
            for (int i = 0; i < titles.length; i++) {
                paint.setColor(seriesColor(i));
                canvas.drawRect(x, y - size * 0.8f, x + size * 0.8f, y, paint);
                paint.setColor(renderer.getLabelsColor());
                canvas.drawText(titles[i], x + size, y, paint);
                x += size * 2 + paint.measureText(titles[i]);
            }
        }
    }

    protected abstract void drawChart(Canvas canvas, RectF area, Paint paint);

    protected abstract String[] getLegendTitles();

    protected int seriesColor(int index) {
        int count = renderer.getSeriesRendererCount();
        return count == 0 ? Color.GRAY : renderer.getSeriesRendererAt(index % count).getColor();
    }

    protected static String format(double value, boolean digital) {
        NumberFormat nf = NumberFormat.getInstance(Locale.US);
        nf.setGroupingUsed(false);
        nf.setMaximumFractionDigits(digital ? 0 : 2);
        return nf.format(value);
    }
}
