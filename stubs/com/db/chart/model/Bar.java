// Stand-in for williamchart 1.x Bar: a labelled value drawn as a bar in its own colour.
package com.db.chart.model;

public class Bar extends ChartEntry {

    public Bar(String label, float value) {
        super(label, value);
    }

    public void setColor(int color) {
        this.color = color;
    }
}
