/*
 * The listener added in the constructor keeps the highlighted dot in step with swipes.
 * bindIndicator rebuilds the dots from the adapter's count whenever the adapter is set or a data
 * change is announced. notifyDataSetChanged does nothing until setAdapter has run.
 */
package com.sysarel.zhongtian.widget.indicator;

import androidx.viewpager.widget.ViewPager;

import com.sysarel.zhongtian.adapter.BannerAdapter;

/**
 * Binds a FixedIndicatorView to a ViewPager showing a BannerAdapter: the dots follow the pages and,
 * when indicatorClickable, a tap on a dot turns to its page.
 */
public class BannerComponent {

    private final FixedIndicatorView mIndicator;
    private final ViewPager mViewPager;
    private final boolean mIndicatorClickable;
    private BannerAdapter<?> mAdapter;

    public BannerComponent(FixedIndicatorView indicator, ViewPager viewPager, boolean indicatorClickable) {
        mIndicator = indicator;
        mViewPager = viewPager;
        mIndicatorClickable = indicatorClickable;
        // The listener is added once and never removed, so it keeps highlighting across adapter
        // changes.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mIndicator.setCurrentItem(position);
            }
        });
    }

    public void setAdapter(BannerAdapter<?> adapter) {
        mAdapter = adapter;
        mViewPager.setAdapter(adapter);
        bindIndicator();
    }

    public BannerAdapter<?> getAdapter() {
        return mAdapter;
    }

    public void notifyDataSetChanged() {
        if (mAdapter == null) return;
        mAdapter.notifyDataSetChanged();
        bindIndicator();
    }

    public int getCurrentItem() {
        return mViewPager.getCurrentItem();
    }

    private void bindIndicator() {
        // A null adapter gives zero dots. The current item is applied after setCount because the
        // dots it creates have no colour set.
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        mIndicator.setCount(count);
        mIndicator.setCurrentItem(mViewPager.getCurrentItem());
        // Listeners go onto the dots setCount has just created, and when the dots are not
        // clickable each gets null, which clears it. Each lambda keeps its own page copy, so
        // tapping dot 2 turns to page 2.
        for (int i = 0; i < mIndicator.getChildCount(); i++) {
            final int page = i;
            mIndicator.getChildAt(i).setOnClickListener(mIndicatorClickable ? v -> mViewPager.setCurrentItem(page) : null);
        }
    }
}
