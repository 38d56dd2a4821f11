// Stand-in for achartengine's XYMultipleSeriesRenderer: the chart-wide settings the app makes (axis ranges per y scale,
// titles, labels, grid, legend, colours and text sizes in pixels) and the series renderers, in dataset order.
// Panning is not implemented: the app turns it off.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * In this stub, the axis range of each scale starts at 0 to 1 and is never fitted to the data. In
 * achartengine, a range left unset is taken from the series. Here every range the chart needs must
 * be set explicitly.
 */
public class XYMultipleSeriesRenderer {

    public final List<XYSeriesRenderer> renderers = new ArrayList<XYSeriesRenderer>();
    public final double[] xMin, xMax, yMin, yMax;
    public final Paint.Align[] yAxisAlign, yLabelsAlign;
    public String xTitle = "", yTitle = "";
    public float axisTitleTextSize = 12, chartTitleTextSize = 15, labelsTextSize = 10, legendTextSize = 12;
    public float pointSize = 3, yLabelsPadding;
    public int axesColor = Color.LTGRAY, labelsColor = Color.LTGRAY, gridColor = Color.argb(75, 200, 200, 200);
    public boolean showGrid, showLegend = true, panX = true, panY = true;
    public double[] panLimits;
    public int xLabels = 5, yLabels = 5;

    public XYMultipleSeriesRenderer(int scaleNumber) {
        xMin = new double[scaleNumber];
        xMax = new double[scaleNumber];
        yMin = new double[scaleNumber];
        yMax = new double[scaleNumber];
        yAxisAlign = new Paint.Align[scaleNumber];
        yLabelsAlign = new Paint.Align[scaleNumber];
        for (int i = 0; i < scaleNumber; i++) {
            xMax[i] = yMax[i] = 1;
            yAxisAlign[i] = Paint.Align.LEFT;
            yLabelsAlign[i] = Paint.Align.CENTER;
        }
    }

    public void addSeriesRenderer(XYSeriesRenderer r) {
        renderers.add(r);
    }

    public void setXTitle(String title) {
        xTitle = title;
    }

    public void setYTitle(String title) {
        yTitle = title;
    }

    public void setAxisTitleTextSize(float size) {
        axisTitleTextSize = size;
    }

    public void setChartTitleTextSize(float size) {
        chartTitleTextSize = size;
    }

    public void setLabelsTextSize(float size) {
        labelsTextSize = size;
    }

    public void setLegendTextSize(float size) {
        legendTextSize = size;
    }

    public void setXAxisMin(double v) {
        setXAxisMin(v, 0);
    }

    public void setXAxisMax(double v) {
        setXAxisMax(v, 0);
    }

    public void setYAxisMin(double v) {
        setYAxisMin(v, 0);
    }

    public void setYAxisMax(double v) {
        setYAxisMax(v, 0);
    }

    public void setXAxisMin(double v, int scale) {
        xMin[scale] = v;
    }

    public void setXAxisMax(double v, int scale) {
        xMax[scale] = v;
    }

    public void setYAxisMin(double v, int scale) {
        yMin[scale] = v;
    }

    public void setYAxisMax(double v, int scale) {
        yMax[scale] = v;
    }

    public void setYAxisAlign(Paint.Align align, int scale) {
        yAxisAlign[scale] = align;
    }

    public void setYLabelsAlign(Paint.Align align) {
        setYLabelsAlign(align, 0);
    }

    public void setYLabelsAlign(Paint.Align align, int scale) {
        yLabelsAlign[scale] = align;
    }

    public void setYLabelsPadding(float padding) {
        yLabelsPadding = padding;
    }

    public void setAxesColor(int color) {
        axesColor = color;
    }

    public void setLabelsColor(int color) {
        labelsColor = color;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public void setShowGrid(boolean show) {
        showGrid = show;
    }

    public void setShowLegend(boolean show) {
        showLegend = show;
    }

    public void setPanEnabled(boolean x, boolean y) {
        panX = x;
        panY = y;
    }

    public void setPanLimits(double[] limits) {
        panLimits = limits;
    }

    /** About how many labels (and grid lines) the x axis gets. */
    public void setXLabels(int count) {
        xLabels = count;
    }

    public void setYLabels(int count) {
        yLabels = count;
    }

    public void setPointSize(float size) {
        pointSize = size;
    }
}
