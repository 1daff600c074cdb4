/*
 * Feeds a ViewPager with one ImageView per page, cycling through a list of drawable resource ids
 * and an optional matching list of image URLs loaded with Glide. getCount reports
 * Integer.MAX_VALUE so paging appears endless. instantiateItem maps each page position back into
 * the lists with a modulo.
 */
package net.zaltatro.uuwifi.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {
    private List<Integer> images = new ArrayList<>();
    private List<String> urls = new ArrayList<>();

    public ImagePagerAdapter(List<Integer> list, List<String> urls) {
        this.images = list;
        this.urls = urls;
    }

    /**
     * Endless paging over the images.
     */
    @Override
    public int getCount() {
        // Returning 0 for a null or empty list also keeps instantiateItem from running, where
        // images.size() is used as a divisor.
        return images == null || images.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // With three images, page 7 uses index 1. A URL is loaded only when the URL list has an
        // entry at that index; otherwise the resource id at the same index is set.
        int newPosition = position % images.size();
        ImageView img = new ImageView(container.getContext());
        if (null != urls && urls.size() > 0) {
            if (urls.size() > newPosition) {
                Glide.with(container.getContext()).load(urls.get(newPosition)).into(img);
            } else {
                img.setImageResource(images.get(newPosition));
            }
        } else {
            img.setImageResource(images.get(newPosition));
        }

        img.setImageResource(images.get(newPosition));
        img.setScaleType(ImageView.ScaleType.FIT_XY);

        container.addView(img);
        return img;
    }
}
