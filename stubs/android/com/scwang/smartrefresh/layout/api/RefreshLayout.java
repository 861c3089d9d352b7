// Stand-in for SmartRefreshLayout 1: the layout as seen by header creators and listeners.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    RefreshLayout setDisableContentWhenRefresh(boolean disable);
}
