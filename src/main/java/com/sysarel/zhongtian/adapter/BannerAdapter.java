package com.sysarel.zhongtian.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * One ImageView page per item of the list it holds; the subclass fills each page. The list is kept by
 * reference, so changing it and calling notifyDataSetChanged() refreshes the pages.
 */
public abstract class BannerAdapter<T> extends PagerAdapter {

    private final List<T> mData;

    public BannerAdapter(List<T> data) {
        mData = data;
    }

    public abstract void setViewData(ImageView imageView, T bannerAd);

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setViewData(imageView, mData.get(position));
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Pages are rebuilt on every notifyDataSetChanged, as the items may have been replaced.
        return POSITION_NONE;
    }
}
