/*
 * Lists data packages in a grid so the user can pick one and pay for it, either for a device id
 * typed in the text box or for the account. initData decides the mode from the pack type extra,
 * restores any preselected index and package, and uses any package list passed in the intent. Only
 * when no packages arrive does it register PackageReceiver and ask ServerApiTasks, whose success
 * broadcast replaces the grid's data. Picking a package calls onSelect through the adapter, which
 * records selectedPackage and updates the amount label. buyPackage checks login, the device id and
 * the selection before handing a PayParameterBean to PayActivity.
 */
package net.zaltatro.uuwifi.ui.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.app.log.LogWriter;
import net.zaltatro.app.util.DigitUtil;
import net.zaltatro.app.util.IntentUtils;
import net.zaltatro.app.util.StatusBarUtil;
import net.zaltatro.app.util.StringUtil;
import net.zaltatro.app.util.ToastUtil;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.AppUtils;
import net.zaltatro.uuwifi.EnumTypes;
import net.zaltatro.uuwifi.UUWiFiDataApplication;
import net.zaltatro.uuwifi.account.ServerApiTasks;
import net.zaltatro.uuwifi.adapter.DataPackageAdapter;
import net.zaltatro.uuwifi.bean.DataPackageBean;
import net.zaltatro.uuwifi.bean.PayParameterBean;
import net.zaltatro.uuwifi.ui.activity.PayActivity;

import org.xutils.x;
import org.xutils.view.annotation.ViewInject;

/**
 * 流量套餐列表页面，可用来给设备充值，此页面也可用来给账号充值
 */
