// Stand-in for williamchart 1.x LineChartView: each LineSet drawn as a line through its points, with optional dots.
package com.db.chart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.db.chart.Tools;
import com.db.chart.model.ChartEntry;
import com.db.chart.model.ChartSet;
import com.db.chart.model.LineSet;

import java.util.List;

public class LineChartView extends ChartView {

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void drawData(Canvas canvas) {
        int n = entryCount();
        float touch = Tools.fromDpToPx(12);
        for (ChartSet cs : data) {
            LineSet set = (LineSet) cs;
            List<ChartEntry> entries = set.getEntries();
            float[] xs = new float[entries.size()];
            float[] ys = new float[entries.size()];
            RectF[] r = new RectF[entries.size()];
            Path path = new Path();
            for (int i = 0; i < entries.size(); i++) {
                float p = progress(i, n);
                xs[i] = animatedX(xOf(i), p);
                ys[i] = yOf(animatedValue(entries.get(i).getValue(), p));
                float fy = yOf(entries.get(i).getValue());
                r[i] = new RectF(xOf(i) - touch, fy - touch, xOf(i) + touch, fy + touch);
                if (i == 0) {
                    path.moveTo(xs[i], ys[i]);
                } else {
                    path.lineTo(xs[i], ys[i]);
                }
            }
            regions.add(r);
            linePaint.setColor(set.getLineColor());
            linePaint.setStrokeWidth(set.getLineThickness());
            linePaint.setAlpha(alpha(progress(n - 1, n)) * (set.getLineColor() >>> 24) / 255);
            canvas.drawPath(path, linePaint);
            if (set.hasDots()) {
                for (int i = 0; i < xs.length; i++) {
                    dotPaint.setStyle(Paint.Style.FILL);
                    dotPaint.setColor(set.getDotsColor());
                    canvas.drawCircle(xs[i], ys[i], set.getDotsRadius(), dotPaint);
                    if (set.getDotsStrokeThickness() > 0) {
                        dotPaint.setStyle(Paint.Style.STROKE);
                        dotPaint.setStrokeWidth(set.getDotsStrokeThickness());
                        dotPaint.setColor(set.getDotsStrokeColor());
                        canvas.drawCircle(xs[i], ys[i], set.getDotsRadius(), dotPaint);
                    }
                }
            }
        }
    }
}
