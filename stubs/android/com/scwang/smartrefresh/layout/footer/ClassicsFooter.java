// Stand-in for SmartRefreshLayout 1: footer with a progress spinner and a text.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.scwang.smartrefresh.layout.api.RefreshFooter;

public class ClassicsFooter extends LinearLayout implements RefreshFooter {
    private final ProgressBar mProgress;

    public ClassicsFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int pad = dp(16);
        setPadding(0, pad, 0, pad);
        mProgress = new ProgressBar(context);
        addView(mProgress, new LayoutParams(dp(20), dp(20)));
        TextView text = new TextView(context);
        // This text stays fixed, while the library's footer text follows the load state, from
        // pulling through to finished or no more data.
        text.setText("正在加载...");
        addView(text);
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /** Size in dp of the progress spinner. */
    public ClassicsFooter setDrawableSize(float size) {
        mProgress.setLayoutParams(new LayoutParams(dp(size), dp(size)));
        return this;
    }

    @Override
    public View getView() {
        return this;
    }
}
