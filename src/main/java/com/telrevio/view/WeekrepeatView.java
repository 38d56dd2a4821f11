/*
 * Settings row with a title and a description, filled from the view's XML attributes at
 * construction; the description is always shown and colored from an attribute, falling back to the
 * app's black color. Setters accept strings or string resource ids, and getters return the
 * on-screen text trimmed of surrounding whitespace.
 */
package com.telrevio.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrevio.R;

public class WeekrepeatView extends LinearLayout {

    private TextView itemTitleTv;
    private TextView itemDescTv;
    private String title;
    private String description;
    private int color;

    public WeekrepeatView(Context context) {
        // Passing null attrs still goes through the full constructor, so the layout is inflated
        // and the views are bound.
        this(context, null);
    }

    public WeekrepeatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 定义能带自定义属性的集合
        TypedArray typedArr = context.obtainStyledAttributes(attrs, R.styleable.week_repeat_view);
        title = typedArr.getString(0);
        description = typedArr.getString(1);
        color = typedArr.getColor(2, context.getResources().getColor(R.color.black));
        initView();
        // Recycling after initView is fine because the values were already copied into fields.
        typedArr.recycle();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_week_repeat, this);
        itemTitleTv = (TextView) findViewById(R.id.view_set_item_title_tv);
        itemDescTv = (TextView) findViewById(R.id.view_set_item_description_tv);
        itemTitleTv.setText(title);
        itemDescTv.setVisibility(View.VISIBLE);
        itemDescTv.setText(description);
        itemDescTv.setTextColor(color);
    }

    /**
     * 设置标题
     * 
     * @param text
     *            包含标题、提示等文字都可以设置这里。
     */
    public void setTitle(String text) {
        itemTitleTv.setText(text);
    }

    public void setTitle(int resid) {
        itemTitleTv.setText(resid);
    }

    /**
     * Trimming means a title set with surrounding spaces is read back without them.
     */
    public String getTitle() {
        return itemTitleTv.getText().toString().trim();
    }

    /**
     * 设置描述
     * 
     * @param text
     *            包含描述信息等文字都可以设置这里。
     */
    public void setDescription(String text) {
        itemDescTv.setText(text);
    }

    public void setDescription(int resid) {
        itemDescTv.setText(resid);
    }

    public String getDescription() {
        return itemDescTv.getText().toString().trim();
    }

}
