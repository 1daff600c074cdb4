/*
 * Lets the user choose a new password, checks it locally, then sends a password change through
 * ShopClient or AccountApi, picked by the showShop resource flag. The phone number and country
 * code come in as intent extras. Results arrive only as local broadcasts, which ActionReceiver
 * routes to the handle* methods. A failed change shows a dialog; a successful one opens tip dialog
 * 7 and a countdown, and either the countdown ending or the dialog button calls doRegister to log
 * in with the new password. Login broadcasts then open MainActivity or LoginActivity and finish
 * this screen.
 */
package net.zaltatro.uuwifi.ui.setup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.app.log.LogWriter;
import net.zaltatro.app.util.DigitUtil;
import net.zaltatro.app.util.CryptoUtils;
import net.zaltatro.app.util.IntentUtils;
import net.zaltatro.app.util.LoadingDialog;
import net.zaltatro.app.util.Preferences;
import net.zaltatro.app.util.StatusBarUtil;
import net.zaltatro.app.util.TipDialog;
import net.zaltatro.app.util.ToastUtil;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.account.AccountApi;
import net.zaltatro.uuwifi.account.ShopClient;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.ui.activity.WebActivity;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SetPasswordActivity extends BaseActivity {

    @ViewInject(R.id.ib_set_password_back)
    private ImageButton backButton;
    @ViewInject(R.id.ll_setpassword_pwd)
    LinearLayout pwdContainer;
    @ViewInject(R.id.et_setpassword_pwd)
    EditText pwdInput;
    @ViewInject(R.id.iv_setpassword_pwd_deleteall)
    ImageView pwdClearIcon;
    @ViewInject(R.id.ll_setpassword_pwd_again)
    LinearLayout pwdAgainContainer;
    @ViewInject(R.id.et_setpassword_pwd_again)
    EditText pwdAgainInput;
    @ViewInject(R.id.iv_setpassword_pwd_again_deleteall)
    ImageView pwdAgainClearIcon;
    @ViewInject(R.id.bt_setpassword_contain)
    Button submitButton;
    @ViewInject(R.id.iv_register_agreeprotocol)
    ImageView agreeIcon;
    @ViewInject(R.id.tv_register_attendant_detail)
    TextView termsText;
    @ViewInject(R.id.tv_register_login)
    TextView loginLinkText;
    @ViewInject(R.id.tv_login_help)
    TextView loginHelpText;
    /**
     * Read from EXTRA_PHONE and left null when that extra is absent; shop login sends it alone,
     * account login prefixes it with countryCode.
     */
    private String phonenum;
    /**
     * Stays at the int field default of 0 when EXTRA_CCODE is absent, so doRegister would then
     * build a username starting with "0".
     */
    private int countryCode;
    /**
     * Starts true and only drives which checkbox image agreeIcon shows through setAgreeProtocol.
     */
    private boolean agreeProtocol = true;
    /**
     * Created with the activity so the same instance can be registered in initData and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver actionReceiver = new SetPasswordActivity.ActionReceiver();
    private AccountApi registerPresenter;
    private ShopClient shopPresenter;
    private CountDownTimer countDownTimer;
    /**
     * Holds the confirmation text, then its encrypted form, once submit passes validation;
     * doRegister logs in with this value, so login depends on submit having run first.
     */
    private String newPassword;

    @Override
    protected void initParams(Bundle bundle) {
        // The status bar color call is guarded to Lollipop and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorTitleColor));
        }
        setContentView(R.layout.activity_setpassword);
        // Injection runs after setContentView so the @ViewInject ids resolve against the inflated
        // layout; every listener in initListener depends on these fields being set.
        x.view().inject(this);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initData(Bundle bundle) {
        Intent intent = getIntent();
        if (IntentUtils.hasExtra(intent, "EXTRA_PHONE")) {
            phonenum = intent.getStringExtra("EXTRA_PHONE");
        }
        if (IntentUtils.hasExtra(intent, "EXTRA_CCODE")) {
            countryCode = intent.getIntExtra("EXTRA_CCODE", -1);
        }
        // Counts down before logging in with the new password
        countDownTimer = new ResendCountDown(3300, 1000);

        // Every server result reaches this screen through these four broadcasts, so the receiver
        // must be registered before submit is possible; onDestroy removes it.
        LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver, IntentUtils
                .createIntentFilter(
                        "ACTION_LOGIN_FAIL",
                        "ACTION_LOGIN_SUCCESS",
                        "ACTION_ALTER_PWD_SUCCESS",
                        "ACTION_ALTER_PWD_FAIL"));
        registerPresenter = new AccountApi();
        shopPresenter = new ShopClient();
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // One listener serves both password fields by switching on the view id: gaining focus
        // highlights the container and shows the clear icon only if the trimmed text is non-empty,
        // and losing focus always hides the icon.
        View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                switch (v.getId()) {

                    case R.id.et_setpassword_pwd:
                        if (hasFocus) {
                            pwdContainer.setBackgroundResource(R.drawable.bg_et_selected);
                            if (pwdInput.getText().toString().trim().length() > 0) {
                                pwdClearIcon.setVisibility(View.VISIBLE);
                            } else {
                                pwdClearIcon.setVisibility(View.GONE);
                            }
                        } else {
                            pwdContainer.setBackgroundResource(R.drawable.bg_et_unselected);
                            pwdClearIcon.setVisibility(View.GONE);
                        }
                        break;
                    case R.id.et_setpassword_pwd_again:
                        if (hasFocus) {
                            pwdAgainContainer.setBackgroundResource(R.drawable.bg_et_selected);
                            if (pwdAgainInput.getText().toString().trim().length() > 0) {
                                pwdAgainClearIcon.setVisibility(View.VISIBLE);
                            } else {
                                pwdAgainClearIcon.setVisibility(View.GONE);
                            }
                        } else {
                            pwdAgainContainer.setBackgroundResource(R.drawable.bg_et_unselected);
                            pwdAgainClearIcon.setVisibility(View.GONE);
                        }
                        break;
                }
            }
        };
        pwdInput.setOnFocusChangeListener(focusListener);
        pwdAgainInput.setOnFocusChangeListener(focusListener);

        pwdInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text is trimmed, so a field holding only spaces keeps its clear icon hidden.
                if (pwdInput.getText().toString().trim().length() > 0) {
                    pwdClearIcon.setVisibility(View.VISIBLE);
                } else {
                    pwdClearIcon.setVisibility(View.GONE);
                }

            }
        });

        pwdAgainInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                if (pwdAgainInput.getText().toString().trim().length() > 0) {
                    pwdAgainClearIcon.setVisibility(View.VISIBLE);

                    // The submit button is restyled only when both trimmed fields are non-empty
                    // and equal, e.g. "abc123" and "abc123 " match after trimming.
                    if (pwdInput.getText().toString().trim().length() != 0
                            && s.length() > 0
                            && pwdInput.getText().toString().trim()
                            .equals(pwdAgainInput.getText().toString().trim())) {
                        submitButton.setBackgroundResource(R.drawable.shape_recharge_btn);
                    }
                    LogWriter.getInstance().debug("UUWIFI SetPasswordActivity 181 iv_setpassword_pwd_again_deleteall");
                } else {
                    LogWriter.getInstance().debug("UUWIFI SetPasswordActivity 183 iv_setpassword_pwd_again_deleteall");
                    pwdAgainClearIcon.setVisibility(View.GONE);
                }
            }
        });
        // Checks run in a fixed order (empty, length, characters, match) and the first failure
        // shows its toast and returns before any network call.
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String password = pwdInput.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    ToastUtil.showResourceToast(SetPasswordActivity.this, R.string.activity_setpassword_tip1, 0);
                    return;
                }
                // Length is counted after trimming and must be 6 to 20, so "abc12" (5) or a
                // 21-character entry shows tip2.
                if (password.length() < 6 || password.length() > 20) {
                    ToastUtil.showResourceToast(SetPasswordActivity.this, R.string.activity_setpassword_tip2, 0);
                    return;
                }

                // Only ASCII letters and digits pass, so "abc_123" is rejected; the pattern's "*"
                // would accept an empty string, but that case was already rejected above.
                if (!DigitUtil.matches("[A-Za-z0-9]*", password)) {
                    ToastUtil.showShortResource(R.string.pwd_contain_letter_number);
                    return;
                }
                // The confirmation is trimmed before comparison, the same way as the first field.
                newPassword = pwdAgainInput.getText().toString().trim();
                if (!password.equals(newPassword)) {
                    ToastUtil.showResourceToast(SetPasswordActivity.this, R.string.activity_setpassword_tip4, 0);
                    return;
                }

                // The confirmation equals a non-empty password at this point, so newPassword
                // always ends up holding the encrypted text here.
                if (!TextUtils.isEmpty(newPassword)) {
                    newPassword = CryptoUtils.encrypt(newPassword);
                }
                // The loading dialog stays up until one of the broadcast handlers dismisses it.
                LoadingDialog.getInstance().show();
                // The stored "pwd" preference is sent as the old password, with an empty string as
                // the default.
                String oldPwd = Preferences.getString("pwd", "");
                // The same showShop flag selects the client in doRegister, so the change and the
                // later login go through the same client.
                if (getResources().getBoolean(R.bool.showShop)) {
                    shopPresenter.alterPassword(oldPwd, newPassword);
                } else {
                    registerPresenter.alterPassword(oldPwd, newPassword);
                }
            }
        });

        agreeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAgreeProtocol(!agreeProtocol);
            }
        });

        termsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SetPasswordActivity.this, TermsOfServiceActivity.class);
                startActivity(intent);
            }
        });

        loginLinkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SetPasswordActivity.this, LoginActivity.class);
                startActivity(intent);
                // Finishing here keeps this screen from staying under the login screen on the back
                // stack.
                finish();
            }
        });

        loginHelpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no stored "help_url" preference the page falls back to the help file
                // bundled in the app assets.
                Intent intent = new Intent(SetPasswordActivity.this, WebActivity.class).putExtra("EXTRA_WEB_URL", Preferences.getString("help_url", "file:///android_asset/help.html"));
                startActivity(intent);
            }
        });
    }

    private void setAgreeProtocol(boolean agreeProtocol) {
        this.agreeProtocol = agreeProtocol;
        // Keeps the field and the checkbox image in step; the icon click passes the negation of
        // the current value.
        agreeIcon.setImageResource(this.agreeProtocol ? R.drawable.icon_common_square_selected : R.drawable.icon_common_square_unselected);
    }

    private void startCountDown() {
        // Dialog id 7 ties this dialog to the case in onPositiveClick; the countdown then rewrites
        // its message on each tick.
        TipDialog.getInstance().showOneButton(getString(R.string.activity_setpassword_tip5), 7, getResources().getString(R.string.activity_country_btn));
        if (countDownTimer != null) {
            countDownTimer.start();
        }
    }

    private void doRegister() {
        // int plus String concatenates, e.g. countryCode 44 and phonenum "5551234" give
        // "445551234" for the account login.
        String username = countryCode + phonenum;
        String pwd = newPassword;
        LoadingDialog.getInstance().show();
        if (getResources().getBoolean(R.bool.showShop)) {
            // The shop client gets the bare number and the country code as separate arguments
            // instead of the combined username.
            shopPresenter.login(phonenum, pwd,String.valueOf(countryCode));
        } else {
            registerPresenter.login(username, pwd, String.valueOf(countryCode),false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onFinish from calling doRegister after the screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (actionReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
        }
    }

    @Override
    public void onPositiveClick(int id) {
        switch (id) {
            // Dialog shown after the password was changed
            case 7:
                // Cancelling first stops the timer's onFinish from starting a second login after
                // this one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                doRegister();
                break;
        }
    }

    @Override
    public void onNegativeClick(int id) {

    }

    /**
     * Routes each broadcast action to its handler; actions not listed fall through the switch and
     * do nothing.
     */
    private class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {

                case "ACTION_LOGIN_SUCCESS":
                    handleLoginSuccess(intent);
                    break;
                case "ACTION_LOGIN_FAIL":
                    handleLoginFail(intent);
                    break;
                case "ACTION_ALTER_PWD_SUCCESS":
                    handleAlterPwdSuccess(intent);
                    break;
                case "ACTION_ALTER_PWD_FAIL":
                    handleAlterPwdFail(intent);
                    break;
            }
        }
    }

    /**
     * Reasons containing "121" or "122" map to fixed messages, any other non-empty reason is shown
     * as is, and the screen then always moves to LoginActivity, even without the extra.
     */
    private void handleLoginFail(Intent intent) {
        LoadingDialog.getInstance().dismiss();
        if (IntentUtils.hasExtra(intent, "KEY_ACTION_LOGIN")) {
            String reason = intent.getStringExtra("KEY_ACTION_LOGIN");
            LogWriter.getInstance().error("login app fail reason:" + reason);
            if (reason.contains("121")) {
                ToastUtil.showShortResource(R.string.actvity_login_tip121);
            } else if (reason.contains("122")) {
                ToastUtil.showShortResource(R.string.actvity_login_tip122);
            } else if (!TextUtils.isEmpty(reason)) {
                ToastUtil.showShortText(reason);
            }
        }
        startActivity(new Intent(SetPasswordActivity.this, LoginActivity.class));
        finish();
    }

    /**
     * Dismisses the loading dialog opened in doRegister, then replaces this screen with
     * MainActivity.
     */
    private void handleLoginSuccess(Intent intent) {
        LoadingDialog.getInstance().dismiss();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Built in initData with 3300 ms total and 1000 ms ticks, and started only from
     * startCountDown.
     */
    public class ResendCountDown extends CountDownTimer {

        public ResendCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 3300 ms left shows 3 and 2300 ms shows 2 after the
            // tip5 text.
            String content = getString(R.string.activity_setpassword_tip5) + " " + millisUntilFinished / 1000
                    + getString(R.string.activity_setpassword_tip6);
            TipDialog.getInstance().setMessage(content);
        }

        @Override
        public void onFinish() {
            // When the countdown ends without a button press, the dialog closes and login starts
            // on its own.
            TipDialog.getInstance().dismiss();
            doRegister();
        }
    }

    /**
     * Uses the server message when present, else the generic failure string; the user stays on
     * this screen and can submit again.
     */
    private void handleAlterPwdFail(Intent intent) {
        LoadingDialog.getInstance().dismiss();
        String message = null;
        if (IntentUtils.hasExtra(intent, "KEY_ALTER_PWD")) {
            message = intent.getStringExtra("KEY_ALTER_PWD");
        }
        String content = TextUtils.isEmpty(message) ? getString(R.string.toast_alter_password_fail) : message;
        TipDialog.getInstance().showConfirm(content, "");
    }

    /**
     * A successful change does not log in at once; it starts the countdown, and login follows when
     * it ends or the dialog button is pressed.
     */
    private void handleAlterPwdSuccess(Intent intent) {
        LoadingDialog.getInstance().dismiss();
        startCountDown();
    }
}
