/*
 * Verifies the SMS code sent during registration, then logs the user in and moves on to setting a
 * password. initData starts a resend countdown, reads the phone number, country code and optional
 * parent id from the launching intent, and registers two receivers: a local one for the result
 * broadcasts and a system one for incoming SMS. The code comes from typing or from an SMS
 * auto-filled by fillVerificationCode. The next button sends the encrypted code through ShopClient
 * or AccountApi, depending on the showShop resource. A verify-success broadcast triggers login
 * with the same code, login success opens SetPasswordActivity, and onDestroy cancels the timer and
 * unregisters both receivers.
 */
package net.zaltatro.uuwifi.ui.setup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Telephony;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.app.log.LogWriter;
import net.zaltatro.app.util.IntentUtils;
import net.zaltatro.app.util.CryptoUtils;
import net.zaltatro.app.util.Preferences;
import net.zaltatro.app.util.LoadingDialog;
import net.zaltatro.app.util.ToastUtil;
import net.zaltatro.app.util.StatusBarUtil;
import net.zaltatro.app.util.TipDialog;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.account.AccountApi;
import net.zaltatro.uuwifi.account.ShopClient;
import net.zaltatro.uuwifi.AppUtils;
import net.zaltatro.uuwifi.ui.activity.WebActivity;

/**
 * 短信验证界面
 */
public class VerificationActivity extends BaseActivity {
    private AccountApi verificationPresenter;           // 业务接口
    private ShopClient shopVerificationPresenter;       // 商店接口
    /**
     * Stays 0 when the launching intent has no "EXTRA_CCODE".
     */
    private int        countryCode;                     // 国家码
    private String     phoneNumber;                     // 电话号码
    /**
     * Stays null unless the launching intent supplies "EXTRA_PARENT_ID"; it is only passed to the
     * shop register call.
     */
    private String     parentId = null;                 // 销售ID

    private CodeCountDownTimer countDownTimer;          // 验证码计数器
    private SmsReceiver smsReceiver;                    // 短信广播接收器
    /**
     * Created at construction, so onDestroy can unregister it even though it is only registered in
     * initData.
     */
    private BroadcastReceiver actionReceiver = new ActionReceiver();    // 自定义广播接收器

    private ImageButton backButton;     // 上一步按钮
    private Button      nextButton;     // 下一步按钮
    private EditText    codeInput;      // 验证码输入框
    private TextView    resendView;     // 重新发送验证码
    private TextView    helpLink;       // 帮助链接

