/*
 * Gets a single location fix and uses it to fetch weather for the band. getInstance keeps one
 * shared provider, and the location client is static. initLocation must run before startListener,
 * stopListener or updateListener have any effect, since each of them checks the client for null.
 * startListener starts the client. The first callback stops it again, so each start yields one
 * fix. A valid fix has its coordinates converted and passed to Weather.downloadAndSave2Device.
 */
package com.jaltatec.blesports.hband.setting.device;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.jaltatec.blesports.gps.MapUtil;
import com.jaltatec.library.utils.zhy.L;

public class WeatherLocationProvider {

    private final MyBDListener listener = new MyBDListener();
    /**
     * The context passed on the first getInstance call; later calls keep it.
     */
    Context context;

    private static WeatherLocationProvider locationProvider;
    private static LocationClient mLocationClient = null;

    public WeatherLocationProvider(Context context) {
        super();
        this.context = context;
        // The constructor itself stores the shared instance, so getInstance discards the returned
        // object and reads the static field.
        locationProvider = this;
    }

    public static WeatherLocationProvider getInstance(Context context) {
        if(locationProvider == null) {
            new WeatherLocationProvider(context);
        }
        return locationProvider;
    }

    public void initLocation() {/* 初始化 定位 相关配置 */
        if(L.isDebug) L.d("initLocation:");

        mLocationClient = new LocationClient(context);
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");// 设置返回的定位结果坐标系
        // With a 1000 ms scan span the client would report every second, but the listener stops it
        // after the first report.
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        option.setIsNeedAddress(false);
        option.setScanSpan(1000); // 设置发起定位请求的间隔
        mLocationClient.setLocOption(option);
        mLocationClient.registerLocationListener(listener);
    }


    public void stopListener() {
        // Safe to call before initLocation or when already stopped: both cases do nothing.
        if (mLocationClient != null && mLocationClient.isStarted()) {
            mLocationClient.stop();
        }
    }


    public void startListener() {
        if(L.isDebug) L.d("startListener:");
        // Does nothing if initLocation has not run or the client is already started. Restarting
        // after a stop gives one more fix.
        if(mLocationClient != null && !mLocationClient.isStarted()) {
            mLocationClient.start();
        }
    }

    public void saveDisconnectedLocation() {
        startListener();
    }

    public void updateListener() {
        // Asks for an extra fix only while the client is running, which ends after the first
        // callback.
        if (mLocationClient != null && mLocationClient.isStarted()) {
            mLocationClient.requestLocation();
        }
    }

    private class MyBDListener implements BDLocationListener {
        @Override public void onReceiveLocation(BDLocation location) {
            // Stopping first makes every start a one-shot request, even if this fix turns out
            // invalid.
            stopListener();

            L.v("onReceiveLocation: addr=" + location.getAddrStr()
                    + ", long=" + location.getLongitude() + ", latitude=" + location.getLatitude()
                    + ", time=" + location.getTime());
            // A failed fix (no permission, location off) carries placeholder coordinates: no
            // weather is fetched for them.
            if (!MapUtil.isLatLngValid(location)) {
                return;
            }

            LatLng currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            // The weather request is sent with the converted coordinates, not the raw ones from
            // the client.
            LatLng point = MapUtil.bd09llToGps(currentLatLng); /* 将百度地图转成标准坐标 */
            Weather.downloadAndSave2Device(point.latitude, point.longitude);
        }
    }

}
