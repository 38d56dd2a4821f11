// Stand-in for the SlidingMenu library (no registry serves it), written from the app's calls: a ViewGroup holding the
// behind (menu) view and the above (content) view; showing the menu moves the content aside by translation, animated.
// A horizontal drag on the content also opens or closes it when sliding is enabled and the touch mode allows it.
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Only a menu on the left is handled. The library's SlidingMenu also offers right-hand and
 * both-sides menus through setMode, and a margin touch mode, TOUCHMODE_MARGIN; this class defines
 * neither.
 */
public class SlidingMenu extends ViewGroup {

    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    /** Transforms the canvas of the above or behind view while the menu opens (percentOpen 0..1). */
    public interface CanvasTransformer {
        void transformCanvas(Canvas canvas, float percentOpen);
    }

    private final Layer behind;
    private final Layer above;
    private boolean slidingEnabled = true;
    private int touchModeAbove = TOUCHMODE_FULLSCREEN;
    private int behindOffset;
    private int behindWidth = -1;
    private float behindScrollScale = 0.33f;
    private boolean fadeEnabled = true;
    private float fadeDegree = 0.33f;
    private boolean menuShowing;
    private float offset; // current translation of the above view, 0..menu width
    private ValueAnimator animator;
    private final int touchSlop;
    private float downX, downY, lastX;
    private boolean dragging;

    /** One of the two layers; applies its canvas transformer (and, behind, the fade) while drawing. */
    private class Layer extends FrameLayout {
        CanvasTransformer transformer;
        final boolean isBehind;

        Layer(Context context, boolean isBehind) {
            super(context);
            this.isBehind = isBehind;
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            float pct = percentOpen();
            int save = canvas.save();
            if (transformer != null) {
                transformer.transformCanvas(canvas, pct);
            }
            super.dispatchDraw(canvas);
            canvas.restoreToCount(save);
            if (isBehind && fadeEnabled && pct < 1) {
                canvas.drawColor(Color.argb((int) (255 * fadeDegree * (1 - pct)), 0, 0, 0));
            }
        }
    }

    public SlidingMenu(Context context) {
        super(context);
        behind = new Layer(context, true);
        above = new Layer(context, false);
        behind.setVisibility(INVISIBLE);
        addView(behind);
        addView(above);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Sets the above (content) view. */
    public void setContent(View v) {
        above.removeAllViews();
        above.addView(v, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Sets the behind (menu) view. */
    public void setMenu(View v) {
        behind.removeAllViews();
        behind.addView(v, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    public void setTouchModeAbove(int mode) {
        touchModeAbove = mode;
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getContext().getResources().getDimensionPixelSize(resId);
        behindWidth = -1;
        requestLayout();
    }

    public void setBehindWidth(int width) {
        behindWidth = width;
        requestLayout();
    }

    public void setFadeEnabled(boolean enabled) {
        fadeEnabled = enabled;
    }

    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    public void setBehindScrollScale(float scale) {
        behindScrollScale = scale;
    }

    public void setBehindCanvasTransformer(CanvasTransformer t) {
        behind.transformer = t;
    }

    public void setAboveCanvasTransformer(CanvasTransformer t) {
        above.transformer = t;
    }

    public void showMenu() {
        menuShowing = true;
        slideTo(menuWidth());
    }

    public void showContent() {
        menuShowing = false;
        slideTo(0);
    }

    private int menuWidth() {
        int w = behindWidth >= 0 ? behindWidth : getWidth() - behindOffset;
        return Math.max(0, w);
    }

    private float percentOpen() {
        int w = menuWidth();
        return w == 0 ? (menuShowing ? 1 : 0) : Math.min(1, offset / w);
    }

    private void slideTo(float target) {
        if (animator != null) {
            animator.cancel();
        }
        if (!isLaidOut() || offset == target) {
            setOffset(target);
            return;
        }
        animator = ValueAnimator.ofFloat(offset, target);
        // The slide always takes 250 ms here, whatever the distance or fling speed. The library's
        // above view works out its settle time from the distance and the fling velocity.
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                setOffset((Float) a.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void setOffset(float x) {
        offset = x;
        above.setTranslationX(x);
        behind.setTranslationX(-(1 - percentOpen()) * menuWidth() * behindScrollScale);
        behind.setVisibility(x > 0 || menuShowing ? VISIBLE : INVISIBLE);
        behind.invalidate();
        above.invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = getDefaultSize(0, widthMeasureSpec);
        int h = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(w, h);
        int hSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
        above.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), hSpec);
        int mw = behindWidth >= 0 ? behindWidth : w - behindOffset;
        behind.measure(MeasureSpec.makeMeasureSpec(Math.max(0, mw), MeasureSpec.EXACTLY), hSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        behind.layout(0, 0, behind.getMeasuredWidth(), b - t);
        above.layout(0, 0, r - l, b - t);
        if (animator == null || !animator.isRunning()) {
            setOffset(menuShowing ? menuWidth() : 0);
        }
    }

    private boolean canDrag() {
        return slidingEnabled && touchModeAbove != TOUCHMODE_NONE;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = lastX = ev.getX();
            downY = ev.getY();
            dragging = false;
            // while the menu is open, a touch on the content belongs to the menu (it closes it)
            return menuShowing && ev.getX() >= offset;
        case MotionEvent.ACTION_MOVE:
            float dx = ev.getX() - downX;
            float dy = ev.getY() - downY;
            if (canDrag() && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)
                    && (menuShowing ? dx < 0 : dx > 0 && !canScroll(above, (int) -dx, ev.getX(), ev.getY()))) {
                dragging = true;
                lastX = ev.getX();
                return true;
            }
            return false;
        default:
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            return menuShowing || canDrag();
        case MotionEvent.ACTION_MOVE:
            if (!dragging && canDrag() && Math.abs(ev.getX() - downX) > touchSlop) {
                dragging = true;
            }
            if (dragging) {
                behind.setVisibility(VISIBLE);
                setOffset(Math.max(0, Math.min(menuWidth(), offset + ev.getX() - lastX)));
            }
            lastX = ev.getX();
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (dragging) {
                // Only where the drag stops decides the result: past half the menu width the menu
                // opens, otherwise the content is shown again. The fling velocity, which the
                // library also weighs, is not tracked here.
                if (offset > menuWidth() / 2f) {
                    showMenu();
                } else {
                    showContent();
                }
            } else if (menuShowing) {
                showContent();
            }
            dragging = false;
            return true;
        default:
            return true;
        }
    }

    /** Whether a view under (x, y) in v can itself scroll horizontally by dx (then the drag is left to it). */
    private boolean canScroll(View v, int dx, float x, float y) {
        if (v.canScrollHorizontally(dx > 0 ? 1 : -1) && v != above) {
            return true;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                View c = g.getChildAt(i);
                float cx = x + v.getScrollX() - c.getLeft();
                float cy = y + v.getScrollY() - c.getTop();
                if (c.getVisibility() == VISIBLE && cx >= 0 && cy >= 0 && cx < c.getWidth() && cy < c.getHeight()
                        && canScroll(c, dx, cx, cy)) {
                    return true;
                }
            }
        }
        return false;
    }
}
