/*
 * Lets a logged-in user change the password, then logs in again with the new one. The confirm
 * button runs validateAndSubmit, which checks the three fields, encrypts the old and new passwords
 * with CryptoUtils, and sends them through ShopClient or AccountApi depending on the showShop
 * flag. Results arrive as local broadcasts handled by PasswordReceiver. On success a tip dialog is
 * shown, and requestPasswordChange logs in with the new password, either after two seconds or when
 * the dialog's button is pressed. A successful login closes the screen, and a failed one opens
 * LoginActivity.
 */
package net.zaltatro.uuwifi.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import net.zaltatro.app.util.CryptoUtils;
import net.zaltatro.app.util.DigitUtil;
import net.zaltatro.app.util.IntentUtils;
import net.zaltatro.app.util.LoadingDialog;
import net.zaltatro.app.util.Preferences;
import net.zaltatro.app.util.StatusBarUtil;
import net.zaltatro.app.util.ToastUtil;
import net.zaltatro.app.util.TipDialog;
import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.account.AccountApi;
import net.zaltatro.uuwifi.account.ShopClient;
import net.zaltatro.uuwifi.ui.setup.LoginActivity;

import org.xutils.x;

public class AlterPasswordActivity extends BaseActivity implements View.OnClickListener {


    private ImageButton backButton ; //返回键
    private EditText oldPasswordEdit ; //旧密码EditText                    获取旧密码
    private EditText newPasswordEdit ; //新密码EditText                    获取新密码
    private EditText confirmPasswordEdit ; //确认密码EditText
    private Button confirmButton ; //确定按钮                         进行确认更改新密码

    private ImageView oldPasswordClear ; //清除旧密码按钮                删除里面的内容
    private ImageView newPasswordClear; //清除新密码按钮
    private ImageView confirmPasswordClear; //清除确认密码按钮

    private TextView helpText;
    private AccountApi passwordPresenter;
    private ShopClient shopPasswordPresenter;

    /**
     * Registered in initData for both the change-password and login actions, and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver receiver = new PasswordReceiver();
    /**
     * Holds the delayed relogin posted by onAlterSuccess, so onPositiveClick can cancel it.
     */
    private final Handler reloginHandler = new Handler();

