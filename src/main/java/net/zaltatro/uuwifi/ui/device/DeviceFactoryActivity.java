/*
 * Runs factory tests on a connected device from a grid of buttons, one button per test plus one
 * that runs them all. A click passes the device-info check in onClick and goes to runTest, which
 * marks the button, shows a progress dialog and sends the test name as a command on a pool thread.
 * The worker parses the reply and posts a success or error message code to MessageHandler. The
 * handler turns the code back into the button index and calls showResult or showError on the
 * activity. All the arrays are parallel and indexed by that button index.
 */
package net.zaltatro.uuwifi.ui.device;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.app.log.LogWriter;
import net.zaltatro.app.util.IntentUtils;
import net.zaltatro.app.util.NetworkUtils;
import net.zaltatro.app.util.StatusBarUtil;
import net.zaltatro.app.util.ThreadPoolUtil;
import net.zaltatro.app.util.ToastUtil;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.ServerApi;
import net.zaltatro.uuwifi.bean.DeviceInfoBean;
import net.zaltatro.uuwifi.bean.FactoryCaseBean;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class DeviceFactoryActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.iv_left)
    private ImageView backButton;
    @ViewInject(R.id.tv_title)
    private TextView titleView;

    private ProgressDialog progressDialog;

    // Message codes: odd values report success, even values report failure for the same button index
    private int[] successWhats = {1, 3, 5, 7, 9, 11, 13, 15, 17, 19, 21, 23, 25, 27, 29, 31, 33, 35, 37};
    private int[] errorWhats = {2, 4, 6, 8, 10, 12, 14, 16, 18, 20, 22, 24, 26, 28, 30, 32, 34, 36, 38};
    private int[] testButtonIds = {R.id.btn_test_all, R.id.btn_test_1, R.id.btn_test_2, R.id.btn_test_3, R.id.btn_test_4,
            R.id.btn_test_5, R.id.btn_test_6, R.id.btn_test_7, R.id.btn_test_8, R.id.btn_test_9, R.id.btn_test_10, R.id.btn_test_11,
            R.id.btn_test_12, R.id.btn_test_13, R.id.btn_test_14, R.id.btn_test_15, R.id.btn_test_16, R.id.btn_test_17,
            R.id.btn_test_18};
    /**
     * Index i names the test for button i; the name is sent as the command and used as the label
     * prefix, for example "gps: 1".
     */
    private String[] testNames = {"all", "wifi_dbm", "2gdetect", "2gcpin", "2gcgreg", "2gcsq", "local_cpin", "local_cgreg",
            "local_csq", "virtl_cpin", "virtl_cgreg", "virtl_csq", "led", "key", "sd", "gps", "charging", "virtl_test",
            "discharge"};
    /**
     * Shifted one place against testNames because index 0 ("all") has no getter of its own, so
     * getter k belongs to button k+1.
     */
    private String[] resultGetterNames = {"getWifi_dbm", "get_2gdetect", "get_2gcpin", "get_2gcgreg", "get_2gcsq",
            "getLocal_cpin", "getLocal_cgreg", "getLocal_csq", "getVirtl_cpin", "getVirtl_cgreg", "getVirtl_csq",
            "getLed", "getKey", "getSd", "getGps", "getCharging", "getVirtl_test", "getDischarge"};

    /**
     * Filled in initView in the same order as testButtonIds, so the click loop, runTest and the
     * handler all share one index.
     */
    private TextView[] testViews = new TextView[testButtonIds.length];

    /**
     * Set only from the "extra_device_info" intent extra; while it stays null, onClick refuses
     * every test.
     */
    private DeviceInfoBean.DataBean deviceInfo = null;

    /**
     * Created with the activity, so handleMessage runs on the thread that built it rather than on
     * the pool thread that posts results.
     */
    private MessageHandler handler = new MessageHandler(this);

    @Override
    protected void initParams(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorTitleColor));
        }
        setContentView(R.layout.activity_device_factory);
        // Runs after setContentView so the annotated views can be found in the inflated layout.
        x.view().inject(this);
    }

    @Override
    protected void initView() {
        backButton.setImageResource(R.drawable.icon_common_back);
        titleView.setText(R.string.activity_device_factory);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.base_wait));

        for (int i = 0; i < testButtonIds.length; i++) {
            TextView tb = (TextView) findViewById(testButtonIds[i]);
            // Yellow marks a test that has not been run yet; runTest and the result handlers
            // recolor it later.
            tb.setBackgroundColor(Color.YELLOW);
            testViews[i] = tb;
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (IntentUtils.hasExtra(intent, "extra_device_info")) {
            deviceInfo = (DeviceInfoBean.DataBean) intent.getSerializableExtra("extra_device_info");
        }
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
        for (TextView tb : testViews) {
            tb.setOnClickListener(this);
        }
    }

    @Override
    protected void onLeftFling() {
        super.onLeftFling();
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_left) {
            finish();
            return;
        }
        // Every other click is refused with a toast until device info with a non-empty device is
        // present.
        if (deviceInfo == null || TextUtils.isEmpty(deviceInfo.getDevice())) {
            ToastUtil.showShortText(getString(R.string.toast_device_connect));
            return;
        }
        for (int i = 0; i < testButtonIds.length; i++) {
            if (testButtonIds[i] == v.getId()) {
                runTest(testNames[i], i);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops results still queued from worker threads so they are not delivered to a
            // destroyed screen.
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void runTest(final String command, int buttonIndex) {
        final int i = buttonIndex;
        // Colors the button as in progress until showResult or showError recolors it as passed or
        // failed.
        testViews[i].setBackgroundColor(ContextCompat.getColor(this, R.color.colorTitleColor));
        progressDialog.show();

        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Queries the device at its current IP with the test name as the command, for
                    // example "wifi_dbm" for button 1.
                    String json = ServerApi.getInstance().getVpxInfo(NetworkUtils.getDeviceIp(), command);
                    LogWriter.getInstance().debug("switch power callback -> " + json);
                    if (json == null) {
                        handler.obtainMessage(errorWhats[i]).sendToTarget();
                    } else {
                        FactoryCaseBean fc = JSON.parseObject(json, FactoryCaseBean.class);
                        int code = fc.getCode();
                        // Both 200 and 0 count as success. The parsed bean travels as msg.obj so
                        // the main thread can read the individual results.
                        if (code == 200 || code == 0) {
                            handler.obtainMessage(successWhats[i], fc).sendToTarget();
                        } else {
                            handler.obtainMessage(errorWhats[i]).sendToTarget();
                        }

                    }
                } catch (IOException e) {
                    // A network or parse failure is reported the same way as a bad code, so the
                    // dialog is dismissed in every case.
                    handler.obtainMessage(errorWhats[i]).sendToTarget();
                    e.printStackTrace();
                } catch (JSONException e) {
                    handler.obtainMessage(errorWhats[i]).sendToTarget();
                    e.printStackTrace();
                }
            }
        });
    }

    private void showResult(int buttonIndex, Object msg) {
        progressDialog.dismiss();
        testViews[buttonIndex].setBackgroundColor(getResources().getColor(R.color.verified_name));

        // Button 0 ran every test, so one response fills the labels of buttons 1 to 18.
        if (buttonIndex == 0) {
            int result;
            for (int i = 1; i < testViews.length; i++) {
                result = readResultField(i, (FactoryCaseBean) msg);
                testViews[i].setText(testNames[i] + ": " + result);
            }
        } else {
            testViews[buttonIndex].setText(testNames[buttonIndex] + ": "
                    + readResultField(buttonIndex, (FactoryCaseBean) msg));
        }

    }

    private void showError(int buttonIndex) {
        progressDialog.dismiss();
        testViews[buttonIndex].setBackgroundColor(getResources().getColor(R.color.not_verify));
    }

    // Reads one test result from the response data through its getter, -1 if it cannot be read
    private int readResultField(int resultIndex, FactoryCaseBean fc) {

        Class clazz = fc.getData().getClass();
        try {
            Method m = clazz.getMethod(resultGetterNames[resultIndex - 1]);
            return (Integer) m.invoke(fc.getData());
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Holds the activity only weakly so queued messages do not keep a finished screen in memory.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<DeviceFactoryActivity> activityRef;

        public MessageHandler(DeviceFactoryActivity dfa) {
            activityRef = new WeakReference<DeviceFactoryActivity>(dfa);
        }

        @Override
        public void handleMessage(Message msg) {
            DeviceFactoryActivity theActivity = activityRef.get();
            // Ignores results that arrive after the activity has gone or is finishing, since its
            // views may no longer be valid.
            if (theActivity == null || theActivity.isFinishing()
                    || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && theActivity.isDestroyed())) {
                return;
            }
            int buttonIndex;
            // Decodes the paired codes: button i sends 2i+1 on success and 2i+2 on error. For
            // button 3, success 7 gives 7/2 = 3 and error 8 gives 8/2 - 1 = 3.
            switch (msg.what % 2) {
                case 0: // error
                    buttonIndex = msg.what / 2 - 1;
                    theActivity.showError(buttonIndex);
                    break;
                case 1: // success
                    buttonIndex = msg.what / 2;
                    theActivity.showResult(buttonIndex, msg.obj);
                    break;
                default:
                    break;
            }
        }
    }
}
