// Stand-in for williamchart 1.x ChartEntry: one labelled value of a chart set (a bar or a line point).
package com.db.chart.model;

public class ChartEntry {

    private final String label;
    private final float value;
    protected int color = 0xFF888888;

    public ChartEntry(String label, float value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public float getValue() {
        return value;
    }

    public int getColor() {
        return color;
    }
}
