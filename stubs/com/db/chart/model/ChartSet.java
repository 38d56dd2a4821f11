// Stand-in for williamchart 1.x ChartSet: the entries of one data set, in x order.
package com.db.chart.model;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartSet {

    protected final List<ChartEntry> entries = new ArrayList<ChartEntry>();

    public List<ChartEntry> getEntries() {
        return entries;
    }

    public int size() {
        return entries.size();
    }
}
