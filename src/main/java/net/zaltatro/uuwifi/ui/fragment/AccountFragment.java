/*
 * Builds the account tab: the signed-in identity (phone number, or WeChat nickname and avatar),
 * balance and real-name badge, the bound device, the current data package, the latest
 * announcement, and a dot that marks a newer app version. From here the user can also bind or
 * unbind a device, log out and open related screens. Requests go out through ServerApiTasks,
 * AccountApi and ShopClient, and their results come back as local broadcasts, which the inner
 * ActionReceiver routes to the on* handlers. Those handlers update the views and often start the
 * next request, so one account-info reply leads to showBindDevice and then to a package request.
 * Resource booleans switch whole sections on or off, and the receiver lives from initData until
 * onDestroyView.
 */
package net.zaltatro.uuwifi.ui.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import net.zaltatro.app.base.BaseFragment;
import net.zaltatro.app.log.LogWriter;
import net.zaltatro.app.util.AppUtil;
import net.zaltatro.app.util.DateUtil;
import net.zaltatro.app.util.DigitUtil;
import net.zaltatro.app.util.StringUtil;
import net.zaltatro.app.util.DisplayUtil;
import net.zaltatro.app.util.IntentUtils;
import net.zaltatro.app.util.Preferences;
import net.zaltatro.app.util.StatusBarUtil;
import net.zaltatro.app.util.TipDialog;
import net.zaltatro.app.util.ToastUtil;
import net.zaltatro.app.view.CircleImageView;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.AppUtils;
import net.zaltatro.uuwifi.EnumTypes;
import net.zaltatro.uuwifi.SipHelper;
import net.zaltatro.uuwifi.UUWiFiDataApplication;
import net.zaltatro.uuwifi.account.AccountApi;
import net.zaltatro.uuwifi.account.ServerApiTasks;
import net.zaltatro.uuwifi.account.ShopClient;
import net.zaltatro.uuwifi.bean.AnnouncementBean;
import net.zaltatro.uuwifi.bean.MyDataPackageBean;
import net.zaltatro.uuwifi.bean.UrlBean;
import net.zaltatro.uuwifi.bean.UserAccountInfoBean;
import net.zaltatro.uuwifi.bean.WXInfoBean;
import net.zaltatro.uuwifi.util.FormatUtils;
import net.zaltatro.uuwifi.ui.account.AnnouncementActivity;
import net.zaltatro.uuwifi.ui.account.FlowHistoryActivity;
import net.zaltatro.uuwifi.ui.account.PackageListActivity;
import net.zaltatro.uuwifi.ui.account.PackageOwnActivity;
import net.zaltatro.uuwifi.ui.account.RechargeActivity;
import net.zaltatro.uuwifi.ui.account.VerifyNameActivity;
import net.zaltatro.uuwifi.ui.activity.AboutSettingActivity;
import net.zaltatro.uuwifi.ui.activity.AlterPasswordActivity;
import net.zaltatro.uuwifi.ui.device.DeviceClientsActivity;
import net.zaltatro.uuwifi.ui.activity.SettingCommonActivity;
import net.zaltatro.uuwifi.ui.setup.LoginActivity;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The fragment is the single click and refresh listener for its views, and onClick tells the
 * sources apart by view id.
 */
public class AccountFragment extends BaseFragment implements View.OnClickListener, OnRefreshListener {

    @ViewInject(R.id.tv_account)
    private TextView accountText;

    @ViewInject(R.id.tv_verified_name)
    private TextView verifiedNameText;

    @ViewInject(R.id.tv_help_content)
    private TextView helpContentText;

    @ViewInject(R.id.tv_logout)
    private TextView logoutText;

    @ViewInject(R.id.view_status)
    private View statusView;

    @ViewInject(R.id.rl_account_info)
    private RelativeLayout accountInfoLayout;

    @ViewInject(R.id.iv_message_red_point)
    private ImageView messageRedPoint;

    @ViewInject(R.id.iv_package_info)
    private ImageView packageInfoIcon;

    @ViewInject(R.id.ll_announcement_message)
    private LinearLayout announcementLayout;

    @ViewInject(R.id.ll_bind_account)
    private LinearLayout bindAccountLayout;

    @ViewInject(R.id.ll_my_package)
    private LinearLayout myPackageLayout;

    @ViewInject(R.id.ll_pwd_change)
    private LinearLayout pwdChangeLayout;

    @ViewInject(R.id.ll_rechange)
    private LinearLayout rechargeLayout;

    @ViewInject(R.id.tv_balance)
    private TextView balanceText;

    @ViewInject(R.id.tv_bind_or_unbind)
    private TextView bindOrUnbindText;

    @ViewInject(R.id.tv_buy_package)
    private TextView buyPackageText;

    @ViewInject(R.id.tv_charge)
    private TextView chargeText;

    @ViewInject(R.id.tv_package_info)
    private TextView packageInfoText;

    @ViewInject(R.id.iv_help_red_point)
    private ImageView helpRedPoint;

    @ViewInject(R.id.ll_logout)
    private LinearLayout logoutLayout;

    @ViewInject(R.id.view_title)
    private RelativeLayout titleLayout;

    @ViewInject(R.id.tv_title)
    private TextView titleText;

    /**
     * Created in initData and never replaced. showBindDevice, submitBind, onRefresh and several
     * broadcast handlers call it, so they depend on initData having run first.
     */
    private ServerApiTasks accountService;

    @ViewInject(R.id.ll_unbind)
    private LinearLayout unbindLayout;

    @ViewInject(R.id.tv_bind_account)
    private TextView bindAccountText;

    @ViewInject(R.id.ll_flow_history)
    private LinearLayout flowHistoryLayout;

    @ViewInject(R.id.tv_message_content)
    private TextView messageContentText;

    @ViewInject(R.id.rl_announcement_message2)
    private RelativeLayout announcementLayout2;

    @ViewInject(R.id.tv_message_content2)
    private TextView messageContentText2;

    @ViewInject(R.id.iv_message_red_point2)
    private ImageView messageRedPoint2;

    @ViewInject(R.id.ll_device_online_manager)
    private LinearLayout deviceOnlineLayout;

    @ViewInject(R.id.ll_help1)
    private LinearLayout help1Layout;

    @ViewInject(R.id.rl_help2)
    private RelativeLayout help2Layout;

