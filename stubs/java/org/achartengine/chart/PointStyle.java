// Stand-in for the achartengine chart library, written from this app's callers.
package org.achartengine.chart;

/** Marker drawn at each point: CIRCLE is a filled circle of the point size, POINT draws none. */
public enum PointStyle {
    /**
     * achartengine also has X, TRIANGLE, SQUARE and DIAMOND.
     */
    CIRCLE,
    POINT
}
