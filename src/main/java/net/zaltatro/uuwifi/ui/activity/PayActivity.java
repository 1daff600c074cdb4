/*
 * Payment screen that takes a PayParameterBean from the launching intent, shows only the payment
 * methods allowed by both the build's resource flags and the bean, and asks ServerApiTasks to
 * create an order for the chosen method. The server's answer comes back as local broadcasts to
 * OrderResultReceiver. A failure shows a tip. An Alipay order runs PayTask on a worker thread and
 * posts the result to UiHandler. A WeChat order launches WeChat through IWXAPI, and a balance
 * order counts as paid at once. The WeChat completion broadcast is stored and handled in onResume.
 * On success, refreshOrderState broadcasts an update, and confirming dialog 1001 returns to
 * MainActivity.
 */
package net.zaltatro.uuwifi.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;

import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.app.util.AppUtil;
import net.zaltatro.app.util.IntentUtils;
import net.zaltatro.app.util.Preferences;
import net.zaltatro.app.util.StatusBarUtil;
import net.zaltatro.app.util.StatusMessageUtil;
import net.zaltatro.app.util.TipDialog;
import net.zaltatro.app.util.ToastUtil;
import net.zaltatro.app.log.LogWriter;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.account.ServerApiTasks;
import net.zaltatro.uuwifi.bean.PayParameterBean;
import net.zaltatro.uuwifi.bean.PayResult;
import net.zaltatro.uuwifi.ApiConstants;
import net.zaltatro.uuwifi.EnumTypes;
import net.zaltatro.uuwifi.EnumTypes.OrderType;
import net.zaltatro.uuwifi.EnumTypes.PayType;
import net.zaltatro.uuwifi.util.FormatUtils;
import net.zaltatro.uuwifi.AppUtils;
import net.zaltatro.uuwifi.ui.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;
import org.xutils.view.annotation.ViewInject;

