package com.jaltatec.blesports.gps.track;

import java.util.List;

/**
 * Draws saved tracks on a map. The point type is the map SDK's own.
 */
public interface ITrackMapAdapter {

    <T> void addTrackMarks(List<T> points, int lineColor);

    <T> void addTriathlonMarks(List<T> runPoints, List<T> bikePoints, List<T> swimPoints);
}
