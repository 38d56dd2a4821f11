/*
 * Shows a value next to its unit in two TextViews whose colours and sizes come from styled
 * attributes; the texts are set afterwards through setTextShow and setUnitShow.
 */
package com.telrevio.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrevio.R;

public class ShareView extends LinearLayout {
    /**
     * TextshowView
     */
    private TextView textshow;
    /**
     * UnitshowView
     */
    private TextView unitshow;

    /**
     * Unitshow Color
     */
    private int unitshowColor;
    /**
     * Unitshow Size
     */
    private float unitshowSize;

    /**
     * Textshow Color
     */
    private int textshowColor;
    /**
     * Textshow Size
     */
    private float textshowSize;

    /**
     * Inflates the same layout, with the default colours and sizes.
     */
    public ShareView(Context context) {
        this(context, null);
    }

    public ShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_share, this);
        textshow = (TextView) findViewById(R.id.textshow);
        unitshow = (TextView) findViewById(R.id.unitshow);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.shareView_attrs);

        // Attribute indices are not in field order: 0 is the text colour, 1 the text size, 2 the
        // unit size and 3 the unit colour; an absent colour falls back to 0x990000ff.
        textshowColor = array.getColor(0,0x990000ff);
        // An absent size returns the default unchanged, so it is applied as 18 pixels, not 18 dp
        // or sp.
        textshowSize = array.getDimension(1, 18);
        unitshowColor = array.getColor(3,0x990000ff);
        unitshowSize = array.getDimension(2, 18);

        // getDimension gives pixels, so the size is set in pixels.
        textshow.setTextSize(TypedValue.COMPLEX_UNIT_PX, textshowSize);
        textshow.setTextColor(textshowColor);

        unitshow.setTextSize(TypedValue.COMPLEX_UNIT_PX, unitshowSize);
        unitshow.setTextColor(unitshowColor);

        // Recycled only after all four values are read, because the TypedArray must not be used
        // once it is recycled.
        array.recycle();
    }

    public void setTextShow(String ts) {
        textshow.setText(ts);
    }

    public void setUnitShow(String u) {
        unitshow.setText(u);
    }
}