    @Override
    protected void initParams(Bundle state) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorTitleColor));
        }
        setContentView(R.layout.activity_verification);
    }

    @Override
    protected void initView() {
        backButton = (ImageButton) findViewById(R.id.ib_verification_back);
        nextButton = (Button) findViewById(R.id.bt_verification_next);
        codeInput = (EditText) findViewById(R.id.et_verification_mes);
        resendView = (TextView) findViewById(R.id.tv_verification_getmesag);
        helpLink = (TextView) findViewById(R.id.tv_login_help);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initData(Bundle state) {
        verificationPresenter = new AccountApi();
        shopVerificationPresenter = new ShopClient();
        // 启动倒计时
        startCountDown();

        Intent intent = getIntent();
        if (IntentUtils.hasExtra(intent, "EXTRA_PARENT_ID")) {
            parentId = intent.getStringExtra("EXTRA_PARENT_ID");
        }

        if (IntentUtils.hasExtra(intent, "EXTRA_PHONE")) {
            phoneNumber = intent.getStringExtra("EXTRA_PHONE");
        }

        if (IntentUtils.hasExtra(intent, "EXTRA_CCODE")) {
            // The -1 default applies only when the extra exists but cannot be read as an int.
            countryCode = intent.getIntExtra("EXTRA_CCODE", -1);
        }

        // 注册自定义广播接收器
        LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver,
                IntentUtils.createIntentFilter("ACTION_VERIFY_APP_SUCCESS", "ACTION_VERIFY_APP_FAIL", "ACTION_LOGIN_SUCCESS",
                        "ACTION_LOGIN_FAIL", "ACTION_VERIFY_AGAIN_FAIL", "ACTION_VERIFY_AGAIN_SUCCESS"));

        // 初始化系统短信广播接收器
        registerSmsReceiver();
    }

    @Override
    protected void initListener() {
        // 点击重新发送验证码
        resendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 启动倒数计时
                startCountDown();

                // 重发短信验证码
                String phoneStr = countryCode + phoneNumber;
                // showShop picks the client for every request on this screen, and the same flag is
                // checked again in the next button and in handleVerifyAppSuccess.
                if (getResources().getBoolean(R.bool.showShop)) {
                    shopVerificationPresenter.requestSms(phoneNumber);
                } else {
                    verificationPresenter.resetUser(phoneStr);
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back reopens RegisterActivity and finishes this screen.
                Intent intent = new Intent(VerificationActivity.this, RegisterActivity.class);
                startActivity(intent);
                finish();
            }
        });
        // 注册按钮
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hideKeyboard();

                // The code is trimmed before the empty check, so input made only of spaces counts
                // as empty.
                if (TextUtils.isEmpty(codeInput.getText().toString().trim())) {
                    ToastUtil.showResourceToast(VerificationActivity.this, R.string.toast_verification_etisempty, Toast.LENGTH_SHORT);
                } else {
                    //发起注册
                    LoadingDialog.getInstance().show();

                    // 电话号码包含国家码
                    String userId = countryCode + phoneNumber;
                    // Only the encrypted form of the trimmed code is sent to either client.
                    String str = CryptoUtils.encrypt(codeInput.getText().toString().trim());
                    if (getResources().getBoolean(R.bool.showShop)) {
                        shopVerificationPresenter.register(phoneNumber, str, parentId);
                    } else {
                        verificationPresenter.verifyAccount(userId, str);
                    }
                }
            }
        });

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                String content = codeInput.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    LogWriter.getInstance().debug("sms input is empty");
                } else {
                    // The button background changes only when the trimmed text is exactly four
                    // characters, matching the four characters that fillVerificationCode extracts.
                    if (content.length() == 4) {
                        nextButton.setBackgroundResource(R.drawable.shape_recharge_btn);
                    }
                }
            }
        });

        helpLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help page URL comes from the "help_url" preference, with the bundled
                // help.html as the default.
                Intent intent = new Intent(VerificationActivity.this, WebActivity.class).putExtra("EXTRA_WEB_URL", Preferences.getString("help_url", "file:///android_asset/help.html"));
                startActivity(intent);
            }
        });
    }

    /**
     * 启动验证码倒计时
     */
    private void startCountDown() {
        // Runs 120,300 ms with 1 s ticks; the extra 300 ms makes the first tick show 120 rather
        // than 119 after integer division.
        countDownTimer = new CodeCountDownTimer(120300, 1000);
        countDownTimer.start();
    }

    /**
     * 注册短信广播接收器
     */
    public void registerSmsReceiver() {
        smsReceiver = new SmsReceiver();
        IntentFilter filter = new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        // The highest priority lets this receiver see the SMS broadcast before lower-priority
        // receivers, so abortBroadcast in SmsReceiver can stop it reaching them.
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(smsReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops ticks from touching resendView after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
        }

        if (actionReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
        }
        super.onDestroy();
    }

    private class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the resend link is re-enabled and shows its clickable text
            // and colour.
            resendView.setText(getResources().getString(R.string.activity_verification_tip1));
            resendView.setTextColor(getResources().getColor(R.color.colorTvClick));
            resendView.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // During the countdown the link is disabled and shows the whole seconds left, e.g.
            // 45,900 ms shows "45 ", drawn in the parsed colour at size 15, followed by the tip
            // text.
            resendView.setClickable(false);
            resendView.setTextColor(getResources().getColor(R.color.color_gray));
            resendView.setText(AppUtils.makeColoredSizedText((millisUntilFinished / 1000) + " ",
                    Color.parseColor("#00a2e9"), 15));
            resendView.append(getResources().getString(R.string.activity_verification_tip2));
        }
    }

    private class SmsReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)) {
                SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
                StringBuilder builder = new StringBuilder();
                // A long SMS arrives as several parts, so their bodies are joined in order before
                // checking the marker.
                for (SmsMessage message : messages) {
                    builder.append(message.getDisplayMessageBody());
                }

                // Only messages ending with "<UUWIFI>" are filled in and consumed; any other SMS
                // passes on to other receivers untouched.
                if (builder.toString().endsWith("<UUWIFI>")) {
                    fillVerificationCode(builder.toString());
                    abortBroadcast();
                }
            }
        }
    }

    /**
     * 填充验证码到输入框
     *
     * @param message 短信内容中包含的验证码
     */
    public void fillVerificationCode(String message) {
        if (!TextUtils.isEmpty(message)) {
            // Takes the four characters after the first colon, e.g. "code:1234 <UUWIFI>" gives
            // "1234". The length check skips short text such as "ab:12": the colon is at 2, and 2
            // + 5 = 7 is past the length of 5.
            if (message.contains(":")) {
                if (message.indexOf(":") + 5 <= message.length()) {
                    String vcode = message.substring(message.indexOf(":") + 1, message.indexOf(":") + 5);
                    if (!TextUtils.isEmpty(vcode)) {
                        codeInput.setText(vcode);
                    }
                }
            }
        }
    }

    @Override
    protected void onLeftFling() {
        super.onLeftFling();
        // Unlike the back button, the fling starts RegisterActivity without calling finish here.
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Hiding needs a focused view with a window token; without one the call is skipped.
        if (inputMethodManager.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    // 登录失败处理
    private void handleLoginFail(Intent intent) {
        LoadingDialog.getInstance().dismiss();

        String errorMsg = "";
        // The server message in "KEY_ACTION_LOGIN" is preferred, and the generic login_fail string
        // is used when it is absent or empty.
        if (IntentUtils.hasExtra(intent, "KEY_ACTION_LOGIN")) {
            errorMsg = intent.getStringExtra("KEY_ACTION_LOGIN");
        }
        if (TextUtils.isEmpty(errorMsg)) {
            errorMsg = getString(R.string.login_fail);
        }
        ToastUtil.showShortText(errorMsg);
    }

    // 登录成功之后转到设置密码的界面
    private void handleLoginSuccess(Intent intent) {
        LoadingDialog.getInstance().dismiss();
        // The country code and phone number are forwarded so the password screen knows which
        // account it is for, and finish removes this screen from the back stack.
        Intent destIntent = new Intent(this, SetPasswordActivity.class);
        destIntent.putExtra("EXTRA_CCODE", countryCode);
        destIntent.putExtra("EXTRA_PHONE", phoneNumber);
        startActivity(destIntent);
        finish();
    }

    // 验证业务应用发现失败，给出提示
    private void handleVerifyAppFail(Intent intent) {
        LoadingDialog.getInstance().dismiss();
        String errorMsg = "";
        if (IntentUtils.hasExtra(intent, "KEY_VERIFY_APP")) {
            errorMsg = intent.getStringExtra("KEY_VERIFY_APP");
        }
        if (TextUtils.isEmpty(errorMsg)) {
            errorMsg = getString(R.string.check_code_fail);
        }
        // Failure is shown in a confirm dialog rather than a toast, so the user must acknowledge
        // it before retrying.
        TipDialog.getInstance().showConfirm(errorMsg, "");
    }

    // 验证成功后发起登陆
    private void handleVerifyAppSuccess(Intent intent) {
        // The verified code doubles as the login password. Its trimmed plain form is stored under
        // "PWD_NOT_MD5", and only the encrypted form goes to login. The loading dialog from the
        // next button stays up until the login result arrives.
        String userId = countryCode + phoneNumber;
        String userPWD = codeInput.getText().toString().trim();
        Preferences.setString("PWD_NOT_MD5", userPWD);
        userPWD = CryptoUtils.encrypt(userPWD);
        if (getResources().getBoolean(R.bool.showShop)) {
            shopVerificationPresenter.login(phoneNumber, userPWD, String.valueOf(countryCode));
        } else {
            verificationPresenter.login(userId, userPWD, String.valueOf(countryCode), false);
        }
    }

    // 重新发送验证码成功
    private void handleVerifyAgainSuccess(Intent intent) {
        // Only a toast is shown; the countdown was already restarted when the resend link was
        // tapped.
        ToastUtil.showShortResource(R.string.verify_code_succss);
    }

    // 重新发送验证码失败
    private void handleVerifyAgainFail(Intent intent) {
        // Uses the "KEY_VERIFY_AGAIN" message if present and non-empty, otherwise the generic
        // msg_fail string.
        String errorMsg = "";
        if (IntentUtils.hasExtra(intent, "KEY_VERIFY_AGAIN")) {
            errorMsg = intent.getStringExtra("KEY_VERIFY_AGAIN");
        }
        if (TextUtils.isEmpty(errorMsg)) {
            errorMsg = getString(R.string.msg_fail);
        }
        TipDialog.getInstance().showConfirm(errorMsg, "");
    }


    private class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Each registered action maps to one handler; any action not listed is ignored.
            switch (action) {
                case "ACTION_VERIFY_APP_SUCCESS": //验证业务应用成功
                    handleVerifyAppSuccess(intent);
                    break;
                case "ACTION_VERIFY_APP_FAIL": //验证业务应用失败
                    handleVerifyAppFail(intent);
                    break;
                case "ACTION_LOGIN_SUCCESS": // 登陆成功
                    handleLoginSuccess(intent);
                    break;
                case "ACTION_LOGIN_FAIL": // 登陆失败
                    handleLoginFail(intent);
                    break;
                case "ACTION_VERIFY_AGAIN_SUCCESS": // 重新发送验证码成功
                    handleVerifyAgainSuccess(intent);
                    break;
                case "ACTION_VERIFY_AGAIN_FAIL": // 重新发送验证码失败
                    handleVerifyAgainFail(intent);
                    break;
            }
        }
    }
}