    @ViewInject(R.id.tv_help2_content)
    private TextView help2ContentText;

    @ViewInject(R.id.iv_help2_red_point)
    private ImageView help2RedPoint;

    @ViewInject(R.id.iv_avatar)
    private CircleImageView avatarView;

    /**
     * Filled in initData from the installed version name. onAppVersion compares it with the
     * server's version to decide whether the update dots show.
     */
    String currentVersion;
    /**
     * Number of packages in the last successful package reply, 0 until one arrives. openMyPackage
     * does nothing while it is 0.
     */
    int packageCount;
    @ViewInject(R.id.refresh_layout)
    private SmartRefreshLayout refreshLayout;

    @ViewInject(R.id.iv_right)
    private ImageButton rightButton;

    @ViewInject(R.id.ll_bind_info)
    private LinearLayout bindInfoLayout;

    @ViewInject(R.id.iv_account_more)
    private ImageView accountMoreIcon;

    /**
     * Built once in initView and reused. logout and submitBind show it, and the logout, bind and
     * unbind result handlers and onAppVersionFail dismiss it.
     */
    private ProgressDialog progressDialog;
    /**
     * The last package list received. It is kept so that openMyPackage can hand the same list to
     * PackageOwnActivity without fetching it again.
     */
    private List<MyDataPackageBean.PkgInfoListBean> pkgInfoList;

