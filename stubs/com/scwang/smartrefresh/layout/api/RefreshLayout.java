/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which no registry here
 * serves. Only the members the app calls.
 */
package com.scwang.smartrefresh.layout.api;

/** The refresh layout as the listeners receive it. */
public interface RefreshLayout {

    /** Ends the running refresh at once. */
    RefreshLayout finishRefresh();

    /** Ends the running refresh after delayed ms. */
    RefreshLayout finishRefresh(int delayed);

    /** Ends the running load-more. */
    RefreshLayout finishLoadMore();

    boolean isRefreshing();
}
