/*
 * Records a live movement track on a Baidu map and draws saved tracks. startLocationClient
 * registers MovementLocationListener. For each fix it reports GPS strength to the InfoListener and
 * keeps only fixes with an accuracy radius under 30 m. It appends those fixes to allPoints and
 * draws each new segment in red. When a step passes the distance and speed filters, it adds the
 * step to the running total and pushes the shared MoveInfo to the listener. clear resets that
 * state and the map between sessions, and addTrackMarks draws a finished track with start and end
 * markers.
 */
package com.jaltatec.blesports.hband.track;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.jaltatec.blesports.R;
import com.jaltatec.blesports.gps.BaiduMapFragmentBase;
import com.jaltatec.blesports.gps.IMapAdapter;
import com.jaltatec.blesports.gps.MapFragmentBase;
import com.jaltatec.blesports.gps.MapUtil;
import com.jaltatec.blesports.gps.track.ITrackMapAdapter;
import com.jaltatec.library.utils.zhy.L;

import java.util.ArrayList;
import java.util.List;

public class MovementMapFragment extends BaiduMapFragmentBase implements ITrackMapAdapter {
    private InfoListener mListener;
    int testCount;
    /**
     * Scratch list reused for every segment: it is cleared and refilled with just the previous and
     * the current point before each polyline is drawn.
     */
    List<LatLng> twoPoints = new ArrayList<LatLng>();
    /**
     * Every accepted fix in order, including steps too short to count toward distance;
     * getAllPoints hands out this live list, not a copy.
     */
    List<LatLng> allPoints = new ArrayList<LatLng>();
    /**
     * Anchor that distance and speed are measured from; it moves only after the first fix or a
     * counted step, so rejected fixes leave it in place.
     */
    private LatLng lastPoint;
    private long lastMillis;
    private double meter;      // 总里程(米)
    private double speedMax;   // 最大速度(km/h)
    /**
     * One MoveInfo is passed to every onInfoChanged call, so a listener that keeps the reference
     * sees later totals overwrite earlier ones.
     */
    private MoveInfo info = new MoveInfo();
    private long gpsBeginStrongMillis = -1;

    /**
     * The listener is called without null checks from both location callbacks, so it must be
     * non-null. A fragment rebuilt by the framework takes its host as the listener (onAttach).
     */
    public static MovementMapFragment newInstance(IMapAdapter.EMapType eMapType, InfoListener listener) {
        L.c();
        MovementMapFragment fragment = new MovementMapFragment();
        fragment.setMapType(eMapType);
        fragment.mListener = listener;
        return fragment;
    }

    /**
     * A host that implements InfoListener replaces whatever listener newInstance stored.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof InfoListener) {
            mListener = (InfoListener) context;
        }
    }

    /**
     * With lastPoint null the next fix is treated as the first one again; the shared MoveInfo
     * keeps its old values until the next counted step.
     */
    public void clear() {
        allPoints.clear();
        lastPoint = null;
        meter = 0;
        speedMax = 0;
        gpsBeginStrongMillis = -1;
        clearMap();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.track_baidu_map_fragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        L.c();
    }

    @Override
    public void onPause() {
        super.onPause();
        L.c();
    }

    @Override
    public void onStop() {
        super.onStop();
        L.c();
    }

    @Override
    protected MapView getMapView(View view) {
        return (MapView) view.findViewById(R.id.map);
    }

