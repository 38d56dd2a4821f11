// Stand-in for achartengine's ChartFactory (no registry serves the library): the one chart the app makes.
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

    private ChartFactory() {
    }

    /** A line chart whose lines are smoothed into cubic curves; smoothness 0 gives straight segments. */
    public static GraphicalView getCubeLineChartView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer, float smoothness) {
        // Unlike achartengine, this throws no IllegalArgumentException for a null dataset, a null
        // renderer or unequal series counts.
        return new GraphicalView(context, dataset, renderer, smoothness);
    }
}
