/*
 * Shows an account page with balance, bound device, its data packages, the latest announcement and
 * entry rows to other account screens, each row shown or hidden by login state and boolean
 * resources. Taps either open another screen or start a ServerApiTasks request, and results come
 * back as local broadcasts that ActionReceiver hands to one handler per action. A bind or unbind
 * success asks for account info again, and that result redraws balance and device and asks for the
 * bound device's packages. The package result then fills the package line and pkgCount. The
 * receiver is registered in initData and unregistered in onDestroyView, and every handler checks
 * isAdded before touching resources or views.
 */
package net.zaltatro.uuwifi.ui.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;

import net.zaltatro.app.base.BaseFragment;
import net.zaltatro.app.util.DateUtil;
import net.zaltatro.app.util.DigitUtil;
import net.zaltatro.app.util.StringUtil;
import net.zaltatro.app.util.IntentUtils;
import net.zaltatro.app.util.LoadingDialog;
import net.zaltatro.app.util.Preferences;
import net.zaltatro.app.util.ToastUtil;
import net.zaltatro.app.log.LogWriter;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.UUWiFiDataApplication;
import net.zaltatro.uuwifi.bean.AnnouncementBean;
import net.zaltatro.uuwifi.bean.MyDataPackageBean;
import net.zaltatro.uuwifi.bean.UserAccountInfoBean;
import net.zaltatro.uuwifi.binding.FragmentAccountEntranceBinding;
import net.zaltatro.uuwifi.EnumTypes;
import net.zaltatro.uuwifi.AppUtils;
import net.zaltatro.uuwifi.account.ServerApiTasks;
import net.zaltatro.uuwifi.util.FormatUtils;
import net.zaltatro.uuwifi.ui.account.AnnouncementActivity;
import net.zaltatro.uuwifi.ui.account.FlowHistoryActivity;
import net.zaltatro.uuwifi.ui.account.PackageListActivity;
import net.zaltatro.uuwifi.ui.account.PackageOwnActivity;
import net.zaltatro.uuwifi.ui.account.RechargeActivity;
import net.zaltatro.uuwifi.ui.activity.AlterPasswordActivity;
import net.zaltatro.uuwifi.ui.device.DeviceClientsActivity;

