/*
 * Lets the user pick a recharge amount for the phone account stored in Preferences and sends it to
 * PayActivity as a balance order. selectedAmount holds the current choice. Preset buttons set it
 * directly and clear the custom field, while the custom EditText overwrites it on each edit, but
 * only while that field has focus. The text watcher colours the custom value and warns through one
 * reusable dialog, and confirmRecharge checks the account and amount before it builds the
 * PayParameterBean.
 */
package net.zaltatro.uuwifi.ui.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.app.log.LogWriter;
import net.zaltatro.app.util.InputUtils;
import net.zaltatro.app.util.Preferences;
import net.zaltatro.app.util.StatusBarUtil;
import net.zaltatro.app.util.ToastUtil;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.EnumTypes;
import net.zaltatro.uuwifi.bean.PayParameterBean;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.ui.activity.PayActivity;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 充值界面
 */
public class RechargeActivity extends BaseActivity implements View.OnClickListener{

    /**
     * These fields are bound by x.view().inject in initParams and are null until that call has
     * run.
     */
    @ViewInject(R.id.ll_activity_recharge_account_name)
    LinearLayout accountNameLayout;

    @ViewInject(R.id.tv_activity_recharge_money)
    EditText moneyEdit;
    @ViewInject(R.id.ib_activity_recharge_back)
    ImageButton backButton;
    @ViewInject(R.id.tv_activity_recharge_money_50)
    TextView money50View;
    @ViewInject(R.id.tv_activity_recharge_money_100)
    TextView money100View;
    @ViewInject(R.id.tv_activity_recharge_money_200)
    TextView money200View;
    @ViewInject(R.id.tv_activity_recharge_money_500)
    TextView money500View;
    @ViewInject(R.id.tv_activity_recharge_money_1000)
    TextView money1000View;
    @ViewInject(R.id.tv_activity_recharge_money_2000)
    TextView money2000View;
    @ViewInject(R.id.tv_activity_recharge_account_name)
    TextView accountNameView;

    @ViewInject(R.id.tv_recharge_confirm)
    TextView confirmView;

    /**
     * Filled from Preferences in initView; confirmRecharge checks the account view's text, not
     * this field.
     */
    String phone = null;

    /**
     * Built once in initView and reused, with a new message set before each show.
     */
    private AlertDialog alertDialog;

    /**
     * 当前选中的充值金额
     */
    private String selectedAmount = "100";

    /**
     * Only its input type and focus are set here; the text and focus listeners below are attached
     * to moneyEdit.
     */
    @ViewInject(R.id.et_activity_recharge_money_else)
    EditText moneyElseEdit;

    /**
     * Shows the pay label, then the amount, then the account money unit.
     */
    @ViewInject(R.id.tv_should_payment)
    TextView shouldPaymentView;

