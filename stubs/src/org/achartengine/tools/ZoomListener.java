// Stand-in for the achartengine charting library: zoom listener.
package org.achartengine.tools;

public interface ZoomListener {
    void zoomApplied(ZoomEvent e);

    void zoomReset();
}
