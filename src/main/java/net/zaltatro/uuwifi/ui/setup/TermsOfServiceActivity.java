/*
 * Shows the service terms in a WebView, either from a URL saved in preferences or from a bundled
 * HTML asset chosen by language. initData configures the WebView settings and clients first, then
 * picks the source from the needServiceUrlFromInterface resource flag, and falls back to the local
 * asset when no remote URL is stored. The WebViewClient keeps ordinary navigation inside this
 * WebView, hands links with the two payment or chat schemes in SchemeType to another app, and
 * refuses pages with SSL errors. The WebChromeClient drives the progress bar, and both the back
 * button and a left fling close the screen.
 */
package net.zaltatro.uuwifi.ui.setup;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.app.log.LogWriter;
import net.zaltatro.app.util.Preferences;
import net.zaltatro.app.util.StatusBarUtil;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.EnumTypes.SchemeType;
import net.zaltatro.uuwifi.AppUtils;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class TermsOfServiceActivity extends BaseActivity {

    @ViewInject(R.id.tv_title)
    private TextView  titleView;        // 页面标题
    @ViewInject(R.id.iv_left)
    private ImageView backButton;       // 回退按钮
    @ViewInject(R.id.progress_bar)
    private ProgressBar progressBar;    // web进度条
    @ViewInject(R.id.web_view)
    private WebView     webView;        // WebView显示

    @Override
    protected void initParams(Bundle state) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorTitleColor));
        }
        setContentView(R.layout.activity_register_attendant_detial);
        // Fills the @ViewInject fields from the layout just set, so initView and the later setup
        // steps rely on this injection having run.
        x.view().inject(this);
    }

    @Override
    protected void initView() {
        backButton.setImageResource(R.drawable.icon_common_back);
        titleView.setText(R.string.service_terms);
    }

    @Override
    protected void initData(Bundle state) {
        // Settings and clients are installed before any loadUrl call, so the first page is already
        // loaded with JavaScript on, no cache and the custom clients.
        initWebSettings();      // 初始化WebViewSettings
        initWebClients();       // 初始化WebViewClients
        // The resource flag picks remote or local terms; even on the remote path, loadServiceUrl
        // still falls back to the local file when no URL has been saved.
        if (getResources().getBoolean(R.bool.needServiceUrlFromInterface)) {
            loadServiceUrl();   // 加载网络资源
        } else {
            loadLocalTerms();   // 加载本地html
        }
    }

    /**
     * 加载网络资源
     */
    private void loadServiceUrl() {
        // 界面打开时加载服务条款文件的地址
        String service_url = Preferences.getString("service_url", "");
        LogWriter.getInstance().debug("service terms file url -> " + service_url);
        // An empty or missing "service_url" preference (default "") falls through to the bundled
        // asset instead of loading a blank page.
        if (!TextUtils.isEmpty(service_url)) {
            webView.loadUrl(service_url);
        } else {
            loadLocalTerms();
        }
    }

    /**
     * 加载本地html模板
     */
    private void loadLocalTerms() {
        // The onlyChinese resource forces the Chinese file whatever the device language; otherwise
        // the language code is compared case-insensitively, so "ZH_CN" also gets Chinese, while
        // "zh_TW" or "en" get the English file.
        if (getResources().getBoolean(R.bool.onlyChinese)) {
            webView.loadUrl(" file:///android_asset/uuwifiProtocol_zh_CN.html ");
        } else {
            if (AppUtils.getLanguageCode().equalsIgnoreCase("zh_CN")) {
                webView.loadUrl(" file:///android_asset/uuwifiProtocol_zh_CN.html ");
            } else {
                webView.loadUrl(" file:///android_asset/uuwifiProtocol_en_US.html ");
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebSettings() {
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.requestFocus();
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSaveFormData(true);
        webSettings.setLoadWithOverviewMode(true);
        // LOAD_NO_CACHE makes each open fetch the terms again, so a changed remote file shows
        // without stale cached content.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSupportZoom(true);
    }

    public void initWebClients() {
        // Touches are dropped while another visible window covers this WebView.
        webView.setFilterTouchesWhenObscured(true);
        webView.requestFocus();
        // webview加载的url将由本活动发起，而不是以新的浏览器加载
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogWriter.getInstance().debug("onPageFinished -> " + url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    // Links starting with either SchemeType string are opened with ACTION_VIEW in
                    // whatever app handles them, and true stops the WebView from loading them
                    // itself.
                    if (url.startsWith(SchemeType.SCHEME_WEIXIN.toString())
                            || url.startsWith(SchemeType.SCHEME_ALIPAYS.toString())) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // If starting the external app throws, for example when nothing can handle the
                    // scheme, false lets the WebView try the URL itself.
                    return false;
                }
                // Every other URL is loaded in this same WebView rather than a separate browser,
                // and true marks the request as handled.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                LogWriter.getInstance().error("SslError -> " + error.toString());
                // Cancelling the handler aborts the load, so a page with a certificate error is
                // logged and never shown.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                LogWriter.getInstance().error("errorCode:" + errorCode + ", description:" + description + ", failingUrl:" + failingUrl);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                LogWriter.getInstance().debug("newProgress:" + newProgress);
                // The bar is hidden only at exactly 100; any other value, e.g. 40, shows it and
                // sets it to 40.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * A left fling closes the terms page, the same as the back button.
     */
    @Override
    protected void onLeftFling() {
        super.onLeftFling();
        finish();
    }
}