    @Override
    protected void initParams(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorTitleColor));
        }
        // ADJUST_PAN pans the window instead of resizing it when the soft keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);


        // The content view must be set before injection so the annotated ids can be found.
        setContentView(R.layout.activity_recharge);
        //使用xUtils注解注入视图及执行声明的对象
        x.view().inject(this);

    }

    @Override
    protected void initView() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The OK listener is empty; AlertDialog dismisses on a button click by default, so OK only
        // closes the dialog.
        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog = builder.create();

        //初始化第一次打开时，账号名的内容
        phone = Preferences.getString("phonenum", "");
        // phonenum defaults to "", so an unset preference leaves the account blank, and
        // confirmRecharge then returns without doing anything.
        accountNameView.setText(phone);


        // The custom field starts unfocused, so the watcher does not copy its text. The initial
        // selectedAmount of "100" matches the 100 preset highlighted below.
        moneyElseEdit.clearFocus();
        moneyElseEdit.setInputType(InputType.TYPE_CLASS_PHONE);

        //初始化第一次打开时默认选中的金额
        selectMoneyOption(money100View);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initListener() {
        money200View.setOnClickListener(this);
        money50View.setOnClickListener(this);

        money100View.setOnClickListener(this);
        money500View.setOnClickListener(this);
        money1000View.setOnClickListener(this);
        money2000View.setOnClickListener(this);

        backButton.setOnClickListener(this);
        confirmView.setOnClickListener(this);

        accountNameLayout.setVisibility(View.VISIBLE);

        // The listener removes itself on the first global layout, so it runs once and has no other
        // effect.
        backButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                backButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        //其他充值金额文本改变监听器
        moneyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Examples: 300 turns black; 250 turns red with no dialog; 12000 turns red and
                // shows the max-amount dialog. Text that does not parse as an int shows the same
                // dialog, and empty text is skipped.
                if (s.length() > 0) {
                    try {
                        int value = Integer.parseInt(s.toString());

                        if (value % 100 == 0 && value <= 10000) {
                            moneyEdit.setTextColor(getResources().getColor(R.color.color_black));
                        } else {
                            moneyEdit.setTextColor(Color.RED);
                            if (value > 10000) {
                                alertDialog.setMessage(getString(R.string.more_than_max_amount));
                                alertDialog.show();
                            }
                        }

                    } catch (NumberFormatException e) {
                        alertDialog.setMessage(getString(R.string.more_than_max_amount));
                        alertDialog.show();
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Copying only while focused lets selectMoneyOption clear the field without wiping
                // the preset amount. Clearing the field by hand while it is focused makes
                // selectedAmount empty, and confirmRecharge then does nothing.
                if(moneyEdit.isFocused()){
                    selectedAmount = moneyEdit.getText().toString().trim();
                    String string = selectedAmount + " " + getResources().getString(R.string.activity_account_money);
                    shouldPaymentView.setText(getString(R.string.activity_recharge_pay) + string);
                }
            }
        });

        //监听焦点
        moneyEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the custom field drops the preset highlight, but selectedAmount keeps
                // the preset value until the first edit.
                if(hasFocus){
                    resetMoneyBackgrounds();
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_activity_recharge_back:
                finish();
                break;
            case R.id.tv_activity_recharge_money_50:
                // selectedAmount is set before selectMoneyOption because that method logs it and
                // writes it into the payment summary.
                selectedAmount = String.valueOf(50);
                selectMoneyOption(money50View);
                break;

            case R.id.tv_activity_recharge_money_100:
                selectedAmount = String.valueOf(100);
                selectMoneyOption(money100View);
                break;
            case R.id.tv_activity_recharge_money_200:
                selectedAmount = String.valueOf(200);
                selectMoneyOption(money200View);
                break;
            case R.id.tv_activity_recharge_money_500:
                selectedAmount = String.valueOf(500);
                selectMoneyOption(money500View);
                break;
            case R.id.tv_activity_recharge_money_1000:
                selectedAmount = String.valueOf(1000);
                selectMoneyOption(money1000View);
                break;
            case R.id.tv_activity_recharge_money_2000:
                selectedAmount = String.valueOf(2000);
                selectMoneyOption(money2000View);
                break;

            case R.id.tv_recharge_confirm:
                confirmRecharge();
                break;

            default:
                break;
        }
    }



    /**
     * 选择充值金额
     */
    private void selectMoneyOption(TextView view) {
        // Focus is cleared before setText(""), so afterTextChanged skips the empty text and
        // selectedAmount keeps the preset value.
        moneyEdit.clearFocus();
        moneyEdit.setText("");
        InputUtils.hideSoftInput(moneyEdit, 2);
        // All presets are reset first, so only the tapped one ends up highlighted.
        resetMoneyBackgrounds();

        view.setBackgroundResource(R.drawable.bg_recharge);
        LogWriter.getInstance().debug("recharge activity money: " + selectedAmount);
        String string = selectedAmount + " " + getResources().getString(R.string.activity_account_money);
        shouldPaymentView.setText(getString(R.string.activity_recharge_pay) + string);
    }

    /**
     * 重置所有的背景
     */
    private void resetMoneyBackgrounds(){
        money200View.setBackgroundResource(R.drawable.layer_list_recharge_et_unselected);
        money50View.setBackgroundResource(R.drawable.layer_list_recharge_et_unselected);
        money100View.setBackgroundResource(R.drawable.layer_list_recharge_et_unselected);
        money500View.setBackgroundResource(R.drawable.layer_list_recharge_et_unselected);
        money1000View.setBackgroundResource(R.drawable.layer_list_recharge_et_unselected);
        money2000View.setBackgroundResource(R.drawable.layer_list_recharge_et_unselected);
    }

    @Override
    protected void onLeftFling() {
        super.onLeftFling();
        // A left fling opens MainActivity; this activity is not finished here.
        startActivity(new Intent(this, MainActivity.class));
    }

    /**
     * 点击确定充值事件的处理
     */
    private void confirmRecharge() {

        /**
         * 是否号码为空
         */
        boolean blPhoneNotEmpty = !TextUtils.isEmpty(accountNameView.getText().toString().trim());

        // A blank account name ends the confirm silently.
        if (!blPhoneNotEmpty) {
            return;
        }

        try {
            // 输入的金额是100的倍数，如果不是ToastUtil提醒
            if (!TextUtils.isEmpty(selectedAmount)){
                // Example: with the 50 preset, 50 % 100 is 50, but the custom field is empty after
                // selectMoneyOption, so there is no toast and 50 goes on to payment. A typed 250
                // shows the toast and stops.
                int money = Integer.parseInt(selectedAmount);
                if (money % 100 != 0) {
                    String input = moneyEdit.getText().toString();
                    if(!TextUtils.isEmpty(input)){
                        ToastUtil.showShortText(getString(R.string.enter_whole_hundred_amount));
                        return;
                    }

                }
            }else {
                return;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(this, PayActivity.class);

        PayParameterBean param = new PayParameterBean();
        // Builds a balance order with package id "0". The amount is parsed as a Float, for example
        // "300" becomes 300.0, and only the Al and Wx support flags are on.
        param.setOrdertype(EnumTypes.OrderType.ORDER_BAL.toString());
        param.setAmount(Float.valueOf(selectedAmount));
        param.setPkgId("0");
        param.setBlSupportAct(false);
        param.setBlSupportAl(true);
        param.setBlSupportWx(true);
        // The bean is passed under the key "PayParameterBean", which PayActivity has to read with
        // the same key.
        intent.putExtra("PayParameterBean", param);
        startActivity(intent);
    }
}
