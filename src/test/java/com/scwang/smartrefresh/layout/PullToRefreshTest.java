package com.scwang.smartrefresh.layout;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * No class that holds a SmartRefreshLayout is in the build yet (they are all under
 * net.zaltatro.uuwifi.ui), so the layout is built here the way those screens declare it: one
 * content child and an OnRefreshListener that ends the refresh.
 */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshTest {

    @Test
    public void pullDownCallsTheRefreshListener() {
        SmartRefreshLayout layout = new SmartRefreshLayout(RuntimeEnvironment.getApplication());
        layout.addView(new TextView(layout.getContext()));
        layout.layout(0, 0, 480, 800);
        final RefreshLayout[] received = new RefreshLayout[1];
        layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                received[0] = refreshLayout;
                refreshLayout.finishRefresh(2000);
            }
        });

        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 250, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 250, 0));

        assertSame(layout, received[0]);
        assertTrue(layout.isRefreshing());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2000));
        assertFalse(layout.isRefreshing());
    }
}
