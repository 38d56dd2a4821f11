// Stand-in for williamchart 1.x QuintEaseOut: fast start, slow end (1 - (1 - t)^5).
package com.db.chart.view.animation.easing.quint;

import com.db.chart.view.animation.easing.BaseEasingMethod;

public class QuintEaseOut extends BaseEasingMethod {

    @Override
    public float ease(float t) {
        float u = 1 - t;
        return 1 - u * u * u * u * u;
    }
}