    @Override
    protected void initParams(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorTitleColor));
        }
        setContentView(R.layout.activity_alterpassword);
        x.view().inject(this);
    }

    @Override
    protected void initView() {
        // Each view is looked up and given its click listener here. The text watchers for the
        // clear icons are attached later, in initListener.
        backButton = (ImageButton) findViewById(R.id.ib_alterpassword_back);
        oldPasswordEdit = (EditText) findViewById(R.id.et_alterpassword_oldpwd);
        newPasswordEdit = (EditText) findViewById(R.id.et_alterpassword_newpwd);
        confirmPasswordEdit = (EditText) findViewById(R.id.et_alterpassword_newpwd_again);
        confirmButton = (Button) findViewById(R.id.bt_alterpassword_contain);

        backButton.setOnClickListener(AlterPasswordActivity.this);
        confirmButton.setOnClickListener(AlterPasswordActivity.this);

        oldPasswordClear = (ImageView) findViewById(R.id.iv_alterpassword_oldpwd_deleteall);
        newPasswordClear = (ImageView) findViewById(R.id.iv_alterpassword_newpwd_deleteall);
        confirmPasswordClear = (ImageView) findViewById(R.id.iv_alterpassword_newpwd_again_deleteall);

        oldPasswordClear.setOnClickListener(AlterPasswordActivity.this);
        newPasswordClear.setOnClickListener(AlterPasswordActivity.this);
        confirmPasswordClear.setOnClickListener(AlterPasswordActivity.this);

        helpText = (TextView) findViewById(R.id.tv_login_help);
        helpText.setOnClickListener(AlterPasswordActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState){
        LocalBroadcastManager.getInstance(this).registerReceiver(
                receiver,
                IntentUtils.createIntentFilter(
                        "ACTION_ALTER_PWD_FAIL",
                        "ACTION_ALTER_PWD_SUCCESS",
                        "ACTION_LOGIN_SUCCESS",
                        "ACTION_LOGIN_FAIL"));
        // passwordPresenter is used when showShop is false and shopPasswordPresenter when it is
        // true, both for the change itself and for the relogin.
        passwordPresenter = new AccountApi();
        shopPasswordPresenter = new ShopClient();
    }

    @Override
    protected void initListener() {
        bindClearButton(oldPasswordEdit, oldPasswordClear);
        bindClearButton(newPasswordEdit, newPasswordClear);
        bindClearButton(confirmPasswordEdit,confirmPasswordClear);
    }

    /**
     * Shows the clear icon only while the field holds non-space text, so a field containing only
     * spaces keeps the icon hidden.
     */
    private void bindClearButton(final EditText editText, final ImageView clearButton) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                if (editText.getText().toString().trim().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View withBigContain) {
        switch(withBigContain.getId()){
            case R.id.ib_alterpassword_back ://返回键
                finish();
                break;
            case R.id.iv_alterpassword_oldpwd_deleteall ://旧密码的X点击事件
                oldPasswordEdit.setText("");
                break;
            case R.id.iv_alterpassword_newpwd_deleteall://新密码X点击事件
                newPasswordEdit.setText("");
                break;
            case R.id.iv_alterpassword_newpwd_again_deleteall://再次输入新密码X点击事件
                confirmPasswordEdit.setText("");
                break;
            case R.id.bt_alterpassword_contain :
                validateAndSubmit();
                break;
            case R.id.tv_login_help :
                startActivity(new Intent(this, WebActivity.class).putExtra("EXTRA_WEB_URL", Preferences.getString("help_url", "file:///android_asset/help.html")));
                break;
        }
    }

    /**
     * 对滑动(左右)事件做响应处理。
     */
    @Override
    protected void onLeftFling() {
        super.onLeftFling();
        finish();
    }

    /**
     * @Describe 所有的Edittext隐藏键盘
     */
    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        // Hides the keyboard only when some view has focus and has a window token to pass to
        // hideSoftInputFromWindow.
        if(imm.isActive() && getCurrentFocus() != null){
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }


    private class PasswordReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "ACTION_LOGIN_FAIL":
                    onLoginFail(intent);
                    break;
                case "ACTION_LOGIN_SUCCESS":
                    onLoginSuccess(intent);
                    break;
                case "ACTION_ALTER_PWD_SUCCESS":
                    onAlterSuccess(intent);
                    break;
                case "ACTION_ALTER_PWD_FAIL":
                    onAlterFail(intent);
                    break;
            }

        }
    }

    private void onLoginSuccess(Intent intent) {
        finish();
    }

    private void onLoginFail(Intent intent) {
        String msg = null;
        // Login and change-password broadcasts share the KEY_ALTER_PWD extra for their error text.
        // Without it, a generic login failure message is shown.
        if (IntentUtils.hasExtra(intent, "KEY_ALTER_PWD")) {
            msg = intent.getStringExtra("KEY_ALTER_PWD");
        }
        String strContent = TextUtils.isEmpty(msg) ? getString(R.string.login_fail) : msg;
        ToastUtil.showShortText(strContent);
        // After a failed relogin the user is taken to the login screen, and this screen closes.
        Intent loginIntent = new Intent(this,LoginActivity.class);
        startActivity(loginIntent);
        finish();
    }

    private void onAlterSuccess(Intent intent) {
        LoadingDialog.getInstance().dismiss();
        String msg = getString(R.string.alter_pwd_success);
        // The code 1 passed here comes back in onPositiveClick when the dialog button is pressed.
        TipDialog.getInstance().showOneButton(msg, 1, "");
        // Log in again with the new password after the tip has been shown briefly
        reloginHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TipDialog.getInstance().dismiss();
                requestPasswordChange();
            }
        }, 2000);
    }

    private void onAlterFail(Intent intent) {
        LoadingDialog.getInstance().dismiss();
        String msg = null;
        if (IntentUtils.hasExtra(intent, "KEY_ALTER_PWD")) {
            msg = intent.getStringExtra("KEY_ALTER_PWD");
        }
        String strContent = TextUtils.isEmpty(msg) ? getString(R.string.toast_alter_password_fail) : msg;
        // The error is shown in a confirm dialog, and the fields keep their text so the user can
        // correct them and submit again.
        TipDialog.getInstance().showConfirm(strContent, "");
    }

    /**
     * @Describe 确定按钮对输入是否合法进行处理
     */
    private void validateAndSubmit(){
        hideKeyboard();
        String oldPassword = oldPasswordEdit.getText().toString().trim();
        String newPassword = newPasswordEdit.getText().toString().trim();
        String confirmPassword = confirmPasswordEdit.getText().toString().trim();

        // Checks run in order, and only the first failure is shown. Example: new password "abc12"
        // passes the empty checks but has 5 characters, so tip19 is shown. "abc_123" fails the
        // letters-and-digits check. The confirmation is compared last.
        if(TextUtils.isEmpty(oldPassword)){
            ToastUtil.showShortResource(R.string.activity_alterpassword_tip);
        }else if(TextUtils.isEmpty(newPassword)){
            ToastUtil.showShortResource(R.string.activity_alterpassword_tip1);
        }else if(TextUtils.isEmpty(confirmPassword)){
            ToastUtil.showShortResource(R.string.activity_alterpassword_tip2);
        }else if(newPassword.length() < 6 || newPassword.length() > 20){
            ToastUtil.showShortResource(R.string.activity_alterpassword_tip19);
        } else if (!DigitUtil.matches("[A-Za-z0-9]*", newPassword)) {   //新密码字母数字
            ToastUtil.showShortResource(R.string.pwd_contain_letter_number);
        } else if(!newPassword.equals(confirmPassword)){
            ToastUtil.showShortResource(R.string.activity_alterpassword_tip3);
        }else{
            LoadingDialog.getInstance().show();
            // Saves the new password before encryption under PWD_NOT_MD5. Both passwords are then
            // replaced by their CryptoUtils form before being sent.
            Preferences.setString("PWD_NOT_MD5", newPassword);
            oldPassword = CryptoUtils.encrypt(oldPassword);
            newPassword = CryptoUtils.encrypt(newPassword);
            if (getResources().getBoolean(R.bool.showShop)){
                shopPasswordPresenter.alterPassword(oldPassword, newPassword);
            }else{
                passwordPresenter.alterPassword(oldPassword, newPassword);
            }
        }
    }

    @Override
    public void onNegativeClick(int code) {

    }

    @Override
    public void onPositiveClick(int code) {
        switch (code) {
            case 1:
                // Cancels the pending two-second relogin so that pressing the button does not log
                // in twice.
                reloginHandler.removeCallbacksAndMessages(null);
                requestPasswordChange();
                break;
        }
    }

    /**
     * Logs in again. It reads the saved phone number and country code, and it encrypts the
     * new-password field a second time, so that field must still hold the new password when this
     * runs.
     */
    private void requestPasswordChange() {
       String accountNumber = Preferences.getString("phonenum", "");
       String loginPassword = CryptoUtils.encrypt(newPasswordEdit.getText().toString().trim());
       String countruCode = Preferences.getString("ccode", "");
       if (getResources().getBoolean(R.bool.showShop)){
           shopPasswordPresenter.login(accountNumber,loginPassword,countruCode);
       }else{
           // For the non-shop client, isUseOldInterface selects loginOld or login. Both receive
           // the same arguments, including a final false.
           if (getResources().getBoolean(R.bool.isUseOldInterface)) {
               passwordPresenter.loginOld(accountNumber,loginPassword,countruCode,false);
           } else {
               passwordPresenter.login(accountNumber,loginPassword,countruCode,false);
           }
       }
    }
}
