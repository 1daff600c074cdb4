/*
 * Full-screen call screen for one SIP call, started with a call type ("call_out" or "call_in"), a
 * phone number and an optional display name. initData checks these, starts an outgoing call or
 * prepares the incoming one, and adds the call fragments. Call-state broadcasts from a local
 * receiver are forwarded to the outgoing-call fragment, which also shows the ongoing call. A
 * 30-second timer closes the screen if no call is in progress by then; connecting or running media
 * streams cancel it. An error broadcast shows a dialog, and ending the call closes the screen
 * unless that dialog is open. onDestroy releases the receiver, timer and dialog, then starts
 * MainActivity.
 */
package net.zaltatro.uuwifi.ui.call;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.WindowManager;

import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.app.log.LogWriter;
import net.zaltatro.app.util.IntentUtils;
import net.zaltatro.app.util.StatusBarUtil;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.SipHelper;
import net.zaltatro.uuwifi.ui.MainActivity;

/**
 * 呼叫界面
 */

public class CallActivity extends BaseActivity {

    /**
     * Created on the thread building the activity, so the timeout runs there and can call
     * finish().
     */
    private Handler mHandler = new Handler();
    private Fragment outFragment, inFragment;
    private String callType = null;
    private String phone;
    private String displayName;
    /**
     * The receiver and the timeout task are created with the activity and kept for its lifetime,
     * so onDestroy can always remove them.
     */
    private BroadcastReceiver callReceiver = new CallStateReceiver();
    private Runnable timeoutTask = new CallTimeoutTask();
    private FragmentManager fragmentManager;
    private AlertDialog alertDialog;

