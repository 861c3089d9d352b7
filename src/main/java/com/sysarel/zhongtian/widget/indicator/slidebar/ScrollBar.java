/*
 * Contract for an indicator bar: it supplies its view and gravity, sizes derived from a given
 * height or width, and receives page-scroll callbacks.
 */
package com.sysarel.zhongtian.widget.indicator.slidebar;

import android.view.View;

public interface ScrollBar {
    View getSlideView();
    Gravity getGravity();
    int getHeight(int height);
    int getWidth(int width);
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    enum Gravity{
        TOP,TOP_FLOAT,BOTTOM,BOTTOM_FLOAT,CENTENT,CENTENT_BACKGROUND
    }

}
