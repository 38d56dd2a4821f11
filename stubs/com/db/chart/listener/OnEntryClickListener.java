// Stand-in for williamchart 1.x OnEntryClickListener: told which entry of which set was tapped, and its area in the chart.
package com.db.chart.listener;

import android.graphics.Rect;

public interface OnEntryClickListener {
    void onClick(int setIndex, int entryIndex, Rect rect);
}
