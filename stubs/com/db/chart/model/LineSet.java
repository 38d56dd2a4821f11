// Stand-in for williamchart 1.x LineSet: the points of one line for LineChartView, with its line and dot style.
package com.db.chart.model;

public class LineSet extends ChartSet {

    private boolean dots;
    private int dotsColor = 0xFF000000;
    private float dotsRadius = 3;
    private float dotsStrokeThickness;
    private int dotsStrokeColor = 0xFF000000;
    private int lineColor = 0xFF000000;
    private float lineThickness = 2;

    public void addPoints(String[] labels, float[] values) {
        for (int i = 0; i < labels.length; i++) {
            entries.add(new ChartEntry(labels[i], values[i]));
        }
    }

    public LineSet setDots(boolean dots) {
        this.dots = dots;
        return this;
    }

    public LineSet setDotsColor(int color) {
        dotsColor = color;
        return this;
    }

    public LineSet setDotsRadius(float radius) {
        dotsRadius = radius;
        return this;
    }

    public LineSet setDotsStrokeThickness(float thickness) {
        dotsStrokeThickness = thickness;
        return this;
    }

    public LineSet setDotsStrokeColor(int color) {
        dotsStrokeColor = color;
        return this;
    }

    public LineSet setLineColor(int color) {
        lineColor = color;
        return this;
    }

    public LineSet setLineThickness(float thickness) {
        lineThickness = thickness;
        return this;
    }

    public boolean hasDots() {
        return dots;
    }

    public int getDotsColor() {
        return dotsColor;
    }

    public float getDotsRadius() {
        return dotsRadius;
    }

    public float getDotsStrokeThickness() {
        return dotsStrokeThickness;
    }

    public int getDotsStrokeColor() {
        return dotsStrokeColor;
    }

    public int getLineColor() {
        return lineColor;
    }

    public float getLineThickness() {
        return lineThickness;
    }
}
