/*
 * Shows the signed-in account's phone number and a real-name verification badge that reflects the
 * latest account-info result. The number is re-read from preferences on every resume. The badge
 * changes only when a local broadcast for account-info success or failure arrives. The receiver is
 * registered in initData and unregistered in onDestroyView. Tapping the badge opens the
 * verification screen with the last known state and result.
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

import net.zaltatro.app.base.BaseFragment;
import net.zaltatro.app.log.LogWriter;
import net.zaltatro.app.util.IntentUtils;
import net.zaltatro.app.util.Preferences;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.bean.UserAccountInfoBean;
import net.zaltatro.uuwifi.binding.FragmentAccountDataInfoBinding;
import net.zaltatro.uuwifi.ui.account.VerifyNameActivity;

public class AccountDataInfoFragment extends BaseFragment implements View.OnClickListener {
    private FragmentAccountDataInfoBinding binding = null;
    //账户唯一标识
    private String uid = "";
    //实名认证状态  0：未认证 1：审核中 2:审核不通过  3:审核通过
    private int realauthState = -1;
    /**
     * Stays empty until a success broadcast supplies it; it is forwarded to the verification
     * screen together with the state.
     */
    private String realauthResult = "";
    /**
     * Created once with the fragment so that the same instance is registered in initData and
     * unregistered in onDestroyView.
     */
    private BroadcastReceiver accountReceiver = new AccountInfoReceiver();

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_data_info, container, false);
        // Every later view access goes through this binding, so the other methods rely on
        // createView having run first.
        binding = (FragmentAccountDataInfoBinding) DataBindingUtil.bind(view);
        return view;
    }

    @Override
    protected void initView() {
        // The showVerify resource only controls visibility; broadcasts still update the badge's
        // text and colours while it is hidden.
        if (getResources().getBoolean(R.bool.showVerify)) {
            binding.tvVerifiedName.setVisibility(View.VISIBLE);
        } else {
            binding.tvVerifiedName.setVisibility(View.GONE);
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Both actions go to one receiver, which routes them by action string.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(accountReceiver, IntentUtils.createIntentFilter("ACTION_ACCOUNT_INFO_SUCCESS", "ACTION_ACCOUNT_INFO_FAIL"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume picks up a phone number saved while the fragment was in the
        // background.
        loadAccountUid();
    }

    @Override
    public void initListener() {
        binding.tvVerifiedName.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_verified_name:
                openVerifyName();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (accountReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(accountReceiver);
        }
    }

    //加载帐号和uid
    private void loadAccountUid() {
        // Reads the "phonenum" preference, which defaults to empty; in that case the label keeps
        // its layout text and only an error is logged.
        uid = Preferences.getString("phonenum", "");
        LogWriter.getInstance().debugWithTag("Account", "account uid -> " + uid);

        if (!TextUtils.isEmpty(uid)) {
            // The label resource is set first and the number appended, so a stored "12345" is
            // shown as the label text followed by two spaces and 12345.
            binding.tvAccount.setText(R.string.account_colon);
            binding.tvAccount.append("  " + uid);
        } else {
            LogWriter.getInstance().errorWithTag("Account", "get account uid empty");
        }
    }

    private void openVerifyName() {
        Intent intent = new Intent(getActivity(), VerifyNameActivity.class);
        // Before any success broadcast this sends -1 and an empty result.
        intent.putExtra("realauth_state", realauthState);
        intent.putExtra("realauth_result", realauthResult);
        startActivity(intent);
    }


    private void updateRealauthState(UserAccountInfoBean.ActInfoBean actInfo) {
        // A null bean leaves both fields and the badge unchanged, so the last known state stays on
        // screen.
        if (actInfo == null) {
            return;
        }
        realauthState = actInfo.getRealauthState();
        realauthResult = actInfo.getRealauthResult();

        // A state outside 0–3 is still stored and forwarded on click, but the badge keeps its
        // previous look.
        if (realauthState == 0) {
            binding.tvVerifiedName.setTextColor(getResources().getColor(R.color.not_verify));
            binding.tvVerifiedName.setText(R.string.not_verified_name);
            binding.tvVerifiedName.setBackgroundResource(R.drawable.shape_verify_not);
        } else if (realauthState == 1) {
            binding.tvVerifiedName.setTextColor(getResources().getColor(R.color.is_verifing));
            binding.tvVerifiedName.setText(R.string.is_verifing);
            binding.tvVerifiedName.setBackgroundResource(R.drawable.shape_verifing);
        } else if (realauthState == 2) {
            binding.tvVerifiedName.setTextColor(getResources().getColor(R.color.verify_fail));
            binding.tvVerifiedName.setText(R.string.verify_name_fail);
            binding.tvVerifiedName.setBackgroundResource(R.drawable.shape_verify_fail);
        } else if (realauthState == 3) {
            binding.tvVerifiedName.setTextColor(getResources().getColor(R.color.verified_name));
            binding.tvVerifiedName.setText(R.string.has_verified_name);
            binding.tvVerifiedName.setBackgroundResource(R.drawable.shape_verified_name);
        }
    }

    private void handleAccountInfoFail(Intent intent) {
        // Broadcasts can arrive while the fragment is detached, and getResources would then throw,
        // so these are ignored.
        if (!isAdded()) {
            return;
        }
        if (IntentUtils.hasExtra(intent, "ACTION_ACCOUNT_INFO_KEY_FAIL")) {
            String message = intent.getStringExtra("ACTION_ACCOUNT_INFO_KEY_FAIL");
            LogWriter.getInstance().error("account info request error:" + message);
        }

        // Because null is a no-op, a failed request never clears a status that was shown earlier.
        updateRealauthState(null);
    }

    private void handleAccountInfoSuccess(Intent intent) {
        if (!isAdded()) {
            return;
        }
        if (IntentUtils.hasExtra(intent, "ACTION_ACCOUNT_INFO_KEY_ACT")) {
            UserAccountInfoBean.ActInfoBean actInfoBean = intent.getParcelableExtra("ACTION_ACCOUNT_INFO_KEY_ACT");
            updateRealauthState(actInfoBean);
        } else {
            // A success without the bean extra is treated like a failure and keeps the previous
            // status.
            updateRealauthState(null);
        }
    }

    private class AccountInfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "ACTION_ACCOUNT_INFO_SUCCESS":
                    handleAccountInfoSuccess(intent);
                    break;
                case "ACTION_ACCOUNT_INFO_FAIL":
                    handleAccountInfoFail(intent);
                    break;
            }
        }
    }
}
