// Stand-in for the achartengine chart library, written from this app's callers.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.TypedValue;
import android.view.View;

import java.util.Map;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Draws a dataset with its renderer. Nothing is painted outside the series, the axes, the labels
 * and the margin colour, so charts stacked in one FrameLayout show through each other. Touches are
 * not consumed, so they reach the parent's touch listener.
 */
public class GraphicalView extends View {
    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final boolean lines;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    /**
     * No touch handling here; the library's view consumes touches for pan and zoom when the
     * renderer enables them.
     */
    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, boolean lines) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        this.lines = lines;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // No legend and no numeric axis labels are drawn, though the library draws both by
        // default.
        int[] margins = renderer.getMargins();
        float left = margins[1];
        float top = margins[0];
        float right = getWidth() - margins[3];
        float bottom = getHeight() - margins[2];
        double[] range = renderer.getRange();

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(renderer.getMarginsColor());
        fillRect(canvas, 0, 0, getWidth(), top);
        fillRect(canvas, 0, bottom, getWidth(), getHeight());
        fillRect(canvas, 0, top, left, bottom);
        fillRect(canvas, right, top, getWidth(), bottom);

        paint.setStrokeWidth(1);
        paint.setColor(renderer.getXAxisColor());
        canvas.drawLine(left, bottom, right, bottom, paint);
        paint.setColor(renderer.getYAxisColor());
        canvas.drawLine(left, top, left, bottom, paint);

        int count = Math.min(dataset.getSeriesCount(), renderer.getSeriesRendererCount());
        for (int i = 0; i < count; i++) {
            drawSeries(canvas, dataset.getSeriesAt(i), renderer.getSeriesRendererAt(i), range, left, top, right, bottom);
        }

        paint.setStyle(Paint.Style.FILL);
        // Labels use a fixed grey and 10 sp; the library takes the renderer's x-label colour and
        // its labels text size.
        paint.setColor(Color.GRAY);
        paint.setTextAlign(renderer.getXLabelsAlign());
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
        for (Map.Entry<Integer, String> label : renderer.getXTextLabels().entrySet()) {
            float x = toScreen(label.getKey(), range[0], range[1], left, right);
            canvas.drawText(label.getValue(), x, bottom - paint.descent(), paint);
        }
    }

    private void drawSeries(Canvas canvas, XYSeries series, XYSeriesRenderer r, double[] range,
                            float left, float top, float right, float bottom) {
        int n = series.getItemCount();
        float[] xs = new float[n];
        float[] ys = new float[n];
        for (int k = 0; k < n; k++) {
            xs[k] = toScreen(series.getX(k), range[0], range[1], left, right);
            ys[k] = toScreen(series.getY(k), range[2], range[3], bottom, top);
        }

        if (lines && n > 1) {
            XYSeriesRenderer.FillOutsideLine fill = r.getFill();
            // Only BELOW is filled; the library also fills the other FillOutsideLine types.
            if (fill != null && fill.getType() == XYSeriesRenderer.FillOutsideLine.Type.BELOW) {
                path.reset();
                path.moveTo(xs[0], bottom);
                for (int k = 0; k < n; k++) {
                    path.lineTo(xs[k], ys[k]);
                }
                path.lineTo(xs[n - 1], bottom);
                path.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(fill.getColor());
                canvas.drawPath(path, paint);
            }
            path.reset();
            path.moveTo(xs[0], ys[0]);
            for (int k = 1; k < n; k++) {
                path.lineTo(xs[k], ys[k]);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(r.getLineWidth());
            paint.setColor(r.getColor());
            canvas.drawPath(path, paint);
        }

        // Only circle markers are drawn; the library also draws the other point styles.
        if (r.getPointStyle() == PointStyle.CIRCLE) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(r.getColor());
            for (int k = 0; k < n; k++) {
                canvas.drawCircle(xs[k], ys[k], r.getPointSize(), paint);
            }
        }
    }

    /** Fills the rectangle with the current paint unless it is empty (a margin of 0 or less). */
    private void fillRect(Canvas canvas, float l, float t, float r, float b) {
        if (r > l && b > t) {
            canvas.drawRect(l, t, r, b, paint);
        }
    }

    /** Maps value from [min, max] onto [from, to]; an empty range maps to the middle. */
    private static float toScreen(double value, double min, double max, float from, float to) {
        if (max == min) {
            return (from + to) / 2;
        }
        return (float) (from + (value - min) / (max - min) * (to - from));
    }
}