public class PackageListActivity extends BaseActivity implements View.OnClickListener,
        DataPackageAdapter.OnSelectListener {

    @ViewInject(R.id.iv_left)
    private ImageButton ivLeft;
    @ViewInject(R.id.tv_title)
    private TextView tvTitle;
    @ViewInject(R.id.tv_package_for)
    private TextView tvPackageFor;
    @ViewInject(R.id.et_device_or_account)
    private EditText etDeviceOrAccount;
    @ViewInject(R.id.gv_package_list)
    private GridView gvPackageList;
    @ViewInject(R.id.ll_buy)
    private LinearLayout llBuy;
    @ViewInject(R.id.tv_should_payment)
    private TextView tvShouldPayment;
    @ViewInject(R.id.tv_ensure_buy)
    private TextView tvEnsureBuy;

    /**
     * 获取流量套餐请求
     */
    private ServerApiTasks packageRequester;
    /**
     * 流量套餐请求广播接收器
     */
    private PackageReceiver receiver;
    /**
     * 流量套餐数据
     */
    private List<DataPackageBean.DpBean> packageList;
    /**
     * 当前选中流量套餐
     */
    private DataPackageBean.DpBean selectedPackage;
    /**
     * 套餐适配器
     */
    private DataPackageAdapter adapter;
    /**
     * 购买流量套餐类型：给设备购买还是给账号购买
     */
    private EnumTypes.PackType packType;
    /**
     * Device id or account passed by the caller. In device mode it is the fallback when no bound
     * device id exists.
     */
    private String deviceOrAccount;
    /**
     * GridView中要选中数据的索引位置的
     */
    private int index = -1;


    @Override
    protected void initParams(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorTitleColor));
        }
        setContentView(R.layout.activity_package_list);
        x.view().inject(this);
    }

    @Override
    protected void initView() {
        ivLeft.setImageResource(R.drawable.icon_common_back);
        tvTitle.setText(R.string.package_list);

        // The amount starts at 0 until a package is preselected or picked.
        tvShouldPayment.setText(getString(R.string.amount_payment) + 0 + getString(R.string.yuan));

        /** 根据配置文件中的选项来判断是否显示购买按钮 */
        if (getResources().getBoolean(R.bool.showBuyPackageButton)) {
            llBuy.setVisibility(View.VISIBLE);
        } else {
            llBuy.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The adapter is bound to this same list object, so later addAll and clear calls only need
        // notifyDataSetChanged to show up.
        packageList = new ArrayList<>();
        receiver = new PackageReceiver();
        adapter = new DataPackageAdapter(this, R.layout.item_package_list, packageList);
        adapter.setShowDesc(true);
        adapter.setOnSelectListener(this);

        Intent intent = getIntent();
        if (IntentUtils.hasExtra(intent, "EXTRA_PACK_TYPE")) {
            // If the extra is missing, packType stays null and neither mode branch below runs.
            // buyPackage then treats the purchase as one for the account.
            packType = (EnumTypes.PackType) intent.getSerializableExtra("EXTRA_PACK_TYPE");
        }
        if (IntentUtils.hasExtra(intent, "EXTRA_PACK_DEVICE_OR_ACCOUNT")) {
            deviceOrAccount = intent.getStringExtra("EXTRA_PACK_DEVICE_OR_ACCOUNT");
        }

        if (packType == EnumTypes.PackType.PACK_DEVICE) {
            tvPackageFor.setText(String.format("%s %s", getString(R.string.device_id_buy_package), getString(R.string.oemname)));

            String key_wifi_id = UUWiFiDataApplication.getBoundDeviceId();

            etDeviceOrAccount.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(key_wifi_id)) {
                /** 取后8位作为设备号 */
                etDeviceOrAccount.setText(StringUtil.getLastChars(key_wifi_id, 8));
            } else {
                // Without a bound device id, the id passed in the intent is shortened the same way
                // instead.
                etDeviceOrAccount.setText(StringUtil.getLastChars(deviceOrAccount, 8));
            }
            // Puts the cursor after the prefilled id; the trimmed length cannot exceed the text
            // length, so the position is within range.
            etDeviceOrAccount.setSelection(etDeviceOrAccount.getText().toString().trim().length());

        } else if (packType == EnumTypes.PackType.PACK_ACCOUNT) {
            tvPackageFor.setText(R.string.account_buy_package);

            // Account purchases need no id, so the input is hidden and buyPackage sends an empty
            // vid.
            etDeviceOrAccount.setVisibility(View.GONE);
        }

        if (IntentUtils.hasExtra(intent, "data_package_index")) {
            // The adapter uses this index to mark the preselected item, and it is also used below
            // to scroll the grid.
            index = intent.getIntExtra("data_package_index", -1);
            adapter.setSelectedIndex(index);
        }
        if (IntentUtils.hasExtra(intent, "select_data_package")) {
            selectedPackage = intent.getParcelableExtra("select_data_package");
            if (selectedPackage != null) {
                // Prices are stored in thousandths, so a raw price of 25000 is shown as 25.0.
                tvShouldPayment.setText(getString(R.string.amount_payment) + (selectedPackage.getPrice() / 1000.0f) + getString(R.string.yuan));
            }
        }

        if (IntentUtils.hasExtra(intent, "extra_data_package")) {
            List<DataPackageBean.DpBean> temp = intent.getParcelableArrayListExtra(
                    "extra_data_package");
            if (temp != null && temp.size() > 0) {
                // An empty or missing list leaves packageList empty, which triggers the server
                // request below.
                packageList.addAll(temp);
            }
        }
        // The receiver is registered only on this path, before the request is sent, so the reply
        // has a listener; onDestroy unregisters it whenever it exists.
        if (packageList == null || packageList.size() == 0) {
            /** 没有传入套餐数据时向服务器请求 */
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                    IntentUtils.createIntentFilter("ACTION_DATA_PACKAGE_SUCCESS", "ACTION_DATA_PACKAGE_FAIL"));
            packageRequester = new ServerApiTasks();
            packageRequester.getDataPackages("", "");
        }
        gvPackageList.setAdapter(adapter);
        // Index 0 is already at the top of the grid, so scrolling is done only for a positive
        // index.
        if (index > 0) {
            gvPackageList.setSelection(index);
        }
    }

    @Override
    protected void initListener() {
        ivLeft.setOnClickListener(this);
        tvEnsureBuy.setOnClickListener(this);
    }

    @Override
    protected void onLeftFling() {
        super.onLeftFling();
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            /** 关闭页面 */
            case R.id.iv_left:
                finish();
                break;
            /** 购买控制 */
            case R.id.tv_ensure_buy:
                buyPackage();
                break;
        }
    }

    /**
     * 购买流量套餐，在判断用户是否登录或输入的Vid是否合法后即可跳转到支付页面
     */
    private void buyPackage() {
        /** 如果没有登录，那么把用户打到登录页面去 */
        if (!AppUtils.isLoggedIn()) {
            // When not logged in, the user is sent to the login page and nothing else happens;
            // tapping buy again re-runs every check.
            ToastUtil.showShortText(getString(R.string.please_login_app));
            AppUtils.openLoginActivity(this);
        } else {
            String vid = etDeviceOrAccount.getText().toString().trim();
            // In device mode the id must be non-empty, all digits and at least 8 characters long,
            // so longer ids pass. Each failed check shows the same toast and stops.
            if (packType == EnumTypes.PackType.PACK_DEVICE) {
                /** 为空判断 */
                if (TextUtils.isEmpty(vid)) {
                    ToastUtil.showShortText(getString(R.string.input_eight_device_id));
                    return;
                }
                /** 数字判断 */
                if (!StringUtil.isNumeric(vid)) {
                    ToastUtil.showShortText(getString(R.string.input_eight_device_id));
                    return;
                }
                /** 长度判断 */
                if (vid.length() < 8) {
                    ToastUtil.showShortText(getString(R.string.input_eight_device_id));
                    return;
                }
                if (selectedPackage == null) {
                    ToastUtil.showShortText(getString(R.string.please_selecte_package));
                    return;
                }
            } else {
                /** 若是购买用户流量，则Vid设置为空 */
                vid = "";
            }
            // Without a picked package no order is built, whichever mode is active.
            if (selectedPackage == null) {
                ToastUtil.showShortText(getString(R.string.please_selecte_package));
                return;
            }

            Intent intent = new Intent(this, PayActivity.class);
            PayParameterBean paramBean = new PayParameterBean();
            paramBean.setPkgId(selectedPackage.getDataPkgId());
            // Converts from thousandths to a float amount, so 25000 becomes 25.0.
            paramBean.setAmount(selectedPackage.getPrice() / 1000.0f);
            paramBean.setOrdertype(EnumTypes.OrderType.ORDER_DATAPKG.toString());
            /** 若没有登录，则不允许使用余额支付选项 */
            if (AppUtils.isLoggedIn()) {
                paramBean.setBlSupportAct(true);
            } else {
                paramBean.setBlSupportAct(false);
            }
            paramBean.setBlSupportAl(true);
            paramBean.setBlSupportWx(true);
            /** 如果Vid为""，那么则表明是给账号买套餐 */
            paramBean.setVid(vid);
            if (paramBean != null) {
                LogWriter.getInstance().debugWithTag("Pay", paramBean.toString());
            }
            intent.putExtra("PayParameterBean", paramBean);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
    }

    /**
     * 处理流量套餐请求返回结果
     *
     * @param intent 请求广播携带的数据
     */
    private void handlePackageSuccess(Intent intent) {
        List<DataPackageBean.DpBean> temp = intent.getParcelableArrayListExtra(
                "KEY_DATA_PACKAGE");
        if (temp != null && temp.size() > 0) {
            // A non-empty reply replaces the whole list; an empty or missing one leaves the
            // current grid as it is.
            packageList.clear();
            packageList.addAll(temp);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 处理流量套餐请求错误
     *
     * @param intent 请求广播携带的数据
     */
    private void handlePackageFail(Intent intent) {
    }

    /**
     * 用户通过在流量套餐适配器中选择了套餐，所以当前流量套餐改变，应及时更新UI应提示用户支付金额
     *
     * @param pack 当前选中流量套餐
     */
    @Override
    public void onSelect(DataPackageBean.DpBean pack) {
        // The selected package is stored for buyPackage, and notifyDataSetChanged redraws the grid
        // so the adapter can show the new choice.
        selectedPackage = pack;
        adapter.notifyDataSetChanged();
        tvShouldPayment.setText(getString(R.string.amount_payment) + (pack.getPrice() / 1000.0f) + getString(R.string.yuan));
    }

    /**
     * 流量套餐请求广播接收器
     */
    private class PackageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "ACTION_DATA_PACKAGE_SUCCESS":
                    LogWriter.getInstance().debug("ACTION_DATA_PACKAGE_SUCCESS");
                    handlePackageSuccess(intent);
                    break;
                case "ACTION_DATA_PACKAGE_FAIL":
                    LogWriter.getInstance().debug("ACTION_DATA_PACKAGE_FAIL");
                    handlePackageFail(intent);
                    break;
            }
        }
    }
}
