package net.zaltatro.uuwifi.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A row whose last child, the foreground, can be dragged to either side to show the first child,
 * the background, behind it. Released past a sixth of the row's width, the foreground settles a
 * third of the width open on that side; otherwise it settles back closed.
 */
public class BothSideCoordinatorLayout extends FrameLayout {

    private final ViewDragHelper dragHelper;
    /**
     * Current horizontal offset of the foreground from its laid-out position.
     */
    private int foregroundOffset = 0;

    public BothSideCoordinatorLayout(Context context) {
        this(context, null);
    }

    public BothSideCoordinatorLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BothSideCoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
    }

    /**
     * Closes the foreground at once, without animation. Used when a recycled row is shown again.
     */
    public void sync() {
        dragHelper.abort();
        View foreground = getForegroundView();
        if (foreground != null) {
            foreground.offsetLeftAndRight(-foregroundOffset);
        }
        foregroundOffset = 0;
    }

    private View getForegroundView() {
        return getChildCount() < 2 ? null : getChildAt(getChildCount() - 1);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A new layout puts the foreground back in place, so the current offset is reapplied.
        View foreground = getForegroundView();
        if (foreground != null) {
            foreground.offsetLeftAndRight(foregroundOffset);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == getForegroundView();
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return getWidth() / 3;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            int open = getWidth() / 3;
            return Math.max(getPaddingLeft() - open, Math.min(left, getPaddingLeft() + open));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            foregroundOffset = left - getPaddingLeft();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int open = getWidth() / 3;
            int target = 0;
            if (foregroundOffset > open / 2) {
                target = open;
            } else if (foregroundOffset < -open / 2) {
                target = -open;
            }
            dragHelper.settleCapturedViewAt(getPaddingLeft() + target, releasedChild.getTop());
            invalidate();
        }
    }
}
