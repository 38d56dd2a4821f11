// Stand-in for williamchart 1.x BaseEasingMethod: maps the time fraction 0..1 of a chart animation to its progress 0..1.
package com.db.chart.view.animation.easing;

public abstract class BaseEasingMethod {

    public abstract float ease(float time);
}
