// Stand-in for SmartRefreshLayout 1: holds its content child, pulls down to refresh and up to load more.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {
    private static DefaultRefreshHeaderCreator sHeaderCreator;
    private static DefaultRefreshFooterCreator sFooterCreator;

    private View mContent, mHeader, mFooter;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private boolean mRefreshing, mLoading, mNoMoreData, mDisableContentWhenRefresh;
    private boolean mEnableLoadMore = true;
    private float mDownY;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) {
        sHeaderCreator = creator;
    }

    public static void setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator creator) {
        sFooterCreator = creator;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RefreshHeader) mHeader = child;
            else if (child instanceof RefreshFooter) mFooter = child;
            else if (mContent == null) mContent = child;
        }
        if (mContent != null) mContent.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        // With no registered creator, no header (or footer, below) is added at all, while the
        // library falls back to its own default header and footer.
        if (mHeader == null && sHeaderCreator != null) {
            mHeader = sHeaderCreator.createRefreshHeader(getContext(), this).getView();
            addView(mHeader, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        if (mFooter == null && sFooterCreator != null) {
            mFooter = sFooterCreator.createRefreshFooter(getContext(), this).getView();
            addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        show(mHeader, false);
        show(mFooter, false);
    }

    private static void show(View view, boolean shown) {
        if (view != null) view.setVisibility(shown ? VISIBLE : GONE);
    }

    /** A vertical swipe of 48dp past the content's edge starts a refresh (down) or a load-more (up). */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mRefreshing && mDisableContentWhenRefresh) return true;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && mContent != null) {
            float dy = ev.getY() - mDownY, threshold = 48 * getResources().getDisplayMetrics().density;
            if (dy > threshold && !mContent.canScrollVertically(-1)) autoRefresh();
            else if (dy < -threshold && !mContent.canScrollVertically(1)) startLoadMore();
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Starts a refresh at once and calls the refresh listener; false when one is already running. */
    public boolean autoRefresh() {
        if (mRefreshing) return false;
        mRefreshing = true;
        mNoMoreData = false;
        show(mHeader, true);
        if (mRefreshListener != null) mRefreshListener.onRefresh(this);
        return true;
    }

    private void startLoadMore() {
        if (mRefreshing || mLoading || mNoMoreData || !mEnableLoadMore) return;
        mLoading = true;
        show(mFooter, true);
        if (mLoadMoreListener != null) mLoadMoreListener.onLoadMore(this);
    }

    public RefreshLayout finishRefresh() {
        return finishRefresh(true);
    }

    public RefreshLayout finishRefresh(boolean success) {
        // success is ignored here. The library's header shows a success or failure state and
        // closes with an animation, while this stub hides the header at once.
        mRefreshing = false;
        show(mHeader, false);
        return this;
    }

    public RefreshLayout finishRefreshWithNoMoreData() {
        finishRefresh(true);
        mNoMoreData = true;
        return this;
    }

    public RefreshLayout finishLoadMore() {
        return finishLoadMore(true);
    }

    public RefreshLayout finishLoadMore(boolean success) {
        mLoading = false;
        show(mFooter, false);
        return this;
    }

    public RefreshLayout finishLoadMoreWithNoMoreData() {
        finishLoadMore(true);
        // The footer is hidden here, while the library keeps it shown with a no-more-data message.
        mNoMoreData = true;
        return this;
    }

    public RefreshLayout setEnableLoadMore(boolean enabled) {
        mEnableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setDisableContentWhenRefresh(boolean disable) {
        mDisableContentWhenRefresh = disable;
        return this;
    }

    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        return this;
    }
}
