// Stand-in for the Baidu map SDK: keeps the map status and the overlays added, and has its MapView draw them.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    private final MapView view;
    private final List<OverlayOptions> overlays = new ArrayList<>();
    private MapStatus status = new MapStatus.Builder().build();
    private boolean myLocationEnabled;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void addOverlay(OverlayOptions options) {
        overlays.add(options);
        view.invalidate();
    }

    public List<OverlayOptions> getOverlays() {
        return overlays;
    }

    public void clear() {
        overlays.clear();
        view.invalidate();
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void setMapStatus(MapStatusUpdate update) {
        status = update.bounds == null ? update.status : fit(update.bounds);
        view.invalidate();
    }

    public void animateMapStatus(MapStatusUpdate update) {
        // The status changes at once with no animation.
        setMapStatus(update);
    }

    /** Centre of the box, at the largest zoom (3..21) that shows all of it in the view. */
    private MapStatus fit(LatLngBounds b) {
        LatLng c = b.getCenter();
        double w = Math.max(1, view.getWidth()), h = Math.max(1, view.getHeight());
        double lngSpan = b.northeast.longitude - b.southwest.longitude;
        double latSpan = (b.northeast.latitude - b.southwest.latitude) / Math.cos(Math.toRadians(c.latitude));
        double span = Math.max(lngSpan / w, latSpan / h) * 256;
        float zoom = span <= 0 ? 21 : (float) Math.max(3, Math.min(21, Math.log(360 / span) / Math.log(2)));
        return new MapStatus.Builder().target(c).zoom(zoom).build();
    }
}
