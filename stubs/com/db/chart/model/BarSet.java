// Stand-in for williamchart 1.x BarSet: a set of bars for BarChartView / StackBarChartView.
package com.db.chart.model;

public class BarSet extends ChartSet {

    public void addBar(Bar bar) {
        entries.add(bar);
    }
}
