package net.zaltatro.uuwifi.view;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Fades pages in and out as they slide: fully opaque in the centre, transparent one page away.
 */
public class PageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        if (position <= -1 || position >= 1) {
            page.setAlpha(0f);
        } else {
            page.setAlpha(1 - Math.abs(position));
        }
    }
}
