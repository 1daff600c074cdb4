package net.zaltatro.uuwifi.view;

import android.content.Context;
import android.util.AttributeSet;

import net.zaltatro.app.view.swipemaker.SwipeLayout;

/**
 * A row whose last child, the foreground, can be dragged to either side to show the first child,
 * the background, behind it. Released past a sixth of the row's width, the foreground settles a
 * third of the width open on that side; otherwise it settles back closed.
 */
public class BothSideCoordinatorLayout extends SwipeLayout {

    public BothSideCoordinatorLayout(Context context) {
        super(context);
    }

    public BothSideCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BothSideCoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getRevealWidth() {
        return getWidth() / 3;
    }

    @Override
    protected boolean opensBothSides() {
        return true;
    }
}
