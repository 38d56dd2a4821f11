// Stand-in for williamchart 1.x Animation: how ChartView.show() brings the entries in (easing, fade, overlap between
// entries, start point), and what runs at the end.
package com.db.chart.view.animation;

import com.db.chart.view.animation.easing.BaseEasingMethod;

public class Animation {

    public static final long DURATION = 1000;

    private int alpha = -1;
    private BaseEasingMethod easing;
    private float overlapFactor = 1;
    private int[] order;
    private float startX = -1;
    private float startY = 0;
    private Runnable endAction;

    /** -1: entries are opaque at once; else they fade in, faster for higher values. */
    public Animation setAlpha(int alpha) {
        this.alpha = alpha;
        return this;
    }

    public Animation setEasing(BaseEasingMethod easing) {
        this.easing = easing;
        return this;
    }

    /** factor 1: all entries move together; towards 0: one after another, in the given order (null: left to right). */
    public Animation setOverlap(float factor, int[] order) {
        this.overlapFactor = Math.max(0, Math.min(1, factor));
        this.order = order;
        return this;
    }

    /** Fractions of the chart area the entries start from; -1 means each entry's own position. */
    public Animation setStartPoint(float x, float y) {
        this.startX = x;
        this.startY = y;
        return this;
    }

    public Animation setEndAction(Runnable endAction) {
        this.endAction = endAction;
        return this;
    }

    public Runnable getEndAction() {
        return endAction;
    }

    public float getStartX() {
        return startX;
    }

    public float getStartY() {
        return startY;
    }

    /** Progress 0..1 of entry index (of count) at the time fraction t of the whole animation. */
    public float entryProgress(int index, int count, float t) {
        int pos = index;
        if (order != null) {
            for (int k = 0; k < order.length; k++) {
                if (order[k] == index) {
                    pos = k;
                }
            }
        }
        float span = 1f / (1 + Math.max(0, count - 1) * (1 - overlapFactor));
        float start = pos * span * (1 - overlapFactor);
        float p = span <= 0 ? 1 : Math.max(0, Math.min(1, (t - start) / span));
        return easing != null ? easing.ease(p) : p;
    }

    /** Alpha 0..255 of an entry at progress p. */
    public int entryAlpha(float p) {
        return alpha < 0 ? 255 : (int) (255 * Math.min(1, p * (alpha + 1)));
    }
}
