// Stand-in for the achartengine chart library, written from this app's callers.
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/** Builds chart views. */
public class ChartFactory {
    private ChartFactory() {
    }

    /** A line chart: each series is drawn as a line through its points, with its markers. */
    public static GraphicalView getLineChartView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        // The library throws IllegalArgumentException for a null dataset or renderer or for
        // unequal series counts; this stub checks nothing.
        return new GraphicalView(context, dataset, renderer, true);
    }

    /** A scatter chart: each series is drawn as its markers alone. */
    public static GraphicalView getScatterChartView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        return new GraphicalView(context, dataset, renderer, false);
    }
}
