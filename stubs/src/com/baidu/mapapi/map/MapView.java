// Stand-in for the Baidu map SDK: a plain view (no tiles) drawing its BaiduMap's lines and markers around the map centre.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onDestroy() {
        map.clear();
    }

    /**
     * Unlike Baidu's MapView, which renders map tiles, this stub paints only polyline and marker
     * overlays on a blank view, placing points by a flat pixel scale around the centre: 256 px per
     * 360° of longitude at zoom 0, doubling per level.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        MapStatus s = map.getMapStatus();
        double degPerPx = 360 / (256 * Math.pow(2, s.zoom));
        double cos = Math.cos(Math.toRadians(s.target.latitude));
        for (OverlayOptions o : map.getOverlays()) {
            if (o instanceof PolylineOptions) {
                PolylineOptions line = (PolylineOptions) o;
                paint.setColor(line.getColor());
                paint.setStrokeWidth(line.getWidth());
                List<LatLng> pts = line.getPoints();
                for (int i = 1; i < pts.size(); i++) {
                    canvas.drawLine(x(pts.get(i - 1), s, degPerPx), y(pts.get(i - 1), s, degPerPx, cos),
                            x(pts.get(i), s, degPerPx), y(pts.get(i), s, degPerPx, cos), paint);
                }
            } else if (o instanceof MarkerOptions) {
                MarkerOptions m = (MarkerOptions) o;
                if (m.getIcon() == null || m.getPosition() == null) continue;
                Bitmap b = m.getIcon().getBitmap();
                canvas.drawBitmap(b, x(m.getPosition(), s, degPerPx) - m.anchorX * b.getWidth(),
                        y(m.getPosition(), s, degPerPx, cos) - m.anchorY * b.getHeight(), null);
            }
        }
    }

    private float x(LatLng p, MapStatus s, double degPerPx) {
        return (float) (getWidth() / 2.0 + (p.longitude - s.target.longitude) / degPerPx);
    }

    private float y(LatLng p, MapStatus s, double degPerPx, double cos) {
        return (float) (getHeight() / 2.0 - (p.latitude - s.target.latitude) / (degPerPx * cos));
    }
}
