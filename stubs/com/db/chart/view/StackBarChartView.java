// Stand-in for williamchart 1.x StackBarChartView: the data sets' bars stacked on each other per entry.
package com.db.chart.view;

import android.content.Context;

public class StackBarChartView extends BarChartView {

    public StackBarChartView(Context context) {
        super(context);
    }

    public void setRoundCorners(float radius) {
        roundCorners = radius;
    }

    @Override
    protected boolean isStacked() {
        return true;
    }
}
