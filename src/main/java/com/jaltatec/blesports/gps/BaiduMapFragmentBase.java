package com.jaltatec.blesports.gps;

import android.os.Bundle;
import android.view.View;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.List;

/**
 * Map fragment on the Baidu SDK. Once its view exists it starts a location client that reports
 * each fix to onMyLocation and, while my-location is enabled, centres the map on it. A subclass may
 * stop that client and put its own in mLocClient; the one in mLocClient is stopped with the view.
 */
public abstract class BaiduMapFragmentBase extends MapFragmentBase {
    private static final int MY_LOCATION_ZOOM = 17;
    private static final int MY_LOCATION_SPAN = 2000;

    protected BaiduMap mBaiduMap;
    protected LocationClient mLocClient;
    protected MapView mMapView;

    protected abstract MapView getMapView(View view);

    protected abstract void onMyLocation(BDLocation location);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mMapView = getMapView(view);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        startMyLocationClient();
        super.onViewCreated(view, savedInstanceState);
    }

    private void startMyLocationClient() {
        mLocClient = new LocationClient(getActivity());
        mLocClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                if (location == null || mMapView == null) {
                    return;
                }
                if (mBaiduMap.isMyLocationEnabled() && MapUtil.isLatLngValid(location)) {
                    LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
                    MapStatus status = new MapStatus.Builder().target(point).zoom(MY_LOCATION_ZOOM).build();
                    mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(status));
                }
                onMyLocation(location);
            }
        });
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setScanSpan(MY_LOCATION_SPAN);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    @Override
    public void onDestroyView() {
        if (mLocClient != null) {
            mLocClient.stop();
        }
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroyView();
    }

    @Override
    public void clearMap() {
        mBaiduMap.clear();
    }

    /**
     * Fits the map to the points; an empty list leaves the map as it is.
     */
    public void zoomToSpan(List<LatLng> points) {
        if (points.isEmpty()) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng point : points) {
            builder.include(point);
        }
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
    }
}
