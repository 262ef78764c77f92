// Stand-in for the achartengine chart library, written from this app's callers.
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

/** How one series is drawn: colour, line width, point style and size, and an optional fill. */
public class XYSeriesRenderer {
    private int color = Color.BLUE;
    private float lineWidth = 1.0F;
    private float pointSize = 3.0F;
    private PointStyle pointStyle = PointStyle.POINT;
    private FillOutsideLine fill;

    /** Sets the colour of the line, the markers and the labels of this series. */
    public void setColor(int color) {
        this.color = color;
    }

    /** Sets the marker style. */
    public void setPointStyle(PointStyle style) {
        this.pointStyle = style;
    }

    /** Sets the marker stroke width, drawn here as the radius of a CIRCLE marker, in pixels. */
    public void setPointStrokeWidth(float size) {
        this.pointSize = size;
    }

    /** Sets the line width, in pixels. */
    public void setLineWidth(float width) {
        this.lineWidth = width;
    }

    /** Sets the area fill drawn with the line. */
    public void addFillOutsideLine(FillOutsideLine fill) {
        // A second call replaces the first fill, while achartengine adds each fill to a list and
        // draws them all.
        this.fill = fill;
    }

    public int getColor() {
        return color;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public float getPointSize() {
        return pointSize;
    }

    public PointStyle getPointStyle() {
        return pointStyle;
    }

    public FillOutsideLine getFill() {
        return fill;
    }

    /** Fills the area on one side of a line chart's line. */
    public static class FillOutsideLine {
        /** BELOW fills from the line down to the bottom of the plot area. */
        public enum Type {
            /**
             * achartengine also has NONE, BOUNDS_ALL, BOUNDS_BELOW, BOUNDS_ABOVE and ABOVE.
             */
            BELOW
        }

        private final Type type;
        private int color = Color.argb(125, 0, 0, 200);

        public FillOutsideLine(Type type) {
            this.type = type;
        }

        /** Sets the fill colour. */
        public void setColor(int color) {
            this.color = color;
        }

        public Type getType() {
            return type;
        }

        public int getColor() {
            return color;
        }
    }
}
