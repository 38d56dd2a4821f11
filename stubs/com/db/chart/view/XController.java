// Stand-in for williamchart 1.x XController: where ChartView draws the X axis labels.
package com.db.chart.view;

public class XController {

    private XController() {
    }

    public enum LabelPosition {
        NONE, OUTSIDE, INSIDE
    }
}
