package net.zaltatro.app.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 自动轮播ViewPager
 * After {@link #start()} the pager moves to the next page every {@link #INTERVAL} ms until
 * {@link #stop()}. From the last page it wraps to page 0.
 */
public class AutoPlayViewPager extends ViewPager {

    private static final long INTERVAL = 3000;

    private final Handler handler = new Handler();

    private final Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 0) {
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount());
            }
            handler.postDelayed(this, INTERVAL);
        }
    };

    public AutoPlayViewPager(Context context) {
        super(context);
    }

    public AutoPlayViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Restarts the countdown, so repeated calls never schedule two advances.
     */
    public void start() {
        handler.removeCallbacks(playRunnable);
        handler.postDelayed(playRunnable, INTERVAL);
    }

    public void stop() {
        handler.removeCallbacks(playRunnable);
    }
}
