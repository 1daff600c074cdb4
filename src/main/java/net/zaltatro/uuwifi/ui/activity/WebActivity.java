/*
 * Hosts one WebViewFragment under the tag "tag_web" and passes it the URL from the launching
 * intent. Each extra is read only when present, and otherwise the field default is used: no URL,
 * no title text, title bar shown and back handled by the page. onBackPressed either closes at once
 * or first gives the fragment a chance to go back in its page history. A left fling and the
 * title's back button always close the screen.
 */
package net.zaltatro.uuwifi.ui.activity;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.app.log.LogWriter;
import net.zaltatro.app.util.IntentUtils;
import net.zaltatro.app.util.StatusBarUtil;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.binding.ActivityWebBinding;
import net.zaltatro.uuwifi.ui.fragment.WebViewFragment;

/**
 * WebView页面加载
 */
public class WebActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Stays null when EXTRA_WEB_URL is absent, and the null is still placed in the fragment's
     * arguments.
     */
    private String url = null;

    private String title = null;

    /**
     * Read in initData and used in initListener, so initData must run first for the extra to take
     * effect.
     */
    private boolean needTitle = true;

    /**
     * When false, the back key closes the activity without asking the fragment.
     */
    private boolean needGoBack = true;

    private Fragment webFragment = null;

    private FragmentManager fragmentManager = null;

    private ActivityWebBinding binding = null;


    @Override
    protected void initParams(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorTitleColor));
        }

        binding = DataBindingUtil.setContentView(this, R.layout.activity_web);
    }

    @Override
    protected void initView() {
        binding.viewTitle.ivLeft.setImageResource(R.drawable.icon_common_back);
        binding.viewTitle.tvTitle.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (IntentUtils.hasExtra(intent, "EXTRA_WEB_URL")) {
            url = intent.getStringExtra("EXTRA_WEB_URL");
        }

        if (IntentUtils.hasExtra(intent, "EXTRA_WEB_NEED_TITLE")) {
            needTitle = intent.getBooleanExtra("EXTRA_WEB_NEED_TITLE", true);
        }

        if (IntentUtils.hasExtra(intent, "EXTRA_WEB_NEED_GOBACK")) {
            needGoBack = intent.getBooleanExtra("EXTRA_WEB_NEED_GOBACK", true);
        }

        if (IntentUtils.hasExtra(intent, "EXTRA_WEB_TITLE")) {
            title = intent.getStringExtra("EXTRA_WEB_TITLE");
            // A title extra that is present but empty falls back to the account_name string; with
            // no title extra the title text is never set.
            if (TextUtils.isEmpty(title)) {
                title = getString(R.string.account_name);
            }
            binding.viewTitle.tvTitle.setText(title);
        }
        LogWriter.getInstance().debugWithTag("Webview", "url -> " + url + ", title -> " + title + ", needTitle -> " + needTitle + ", needGoBack -> " + needGoBack);
        fragmentManager = getSupportFragmentManager();
        // The fragment is created once and added only if not yet added. It is always tagged as
        // coming from the shop. commitAllowingStateLoss avoids the exception for committing after
        // state is saved. A fragment restored with the activity is reused, not added again.
        webFragment = fragmentManager.findFragmentByTag("tag_web");
        if (webFragment == null) {
            webFragment = new WebViewFragment();
        }

        if (!webFragment.isAdded()) {
            // Arguments are only attached before the fragment is added, so a reused fragment keeps
            // the URL it was first given.
            Bundle bundle = new Bundle();
            bundle.putString("EXTRA_WEB_URL", url);
            bundle.putString("EXTRA_WEB_FROM", WebViewFragment.FromType.FROM_SHOP.toString());

            webFragment.setArguments(bundle);
            fragmentManager.beginTransaction().add(R.id.fl_web, webFragment, "tag_web").commitAllowingStateLoss();
        }
    }

    @Override
    protected void initListener() {
        binding.viewTitle.ivLeft.setOnClickListener(this);
        // The whole title bar, including its back button, is hidden when EXTRA_WEB_NEED_TITLE is
        // false.
        if (needTitle) {
            binding.viewTitle.getRoot().setVisibility(View.VISIBLE);
        } else {
            binding.viewTitle.getRoot().setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onLeftFling() {
        super.onLeftFling();
        finish();
    }

    @Override
    public void onBackPressed() {
        if (!needGoBack) {
            finish();
        } else {
            if (webFragment != null) {
                // The fragment's result decides closing: true finishes the activity, false keeps
                // it open, so the fragment handles that back press itself.
                if (((WebViewFragment)webFragment).handleBackPressed()) {
                    finish();
                }
            } else {
                finish();
            }
        }
    }
}
