/*
 * Runs the sign-in screen. Boolean resources decide which fields and links show, and the user
 * signs in either by phone number and password or by the Wx path picked in a spinner. When
 * isRedirectUrl is on, a domain typed into the first field must first be resolved to a company.
 * Requests go out through AccountApi or ShopClient, and their results come back as local
 * broadcasts. A receiver, registered only while the screen is resumed, routes each result to a
 * handler, and the handlers chain the steps: redirect, optional app creation, login, optional
 * auth, then MainActivity. The fields uid, encryptedPwd, countryCode and companyName carry data
 * from one step to the next.
 */
package net.zaltatro.uuwifi.ui.setup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.app.bean.CountryBean;
import net.zaltatro.app.log.LogWriter;
import net.zaltatro.app.util.AppUtil;
import net.zaltatro.app.util.CryptoUtils;
import net.zaltatro.app.util.IntentUtils;
import net.zaltatro.app.util.LoadingDialog;
import net.zaltatro.app.util.Preferences;
import net.zaltatro.app.util.StatusBarUtil;
import net.zaltatro.app.util.TipDialog;
import net.zaltatro.app.util.ToastUtil;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.AppUtils;
import net.zaltatro.uuwifi.UUWiFiDataApplication;
import net.zaltatro.uuwifi.account.AccountApi;
import net.zaltatro.uuwifi.account.ShopClient;
import net.zaltatro.uuwifi.bean.RedirectBean;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.ui.activity.WebActivity;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The activity is its own click, focus, text and spinner listener, so the one instance wired up in
 * initListener handles events from every view; each callback tells views apart by id or by focus.
 */
