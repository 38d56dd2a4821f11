// Stand-in for williamchart 1.x YController: where ChartView draws the Y axis labels.
package com.db.chart.view;

public class YController {

    private YController() {
    }

    public enum LabelPosition {
        NONE, OUTSIDE, INSIDE
    }
}
