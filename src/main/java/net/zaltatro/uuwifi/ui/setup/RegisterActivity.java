/*
 * Drives the phone-number step shared by sign-up and password recovery. It collects a phone
 * number, an optional country from a picker and an optional parent ID that is typed or scanned,
 * and keeps the Next button enabled only for a plausible number length. On Next it may first run
 * an app-creation request, then validates the input and shows a confirmation dialog; confirming
 * sends either an SMS request or a registration request. Outcomes arrive as local broadcasts
 * handled by an inner receiver, and a successful registration opens the verification screen.
 * Resource booleans decide which rows appear and which branches run, while phonenum, countryCode
 * and parentId carry state from validation to that final hand-off.
 */
package net.zaltatro.uuwifi.ui.setup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.zaltatro.app.bean.CountryBean;
import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.app.log.LogWriter;
import net.zaltatro.app.util.IntentUtils;
import net.zaltatro.app.util.LoadingDialog;
import net.zaltatro.app.util.Preferences;
import net.zaltatro.app.util.StatusBarUtil;
import net.zaltatro.app.util.TipDialog;
import net.zaltatro.app.util.ToastUtil;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.SplashNavigator;
import net.zaltatro.uuwifi.account.AccountApi;
import net.zaltatro.uuwifi.account.ShopClient;
import net.zaltatro.uuwifi.ui.activity.WebActivity;

import org.xutils.x;
import org.xutils.view.annotation.ViewInject;

/**
 * @类描述: 注册页面
 */

