// Stand-in for the Baidu location SDK: a fix read from an Android Location (coordinates as the host gives them).
package com.baidu.location;

import android.location.Location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BDLocation {
    private final Location location;

    BDLocation(Location location) {
        this.location = location;
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    /** Accuracy radius in metres, 0 when unknown. */
    public float getRadius() {
        return location.getAccuracy();
    }

    /** Speed in km/h. */
    public float getSpeed() {
        return location.getSpeed() * 3.6f;
    }

    public int getSatelliteNumber() {
        return location.getExtras() == null ? 0 : location.getExtras().getInt("satellites", 0);
    }

    /** Address text; none is looked up, so empty. */
    public String getAddrStr() {
        return "";
    }

    public String getTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(location.getTime()));
    }

    @Override
    public String toString() {
        return "BDLocation[" + location.getProvider() + " " + getLatitude() + "," + getLongitude() + " r=" + getRadius() + " " + getTime() + "]";
    }
}
