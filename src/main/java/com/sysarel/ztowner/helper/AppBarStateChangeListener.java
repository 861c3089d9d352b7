/*
 * Turns an app bar's continuous vertical offset into a two-way collapsed or expanded signal that
 * subclasses receive through onStateChanged.
 */
package com.sysarel.ztowner.helper;

import com.google.android.material.appbar.AppBarLayout;

public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {

    public enum State {
        EXPANDED,//展开状态
        COLLAPSED,//折叠状态
        IDLE//中间状态
    }


    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

        int totalScrollRange = appBarLayout.getTotalScrollRange();
        // Fraction of the scroll range used: offset -150 of 200 gives 0.75, so COLLAPSED, while
        // -100 gives exactly 0.5, so EXPANDED. A zero range gives NaN (treated as EXPANDED) or
        // infinity (COLLAPSED).
        float ratio = Math.abs((float) verticalOffset / totalScrollRange);
        if (ratio > 0.5) {
            onStateChanged(appBarLayout, State.COLLAPSED);
        } else {
            onStateChanged(appBarLayout, State.EXPANDED);
        }
    }

    public abstract void onStateChanged(AppBarLayout appBarLayout, State state);

}
