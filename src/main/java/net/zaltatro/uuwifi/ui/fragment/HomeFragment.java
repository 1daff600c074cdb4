/*
 * Home screen container that picks its layout from the homeContentType integer resource and places
 * child fragments into fixed containers. The child fragment manager is queried by tag first, so
 * children restored after recreation are reused instead of being added twice. Local broadcasts
 * that hide or show the autoplay banner collapse or expand the app bar header. Announcements are
 * requested once from initData when either announcement flag is on. isWebViewAtTop lets a caller
 * hand back handling over to the web child.
 */
package net.zaltatro.uuwifi.ui.fragment;

import android.databinding.DataBindingUtil;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import net.zaltatro.app.base.BaseFragment;
import net.zaltatro.app.util.AppUtil;
import net.zaltatro.app.util.IntentUtils;
import net.zaltatro.app.util.StatusBarUtil;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.AppUtils;
import net.zaltatro.uuwifi.account.ServerApiTasks;
import net.zaltatro.uuwifi.binding.FragmentHomeBinding;

public class HomeFragment extends BaseFragment {

    private FragmentHomeBinding binding = null;
    /**
     * Each child field stays null unless the chosen content type uses it, or the manager restored
     * it under its tag.
     */
    private Fragment autoPlayFragment, webViewFragment, packageFragment;
    private FragmentManager fragmentManager;
    private BroadcastReceiver receiver = new AutoPlayVisibilityReceiver();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        binding = DataBindingUtil.bind(view);
        return view;
    }

    @Override
    protected void initView() {
        if (AppUtil.getAppContext().getResources().getBoolean(R.bool.needHomeStatusBar)) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, StatusBarUtil.getStatusBarHeight(getActivity()));
            binding.viewStatus.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The tags used for these lookups must match the tags used in the add transactions below.
        fragmentManager = getChildFragmentManager();
        // Reuse children the manager restored after the activity was recreated.
        if (autoPlayFragment == null) autoPlayFragment = fragmentManager.findFragmentByTag("tag_autoplay");
        if (packageFragment == null) packageFragment = fragmentManager.findFragmentByTag("tag_package");
        if (webViewFragment == null) webViewFragment = fragmentManager.findFragmentByTag("tag_webview");
        // 0: banner and packages, 1: banner and web page, 2: web page only
        int contentType = getResources().getInteger(R.integer.homeContentType);
        // Type 0 puts the banner in fl_content2 and the packages in fl_content3, then shows
        // llContent and hides the collapsing layout. A content type outside 0 to 2 adds no
        // children and leaves both layouts as they are.
        if (contentType == 0){
            if (autoPlayFragment == null) {
                autoPlayFragment = new HomeAutoPlayFragment();
            }
            if (packageFragment == null) {
                packageFragment = new HomePackageFragment();
            }
            if (!autoPlayFragment.isAdded()) {
                // commitAllowingStateLoss lets the add go through even after the state has been
                // saved, at the cost of losing this transaction if the activity is restored.
                fragmentManager.beginTransaction().add(R.id.fl_content2, autoPlayFragment, "tag_autoplay").commitAllowingStateLoss();
            }
            if (!packageFragment.isAdded()) {
                fragmentManager.beginTransaction().add(R.id.fl_content3, packageFragment, "tag_package").commitAllowingStateLoss();
            }
            binding.collapsingLayout.setVisibility(View.GONE);
            binding.llContent.setVisibility(View.VISIBLE);
        } else if (contentType == 1) {
            if (autoPlayFragment == null) {
                autoPlayFragment = new HomeAutoPlayFragment();
            }
            if (webViewFragment == null) {
                webViewFragment = new WebViewFragment();
            }
            if (!autoPlayFragment.isAdded()) {
                fragmentManager.beginTransaction().add(R.id.fl_ad, autoPlayFragment, "tag_autoplay").commitAllowingStateLoss();
            }
            if (!webViewFragment.isAdded()) {
                // The URL is built by joining the two AppUtils parameter strings. Arguments are
                // set only on a web fragment that has not yet been added.
                String url = AppUtils.getWxInfoParams() + AppUtils.getAuthParams();
                Bundle args = new Bundle();
                args.putString("EXTRA_WEB_URL", url);
                args.putString("EXTRA_WEB_FROM", WebViewFragment.FromType.FROM_HOME.toString());
                webViewFragment.setArguments(args);
                fragmentManager.beginTransaction().add(R.id.fl_content1, webViewFragment, "tag_webview").commitAllowingStateLoss();
            }
            binding.collapsingLayout.setVisibility(View.VISIBLE);
            binding.llContent.setVisibility(View.GONE);
        } else if (contentType == 2){
            if (webViewFragment == null) {
                webViewFragment = new WebViewFragment();
            }
            if (!webViewFragment.isAdded()) {
                String url = "http://m.shop.example/wz.php";
                Bundle args = new Bundle();
                args.putString("EXTRA_WEB_URL", url);
                args.putString("EXTRA_WEB_FROM", WebViewFragment.FromType.FROM_HOME.toString());
                webViewFragment.setArguments(args);
                fragmentManager.beginTransaction().add(R.id.fl_content2, webViewFragment, "tag_webview").commitAllowingStateLoss();
            }
            binding.collapsingLayout.setVisibility(View.GONE);
            binding.llContent.setVisibility(View.VISIBLE);
        }
        // Registered after the children are placed. The receiver only moves the app bar, which
        // matters in the type 1 layout.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, IntentUtils.createIntentFilter("ACTION_HOME_HIDE_AUTOPLAY", "ACTION_HOME_SHOW_AUTOPLAY"));

        // The request is made when either the home or the general announcement flag is set, and it
        // is skipped when both are off.
        if (getResources().getBoolean(R.bool.showHomeAnnounce) || getResources().getBoolean(R.bool.showAnnounce)) {
            new ServerApiTasks().getAnnouncements();
        }
    }

    @Override
    public void initListener() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        }
    }

    /**
     * Opens the app bar header so the banner becomes visible again.
     */
    public void expandHeader() {
        binding.appBarLayout.setExpanded(true);
    }

    public void collapseHeader() {
        binding.appBarLayout.setExpanded(false);
    }

    public boolean isWebViewAtTop() {
        // With no web child the page counts as at the top and true is returned. Otherwise the
        // result is whatever the web fragment's handleBackPressed returns.
        return webViewFragment != null ? ((WebViewFragment) webViewFragment).handleBackPressed() : true;
    }

    private void onAutoPlayShow() {
        expandHeader();
    }

    private void onAutoPlayHide() {
        collapseHeader();
    }

    private class AutoPlayVisibilityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The hide action collapses the header and the show action expands it. Other actions
            // are ignored.
            switch (intent.getAction()) {
                case "ACTION_HOME_HIDE_AUTOPLAY":
                    onAutoPlayHide();
                    break;
                case "ACTION_HOME_SHOW_AUTOPLAY":
                    onAutoPlayShow();
                    break;
            }
        }
    }
}
