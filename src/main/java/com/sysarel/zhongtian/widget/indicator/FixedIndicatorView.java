/*
 * setCount rebuilds the row from scratch while setCurrentItem only recolours it, so the count must
 * be set before a position is shown.
 */
package com.sysarel.zhongtian.widget.indicator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A fixed row of dots, one per page, with the current page's dot highlighted.
 */
public class FixedIndicatorView extends LinearLayout {

    public FixedIndicatorView(Context context) {
        this(context, null);
    }

    public FixedIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setCount(int count) {
        removeAllViews();
        // The dot size is 6dp in pixels, for example 18px at density 3. It has half that as a
        // margin on each side, so neighbouring dots sit one diameter apart.
        int size = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            GradientDrawable bg = new GradientDrawable();
            bg.setShape(GradientDrawable.OVAL);
            dot.setBackground(bg);
            LayoutParams lp = new LayoutParams(size, size);
            lp.leftMargin = lp.rightMargin = size / 2;
            addView(dot, lp);
        }
    }

    /**
     * Every dot except the one at position gets white at half alpha, so an out-of-range position
     * leaves all dots dimmed. The cast relies on each child being a dot made by setCount.
     */
    public void setCurrentItem(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            ((GradientDrawable) getChildAt(i).getBackground())
                    .setColor(i == position ? Color.WHITE : 0x80FFFFFF);
        }
    }
}
