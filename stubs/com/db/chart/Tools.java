// Stand-in for williamchart 1.x Tools (the served 2.x lacks the calls the app makes): dp to pixel conversion.
package com.db.chart;

import android.content.res.Resources;

public class Tools {

    private Tools() {
    }

    public static float fromDpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
