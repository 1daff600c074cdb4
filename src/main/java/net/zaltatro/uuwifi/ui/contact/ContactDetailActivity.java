/*
 * Builds a contact's detail screen: a header whose title and letter avatar come from the
 * ContactBean in the launching intent, and a ViewPager of pages that each get the same contact
 * under "contact_info". The hooks depend on order: initParams creates the binding the other hooks
 * use, initView reads the contact and fills the header, and initData builds the pages from that
 * contact and sizes the tab indicator. initListener wires tab clicks to page selection, and
 * onPageScrolled slides the indicator by changing its left margin as the pager moves.
 */
package net.zaltatro.uuwifi.ui.contact;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.zaltatro.app.bean.ContactBean;
import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.app.util.DisplayUtil;
import net.zaltatro.app.util.IntentUtils;
import net.zaltatro.app.util.StatusBarUtil;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.AppConstants;
import net.zaltatro.uuwifi.adapter.FragmentListAdapter;
import net.zaltatro.uuwifi.binding.ActivityContactDetailBinding;

public class ContactDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ContactBean contact;

    private Fragment infoFragment;
    private Fragment callLogFragment;
    private Fragment msgFragment;
    private List<Fragment> fragments = new ArrayList<>();
    private FragmentListAdapter pagerAdapter;
    private ActivityContactDetailBinding binding;

    /**
     * Width of one tab indicator, the screen width divided by the page count; set in initData and
     * read by onPageScrolled.
     */
    private int pageWidth;


    @Override
    protected void initParams(Bundle savedInstanceState) {

        // The status bar colour is only set on API 21 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorTitleColor));
        }

        binding = DataBindingUtil.setContentView(this, R.layout.activity_contact_detail);
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        // If the extra is missing, contact stays null and the title, avatar and page arguments all
        // fall back to defaults.
        if (IntentUtils.hasExtra(intent, "contact_info")) {
            Bundle bundle = intent.getExtras();
            contact = (ContactBean) bundle.getSerializable("contact_info");
        }

        String titleText = getString(R.string.activity_contact_detail_title);
        if (contact != null) {
            if (!TextUtils.isEmpty(contact.getName())) {
                titleText = contact.getName();
            }
        }

        binding.viewTitle.tvTitle.setText(titleText);
        binding.viewTitle.ivLeft.setImageResource(R.drawable.icon_common_back);

        // nextFloat is in [0, 1), so the truncated product is always a valid index below the array
        // length; for example 0.73 with 8 colours gives index 5.
        Random random = new Random();
        float v = random.nextFloat();
        int position = (int) (v * AppConstants.ThemeConfig.themeColors.length);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(AppConstants.ThemeConfig.themeColors[position]);
        drawable.setShape(GradientDrawable.OVAL);
        // Placeholder so charAt(0) always has a character when the name is missing or empty; the
        // avatar then shows N.
        String username = "NULL";
        if (contact != null) {
            if (!TextUtils.isEmpty(contact.getName())) {
                username = contact.getName();
            }
        }
        binding.tvAvatar.setBackground(drawable);
        // The avatar shows only the first character of the name, upper-cased.
        binding.tvAvatar.setText(String.valueOf(username.toUpperCase().charAt(0)));

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // One Bundle is shared as the arguments of all three fragments; with no contact it carries
        // no "contact_info" and each fragment keeps a null contact.
        Bundle bundle = new Bundle();
        if (contact != null)
            bundle.putSerializable("contact_info", contact);

        // Each fragment is created only when its field is still null, so this activity instance
        // reuses it afterwards.
        if (infoFragment == null) {
            infoFragment = new ContactInfoFragment();
            infoFragment.setArguments(bundle);
        }
        if (callLogFragment == null) {
            callLogFragment = new ContactCallLogFragment();
            callLogFragment.setArguments(bundle);
        }
        if (msgFragment == null) {
            msgFragment = new ContactMsgFragment();
            msgFragment.setArguments(bundle);
        }

        // Pager order decides page indexes: 0 is the info page and 1 the call log page.
        fragments.add(infoFragment);
        fragments.add(callLogFragment);

        pagerAdapter = new FragmentListAdapter(getSupportFragmentManager(), fragments);
        binding.contactDetailMsg.viewPager.setAdapter(pagerAdapter);
        binding.contactDetailMsg.viewPager.setCurrentItem(0);

        // For example a 1080 px wide display with 2 pages gives a 540 px indicator.
        pageWidth = DisplayUtil.getDisplayMetrics().widthPixels / fragments.size();
        binding.contactDetailMsg.viewLabel.setLayoutParams(new LinearLayout.LayoutParams(pageWidth, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void initListener() {
        // The layout's own click bindings call back into onClick through this listener.
        binding.setListener(this);
        binding.contactDetailMsg.viewPager.addOnPageChangeListener(this);
        binding.viewTitle.ivLeft.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Each tab id maps to a fixed page index, matching the order in which pages were added.
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_info:
                binding.contactDetailMsg.viewPager.setCurrentItem(0);
                break;
            case R.id.tv_calllog:
                binding.contactDetailMsg.viewPager.setCurrentItem(1);
                break;
            case R.id.tv_msg:
                binding.contactDetailMsg.viewPager.setCurrentItem(2);
                break;

        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) binding.contactDetailMsg.viewLabel.getLayoutParams();
        // position plus positionOffset is the fractional page index; halfway from page 0 to page 1
        // with pageWidth 540 gives a left margin of 270.
        layoutParams.leftMargin = (int) (pageWidth * (position + positionOffset));
        binding.contactDetailMsg.viewLabel.setLayoutParams(layoutParams);
    }

    @Override
    public void onPageSelected(int position) {


    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
