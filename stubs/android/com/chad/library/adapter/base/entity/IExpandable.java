// Stand-in for BaseRecyclerViewAdapterHelper 2: a row whose sub items BaseQuickAdapter.expand/collapse show or hide.
package com.chad.library.adapter.base.entity;

import java.util.List;

/**
 * The library's interface also declares getLevel(); this stub omits it.
 */
public interface IExpandable<T> {
    boolean isExpanded();

    void setExpanded(boolean expanded);

    List<T> getSubItems();
}
