// Stand-in for the achartengine charting library: line stroke styles (dash intervals in px).
package org.achartengine.renderer;

public class BasicStroke {
    public static final BasicStroke SOLID = new BasicStroke(null);
    public static final BasicStroke DASHED = new BasicStroke(new float[]{10, 10});

    private final float[] intervals;

    private BasicStroke(float[] intervals) {
        this.intervals = intervals;
    }

    public float[] getIntervals() {
        return intervals;
    }
}
