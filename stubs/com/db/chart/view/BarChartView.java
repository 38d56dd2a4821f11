// Stand-in for williamchart 1.x BarChartView: each entry a group of bars, one per data set, side by side.
package com.db.chart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.db.chart.model.ChartEntry;
import com.db.chart.model.ChartSet;

import java.util.List;

public class BarChartView extends ChartView {

    private float setSpacing;
    protected float roundCorners;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChartView(Context context) {
        super(context);
    }

    /** Space between the bars of different sets within one entry's group. */
    public void setSetSpacing(float spacing) {
        setSpacing = spacing;
    }

    /** Drawn and tap area of the bar of set s at entry i, from value low up to value high. */
    protected RectF barRect(int s, int i, float low, float high, boolean stacked) {
        float group = slotWidth() * 0.7f;
        int sets = stacked ? 1 : data.size();
        float w = Math.max(1, (group - setSpacing * (sets - 1)) / sets);
        float left = xOf(i) - group / 2 + (stacked ? 0 : s * (w + setSpacing));
        return new RectF(left, yOf(high), left + w, yOf(low));
    }

    protected boolean isStacked() {
        return false;
    }

    @Override
    protected float dataMax() {
        if (!isStacked()) {
            return super.dataMax();
        }
        float max = 0;
        for (int i = 0; i < entryCount(); i++) {
            float sum = 0;
            for (ChartSet set : data) {
                sum += i < set.size() ? set.getEntries().get(i).getValue() : 0;
            }
            max = Math.max(max, sum);
        }
        return max;
    }

    @Override
    protected void drawData(Canvas canvas) {
        int n = entryCount();
        float base = Math.max(getMinValue(), 0);
        float[] full = new float[n];
        float[] shown = new float[n];
        for (int s = 0; s < data.size(); s++) {
            List<ChartEntry> entries = data.get(s).getEntries();
            RectF[] r = new RectF[entries.size()];
            for (int i = 0; i < entries.size(); i++) {
                ChartEntry e = entries.get(i);
                float p = progress(i, n);
                float lowFull = isStacked() ? base + full[i] : base;
                float lowShown = isStacked() ? base + shown[i] : base;
                float v = animatedValue(e.getValue(), p);
                r[i] = barRect(s, i, lowFull, lowFull + e.getValue(), isStacked());
                RectF drawn = barRect(s, i, lowShown, lowShown + v, isStacked());
                if (isStacked()) {
                    full[i] += e.getValue();
                    shown[i] += v;
                }
                barPaint.setColor(e.getColor());
                barPaint.setAlpha(alpha(p) * (e.getColor() >>> 24) / 255);
                canvas.drawRoundRect(drawn, roundCorners, roundCorners, barPaint);
            }
            regions.add(r);
        }
    }
}