public class PayActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.tv_title)
	private TextView titleText;
	@ViewInject(R.id.iv_left)
	private ImageButton backButton;

	@ViewInject(R.id.iv_activity_recharge_zfb_status)
	private ImageView  								zfbStatusImage;					//支付宝选中状态
	@ViewInject(R.id.iv_activity_recharge_wx_status)
	private ImageView  								wxStatusImage;					//微信选中状态
	@ViewInject(R.id.iv_activity_recharge_account_status)
	private ImageView 								accountStatusImage;             //账户余额选中状态
	@ViewInject(R.id.ll_activity_recharge_zfb)
	private LinearLayout 							zfbLayout;               			//支付宝布局
	@ViewInject(R.id.ll_activity_recharge_wx)
	private LinearLayout 							wxLayout;               			//微信布局
	@ViewInject(R.id.ll_activity_recharge_account)
	private LinearLayout 							accountLayout;               		//余额布局

	@ViewInject(R.id.tv_pay_account)
	private TextView 								payAccountText;                    //支付账户
	@ViewInject(R.id.tv_pay_activity_price)
	private TextView 								priceText;                  //价格
	@ViewInject(R.id.tv_pack_name)
	private TextView 								packNameText;                           //套餐内容
	@ViewInject(R.id.et_customize_amount)
	private EditText								customAmountInput;
	@ViewInject(R.id.btn_pay)
	private Button									payButton;
	/**
	 * Must arrive in the launching intent under "PayParameterBean", because initView and
	 * startPayment read it directly to fill the screen and build the order.
	 */
	private PayParameterBean						payParameter;

	private ServerApiTasks                          apiClient;

	/**
	 * Created and registered only when WeChat is chosen in startPayment, and startWxPay sends its
	 * request through it, so an ACTION_PACK_ORDER_WX broadcast is only expected after a WeChat
	 * order was requested.
	 */
	private IWXAPI									wxApi;
	
	private BroadcastReceiver						receiver = new OrderResultReceiver();
	/**
	 * Delivers the Alipay result from the worker thread to the main thread, holding the activity
	 * only weakly, and onDestroy clears its queue.
	 */
	private UiHandler								uiHandler = new UiHandler(this);

	/**
	 * Captured from the bean when an order is created, so refreshOrderState later knows whether to
	 * refresh the balance or the package list.
	 */
	private String                                  orderType = null;
	/**
	 * Starts as Alipay and changes only when a method row is tapped, so pressing pay without
	 * tapping any row attempts Alipay.
	 */
	private EnumTypes.PayType						payMode = PayType.PAY_ALI;
	/** WeChat's answer arrives while WeChat is in front; it is shown once this screen is back (onResume). */
	private Intent									wxPayResult = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initParams(Bundle params) {
		// The status bar tint is applied only on Lollipop and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			StatusBarUtil.setStatusBarColor(PayActivity.this,this.getResources().getColor(R.color.colorTitleColor));
		}
		setContentView(R.layout.activity_pay);

		// Fills every @ViewInject field, so initView and initListener need this to have run first
		// or their view fields are still null.
		x.view().inject(this);
	}

	@Override
	protected void initView() {
		backButton.setImageResource(R.drawable.icon_common_back);
		titleText.setText(R.string.pay_activity_title);

		Intent intent = getIntent();

		// The bean is read only when the extras contain its key, and the rest of initView uses it.
		if(intent != null && intent.getExtras().containsKey("PayParameterBean")) {
			payParameter = intent.getParcelableExtra("PayParameterBean");
		}

		// The custom amount box is shown for test builds or agent accounts; when it holds
		// non-empty text, startPayment sends that text instead of the bean amount.
		if (getResources().getBoolean(R.bool.isTest) ) {
			customAmountInput.setVisibility(View.VISIBLE);
		}
		if (AppUtils.isAgentAccount()) {
			customAmountInput.setVisibility(View.VISIBLE);
		}

		// Each method row is shown only when the build flag and the bean's support flag are both
		// true; for example, enableAliPay true with isBlSupportAl false hides the Alipay row.
		if (getResources().getBoolean(R.bool.enableAliPay)) {
			zfbLayout.setVisibility(payParameter.isBlSupportAl() ? View.VISIBLE : View.GONE);
		} else {
			zfbLayout.setVisibility(View.GONE);
		}

		if (getResources().getBoolean(R.bool.enableWechatPay)) {
			wxLayout.setVisibility(payParameter.isBlSupportWx() ? View.VISIBLE : View.GONE);
		} else {
			wxLayout.setVisibility(View.GONE);
		}

		if (getResources().getBoolean(R.bool.enableAccountPay)) {
			accountLayout.setVisibility(payParameter.isBlSupportAct() ? View.VISIBLE : View.GONE);
		} else {
			accountLayout.setVisibility(View.GONE);
		}

		priceText.setText(FormatUtils.formatTwoDecimals(payParameter.getAmount()));

		// The device name from vid takes precedence. Otherwise the stored phone number is shown,
		// labelled as the recharge account for "BAL" orders (any case) and as the bound account
		// for others. With neither, the text is left unchanged.
		String oemname = payParameter.getVid();
		if(! TextUtils.isEmpty(oemname)){
			payAccountText.setText(String.format("%s: %s", getString(R.string.package_for_device),FormatUtils.buildOemName(oemname)));
		} else {
			String phoneNumber = Preferences.getString("phonenum", "");
			if (!TextUtils.isEmpty(phoneNumber)) {
				if ("BAL".equalsIgnoreCase(payParameter.getOrdertype())) {
					payAccountText.setText(String.format("%s: %s", getString(R.string.pay_activity_recharge_account), phoneNumber));
				} else {
					payAccountText.setText(String.format("%s: %s", getString(R.string.bind_account), phoneNumber));
				}
			}
		}
		// The package line is shown only for a real package id, so an empty id or "0" leaves it
		// blank.
		if(! TextUtils.isEmpty(payParameter.getPkgId()) && !"0".equals(payParameter.getPkgId())){
			packNameText.setText( String.format("%s%s", getString(R.string.pay_activity_package_name), payParameter.getPkgId()));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The WeChat result was stored by the receiver while WeChat was in front. It is handled
		// once and then cleared, so later resumes don't show the dialog again.
		if (wxPayResult != null) {
			handleWxPayFinish(wxPayResult);
			wxPayResult = null;
		}
	}

	@Override
	protected void initData(Bundle params) {

		apiClient = new ServerApiTasks();
		
		// Listens for the five order and payment outcomes sent after createOrder or by WeChat's
		// callback, and onDestroy unregisters the same receiver.
		LocalBroadcastManager.getInstance(PayActivity.this).registerReceiver(receiver, IntentUtils.createIntentFilter(
					"ACTION_PACK_ORDER_FAIL",
					"ACTION_PACK_ORDER_WX",
					"ACTION_PACK_ORDER_ALI",
					"ACTION_PACK_ORDER_ACCOUNT",
					"ACTION_WX_PAY_FINISH"));
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops broadcasts reaching a destroyed screen, and clearing the handler
		// drops a pending Alipay result so it is not shown after destruction.
		if (receiver != null) {
			LocalBroadcastManager.getInstance(PayActivity.this).unregisterReceiver(receiver);
		}
		if (uiHandler != null) {
			uiHandler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	protected void initListener() {
		backButton.setOnClickListener(PayActivity.this);
		zfbLayout.setOnClickListener(PayActivity.this);
		accountLayout.setOnClickListener(PayActivity.this);
		wxLayout.setOnClickListener(PayActivity.this);
		payButton.setOnClickListener(PayActivity.this);
	}

	@Override
	public void onClick(View view) {
		// Method rows only swap the selection icons and set payMode, and nothing is sent to the
		// server until btn_pay is tapped.
		switch (view.getId()) {
			case R.id.ll_activity_recharge_zfb:      //支付宝支付
				accountStatusImage.setImageResource(R.drawable.icon_common_circle_unselected);
				zfbStatusImage.setImageResource(R.drawable.icon_common_circle_selected);
				wxStatusImage.setImageResource(R.drawable.icon_common_circle_unselected);
				payMode = PayType.PAY_ALI;
				break;

			case R.id.ll_activity_recharge_wx:      //微信支付
				wxStatusImage.setImageResource(R.drawable.icon_common_circle_selected);
				accountStatusImage.setImageResource(R.drawable.icon_common_circle_unselected);
				zfbStatusImage.setImageResource(R.drawable.icon_common_circle_unselected);
				payMode = PayType.PAY_WX;
				break;

			case R.id.ll_activity_recharge_account:     // 余额支付
				accountStatusImage.setImageResource(R.drawable.icon_common_circle_selected);
				zfbStatusImage.setImageResource(R.drawable.icon_common_circle_unselected);
				wxStatusImage.setImageResource(R.drawable.icon_common_circle_unselected);
				payMode = PayType.PAY_ACCOUNT;
				break;

			case R.id.btn_pay:
				startPayment(payMode);
				break;

			case R.id.iv_left:
				finish();
				break;
			default:
				break;
		}
	}

	//开始支付
	private void startPayment(PayType payType ) {

		// The method switches can hide a layout while payMode still defaults to Alipay, so the
		// switch and the order's Alipay support are checked again here.
		if(payType == PayType.PAY_ALI && (!getResources().getBoolean(R.bool.enableAliPay) || !payParameter.isBlSupportAl())){
			ToastUtil.showShortText(getString(R.string.pay_activity_mode_of_payment));
			return;
		}

		// WeChat needs the build switch on and the WeChat app installed, checked by its package
		// name; only then is a fresh IWXAPI created and registered with the configured app id.
		if(payType == PayType.PAY_WX){
			if(! getResources().getBoolean(R.bool.enableWechatPay)){
				ToastUtil.showShortText(getString(R.string.pay_activity_mode_of_payment));
				return;
			}

			if (! AppUtil.isAppInstalled("com.tencent.mm")) {
				ToastUtil.showShortText(getString(R.string.uninstall_wx));
				return;
			}

			wxApi = WXAPIFactory.createWXAPI(PayActivity.this, ApiConstants.WeChatConfig.wechatAppId, false);
			wxApi.registerApp(ApiConstants.WeChatConfig.wechatAppId);
		}

		ToastUtil.showTextToast(AppUtil.getAppContext().getString(R.string.pay_order), 1);
		
		// The chosen method is written into the bean as its string form, and createOrder reads it
		// back through getPayType.
		payParameter.setPayType(payType.toString());

		// Only a negative amount is refused, so a zero amount still creates an order.
		if(payParameter.getAmount() < 0){
			LogWriter.getInstance().errorWithTag("Pay", AppUtil.getAppContext().getString(R.string.fragment_pay_error_amount_empty));
			TipDialog.getInstance().showConfirm(AppUtil.getAppContext().getString(R.string.fragment_pay_error_amount_empty),"");
			return;
		}
		if(TextUtils.isEmpty(payParameter.getPkgId())){
			LogWriter.getInstance().errorWithTag("Pay", AppUtil.getAppContext().getString(R.string.fragment_pay_error_pkgid_empty));
			TipDialog.getInstance().showConfirm(AppUtil.getAppContext().getString(R.string.fragment_pay_error_pkgid_empty),"");
			return;
		}

		// Saved now so the success handlers can pick the right refresh broadcast later, after the
		// asynchronous order round trip.
		orderType = payParameter.getOrdertype();

		String amount = "";

		// The trimmed custom text is used when present, for example "0.01". Otherwise the bean
		// amount is appended to the empty string to get its string form.
		if(TextUtils.isEmpty(customAmountInput.getText().toString().trim())) {
			amount += payParameter.getAmount();
		} else {
			amount = customAmountInput.getText().toString().trim();
		}

		// The order is created asynchronously, and its outcome reaches OrderResultReceiver as one
		// of the ACTION_PACK_ORDER_* broadcasts.
		apiClient.createOrder(payParameter.getVid(),
				payParameter.getPayType(),
				payParameter.getPkgId(),
				amount,
				payParameter.getOrdertype(),
				payParameter.getDataDay(),
				payParameter.getDsDate(),
				payParameter.getDeDate());
		// Disabled to block a second order while one is in progress; it is enabled again only in
		// onPositiveClick, when any dialog is confirmed.
		payButton.setEnabled(false);
	}

	//刷新套餐、余额状态状态
	private void refreshOrderState() {
		// A "BAL" order refreshes the account balance, while package, rent and data-package orders
		// refresh the package list. Any other or missing type is only logged.
		if (TextUtils.isEmpty(orderType)) {
			LogWriter.getInstance().errorWithTag("Pay", "order type is empty");
		} else {
			if (orderType.equals(OrderType.ORDER_BAL.toString())) {
				LogWriter.getInstance().debugWithTag("Pay", "ACTION_UPDATE_ACCOUNT");
				IntentUtils.sendBroadcast("ACTION_UPDATE_ACCOUNT");
			} else if (orderType.equals(OrderType.ORDER_PKG.toString()) || orderType.equals(OrderType.ORDER_RENT.toString()) ||  orderType.equals(OrderType.ORDER_DATAPKG.toString())) {
				LogWriter.getInstance().debugWithTag("Pay", "ACTION_UPDATE_PACKAGE");
				IntentUtils.sendBroadcast("ACTION_UPDATE_PACKAGE");
			} else {
				LogWriter.getInstance().errorWithTag("Pay", "pay error order type");
			}
		}
	}
	
	/**
	 * 余额充值成功后处理
	 */
	private void updateAfterAccountOrder(Intent intent) {
		// A balance order is already paid when this broadcast arrives, so the success dialog with
		// id 1001 is shown at once and confirming it goes back to MainActivity.
		TipDialog.getInstance().showOneButton(this.getString(R.string.activity_recharge_tip1),1001, "");
		refreshOrderState();
	}
	
	/**
	 * 处理添加套餐成功后的步骤
	 * 打开微信支付进行支付
	 */
	private void startWxPay(Intent intent) {
		// The extra holds URL-encoded JSON. If decoding fails, a tip is shown but the undecoded
		// text is still parsed, and a missing key makes getString throw, which shows the JSON
		// error dialog.
		if (IntentUtils.hasExtras(intent, "ACTION_PACK_ORDER_KEY")) {
			String orderInfo = intent.getStringExtra("ACTION_PACK_ORDER_KEY");

			LogWriter.getInstance().debugWithTag("Pay", "WX pay orderinfo : " + orderInfo);
			if (TextUtils.isEmpty(orderInfo)) {
				TipDialog.getInstance().showConfirm(this.getString(R.string.pay_order_unknow), "");
			} else {
				try {
					orderInfo = URLDecoder.decode(orderInfo, "UTF-8");
					LogWriter.getInstance().debugWithTag("Pay", "WX pay decode orderinfo : " + orderInfo);
				} catch (UnsupportedEncodingException e1) {
					TipDialog.getInstance().showConfirm(this.getString(R.string.pay_order_encoding_error), "");
					e1.printStackTrace();
				}
				try {
					JSONObject jsonOrder=new JSONObject(orderInfo);
					PayReq req = new PayReq();
					req.appId			= jsonOrder.getString("appId");
					req.partnerId		= jsonOrder.getString("partnerId");
					req.prepayId		= jsonOrder.getString("prepayId");
					req.nonceStr		= jsonOrder.getString("nonceStr");
					req.timeStamp		= jsonOrder.getString("timestamp");
					req.packageValue 	= jsonOrder.getString("package");
					req.sign 			= jsonOrder.getString("sign");
					req.extData			= "app data"; // optional
					//发送调起微信的请求
					boolean isSend = wxApi.sendReq(req);
					// This toast is shown whatever sendReq returned. The final result arrives
					// later through ACTION_WX_PAY_FINISH.
					ToastUtil.showShortResource(R.string.activity_recharge_tip8);
					LogWriter.getInstance().debugWithTag("Pay", "WXPAY sendReq = "+isSend);
				} catch (JSONException e1) {
					TipDialog.getInstance().showConfirm(this.getString(R.string.pay_order_json_error), "");
					e1.printStackTrace();
				}
			}
		} else {
			TipDialog.getInstance().showConfirm(this.getString(R.string.pay_order_unknow), "");
		}
	}

	/**
	 * 处理添加套餐成功后的步骤
	 * 打开支付宝支付进行支付
	 */
	private void startAliPay(Intent intent) {
		// The extra holds the URL-encoded Alipay order string, which is passed to PayTask after
		// decoding, or as received if decoding failed.
		if (IntentUtils.hasExtras(intent, "ACTION_PACK_ORDER_KEY")) {
			String orderInfo = intent.getStringExtra("ACTION_PACK_ORDER_KEY");

			LogWriter.getInstance().debugWithTag("Pay", "ali pay orderinfo : " + orderInfo);
			if (TextUtils.isEmpty(orderInfo)) {
				TipDialog.getInstance().showConfirm(this.getString(R.string.pay_order_unknow), "");
			} else {
				try {
					orderInfo = URLDecoder.decode(orderInfo, "UTF-8");
					LogWriter.getInstance().debugWithTag("Pay", "ali pay decode orderinfo : " + orderInfo);
				} catch (UnsupportedEncodingException e1) {
					TipDialog.getInstance().showConfirm(this.getString(R.string.pay_order_encoding_error), "");
					e1.printStackTrace();
				}
				final String payInfo = orderInfo;
				// PayTask.pay blocks until the user finishes in Alipay, so it runs on a new thread
				// and hands its raw result string to uiHandler for main-thread handling.
				Runnable payRunnable = new Runnable() {

					@Override
					public void run() {
						PayTask alipay = new PayTask(PayActivity.this);
						String result = alipay.pay(payInfo, true);
						LogWriter.getInstance().debugWithTag("Pay", "ali pay result : " + result);
						Message msg = new Message();
						msg.what = WHAT_ALI_PAY_STATUS;
						msg.obj = result;
						uiHandler.sendMessage(msg);
					}
				};
				Thread payThread = new Thread(payRunnable);
				payThread.start();
				ToastUtil.showShortResource(R.string.activity_recharge_tip8);
			}

		} else {
			TipDialog.getInstance().showConfirm(this.getString(R.string.pay_order_unknow), "");
		}
	}

	/**
	 * 获取服务器新建套餐失败后，显示提示信息
	 * @param intent 带提示消息的intent
	 */
	private void showPackOrderFail(Intent intent) {
		// The server's own message is preferred, and a generic tip is used when the extra is
		// missing or empty.
		String tip = "";
		if (IntentUtils.hasExtras(intent, "ACTION_PACK_ORDER_KEY")){
			tip = intent.getStringExtra("ACTION_PACK_ORDER_KEY");
		}
		if (TextUtils.isEmpty(tip)) {
			tip = AppUtil.getAppContext().getString(R.string.activity_recharge_tip3);
		}
		TipDialog.getInstance().showConfirm(tip,"");
	}

	/**
	 * 处理支付宝返回的信息
	 */
	private void handleAliPayResult(Message message) {
		// The raw Alipay string is parsed into PayResult. An empty status shows an unknown-result
		// tip, "9000" counts as success, and other codes are shown through StatusMessageUtil.
		PayResult payResult = new PayResult((String) message.obj);

		String resultStatus = payResult.getResultStatus();
		// 判断resultStatus 为9000则代表支付成功
		if (TextUtils.isEmpty(resultStatus)) {
			TipDialog.getInstance().showConfirm(this.getString(R.string.pay_result_unknow), "");
		} else if (TextUtils.equals(resultStatus, "9000")) {
			TipDialog.getInstance().showOneButton(this.getString(R.string.activity_recharge_tip1),1001,"");
			refreshOrderState();
		} else {
			TipDialog.getInstance().showConfirm(StatusMessageUtil.getAlipayResultMessage(resultStatus), "");
		}
	}

	@Override
	public void onPositiveClick(int which) {
		// Any confirmed dialog re-enables paying, so after a failure the user can retry. Only the
		// success id 1001 leaves for MainActivity and closes this screen.
		payButton.setEnabled(true);
		if (which  == 1001) {
			startActivity(new Intent(PayActivity.this, MainActivity.class));
			finish();
		}
	}

	@Override
	public void onNegativeClick(int which) {}

	/**
	 * 微信支付返回处理
	 */
	private void handleWxPayFinish(Intent intent) {
		// Both extras must be present. A code below zero, such as -2, shows the mapped error,
		// while zero or above counts as success; a missing code defaults to -1, an error.
		if (IntentUtils.hasExtras(intent, "EXTRA_WX_PAY_CODE", "EXTRA_WX_PAY_REASON")) {
			int code = intent.getIntExtra("EXTRA_WX_PAY_CODE", -1);
			if (code < 0) {			//支付错误
				TipDialog.getInstance().showConfirm(StatusMessageUtil.getWxPayResultMessage(code), "");
			} else {				//支付成功
				TipDialog.getInstance().showOneButton(this.getString(R.string.activity_recharge_tip1),1001,"");
				refreshOrderState();
			}
		} else {
			TipDialog.getInstance().showConfirm(this.getString(R.string.pay_result_unknow), "");
		}
	}

	private class OrderResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Dispatches on the action string, so each registered action maps to one handler and
			// any other action is ignored.
			switch (intent.getAction()) {
				case "ACTION_PACK_ORDER_FAIL":
					showPackOrderFail(intent);
					break;
				case "ACTION_PACK_ORDER_ALI":
					startAliPay(intent);
					break;
				case "ACTION_PACK_ORDER_WX":
					startWxPay(intent);
					break;
				case "ACTION_PACK_ORDER_ACCOUNT":
					updateAfterAccountOrder(intent);
					break;
				case "ACTION_WX_PAY_FINISH":
					// WeChat is in front when this arrives, so the intent is only stored, and
					// onResume shows its dialog once this screen is visible again.
					wxPayResult = intent;
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * The what value UiHandler matches to hand a message to handleAliPayResult.
	 */
	private static final int WHAT_ALI_PAY_STATUS = 1;

	private static class UiHandler extends Handler {

		private final WeakReference<PayActivity> activityRef;

		public UiHandler(PayActivity activity) {
			activityRef = new WeakReference<PayActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// If the activity has already been collected, the message is silently dropped.
			PayActivity activity = activityRef.get();
			if (activity != null) {
				switch (msg.what) {
				case WHAT_ALI_PAY_STATUS:
					activity.handleAliPayResult(msg);
					break;
				}
			}
		}
	}
}