public class AccountEntranceFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set in onCreateView, and every view access below goes through it, so no method that touches
     * views may run before onCreateView.
     */
    private FragmentAccountEntranceBinding binding;
    private ServerApiTasks accountRequest;
    /**
     * Starts as an empty list so openAnnouncements has something to pass before any announcement
     * broadcast arrives. handleAnnouncementSuccess replaces it with the full received list, not
     * only the filtered notices.
     */
    private List<AnnouncementBean.MsgBean> msgList = new ArrayList<>();
    private BroadcastReceiver actionReceiver;
    /**
     * Last package list taken from a package-success broadcast; openOwnedPackages forwards it to
     * PackageOwnActivity.
     */
    private List<MyDataPackageBean.PkgInfoListBean> pkgInfoList;
    /**
     * -1 means no package result has arrived yet. openOwnedPackages only acts when this is above
     * zero, so taps on the package row do nothing before a result, and also after an empty or null
     * list, which sets 0.
     */
    int pkgCount = -1;

    /**
     * The receiver is created once here and registered in initData. binding stays null until
     * onCreateView runs.
     */
    public AccountEntranceFragment() {
        binding = null;
        actionReceiver = new ActionReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_account_entrance, container, false);
        // Keeps the generated binding for this layout; every other method reaches views through it
        // rather than through findViewById.
        binding = DataBindingUtil.bind(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in initData, so the receiver stops getting broadcasts once
        // the view it updates is gone.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(actionReceiver);
        super.onDestroyView();
    }

    @Override
    protected void initView() {
        // Login state at view setup decides which rows show; later changes arrive through the
        // login and logout broadcasts.
        applyEntranceVisibility(AppUtils.isLoggedIn());
    }

    @Override
    public void initData(Bundle saveInstanceState) {
        //注册广播接收器
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(actionReceiver, IntentUtils.createIntentFilter("ACTION_ACCOUNT_INFO_SUCCESS", "ACTION_ACCOUNT_INFO_FAIL", "ACTION_BIND_DEVICE_FAIL", "ACTION_BIND_DEVICE_SUCCESS", "ACTION_UNBIND_DEVICE_FAIL", "ACTION_UNBIND_DEVICE_SUCCESS", "ACTION_GET_ANNOUNCEMENT_FAIL", "ACTION_GET_ANNOUNCEMENT_SUCCESS", "ACTION_MY_DATA_PACKAGE_SUCCESS", "ACTION_MY_DATA_PACKAGE_FAIL", "ACTION_LOGIN_SUCCESS", "ACTION_LOGOUT_SUCCESS"));
        // Shared by showDeviceInfo and the bind and unbind success handlers. It is created after
        // the receiver is registered, so broadcasts for its requests have a listener.
        accountRequest = new ServerApiTasks();

        //最新一条消息
        AnnouncementBean.MsgBean msgBean = (AnnouncementBean.MsgBean) Preferences.getObject("least_message_announcement");
        // The cached message is written by handleAnnouncementSuccess when a newer notice arrives;
        // with nothing cached, the text stays as the layout sets it.
        if (msgBean != null) {
            binding.tvAnnouncement.setText(msgBean.getContent());
        }
    }

    @Override
    public void initListener() {
        // Every row and button uses this fragment as its listener, so onClick tells them apart by
        // view id.
        binding.tvCharge.setOnClickListener(this);
        binding.tvBindOrUnbind.setOnClickListener(this);
        binding.tvBuyPackage.setOnClickListener(this);
        binding.llMyPackage.setOnClickListener(this);
        binding.llAnnouncementMessage.setOnClickListener(this);
        binding.llFlowHistory.setOnClickListener(this);
        binding.llDeviceOnlineManager.setOnClickListener(this);
        binding.llPwdChange.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_buy_package:
                openPackageList();
                break;
            case R.id.tv_charge://去充值页面
                openRecharge();
                break;
            case R.id.tv_bind_or_unbind:
                toggleDeviceBinding();
                break;
            case R.id.ll_my_package:
                openOwnedPackages();
                break;
            case R.id.ll_announcement_message:
                openAnnouncements();
                break;
            case R.id.ll_flow_history:
                openFlowHistory();
                break;
            case R.id.ll_device_online_manager:
                openDeviceOnline();
                break;
            case R.id.ll_pwd_change:
                startActivity(new Intent(getActivity(), AlterPasswordActivity.class));
                break;
        }
    }

    private void openOwnedPackages() {
        if (pkgCount > 0) {
            Intent intent = new Intent(getActivity(), PackageOwnActivity.class);
            if (pkgInfoList != null) {
                // Only reached after handlePackageSuccess stored a non-empty list from
                // getParcelableArrayListExtra, which is why the cast to ArrayList holds.
                intent.putParcelableArrayListExtra("extra_device_bind_account_pack_lst", (ArrayList<? extends Parcelable>) pkgInfoList);
            }
            // The bound device id is what the package screens get as the device-or-account key.
            intent.putExtra("EXTRA_PACK_DEVICE_OR_ACCOUNT", UUWiFiDataApplication.getBoundDeviceId());
            // PACK_DEVICE marks the key above as a device id; openPackageList sends the same pair
            // of extras.
            intent.putExtra("EXTRA_PACK_TYPE", EnumTypes.PackType.PACK_DEVICE);
            startActivity(intent);
        }
    }

    private void openDeviceOnline() {
        startActivity(new Intent(getActivity(), DeviceClientsActivity.class));
    }

    private void openFlowHistory() {
        startActivity(new Intent(getActivity(), FlowHistoryActivity.class));
    }

    private void openAnnouncements() {
        Intent intent = new Intent(getActivity(), AnnouncementActivity.class);
        // Sends whatever msgList holds: the empty starting list, or the full last received list,
        // including messages this page filters out of its own preview.
        intent.putParcelableArrayListExtra("extra_announcement_lst", (ArrayList<? extends Parcelable>) msgList);
        //跳转到公告列表
        startActivity(intent);
    }

    private void openPackageList() {
        Intent intent = new Intent(getActivity(), PackageListActivity.class);
        intent.putExtra("EXTRA_PACK_DEVICE_OR_ACCOUNT", UUWiFiDataApplication.getBoundDeviceId());
        intent.putExtra("EXTRA_PACK_TYPE", EnumTypes.PackType.PACK_DEVICE);
        startActivity(intent);
    }

    private void toggleDeviceBinding() {
        String deviceId = UUWiFiDataApplication.getBoundDeviceId();
        // An empty bound device id means no device is bound, so the tap offers binding. Otherwise
        // it asks to confirm unbinding.
        if (TextUtils.isEmpty(deviceId)) {
            //绑定设备
            showBindDialog("", getString(R.string.input_device_id), getString(R.string.dialog_device_connect_vid), getString(R.string.dialog_device_btn_related));
        } else {
            //解除绑定
            showUnbindConfirmDialog();
        }
    }

    private void openRecharge() {
        startActivity(new Intent(getActivity(), RechargeActivity.class));
    }

    private void showBalance(UserAccountInfoBean.ActInfoBean act) {
        if (act != null) {
            String showBalance = act.getShowBalance();
            // Shows the server-formatted balance, then appends the unit text after it, so a
            // balance of "12.50" reads "12.50" followed by the unit_yuan string.
            binding.tvBalance.setText(showBalance);
            binding.tvBalance.append(getString(R.string.unit_yuan));
        } else {
            // null comes from the account-info failure path or from a success broadcast without
            // the account extra.
            binding.tvBalance.setText("--");
        }
    }

    /**
     * devInfos is not read here. The bound or unbound state comes only from the bound device id,
     * and an empty id means no device is bound.
     */
    private void showDeviceInfo(List<UserAccountInfoBean.DevInfosBean> devInfos) {
        //查询套餐信息
        String accound = UUWiFiDataApplication.getBoundDeviceId();
        // Both branches restyle the bind button, then ask for packages. An unbound page still
        // sends the request with an empty key, and the package line is then updated by the package
        // handlers.
        if (!TextUtils.isEmpty(accound)) { //已经绑定
            binding.tvBindAccount.setText(accound);
            binding.tvBindOrUnbind.setTextColor(getResources().getColor(R.color.color_tv_pressed));
            binding.tvBindOrUnbind.setText(R.string.cancel_bind);
            binding.tvBindOrUnbind.setBackgroundResource(R.drawable.layer_list_unbind_device);
            accountRequest.getMyDataPackages(accound, "");
        } else {
            binding.tvBindAccount.setText("");
            binding.tvBindOrUnbind.setTextColor(Color.WHITE);
            binding.tvBindOrUnbind.setText(R.string.bind_device);
            binding.tvBindOrUnbind.setBackgroundResource(R.drawable.base_shape_solid_rect_green);
            accountRequest.getMyDataPackages("", "");
        }
    }

    private void showPackageInfo(List<MyDataPackageBean.PkgInfoListBean> pkgInfoList) {
        // TODO: 多个套餐的处理
        if (pkgInfoList != null && pkgInfoList.size() > 0) {
            // Only the first package is shown on this line; the whole list is reachable through
            // openOwnedPackages.
            MyDataPackageBean.PkgInfoListBean pkgInfo = pkgInfoList.get(0);
            if (pkgInfo != null) {
                String consume = getString(R.string.total_usage) + FormatUtils.formatTrafficMb(pkgInfo.getTotalUsage());
                long invalidDate = pkgInfo.getInvalidDate();
                // With showRest true the line reads usage text, two spaces, then the expiry label
                // and date as yyyy-MM-dd. Otherwise the usage part is dropped and only the expiry
                // label and date remain.
                if (getResources().getBoolean(R.bool.showRest)) {
                    consume += "  " + getResources().getString(R.string.item_invalite_date) + DateUtil.formatMillis(invalidDate, "yyyy-MM-dd");
                } else {
                    consume = String.format("%s%s", getResources().getString(R.string.item_invalite_date), DateUtil.formatMillis(invalidDate, "yyyy-MM-dd"));
                }
                binding.tvPackageInfo.setText(consume);
                binding.tvPackageInfo.setVisibility(View.VISIBLE);
                binding.tvBuyPackage.setVisibility(View.GONE);
                // Returning here skips the reset below. The reset covers a null list, an empty
                // list and a null first element alike, and swaps the package text for the buy
                // button.
                return;
            }
        }
        binding.tvPackageInfo.setText("");
        binding.tvPackageInfo.setVisibility(View.GONE);
        binding.tvBuyPackage.setVisibility(View.VISIBLE);
    }


    /**
     * Logged in, each row follows its own boolean resource. Logged out, every row is hidden except
     * announcements.
     */
    private void applyEntranceVisibility(boolean ifLogin) {
        if (ifLogin) {
            if (getResources().getBoolean(R.bool.showRecharge)) {
                binding.llRechange.setVisibility(View.VISIBLE);
            } else {
                binding.llRechange.setVisibility(View.GONE);
            }
            if (getResources().getBoolean(R.bool.showDevice)) {
                binding.llBindAccount.setVisibility(View.VISIBLE);
            } else {
                binding.llBindAccount.setVisibility(View.GONE);
            }
            if (getResources().getBoolean(R.bool.showPackage)) {
                binding.llMyPackage.setVisibility(View.VISIBLE);
            } else {
                binding.llMyPackage.setVisibility(View.GONE);
            }
            if (getResources().getBoolean(R.bool.showHistory)) {
                binding.llFlowHistory.setVisibility(View.VISIBLE);
            } else {
                binding.llFlowHistory.setVisibility(View.GONE);
            }
            if (getResources().getBoolean(R.bool.showAnnounce)) {
                binding.llAnnouncementMessage.setVisibility(View.VISIBLE);
            } else {
                binding.llAnnouncementMessage.setVisibility(View.GONE);
            }
            // The online-clients row needs both its resource flag and an agent account.
            if (getResources().getBoolean(R.bool.showOnline) && AppUtils.isAgentAccount()) {
                binding.llDeviceOnlineManager.setVisibility(View.VISIBLE);
            } else {
                binding.llDeviceOnlineManager.setVisibility(View.GONE);
            }
            if (getResources().getBoolean(R.bool.account_entrance_pwd_alter)) {
                binding.llPwdChange.setVisibility(View.VISIBLE);
            } else {
                binding.llPwdChange.setVisibility(View.GONE);
            }
        } else {
            binding.llRechange.setVisibility(View.GONE);
            binding.llBindAccount.setVisibility(View.GONE);
            binding.llMyPackage.setVisibility(View.GONE);
            binding.llFlowHistory.setVisibility(View.GONE);
            // Announcements are the only entry kept visible without a login.
            binding.llAnnouncementMessage.setVisibility(View.VISIBLE);
            binding.llDeviceOnlineManager.setVisibility(View.GONE);
            binding.llPwdChange.setVisibility(View.GONE);
        }
    }

    private class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registered in initData admits only the actions named below, so each
            // broadcast carries one of these strings.
            switch (intent.getAction()) {
                case "ACTION_LOGIN_SUCCESS":
                    handleLogin(intent);
                    break;
                case "ACTION_LOGOUT_SUCCESS":
                    handleLogout(intent);
                    break;
                case "ACTION_ACCOUNT_INFO_SUCCESS":
                    handleAccountInfoSuccess(intent);
                    break;
                case "ACTION_ACCOUNT_INFO_FAIL":
                    handleAccountInfoFail(intent);
                    break;
                case "ACTION_BIND_DEVICE_SUCCESS":
                    handleBindSuccess(intent);
                    break;
                case "ACTION_BIND_DEVICE_FAIL":
                    handleBindFail(intent);
                    break;
                case "ACTION_UNBIND_DEVICE_SUCCESS":
                    handleUnbindSuccess(intent);
                    break;
                case "ACTION_UNBIND_DEVICE_FAIL":
                    handleUnbindFail(intent);
                    break;
                case "ACTION_GET_ANNOUNCEMENT_SUCCESS":
                    handleAnnouncementSuccess(intent);
                    break;
                case "ACTION_GET_ANNOUNCEMENT_FAIL":
                    handleAnnouncementFail(intent);
                    break;
                case "ACTION_MY_DATA_PACKAGE_SUCCESS":
                    handlePackageSuccess(intent);
                    break;
                case "ACTION_MY_DATA_PACKAGE_FAIL":
                    handlePackageFail(intent);
                    break;

            }
        }
    }

    private void showBindDialog(String title, String text, String hint, String positiveMsg) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_device_connect, null);
        TextView tv_msg = (TextView) view.findViewById(R.id.tv_msg);
        TextView tv_tip = (TextView) view.findViewById(R.id.tv_et_tip);
        // Declared final so the positive-button listener below can read what the user typed.
        final EditText et_device = (EditText) view.findViewById(R.id.et_device);
        //设置是否显示
        tv_msg.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        tv_tip.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        et_device.setVisibility(!TextUtils.isEmpty(hint) ? View.VISIBLE : View.GONE);
        et_device.requestFocus();
        tv_msg.setText(title);
        tv_tip.setText(text);
        et_device.setHint(hint);
        String devid = UUWiFiDataApplication.getStoredDeviceId();
        // Prefills the input with the last 8 characters of the stored id, so "0012345678" becomes
        // "12345678", and puts the cursor at the end.
        if (!TextUtils.isEmpty(devid)) {//取设备id后8位数字
            devid = devid.substring(devid.length() - 8);
            et_device.setText(devid);
            et_device.setSelection(et_device.getText().length());
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext()).setView(view).setNegativeButton(R.string.actvity_register_dialog_msg6, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton(positiveMsg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog closes after this call even when requestDeviceAction rejects the
                // input. The user sees the toast and must open the dialog again.
                String devid = et_device.getText().toString().trim();
                requestDeviceAction(devid, 1);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    //解绑--弹窗提示
    private void showUnbindConfirmDialog() {
        View view = View.inflate(getActivity(), R.layout.dialog_delete, null);
        TextView tv_message = (TextView) view.findViewById(R.id.tv_message);
        tv_message.setText(R.string.dialog_device_related);
        // setCancelable(false) means back presses and outside taps don't close it; only the two
        // buttons do.
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext()).setView(view).setCancelable(false).setNegativeButton(R.string.title_top_finish, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton(R.string.activity_country_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Unbinding targets the bound device id, not anything typed by the user.
                String devid = UUWiFiDataApplication.getBoundDeviceId();
                requestDeviceAction(devid, 2);
            }
        });
        dialog.show();
    }

    /**
     * 绑定或解绑设备
     */
    private void requestDeviceAction(String deviceid, int action) {
        // Action 1 binds and is the only action validated; any other value unbinds the given id
        // without checks. Bind input must be non-empty, at least 8 characters and pass
        // StringUtil.isNumeric, so "1234567" fails on length.
        if (action == 1) {//绑定
            if (TextUtils.isEmpty(deviceid)) {
                ToastUtil.showShortText(getString(R.string.toast_device_vid));
                return;
            }
            if (deviceid.length() < 8) {
                ToastUtil.showShortText(getString(R.string.fragment_account_bind_device_vid_length_error));
                return;
            }
            if (!StringUtil.isNumeric(deviceid)) {
                ToastUtil.showShortText(getString(R.string.please_input_digital));
                return;
            }
        }
        if (action == 1) {
            final String password = "123456";
            // A new ServerApiTasks is made per call instead of using accountRequest. Nothing is
            // returned here, and the page changes only when the bind or unbind broadcasts arrive.
            new ServerApiTasks().bindDevice(deviceid, password);
        } else {
            final String password = "123456";
            new ServerApiTasks().unbindDevice(deviceid, password);
        }
    }

    private void handleAccountInfoFail(Intent intent) {
        // isAdded guards getString and getResources, which throw when the fragment is detached;
        // the same check opens every handler below.
        if (isAdded()) {
            if (IntentUtils.hasExtra(intent, "ACTION_ACCOUNT_INFO_KEY_FAIL")) {
                String string = intent.getStringExtra("ACTION_ACCOUNT_INFO_KEY_FAIL");
                LogWriter.getInstance().error("account info request error:" + string);
            }
            // With null inputs the balance shows "--", while showDeviceInfo still redraws from the
            // bound device id and requests packages.
            showDeviceInfo(null);
            showBalance(null);
        }
    }

    private void handleAccountInfoSuccess(Intent intent) {
        if (isAdded()) {
            // Each extra is checked on its own, so a broadcast carrying only one part still resets
            // the other part to its empty state.
            if (IntentUtils.hasExtra(intent, "ACTION_ACCOUNT_INFO_KEY_ACT")) {
                showBalance((UserAccountInfoBean.ActInfoBean) intent.getParcelableExtra("ACTION_ACCOUNT_INFO_KEY_ACT"));
            } else {
                showBalance(null);
            }
            if (IntentUtils.hasExtra(intent, "ACTION_ACCOUNT_INFO_KEY_DEV")) {
                showDeviceInfo(intent.<UserAccountInfoBean.DevInfosBean>getParcelableArrayListExtra("ACTION_ACCOUNT_INFO_KEY_DEV"));
            } else {
                showDeviceInfo(null);
            }
        }
    }

    private void handleAnnouncementSuccess(Intent intent) {
        if (isAdded()) {
            if (IntentUtils.hasExtra(intent, "KEY_GET_ANNOUNCEMENT")) {
                // msgList keeps the full list for the announcement screen. Only messages with base
                // type A and content type T count for the red point and the preview.
                msgList = intent.getParcelableArrayListExtra("KEY_GET_ANNOUNCEMENT");
                List<AnnouncementBean.MsgBean> tmpMsgLst = new ArrayList<>();
                for (AnnouncementBean.MsgBean msg : msgList) {
                    if (msg.getBaseType().equalsIgnoreCase("A") && msg.getContentType().equalsIgnoreCase("T")) {//只判断大类：A(公告),内容类型：T(通知)
                        tmpMsgLst.add(msg);
                    }
                }
                if (tmpMsgLst != null && tmpMsgLst.size() > 0) {
                    int localId = Preferences.getInt("announcement_localid", 0);
                    // Only the first notice is compared, so this relies on the list's order. With
                    // stored id 5 and first id 7, the point shows and 7 is stored; a later
                    // broadcast whose first id is 7 hides it.
                    if (tmpMsgLst.get(0).getMsgId() > localId) {//服务器id大于本地id，显示，否则隐藏掉
                        binding.ivMessageRedPoint.setVisibility(View.VISIBLE);
                        Preferences.setInt("announcement_localid", tmpMsgLst.get(0).getMsgId());
                        // initData reads this cached message to fill tvAnnouncement before any
                        // broadcast arrives.
                        Preferences.setObject("least_message_announcement", tmpMsgLst.get(0));
                    } else {
                        binding.ivMessageRedPoint.setVisibility(View.GONE);
                    }
                    // The preview text updates whether or not the notice is new.
                    binding.tvMessageContent.setText(tmpMsgLst.get(0).getContent());
                }
            }
        }
    }

    private void handleAnnouncementFail(Intent intent) {
        if (isAdded()) {
            // On failure the preview falls back to the saved announcement file; the red point and
            // msgList keep their current state.
            loadLocalAnnouncement();
        }
    }

    /**
     * load local announcement...
     */
    private boolean loadLocalAnnouncement() {
        boolean hasAnnouncement = false;
        String announcementFromFile = FormatUtils.readStringFromFile("announcement_temp_file");
        AnnouncementBean announcementBean = JSON.parseObject(announcementFromFile, AnnouncementBean.class);
        // Only a parsed bean with a non-empty message list is used; otherwise the preview is left
        // alone and false is returned.
        if (announcementBean != null && announcementBean.getMsgList() != null && announcementBean.getMsgList().size() > 0) {
            List<AnnouncementBean.MsgBean> tmpMsgLst = new ArrayList<>();
            for (AnnouncementBean.MsgBean msg : announcementBean.getMsgList()) {
                if (msg.getBaseType().equalsIgnoreCase("A") && msg.getContentType().equalsIgnoreCase("T")) {//只判断大类：A(公告),内容类型：T(通知)
                    tmpMsgLst.add(msg);
                }
            }
            if (tmpMsgLst != null && tmpMsgLst.size() > 0) {
                binding.tvMessageContent.setText(tmpMsgLst.get(0).getContent());
            }
            // true once the file held any messages, even if none passed the notice filter and the
            // preview was not changed.
            hasAnnouncement = true;
        }
        return hasAnnouncement;
    }

    private void handlePackageSuccess(Intent intent) {
        if (isAdded()) {
            if (IntentUtils.hasExtra(intent, "KEY_MY_DATA_PACKAGE")) {
                // A broadcast without this extra changes nothing. A null list clears the package
                // line and sets pkgCount to 0, which keeps openOwnedPackages closed.
                pkgInfoList = intent.getParcelableArrayListExtra("KEY_MY_DATA_PACKAGE");
                showPackageInfo(pkgInfoList);
                if (pkgInfoList != null) {
                    pkgCount = pkgInfoList.size();
                } else {
                    pkgCount = 0;
                }
            }
        }
    }

    private void handlePackageFail(Intent intent) {
        if (isAdded()) {
            // Failure clears the package line and shows the buy button, but pkgInfoList and
            // pkgCount keep their last values, so openOwnedPackages can still open with the
            // earlier list.
            showPackageInfo(null);
        }
    }

    private void handleBindFail(Intent intent) {
        if (isAdded()) {
            // Dismisses the shared LoadingDialog before reporting the result.
            LoadingDialog.getInstance().dismiss();
            String reason = null;
            if (IntentUtils.hasExtra(intent, "KEY_BIND_DEVICE")) {
                reason = intent.getStringExtra("KEY_BIND_DEVICE");
                LogWriter.getInstance().error("bind device fail reason:" + reason);
            }
            // Falls back to the bind_fail text when the extra is missing or empty, so the toast
            // has text to show.
            if (TextUtils.isEmpty(reason)) {
                reason = getString(R.string.bind_fail);
            }
            LogWriter.getInstance().error("register app fail reason:" + reason);
            ToastUtil.showShortText(reason);
        }
    }

    private void handleBindSuccess(Intent intent) {

        if (isAdded()) {
            LoadingDialog.getInstance().dismiss();
            if (IntentUtils.hasExtra(intent, "KEY_BIND_DEVICE")) {
                String accound = intent.getStringExtra("KEY_BIND_DEVICE");
                if (!TextUtils.isEmpty(accound)) {
                    ToastUtil.showShortText(getString(R.string.activity_uuwifidevice_tip4));
                    // The bind button is not restyled here; that happens in showDeviceInfo once
                    // the account-info refresh below is handled.
                    binding.tvBindAccount.setText(FormatUtils.buildOemName(accound));
                }
            }
            // The same request is sent after unbinding. Its result drives showBalance and
            // showDeviceInfo, and showDeviceInfo in turn requests packages.
            accountRequest.getAccountInfo("A,U,D,R");
        }
    }

    private void handleUnbindSuccess(Intent intent) {
        if (isAdded()) {
            LoadingDialog.getInstance().dismiss();
            ToastUtil.showShortText(getString(R.string.toast_device_related_success));
            binding.tvBindAccount.setText("");
            // Restyles the button the same way as the unbound branch of showDeviceInfo, so it
            // offers binding right away, before the account-info refresh below.
            binding.tvBindOrUnbind.setTextColor(getResources().getColor(R.color.color_white));
            binding.tvBindOrUnbind.setText(R.string.bind_device);
            binding.tvBindOrUnbind.setBackgroundResource(R.drawable.base_shape_solid_rect_green);
            accountRequest.getAccountInfo("A,U,D,R");
        }
    }

    private void handleUnbindFail(Intent intent) {
        if (isAdded()) {
            LoadingDialog.getInstance().dismiss();
            String reason = null;
            if (IntentUtils.hasExtra(intent, "KEY_UNBIND_DEVICE")) {
                reason = intent.getStringExtra("KEY_UNBIND_DEVICE");
                LogWriter.getInstance().error("unbind device fail reason:" + reason);
            }
            // Same fallback as handleBindFail: a missing or empty extra gives the unbind_fail
            // text.
            if (TextUtils.isEmpty(reason)) {
                reason = getString(R.string.unbind_fail);
            }
            ToastUtil.showShortText(reason);
        }
    }

    private void handleLogout(Intent intent) {
        if (isAdded()) {
            // Only row visibility changes; balance, device and package text keep their last
            // values.
            applyEntranceVisibility(false);
        }
    }

    private void handleLogin(Intent intent) {
        if (isAdded()) {
            // Only row visibility changes here; the fields are refilled when account info is
            // handled again.
            applyEntranceVisibility(true);
        }
    }

}
