/*
 * Top banner carousel and announcement line for the home screen. initData builds the local banner
 * images and page dots, starts the pager and shows any cached announcement; the pager's
 * page-change callback then keeps exactly one dot enabled. An AnnouncementReceiver listens for
 * announcement fetch results. On success it puts the first text announcement on the scrolling line
 * and refills the banner captions. On failure, or when no text announcement came back, it falls
 * back to a copy stored on file. The pager stops while the fragment is hidden and starts again
 * when it is shown.
 */
package net.zaltatro.uuwifi.ui.fragment;

import android.databinding.DataBindingUtil;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import net.zaltatro.app.base.BaseFragment;
import net.zaltatro.app.util.DisplayUtil;
import net.zaltatro.app.util.IntentUtils;
import net.zaltatro.app.util.Preferences;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.adapter.ImagePagerAdapter;
import net.zaltatro.uuwifi.bean.AnnouncementBean;
import net.zaltatro.uuwifi.binding.FragmentAutoplayBinding;
import net.zaltatro.uuwifi.util.FormatUtils;

public class HomeAutoPlayFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    private FragmentAutoplayBinding binding;
    private int[] bannerImages;
    private List<Integer> bannerImageIds;
    private List<String> bannerTexts;
    private ImagePagerAdapter bannerAdapter;
    private int bannerCount;
    /**
     * Registered in initData and unregistered in onDestroyView before the base class tears the
     * view down.
     */
    private BroadcastReceiver receiver = new AnnouncementReceiver();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_autoplay, container, false);
        binding = DataBindingUtil.bind(view);
        return view;
    }

    @Override
    protected void initView() {
        // A boolean resource decides whether the announcement area appears at all. The
        // announcement data is still loaded into it either way.
        if (getResources().getBoolean(R.bool.showHomeAnnounce)) {
            binding.announceLayout.setVisibility(View.VISIBLE);
        } else {
            binding.announceLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Stops the automatic paging while the fragment is hidden, so it only advances while the
        // fragment is visible.
        if (hidden) {
            binding.autoplayInclude.autoPlayPager.stop();
        } else {
            binding.autoplayInclude.autoPlayPager.start();
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, IntentUtils.createIntentFilter("ACTION_GET_ANNOUNCEMENT_FAIL", "ACTION_GET_ANNOUNCEMENT_SUCCESS"));
        bannerImages = new int[]{
            R.drawable.icon_home_banner1,
            R.drawable.icon_home_banner2,
            R.drawable.icon_home_banner3,
            R.drawable.icon_home_banner4
        };
        // The resource count may differ from the four drawables. setupBanners uses whichever
        // number is smaller.
        bannerCount = getResources().getInteger(R.integer.count_of_banner_pic);
        setupBanners();
        // Shows the last saved announcement straight away, before any fetch result arrives.
        // Nothing is shown if no announcement was saved.
        AnnouncementBean.MsgBean message = (AnnouncementBean.MsgBean) Preferences.getObject("least_message_announcement");
        if (message != null) {
            binding.scrollMessage.setText(message.getContent());
        }
    }

    @Override
    public void initListener() {
        binding.autoplayInclude.autoPlayPager.addOnPageChangeListener(this);
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onDestroyView();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Maps the pager position onto a banner index. With 4 banners, position 6 gives index 2,
        // so the third dot is enabled. bannerImageIds must be non-empty here, because its size is
        // the divisor.
        int index = position % bannerImageIds.size();
        resetDots();
        if (index < bannerImageIds.size() && index >= 0) {
            View currentView = binding.autoplayInclude.llPoints.getChildAt(index);
            currentView.setEnabled(true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void setupBanners() {
        bannerImageIds = new ArrayList<>();
        bannerTexts = new ArrayList<>();
        binding.autoplayInclude.llPoints.removeAllViews();
        // Takes at most bannerImages.length entries. For example, a count of 6 with 4 drawables
        // yields 4 banners, while a count of 2 yields 2.
        for (int i = 0; i < bannerCount; i++) {
            if (i < bannerImages.length) {
                bannerImageIds.add(bannerImages[i]);
            }
        }
        // bannerTexts starts out empty. It is the same list object that handleAnnouncements later
        // clears and refills before notifying this adapter.
        bannerAdapter = new ImagePagerAdapter(bannerImageIds, bannerTexts);
        binding.autoplayInclude.autoPlayPager.setAdapter(bannerAdapter);
        // Adds one 8dp dot per banner. Only the first dot starts enabled, matching the first page
        // shown.
        for (int i = 0; i < bannerImageIds.size(); i++) {
            View view = new View(getActivity());
            view.setBackgroundResource(R.drawable.base_selector_carousel_dots);
            if (i == 0) {
                view.setEnabled(true);
            } else {
                view.setEnabled(false);
            }
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(DisplayUtil.dpToPx(8.0F), DisplayUtil.dpToPx(8.0F));
            if (i != 0) {
                // Each dot after the first is spaced by a raw 30 pixels, a value that is not
                // converted from dp.
                params.leftMargin = 30;
            }
            view.setLayoutParams(params);
            binding.autoplayInclude.llPoints.addView(view);
        }
        binding.autoplayInclude.autoPlayPager.start();
    }

    private void resetDots() {
        // Disables every dot so that onPageSelected can then enable just the current one.
        for (int i = 0; i < binding.autoplayInclude.llPoints.getChildCount(); i++) {
            View view = binding.autoplayInclude.llPoints.getChildAt(i);
            view.setEnabled(false);
        }
    }

    private void handleAnnouncements(Intent intent) {
        // Broadcasts can arrive after the fragment has been detached. In that case the method
        // returns without touching any views.
        if (!isAdded()) return;
        if (IntentUtils.hasExtra(intent, "KEY_GET_ANNOUNCEMENT")) {
            List<AnnouncementBean.MsgBean> msgBeans = intent.getParcelableArrayListExtra("KEY_GET_ANNOUNCEMENT");
            List<AnnouncementBean.MsgBean> announcements = new ArrayList<>();
            List<AnnouncementBean.MsgBean> homePics = new ArrayList<>();
            for (AnnouncementBean.MsgBean msg : msgBeans) {
                // Both checks ignore case. Base type A with content type T counts as an
                // announcement, base type B with content type M counts as a home picture, and any
                // other message is ignored.
                if (msg.getBaseType().equalsIgnoreCase("A") && msg.getContentType().equalsIgnoreCase("T")) {
                    announcements.add(msg);
                }
                if (msg.getBaseType().equalsIgnoreCase("B") && msg.getContentType().equalsIgnoreCase("M")) {
                    homePics.add(msg);
                }
            }
            if (announcements != null && announcements.size() > 0) {
                // The seen id (announcement_localid) is left to the account tab: this fragment hears
                // every announcement fetch first, and storing it here hid the account red dot.
                binding.scrollMessage.setText(announcements.get(0).getContent());
                binding.scrollMessage.setSingleLine(true);
                binding.scrollMessage.setSelected(true);
                binding.scrollMessage.setFocusable(true);
                binding.scrollMessage.setFocusableInTouchMode(true);
            } else {
                // With no text announcement in the result, the fallback comes from the saved file
                // rather than leaving the old text in place.
                showCachedAnnouncement();
            }
            // When the result contains no home pictures, the captions from earlier are kept
            // unchanged.
            if (homePics != null && homePics.size() > 0) {
                bannerTexts.clear();
                for (AnnouncementBean.MsgBean bean : homePics) {
                    String content = bean.getContent();
                    if (!TextUtils.isEmpty(content)) {
                        // Texts replace those of the previous success; empty
                        // contents are skipped.
                        bannerTexts.add(content);
                    }
                }
                bannerAdapter.notifyDataSetChanged();
            }
        }
    }

    private void showCachedAnnouncement() {
        // Reads the stored response and parses it with fastjson. A missing object, a null message
        // list or an empty list leaves the current text as it is.
        String fileContent = FormatUtils.readStringFromFile("announcement_temp_file");
        AnnouncementBean temp = JSON.parseObject(fileContent, AnnouncementBean.class);
        if (temp != null && temp.getMsgList() != null && temp.getMsgList().size() > 0) {
            for (AnnouncementBean.MsgBean msgBean : temp.getMsgList()) {
                // Unlike the live path, this check tests only the base type. The first message
                // with base type A is shown, whatever its content type.
                if (msgBean.getBaseType().equalsIgnoreCase("A")) {
                    binding.scrollMessage.setText(msgBean.getContent());
                    binding.scrollMessage.setSingleLine(true);
                    binding.scrollMessage.setSelected(true);
                    binding.scrollMessage.setFocusable(true);
                    binding.scrollMessage.setFocusableInTouchMode(true);
                    break;
                }
            }
        }
    }

    private void onAnnouncementFail(Intent intent) {
        // On failure, the cached copy is the only source, and it is skipped the same way once the
        // fragment is detached.
        if (!isAdded()) return;
        showCachedAnnouncement();
    }

    private class AnnouncementReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "ACTION_GET_ANNOUNCEMENT_SUCCESS":
                    handleAnnouncements(intent);
                    break;
                case "ACTION_GET_ANNOUNCEMENT_FAIL":
                    onAnnouncementFail(intent);
                    break;
            }
        }
    }
}
