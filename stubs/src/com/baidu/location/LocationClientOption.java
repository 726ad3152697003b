// Stand-in for the Baidu location SDK: the settings a LocationClient requests fixes with.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

    LocationMode mode = LocationMode.Hight_Accuracy;
    boolean openGps;
    String coorType = "gcj02";
    boolean needAddress;
    int scanSpan;
    boolean autoNotify;
    int autoNotifyMinTime, autoNotifyMinDistance;

    public void setLocationMode(LocationMode mode) {
        this.mode = mode;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /** Kept only: fixes come in the host's coordinates whatever the type. */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** Kept only: no address is looked up. */
    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    /** Milliseconds between fixes; below 1000 means a single fix per start. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    /** Fixes whenever the position moves minDistance metres, at most once per minTimeInterval ms. */
    public void setOpenAutoNotifyMode(int minTimeInterval, int minDistance, int sensitivity) {
        autoNotify = true;
        autoNotifyMinTime = minTimeInterval;
        autoNotifyMinDistance = minDistance;
    }
}
