// Stand-in for the achartengine charting library: a View that draws its chart; zoom and pan listeners are kept (no gestures are handled).
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import org.achartengine.chart.AbstractChart;
import org.achartengine.tools.PanListener;
import org.achartengine.tools.ZoomListener;

import java.util.ArrayList;
import java.util.List;

public class GraphicalView extends View {
    private final AbstractChart chart;
    private final List<ZoomListener> zoomListeners = new ArrayList<ZoomListener>();
    private final List<PanListener> panListeners = new ArrayList<PanListener>();

    public GraphicalView(Context context, AbstractChart chart) {
        super(context);
        this.chart = chart;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        chart.draw(canvas, getWidth(), getHeight());
    }

    /**
     * The listeners are only stored: this stub handles no touches or zoom buttons, unlike
     * achartengine, which zooms, pans and notifies them.
     */
    public void addZoomListener(ZoomListener listener, boolean onButtons, boolean onPinch) {
        zoomListeners.add(listener);
    }

    public void addPanListener(PanListener listener) {
        panListeners.add(listener);
    }

    public void repaint() {
        postInvalidate();
    }
}
