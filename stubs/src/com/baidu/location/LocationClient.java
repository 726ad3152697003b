// Stand-in for the Baidu location SDK: hands on to Android's LocationManager and passes its fixes to the listeners.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();
    private final LocationListener hostListener = this::deliver;
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started) return;
        started = true;
        long minTime = option.autoNotify ? option.autoNotifyMinTime : Math.max(option.scanSpan, 1000);
        float minDistance = option.autoNotify ? option.autoNotifyMinDistance : 0;
        for (String provider : providers()) {
            try {
                manager.requestLocationUpdates(provider, minTime, minDistance, hostListener, Looper.getMainLooper());
            } catch (SecurityException e) {
                // no location permission: this provider gives no fixes
            }
        }
        requestLocation();
    }

    public void stop() {
        started = false;
        manager.removeUpdates(hostListener);
        handler.removeCallbacksAndMessages(null);
    }

    /** Passes on the newest last known fix of the providers in use, if there is one. */
    public void requestLocation() {
        // Unlike the Baidu SDK, whose requestLocation asks for a new fix, this only posts the
        // newest cached fix.
        if (!started) return;
        Location last = null;
        for (String provider : providers()) {
            try {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (last == null || l.getTime() > last.getTime())) last = l;
            } catch (SecurityException e) {
                // no location permission: no last fix either
            }
        }
        final Location fix = last;
        if (fix != null) handler.post(() -> deliver(fix));
    }

    private List<String> providers() {
        List<String> result = new ArrayList<>();
        List<String> all = manager.getAllProviders();
        boolean gps = option.openGps || option.mode != LocationClientOption.LocationMode.Battery_Saving;
        boolean network = option.mode != LocationClientOption.LocationMode.Device_Sensors;
        if (gps && all.contains(LocationManager.GPS_PROVIDER)) result.add(LocationManager.GPS_PROVIDER);
        if (network && all.contains(LocationManager.NETWORK_PROVIDER)) result.add(LocationManager.NETWORK_PROVIDER);
        return result;
    }

    private void deliver(Location location) {
        if (!started) return;
        // a span under 1000 ms without auto-notify asks for one fix per start
        if (!option.autoNotify && option.scanSpan < 1000) manager.removeUpdates(hostListener);
        BDLocation bd = new BDLocation(location);
        for (BDLocationListener l : listeners) {
            l.onReceiveLocation(bd);
        }
    }
}
