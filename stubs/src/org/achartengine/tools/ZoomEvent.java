// Stand-in for the achartengine charting library: zoom event.
package org.achartengine.tools;

public class ZoomEvent {
}
