// Stand-in for the achartengine chart library, written from this app's callers.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/** A titled list of (x, y) points, kept in the order they were added. */
public class XYSeries {
    private final String title;
    private final List<double[]> points = new ArrayList<>();
    private double minY = Double.MAX_VALUE;
    private double maxY = -Double.MAX_VALUE;

    public XYSeries(String title) {
        this.title = title;
    }

    /** Adds the point (x, y). */
    public void add(double x, double y) {
        points.add(new double[]{x, y});
        minY = Math.min(minY, y);
        maxY = Math.max(maxY, y);
    }

    /** The least y added; Double.MAX_VALUE while the series is empty. */
    public double getMinY() {
        return minY;
    }

    /** The greatest y added; -Double.MAX_VALUE while the series is empty. */
    public double getMaxY() {
        return maxY;
    }

    public String getTitle() {
        return title;
    }

    public int getItemCount() {
        return points.size();
    }

    public double getX(int index) {
        return points.get(index)[0];
    }

    public double getY(int index) {
        return points.get(index)[1];
    }
}
