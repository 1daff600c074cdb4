/*
 * Side drawer panel showing today's date, the logged-in phone number, the account balance and one
 * row per SIP account with its registration state. Apart from the date, the labels change only
 * when a local broadcast for SIP state, login, logout or account info arrives; SipStateReceiver
 * routes each one to a single handler that rewrites the bound views. The receiver is registered in
 * initData and unregistered in onDestroyView, and the chronometer started in initView is stopped
 * there as well.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Map;

import net.zaltatro.app.base.BaseFragment;
import net.zaltatro.app.util.DisplayUtil;
import net.zaltatro.app.util.IntentUtils;
import net.zaltatro.app.util.Preferences;
import net.zaltatro.app.util.StatusBarUtil;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.SipHelper;
import net.zaltatro.uuwifi.account.AccountApi;
import net.zaltatro.uuwifi.bean.UserAccountInfoBean;
import net.zaltatro.uuwifi.binding.FragmentDrawerBinding;

public class DrawerFragment extends BaseFragment {

    private FragmentDrawerBinding binding;
    /**
     * One instance lives for the whole fragment, so the same object can be unregistered in
     * onDestroyView after being registered in initData.
     */
    private BroadcastReceiver receiver = new SipStateReceiver();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_drawer, container, false);
        binding = DataBindingUtil.bind(view);
        return view;
    }

    @Override
    protected void initView() {
        // The avatar block's height is the status bar height plus DisplayUtil.dpToPx(150). For
        // example, a status bar of 63 and a converted 450 give a block 513 tall, filling the
        // parent's width.
        int statusHeight = StatusBarUtil.getStatusBarHeight(getActivity()) + DisplayUtil.dpToPx(150.0F);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusHeight);
        binding.llAvatar.setLayoutParams(layoutParams);
        binding.chronometer.start();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, IntentUtils.createIntentFilter("ACTION_SIP_REGISTER_STATE", "ACTION_LOGIN_SUCCESS", "ACTION_LOGOUT_SUCCESS", "ACTION_ACCOUNT_INFO_SUCCESS"));
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH counts from zero, hence the +1. On March 7 the label reads "3/7", with no
        // zero padding.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        binding.tvAvatar.setText(month + "/" + day);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void initListener() {
        // The click only starts the logout. The labels and the button are reset later by
        // onLogoutSuccess, when ACTION_LOGOUT_SUCCESS is broadcast.
        binding.tvLogout.setOnClickListener(v -> new AccountApi().logout());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        }
        binding.chronometer.stop();
    }

    private void showPhoneNumber() {
        // Falls back to an empty label when no phone number has been stored.
        String phonenum = Preferences.getString("phonenum", "");
        binding.tvAccount.setText(phonenum);
    }

    private void showAccountBalance(UserAccountInfoBean.ActInfoBean actInfo) {
        // The unit string is appended after the balance text. For example, a balance of "12.50"
        // ends up as "12.50" followed by the unit_yuan string.
        binding.tvAccountBalance.setText(actInfo.getShowBalance());
        binding.tvAccountBalance.append(getString(R.string.unit_yuan));
    }

    private void refreshSipStates() {
        // Clears every row first, so each SIP broadcast rebuilds the list from the map and never
        // stacks duplicates.
        binding.llSip.removeAllViews();
        Map<String, Integer> sipStateByName = SipHelper.get().getSipStateByName();
        for (String account : sipStateByName.keySet()) {
            if (sipStateByName.containsKey(account)) {
                // The map value is unboxed into an int and then turned into a label by
                // createSipStateView.
                int state = sipStateByName.get(account);
                View childView = createSipStateView(account, state);
                binding.llSip.addView(childView);
            }
        }
    }

    private View createSipStateView(String account, int stateColor) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_sip_info, binding.llSip, false);
        TextView sipText = view.findViewById(R.id.tv_sip);
        TextView stateText = view.findViewById(R.id.tv_sip_state);
        sipText.setText(account);
        // The state code picks the label: -1 means offline, 0 means in progress and 1 means
        // online. Any other value, such as 2, also shows offline.
        switch (stateColor) {
            case -1:
                stateText.setText(getString(R.string.offline));
                break;
            case 0:
                stateText.setText(getString(R.string.sip_progress));
                break;
            case 1:
                stateText.setText(getString(R.string.online));
                break;
            default:
                stateText.setText(getString(R.string.offline));
                break;
        }
        return view;
    }

    private void onAccountInfoReceived(Intent intent) {
        // The balance is only touched when the broadcast carries the act-info extra; otherwise the
        // previous value stays on screen.
        if (IntentUtils.hasExtra(intent, "ACTION_ACCOUNT_INFO_KEY_ACT")) {
            UserAccountInfoBean.ActInfoBean actInfoBean = intent.getParcelableExtra("ACTION_ACCOUNT_INFO_KEY_ACT");
            showAccountBalance(actInfoBean);
        }
    }

    private void onLogoutSuccess() {
        // "--" acts as a placeholder until the next login and account-info broadcasts fill the
        // labels again.
        binding.tvAccount.setText("--");
        binding.tvAccountBalance.setText("--");
        binding.tvLogout.setVisibility(View.GONE);
    }

    private void onLoginSuccess() {
        showPhoneNumber();
        binding.tvLogout.setVisibility(View.VISIBLE);
    }

    private void onSipRegisterState() {
        refreshSipStates();
    }

    private class SipStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions outside the four registered in initData fall through the switch without any
            // effect.
            switch (intent.getAction()) {
                case "ACTION_SIP_REGISTER_STATE":
                    onSipRegisterState();
                    break;
                case "ACTION_LOGIN_SUCCESS":
                    onLoginSuccess();
                    break;
                case "ACTION_LOGOUT_SUCCESS":
                    onLogoutSuccess();
                    break;
                case "ACTION_ACCOUNT_INFO_SUCCESS":
                    onAccountInfoReceived(intent);
                    break;
            }
        }
    }
}