    /**
     * Strength depends only on the accuracy radius, strictly between 0 and 30: a radius of 25 is
     * strong, while 0, 30 or 45 is weak.
     */
    private boolean isGpsStrong(final BDLocation location) {
        boolean result;
        if (location.getRadius() > 0 && location.getRadius() < 30) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public void clearMyLocation() {
        // The first accepted fix calls this so that its blue start marker replaces the my-location
        // layer.
        mBaiduMap.setMyLocationEnabled(false);
    }

    /**
     * Each call builds a new client asking for GPS-backed high-accuracy fixes in bd09ll
     * coordinates, the system the drawn points use. stopLocationClient stops whatever client
     * mLocClient holds.
     */
    public void startLocationClient() {
        mLocClient = new LocationClient(getActivity());
        mLocClient.registerLocationListener(new MovementLocationListener());
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setOpenAutoNotifyMode(0, 10, 3);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    public void stopLocationClient() {
        mLocClient.stop();
    }

    @Override
    protected void onMyLocation(BDLocation location) {
        // Location updates delivered through the base class only report GPS strength and never add
        // a track point.
        final boolean isGpsStrong = isGpsStrong(location);
        mListener.onGpsStatus(isGpsStrong);
    }

    public List<LatLng> getAllPoints() {
        return allPoints;
    }

    public double getMeter() {
        return meter;
    }

    public double getSpeedMax() {
        return speedMax;
    }

    @Override
    public <T> void addTrackMarks(List<T> points, int lineColor) {
        // The line is drawn only for 2 to 9999 points and always in the red colour resource; every
        // element is cast to LatLng, so the list must hold LatLng objects.
        if (points.size() > 1 && points.size() < 10000) {
            PolylineOptions lineOpt = new PolylineOptions().points((List<LatLng>) points);
            lineOpt.color(getResources().getColor(R.color.red));
            mBaiduMap.addOverlay(lineOpt);
        }
        // Points the view is fitted to: the start and end markers plus sampled track points.
        List<LatLng> mapPoints = new ArrayList<>();
        if (points.size() > 0) {
            final LatLng logicPoint = (LatLng) points.get(0);
            final MarkerOptions markerOptionsA = MapUtil.createBaiduMark(getActivity(), logicPoint, R.drawable.icon_marka);
            mBaiduMap.addOverlay(markerOptionsA);
            mapPoints.add(markerOptionsA.getPosition());
        }
        if (points.size() > 1) {
            final LatLng logicPoint = (LatLng) points.get(points.size() - 1);
            final MarkerOptions markerOptionsB = MapUtil.createBaiduMark(getActivity(), logicPoint, R.drawable.icon_markb);
            mBaiduMap.addOverlay(markerOptionsB);
            mapPoints.add(markerOptionsB.getPosition());
        }
        // Samples indexes 2, 12, 22 and so on, stopping after 10 samples. For example, 50 points
        // add indexes 2, 12, 22, 32 and 42, giving 7 points to frame.
        int markerCount = 0;
        for (int position = 2; position < points.size(); position += 10) {
            LatLng logicPoint = (LatLng) points.get(position);
            mapPoints.add(logicPoint);
            markerCount++;
            if (markerCount >= 10) {
                break;
            }
        }
        zoomToSpan(mapPoints);
    }

    @Override
    public <T> void addTriathlonMarks(List<T> runPoints, List<T> bikePoints, List<T> swimPoints) {

    }

    /**
     * onGpsStatus fires for every fix; onInfoChanged fires only when the distance total grows.
     */
    interface InfoListener extends MapFragmentBase.MapFragmentListener {
        void onInfoChanged(MoveInfo moveInfo);
        void onGpsStatus(boolean isStrong);
    }

    /**
     * 定位监听：记录轨迹、在地图上画线并累计里程
     */
    public class MovementLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (L.isDebug && location != null){
                L.d("onReceiveLocation: location=%s, satellite=%d, radius=%f, speed=%f",
                        location, location.getSatelliteNumber(), location.getRadius(), location.getSpeed());
            }
            if (location == null || mMapView == null) {
                return;
            }
            final boolean isGpsStrong = isGpsStrong(location);
            // 显示GPS信号状态
            mListener.onGpsStatus(isGpsStrong);
            // Weak fixes are still reported above but are dropped before they touch the track.
            if (!isGpsStrong) {
                return;
            }
            // 忽略非法的经纬度数据
            if (!MapUtil.isLatLngValid(location)) {
                return;
            }
            //Receive Location
            LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
            if (L.isDebug) {
                L.d(" lat=" + location.getLatitude() + ", lng=" + location.getLongitude());
            }

            // Uptime is monotonic, so wall-clock changes cannot distort the interval; lastMillis
            // matters only once lastPoint is set.
            long currentMillis = SystemClock.uptimeMillis();
            if (lastPoint != null) {
                // A second fix within the same millisecond is dropped, which also keeps the speed
                // division below from dividing by zero.
                if (currentMillis - lastMillis == 0) {
                    return;
                }
                final double meterFromLast = DistanceUtil.getDistance(point, lastPoint);
                // km/h = meter/millis * 60*60
                final double speedCurrent = meterFromLast * 60 * 60 / (currentMillis - lastMillis);
                // Example: 10 m in 3000 ms gives 10*3600/3000 = 12 km/h. A jump of 200 km/h or
                // more is discarded, and the next fix is again measured from the same anchor.
                if (speedCurrent >= 200) {
                    return;
                }
                allPoints.add(point);
                // The maximum comes from the speed the location reports, not from speedCurrent.
                if (speedMax < location.getSpeed()) {
                    speedMax = location.getSpeed();
                }
                twoPoints.clear();
                twoPoints.add(lastPoint);
                twoPoints.add(point);
                //在地图上画线
                PolylineOptions lineOpt = new PolylineOptions().points(twoPoints);
                lineOpt.color(Color.RED);
                mBaiduMap.addOverlay(lineOpt);

                // 每100个点重新规划可视范围
                final int zoomInterval = 100;
                // Refits the view each time the point count reaches a multiple of 100, so at 100,
                // 200 and so on.
                if (allPoints.size() % zoomInterval == 0) {
                    zoomToSpan(allPoints);
                }

                // 只有位移大于10米且小于10km、时速大于2km/h时才累加里程
                if (!(meterFromLast > 10 && meterFromLast < 10000 && speedCurrent > 2)) {
                    // Returning here also skips the anchor update. With drift of 4 m per fix, each
                    // fix is stored and drawn from the same anchor until one lies more than 10 m
                    // from it.
                    return;
                }
                meter += meterFromLast;
                info.meter = meter;
                info.speedMax = speedMax;
                if (L.isDebug) {
                    L.d("meter=%.1f, speed max=%.1f", meter, speedMax);
                }
                mListener.onInfoChanged(info);
            } else {
                // First accepted fix: it is stored without adding distance, the map is centred on
                // it at zoom 19, and a centred blue marker replaces the my-location layer.
                allPoints.add(point);

                clearMyLocation();

                MapStatus mapStatus = new MapStatus.Builder().target(point).zoom(19).build();
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
                final MarkerOptions markerOptions = MapUtil.createBaiduMark(getActivity(), point, R.drawable.blue_point);
                markerOptions.anchor(0.5f, 0.5f);
                mBaiduMap.addOverlay(markerOptions);
            }

            // Reached only after the first fix or a counted step.
            lastPoint = point;
            lastMillis = currentMillis;
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    /**
     * Mutable holder whose fields are copied from meter and speedMax just before each
     * onInfoChanged.
     */
    class MoveInfo {
        double meter;
        double speedMax;
    }
}
