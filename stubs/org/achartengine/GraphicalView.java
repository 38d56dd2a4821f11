// Stand-in for achartengine's GraphicalView (no registry serves the library): draws the cubic line chart of
// ChartFactory.getCubeLineChartView from the dataset and renderer: grid, axes (a second y scale on the right),
// labels, axis titles, legend and each series as a smoothed curve against its own scale.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Only draws. Unlike achartengine's GraphicalView, it handles no touch, so the chart can neither
 * be panned nor zoomed. It draws no chart title and no point markers, and it ignores the
 * renderer's pointSize, chartTitleTextSize and yLabelsAlign. The x grid and x labels always follow
 * scale 0's x range.
 */
public class GraphicalView extends View {

    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final float smoothness;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
            float smoothness) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        this.smoothness = smoothness;
    }

    /** Redraws with the current data and settings; may be called from any thread. */
    public void repaint() {
        postInvalidate();
    }

    /** A round step (1, 2 or 5 times a power of ten) giving about count labels over the range. */
    private static double step(double min, double max, int count) {
        double raw = (max - min) / Math.max(1, count);
        if (raw <= 0 || Double.isNaN(raw) || Double.isInfinite(raw)) {
            return 1;
        }
        double p = Math.pow(10, Math.floor(Math.log10(raw)));
        double m = raw / p;
        return (m <= 1 ? 1 : m <= 2 ? 2 : m <= 5 ? 5 : 10) * p;
    }

    /** The multiples of step from min to max. */
    private static List<Double> ticks(double min, double max, double step) {
        List<Double> t = new ArrayList<Double>();
        for (long k = (long) Math.ceil(min / step); k * step <= max + step / 1000 && t.size() < 200; k++) {
            t.add(k * step);
        }
        return t;
    }

    private static String text(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.format("%.1f", v);
    }

    private float widest(int scale) {
        float w = 0;
        double s = step(renderer.yMin[scale], renderer.yMax[scale], renderer.yLabels);
        for (double v : ticks(renderer.yMin[scale], renderer.yMax[scale], s)) {
            w = Math.max(w, paint.measureText(text(v)));
        }
        return w;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        XYMultipleSeriesRenderer r = renderer;
        int scales = r.yMin.length;
        float pad = Math.abs(r.yLabelsPadding) + 4;
        paint.setTextSize(r.labelsTextSize);
        float legendH = r.showLegend ? r.legendTextSize * 1.6f : 0;
        RectF area = new RectF(r.axisTitleTextSize + widest(0) + pad, r.labelsTextSize + 4,
                getWidth() - (scales > 1 ? widest(1) + pad : 0) - 10,
                getHeight() - r.labelsTextSize - 8 - r.axisTitleTextSize - legendH);
        if (area.width() <= 0 || area.height() <= 0) {
            return;
        }
        // x grid and labels (scale 0)
        double xs = step(r.xMin[0], r.xMax[0], r.xLabels);
        paint.setStrokeWidth(1);
        for (double v : ticks(r.xMin[0], r.xMax[0], xs)) {
            float x = (float) (area.left + (v - r.xMin[0]) / (r.xMax[0] - r.xMin[0]) * area.width());
            if (r.showGrid) {
                paint.setColor(r.gridColor);
                canvas.drawLine(x, area.top, x, area.bottom, paint);
            }
            paint.setColor(r.labelsColor);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(text(v), x, area.bottom + r.labelsTextSize + 4, paint);
        }
        // y grid (scale 0) and the labels and axis of each scale
        for (int s = 0; s < scales; s++) {
            boolean right = r.yAxisAlign[s] == Paint.Align.RIGHT;
            float ax = right ? area.right : area.left;
            double ys = step(r.yMin[s], r.yMax[s], r.yLabels);
            for (double v : ticks(r.yMin[s], r.yMax[s], ys)) {
                float y = (float) (area.bottom - (v - r.yMin[s]) / (r.yMax[s] - r.yMin[s]) * area.height());
                if (r.showGrid && s == 0) {
                    paint.setColor(r.gridColor);
                    canvas.drawLine(area.left, y, area.right, y, paint);
                }
                paint.setColor(r.labelsColor);
                paint.setTextAlign(right ? Paint.Align.LEFT : Paint.Align.RIGHT);
                canvas.drawText(text(v), right ? ax + pad : ax - pad, y + r.labelsTextSize / 3, paint);
            }
            paint.setColor(r.axesColor);
            canvas.drawLine(ax, area.top, ax, area.bottom, paint);
        }
        paint.setColor(r.axesColor);
        canvas.drawLine(area.left, area.bottom, area.right, area.bottom, paint);
        // axis titles
        paint.setColor(r.labelsColor);
        paint.setTextSize(r.axisTitleTextSize);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(r.xTitle, area.centerX(), area.bottom + r.labelsTextSize + 4 + r.axisTitleTextSize, paint);
        canvas.save();
        canvas.rotate(-90, r.axisTitleTextSize * 0.8f, area.centerY());
        canvas.drawText(r.yTitle, r.axisTitleTextSize * 0.8f, area.centerY(), paint);
        canvas.restore();
        // series
        List<XYSeries> series = dataset.getSeries();
        paint.setTextSize(r.legendTextSize);
        paint.setTextAlign(Paint.Align.LEFT);
        float legendX = area.left;
        for (int i = 0; i < series.size() && i < r.renderers.size(); i++) {
            XYSeries se = series.get(i);
            XYSeriesRenderer sr = r.renderers.get(i);
            int s = Math.min(se.getScaleNumber(), scales - 1);
            List<double[]> pts = se.getPoints();
            float[] x = new float[pts.size()];
            float[] y = new float[pts.size()];
            for (int k = 0; k < pts.size(); k++) {
                x[k] = (float) (area.left + (pts.get(k)[0] - r.xMin[s]) / (r.xMax[s] - r.xMin[s]) * area.width());
                y[k] = (float) (area.bottom - (pts.get(k)[1] - r.yMin[s]) / (r.yMax[s] - r.yMin[s]) * area.height());
            }
            paint.setColor(sr.getColor());
            paint.setStrokeWidth(sr.getLineWidth());
            if (x.length > 1) {
                Path path = new Path();
                path.moveTo(x[0], y[0]);
                for (int k = 0; k < x.length - 1; k++) {
                    int a = Math.max(0, k - 1), b = Math.min(x.length - 1, k + 2);
                    path.cubicTo(x[k] + (x[k + 1] - x[a]) * smoothness, y[k] + (y[k + 1] - y[a]) * smoothness,
                            x[k + 1] - (x[b] - x[k]) * smoothness, y[k + 1] - (y[b] - y[k]) * smoothness,
                            x[k + 1], y[k + 1]);
                }
                canvas.save();
                canvas.clipRect(area);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(path, paint);
                paint.setStyle(Paint.Style.FILL);
                canvas.restore();
            }
            if (r.showLegend) {
                float ly = getHeight() - legendH / 2;
                canvas.drawLine(legendX, ly - r.legendTextSize / 3, legendX + 30, ly - r.legendTextSize / 3, paint);
                paint.setColor(r.labelsColor);
                canvas.drawText(se.getTitle(), legendX + 36, ly, paint);
                legendX += 36 + paint.measureText(se.getTitle()) + 20;
            }
        }
    }
}