    /**
     * Created with the fragment, registered in initData and unregistered in onDestroyView. Because
     * the field is never cleared, the null check in onDestroyView always passes.
     */
    private BroadcastReceiver actionReceiver = new ActionReceiver();
    /**
     * Read from Preferences in updateLoginState, where an empty value makes the identity fall back
     * to WeChat info. showBindDevice matches device uids against it, and the flow-history screen
     * receives it as the account name.
     */
    private String phone = null;
    /**
     * Starts as an empty ArrayList so that the ArrayList cast in onClick holds before any
     * announcement broadcast arrives. onGetAnnouncementSuccess later replaces it with the list
     * from the intent.
     */
    private List<AnnouncementBean.MsgBean> msgList = new ArrayList<>();
    /**
     * -1 matches none of the four states that setRealauthStatus styles, so the badge keeps its
     * layout default until account info arrives. The value is passed as-is to VerifyNameActivity.
     */
    private int realauthState = -1;
    private String realauthResult;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account, container, false);
        // Injection has to happen before the view is returned, because initView and every later
        // method read the injected fields.
        x.view().inject(this, view);
        return view;
    }

    @Override
    protected void initView() {
        titleText.setText(R.string.activity_accountmessage_title);
        // The dialog is bound to the current activity, so it is created here rather than at field
        // initialization, when getActivity() may still be null.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.base_wait));
        // Each resource boolean shows or hides one section. This lets one layout serve several
        // product builds without code changes.
        if (getResources().getBoolean(R.bool.showVerify)) {
            verifiedNameText.setVisibility(View.VISIBLE);
        } else {
            verifiedNameText.setVisibility(View.GONE);
        }
        if (getResources().getBoolean(R.bool.showRecharge)) {
            rechargeLayout.setVisibility(View.VISIBLE);
        } else {
            rechargeLayout.setVisibility(View.GONE);
        }
        if (getResources().getBoolean(R.bool.showDevice)) {
            bindAccountLayout.setVisibility(View.VISIBLE);
        } else {
            bindAccountLayout.setVisibility(View.GONE);
        }
        if (getResources().getBoolean(R.bool.showPackage)) {
            myPackageLayout.setVisibility(View.VISIBLE);
        } else {
            myPackageLayout.setVisibility(View.GONE);
        }
        if (getResources().getBoolean(R.bool.showHistory)) {
            flowHistoryLayout.setVisibility(View.VISIBLE);
        } else {
            flowHistoryLayout.setVisibility(View.GONE);
        }
        if (getResources().getBoolean(R.bool.showAnnounce)) {
            announcementLayout.setVisibility(View.VISIBLE);
            announcementLayout2.setVisibility(View.VISIBLE);
        } else {
            announcementLayout.setVisibility(View.GONE);
            announcementLayout2.setVisibility(View.GONE);
        }

        // The online-device entry needs both the resource flag and an agent account. Either one
        // failing hides it.
        if (getResources().getBoolean(R.bool.showOnline) && AppUtils.isAgentAccount()) {
            deviceOnlineLayout.setVisibility(View.VISIBLE);
        } else {
            deviceOnlineLayout.setVisibility(View.GONE);
        }
        if (getResources().getBoolean(R.bool.showShop)) {
            // The child fragment manager restores child fragments after the fragment is recreated,
            // so checking the tag first keeps a second AccountOrderFragment from being added to
            // ll_shop.
            if (getChildFragmentManager().findFragmentByTag("tag_shop") == null) {
                Fragment fragment = new AccountOrderFragment();
                // commitAllowingStateLoss lets the add go through even if the host's state was
                // already saved, instead of throwing. The cost is that this transaction may be
                // lost on a later restore.
                getChildFragmentManager().beginTransaction()
                        .add(R.id.ll_shop, fragment, "tag_shop").commitAllowingStateLoss();
            }
            accountMoreIcon.setVisibility(View.VISIBLE);
        } else {
            accountMoreIcon.setVisibility(View.GONE);
        }
        // Shows the announcement that onGetAnnouncementSuccess last cached, so text appears before
        // any network reply. If nothing is cached, the text views keep their layout defaults.
        AnnouncementBean.MsgBean announcementBean = (AnnouncementBean.MsgBean) Preferences.getObject("least_message_announcement");
        if (announcementBean != null) {
            messageContentText.setText(announcementBean.getContent());
            messageContentText2.setText(announcementBean.getContent());
        }
        // Sets up the identity line and switches between the logged-in and logged-out panels at
        // startup. Login and logout broadcasts call the same method again later.
        updateLoginState(AppUtils.isLoggedIn());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Without a system status bar, space must be reserved for it. With immersion off, the
        // spacer view takes the status bar's height. With immersion on, the header itself grows
        // instead: for a status bar of 63px and dpToPx(110) of 330px, the header becomes 393px
        // tall. Any other combination leaves both views at their layout sizes.
        if (!getResources().getBoolean(R.bool.showStatusBar) && !getResources().getBoolean(R.bool.needImmersion)) {
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout
                    .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, StatusBarUtil.getStatusBarHeight(getActivity()));
            statusView.setLayoutParams(linearLayoutParams);
        } else if (!getResources().getBoolean(R.bool.showStatusBar) && getResources().getBoolean(R.bool.needImmersion)) {
            // The 110dp is added on top of the status bar height, so the header keeps its own
            // content height below the bar.
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, StatusBarUtil.getStatusBarHeight(getActivity()) + DisplayUtil.dpToPx(110.0F));
            accountInfoLayout.setLayoutParams(linearLayoutParams);
        }
        if (getResources().getBoolean(R.bool.needTitle)) {
            titleLayout.setVisibility(View.VISIBLE);
        } else {
            titleLayout.setVisibility(View.GONE);
        }
        // The receiver listens to every action that ActionReceiver handles. Any action added to
        // the switch must also be added here, or it will never be delivered.
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(actionReceiver, IntentUtils.createIntentFilter(
                        "ACTION_ACCOUNT_INFO_SUCCESS",
                        "ACTION_ACCOUNT_INFO_FAIL",
                        "ACTION_LOGIN_SUCCESS",
                        "ACTION_LOGOUT_SUCCESS",
                        "ACTION_LOGOUT_FAIL",
                        "ACTION_BIND_DEVICE_FAIL",
                        "ACTION_BIND_DEVICE_SUCCESS",
                        "ACTION_UNBIND_DEVICE_FAIL",
                        "ACTION_UNBIND_DEVICE_SUCCESS",
                        "ACTION_UPDATE_PACKAGE",
                        "ACTION_UPDATE_ACCOUNT",
                        "ACTION_APP_VERSION_FAIL",
                        "ACTION_APP_VERSION_APP",
                        "ACTION_GET_ANNOUNCEMENT_FAIL",
                        "ACTION_GET_ANNOUNCEMENT_SUCCESS",
                        "ACTION_MY_DATA_PACKAGE_SUCCESS",
                        "ACTION_MY_DATA_PACKAGE_FAIL",
                        "ACTION_ACCESS_TOKEN_FAIL",
                        "ACTION_ACCESS_TOKEN_SUCCESS",
                        "ACTION_WX_INFO_FAIL",
                        "ACTION_WX_INFO_SUCCESS"
                ));
        // The service is assigned right after the receiver is registered. LocalBroadcastManager
        // delivers its broadcasts later on the main thread, so no handler can run before this
        // assignment.
        accountService = new ServerApiTasks();

        // Account info is requested only when a session exists. Logged-out users keep "--"-free
        // defaults until a login broadcast triggers the request.
        if (AppUtils.isLoggedIn()) {
            accountService.getAccountInfo("A,U,D,R");
        }
        // The version check runs only when update APKs are enabled, so in other builds the help
        // dots stay hidden.
        if (getResources().getBoolean(R.bool.enableUpdateApk)) {
            accountService.checkVersionOfType(AppUtils.getAppVersionType());
        }
        // The same version string is shown in both help rows. Only one of the two rows is expected
        // to be visible for a given layout.
        currentVersion = AppUtil.getVersionName();
        helpContentText.setText(currentVersion);
        help2ContentText.setText(currentVersion);
    }

    @Override
    public void initListener() {
        // Every clickable view routes to this fragment. A view that is missing here never reaches
        // its case in onClick, even though the case exists.
        refreshLayout.setOnRefreshListener(this);
        verifiedNameText.setOnClickListener(this);
        accountInfoLayout.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        unbindLayout.setOnClickListener(this);
        chargeText.setOnClickListener(this);
        myPackageLayout.setOnClickListener(this);
        buyPackageText.setOnClickListener(this);
        flowHistoryLayout.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);
        logoutText.setOnClickListener(this);
        pwdChangeLayout.setOnClickListener(this);
        bindOrUnbindText.setOnClickListener(this);
        help1Layout.setOnClickListener(this);
        help2Layout.setOnClickListener(this);
        deviceOnlineLayout.setOnClickListener(this);
        announcementLayout.setOnClickListener(this);
        announcementLayout2.setOnClickListener(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    private void updateLoginState(boolean logined) {
        // An empty stored phone number means no phone login. In that case the identity line and
        // avatar come from the cached WeChat info instead.
        phone = Preferences.getString("phonenum", "");
        if (!TextUtils.isEmpty(phone)) {
            accountText.setText(R.string.account_colon);
            accountText.append("  " + phone);
        } else {
            // Both keys name the cache entry where the WeChat profile is stored. If nothing is
            // cached, showWxInfo gets null and changes nothing.
            WXInfoBean wxInfoBean = (WXInfoBean) Preferences.getObjectFrom("TITLE_WX_INFO", "EXTRA_WX_INFO");
            showWxInfo(wxInfoBean);
        }
        // This runs after showWxInfo, so when logined is false it hides bindInfoLayout again, even
        // if showWxInfo has just made it visible.
        if (logined) {
            bindInfoLayout.setVisibility(View.VISIBLE);
            unbindLayout.setVisibility(View.GONE);
        } else {
            bindInfoLayout.setVisibility(View.GONE);
            unbindLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showWxInfo(final WXInfoBean wxInfoBean) {
        // WeChat details are shown only when the build enables WeChat login and a profile exists.
        // Otherwise the identity line keeps whatever it showed before.
        if (getResources().getBoolean(R.bool.needWxLogin) && wxInfoBean != null) {
            bindInfoLayout.setVisibility(View.VISIBLE);
            unbindLayout.setVisibility(View.GONE);
            accountText.setText(R.string.nick_name);
            accountText.append("  " + wxInfoBean.getNickname());
            LogWriter.getInstance().debugWithTag("Account", "head img url -> " + wxInfoBean.getHeadimgurl());
            // Glide loads the avatar asynchronously into the circular image view, using the URL
            // that the line above logged.
            Glide.with(getActivity()).load(wxInfoBean.getHeadimgurl()).into(avatarView);
        }
    }

    private void showBalance(UserAccountInfoBean.ActInfoBean actInfo) {
        // A null account block, which comes from a failed or incomplete reply, shows "--". The
        // real-name badge is then left unchanged.
        if (actInfo != null) {
            balanceText.setText(actInfo.getShowBalance());
            balanceText.append(getString(R.string.unit_yuan));
            // Both real-name values are stored in fields so the badge click can pass them on to
            // VerifyNameActivity later.
            realauthState = actInfo.getRealauthState();
            realauthResult = actInfo.getRealauthResult();
            setRealauthStatus(realauthState);
        } else {
            balanceText.setText("--");
        }
    }

    private void setRealauthStatus(int realauthState) {
        // States 0 to 3 each get their own colour, text and background. Any other value, including
        // the initial -1, leaves the badge exactly as it was.
        if (realauthState == 0) {
            verifiedNameText.setTextColor(getResources().getColor(R.color.not_verify));
            verifiedNameText.setText(R.string.not_verified_name);
            verifiedNameText.setBackgroundResource(R.drawable.shape_verify_not);
        } else if (realauthState == 1) {
            verifiedNameText.setTextColor(getResources().getColor(R.color.is_verifing));
            verifiedNameText.setText(R.string.is_verifing);
            verifiedNameText.setBackgroundResource(R.drawable.shape_verifing);
        } else if (realauthState == 2) {
            verifiedNameText.setTextColor(getResources().getColor(R.color.verify_fail));
            verifiedNameText.setText(R.string.verify_name_fail);
            verifiedNameText.setBackgroundResource(R.drawable.shape_verify_fail);
        } else if (realauthState == 3) {
            verifiedNameText.setTextColor(getResources().getColor(R.color.verified_name));
            verifiedNameText.setText(R.string.has_verified_name);
            verifiedNameText.setBackgroundResource(R.drawable.shape_verified_name);
        }
    }

    private void showBindDevice(List<UserAccountInfoBean.DevInfosBean> devInfos) {
        // With no bound device, the button is reset to its green bind style. Packages are then
        // requested with an empty vid, so the package row still updates.
        if (devInfos == null || devInfos.size() == 0) {
            bindAccountText.setText("");
            bindOrUnbindText.setTextColor(Color.WHITE);
            bindOrUnbindText.setText(R.string.bind_device);
            bindOrUnbindText.setBackgroundResource(R.drawable.base_shape_solid_rect_green);
            accountService.getMyDataPackages("", "");
            return;
        }
        // A device counts as bound to this account only when its uid equals the stored phone
        // number. So for WeChat-only users, whose phone is empty, nothing here changes and no
        // package request is sent.
        if (!TextUtils.isEmpty(phone)) {
            for (UserAccountInfoBean.DevInfosBean devInfo : devInfos) {
                if (devInfo == null) {
                    continue;
                }
                String devId = devInfo.getUid();
                if (TextUtils.isEmpty(devId)) {
                    continue;
                }
                // The first device whose uid matches wins. It switches the button to its unbind
                // style and requests that device's packages by vid. If no device matches, the
                // views keep their previous state.
                if (devId.equals(phone)) {
                    bindAccountText.setText(FormatUtils.buildOemName(devInfo.getVid()));
                    bindOrUnbindText.setTextColor(getResources().getColor(R.color.color_tv_pressed));
                    bindOrUnbindText.setText(R.string.cancel_bind);
                    bindOrUnbindText.setBackgroundResource(R.drawable.layer_list_unbind_device);
                    accountService.getMyDataPackages(devInfo.getVid(), "");
                    break;
                }
            }
        }
    }

    private void showPackageInfo(List<MyDataPackageBean.PkgInfoListBean> packageList) {
        // Only the first package in the list is summarised. Other entries are seen only on
        // PackageOwnActivity.
        if (packageList != null && packageList.size() > 0) {
            MyDataPackageBean.PkgInfoListBean pkgInfo = packageList.get(0);
            if (pkgInfo != null) {
                String totalUsage = getString(R.string.total_usage) + FormatUtils.formatTrafficMb(pkgInfo.getTotalUsage());
                final long invalidDate = pkgInfo.getInvalidDate();

                // With showRest on, the text reads total usage followed by the expiry date.
                // Otherwise it reads only the expiry label and the date formatted as yyyy-MM-dd.
                if (getResources().getBoolean(R.bool.showRest)) {
                    packageInfoText.setText(totalUsage + "  " + getResources().getString(R.string.item_invalite_date) +
                            DateUtil.formatMillis(invalidDate, "yyyy-MM-dd"));
                } else {
                    packageInfoText.setText(String.format("%s%s", getResources().getString(R.string.item_invalite_date),
                            DateUtil.formatMillis(invalidDate, "yyyy-MM-dd")));
                }
                packageInfoIcon.setVisibility(View.VISIBLE);
                buyPackageText.setVisibility(View.GONE);
                return;
            }
        }
        // Reached when the list is null or empty, or when its first entry is null. The summary is
        // cleared and the buy button takes the place of the package icon.
        packageInfoText.setText("");
        packageInfoIcon.setVisibility(View.GONE);
        buyPackageText.setVisibility(View.VISIBLE);

    }

    @Override
    public void onClick(View v) {
        // Each case handles one registered view. A view id with no case does nothing.
        switch (v.getId()) {
            case R.id.rl_account_info:
                // The account header opens the web account page only in shop builds. In other
                // builds, clicking it has no effect.
                if (getResources().getBoolean(R.bool.showShop)) {
                    AppUtils.openWebActivity(getActivity(),
                            AppUtils.getWxInfoParams() + AppUtils.getAuthParams(),
                            true, getString(R.string.account_name), true);
                }
                break;
            case R.id.tv_logout:
                logout();
                break;
            case R.id.ll_unbind:
                // ll_unbind is the panel that is visible while logged out, so clicking it leads to
                // login.
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_bind_or_unbind:
                handleBindOrUnbind();
                break;
            case R.id.tv_verified_name:
                // This reuses the intent variable declared in the ll_unbind case, because every
                // case of a switch shares one scope. Each case assigns it a new Intent before use.
                intent = new Intent(getActivity(), VerifyNameActivity.class);
                intent.putExtra("realauth_state", realauthState);
                intent.putExtra("realauth_result", realauthResult);
                startActivity(intent);
                break;
            case R.id.tv_charge:
                startActivity(new Intent(getActivity(), RechargeActivity.class));
                break;
            case R.id.ll_my_package:
                openMyPackage();
                break;
            case R.id.tv_buy_package:
                intent = new Intent(getActivity(), PackageListActivity.class);
                // The bound device id is passed as the device-or-account key, together with the
                // device pack type.
                intent.putExtra("EXTRA_PACK_DEVICE_OR_ACCOUNT", UUWiFiDataApplication.getBoundDeviceId());
                intent.putExtra("EXTRA_PACK_TYPE", EnumTypes.PackType.PACK_DEVICE);
                startActivity(intent);
                break;
            case R.id.ll_pwd_change:
                startActivity(new Intent(getActivity(), AlterPasswordActivity.class));
                break;
            case R.id.iv_right:
                startActivity(new Intent(getActivity(), SettingCommonActivity.class));
                break;
            case R.id.ll_help1:
            case R.id.rl_help2:
                startActivity(new Intent(getActivity(), AboutSettingActivity.class));
                break;
            case R.id.ll_announcement_message:
            case R.id.rl_announcement_message2:
                intent = new Intent(getActivity(), AnnouncementActivity.class);
                // The cast holds because msgList is always an ArrayList: it starts as one, and
                // getParcelableArrayListExtra returns one.
                intent.putParcelableArrayListExtra("extra_announcement_lst", (ArrayList<? extends Parcelable>) msgList);
                startActivity(intent);
                break;
            case R.id.ll_flow_history:
                intent = new Intent(getActivity(), FlowHistoryActivity.class);
                intent.putExtra("extra_account_name", phone);
                startActivity(intent);
                break;
            case R.id.ll_device_online_manager:
                startActivity(new Intent(getActivity(), DeviceClientsActivity.class));
                break;
        }
    }

    private void openMyPackage() {
        // The package screen opens only after a package reply has reported at least one package.
        // Before that, or with zero packages, the tap is ignored.
        if (packageCount > 0) {
            Intent intent = new Intent(getActivity(), PackageOwnActivity.class);
            if (pkgInfoList != null) {
                // The list is attached only if one has been received. The bound device id and pack
                // type are always sent.
                intent.putParcelableArrayListExtra("extra_device_bind_account_pack_lst", (ArrayList<? extends Parcelable>) pkgInfoList);
            }
            intent.putExtra("EXTRA_PACK_DEVICE_OR_ACCOUNT", UUWiFiDataApplication.getBoundDeviceId());
            intent.putExtra("EXTRA_PACK_TYPE", EnumTypes.PackType.PACK_DEVICE);
            startActivity(intent);
        }
    }

    private void logout() {
        // The dialog stays up until onLogoutSuccess or onLogoutFail dismisses it.
        progressDialog.show();
        new AccountApi().logout();
    }

    /**
     * An empty bound device id means nothing is bound, so the bind dialog opens. A non-empty one
     * is itself passed as the id to unbind.
     */
    private void handleBindOrUnbind() {
        if (TextUtils.isEmpty(UUWiFiDataApplication.getBoundDeviceId())) {
            showBindDeviceDialog("",
                    getString(R.string.input_device_id), getString(R.string.dialog_device_connect_vid),
                    getString(R.string.dialog_device_btn_related));
        } else {
            showUnbindConfirmDialog();
        }

    }

    private void showBindDeviceDialog(String title, String content, String hint, String positive) {
        // The dialog layout is inflated with no parent because AlertDialog attaches it through
        // setView.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_device_connect, null);
        final TextView tvTitle = view.findViewById(R.id.tv_msg);
        final TextView tvContent = view.findViewById(R.id.tv_et_tip);
        final EditText editText = view.findViewById(R.id.et_device);
        // Any empty argument hides its view. The bind flow passes an empty title, so only the
        // prompt and the input field show.
        tvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        tvContent.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
        editText.setVisibility(TextUtils.isEmpty(hint) ? View.GONE : View.VISIBLE);
        editText.requestFocus();
        tvTitle.setText(title);
        tvContent.setText(content);
        editText.setHint(hint);
        // When a device id is stored, its last 8 characters are prefilled and the cursor is placed
        // at the end, so the user can submit it at once.
        String deviceId = UUWiFiDataApplication.getStoredDeviceId();
        if (!TextUtils.isEmpty(deviceId)) {
            String subString = deviceId.substring(deviceId.length() - 8);
            editText.setText(subString);
            editText.setSelection(editText.getText().length());
        }
        new AlertDialog.Builder(getActivity())
                .setView(view)
                .setNegativeButton(R.string.actvity_register_dialog_msg6, (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                }).setPositiveButton(positive, (dialogInterface, i) -> {
            // The trimmed input goes to submitBind as a bind (type 1). The dialog closes even when
            // validation then rejects the input; the user sees the toast and has to reopen the
            // dialog.
            String vid = editText.getText().toString().trim();
            submitBind(vid, 1);
            dialogInterface.dismiss();
        }).show();
    }

    private void showUnbindConfirmDialog() {
        View view = View.inflate(getActivity(), R.layout.dialog_delete, null);
        TextView message = view.findViewById(R.id.tv_message);
        message.setText(R.string.dialog_device_related);
        // Not cancelable, so a back press or an outside tap cannot close it. Only the two buttons
        // can.
        new AlertDialog.Builder(getActivity())
                .setView(view)
                .setCancelable(false)
                .setNegativeButton(R.string.title_top_finish, (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                }).setPositiveButton(R.string.activity_country_btn, (dialogInterface, i) -> {
            dialogInterface.dismiss();
            // Unbinding sends the currently bound device id with type 2, which submitBind treats
            // as an unbind without checking the input.
            submitBind(UUWiFiDataApplication.getBoundDeviceId(), 2);
        }).show();
    }

    // type 1 binds the device, any other value unbinds it
    private void submitBind(String vid, int type) {
        // Only binding validates the input, and the checks run in order. "" is rejected as empty,
        // "1234567" fails the 8-character minimum, "1234abcd" fails the numeric check, and
        // "12345678" passes all three.
        if (type == 1) {
            if (TextUtils.isEmpty(vid)) {
                ToastUtil.showShortText(getString(R.string.toast_device_vid));
                return;
            }
            if (vid.length() < 8) {
                ToastUtil.showShortText(getString(R.string.fragment_account_bind_device_vid_length_error));
                return;
            }
            if (!StringUtil.isNumeric(vid)) {
                ToastUtil.showShortText(getString(R.string.please_input_digital));
                return;
            }
        }
        // The dialog is shown only after validation passes, so a rejected input never leaves a
        // spinner open. The bind or unbind result broadcast dismisses it.
        progressDialog.show();
        if (type == 1) {
            accountService.bindDevice(vid, "123456");
        } else {
            accountService.unbindDevice(vid, "123456");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here matches the registration in initData. Broadcasts sent after the view
        // is gone are no longer delivered.
        if (actionReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(actionReceiver);
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Shop builds refresh the order count instead of the account info. Announcements are
        // refetched whenever they are enabled.
        if (getResources().getBoolean(R.bool.showShop)) {
            new ShopClient().getOrderNumber();
        } else {
            accountService.getAccountInfo("A,U,D,R");
        }
        if (getResources().getBoolean(R.bool.showAnnounce)) {
            accountService.getAnnouncements();
        }
        // The spinner stops after 2000 ms whether or not the requests have finished. Their results
        // arrive later as broadcasts.
        refreshLayout.finishRefresh(2000);
        // A pull-to-refresh also asks SipHelper to recheck the network and SIP state, but only
        // when SIP is not registered yet.
        if (!AppUtils.isSipRegistered()) {
            SipHelper.get().updateNetAndSipState();
        }
    }

    /**
     * Turns each registered action into a call to one handler. An action with no case is ignored.
     */
    private class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "ACTION_MY_DATA_PACKAGE_FAIL":
                    onMyDataPackageFail(intent);
                    break;
                case "ACTION_MY_DATA_PACKAGE_SUCCESS":
                    onMyDataPackageSuccess(intent);
                    break;
                case "ACTION_ACCOUNT_INFO_SUCCESS":
                    onAccountInfoSuccess(intent);
                    break;
                case "ACTION_ACCOUNT_INFO_FAIL":
                    onAccountInfoFail(intent);
                    break;
                case "ACTION_LOGIN_SUCCESS":
                    onLoginSuccess(intent);
                    break;
                case "ACTION_LOGOUT_SUCCESS":
                    onLogoutSuccess(intent);
                    break;
                case "ACTION_LOGOUT_FAIL":
                    onLogoutFail(intent);
                    break;
                case "ACTION_BIND_DEVICE_FAIL":
                    onBindDeviceFail(intent);
                    break;
                case "ACTION_BIND_DEVICE_SUCCESS":
                    onBindDeviceSuccess(intent);
                    break;
                case "ACTION_UNBIND_DEVICE_SUCCESS":
                    onUnbindDeviceSuccess(intent);
                    break;
                case "ACTION_UNBIND_DEVICE_FAIL":
                    onUnbindDeviceFail(intent);
                    break;
                case "ACTION_UPDATE_ACCOUNT":
                    onUpdateAccount(intent);
                    break;
                case "ACTION_UPDATE_PACKAGE":
                    onUpdatePackage(intent);
                    break;
                case "ACTION_APP_VERSION_APP":
                    onAppVersion(intent);
                    break;
                case "ACTION_APP_VERSION_FAIL":
                    onAppVersionFail(intent);
                    break;
                case "ACTION_GET_ANNOUNCEMENT_FAIL":
                    onGetAnnouncementFail(intent);
                    break;
                case "ACTION_GET_ANNOUNCEMENT_SUCCESS":
                    onGetAnnouncementSuccess(intent);
                    break;
                case "ACTION_ACCESS_TOKEN_FAIL":
                    onAccessTokenFail(intent);
                    break;
                case "ACTION_ACCESS_TOKEN_SUCCESS":
                    onAccessTokenSuccess();
                    break;
                case "ACTION_WX_INFO_FAIL":
                    onWxInfoFail(intent);
                    break;
                case "ACTION_WX_INFO_SUCCESS":
                    onWxInfoSuccess(intent);
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // No request code is handled, so every activity result is ignored.
        switch (requestCode) {
            default:
                break;
        }
    }

    private void onLoginSuccess(Intent intent) {
        // Broadcasts can arrive after the fragment is detached. getResources and getString would
        // then throw, so each handler returns early when isAdded is false.
        if (!isAdded()) return;
        updateLoginState(true);
        // After a login, shop builds skip the account-info request. Other builds fetch it so that
        // the balance and device refresh.
        if (!getResources().getBoolean(R.bool.showShop)) {
            accountService.getAccountInfo("A,U,D,R");
        }
    }

    private void onAccountInfoFail(Intent intent) {
        if (!isAdded()) return;
        // The error text is only logged. The user sees the reset views, not the message.
        if (IntentUtils.hasExtra(intent, "ACTION_ACCOUNT_INFO_KEY_FAIL")) {
            String errorMsg = intent.getStringExtra("ACTION_ACCOUNT_INFO_KEY_FAIL");
            LogWriter.getInstance().error("account info request error:" + errorMsg);
        }
        // On failure, the device section returns to the bind state and the balance shows "--".
        // showBindDevice(null) still sends an empty-vid package request.
        showBindDevice(null);
        showBalance(null);
    }

    private void onAccountInfoSuccess(Intent intent) {
        if (!isAdded()) return;
        // A reply without the account block is handled as a null block, so the balance shows "--".
        if (IntentUtils.hasExtra(intent, "ACTION_ACCOUNT_INFO_KEY_ACT")) {
            UserAccountInfoBean.ActInfoBean accInfo = intent.getParcelableExtra("ACTION_ACCOUNT_INFO_KEY_ACT");
            showBalance(accInfo);
        } else {
            showBalance(null);
        }

        // A reply without device data is handled like an empty list, so the bind button is reset
        // and packages are requested with an empty vid.
        if (IntentUtils.hasExtra(intent, "ACTION_ACCOUNT_INFO_KEY_DEV")) {
            List<UserAccountInfoBean.DevInfosBean> devInfos
                    = intent.getParcelableArrayListExtra("ACTION_ACCOUNT_INFO_KEY_DEV");
            showBindDevice(devInfos);
        } else {
            showBindDevice(null);
        }
    }

    /**
     * 登出成功
     *
     */
    private void onLogoutSuccess(Intent intent) {
        // When login is mandatory, the login screen opens. Otherwise the fragment switches to its
        // logged-out panels in place.
        if (!isAdded()) return;
        progressDialog.dismiss();
        if (getResources().getBoolean(R.bool.needMustLogin)) {
            Intent openLoginIntent = new Intent(getActivity(), LoginActivity.class);
            startActivity(openLoginIntent);
        } else {
            updateLoginState(false);
        }
    }

    /**
     * A failed logout ends the same way as a successful one, so the user always leaves the
     * logged-in state.
     */
    private void onLogoutFail(Intent intent) {
        if (!isAdded()) return;
        progressDialog.dismiss();
        if (getResources().getBoolean(R.bool.needMustLogin)) {
            Intent openLoginIntent = new Intent(getActivity(), LoginActivity.class);
            startActivity(openLoginIntent);
        } else {
            updateLoginState(false);
        }
    }

    /**
     * 绑定设备失败
     *
     */
    private void onBindDeviceFail(Intent intent) {
        if (!isAdded()) return;
        progressDialog.dismiss();
        // The server's message is used when present. If it is missing or empty, a generic
        // bind-failure string is shown instead.
        String errorMsg = null;
        if (IntentUtils.hasExtra(intent, "KEY_BIND_DEVICE")) {
            errorMsg = intent.getStringExtra("KEY_BIND_DEVICE");
            LogWriter.getInstance().error("bind device fail reason:" + errorMsg);
        }
        if (TextUtils.isEmpty(errorMsg)) {
            errorMsg = getString(R.string.bind_fail);
        }
        // The final message is logged a second time, including when it is the generic fallback.
        LogWriter.getInstance().error("register app fail reason:" + errorMsg);
        ToastUtil.showShortText(errorMsg);
    }

    /**
     * 绑定设备成功
     *
     */
    private void onBindDeviceSuccess(Intent intent) {
        if (!isAdded()) return;
        progressDialog.dismiss();
        // The bound vid, if the broadcast carries one, is shown right away. The account-info
        // request below then confirms the device and fetches its packages.
        if (IntentUtils.hasExtra(intent, "KEY_BIND_DEVICE")) {
            String vid = intent.getStringExtra("KEY_BIND_DEVICE");
            if (!TextUtils.isEmpty(vid)) {
                ToastUtil.showShortText(getString(R.string.activity_uuwifidevice_tip4));
                bindAccountText.setText(FormatUtils.buildOemName(vid));
            }
        }
        accountService.getAccountInfo("A,U,D,R");
    }

    private void onUpdateAccount(Intent intent) {
        if (!isAdded()) return;
        // Both account info and packages are requested. The package request uses an empty vid no
        // matter which device is bound.
        accountService.getAccountInfo("A,U,D,R");
        accountService.getMyDataPackages("", "");
    }

    /**
     * 更新套餐
     *
     */
    private void onUpdatePackage(Intent intent) {
        if (!isAdded()) return;
        // Only account info is refetched. The package row updates when that reply runs
        // showBindDevice, which requests packages again.
        accountService.getAccountInfo("A,U,D,R");
    }

    /**
     * 解除绑定设备成功
     */
    private void onUnbindDeviceSuccess(Intent intent) {
        if (!isAdded()) return;
        progressDialog.dismiss();
        ToastUtil.showShortText(getString(R.string.toast_device_related_success));
        // The button returns to the same bind style that showBindDevice uses when no device
        // exists, before the refetch confirms the change.
        bindAccountText.setText("");
        bindOrUnbindText.setTextColor(getResources().getColor(R.color.color_white));
        bindOrUnbindText.setText(R.string.bind_device);
        bindOrUnbindText.setBackgroundResource(R.drawable.base_shape_solid_rect_green);
        accountService.getAccountInfo("A,U,D,R");
    }

    /**
     * 解除绑定设备失败
     */
    private void onUnbindDeviceFail(Intent intent) {
        if (!isAdded()) return;
        progressDialog.dismiss();
        String errMsg = null;
        // Same fallback rule as for bind failures: an unbind message that is missing or empty
        // becomes the generic unbind-failure text.
        if (IntentUtils.hasExtra(intent, "KEY_UNBIND_DEVICE")) {
            errMsg = intent.getStringExtra("KEY_UNBIND_DEVICE");
            LogWriter.getInstance().error("unbind device fail reason:" + errMsg);
        }
        if (TextUtils.isEmpty(errMsg)) {
            errMsg = getString(R.string.unbind_fail);
        }
        ToastUtil.showShortText(errMsg);
    }

    /**
     * 获取版本信息成功
     *
     */
    private void onAppVersion(Intent intent) {
        if (!isAdded()) return;
        // The dots show only when both version strings are non-empty, differ ignoring case, and
        // FormatUtils.isVersionOlder reports the current one as older. Every other outcome hides
        // them. With current "1.2.0" and server "1.3.0", the dots appear only if isVersionOlder
        // returns true for that pair.
        if (IntentUtils.hasExtra(intent, "KEY_APP_VERSION")) {
            UrlBean urlBean = (UrlBean) intent.getSerializableExtra("KEY_APP_VERSION");
            if (urlBean != null) {
                String newVersion = urlBean.getVer();
                if (!TextUtils.isEmpty(currentVersion) && !TextUtils.isEmpty(newVersion) && !currentVersion.equalsIgnoreCase(newVersion)) {
                    if (FormatUtils.isVersionOlder(currentVersion, newVersion)) {      //版本号更新了
                        helpRedPoint.setVisibility(View.VISIBLE);
                        help2RedPoint.setVisibility(View.VISIBLE);
                    } else {
                        helpRedPoint.setVisibility(View.GONE);
                        help2RedPoint.setVisibility(View.GONE);
                    }
                } else {
                    helpRedPoint.setVisibility(View.GONE);
                    help2RedPoint.setVisibility(View.GONE);
                }
            } else {
                helpRedPoint.setVisibility(View.GONE);
                help2RedPoint.setVisibility(View.GONE);
                LogWriter.getInstance().error("app version request success but bean is empty");
            }
        }
    }

    private void onAppVersionFail(Intent intent) {
        if (!isAdded()) return;
        // The dialog is dismissed here as well, even though the version check itself never shows
        // it.
        progressDialog.dismiss();
        helpRedPoint.setVisibility(View.GONE);
        help2RedPoint.setVisibility(View.GONE);
        if (IntentUtils.hasExtra(intent, "KEY_APP_VERSION")) {
            String errMsg = intent.getStringExtra("KEY_APP_VERSION");
            LogWriter.getInstance().error(errMsg);
        }
    }

    private void onGetAnnouncementSuccess(Intent intent) {
        if (!isAdded()) return;
        if (IntentUtils.hasExtra(intent, "KEY_GET_ANNOUNCEMENT")) {
            // The full list, with every type included, is kept for AnnouncementActivity. Only the
            // red dot and the preview use the filtered list below.
            msgList = intent.getParcelableArrayListExtra("KEY_GET_ANNOUNCEMENT");
            List<AnnouncementBean.MsgBean> list = new ArrayList<>();
            // Only messages whose base type is "A" and content type is "T", compared ignoring
            // case, count for the preview and the dot.
            for (AnnouncementBean.MsgBean msgBean : msgList) {
                if (msgBean.getBaseType().equalsIgnoreCase("A") &&
                        msgBean.getContentType().equalsIgnoreCase("T")) {
                    list.add(msgBean);
                }
            }
            if (list != null && list.size() > 0) {
                // The dot shows only when the first kept message has a higher id than the stored
                // one, with 0 as the default. For example, with 5 stored and a new id of 7, the
                // dots show and 7 is saved. The next reply with 7 then hides them. The saved
                // message is the one that initView shows at startup.
                int id = Preferences.getInt("announcement_localid", 0);
                if (list.get(0).getMsgId() > id) {
                    messageRedPoint.setVisibility(View.VISIBLE);
                    messageRedPoint2.setVisibility(View.VISIBLE);
                    Preferences.setInt("announcement_localid", list.get(0).getMsgId());
                    Preferences.setObject("least_message_announcement", list.get(0));
                } else {
                    messageRedPoint.setVisibility(View.GONE);
                    messageRedPoint2.setVisibility(View.GONE);
                }
                // The preview always shows the first kept message, whether or not it is new.
                messageContentText.setText(list.get(0).getContent());
                messageContentText2.setText(list.get(0).getContent());
            }
        }
    }

    private void onGetAnnouncementFail(Intent intent) {
        if (!isAdded()) return;
        // On a failed request, the preview falls back to the announcements saved on disk. The
        // returned flag is ignored.
        loadCachedAnnouncement();
    }

    private boolean loadCachedAnnouncement() {
        boolean hasData = false;
        // The file contents are parsed as one AnnouncementBean. If parsing yields no object,
        // nothing changes and false is returned.
        String content = FormatUtils.readStringFromFile("announcement_temp_file");
        AnnouncementBean announcement = JSON.parseObject(content, AnnouncementBean.class);
        if (announcement != null) {
            if (announcement.getMsgList() != null && announcement.getMsgList().size() > 0) {
                List<AnnouncementBean.MsgBean> list = new ArrayList<>();
                for (AnnouncementBean.MsgBean msgBean : announcement.getMsgList()) {
                    if (msgBean.getBaseType().equalsIgnoreCase("A") &&
                            msgBean.getContentType().equalsIgnoreCase("T")) {
                        list.add(msgBean);
                    }
                }
                if (list != null && list.size() > 0) {
                    messageContentText.setText(list.get(0).getContent());
                    messageContentText2.setText(list.get(0).getContent());
                }
                // True as soon as the cached message list is non-empty, even when no message
                // passes the type filter and the preview stays unchanged.
                hasData = true;
            }
        }
        return hasData;
    }

    /**
     * 获取的我的套餐成功
     *
     */
    private void onMyDataPackageSuccess(Intent intent) {
        if (!isAdded()) return;
        if (IntentUtils.hasExtra(intent, "KEY_MY_DATA_PACKAGE")) {
            // A reply without the extra leaves the old list and count in place. A null list sets
            // the count to 0 and restores the buy button.
            pkgInfoList = intent.getParcelableArrayListExtra("KEY_MY_DATA_PACKAGE");
            showPackageInfo(pkgInfoList);
            if (pkgInfoList != null) {
                packageCount = pkgInfoList.size();
            } else {
                packageCount = 0;
            }
        }
    }

    /**
     * 获取我的套餐失败
     *
     */
    private void onMyDataPackageFail(Intent intent) {
        // A failed package request restores the buy button and clears the summary. packageCount
        // and pkgInfoList keep their previous values.
        if (isAdded()) {
            showPackageInfo(null);
        }
    }

    private void onWxInfoSuccess(Intent intent) {
        if (!isAdded()) return;
        // Without the extra, showWxInfo receives null and leaves the identity line unchanged.
        WXInfoBean wxInfoBean = null;
        if (IntentUtils.hasExtra(intent, "KEY_WX_INFO")) {
            wxInfoBean = (WXInfoBean) intent.getSerializableExtra("KEY_WX_INFO");
        }
        showWxInfo(wxInfoBean);
    }

    private void onWxInfoFail(Intent intent) {
        if (!isAdded()) return;
        // A message that is missing or empty is replaced by a fixed fallback text. Either way it
        // is shown in a confirm dialog.
        String errMsg = "";
        if (IntentUtils.hasExtra(intent, "KEY_WX_INFO")) {
            errMsg = intent.getStringExtra("KEY_WX_INFO");
        }
        if (TextUtils.isEmpty(errMsg)) {
            errMsg = "获取微信账户信息失败,请联系开发人员";
        }
        TipDialog.getInstance().showConfirm(errMsg, "");
    }

    /**
     * A successful token broadcast needs no UI change, so it does nothing and needs no isAdded
     * check.
     */
    private void onAccessTokenSuccess() {

    }

    private void onAccessTokenFail(Intent intent) {
        // Same pattern as onWxInfoFail: the server's message or a fixed fallback is shown in a
        // confirm dialog.
        if (!isAdded()) return;
        String errMsg = "";
        if (IntentUtils.hasExtra(intent, "KEY_ACCESS_TOKEN")) {
            errMsg = intent.getStringExtra("KEY_ACCESS_TOKEN");
        }
        if (TextUtils.isEmpty(errMsg)) {
            errMsg = "获取微信Token失败,请联系开发人员";
        }
        TipDialog.getInstance().showConfirm(errMsg, "");
    }
}
