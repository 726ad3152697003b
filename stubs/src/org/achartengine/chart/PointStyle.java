// Stand-in for the achartengine charting library: point marks of a line series.
package org.achartengine.chart;

public enum PointStyle {
    CIRCLE, SQUARE
}