public class RegisterActivity extends BaseActivity implements TextWatcher,
        View.OnClickListener, View.OnFocusChangeListener {
    @ViewInject(R.id.iv_left)
    private ImageView backIcon;
    @ViewInject(R.id.ll_parent_num)
    private LinearLayout parentNumLayout;
    @ViewInject(R.id.ll_parent)
    private LinearLayout parentLayout;
    @ViewInject(R.id.et_parent)
    private EditText parentEdit;
    @ViewInject(R.id.iv_parent)
    private ImageView parentClearIcon;
    @ViewInject(R.id.ll_phone)
    private LinearLayout phoneLayout;
    @ViewInject(R.id.et_phone)
    private EditText phoneEdit;
    @ViewInject(R.id.iv_phone)
    private ImageView phoneClearIcon;
    @ViewInject(R.id.tv_register_attendant_detail)
    private TextView attendantDetailText;
    @ViewInject(R.id.iv_register_agreeprotocol)
    private ImageView agreeProtocolIcon;
    @ViewInject(R.id.bt_register_next)
    private Button nextButton;
    @ViewInject(R.id.tv_register_login)
    private TextView loginText;
    @ViewInject(R.id.tv_register_topic)
    private TextView topicText;
    @ViewInject(R.id.iv_scan)
    private ImageView scanIcon;
    @ViewInject(R.id.ll_country_container)
    private LinearLayout countryContainer;
    @ViewInject(R.id.tv_country_selected)
    private TextView countrySelectedText;
    @ViewInject(R.id.tv_title)
    private TextView titleText;

    private AccountApi registerPresenter;
    private ShopClient shopPresenter;

    /**
     * Captured only in sendVerifyCode after trimming; that same value is sent when the dialog is
     * confirmed and is forwarded to VerificationActivity.
     */
    private String phonenum = "";
    /**
     * The default 86 pairs with isChinaNumber being true, and both change together only in
     * onCountrySelected, so until a country is picked the 11-digit rule applies.
     */
    private int countryCode = 86;
    private String parentId = "";

    /**
     * Starts as agreed; the checkbox icon toggles it, and sendVerifyCode stops with a toast while
     * it is false.
     */
    private boolean agreeProtocol = true;
    private boolean isChinaNumber = true;

    /**
     * Registered in onResume and unregistered in onPause, so results broadcast while the screen is
     * paused do not reach it.
     */
    private BroadcastReceiver actionReceiver = new ActionReceiver();

    @Override
    protected void initParams(Bundle arg0) {
        // The status bar colour is only changed on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setStatusBarColor(this,
                    getResources().getColor(R.color.colorTitleColor));
        }
        setContentView(R.layout.activity_resister);
        // Injection runs after setContentView because it looks up the annotated IDs in the
        // inflated layout.
        x.view().inject(this);
    }

    @Override
    protected void initView() {
        backIcon.setImageResource(R.drawable.icon_common_back);
        titleText.setText(R.string.register);

        // Next stays disabled until updateNextButton sees a phone length that fits the current
        // country rule.
        nextButton.setEnabled(false);

        // containPhone only controls whether the country row responds to taps, while needCountry
        // separately hides it, so a visible row can still ignore taps.
        if (getResources().getBoolean(R.bool.containPhone)) {
            countryContainer.setEnabled(true);
        } else {
            countryContainer.setEnabled(false);
        }

        if (getResources().getBoolean(R.bool.needParent)) {
            parentNumLayout.setVisibility(View.VISIBLE);
        } else {
            parentNumLayout.setVisibility(View.GONE);
        }

        if (getResources().getBoolean(R.bool.needCountry)) {
            countryContainer.setVisibility(View.VISIBLE);
        } else {
            countryContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData(Bundle arg0) {
        Intent intent = getIntent();
        // The extra is compared with RegisterType.toString(), that is "pwd" or "register"; a
        // missing or other value keeps the title and parent-row visibility set in initView.
        if (IntentUtils.hasExtra(intent, "register_or_forgetpwd_type")) {
            String type = intent.getStringExtra(
                    "register_or_forgetpwd_type");
            if (!TextUtils.isEmpty(type)) {
                if (type.equals(RegisterType.TYPE_FORGET_PWD.toString())) {
                    titleText.setText(R.string.retrieve_password);
                    // Hiding the parent row here also makes sendVerifyCode skip the parent-ID
                    // check, so recovery never asks for one.
                    parentNumLayout.setVisibility(View.GONE);
                } else if (type.equals(RegisterType.TYPE_REGISTER.toString())) {
                    titleText.setText(R.string.register);
                    if (getResources().getBoolean(R.bool.needParent)) {
                        parentNumLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        if (IntentUtils.hasExtra(intent, "register_or_forgetpwd_phone")) {
            String phone = intent.getStringExtra(
                    "register_or_forgetpwd_phone");
            if (!TextUtils.isEmpty(phone)) {
                // The cursor goes to the end of the prefilled number, and the button is
                // re-evaluated so that, for example, a prefilled 11-digit number enables Next
                // straight away.
                phoneEdit.setText(phone);
                phoneEdit.setSelection(phone.length());
                updateNextButton();
            }
        }

        registerPresenter = new AccountApi();
        shopPresenter = new ShopClient();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The four actions match the cases in ActionReceiver.onReceive; a broadcast with any other
        // action is not delivered here.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                actionReceiver,
                IntentUtils.createIntentFilter(
                        "ACTION_CREATE_APP_SUCCESS",
                        "ACTION_CREATE_APP_FAIL",
                        "ACTION_REGISTER_APP_SUCCESS",
                        "ACTION_REGISTER_APP_FAIL"
                ));
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (actionReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (actionReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
        }
    }

    @Override
    protected void initListener() {
        // Every click is routed to the single onClick switch, which dispatches on the view ID.
        backIcon.setOnClickListener(this);
        attendantDetailText.setOnClickListener(this);
        topicText.setOnClickListener(this);
        loginText.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        phoneClearIcon.setOnClickListener(this);
        scanIcon.setOnClickListener(this);
        agreeProtocolIcon.setOnClickListener(this);
        countryContainer.setOnClickListener(this);

        // Both fields share one focus listener and one text watcher, and each callback recomputes
        // the state of both fields rather than only the field that changed.
        phoneEdit.setOnFocusChangeListener(this);
        parentEdit.setOnFocusChangeListener(this);

        phoneEdit.addTextChangedListener(this);
        parentEdit.addTextChangedListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1002: country picker, 1003: scanner
        if (requestCode == 1002) {
            // Only a non-null CountryBean in extra_country_bean changes the country; otherwise the
            // current name and code stay as they were.
            CountryBean bean = null;
            if (IntentUtils.hasExtra(data,
                    "extra_country_bean")) {
                bean = (CountryBean) data.getSerializableExtra(
                        "extra_country_bean");
            }
            if (bean != null) {
                onCountrySelected(bean);
            }
        } else if (requestCode == 1003) {
            if (IntentUtils.hasExtra(data, "SCAN_RESULT")) {
                String result = data.getStringExtra("SCAN_RESULT");
                LogWriter.getInstance().debugWithTag("BaseActivity",
                        "scan result -> " + result);
                // Setting the scanned text fires the text watcher, which refreshes the clear icons
                // and the Next button.
                parentEdit.setText(result);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Both helpers recompute from the current field contents, so neither depends on the other
        // having run first.
        updateClearIcons();
        updateNextButton();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        updateFocusSelection();
        updateClearIcons();
    }

    @Override
    public void onPositiveClick(int type) {
        // 1001: phone number confirmation dialog
        if (type == 1001) {
            // The loading dialog opened here is closed by the register success or failure handler;
            // showShop switches the request to ShopClient.requestSms. Both use the phonenum,
            // countryCode and parentId stored by sendVerifyCode.
            LoadingDialog.getInstance().show();
            if (getResources().getBoolean(R.bool.showShop)) {
                shopPresenter.requestSms(phonenum);
            } else {
                registerPresenter.registerApp(countryCode, phonenum, parentId);
            }
        }
    }

    @Override
    public void onNegativeClick(int type) {

    }

    private void updateClearIcons() {
        // A clear icon shows only while its field is focused and holds non-whitespace text, so a
        // field containing only "   " keeps it hidden.
        if (phoneEdit.isFocused() && phoneEdit.getText().toString().trim().length() > 0) {
            phoneClearIcon.setVisibility(View.VISIBLE);
        } else {
            phoneClearIcon.setVisibility(View.GONE);
        }
        if (parentEdit.isFocused() && parentEdit.getText().toString().trim().length() > 0) {
            parentClearIcon.setVisibility(View.VISIBLE);
        } else {
            parentClearIcon.setVisibility(View.GONE);
        }
    }

    private void updateFocusSelection() {
        // Clearing first leaves at most the focused field's row selected after the checks below.
        clearSelection();
        if (phoneEdit.isFocused()) {
            phoneLayout.setSelected(true);
        }
        if (parentEdit.isFocused()) {
            parentLayout.setSelected(true);
        }
    }

    private void clearSelection() {
        phoneLayout.setSelected(false);
        parentLayout.setSelected(false);
    }

    private void onCountrySelected(CountryBean bean) {
        countrySelectedText.setText(bean.getName());
        countryCode = bean.getCode();
        // This flag decides both the Next length rule and which confirmation message
        // sendVerifyCode uses.
        isChinaNumber = bean.getCode() == 86;

        // Re-checked because the length rule may change: "12345678" enables Next under code 44 (8
        // > 5) but disables it under 86, which needs exactly 11.
        updateNextButton();
    }

    private void setAgreeIcon(boolean agree) {
        agreeProtocolIcon.setImageResource(agree ?
                R.drawable.icon_common_square_selected :
                R.drawable.icon_common_square_unselected);
    }

    private void sendVerifyCode() {
        // A code of -1 taken from a picked CountryBean stops the flow with a toast before any
        // other check runs.
        if (countryCode == -1) {
            ToastUtil.showShortText(getString(R.string.activity_help_forgetpwd_tip2));
            return;
        }
        // Checks run in a fixed order (country, agreement, phone, parent ID), and each failure
        // shows its own toast and returns, so only the first failing check is reported.
        if (!agreeProtocol) {
            ToastUtil.showShortText(getString(R.string.actvity_register_net_tip13));
            return;
        }

        // Stored before the parent-ID check, so this field is updated even when that later check
        // stops the flow.
        phonenum = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phonenum)) {
            ToastUtil.showShortText(getString(R.string.activity_register_phonenone));
            return;
        }

        // parentId stays "" when needParent is off or the row is hidden (forgot password), and
        // that empty value is what gets sent and forwarded.
        if (getResources().getBoolean(R.bool.needParent) && parentNumLayout.getVisibility() == View.VISIBLE) {
            parentId = parentEdit.getText().toString().trim();
            if (TextUtils.isEmpty(parentId)) {
                ToastUtil.showShortText(getString(R.string.empty_parent_id));
                return;
            }
        }
        String text = null;

        // With needCountryCode on, country code 44 and phone "12345678", the dialog shows
        // "+4412345678"; with it off, only "12345678" is shown.
        if (getResources().getBoolean(R.bool.needCountryCode)) {
            text = "+" + countryCode + phonenum;
        } else {
            text = phonenum;
        }

        String message;
        // Code 86 uses the first message text and every other code uses the second; both are
        // followed by the number on a new line.
        if (isChinaNumber) {
            message = getResources()
                    .getString(R.string.actvity_register_dialog_msg1) + "\n" + text;
        } else {
            message = getResources()
                    .getString(R.string.actvity_register_dialog_msg7) + "\n" + text;
        }

        // The tag 1001 routes the dialog's confirm button back to the matching branch in
        // onPositiveClick.
        TipDialog.getInstance().showMessage(message, 1001);
    }

    /**
     * The trimmed length must be exactly 11 for code 86, and at least 6 (more than 5) for any
     * other code; "12345" therefore keeps Next disabled abroad.
     */
    private void updateNextButton() {
        String phone = phoneEdit.getText().toString().trim();
        if (isChinaNumber) {
            if (phone.length() == 11) {
                nextButton.setEnabled(true);
            } else {
                nextButton.setEnabled(false);
            }
        } else {
            if (phone.length() > 5) {
                nextButton.setEnabled(true);
            } else {
                nextButton.setEnabled(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The back icon and the login link behave the same way: both open LoginActivity and finish
        // this screen.
        switch (v.getId()) {
            case R.id.ll_country_container:
                openCountryList();
                break;
            case R.id.iv_phone:
                phoneEdit.setText("");
                break;
            case R.id.iv_scan:
                // Request code 1003 sends the scanner result to onActivityResult, which writes it
                // into the parent-ID field.
                SplashNavigator.get().navigate(this, 1003);
                break;
            case R.id.bt_register_next:
                onNextClicked();
                break;
            case R.id.tv_register_login:
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;
            case R.id.tv_register_topic:
                // The help page URL comes from Preferences under "help_url" and falls back to the
                // bundled help.html asset.
                startActivity(new Intent(this, WebActivity.class).putExtra("EXTRA_WEB_URL", Preferences.getString("help_url", "file:///android_asset/help.html")));
                break;
            case R.id.iv_register_agreeprotocol:
                // Only the flag and its icon change here; the flag is enforced later in
                // sendVerifyCode.
                agreeProtocol = !agreeProtocol;
                setAgreeIcon(agreeProtocol);
                break;
            case R.id.tv_register_attendant_detail:
                startActivity(new Intent(this, TermsOfServiceActivity.class));
                break;
            case R.id.iv_left:
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;
        }
    }

    private void openCountryList() {
        Intent intent = new Intent(this, CountriesListActivity.class);
        // Request code 1002 matches the country-picker branch in onActivityResult.
        startActivityForResult(intent, 1002);
    }

    private void onNextClicked() {
        // App creation runs first only when isNeedInitApp is set and the "is_first_create"
        // preference is not 1; its success broadcast then calls sendVerifyCode, so validation
        // still happens after creation.
        if (Preferences.getInt("is_first_create", 0) != 1 && getResources().getBoolean(R.bool.isNeedInitApp)) {
            LoadingDialog.getInstance().show();
            registerPresenter.createApp();
        } else {
            sendVerifyCode();
        }
    }

    private void onCreateAppFail(Intent intent) {
        LoadingDialog.getInstance().dismiss();
        String reason = null;
        // The reason is logged only when the broadcast carries one; an empty or missing reason
        // falls back to the generic register-failure text.
        if (IntentUtils.hasExtra(intent, "KEY_CREATE_APP")) {
            reason = intent.getStringExtra("KEY_CREATE_APP");
            LogWriter.getInstance().error("login app fail reason:" + reason);
        }
        if (TextUtils.isEmpty(reason)) {
            reason = getString(R.string.fail_to_register);
        }
        // The failure is shown in a dialog, and the user stays on this screen to retry.
        TipDialog.getInstance().showConfirm(reason, "");
    }

    private void onCreateAppSuccess() {
        LoadingDialog.getInstance().dismiss();
        // Validation and the confirmation dialog run only after creation succeeds, with the
        // loading dialog already closed.
        sendVerifyCode();
    }

    private void onRegisterAppFail(Intent intent) {
        LoadingDialog.getInstance().dismiss();
        String reason = null;
        if (IntentUtils.hasExtra(intent, "KEY_REGISTER_APP")) {
            reason = intent.getStringExtra("KEY_REGISTER_APP");
        }
        if (TextUtils.isEmpty(reason)) {
            reason = getString(R.string.verify_code_fail);
        }
        // Logged after the fallback, so the log line always contains some reason text.
        LogWriter.getInstance().error("register app fail reason:" + reason);
        TipDialog.getInstance().showConfirm(reason, "");
    }

    private void onRegisterAppSuccess(Intent intent) {
        LoadingDialog.getInstance().dismiss();
        ToastUtil.showShortText(getString(R.string.verify_code_succss));
        // Forwards the phone, country code and parent ID that sendVerifyCode stored; parentId may
        // be empty when no parent row was required.
        Intent i = new Intent(RegisterActivity.this,
                VerificationActivity.class);
        i.putExtra("EXTRA_PHONE", phonenum);
        i.putExtra("EXTRA_CCODE", countryCode);
        i.putExtra("EXTRA_PARENT_ID", parentId);
        startActivity(i);
        // Finishing removes this screen, so going back from verification does not return here.
        finish();
    }

    private class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the four actions registered in onResume reach this switch, and each one maps to
            // its own handler.
            switch (intent.getAction()) {
                case "ACTION_CREATE_APP_SUCCESS":
                    onCreateAppSuccess();
                    break;
                case "ACTION_CREATE_APP_FAIL":
                    onCreateAppFail(intent);
                    break;
                case "ACTION_REGISTER_APP_SUCCESS":
                    onRegisterAppSuccess(intent);
                    break;
                case "ACTION_REGISTER_APP_FAIL":
                    onRegisterAppFail(intent);
                    break;

            }
        }
    }

    /**
     * Each constant's toString() returns its short code, which initData compares with the
     * "register_or_forgetpwd_type" intent extra.
     */
    public enum RegisterType {
        TYPE_FORGET_PWD("pwd"),
        TYPE_REGISTER("register");

        private String type = "";

        RegisterType(String type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return type;
        }
    }
}
