/*
 * Shows the shop order entrances: order-state buttons with count badges and a set of optional
 * service rows, each row shown or hidden by a boolean resource. Order counts are requested from
 * ShopClient whenever the fragment resumes or is shown again. A local receiver turns the success
 * or failure broadcast into badge updates through updateBadges. Most taps open one web page built
 * from AppUtils parameters, and the password row opens AlterPasswordActivity.
 */
package net.zaltatro.uuwifi.ui.fragment;

import android.databinding.DataBindingUtil;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.zaltatro.app.base.BaseFragment;
import net.zaltatro.app.log.LogWriter;
import net.zaltatro.app.util.IntentUtils;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.AppUtils;
import net.zaltatro.uuwifi.account.ShopClient;
import net.zaltatro.uuwifi.bean.OrderNumberBean;
import net.zaltatro.uuwifi.binding.FragmentShopOrderBinding;
import net.zaltatro.uuwifi.ui.activity.AlterPasswordActivity;

public class AccountOrderFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Created in initData; onResume and onHiddenChanged use it, so initData must have run before
     * the first resume.
     */
    private ShopClient shopHelper;
    private FragmentShopOrderBinding binding = null;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop_order, container, false);
        binding = DataBindingUtil.bind(view);
        return view;
    }

    @Override
    protected void initView() {
        // Each optional row follows its own boolean resource, so a build can hide a row without
        // editing the layout; the package row has no switch here and keeps the layout's
        // visibility.
        if (getResources().getBoolean(R.bool.account_order_ui_wallet)){
            binding.walletLayout.setVisibility(View.VISIBLE);
        }else {
            binding.walletLayout.setVisibility(View.GONE);
        }
        if (getResources().getBoolean(R.bool.account_order_ui_integral)){
            binding.shopIntegralLayout.setVisibility(View.VISIBLE);
        }else {
            binding.shopIntegralLayout.setVisibility(View.GONE);
        }
        if (getResources().getBoolean(R.bool.account_order_ui_coupon)){
            binding.couponLayout.setVisibility(View.VISIBLE);
        }else {
            binding.couponLayout.setVisibility(View.GONE);
        }
        if (getResources().getBoolean(R.bool.account_order_ui_distribution)){
            binding.distributionLayout.setVisibility(View.VISIBLE);
        }else {
            binding.distributionLayout.setVisibility(View.GONE);
        }
        if (getResources().getBoolean(R.bool.account_order_ui_device)){
            binding.deviceLayout.setVisibility(View.VISIBLE);
        }else {
            binding.deviceLayout.setVisibility(View.GONE);
        }

        if (getResources().getBoolean(R.bool.account_order_ui_address)){
            binding.addressLayout.setVisibility(View.VISIBLE);
        }else {
            binding.addressLayout.setVisibility(View.GONE);
        }
        if (getResources().getBoolean(R.bool.account_order_ui_footprint)){
            binding.footprintLayout.setVisibility(View.VISIBLE);
        }else {
            binding.footprintLayout.setVisibility(View.GONE);
        }
        if (getResources().getBoolean(R.bool.account_order_ui_shopintegral)){
            binding.integralLayout.setVisibility(View.VISIBLE);
        }else {
            binding.integralLayout.setVisibility(View.GONE);
        }
        if (getResources().getBoolean(R.bool.account_entrance_pwd_alter)){
            binding.pwdChangeLayout.setVisibility(View.VISIBLE);
        }else {
            binding.pwdChangeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The receiver registered here is removed only in onDestroy.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        /* 注册广播 */
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(actionReceiver,
                IntentUtils.createIntentFilter(
                        "ACTION_ORDER_NUMBER_FAIL",
                        "ACTION_ORDER_NUMBER_SUCCESS"));

        shopHelper = new ShopClient();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Counts are requested on every resume, so the badges catch up after returning from the
        // web page or any other screen.
        shopHelper.getOrderNumber();//更新相关订单状态
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing a hidden fragment through a transaction does not call onResume, so this covers
        // that path; hiding requests nothing.
        if (!hidden) {
            shopHelper.getOrderNumber();//更新相关订单状态
        }
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(actionReceiver);
        super.onDestroy();
    }

    @Override
    public void initListener() {
        // Each entry gives its container and its icon the same listener, so a tap on the icon,
        // which now handles its own clicks, ends in the same case as a tap on the row.
        binding.orderAll.setOnClickListener(this);
        binding.cartLayout.setOnClickListener(this);
        binding.cartIcon.setOnClickListener(this);
        binding.paymentLayout.setOnClickListener(this);
        binding.paymentIcon.setOnClickListener(this);
        binding.deliveryLayout.setOnClickListener(this);
        binding.deliveryIcon.setOnClickListener(this);
        binding.receiveLayout.setOnClickListener(this);
        binding.receiveIcon.setOnClickListener(this);
        binding.returnsLayout.setOnClickListener(this);
        binding.returnsIcon.setOnClickListener(this);

        binding.walletIcon.setOnClickListener(this);
        binding.walletLayout.setOnClickListener(this);
        binding.integralIcon.setOnClickListener(this);
        binding.shopIntegralLayout.setOnClickListener(this);
        binding.couponIcon.setOnClickListener(this);
        binding.couponLayout.setOnClickListener(this);
        binding.distributionIcon.setOnClickListener(this);
        binding.distributionLayout.setOnClickListener(this);

        binding.deviceIcon.setOnClickListener(this);
        binding.deviceLayout.setOnClickListener(this);

        binding.addressLayout.setOnClickListener(this);
        binding.footprintLayout.setOnClickListener(this);
        binding.integralLayout.setOnClickListener(this);
        binding.packageLayout.setOnClickListener(this);
        binding.pwdChangeLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids that match no case do nothing.
        switch (v.getId()) {
            case R.id.tv_order_all:
            case R.id.rl_shop_cart:
            case R.id.iv_cart:
            case R.id.rl_shop_wait_payment:
            case R.id.iv_payment:
            case R.id.rl_shop_wait_delivery:
            case R.id.iv_delivery:
            case R.id.rl_shop_wait_receive:
            case R.id.iv_receive:
            case R.id.rl_shop_wait_returns:
            case R.id.iv_returns:

            case R.id.ll_shop_wallet:
            case R.id.iv_wallet:
            case R.id.ll_shop_integral:
            case R.id.iv_integral:
            case R.id.ll_shop_coupon:
            case R.id.iv_coupon:
            case R.id.ll_shop_distribution:
            case R.id.iv_distribution:

            case R.id.ll_my_device:
            case R.id.iv_device:

            case R.id.ll_shop_address:
            case R.id.ll_shop_footprint:
            case R.id.ll_integral:
            case R.id.ll_shop_package:
                // Every entry above opens the same page: the wx info parameters followed by the
                // auth parameters, titled with the account name, so the tapped entry does not
                // change the address.
                AppUtils.openWebActivity(getActivity(), AppUtils.getWxInfoParams() + AppUtils.getAuthParams(), true, getString(R.string.account_name), true);
                break;
            case R.id.ll_pwd_change:
                startActivity(new Intent(getActivity(), AlterPasswordActivity.class));
                break;
        }
    }

    //广播
    private class OrderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the two actions in the filter arrive here; any other action would match no
            // case.
            switch (intent.getAction()) {
                case "ACTION_ORDER_NUMBER_SUCCESS": onOrderNumberSuccess(intent); break;
                case "ACTION_ORDER_NUMBER_FAIL": onOrderNumberFail(intent); break;
            }
        }
    }

    private BroadcastReceiver actionReceiver = new OrderReceiver();

    /**
     * Each of the five badges follows one rule. A count from 1 to 99 is shown as is, a count above
     * 99 is shown as 99+, and zero or below hides the badge; for example, 7 shows 7, 150 shows 99+
     * and 0 hides it.
     */
    private void updateBadges(OrderNumberBean bean) {
        // A null bean, or a bean without data, takes the else branch, the same as a failed
        // request.
        if (bean != null && bean.getData() != null) {
            //购物车
            int number = bean.getData().getGwc();
            if (number >0){
                binding.cartNum.setVisibility(View.VISIBLE);
                binding.cartNum.setText(number <= 99 ? String.valueOf(number) : "99+");
            }else {
                binding.cartNum.setVisibility(View.GONE);
            }
            //待付款
            number = bean.getData().getFk();
            if (number >0){
                binding.paymentNum.setVisibility(View.VISIBLE);
                binding.paymentNum.setText(number <= 99 ? String.valueOf(number) : "99+");
            }else {
                binding.paymentNum.setVisibility(View.GONE);
            }
            //待收货
            number = bean.getData().getSh();
            if (number >0){
                binding.receiveNum.setVisibility(View.VISIBLE);
                binding.receiveNum.setText(number <= 99 ? String.valueOf(number) : "99+");
            }else {
                binding.receiveNum.setVisibility(View.GONE);
            }
            //待发货
            number = bean.getData().getFh();
            if (number >0){
                binding.deliveryNum.setVisibility(View.VISIBLE);
                binding.deliveryNum.setText(number <= 99 ? String.valueOf(number) : "99+");
            }else {
                binding.deliveryNum.setVisibility(View.GONE);
            }
            //待退货
            number = bean.getData().getTh();
            if (number >0){
                binding.returnsNum.setVisibility(View.VISIBLE);
                binding.returnsNum.setText(number <= 99 ? String.valueOf(number) : "99+");
            }else {
                binding.returnsNum.setVisibility(View.GONE);
            }
        }else {
            // Every badge is hidden instead of being left with an outdated count.
            binding.cartNum.setVisibility(View.GONE);
            binding.paymentNum.setVisibility(View.GONE);
            binding.receiveNum.setVisibility(View.GONE);
            binding.deliveryNum.setVisibility(View.GONE);
            binding.returnsNum.setVisibility(View.GONE);
        }
    }

    //订单请求成功
    private void onOrderNumberSuccess(Intent intent) {
        // Broadcasts that arrive while detached are ignored, and the badges keep their last state.
        if (!isAdded()) {
            return;
        }
        OrderNumberBean bean = null;
        // A missing extra leaves bean null, and updateBadges then clears every badge.
        if (IntentUtils.hasExtra(intent, "KEY_ORDER_NUMBER")) {
            bean = (OrderNumberBean) intent.getSerializableExtra("KEY_ORDER_NUMBER");
        }
        updateBadges(bean);
    }

    //订单请求失败
    private void onOrderNumberFail(Intent intent) {
        if (!isAdded()) {
            return;
        }
        // The error text is read from the same key as the success bean; if it is absent, the log
        // line ends in null.
        String error = null;
        if (IntentUtils.hasExtra(intent, "KEY_ORDER_NUMBER")) {
            error = intent.getStringExtra("KEY_ORDER_NUMBER");
        }
        LogWriter.getInstance().debug("actOrderNumFail -> " + error);
        // A failure clears all badges so none shows an outdated count.
        updateBadges(null);
    }

}
