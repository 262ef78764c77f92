// Stand-in for the achartengine chart library, written from this app's callers.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * How a whole chart is drawn: the visible range, the margins and their colour, the axis colours,
 * the x text labels and one series renderer per series. The setters whose meaning the callers do
 * not show only keep their value.
 */
public class XYMultipleSeriesRenderer {
    /**
     * This starts at {0, 1, 0, 1}, so a chart that never calls setRange shows 0 to 1 on both axes;
     * achartengine instead leaves the range unset and fits each axis to the data.
     */
    private double[] range = {0, 1, 0, 1};
    /**
     * This starts with no margins at all, while achartengine's default renderer starts at {20, 30,
     * 10, 20}.
     */
    private int[] margins = {0, 0, 0, 0};
    private int marginsColor = Color.TRANSPARENT;
    private int xAxisColor = Color.LTGRAY;
    private int yAxisColor = Color.LTGRAY;
    private Paint.Align xLabelsAlign = Paint.Align.CENTER;
    private final Map<Integer, String> xTextLabels = new TreeMap<>();
    private final List<XYSeriesRenderer> seriesRenderers = new ArrayList<>();
    private boolean panEnabled;
    private boolean zoomEnabled;

    // Kept only: the callers do not show what these draw.
    private boolean[] aPair = {true, true};
    private boolean[] bPair = {true, true};
    private boolean[] cPair = {true, true};
    private boolean aFlag;
    private boolean cFlag;
    private boolean gFlag;
    private boolean hFlag;
    private boolean kFlag;
    private float bSize;
    private float cSize;
    private float gSize;
    private int gCount;
    private int bigBColor;
    private int xColor;

    /** Sets the visible range {xmin, xmax, ymin, ymax}. */
    public void setRange(double[] range) {
        // This keeps the caller's array itself, so later writes to that array move the range;
        // achartengine copies the four values into its axis minima and maxima instead.
        this.range = range;
    }

    /** Sets the margins {top, left, bottom, right} around the plot area, in pixels. */
    public void setMargins(int[] margins) {
        this.margins = margins;
    }

    /** Sets the colour that fills the margins. */
    public void setMarginsColor(int color) {
        this.marginsColor = color;
    }

    /** Sets the x axis colour. */
    public void setXAxisColor(int color) {
        this.xAxisColor = color;
    }

    /** Sets the y axis colour. */
    public void setYAxisColor(int color) {
        this.yAxisColor = color;
    }

    /** Sets how each x text label lines up with its x. */
    public void setXLabelsAlign(Paint.Align align) {
        this.xLabelsAlign = align;
    }

    /** Adds a text label drawn at x on the x axis; a second label at the same x replaces it. */
    public void addXTextLabel(int x, String label) {
        xTextLabels.put(x, label);
    }

    /** Adds the renderer for the next series of the dataset. */
    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        seriesRenderers.add(renderer);
    }

    /** Sets whether the chart may be dragged; kept only, the view does not pan. */
    public void setPanEnabled(boolean enabled) {
        this.panEnabled = enabled;
    }

    /** Sets whether the chart may be zoomed; kept only, the view does not zoom. */
    public void setZoomEnabled(boolean enabled) {
        this.zoomEnabled = enabled;
    }

    public void a(boolean first, boolean second) {
        aPair = new boolean[]{first, second};
    }

    public void b(boolean first, boolean second) {
        bPair = new boolean[]{first, second};
    }

    public void c(boolean first, boolean second) {
        cPair = new boolean[]{first, second};
    }

    public void a(boolean value) {
        aFlag = value;
    }

    public void c(boolean value) {
        cFlag = value;
    }

    public void g(boolean value) {
        gFlag = value;
    }

    public void h(boolean value) {
        hFlag = value;
    }

    public void k(boolean value) {
        kFlag = value;
    }

    public void b(float value) {
        bSize = value;
    }

    public void c(float value) {
        cSize = value;
    }

    public void g(float value) {
        gSize = value;
    }

    public void g(int value) {
        gCount = value;
    }

    public void B(int color) {
        bigBColor = color;
    }

    public void x(int color) {
        xColor = color;
    }

    public double[] getRange() {
        return range;
    }

    public int[] getMargins() {
        return margins;
    }

    public int getMarginsColor() {
        return marginsColor;
    }

    public int getXAxisColor() {
        return xAxisColor;
    }

    public int getYAxisColor() {
        return yAxisColor;
    }

    public Paint.Align getXLabelsAlign() {
        return xLabelsAlign;
    }

    public Map<Integer, String> getXTextLabels() {
        return xTextLabels;
    }

    public int getSeriesRendererCount() {
        return seriesRenderers.size();
    }

    public XYSeriesRenderer getSeriesRendererAt(int index) {
        return seriesRenderers.get(index);
    }
}
