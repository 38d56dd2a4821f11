// Stand-in for williamchart 1.x ChartView (the served 2.x lacks the calls the app makes): a RelativeLayout (tooltips are
// added to it as children) that draws the axes, grid, labels and threshold line, lets its subclass draw the data sets,
// animates them in on show(), and reports taps on entries to an OnEntryClickListener.
package com.db.chart.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.db.chart.Tools;
import com.db.chart.listener.OnEntryClickListener;
import com.db.chart.model.ChartEntry;
import com.db.chart.model.ChartSet;
import com.db.chart.view.animation.Animation;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartView extends RelativeLayout {

    protected final List<ChartSet> data = new ArrayList<ChartSet>();
    private boolean borderValuesSet;
    private float minValue, maxValue, step;
    protected float borderSpacing;
    private Paint gridPaint, horizontalGridPaint, thresholdPaint;
    private float thresholdValue;
    private boolean xAxis = true, yAxis = true;
    private XController.LabelPosition xLabels = XController.LabelPosition.OUTSIDE;
    private YController.LabelPosition yLabels = YController.LabelPosition.OUTSIDE;
    private String metric = "";
    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnEntryClickListener entryListener;
    private Animation animation;
    private float animTime = 1;
    private ValueAnimator animator;
    /** Drawing area of the data, set in onDraw. */
    protected final RectF area = new RectF();
    /** Tap regions: regions.get(set)[entry], at the entries' full values. */
    protected final List<RectF[]> regions = new ArrayList<RectF[]>();

    public ChartView(Context context) {
        this(context, null);
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        axisPaint.setColor(Color.BLACK);
        axisPaint.setStrokeWidth(Tools.fromDpToPx(1));
        labelPaint.setColor(Color.BLACK);
        labelPaint.setTextSize(Tools.fromDpToPx(12));
    }

    public void addData(ChartSet set) {
        data.add(set);
        invalidate();
    }

    /** Removes all data sets (settings stay), so the chart can be filled and shown again. */
    public void reset() {
        if (animator != null) {
            animator.cancel();
        }
        data.clear();
        regions.clear();
        animTime = 1;
        invalidate();
    }

    public ChartView setBorderSpacing(float spacing) {
        borderSpacing = spacing;
        return this;
    }

    public ChartView setAxisBorderValues(int min, int max, int step) {
        borderValuesSet = true;
        minValue = min;
        maxValue = max;
        this.step = step;
        return this;
    }

    /** Horizontal and vertical grid lines drawn with this paint; null for none. */
    public ChartView setGrid(Paint paint) {
        gridPaint = paint;
        return this;
    }

    public ChartView setHorizontalGrid(Paint paint) {
        horizontalGridPaint = paint;
        return this;
    }

    public ChartView setXAxis(boolean show) {
        xAxis = show;
        return this;
    }

    public ChartView setYAxis(boolean show) {
        yAxis = show;
        return this;
    }

    public ChartView setXLabels(XController.LabelPosition position) {
        xLabels = position;
        return this;
    }

    public ChartView setYLabels(YController.LabelPosition position) {
        yLabels = position;
        return this;
    }

    /** Colour of the axis lines. */
    public ChartView setLineColor(int color) {
        axisPaint.setColor(color);
        return this;
    }

    public ChartView setLabelColor(int color) {
        labelPaint.setColor(color);
        return this;
    }

    /** A horizontal line at this value, drawn when the value lies within the axis range. */
    public ChartView setThresholdLine(float value, Paint paint) {
        thresholdValue = value;
        thresholdPaint = paint;
        return this;
    }

    /** Text appended to the y labels. */
    public ChartView setLabelsMetric(String metric) {
        this.metric = metric == null ? "" : metric;
        return this;
    }

    public void setOnEntryClickListener(OnEntryClickListener listener) {
        entryListener = listener;
    }

    /** Adds the tooltip view (laid out by its own RelativeLayout.LayoutParams) on top of the chart. */
    public void showTooltip(View tooltip) {
        if (tooltip.getParent() == null) {
            addView(tooltip);
        }
    }

    public void dismissTooltip(View tooltip) {
        removeView(tooltip);
    }

    /** Draws the data, animated by anim (null: at once). */
    public void show(Animation anim) {
        if (animator != null) {
            animator.cancel();
        }
        animation = anim;
        if (anim == null) {
            animTime = 1;
            invalidate();
            return;
        }
        animTime = 0;
        final Runnable end = anim.getEndAction();
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(Animation.DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                animTime = (Float) a.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator a) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator a) {
                animTime = 1;
                invalidate();
                if (!cancelled && end != null) {
                    end.run();
                }
            }
        });
        animator.start();
    }

    /** Progress 0..1 of entry index as currently animated. */
    protected float progress(int index, int count) {
        return animation == null ? 1 : animation.entryProgress(index, count, animTime);
    }

    /** Alpha 0..255 of an entry at progress p. */
    protected int alpha(float p) {
        return animation == null ? 255 : animation.entryAlpha(p);
    }

    /** Value an entry is drawn at when its animation is at progress p. */
    protected float animatedValue(float value, float p) {
        float sy = animation == null ? -1 : animation.getStartY();
        float start = sy < 0 ? value : minValue + sy * (maxValue - minValue);
        return start + (value - start) * p;
    }

    /** X an entry is drawn at when its animation is at progress p. */
    protected float animatedX(float x, float p) {
        float sx = animation == null ? -1 : animation.getStartX();
        float start = sx < 0 ? x : area.left + sx * area.width();
        return start + (x - start) * p;
    }

    protected int entryCount() {
        int n = 0;
        for (ChartSet s : data) {
            n = Math.max(n, s.size());
        }
        return n;
    }

    /** Centre x of entry i. */
    protected float xOf(int i) {
        float slot = (area.width() - 2 * borderSpacing) / Math.max(1, entryCount());
        return area.left + borderSpacing + slot * (i + 0.5f);
    }

    protected float slotWidth() {
        return (area.width() - 2 * borderSpacing) / Math.max(1, entryCount());
    }

    protected float yOf(float value) {
        float range = maxValue - minValue;
        float v = Math.max(minValue, Math.min(maxValue, value));
        return range <= 0 ? area.bottom : area.bottom - (v - minValue) / range * area.height();
    }

    protected float getMinValue() {
        return minValue;
    }

    /** Largest value to fit when the axis range was not set (sums of a stack in StackBarChartView). */
    protected float dataMax() {
        float max = 0;
        for (ChartSet s : data) {
            for (ChartEntry e : s.getEntries()) {
                max = Math.max(max, e.getValue());
            }
        }
        return max;
    }

    private String format(float v) {
        return (v == (int) v ? String.valueOf((int) v) : String.format("%.1f", v)) + metric;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!borderValuesSet) {
            minValue = 0;
            maxValue = Math.max(1, (float) Math.ceil(dataMax()));
            step = maxValue / 5;
        }
        float s = step > 0 ? step : Math.max(1, maxValue - minValue);
        while ((maxValue - minValue) / s > 50) {
            s *= 2;
        }
        Paint.FontMetrics fm = labelPaint.getFontMetrics();
        float textH = fm.descent - fm.ascent;
        float gap = Tools.fromDpToPx(4);
        float labelW = 0;
        if (yLabels != YController.LabelPosition.NONE) {
            for (int k = 0; minValue + k * s <= maxValue + s / 1000; k++) {
                float v = minValue + k * s;
                labelW = Math.max(labelW, labelPaint.measureText(format(v)));
            }
        }
        area.set(getPaddingLeft() + (yLabels == YController.LabelPosition.OUTSIDE ? labelW + gap : 0),
                getPaddingTop() + textH / 2, getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom() - (xLabels == XController.LabelPosition.OUTSIDE ? textH + gap : 0));
        if (area.width() <= 0 || area.height() <= 0) {
            return;
        }
        Paint hGrid = horizontalGridPaint != null ? horizontalGridPaint : gridPaint;
        for (int k = 0; minValue + k * s <= maxValue + s / 1000; k++) {
            float v = minValue + k * s;
            float y = yOf(v);
            if (hGrid != null && v > minValue) {
                canvas.drawLine(area.left, y, area.right, y, hGrid);
            }
            if (yLabels != YController.LabelPosition.NONE) {
                String t = format(v);
                float x = yLabels == YController.LabelPosition.OUTSIDE ? area.left - gap - labelPaint.measureText(t)
                        : area.left + gap;
                canvas.drawText(t, x, y - (fm.ascent + fm.descent) / 2, labelPaint);
            }
        }
        int n = entryCount();
        if (gridPaint != null) {
            for (int i = 0; i <= n; i++) {
                float x = area.left + borderSpacing + slotWidth() * i;
                canvas.drawLine(x, area.top, x, area.bottom, gridPaint);
            }
        }
        if (xLabels != XController.LabelPosition.NONE && !data.isEmpty()) {
            List<ChartEntry> entries = data.get(0).getEntries();
            float y = xLabels == XController.LabelPosition.OUTSIDE ? area.bottom + gap - fm.ascent : area.bottom - gap
                    - fm.descent;
            for (int i = 0; i < entries.size(); i++) {
                String t = entries.get(i).getLabel();
                if (t != null && t.length() > 0) {
                    canvas.drawText(t, xOf(i) - labelPaint.measureText(t) / 2, y, labelPaint);
                }
            }
        }
        if (xAxis) {
            canvas.drawLine(area.left, area.bottom, area.right, area.bottom, axisPaint);
        }
        if (yAxis) {
            canvas.drawLine(area.left, area.top, area.left, area.bottom, axisPaint);
        }
        regions.clear();
        drawData(canvas);
        if (thresholdPaint != null && thresholdValue >= minValue && thresholdValue <= maxValue) {
            float y = yOf(thresholdValue);
            canvas.drawLine(area.left, y, area.right, y, thresholdPaint);
        }
    }

    /** Draws the data sets into area, and adds each set's tap regions to regions. */
    protected abstract void drawData(Canvas canvas);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (entryListener != null && event.getAction() == MotionEvent.ACTION_UP) {
            for (int s = regions.size() - 1; s >= 0; s--) {
                RectF[] r = regions.get(s);
                for (int e = 0; e < r.length; e++) {
                    if (r[e] != null && r[e].contains(event.getX(), event.getY())) {
                        setPressed(false);
                        Rect rect = new Rect();
                        r[e].round(rect);
                        entryListener.onClick(s, e, rect);
                        return true;
                    }
                }
            }
        }
        return super.onTouchEvent(event) || entryListener != null;
    }
}
