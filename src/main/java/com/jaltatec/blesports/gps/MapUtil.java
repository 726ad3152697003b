/*
 * Static coordinate helpers for the Baidu map, with no state. They build markers, test whether a
 * Baidu location fix is valid, and convert Baidu BD-09 coordinates back to WGS-84 GPS coordinates
 * through the GCJ-02 system. The conversion relies on the private transform polynomials and the
 * ellipsoid constants A and EE.
 */
package com.jaltatec.blesports.gps;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

public class MapUtil {
    /**
     * The Baidu SDK reports a failed fix as 4.9E-324 (Double.MIN_VALUE).
     */
    private static final double BAIDU_INVALID = Double.MIN_VALUE;

    /**
     * Scale used in the small radial and angular terms of the BD-09 shift.
     */
    private static final double X_PI = Math.PI * 3000.0 / 180.0;
    // Krasovsky 1940 ellipsoid, which the GCJ-02 offset is computed on
    private static final double A = 6378245.0;
    /**
     * Squared eccentricity of that ellipsoid; together with A it gives the radii that turn the
     * offsets into degrees.
     */
    private static final double EE = 0.00669342162296594323;

    public static MarkerOptions createBaiduMark(Context context, LatLng point, int drawableId) {
        return new MarkerOptions().position(point).icon(BitmapDescriptorFactory.fromResource(drawableId));
    }

    /**
     * Rejects the failure sentinel in either coordinate, the exact 0,0 point, and anything beyond
     * ±90 latitude or ±180 longitude; for example 31.2, 121.5 passes while 0, 0 and 95, 10 fail.
     */
    public static boolean isLatLngValid(BDLocation location) {
        double lat = location.getLatitude();
        double lng = location.getLongitude();
        if (lat == BAIDU_INVALID || lng == BAIDU_INVALID || (lat == 0 && lng == 0)) {
            return false;
        }
        return Math.abs(lat) <= 90 && Math.abs(lng) <= 180;
    }

    /**
     * BD-09 to WGS-84: BD-09 to GCJ-02 exactly, then GCJ-02 to WGS-84 by taking off the offset
     * computed at the GCJ-02 point (error within a few metres). Points outside China carry no
     * offset and come back as they are.
     */
    public static LatLng bd09llToGps(LatLng bd) {
        // The same instance is returned, not a copy.
        if (isOutOfChina(bd.latitude, bd.longitude)) {
            return bd;
        }
        // Undoes the BD-09 shift: first a fixed translation, then a small correction of the radius
        // and angle of the point's polar form.
        double x = bd.longitude - 0.0065;
        double y = bd.latitude - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        double gcjLng = z * Math.cos(theta);
        double gcjLat = z * Math.sin(theta);

        // Offsets are evaluated at the GCJ-02 point, measured from 105°E, 35°N.
        double dLat = transformLat(gcjLng - 105.0, gcjLat - 35.0);
        double dLng = transformLng(gcjLng - 105.0, gcjLat - 35.0);
        double radLat = gcjLat / 180.0 * Math.PI;
        double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        // Turns the offsets into degrees, using the meridian radius for latitude and the parallel
        // radius at that latitude for longitude.
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new LatLng(gcjLat - dLat, gcjLng - dLng);
    }

    private static boolean isOutOfChina(double lat, double lng) {
        // A plain rectangle around China, so areas of neighbouring countries that fall inside it
        // are still converted.
        return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }
}
