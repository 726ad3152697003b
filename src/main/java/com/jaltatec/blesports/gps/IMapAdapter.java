package com.jaltatec.blesports.gps;

/**
 * What a map fragment offers its host, whatever map SDK draws it.
 */
public interface IMapAdapter {

    enum EMapType {
        NORMAL, SATELLITE
    }

    void setMapType(EMapType mapType);

    void clearMap();

    /**
     * Stops showing the user's own position on the map.
     */
    void clearMyLocation();
}