    @Override
    protected void initParams(Bundle savedInstanceState) {
        StatusBarUtil.setTranslucent(this);
        // Lets the call screen show over the lock screen, turn the display on and keep it on
        // during the call.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                |WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.getWindow().requestFeature(1);

        DataBindingUtil.setContentView(this, R.layout.activity_call);
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The receiver is registered before the extras are checked, so it is live even when the
        // activity finishes at once; the null checks in the state handlers cover that case.
        LocalBroadcastManager.getInstance(this).registerReceiver(callReceiver, IntentUtils.createIntentFilter(
                "ACTION_CALL_CONNECTED",
                "ACTION_CALL_PAUSING",
                "ACTION_CALL_PAUSED",
                "ACTION_CALL_RESUMING",
                "ACTION_CALL_STREAMS_RUNNING",
                "ACTION_CALL_OUTGOING_INIT",
                "ACTION_CALL_OUTGOING_PROGRESS",
                "ACTION_CALL_OUTGOING_RINGING",
                "ACTION_CALL_RELEASED",
                "ACTION_CALL_END",
                "ACTION_CALL_ERROR"));
        Intent intent = getIntent();
        if (IntentUtils.hasExtra(intent, "extra_call_type")) {
            callType = intent.getStringExtra("extra_call_type");
        }

        if (IntentUtils.hasExtra(intent, "extra_call_phone")) {
            phone = intent.getStringExtra("extra_call_phone");
        }

        if (IntentUtils.hasExtra(intent, "extra_call_display_name")) {
            displayName = intent.getStringExtra("extra_call_display_name");
        }

        fragmentManager = getSupportFragmentManager();
        // A missing call type or phone number closes the screen without starting a call, adding
        // fragments or arming the timer.
        if (TextUtils.isEmpty(callType)) {
            LogWriter.getInstance().error("CallActivity callType is empty");
            finish();
        } else if (TextUtils.isEmpty(phone)) {
            LogWriter.getInstance().error("CallActivity phone is empty");
            finish();
        } else {
            if (outFragment == null) {
                outFragment = new CallOutFragment();
            }

            if (inFragment == null) {
                inFragment = new CallInFragment();
            }

            // For "call_out" the outgoing call is started here and only its fragment is added.
            if (callType.equals("call_out")) {
                SipHelper.get().newOutgoingCall(phone, displayName);
                fragmentManager.beginTransaction().add(R.id.fl_call, outFragment, "call_out").commitAllowingStateLoss();
            } else if (callType.equals("call_in")) {
                // For an incoming call both fragments are added, with the outgoing one hidden, so
                // answering only needs showFragment("call_out"). Any other type adds nothing but
                // still arms the timer.
                fragmentManager.beginTransaction().add(R.id.fl_call, outFragment, "call_out")
                        .add(R.id.fl_call, inFragment, "call_in")
                        .hide(outFragment).commitAllowingStateLoss();
            }

            SipHelper.get().initBluetooth();
            // 30000 ms is 30 seconds; if SipHelper then reports no call in progress,
            // CallTimeoutTask finishes the activity.
            mHandler.postDelayed(timeoutTask, 30000L);
        }
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Hides both fragments and then shows the requested one in a separate transaction. An unknown
     * type is logged and leaves both hidden.
     */
    public void showFragment(String type) {
        hideFragments();
        switch (type) {
            case "call_in":
                fragmentManager.beginTransaction().show(inFragment).commitAllowingStateLoss();
                break;
            case "call_out":
                fragmentManager.beginTransaction().show(outFragment).commitAllowingStateLoss();
                break;
            default:
                LogWriter.getInstance().errorWithTag("Call", "show fragment error type");
                break;
        }
    }

    private void hideFragments() {
        // Both fragments exist only once initData has passed its argument checks; before that
        // nothing is hidden.
        if (inFragment != null && outFragment != null) {
            fragmentManager.beginTransaction().hide(inFragment).hide(outFragment).commitAllowingStateLoss();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleanup runs first, so no broadcast or delayed task reaches the activity after it is
        // destroyed.
        if (callReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(callReceiver);
        }

        if (timeoutTask != null) {
            mHandler.removeCallbacks(timeoutTask);
        }

        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }

        // After the call screen is torn down, MainActivity is started in every case, including an
        // early finish on bad arguments.
        finish();

        Intent data = new Intent(this, MainActivity.class);
        startActivity(data);
    }

    /**
     * The number shown by the fragments is the stored one with the prefix removed by
     * SipHelper.removePrefix.
     */
    public String getPhone() {
        return SipHelper.get().removePrefix(phone);
    }

    public String getDisplayName() {
        return displayName;
    }

    private class CallStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Several SIP states share one handler: the three outgoing stages count as connecting,
            // pausing and paused as paused, and released and end as ended.
            switch (intent.getAction()) {
                case "ACTION_CALL_OUTGOING_INIT":
                case "ACTION_CALL_OUTGOING_PROGRESS":
                case "ACTION_CALL_OUTGOING_RINGING":
                    onOutgoingProgress();
                    break;
                case "ACTION_CALL_CONNECTED":
                    onCallConnected();
                    break;
                case "ACTION_CALL_PAUSING":
                case "ACTION_CALL_PAUSED":
                    onCallPausing();
                    break;
                case "ACTION_CALL_RESUMING":
                    onCallResuming();
                    break;
                case "ACTION_CALL_STREAMS_RUNNING":
                    onStreamsRunning();
                    break;
                case "ACTION_CALL_RELEASED":
                case "ACTION_CALL_END":
                    onCallEnded();
                    break;
                case "ACTION_CALL_ERROR":
                    showErrorDialog(intent);
                    break;
            }
        }
    }

    private void onStreamsRunning() {
        // Streams running is treated as the call being resumed in the outgoing fragment, and it
        // stops the timeout.
        if (outFragment != null) {
            ((CallOutFragment) outFragment).onResumeCall();
        }

        if (timeoutTask != null) {
            mHandler.removeCallbacks(timeoutTask);
        }
    }

    private void onCallResuming() {
        if (outFragment != null) {
            ((CallOutFragment) outFragment).onCallResumed();
        }
    }

    private void onCallPausing() {
        if (outFragment != null) {
            ((CallOutFragment) outFragment).onCallPaused();
        }
    }

    private void onCallConnected() {
        if (outFragment != null) {
            ((CallOutFragment) outFragment).onCallConnected();
        }

        // Once connected the call has started, so the 30-second timer must not close the screen.
        if (timeoutTask != null) {
            mHandler.removeCallbacks(timeoutTask);
        }
    }

    private void onOutgoingProgress() {
        if (outFragment != null) {
            ((CallOutFragment) outFragment).onCallConnecting();
        }
    }

    private void onCallEnded() {
        if (outFragment != null) {
            ((CallOutFragment) outFragment).onCallEnded();
        }

        // When the error dialog is open the screen stays up until the user confirms it, and the
        // dialog's button then finishes it.
        if (alertDialog == null || !alertDialog.isShowing()) {
            finish();
        }

        // Tells other screens to hide their in-call tip now that the call is over.
        IntentUtils.sendBroadcast("ACTION_CALLING_TIP_HIDE");
    }

    // Closes the screen if no call is in progress once the delay has passed
    private class CallTimeoutTask implements Runnable {

        @Override
        public void run() {
            if (!SipHelper.get().isIncall()) {
                finish();
            }
        }
    }

    /**
     * The dialog is shown only when the intent carries EXTRA_CALL_MESSAGE; an empty message falls
     * back to the generic call_error text.
     */
    public void showErrorDialog(Intent intent) {
        if (IntentUtils.hasExtra(intent, "EXTRA_CALL_MESSAGE")) {
            String message = intent.getStringExtra("EXTRA_CALL_MESSAGE");
            if (TextUtils.isEmpty(message)) {
                message = getString(R.string.call_error);
            }
            alertDialog = new AlertDialog.Builder(this).setMessage(message)
                    .setPositiveButton(R.string.base_sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    }).show();
        }

        // The tip-hide broadcast is sent whether or not a dialog was shown.
        IntentUtils.sendBroadcast("ACTION_CALLING_TIP_HIDE");
    }
}
