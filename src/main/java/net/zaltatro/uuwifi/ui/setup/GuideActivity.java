/*
 * Shows a set of full-screen guide images in a pager that advances on its own, then opens the home
 * screen. initData builds one ImageView per configured count, swaps in a fixed-speed scroller by
 * reflection and starts AutoScroller. Touching a page stops auto-advance, and a still, short tap
 * restarts it. Landing on the last page shows the next control and posts finishRunnable on
 * mHandler after 2000 ms, while tapping that control opens home at once. onDestroy stops the
 * scroller and the arrow animation and drops any pending finish.
 */
package net.zaltatro.uuwifi.ui.setup;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.app.util.Preferences;
import net.zaltatro.app.util.StatusBarUtil;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.AppUtils;
import net.zaltatro.uuwifi.account.AccountApi;
import net.zaltatro.uuwifi.ui.fragment.WebViewFragment;
import net.zaltatro.uuwifi.view.FixedSpeedScroller;
import net.zaltatro.uuwifi.view.PageTransformer;

public class GuideActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout nextLayout;
    private ViewPager pager;

    private ImageView arrowImage;
    private AnimationDrawable arrowAnimation;

    private List<ImageView> guideViews;
    private AutoScroller autoScroller;
    private Handler mHandler = new Handler();

    /**
     * Opens home and closes the guide. It is posted with a delay when the last page is selected,
     * and removed when the user pages back or the activity is destroyed.
     */
    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            AppUtils.openHomeActivity(GuideActivity.this);
            finish();
        }
    };

    @Override
    protected void initParams(Bundle savedInstanceState) {
        StatusBarUtil.setTransparent(this);
        setContentView(R.layout.activity_guide);
    }

    @Override
    protected void initView() {
        pager = (ViewPager) findViewById(R.id.vp_guide_pages);
        nextLayout = (RelativeLayout) findViewById(R.id.ll_guide_next);
        arrowImage = (ImageView) findViewById(R.id.iv_arrow);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        int[] guideImages = new int[]{
                R.drawable.image_guide_1,
                R.drawable.image_guide_2,
                R.drawable.image_guide_3,
                R.drawable.image_guide_4};
        // The count comes from a resource and uses the first that many images, so a count of 3
        // shows image_guide_1 to image_guide_3. A count above the four drawables throws here
        // instead of indexing past the array.
        int guideCount = getResources().getInteger(R.integer.count_of_guide_pic);
        if (guideCount > guideImages.length) {
            throw new IllegalArgumentException("guide count > pics length");
        }
        guideViews = new ArrayList<>();
        for (int index = 0; index < guideCount; index++) {
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setBackgroundResource(guideImages[index]);
            guideViews.add(imageView);
        }
        // autoScroller must exist before startAutoScroll runs and before any page touch listener
        // can fire, so it is created ahead of the adapter.
        autoScroller = new AutoScroller();
        GuidePagerAdapter adapter = new GuidePagerAdapter();
        pager.setPageTransformer(false,new PageTransformer());
        pager.setAdapter(adapter);
        try {
            // Replace the pager's scroller so page changes run at a fixed speed.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(pager.getContext(), new LinearInterpolator());
            // Each scroller-driven page change takes 500 ms with linear motion. If the reflection
            // fails, the pager keeps its default scroller and the exceptions are only printed.
            scroller.setScrollDuration(500);
            mScroller.set(pager, scroller);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        //自动滚动
        startAutoScroll();
        // The arrow image's drawable must be an AnimationDrawable or this cast fails. Looping is
        // set so the arrow repeats for as long as the last page is shown.
        arrowAnimation = (AnimationDrawable) arrowImage.getDrawable();;
        arrowAnimation.setOneShot(false);

        // With the resource flag on, createApp runs on every launch until the stored
        // "is_first_create" value equals 1. A missing value reads as 0, so it runs.
        if(getResources().getBoolean(R.bool.isNeedInitApp)) {
            // Init App
            if (Preferences.getInt("is_first_create", 0) != 1) {
                AccountApi api = new AccountApi();
                api.createApp();
            }
        }

        //Fill the Shopping url to the WebView fragment.
        if(getResources().getBoolean(R.bool.showShop)) {
            addWebFragment();
        }
    }

    /**
     * Adds a hidden WebViewFragment into ll_web_preloading, passing the page address, the home
     * origin and hidden progress as arguments. commitAllowingStateLoss lets the add go through
     * even after the activity state has been saved.
     */
    private void addWebFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment preloadFragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        String url = "http://portal.example/bss/UI/appinit.html";
        bundle.putString("EXTRA_WEB_URL", url);
        bundle.putString("EXTRA_WEB_FROM", WebViewFragment.FromType.FROM_HOME.toString());
        bundle.putBoolean("EXTRA_WEB_SHOW_PROGRESS", false);
        preloadFragment.setArguments(bundle);
        fragmentManager.beginTransaction().add(R.id.ll_web_preloading, preloadFragment, "preloading_web").commitAllowingStateLoss();
    }

    @Override
    protected void initListener() {
        nextLayout.setOnClickListener(this);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Reaching the last page shows and starts the arrow and opens home after 2000 ms.
                // Moving back off the last page hides it and cancels that pending finish.
                if (position == guideViews.size() - 1) {
                    nextLayout.setVisibility(View.VISIBLE);
                    arrowAnimation.start();
                    mHandler.postDelayed(finishRunnable, 2000);
                } else {
                    nextLayout.setVisibility(View.GONE);
                    arrowAnimation.stop();
                    mHandler.removeCallbacks(finishRunnable);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void startAutoScroll() {
        autoScroller.scheduleAutoScroll();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_guide_next:
                AppUtils.openHomeActivity(this);
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes without opening home, and the event is still passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        autoScroller.cancelAutoScroll();
        arrowAnimation.stop();
        // Removes a pending finishRunnable so home is not opened after the guide is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    //Lead pager adapter.
    private class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Follows guideViews, so the page count equals the configured guide count.
            return guideViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Each page is a single ImageView kept by position, so it must leave its container
            // before instantiateItem can add it again.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = guideViews.get(position);
            container.addView(view);
            // A fresh listener replaces the old one each time the page is added, which resets the
            // stored down position and time.
            view.setOnTouchListener(new View.OnTouchListener() {
                private long touchDownTime;
                private float touchDownX, touchDownY;

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            touchDownX = motionEvent.getX();
                            touchDownY = motionEvent.getY();
                            touchDownTime = System.currentTimeMillis();
                            // Any press stops auto-advance, including presses that go on to become
                            // swipes.
                            autoScroller.cancelAutoScroll();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            break;
                        case MotionEvent.ACTION_UP:
                            float currentX = motionEvent.getX();
                            float currentY = motionEvent.getY();

                            float dx = currentX - touchDownX;
                            float dY = currentY - touchDownY;

                            // Only an up event at exactly the down coordinates within 500 ms
                            // counts as a tap, and it restarts auto-advance with the 3 second
                            // delay. Any movement leaves auto-advance stopped.
                            if (dx == 0 && dY == 0 && (System.currentTimeMillis() - touchDownTime) < 500) {
                                autoScroller.scheduleAutoScroll();
                            }
                            break;
                    }
                    return true;
                }
            });
            return view;
        }
    }

    /**
     * A Handler that posts itself as its own Runnable. Cancelling removes every pending post, so
     * scheduling never leaves two advance chains running at once.
     */
    private class AutoScroller extends Handler implements Runnable {

        public void cancelAutoScroll() {
            removeCallbacksAndMessages(null);
        }

        public void scheduleAutoScroll() {
            cancelAutoScroll();
            // The first advance comes 3000 ms after scheduling, and each later one comes 1500 ms
            // after the previous.
            postDelayed(this, 3 * 1000);
        }

        @Override
        public void run() {
            // Moves one page forward. Past the last page the pager keeps the last index, and the
            // chain keeps posting until it is cancelled.
            pager.setCurrentItem(pager.getCurrentItem() + 1);
            postDelayed(this, 1500);
        }
    }
}
