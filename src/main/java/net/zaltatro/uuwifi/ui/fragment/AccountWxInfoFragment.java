/*
 * Shows the signed-in account in the header of an account screen, choosing on each resume between
 * a phone-number account and a WeChat account according to a stored login type. For a WeChat login
 * it renders a cached order-info bean, or falls back to a cached WeChat profile when that bean is
 * absent. Later order-info broadcasts re-render the same header through a local receiver that is
 * registered in initData and unregistered in onDestroyView. Both render paths clear infoLayout
 * before adding their single TextView, so repeated renders replace the text rather than stacking
 * it. The phone number seen while rendering is kept for the click handler.
 */
package net.zaltatro.uuwifi.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import net.zaltatro.app.base.BaseFragment;
import net.zaltatro.app.log.LogWriter;
import net.zaltatro.app.util.DisplayUtil;
import net.zaltatro.app.util.IntentUtils;
import net.zaltatro.app.util.Preferences;
import net.zaltatro.app.util.StatusBarUtil;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.AppUtils;
import net.zaltatro.uuwifi.bean.OrderNumberBean;
import net.zaltatro.uuwifi.bean.WXInfoBean;
import net.zaltatro.uuwifi.binding.FragmentAccountWxInfoBinding;

public class AccountWxInfoFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Assigned in createView; every other method uses it without a null check, so they rely on
     * createView having run first.
     */
    private FragmentAccountWxInfoBinding binding = null;
    /**
     * Set only when a non-null order bean is rendered, so it stays empty for phone logins and for
     * WeChat logins without order info.
     */
    private String phoneNumber = "";
    /**
     * One instance is created with the fragment so that the receiver unregistered in onDestroyView
     * is the same one registered in initData.
     */
    private BroadcastReceiver receiver = new WxInfoReceiver();

    @Override
    public View createView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_account_wx_info, group, false);
        binding = (FragmentAccountWxInfoBinding) DataBindingUtil.bind(rootView);
        return rootView;
    }

    @Override
    protected void initView() {
        // The header is resized only when the status bar is hidden and immersion is on: its height
        // becomes the status bar height plus 110dp, e.g. a 72px status bar and a dpToPx result of
        // 330 give 402px.
        if (!getResources().getBoolean(R.bool.showStatusBar)
                && getResources().getBoolean(R.bool.needImmersion)) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    StatusBarUtil.getStatusBarHeight(getHostActivity()) + DisplayUtil.dpToPx(110.0F));
            binding.accountInfoLayout.setLayoutParams(params);
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Only the order-number fail and success actions reach WxInfoReceiver; other local
        // broadcasts are not delivered to it.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, IntentUtils.createIntentFilter(
                "ACTION_ORDER_NUMBER_FAIL",
                "ACTION_ORDER_NUMBER_SUCCESS"));
    }

    @Override
    public void onDestroyView() {
        // This matches the registration in initData, so order broadcasts arriving after the view
        // is gone no longer reach showOrderInfo.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The login type is re-read on every resume so a login made elsewhere is picked up; 2
        // means WeChat, 1 means phone, and any other value, including the default 0, leaves the
        // header as it was.
        int loginType = Preferences.getInt("is_login", 0);
        LogWriter.getInstance().debugWithTag("Account", "app login type -> " + loginType);
        if (loginType == 2) {
            // 登录方式：微信
            OrderNumberBean bean = (OrderNumberBean) Preferences.getObjectFrom("TITLE_ORDER_INFO", "EXTRA_ORDER_INFO");
            showOrderInfo(bean);
        } else if (loginType == 1) {
            // 登录方式：手机号码
            showPhoneAccount();
        }
    }

    private void showPhoneAccount() {
        String uid = Preferences.getString("phonenum", "");
        // With no stored number the header is left untouched and only an error is logged.
        if (!TextUtils.isEmpty(uid)) {
            // 账号：138xxxxxxxx
            binding.infoLayout.removeAllViews();
            TextView textView = (TextView) LayoutInflater.from(getContext())
                    .inflate(R.layout.item_text_info2, binding.infoLayout, false);
            textView.setText(R.string.account_colon);
            // The label is followed by two spaces and the number, all in one TextView.
            textView.append("  " + uid);
            binding.infoLayout.addView(textView);
        } else {
            LogWriter.getInstance().errorWithTag("Account", "phone login but uid is empty");
        }
    }

    private void showOrderInfo(OrderNumberBean bean) {
        // Cleared before anything else, so when both cached beans are missing the info area ends
        // up empty.
        binding.infoLayout.removeAllViews();
        TextView textView = (TextView) LayoutInflater.from(getContext())
                .inflate(R.layout.item_text_info2, binding.infoLayout, false);
        if (bean == null) {
            LogWriter.getInstance().errorWithTag("Account", "OrderNumberBean is empty");
            WXInfoBean wxInfoBean = (WXInfoBean) Preferences.getObjectFrom("TITLE_WX_INFO", "EXTRA_WX_INFO");
            if (wxInfoBean != null) {
                LogWriter.getInstance().debugWithTag("Account", wxInfoBean.toString());
                Glide.with(getContext()).load(wxInfoBean.getHeadimgurl()).into(binding.avatar);
                textView.setText(R.string.nick_name);
                textView.append("  " + wxInfoBean.getNickname());
                binding.infoLayout.addView(textView);
            } else {
                LogWriter.getInstance().errorWithTag("Account", "WXInfoBean is empty");
            }
        } else {
            LogWriter.getInstance().debugWithTag("Account", bean.toString());
            // Kept in the field so onClick sees the number from the latest render; a null or empty
            // value selects the bind-phone prompt below.
            phoneNumber = bean.getData().getUserInfo().getPhone();
            Glide.with(getContext()).load(bean.getData().getUserInfo().getUserImg()).into(binding.avatar);
            // Builds three lines in one TextView: the nickname passed through AppUtils.truncate
            // with limit 13, the membership level, then the phone line.
            textView.setText(AppUtils.truncate(bean.getData().getUserInfo().getNickName(), 13));
            textView.append("\n");
            textView.append(getString(R.string.level_membership));
            textView.append(": ");
            textView.append(bean.getData().getAccountFlag());
            textView.append("\n");
            if (TextUtils.isEmpty(phoneNumber)) {
                // 绑定手机
                textView.append(getString(R.string.verify_phone));
            } else {
                // 手机已绑定：xxxxxxxxxxx
                textView.append(getString(R.string.cellphone_number));
                textView.append(": ");
                textView.append(phoneNumber);
            }
            binding.infoLayout.addView(textView);
        }
    }

    @Override
    public void initListener() {
        binding.accountInfoLayout.setOnClickListener(this);
        binding.qrcodeImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_account_info: // 跳转WEB界面
                // The target URL is the WeChat info params followed by the auth params.
                AppUtils.openWebActivity(getHostActivity(),
                        AppUtils.getWxInfoParams() + AppUtils.getAuthParams(),
                        true, getString(R.string.account_name), true);
                break;
            case R.id.iv_qrcode:
                if (TextUtils.isEmpty(phoneNumber)) { // 绑定手机
                    AppUtils.openWebActivity(getHostActivity(),
                            AppUtils.getWxInfoParams() + AppUtils.getAuthParams(),
                            true, getString(R.string.account_name), true);
                } else {
                    AppUtils.openWebActivity(getHostActivity(),
                            AppUtils.getWxInfoParams() + AppUtils.getAuthParams(),
                            true, getString(R.string.account_name), true);
                }
                break;
        }
    }

    /**
     * 微信-订单信息 失败
     */
    private void onOrderNumberFail(Intent intent) {
        // Broadcasts can arrive while the fragment is detached; a failure is only logged, and the
        // header keeps whatever it showed.
        if (!isAdded()) return;
        String data = null;
        if (IntentUtils.hasExtra(intent, "KEY_ORDER_NUMBER")) {
            data = intent.getStringExtra("KEY_ORDER_NUMBER");
        }
        LogWriter.getInstance().debug("actOrderNumFail -> " + data);
    }

    /**
     * 微信-订单信息 成功
     */
    private void onOrderNumberSuccess(Intent intent) {
        if (!isAdded()) return;
        OrderNumberBean bean = null;
        // Without the extra, bean stays null and showOrderInfo shows the cached WeChat profile
        // instead.
        if (IntentUtils.hasExtra(intent, "KEY_ORDER_NUMBER")) {
            bean = (OrderNumberBean) intent.getSerializableExtra("KEY_ORDER_NUMBER");
        }
        showOrderInfo(bean);
    }

    private class WxInfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions other than the two registered ones fall through the switch and are ignored.
            switch (intent.getAction()) {
                case "ACTION_ORDER_NUMBER_FAIL": // 微信-订单信息 失败
                    onOrderNumberFail(intent);
                    break;
                case "ACTION_ORDER_NUMBER_SUCCESS": // 微信-订单信息 成功
                    onOrderNumberSuccess(intent);
                    break;
            }
        }
    }

}
