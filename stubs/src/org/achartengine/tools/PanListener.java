// Stand-in for the achartengine charting library: pan listener.
package org.achartengine.tools;

public interface PanListener {
    void panApplied();
}
