/*
 * Hosts a WebView that loads a URL passed in the fragment arguments and steers navigation
 * according to where the fragment was opened from (the `from` argument). shouldOverrideUrlLoading
 * catches payment redirect URLs and starts an order through ShopClient. A local broadcast receiver
 * then gets the order info back and starts the WeChat or Alipay SDK. Both paths end in a
 * TipDialog; on success, its callback code 1006 reloads the page or closes the activity. Loading
 * progress drives a spinner that a delayed runnable also hides, and the receiver is registered in
 * viewBusiness and removed in onDestroyView.
 */
package net.zaltatro.uuwifi.ui.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;

import net.zaltatro.app.base.BaseFragment;
import net.zaltatro.app.log.LogWriter;
import net.zaltatro.app.util.AppUtil;
import net.zaltatro.app.util.StatusMessageUtil;
import net.zaltatro.app.util.TipDialog;
import net.zaltatro.app.util.IntentUtils;
import net.zaltatro.app.util.NetworkUtils;
import net.zaltatro.app.util.LoadingDialog;
import net.zaltatro.app.util.StatusBarUtil;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.ApiConstants;
import net.zaltatro.uuwifi.AppUtils;
import net.zaltatro.uuwifi.EnumTypes;
import net.zaltatro.uuwifi.account.ShopClient;
import net.zaltatro.uuwifi.binding.FragmentWebviewBinding;
import net.zaltatro.uuwifi.bean.PayResult;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Page to load, read from EXTRA_WEB_URL; when it stays null or empty, loadPage shows the error
     * layout instead of the WebView.
     */
    private String url = null;
    /**
     * When false, handleBackPressed never navigates WebView history, so a back press always goes
     * to the caller.
     */
    private boolean allowGoBack = true;
    private boolean showProgress = true;
    /**
     * One of the FromType tokens; it picks the error button label, decides whether the activity is
     * finished after some redirects, and must match KEY_SHOP_ORDER_PAY_TYPE for a pay broadcast to
     * be handled.
     */
    private String from = null;
    private FragmentWebviewBinding binding = null;
    private BroadcastReceiver payReceiver = new PayResultReceiver();
    /**
     * Carries Alipay results from the worker thread back to the Looper of the thread that builds
     * the fragment, and also runs the delayed hide of the spinner.
     */
    private PayResultHandler handler = new PayResultHandler(this);
    /**
     * Posted 5000 ms after each progress update so that the spinner cannot stay up if the page
     * never reports 100.
     */
    private Runnable hideProgressTask = new HideProgressRunnable();

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview, container, false);
        binding = DataBindingUtil.bind(view);
        return view;
    }

    @Override
    protected void initPresent() {
    }

    /**
     * Reads the arguments, registers the pay receiver, then configures settings and clients before
     * the first load so the first page already goes through them.
     */
    @Override
    public void viewBusiness(Bundle savedInstanceState) {
        Bundle data = getArguments();
        if(data!=null) {
            if(data.containsKey("EXTRA_WEB_URL")){
                url = data.getString("EXTRA_WEB_URL");
            }
            if(data.containsKey("EXTRA_WEB_GOBACK")){
                allowGoBack = data.getBoolean("EXTRA_WEB_GOBACK");
            }
            if(data.containsKey("EXTRA_WEB_FROM")){
                from = data.getString("EXTRA_WEB_FROM");
                if(!TextUtils.isEmpty(from)) {
                    // FromType.toString returns the short token, for example "home", so the
                    // argument must carry that token and not the enum name.
                    if (from.equals(FromType.FROM_HOME.toString())) {
                        binding.backButton.setText(getString(R.string.error_go_home));
                    } else if (from.equals(FromType.FROM_SHOP.toString())) {
                        binding.backButton.setText(R.string.error_refresh);
                    }
                }
            }
            if(data.containsKey("EXTRA_WEB_SHOW_PROGRESS")){
                showProgress = data.getBoolean("EXTRA_WEB_SHOW_PROGRESS");
            }
        }
        // The receiver listens for the WeChat result and for the three order outcomes; it is
        // removed again in onDestroyView.
        LogWriter.getInstance().debugWithTag("Webview","url -> "+url+", from -> "+from);
        //register local broadcast
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(payReceiver, IntentUtils.createIntentFilter("ACTION_WX_PAY_FINISH",
                "ACTION_ORDER_PAY_AL",
                "ACTION_ORDER_PAY_WX",
                "ACTION_ORDER_PAY_FAIL"));
        configureWebSettings();
        setupWebViewClients();
        loadPage();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void viewListener() {
        binding.backButton.setOnClickListener(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Child views are removed before destroy so that the WebView is torn down empty.
        binding.webView.removeAllViews();
        binding.webView.destroy();
        //unregister local broadcast
        if(payReceiver!=null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(payReceiver);
        }
    }

    /**
     * Only the btn_goback_home id is handled, and it retries the current url instead of navigating
     * away.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.btn_goback_home:
                loadPage();
                break;
        }
    }

    /**
     * Code 1006 is the one the success dialogs in handleWxPayResult and handleAliPayResult pass to
     * showOneButton, so this runs after a successful payment. It shows the account screen, reloads
     * the page, and closes the activity unless it was opened from home.
     */
    @Override
    public void onTipDialogClick(int code) {
        super.onTipDialogClick(code);
        if(code == 1006){
            IntentUtils.sendBroadcast("ACTION_SHOW_ACCOUNT");
            loadPage();
            if(!from.equals(FromType.FROM_HOME.toString())) {
                getActivity().finish();
            }
        }
    }

    /**
     * Used both for the first load and for retries; it resets the view swap that onReceivedError
     * may have done.
     */
    private void loadPage(){
        LogWriter.getInstance().debugWithTag("Webview","load net url -> "+url);
        if(!TextUtils.isEmpty(url)) {
            binding.webView.setVisibility(View.VISIBLE);
            binding.errorLayout.setVisibility(View.GONE);
            binding.webView.loadUrl(url);
        }
        else {
            binding.webView.setVisibility(View.GONE);
            binding.errorLayout.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebSettings(){
        WebSettings webSettings = binding.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCachePath(getActivity().getApplicationContext().getDir("cache",Context.MODE_PRIVATE).getPath());
        // 5*1000*1000 gives 5,000,000 bytes for the app cache.
        webSettings.setAppCacheMaxSize(5*1000*1000);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled (true);
        webSettings.setDatabasePath(getActivity().getApplicationContext().getDir("database",Context.MODE_PRIVATE).getPath());
        webSettings.setAllowFileAccess(true);
        // The cache mode is fixed here once per fragment: with a network it loads normally, and
        // offline it falls back to cached copies when they exist.
        if(NetworkUtils.isAvailable())
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        else
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setSupportZoom(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }
        //android5.0+ 以兼容模式从https加载http
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    /**
     * Installs the navigation client that routes URLs and shows errors, and the chrome client that
     * drives the spinner; touches are dropped while another window covers the view.
     */
    public void setupWebViewClients() {
        binding.webView.setFilterTouchesWhenObscured(true);
        binding.webView.requestFocus();
        binding.webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogWriter.getInstance().infoWithTag("Webview","onPageStarted -> "+url);
                // Each new page clears an error state left by an earlier failed load.
                binding.errorLayout.setVisibility(View.GONE);
                binding.webView.setVisibility(View.VISIBLE);
                if(from.equals(FromType.FROM_HOME.toString())) {
                    // On the home screen, a 404 page asks the host to show its autoplay area and
                    // navigation bar again.
                    if (url.contains("404.jsp")) {
                        IntentUtils.sendBroadcast("ACTION_HOME_SHOW_AUTOPLAY");
                        IntentUtils.sendBroadcast("ACTION_SHOW_NAGATIVE_BAR");
                    }
                    if (!url.contains(ApiConstants.EmptyConstants.emptyText) && !url.contains("")) {
                        LogWriter.getInstance().debugWithTag("Webview", "shouldOverrideUrlLoading -> url:" + url);
                        IntentUtils.sendBroadcast("ACTION_HOME_HIDE_AUTOPLAY");
                        IntentUtils.sendBroadcast("ACTION_HIDE_NAGATIVE_BAR");
                    } else {
                        IntentUtils.sendBroadcast("ACTION_HOME_SHOW_AUTOPLAY");
                        IntentUtils.sendBroadcast("ACTION_SHOW_NAGATIVE_BAR");
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogWriter.getInstance().infoWithTag("Webview","onPageFinished -> "+url);
                // Network image loading is set to false again once the page is done.
                binding.webView.getSettings().setBlockNetworkImage(false);
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean ret = true;
                LogWriter.getInstance().infoWithTag("Webview","shouldOverrideUrlLoading -> url: "+url);
                try {
                    // WeChat and Alipay scheme links are handed to whatever app handles them. If
                    // startActivity throws, for example because no such app is installed, false
                    // lets the WebView try the URL itself.
                    if(url.startsWith(EnumTypes.SchemeType.SCHEME_WEIXIN.toString()) || url.startsWith(EnumTypes.SchemeType.SCHEME_ALIPAYS.toString())){
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return ret;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    return false;
                }
                Uri uri = Uri.parse(url);
                if (uri.getScheme().equals("js") && uri.getAuthority().equals("webview")
                        && uri.getEncodedQuery().equals("oemname=BTH-CAT")) {
                    //show device
                    IntentUtils.sendBroadcast("ACTION_SHOW_DEVICE");
                }
                else if(url.equals("")){
                    IntentUtils.sendBroadcast("ACTION_SHOW_DEVICE");
                    if(!from.equals(FromType.FROM_HOME.toString())) {
                        getActivity().finish();
                    }
                }else {
                    // The showShop resource flag turns the whole shop branch on or off; when it is
                    // off, every other URL is simply loaded.
                    if(getResources().getBoolean(R.bool.showShop)) {
                        if (!url.contains(ApiConstants.EmptyConstants.emptyText)) {
                            LogWriter.getInstance().debugWithTag("Webview", "shouldOverrideUrlLoading -> url:" + url);
                            // A shop URL opened while logged out starts WeChat authorization and
                            // is not loaded.
                            if(!AppUtils.isLoggedIn()){
                                AppUtils.sendWxAuth(getActivity());
                                return ret;
                            }
                        }
                        // Payment redirects carry the order in the query string. For example, a
                        // link containing redirect/pay/weChat?orderId=42&payPrice=9.90 leads to
                        // submitPayment(PAY_WX, "42", "9.90").
                        if(uri.toString().contains("redirect/pay/weChat?")){
                            String orderId = uri.getQueryParameter("orderId");
                            String payPrice = uri.getQueryParameter("payPrice");
                            LogWriter.getInstance().debugWithTag("Webview","wx order id -> " + orderId + ", pay price -> " + payPrice);
                            submitPayment(EnumTypes.PayType.PAY_WX.toString(), orderId, payPrice);
                            return ret;
                        }
                        else if(uri.toString().contains("redirect/pay/aliPay?")){
                            String orderId = uri.getQueryParameter("orderId");
                            String payPrice = uri.getQueryParameter("payPrice");
                            LogWriter.getInstance().debugWithTag("Webview","ali order id -> " + orderId + ", pay price -> " + payPrice);
                            submitPayment(EnumTypes.PayType.PAY_ALI.toString(), orderId, payPrice);
                            return ret;
                        }
                        else if(url.equals("")){
                            IntentUtils.sendBroadcast("ACTION_SHOW_ACCOUNT");
                            loadPage();
                            if(!from.equals(FromType.FROM_HOME.toString())) {
                                getActivity().finish();
                            }
                            return ret;
                        }else if(!from.equals(FromType.FROM_HOME.toString()) && url.contains(ApiConstants.EmptyConstants.emptyText)){
                            IntentUtils.sendBroadcast("ACTION_SHOW_HOME");
                            getActivity().finish();
                            return ret;
                        }
                        else if(url.contains("https://open.weixin.qq.com/connect/oauth2/authorize?")){
                            IntentUtils.sendBroadcast("ACTION_SHOW_HOME");
                            if(!from.equals(FromType.FROM_HOME.toString())) {
                                getActivity().finish();
                            }
                            return ret;
                        }
                    }


                    view.loadUrl(url);
                }
                return ret;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                LogWriter.getInstance().error("SslError -> "+error.toString());
                // Cancelling aborts the load of a page whose certificate fails, and the error is
                // only logged.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                LogWriter.getInstance().error("errorCode:"+errorCode+", description:"+description+", failingUrl:"+failingUrl);
                // WebViewClient's ERROR_ constants are all negative, so this branch swaps to the
                // error layout for network-level failures and shows the description after the
                // fixed prefix.
                if(errorCode < 0) {
                    binding.errorLayout.setVisibility(View.VISIBLE);
                    binding.webView.setVisibility(View.GONE);
                    binding.emptyText.setText(String.format("%s%s", getString(R.string.error_load_url), description));
                }
            }

            // This overload is the one newer WebViews call, and it applies the same negative-code
            // rule.
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if(error.getErrorCode() < 0) {
                    binding.errorLayout.setVisibility(View.VISIBLE);
                    binding.webView.setVisibility(View.GONE);
                    binding.emptyText.setText(String.format("%s%s", getString(R.string.error_load_url), error.getDescription()));
                }
            }
        });

        binding.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                LogWriter.getInstance().debug("newProgress:" + newProgress + ", " + view.getProgress());
                // Progress 100 hides the spinner, and any value from 1 to 99 shows it and restarts
                // the 5 s timer; 0 changes nothing. With showProgress false, the spinner is never
                // touched.
                if(showProgress) {
                    if (view.getProgress() == 100) {
                        hideLoading();
                    } else if (view.getProgress() > 0 && view.getProgress() < 100) {
                        showLoading();
                    }
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
    }

    /**
     * The loading dialog stays up until one of the pay broadcasts is handled. `from` is passed
     * along so that the reply can be matched against this fragment's type in PayResultReceiver.
     */
    private void submitPayment(String payType, String orderId, String payPrice) {
        LoadingDialog.getInstance().show();
        ShopClient client = new ShopClient();
        client.payOrder(from, payType, orderId, payPrice);
    }

    private void showLoading(){
        // The window is dimmed to 0.8 only on the change from hidden to shown, so repeated
        // progress updates don't reapply it.
        if(!binding.progressBar.isShown()) {
            binding.progressBar.setVisibility(View.VISIBLE);
            StatusBarUtil.setWindowAlpha(getActivity(), 0.8f);
            StatusBarUtil.setDimAmount(getActivity(), 0.8f);
        }
        if(hideProgressTask!=null) {
            // Any pending hide is removed before a new one is posted, so only the latest update's
            // 5000 ms timer is live.
            handler.removeCallbacks(hideProgressTask);
            handler.postDelayed(hideProgressTask, 5000);
        }
    }

    /**
     * hide progressbar
     */
    private void hideLoading(){
        // Alpha and dim are restored to 1 only if the bar was showing, which keeps the call
        // harmless when it runs again from hideProgressTask.
        if(binding.progressBar.isShown()){
            binding.progressBar.setVisibility(View.GONE);
            StatusBarUtil.setWindowAlpha(getActivity(), 1f);
            StatusBarUtil.setDimAmount(getActivity(), 1f);
        }
    }

    /**
     * Returns false when the press went back through WebView history, and true when the caller
     * should handle back itself. For example, with allowGoBack set to true and two pages visited,
     * the first press returns false.
     */
    public boolean handleBackPressed() {
        boolean rtn = true;
        if(binding.webView!=null && allowGoBack && binding.webView.canGoBack()) {
            binding.webView.goBack();
            rtn=false;
        }
        return rtn;
    }

    //region business logic
    private void handlePayFailed(Intent dataIntent) {
        // The server message in KEY_ORDER_PAY is shown when present; otherwise a default recharge
        // failure text is used.
        LoadingDialog.getInstance().dismiss();
        String msg = "";
        if (IntentUtils.hasExtras(dataIntent, "KEY_ORDER_PAY")) {
            msg = dataIntent.getStringExtra("KEY_ORDER_PAY");
        }
        if (TextUtils.isEmpty(msg)) {
            msg = AppUtil.getAppContext().getString(R.string.activity_recharge_tip3);
        }
        TipDialog.getInstance().showConfirm(msg, "");
    }

    /**
     * The order string may be URL-encoded. If decoding throws, an error dialog appears and payment
     * still goes on with the undecoded string.
     */
    private void handleAliPay(Intent dataIntent) {
        if(IntentUtils.hasExtras(dataIntent, "KEY_ORDER_PAY")){
            String orderInfo = dataIntent.getStringExtra("KEY_ORDER_PAY");
            LogWriter.getInstance().debugWithTag("Webview","ali pay orderinfo : "+orderInfo);
            if(TextUtils.isEmpty(orderInfo)){
                TipDialog.getInstance().showConfirm(getString(R.string.pay_order_unknow), "");
                return;
            }
            try {
                String decodeOrderInfo = URLDecoder.decode(orderInfo, "UTF-8");
                orderInfo = decodeOrderInfo;
                LogWriter.getInstance().debugWithTag("Webview","ali pay decode orderinfo : "+orderInfo);
            } catch (UnsupportedEncodingException e) {
                TipDialog.getInstance().showConfirm(getString(R.string.pay_order_encoding_error), "");
                e.printStackTrace();
            }
            LoadingDialog.getInstance().showWithMessage(getString(R.string.activity_recharge_tip8));
            final String payInfo = orderInfo;
            // PayTask.pay blocks until the Alipay flow ends, so it runs on its own thread and
            // sends the raw result back as message 1005 to be handled on the handler's thread.
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask(getActivity());
                    String result = alipay.pay(payInfo,true);
                    LogWriter.getInstance().debugWithTag("Webview","ali pay result : "+result);
                    Message msg = new Message();
                    msg.what = 1005;
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
            };

            new Thread(payRunnable).start();
        }else {
            TipDialog.getInstance().showConfirm(getString(R.string.pay_order_unknow), "");
        }
    }

    /**
     * The decoded order info must be a JSON object holding appId, partnerId, prepayId, nonceStr,
     * timestamp, package and sign; any missing key throws JSONException and closes the loading
     * dialog.
     */
    private void handleWxPay(Intent dataIntent) {
        if(IntentUtils.hasExtras(dataIntent, "KEY_ORDER_PAY")){
            String orderInfo = dataIntent.getStringExtra("KEY_ORDER_PAY");
            LogWriter.getInstance().debugWithTag("Webview","WX pay orderinfo : "+orderInfo);
            if(TextUtils.isEmpty(orderInfo)){
                TipDialog.getInstance().showConfirm(getString(R.string.pay_order_unknow), "");
                return;
            }
            try {
                String decodeOrderInfo = URLDecoder.decode(orderInfo, "UTF-8");
                orderInfo = decodeOrderInfo;
                LogWriter.getInstance().debugWithTag("Webview","WX pay decode orderinfo : "+orderInfo);
            } catch (UnsupportedEncodingException e) {
                TipDialog.getInstance().showConfirm(getString(R.string.pay_order_encoding_error), "");
                e.printStackTrace();
            }
            LoadingDialog.getInstance().showWithMessage(getString(R.string.activity_recharge_tip8));
            try {
                JSONObject json = new JSONObject(orderInfo);
                PayReq request = new PayReq();
                request.appId = json.getString("appId");
                request.partnerId = json.getString("partnerId");
                request.prepayId= json.getString("prepayId");
                request.nonceStr= json.getString("nonceStr");
                request.timeStamp= json.getString("timestamp");
                request.packageValue = json.getString("package");
                request.sign= json.getString("sign");
                request.extData= "app data";
                // The result of sendReq is only logged. The payment outcome comes back later as
                // ACTION_WX_PAY_FINISH, and handleWxPayResult dismisses the loading dialog then.
                IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), ApiConstants.WeChatConfig.wechatAppId,false);
                boolean ret = api.sendReq(request);
                LogWriter.getInstance().debugWithTag("Webview", "WXPAY sendReq = " + ret);
            } catch(JSONException e) {
                LoadingDialog.getInstance().dismiss();
                TipDialog.getInstance().showConfirm(getString(R.string.pay_order_json_error), "");
                e.printStackTrace();
            }
        }else {
            TipDialog.getInstance().showConfirm(getString(R.string.pay_order_unknow), "");
        }
    }

    private void handleWxPayResult(Intent dataIntent) {
        LoadingDialog.getInstance().dismiss();
        // Both the code and the reason extras must be present. A missing code reads as -1, and any
        // negative code shows a failure text from StatusMessageUtil.
        if (!IntentUtils.hasExtras(dataIntent, "EXTRA_WX_PAY_CODE", "EXTRA_WX_PAY_REASON"))
            TipDialog.getInstance().showConfirm(getString(R.string.pay_result_unknow), "");
        else{
            int code = dataIntent.getIntExtra("EXTRA_WX_PAY_CODE", -1);
            if(code < 0)
                TipDialog.getInstance().showConfirm(StatusMessageUtil.getWxPayResultMessage(code), "");
            else
                TipDialog.getInstance().showOneButton(getString(R.string.activity_recharge_tip1), 1006, "");
        }
    }

    /**
     * The raw Alipay string is parsed by PayResult. Status "9000" opens the success dialog with
     * code 1006, an empty status counts as unknown, and any other value is turned into a message.
     */
    private void handleAliPayResult(Message msg) {
        LoadingDialog.getInstance().dismiss();
        PayResult payResult = new PayResult((String) msg.obj);
        String resultStatus = payResult.getResultStatus();
        if(TextUtils.isEmpty(resultStatus))
            TipDialog.getInstance().showConfirm(getString(R.string.pay_result_unknow), "");
        else if(TextUtils.equals(resultStatus, "9000"))
            TipDialog.getInstance().showOneButton(getString(R.string.activity_recharge_tip1), 1006, "");
        else
            TipDialog.getInstance().showConfirm(StatusMessageUtil.getAlipayResultMessage(resultStatus), "");
    }
    //endregion

    private class PayResultReceiver extends BroadcastReceiver {
        /**
         * Broadcasts without KEY_SHOP_ORDER_PAY_TYPE, or with a type other than this fragment's
         * `from`, are ignored. This lets fragments opened from different places each take only
         * their own payment replies.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent!=null && intent.getExtras()!=null) {
                if (intent.getExtras().containsKey("KEY_SHOP_ORDER_PAY_TYPE")) {
                    String type= intent.getStringExtra("KEY_SHOP_ORDER_PAY_TYPE");
                    LogWriter.getInstance().debugWithTag("Webview","from -> " + from + ", type -> " + type);
                    if (type.equals(from)) {
                        switch (intent.getAction()) {
                            case "ACTION_WX_PAY_FINISH":
                                handleWxPayResult(intent);
                                break;
                            case "ACTION_ORDER_PAY_WX":
                                handleWxPay(intent);
                                break;
                            case "ACTION_ORDER_PAY_AL":
                                handleAliPay(intent);
                                break;
                            case "ACTION_ORDER_PAY_FAIL":
                                handlePayFailed(intent);
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Static, with a weak reference, so that queued messages don't keep a destroyed fragment
     * alive; a message that arrives after the fragment has been collected is dropped.
     */
    private static class PayResultHandler extends Handler {
        private final WeakReference<WebViewFragment> fragmentRef;
        public PayResultHandler(WebViewFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }
        @Override
        public void handleMessage(Message msg) {
            WebViewFragment fragment = this.fragmentRef.get();
            if(fragment!=null) {
                switch (msg.what) {
                    // 1005 is the what value set by the Alipay worker in handleAliPay.
                    case 1005://alipay
                        fragment.handleAliPayResult(msg);
                        break;
                }
            }
        }
    }

    private class HideProgressRunnable implements Runnable{

        @Override
        public void run() {
            hideLoading();
        }
    }

    /**
     * Each constant's toString gives its lowercase token ("home", "shop", "main"), which is
     * compared with the `from` argument and with the pay broadcast type.
     */
    public enum FromType{
        FROM_HOME("home"), FROM_SHOP("shop"), FROM_MAIN("main");

        private final String type;
        FromType(String type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return type;
        }
    }
}
