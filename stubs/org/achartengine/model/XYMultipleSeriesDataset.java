// Stand-in for achartengine's XYMultipleSeriesDataset: the series of one chart, in renderer order.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {

    private final List<XYSeries> series = new ArrayList<XYSeries>();

    public synchronized void addSeries(XYSeries s) {
        series.add(s);
    }

    public synchronized void clear() {
        series.clear();
    }

    public synchronized List<XYSeries> getSeries() {
        return new ArrayList<XYSeries>(series);
    }
}
