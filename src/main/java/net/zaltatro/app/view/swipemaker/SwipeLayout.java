package net.zaltatro.app.view.swipemaker;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 侧滑布局
 * The last child is the surface; dragging it left reveals the first child behind it, by at most
 * the first child's width. On release a fling settles it in the fling's direction, open to the
 * left or closed to the right; without a fling it settles open if dragged past half of that width,
 * otherwise closed.
 */
public class SwipeLayout extends FrameLayout {

    private final ViewDragHelper dragHelper;
    /**
     * Current horizontal offset of the surface from its laid-out position, 0 or negative.
     */
    private int surfaceOffset = 0;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
    }

    /**
     * Closes the surface at once, without animation. Used when a recycled row is shown again.
     */
    public void sync() {
        dragHelper.abort();
        View surface = getSurfaceView();
        if (surface != null) {
            surface.offsetLeftAndRight(-surfaceOffset);
        }
        surfaceOffset = 0;
    }

    private View getSurfaceView() {
        return getChildCount() < 2 ? null : getChildAt(getChildCount() - 1);
    }

    /**
     * How far the surface moves to open.
     */
    protected int getRevealWidth() {
        return getChildCount() < 2 ? 0 : getChildAt(0).getWidth();
    }

    /**
     * Whether the surface also opens to the right; this layout opens to the left only.
     */
    protected boolean opensBothSides() {
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A new layout puts the surface back in place, so the current offset is reapplied.
        View surface = getSurfaceView();
        if (surface != null) {
            surface.offsetLeftAndRight(surfaceOffset);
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
            return child == getSurfaceView();
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return getRevealWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            int closedLeft = child.getLeft() - surfaceOffset;
            int right = opensBothSides() ? closedLeft + getRevealWidth() : closedLeft;
            return Math.max(closedLeft - getRevealWidth(), Math.min(left, right));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            surfaceOffset += dx;
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int closedLeft = releasedChild.getLeft() - surfaceOffset;
            int revealWidth = getRevealWidth();
            boolean openLeft = opensBothSides() ? -surfaceOffset > revealWidth / 2
                    : xvel < 0 || (xvel == 0 && -surfaceOffset > revealWidth / 2);
            boolean openRight = opensBothSides() && surfaceOffset > revealWidth / 2;
            int target = openLeft ? -revealWidth : openRight ? revealWidth : 0;
            dragHelper.settleCapturedViewAt(closedLeft + target, releasedChild.getTop());
            ViewCompat.postInvalidateOnAnimation(SwipeLayout.this);
        }
    }
}