public class LoginActivity extends BaseActivity implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener,
        AdapterView.OnItemSelectedListener {

    /**
     * Filled by x.view().inject in initParams; every view field is null until that call.
     */
    @ViewInject(R.id.tv_title)
    private TextView titleText;
    @ViewInject(R.id.iv_left)
    private ImageView leftIcon;
    @ViewInject(R.id.tv_company_name)
    private TextView companyNameText;
    @ViewInject(R.id.ll_redirect)
    private LinearLayout redirectContainer;
    @ViewInject(R.id.et_redirect)
    private EditText redirectInput;
    @ViewInject(R.id.iv_redirect)
    private ImageView redirectClearIcon;
    @ViewInject(R.id.ll_login_phonenumber)
    private LinearLayout phoneContainer;
    @ViewInject(R.id.et_login_phonenumber)
    private EditText phoneInput;
    @ViewInject(R.id.iv_actvity_login_phonenumber_deleteall)
    private ImageView phoneClearIcon;
    @ViewInject(R.id.ll_country_container)
    private LinearLayout countryContainer;
    @ViewInject(R.id.tv_country_selected)
    private TextView countryText;
    @ViewInject(R.id.ll_login_pwd)
    private LinearLayout pwdContainer;
    @ViewInject(R.id.et_login_pwd)
    private EditText pwdInput;
    @ViewInject(R.id.iv_actvity_login_pwd_deleteall)
    private ImageView pwdClearIcon;
    @ViewInject(R.id.ll_service_privacy)
    private LinearLayout serviceContainer;
    @ViewInject(R.id.tv_register_attendant_detail)
    private TextView serviceDetailText;
    @ViewInject(R.id.iv_register_agreeprotocol)
    private ImageView agreeIcon;
    @ViewInject(R.id.bt_login_contain)
    private Button loginButton;
    @ViewInject(R.id.tv_register)
    private TextView registerText;
    @ViewInject(R.id.tv_forget_pwd)
    private TextView forgetPwdText;

    @ViewInject(R.id.tv_login_help)
    private TextView loginHelpText;
    @ViewInject(R.id.ll_login_type)
    private LinearLayout loginTypeContainer;
    @ViewInject(R.id.spinner_login)
    private Spinner loginTypeSpinner;
    @ViewInject(R.id.iv_type)
    private ImageView typeIcon;
    @ViewInject(R.id.ll_phone_type)
    private LinearLayout phoneTypeContainer;

    /**
     * True when the picked country code is 86. It switches updateLoginButton between needing
     * exactly 11 characters and needing more than 5.
     */
    private boolean isChinaPhone = true;
    /**
     * Starts true and is toggled by the agree icon. Both the phone and Wx login paths refuse to
     * proceed while it is false.
     */
    private boolean agreeProtocol = true;
    /**
     * Set only by a redirect success that carries a non-null bean. While true, typing no longer
     * sends redirect requests and a login click goes straight to doLogin.
     */
    private boolean redirectResolved = false;
    /**
     * Set by the login click so that the redirect result handlers know to continue into doLogin or
     * show the error; both handlers clear it when they finish.
     */
    private boolean loginRequested = false;
    private AccountApi loginService;
    private ShopClient shopService;
    /**
     * Country prefix for the account id, 86 until a country is picked. For example, 86 and
     * "13912345678" give the uid "8613912345678".
     */
    private int countryCode = 86;
    /**
     * uid and encryptedPwd are assigned only in loginWithPhone. They are reused later by
     * onCreateAppSuccess and onLoginSuccess, so they stay null if no phone login has started.
     */
    private String uid = null;
    private String encryptedPwd = null;
    /**
     * Holds the raw, not URI-decoded, company from the last redirect bean and is passed to
     * authenticate; it is null if no redirect succeeded.
     */
    private String companyName = null;

    private BroadcastReceiver actionReceiver = new LoginActionReceiver();

    @Override
    protected void initParams(Bundle bundle) {
        // Colors the status bar only on API 21 and above, before the layout is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setStatusBarColor(LoginActivity.this, getResources().getColor(R.color.colorTitleColor));
        }
        setContentView(R.layout.activity_login);
        // Must follow setContentView so that the injected ids resolve against the inflated layout.
        x.view().inject(this);
    }

    @Override
    protected void initView() {
        titleText.setText(R.string.login);
        // In redirect mode focus starts on the domain field with its container highlighted;
        // otherwise it starts on the phone field.
        if (getResources().getBoolean(R.bool.isRedirectUrl)) {
            companyNameText.setVisibility(View.VISIBLE);
            redirectContainer.setVisibility(View.VISIBLE);
            countryContainer.setVisibility(View.GONE);
            redirectInput.requestFocus();
            redirectContainer.setSelected(true);
        } else {
            companyNameText.setVisibility(View.INVISIBLE);
            redirectContainer.setVisibility(View.GONE);
            countryContainer.setVisibility(View.VISIBLE);
            phoneInput.requestFocus();
            phoneContainer.setSelected(true);
        }
        // Runs after the branch above, so needCountry has the final say on whether the country
        // picker is visible.
        if (getResources().getBoolean(R.bool.needCountry)) {
            countryContainer.setVisibility(View.VISIBLE);
        } else {
            countryContainer.setVisibility(View.GONE);
        }
        if (getResources().getBoolean(R.bool.containPhone)) {
            countryContainer.setEnabled(true);
        } else
            countryContainer.setEnabled(false);
        // Likewise overrides the company name visibility set in the redirect branch.
        if (getResources().getBoolean(R.bool.needCompanyName)) {
            companyNameText.setVisibility(View.VISIBLE);
        } else {
            companyNameText.setVisibility(View.GONE);
        }
        if (getResources().getBoolean(R.bool.showRegister)) {
            registerText.setVisibility(View.VISIBLE);
            forgetPwdText.setVisibility(View.VISIBLE);
        } else {
            registerText.setVisibility(View.GONE);
            forgetPwdText.setVisibility(View.GONE);
        }

        if (getResources().getBoolean(R.bool.showServiceTerms)) {
            serviceContainer.setVisibility(View.VISIBLE);
        } else {
            serviceContainer.setVisibility(View.GONE);
        }
        if (getResources().getBoolean(R.bool.needHelpUrlFromInterface)) {
            loginHelpText.setVisibility(View.GONE);
        } else
            loginHelpText.setVisibility(View.VISIBLE);

        // With Wx login off, the phone fields are shown outright; with it on, onItemSelected
        // decides their visibility.
        if (getResources().getBoolean(R.bool.needWxLogin)) {
            loginTypeContainer.setVisibility(View.VISIBLE);
        } else {
            loginTypeContainer.setVisibility(View.GONE);
            phoneTypeContainer.setVisibility(View.VISIBLE);
        }

        if (getResources().getBoolean(R.bool.isTest)) {
            redirectInput.setText("8888");
        }
        // Starts disabled; updateLoginButton and onItemSelected are what enable it.
        loginButton.setEnabled(false);
        pwdInput.setTypeface(Typeface.DEFAULT);
        pwdInput.setTransformationMethod(new PasswordTransformationMethod());
    }

    @Override
    protected void initData(Bundle bundle) {
        loginService = new AccountApi();
        shopService = new ShopClient();
        // The entries come from a resource array; onItemSelected treats position 0 as the Wx entry
        // and position 1 as the phone entry.
        String[] spinnerTypeDatas = getResources().getStringArray(R.array.spinner_login_type);
        ArrayAdapter mTypeAdapter = new ArrayAdapter(this, R.layout.item_spinner_textview, spinnerTypeDatas);
        mTypeAdapter.setDropDownViewResource(R.layout.item_spinner_textview);
        loginTypeSpinner.setAdapter(mTypeAdapter);
        loginTypeSpinner.setSelection(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered in onResume and unregistered in onPause, so results broadcast while the
        // screen is paused are not handled here.
        LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver, IntentUtils.createIntentFilter(
                "ACTION_LOGIN_SUCCESS", "ACTION_LOGIN_FAIL"
                , "ACTION_CREATE_APP_SUCCESS", "ACTION_CREATE_APP_FAIL"
                , "ACTION_REDIRECT_FAIL", "ACTION_REDIRECT_SUCCESS"
                , "ACTION_AUTH_SUCCESS", "ACTION_AUTH_FAIL"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (actionReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
        }
    }

    // Dispatches the local login, app creation, redirect and auth results.
    private class LoginActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "ACTION_LOGIN_SUCCESS":
                    onLoginSuccess(intent);
                    break;
                case "ACTION_LOGIN_FAIL":
                    onLoginFail(intent);
                    break;
                case "ACTION_CREATE_APP_SUCCESS":
                    onCreateAppSuccess(intent);
                    break;
                case "ACTION_CREATE_APP_FAIL":
                    onCreateAppFail(intent);
                    break;
                case "ACTION_REDIRECT_FAIL":
                    onRedirectFail(intent);
                    break;
                case "ACTION_REDIRECT_SUCCESS":
                    onRedirectSuccess(intent);
                    break;
                case "ACTION_AUTH_FAIL":
                    onAuthFail(intent);
                    break;
                case "ACTION_AUTH_SUCCESS":
                    onAuthSuccess(intent);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void initListener() {
        leftIcon.setOnClickListener(this);
        registerText.setOnClickListener(this);
        loginHelpText.setOnClickListener(this);
        forgetPwdText.setOnClickListener(this);
        loginTypeSpinner.setOnItemSelectedListener(this);
        agreeIcon.setOnClickListener(this);
        serviceDetailText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        phoneClearIcon.setOnClickListener(this);
        pwdClearIcon.setOnClickListener(this);
        redirectClearIcon.setOnClickListener(this);
        countryContainer.setOnClickListener(this);

        redirectInput.setOnFocusChangeListener(this);
        phoneInput.setOnFocusChangeListener(this);
        pwdInput.setOnFocusChangeListener(this);

        redirectInput.addTextChangedListener(this);
        phoneInput.addTextChangedListener(this);
        pwdInput.addTextChangedListener(this);
    }

    /**
     * Recomputes the highlight and clear icons for all three fields, not only v, since focus
     * leaving one field and entering another both matter.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        updateFocusState();
        updateClearIcons();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        // ignored
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // ignored
    }

    /**
     * Shared by all three fields, so any edit recomputes the button and icons. A redirect lookup
     * is sent only when the domain field has focus, no redirect has resolved yet, the flag is on
     * and the trimmed text has at least 4 characters. Typing "8888" sends the first lookup at the
     * fourth character, and each later edit sends another until one succeeds.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        updateLoginButton();
        updateClearIcons();
        if (redirectInput.isFocused()) {
            if (!redirectResolved) {
                if (getResources().getBoolean(R.bool.isRedirectUrl)) {
                    String domain = redirectInput.getText().toString().trim();
                    if (domain.length() >= 4) {
                        loginService.redirectAccount(domain);
                    }
                }
            }
        }
    }

    @Override
    protected void onLeftFling() {
        super.onLeftFling();
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login_help:
                // Opens the help page whose URL is stored under "help_url", falling back to the
                // bundled asset page.
                Intent helpIntent = new Intent(this, WebActivity.class).putExtra("EXTRA_WEB_URL", Preferences.getString("help_url", "file:///android_asset/help.html"));
                startActivity(helpIntent);
                break;
            case R.id.iv_redirect:
                redirectInput.setText("");
                break;
            case R.id.ll_country_container:
                openCountryPicker();
                break;

            case R.id.iv_actvity_login_phonenumber_deleteall:
                phoneInput.setText("");
                break;

            case R.id.iv_actvity_login_pwd_deleteall:
                pwdInput.setText("");
                break;

            case R.id.tv_register:
                openRegister(RegisterActivity.RegisterType.TYPE_REGISTER.toString());
                break;

            case R.id.bt_login_contain:
                // Set before any request, so that an asynchronous redirect result can tell it came
                // from a login click.
                loginRequested = true;
                if (getResources().getBoolean(R.bool.isRedirectUrl)) {
                    if (!redirectResolved) {
                        // Unlike afterTextChanged, this sends the lookup whatever the domain
                        // length, even when the domain is empty. The result handler then either
                        // calls doLogin or shows the failure.
                        LoadingDialog.getInstance().show();
                        String domain = redirectInput.getText().toString().trim();
                        loginService.redirectAccount(domain);
                    } else {
                        doLogin();
                    }
                } else
                    doLogin();
                break;

            case R.id.tv_forget_pwd:
                openRegister(RegisterActivity.RegisterType.TYPE_FORGET_PWD.toString());
                break;

            case R.id.iv_register_agreeprotocol:
                setAgreeProtocol(!agreeProtocol);
                break;

            case R.id.tv_register_attendant_detail:
                Intent intent = new Intent(this, TermsOfServiceActivity.class);
                startActivity(intent);
                break;

            case R.id.iv_left:
                // With needMustLogin, leaving this screen closes the whole app rather than
                // returning to a previous screen.
                if (getResources().getBoolean(R.bool.needMustLogin)) {
                    finish();
                    UUWiFiDataApplication.exitApp();
                } else {
                    finish();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 1001 matches the request code used in openCountryPicker; other results are ignored.
        if (requestCode == 1001) {
            CountryBean countryBean = null;
            if (IntentUtils.hasExtra(intent, "extra_country_bean")) {
                countryBean = (CountryBean) intent.getSerializableExtra("extra_country_bean");
            }

            if (countryBean != null) {
                applyCountry(countryBean);
            }
        }
    }

    /**
     * For example, a bean with code 1 sets isChinaPhone to false, so a phone number of 6 or more
     * characters enables the button.
     */
    private void applyCountry(CountryBean countryBean) {
        countryText.setText(countryBean.getName());
        countryCode = countryBean.getCode();
        isChinaPhone = countryBean.getCode() == 86;
        updateLoginButton();
    }

    /**
     * A clear icon shows only for the focused field and only when its trimmed text is not empty;
     * fields without focus always hide theirs.
     */
    private void updateClearIcons() {
        if (redirectInput.isFocused() && redirectInput.getText().toString().trim().length() > 0) {
            redirectClearIcon.setVisibility(View.VISIBLE);
        } else {
            redirectClearIcon.setVisibility(View.GONE);
        }
        if (phoneInput.isFocused() && phoneInput.getText().toString().trim().length() > 0) {
            phoneClearIcon.setVisibility(View.VISIBLE);
        } else {
            phoneClearIcon.setVisibility(View.GONE);
        }
        if (pwdInput.isFocused() && pwdInput.getText().toString().trim().length() > 0) {
            pwdClearIcon.setVisibility(View.VISIBLE);
        } else {
            pwdClearIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Clears every highlight first, so at most the container of the focused field stays selected.
     */
    private void updateFocusState() {
        clearFocusSelection();

        if (redirectInput.isFocused()) {
            redirectContainer.setSelected(true);
        }

        if (phoneInput.isFocused()) {
            phoneContainer.setSelected(true);
        }

        if (pwdInput.isFocused()) {
            pwdContainer.setSelected(true);
        }
    }

    /**
     * With Wx login on and the spinner at position 0, no input is needed. Otherwise only the
     * trimmed phone length counts. With country 86, "1391234567" (10 characters) disables the
     * button and one more digit enables it. Any other country needs 6 or more characters.
     */
    private void updateLoginButton() {
        if (getResources().getBoolean(R.bool.needWxLogin) && loginTypeSpinner.getSelectedItemPosition() == 0) {
            loginButton.setEnabled(true);
            return;
        }
        String phoneNumStr = phoneInput.getText().toString().trim();
        if (isChinaPhone) {
            if (phoneNumStr.length() == 11) {
                loginButton.setEnabled(true);
            } else {
                loginButton.setEnabled(false);
            }
        } else {
            if (phoneNumStr.length() > 5) {
                loginButton.setEnabled(true);
            } else {
                loginButton.setEnabled(false);
            }
        }
    }

    /**
     * A null bean hides the name but keeps its space. Otherwise the raw company is stored and the
     * URI-decoded text is shown; for example, "A%20B" displays as "A B".
     */
    private void showCompany(RedirectBean redirectBean) {
        if (redirectBean == null) {
            companyNameText.setVisibility(View.INVISIBLE);
        } else {
            companyName = redirectBean.getCompany();
            companyNameText.setVisibility(View.VISIBLE);
            String companyStr = Uri.decode(redirectBean.getCompany());
            companyNameText.setText(companyStr);
        }
    }

    private void clearFocusSelection() {
        redirectContainer.setSelected(false);
        phoneContainer.setSelected(false);
        pwdContainer.setSelected(false);
    }

    private void openCountryPicker() {
        Intent intent = new Intent(this, CountriesListActivity.class);
        startActivityForResult(intent, 1001);
    }

    /**
     * Passes along the typed phone, untrimmed, only when it is not empty, then finishes this
     * screen.
     */
    private void openRegister(String registerType) {
        Intent intent = new Intent(this, RegisterActivity.class);
        intent.putExtra("register_or_forgetpwd_type", registerType);
        String phone = phoneInput.getText().toString();
        if (!TextUtils.isEmpty(phone)) {
            intent.putExtra("register_or_forgetpwd_phone", phone);
        }

        startActivity(intent);
        finish();
    }

    /**
     * With Wx login off, the spinner is ignored. With it on, position 0 goes to the Wx path and
     * any other position goes to the phone path.
     */
    private void doLogin() {
        if (!getResources().getBoolean(R.bool.needWxLogin)) {
            loginWithPhone();
        } else {
            int pos = loginTypeSpinner.getSelectedItemPosition();
            LogWriter.getInstance().debugWithTag("BaseActivity", "spinner selected position -> " + pos);
            if (pos == 0) {
                loginWithWeixin();
            } else {
                loginWithPhone();
            }
        }
    }

    private void loginWithWeixin() {
        if (!agreeProtocol) {
            ToastUtil.showResourceToast(this, R.string.actvity_login_service, Toast.LENGTH_SHORT);
        } else {
            AppUtils.sendWxAuth(this);
        }
    }

    /**
     * The checks run in order: the country code -1, an empty phone, an empty password, then
     * agreement. The first one that fails shows a toast and nothing is sent.
     */
    private void loginWithPhone() {
        if (countryCode == -1) {
            ToastUtil.showResourceToast(this, R.string.activity_help_forgetpwd_tip2, Toast.LENGTH_SHORT);
        } else {
            String phoneNum = phoneInput.getText().toString().trim();
            if (TextUtils.isEmpty(phoneNum)) {
                String errorPhone = getResources().getString(R.string.actvity_login_phoneerror);
                Toast.makeText(getApplicationContext(), errorPhone, Toast.LENGTH_SHORT).show();
            } else {
                String password = pwdInput.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    ToastUtil.showResourceToast(this, R.string.actvity_login_pwderror, Toast.LENGTH_SHORT);
                } else {
                    if (!agreeProtocol) {
                        ToastUtil.showResourceToast(this, R.string.actvity_login_service, Toast.LENGTH_SHORT);
                    } else {
                        LoadingDialog.getInstance().show();
                        // Formed by string concatenation of the code and the trimmed phone.
                        uid = countryCode + phoneNum;
                        encryptedPwd = CryptoUtils.encrypt(password);
                        // App creation runs first only when is_first_create is not 1 and
                        // isNeedInitApp is set; onCreateAppSuccess then logs in with the stored
                        // uid and encryptedPwd. The shop and old interfaces take the bare phone
                        // and the code separately, while the new login takes the combined uid.
                        boolean isFirstCreateApp = Preferences.getInt("is_first_create", 0) == 1;
                        if (isFirstCreateApp || !getResources().getBoolean(R.bool.isNeedInitApp)) {
                            if (getResources().getBoolean(R.bool.showShop)) {
                                shopService.login(phoneNum, encryptedPwd, String.valueOf(countryCode));
                            } else if (getResources().getBoolean(R.bool.isUseOldInterface)) {
                                loginService.loginOld(phoneNum, encryptedPwd, String.valueOf(countryCode), true);
                            } else {
                                loginService.login(uid, encryptedPwd, String.valueOf(countryCode), true);
                            }
                        } else {
                            loginService.createApp();
                        }
                    }
                }
            }
        }
    }

    /**
     * Keeps the checkbox icon in step with the flag.
     */
    private void setAgreeProtocol(boolean protocol) {
        agreeProtocol = protocol;
        agreeIcon.setImageResource(agreeProtocol ? R.drawable.icon_common_square_selected : R.drawable.icon_common_square_unselected);
    }

    /**
     * Behaves like the title back icon.
     */
    @Override
    public void onBackPressed() {
        if (getResources().getBoolean(R.bool.needMustLogin)) {
            finish();
            UUWiFiDataApplication.exitApp();
        } else {
            finish();
        }
    }

    /**
     * Position 0 hides the phone fields and the register and forgot-password links and enables
     * login at once. Position 1 shows them and disables login until the next edit or country pick
     * runs updateLoginButton, even if a valid number is already typed.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            typeIcon.setImageResource(R.drawable.icon_common_login_wx);
            phoneTypeContainer.setVisibility(View.GONE);
            registerText.setVisibility(View.GONE);
            forgetPwdText.setVisibility(View.GONE);
            loginButton.setEnabled(true);
        } else if (position == 1) {
            typeIcon.setImageResource(R.drawable.icon_common_login_phone);
            phoneTypeContainer.setVisibility(View.VISIBLE);
            registerText.setVisibility(View.VISIBLE);
            forgetPwdText.setVisibility(View.VISIBLE);
            loginButton.setEnabled(false);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * The last step of the chain: it opens the main screen and removes this one.
     */
    private void onAuthSuccess(Intent intent) {
        LoadingDialog.getInstance().dismiss();
        Intent mainIntent = new Intent(this, MainActivity.class);
        startActivity(mainIntent);
        finish();
    }

    /**
     * Without the extra, only the loading dialog is dismissed and no message is shown.
     */
    private void onAuthFail(Intent intent) {
        LoadingDialog.getInstance().dismiss();
        if (IntentUtils.hasExtra(intent, "KEY_ACTION_AUTH")) {
            String reason = intent.getStringExtra("KEY_ACTION_AUTH");
            LogWriter.getInstance().error("login auth fail reason:" + reason);
            if (TextUtils.isEmpty(reason)) {
                reason = getString(R.string.auth_fail);
            }
            TipDialog.getInstance().showConfirm(reason, "");
        }
    }

    private void onCreateAppFail(Intent intent) {
        LoadingDialog.getInstance().dismiss();
        if (IntentUtils.hasExtra(intent, "KEY_CREATE_APP")) {
            String reason = intent.getStringExtra("KEY_CREATE_APP");
            LogWriter.getInstance().error("login app fail reason:" + reason);
            if (TextUtils.isEmpty(reason)) {
                reason = getString(R.string.fail_to_login_try_again);
            }
            TipDialog.getInstance().showConfirm(reason, "");
        }
    }

    /**
     * The second step after app creation. The loading dialog stays up, since the login result
     * handlers dismiss it. This always uses loginService.login with the combined uid, whatever the
     * shop or old-interface flags say.
     */
    private void onCreateAppSuccess(Intent intent) {
        loginService.login(uid, encryptedPwd, String.valueOf(countryCode), true);
    }

    private void onLoginFail(Intent intent) {
        LoadingDialog.getInstance().dismiss();
        // Without the extra, the failure only dismisses the loading dialog.
        if (IntentUtils.hasExtra(intent, "KEY_ACTION_LOGIN")) {
            String reason = intent.getStringExtra("KEY_ACTION_LOGIN");
            LogWriter.getInstance().error("login app fail reason:" + reason);
            // AccountApi sends the code's text (AppUtils.getErrorMessage), not the code, so the
            // texts of 121 and 122 are matched too. A "121" reason clears both fields; "122"
            // clears only the password.
            if (reason.contains("121") || reason.equals(AppUtils.getErrorMessage(121))) {
                phoneInput.setText("");
                pwdInput.setText("");
                TipDialog.getInstance().showConfirm(getString(R.string.actvity_login_tip121), "");
            } else if (reason.contains("122") || reason.equals(AppUtils.getErrorMessage(122))) {
                pwdInput.setText("");
                TipDialog.getInstance().showConfirm(getString(R.string.actvity_login_tip122), "");
            } else if (reason.contains("401")) {
                TipDialog.getInstance().showConfirm(getString(R.string.activity_login_tip124), "");
            } else if (!TextUtils.isEmpty(reason)) {
                TipDialog.getInstance().showConfirm(reason, "");
            } else {
                String error = getString(R.string.fail_to_login_try_again);
                TipDialog.getInstance().showConfirm(error, "");
            }
        }
    }

    /**
     * When isAuth is set, the loading dialog stays up through authenticate, and onAuthSuccess or
     * onAuthFail finishes the flow. companyName is null if no redirect succeeded.
     */
    private void onLoginSuccess(Intent intent) {
        if (!getResources().getBoolean(R.bool.isAuth)) {
            LoadingDialog.getInstance().dismiss();
            Intent mainIntent = new Intent(this, MainActivity.class);
            startActivity(mainIntent);
            finish();
        } else {
            loginService.authenticate(
                    uid,
                    encryptedPwd,
                    String.valueOf(countryCode),
                    companyName,
                    AppUtil.getAppSuffix()
            );
        }
    }

    /**
     * A non-null bean marks the redirect resolved and, if login was clicked, continues straight
     * into doLogin. A null bean leaves the redirect unresolved and hides the company.
     */
    private void onRedirectSuccess(Intent intent) {
        LoadingDialog.getInstance().dismiss();
        if (IntentUtils.hasExtra(intent, "KEY_ACTION_REDIRECT")) {
            RedirectBean redirectBean = intent.getParcelableExtra("KEY_ACTION_REDIRECT");
            showCompany(redirectBean);
            if (redirectBean != null) {
                redirectResolved = true;
                if (loginRequested)
                    doLogin();
            } else
                redirectResolved = false;
        }

        // Cleared in every case, including a missing extra, so a later background lookup from
        // typing cannot trigger a login.
        if (loginRequested) {
            loginRequested = false;
        }
    }

    /**
     * Any failure resets the redirect state, so typing sends lookups again.
     */
    private void onRedirectFail(Intent intent) {
        LoadingDialog.getInstance().dismiss();
        redirectResolved = false;
        if (IntentUtils.hasExtra(intent, "KEY_ACTION_REDIRECT")) {
            String reason = intent.getStringExtra("KEY_ACTION_REDIRECT");
            LogWriter.getInstance().error("login redirect fail reason:" + reason);
            if (TextUtils.isEmpty(reason)) {
                reason = getString(R.string.request_redirect_url_fail);
            }

            // Failures from background lookups while typing are only logged; the dialog appears
            // only when the user clicked login.
            if (loginRequested) {
                TipDialog.getInstance().showConfirm(reason, "");
            }
        }

        if (loginRequested) {
            loginRequested = false;
        }
    }
}
