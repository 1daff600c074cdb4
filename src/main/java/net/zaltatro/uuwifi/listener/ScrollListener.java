/*
 * Reports the start, progress and end of a scroll, each call carrying dx, dy, left and top values.
 */
package net.zaltatro.uuwifi.listener;

public interface ScrollListener {
    //滑动开始
    void onScrollBegin(int dx, int dy, int left, int top);

    //滑动中
    void onScrollChanged(int dx, int dy, int left, int top);

    //滑动结束
    void onScrollEnd(int dx, int dy, int left, int top);
}
