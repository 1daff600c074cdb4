/*
 * Runs the outgoing SIP call screen: button taps for mute, hold, speaker, Bluetooth, keypad,
 * conference and hang-up go to the SipHelper singleton, and call events from the host come back
 * through the public onCall* methods to update the views. onResumeCall re-applies the audio
 * choices remembered locally and starts a two-second poll that re-reads audio state and call
 * quality from SipHelper. UiHandler carries results from the poll, the background contact-name
 * lookup and the DTMF test loop back onto the handler's thread. When the isTest resource is true,
 * a repeating DTMF send loop logs every digit to a file until the call ends or the view is
 * destroyed.
 */
package net.zaltatro.uuwifi.ui.call;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.Random;

import net.zaltatro.app.base.BaseFragment;
import net.zaltatro.app.io.FileUtils;
import net.zaltatro.app.log.LogWriter;
import net.zaltatro.app.util.AppUtil;
import net.zaltatro.app.util.DateUtil;
import net.zaltatro.app.util.DigitUtil;
import net.zaltatro.app.util.StringUtil;
import net.zaltatro.app.util.IntentUtils;
import net.zaltatro.app.util.ThreadPoolUtil;
import net.zaltatro.app.util.ToastUtil;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.AppConstants;
import net.zaltatro.uuwifi.AppUtils;
import net.zaltatro.uuwifi.SipHelper;
import net.zaltatro.uuwifi.binding.FragmentCallOutBinding;
import net.zaltatro.uuwifi.menu.MenuEntry;
import net.zaltatro.uuwifi.ui.MainActivity;

public class CallOutFragment extends BaseFragment implements TextWatcher, View.OnClickListener {
    /**
     * Package-visible so ContactNameLoader can read phoneNumber and set displayName from its pool
     * thread.
     */
    String phoneNumber;
    String displayName;
    private FragmentCallOutBinding binding;

    /**
     * Last quality value read from SipHelper; updateSignalIcon truncates it to an int to choose
     * one of four signal icons.
     */
    private float currentQuality = 0;
    /**
     * These three flags are set by the toggle methods, and restoreCallStatus re-applies whichever
     * are true when the call resumes.
     */
    private boolean speakerOn = false;
    private boolean microphoneMuted = false;
    private boolean bluetoothOn = false;

    // DTMF 测试
    private volatile boolean testRunning = true;
    /**
     * 48 characters sent once per loop pass, 200 ms apart, so one pass takes about 9.6 s plus a 5
     * s pause.
     */
    private String dtmfSequence = "111122223333444455556666777788889999****0000####";
    private String testFilePath = "";
    private File testFile = null;
    /**
     * Opened in append mode by initTestFile only when isTest is true; otherwise it stays null and
     * onDestroyView skips closing it.
     */
    private OutputStream testFileStream = null;

    /**
     * Created in a field initializer, so it binds to the looper of the thread that constructs the
     * fragment; updates from other threads go through it.
     */
    CallOutFragment.UiHandler uiHandler = new CallOutFragment.UiHandler(this);
    private Runnable qualityTask = new CallOutFragment.QualityRunnable();
    private Runnable dtmfTask = new CallOutFragment.DtmfTestRunnable();

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_call_out, container, false);
        // Every other method uses binding, so they rely on this having run first.
        binding = (FragmentCallOutBinding) DataBindingUtil.bind(v);
        return v;
    }

    @Override
    protected void initView() {
        resetControlSelection();
        // The in-call keypad only sends DTMF tones, so its delete and voicemail buttons are
        // hidden.
        binding.dialpadView.getDeleteButton().setVisibility(View.GONE);
        binding.dialpadView.getVoiceMail().setVisibility(View.GONE);
        if (getResources().getBoolean(R.bool.showTransferAndConference)) {
            binding.option1Layout.setVisibility(View.VISIBLE);
        } else {
            binding.option1Layout.setVisibility(View.GONE);
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Assumes the host is a CallActivity; the cast throws otherwise.
        phoneNumber = ((CallActivity) getHostActivity()).getPhone();
        displayName = ((CallActivity) getHostActivity()).getDisplayName();
        // An empty name is filled in later, when the name loader's 1002 message triggers a refresh.
        if (!TextUtils.isEmpty(displayName)) {
            refreshCallerInfo();
        } else {
            ContactNameLoader nameLoader = new ContactNameLoader();
            // The loader reads this reference as soon as it runs, so it must be set before
            // execute.
            nameLoader.fragment = this;
            ThreadPoolUtil.execute(nameLoader);
        }

        Drawable avatarDrawable = getHostActivity().getResources().getDrawable(R.drawable.icon_account_avatar);
        Drawable qualityDrawable = getHostActivity().getResources().getDrawable(R.drawable.icon_call_signal3);
        // Built once with whatever name is known now; a name found later is shown through
        // refreshCallerInfo, not by rebuilding this entry.
        MenuEntry menuEntry = new MenuEntry(avatarDrawable, displayName,
                SipHelper.get().removePrefix(phoneNumber), qualityDrawable);
        binding.setCallInfo(menuEntry);

        binding.callTimer.setText(R.string.calling_state);
        // Stays disabled until onCallConnected; speaker, keypad and hang-up are outside this set
        // and still work while dialing.
        setCallControlsEnabled(false);

        SipHelper.get().enableProximitySensing(true);

        if (getResources().getBoolean(R.bool.isTest)) {
            initTestFile();
            // The test starts 30 s after setup; removeCallbacksAndMessages in onDestroyView
            // cancels it if the view goes away first.
            uiHandler.postDelayed(dtmfTask, 30 * 1000); // DTMF测试
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SipHelper.get().enableProximitySensing(false);
        if (uiHandler != null) {
            // A null token clears every pending runnable and message, which stops quality polling,
            // a DTMF test not yet started and any queued 1001–1003 messages.
            uiHandler.removeCallbacksAndMessages(null);
        }
        // 通话结束，退出DTMF测试
        testRunning = false;
        // Flushes and closes the test log, then nulls it so a second pass through here does not
        // close it again.
        if (testFileStream != null) {
            try {
                testFileStream.flush();
                testFileStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            testFileStream = null;
        }
    }

    @Override
    public void initListener() {
        binding.pauseText.setOnClickListener(this);
        binding.speakerText.setOnClickListener(this);
        binding.rejectIcon.setOnClickListener(this);
        binding.addText.setOnClickListener(this);
        binding.muteText.setOnClickListener(this);
        binding.bluetoothText.setOnClickListener(this);
        binding.keypadText.setOnClickListener(this);
        binding.conferenceText.setOnClickListener(this);
        binding.transferText.setOnClickListener(this);
        // Each digit typed into the dialpad reaches onTextChanged and is sent as DTMF.
        binding.dialpadView.getDigits().addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_call_reject:
                onRejectClicked();
                break;
            case R.id.tv_call_add:
                openMainActivity();
                break;
            case R.id.tv_call_mute:
                toggleMute();
                break;
            case R.id.tv_call_pause:
                togglePause();
                break;
            case R.id.tv_call_speaker:
                toggleSpeaker();
                break;
            case R.id.tv_call_bluetooth:
                toggleBluetooth();
                break;
            case R.id.tv_call_kb:
                toggleKeypad();
                break;
            case R.id.tv_call_conference:
                toggleConference();
                break;
            case R.id.tv_call_transfer:
                onTransferClicked();
                break;
        }
    }

    private void openMainActivity() {
        // The call is not ended here; MainActivity opens on top after ACTION_CALLING_TIP_SHOW is
        // broadcast.
        IntentUtils.sendBroadcast("ACTION_CALLING_TIP_SHOW");
        Intent intent = new Intent(getHostActivity(), MainActivity.class);
        startActivity(intent);
    }

    private void toggleConference() {
        // With fewer than two calls only a toast appears; otherwise only the button's selected
        // state flips, and SipHelper is not called.
        if (SipHelper.get().getCallNum() < 2) {
            ToastUtil.showShortText("会议需要多个通话才能进入");
            return;
        }
        if (binding.conferenceText.isSelected()) {
            binding.conferenceText.setSelected(false);
        } else {
            binding.conferenceText.setSelected(true);
        }
    }

    private void onTransferClicked() {
    }

    private void onRejectClicked() {
        SipHelper.get().terminateSipCall(getHostActivity());
    }

    private void toggleSpeaker() {
        // The SipHelper toggle runs first and the button is flipped on its own; the two-second
        // refreshCallState later resets the selection from SipHelper's real speaker state.
        SipHelper.get().toggleSipSpeaker();
        if (binding.speakerText.isSelected()) {
            binding.speakerText.setSelected(false);
            speakerOn = false;
        } else {
            binding.speakerText.setSelected(true);
            speakerOn = true;
        }
    }

    private void toggleKeypad() {
        if (binding.keypadText.isSelected()) {
            binding.keypadText.setSelected(false);
            binding.contactInfoLayout.setVisibility(View.VISIBLE);
            binding.optionsLayout.setVisibility(View.VISIBLE);
            binding.dialpadView.setVisibility(View.GONE);
        } else {
            binding.keypadText.setSelected(true);
            binding.dialpadView.setVisibility(View.VISIBLE);
            binding.optionsLayout.setVisibility(View.GONE);
            binding.contactInfoLayout.setVisibility(View.GONE);
        }
    }

    private void toggleMute() {
        // Here the button and microphoneMuted flip before SipHelper is toggled, the reverse of
        // toggleSpeaker's order.
        if (binding.muteText.isSelected()) {
            binding.muteText.setSelected(false);
            microphoneMuted = false;
        } else {
            binding.muteText.setSelected(true);
            microphoneMuted = true;
        }
        SipHelper.get().toggleSipMicrophone();
    }

    private void togglePause() {
        if (binding.pauseText.isSelected()) {
            binding.pauseText.setSelected(false);
        } else {
            binding.pauseText.setSelected(true);
        }
        // Hold state is not kept in a local flag; onCallPaused, onCallResumed and refreshCallState
        // set this button from the call's real state.
        SipHelper.get().toggleSipCallPauseOrResume(phoneNumber);
    }

    private void toggleBluetooth() {
        if (binding.bluetoothText.isSelected()) {
            binding.bluetoothText.setSelected(false);
            bluetoothOn = false;
            // Turning Bluetooth off only re-enables the speaker button; it does not turn the
            // speaker back on.
            binding.speakerText.setEnabled(true); // 开启扬声器选项
        } else {
            binding.bluetoothText.setSelected(true);
            bluetoothOn = true;
            // Bluetooth and speaker exclude each other: the speaker is switched off and its button
            // locked before audio moves to Bluetooth.
            SipHelper.get().enabledSpeaker(false);
            binding.speakerText.setEnabled(false);
            speakerOn = false;
        }
        SipHelper.get().toggleSipBluetooth();
    }

    private void refreshCallerInfo() {
        // Names that StringUtil.isNumeric accepts keep the generic avatar; any other name shows
        // its first character on a coloured oval.
        if (!TextUtils.isEmpty(displayName) && !StringUtil.isNumeric(displayName)) {
            binding.avatar.setVisibility(View.GONE);
            binding.avatarText.setVisibility(View.VISIBLE);
            binding.avatarText.setText(String.valueOf(displayName.charAt(0)));
            // nextFloat is in [0,1), so n is always a valid index; with 5 colours, 0.99 gives
            // 4.95, which truncates to 4.
            int n = (int) (new Random().nextFloat() * AppConstants.ThemeConfig.themeColors.length);
            binding.avatarText.setBackground(AppUtils.createOvalDrawable(AppConstants.ThemeConfig.themeColors[n]));
        } else {
            binding.avatar.setVisibility(View.VISIBLE);
            binding.avatarText.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(displayName)) {
            binding.nameText.setText(displayName);
        } else {
            // An empty name, such as when the loader found no match, shows the unknown-contact
            // label.
            binding.nameText.setText(getString(R.string.unknown_contact));
        }
    }

    private void refreshCallState() {
        // Called every two seconds by QualityRunnable; each branch below overwrites a button's
        // state with SipHelper's real state, undoing any local flip that SipHelper did not follow.
        if (SipHelper.get().isIncall()) {
            LogWriter.getInstance().debug("is on the phone");
        }
        // Bluetooth routing forces the speaker off and disables its button, the same rule
        // toggleBluetooth applies.
        if (SipHelper.get().isUsingBluetoothAudioRoute()) {
            LogWriter.getInstance().debug("this call -> using bluetooth audio");
            binding.bluetoothText.setSelected(true);
            SipHelper.get().enabledSpeaker(false);
            binding.speakerText.setEnabled(false);
            speakerOn = false;
        } else {
            LogWriter.getInstance().debug("this call -> not using bluetooth audio");
            binding.bluetoothText.setSelected(false);
            binding.speakerText.setEnabled(true);
        }
        if (SipHelper.get().isMicMuted()) {
            LogWriter.getInstance().debug("this call -> microphone mute");
            binding.muteText.setSelected(true);
        } else {
            LogWriter.getInstance().debug("this call -> not microphone mute");
            binding.muteText.setSelected(false);
        }
        if (SipHelper.get().isSpeaker()) {
            LogWriter.getInstance().debug("this call -> speaker");
            binding.speakerText.setSelected(true);
        } else {
            LogWriter.getInstance().debug("this call -> not speaker");
            binding.speakerText.setSelected(false);
        }
        if (SipHelper.get().isCallPauseOrRelease()) {
            LogWriter.getInstance().debug("this call -> pause or release");
            binding.pauseText.setSelected(true);
        } else {
            LogWriter.getInstance().debug("this call -> incall");
            binding.pauseText.setSelected(false);
        }
    }

    private void setCallControlsEnabled(boolean enabled) {
        binding.muteText.setEnabled(enabled);
        binding.bluetoothText.setEnabled(enabled);
        binding.pauseText.setEnabled(enabled);
        binding.transferText.setEnabled(enabled);
        binding.addText.setEnabled(enabled);
        binding.conferenceText.setEnabled(enabled);
    }

    private void resetControlSelection() {
        binding.bluetoothText.setSelected(false);
        binding.keypadText.setSelected(false);
        binding.muteText.setSelected(false);
        binding.pauseText.setSelected(false);
        binding.speakerText.setSelected(false);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // send only newly typed digits
        if (count > 0) {
            // count > 0 means characters were inserted at start; typing 5 after 12 gives start 2
            // and count 1, so charAt(2) is 5. Deletions have count 0 and send nothing, and when
            // several characters arrive at once only the first is sent.
            SipHelper.get().sendDtmf(s.charAt(start));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    public void onResumeCall() {
        // The host calls this when the call resumes; it is also the only place quality polling
        // starts, so without it the signal icon and button sync never update.
        restoreCallStatus();
    }

    private void restoreCallStatus() {
        LogWriter.getInstance().debugWithTag("Call", "restore status -> speaker:" + speakerOn + ", mute:" + microphoneMuted
                        + ", bluetooth:" + bluetoothOn);
        // Only flags that are true are re-applied; false ones leave SipHelper's current state as
        // it is.
        if (speakerOn) {
            SipHelper.get().enabledSpeaker(true);
        }
        if (microphoneMuted) {
            SipHelper.get().enableMicMuted(true);
        }
        if (bluetoothOn) {
            SipHelper.get().enableBluetooth(true);
        }

        // Starts the self-rescheduling QualityRunnable; onCallEnded and onDestroyView stop it.
        uiHandler.post(qualityTask);
    }

    public void onCallResumed() {
        ToastUtil.showShortText(getString(R.string.call_resuming));
        binding.pauseText.setSelected(false);
    }

    public void onCallPaused() {
        ToastUtil.showShortText(getString(R.string.call_pausing));
        binding.pauseText.setSelected(true);
    }

    public void onCallConnected() {
        setCallControlsEnabled(true);
        binding.callTimer.setText(R.string.call_state_ing);
        int duration = SipHelper.get().getDuration();
        // A base in the past makes the timer include time already spent in the call: duration 65
        // puts the base 65 000 ms back, so it starts at 65 s.
        binding.callTimer.setBase(SystemClock.elapsedRealtime() - (duration * 1000));
        binding.callTimer.start();
    }

    public void onCallConnecting() {
        binding.callTimer.setText(R.string.calling_state);
    }

    public void onCallEnded() {
        // Stops the timer and quality polling but does not touch testRunning; the DTMF loop ends
        // by itself once isIncall turns false.
        binding.callTimer.setText(R.string.call_over);
        binding.callTimer.stop();

        setCallControlsEnabled(false);
        uiHandler.removeCallbacks(qualityTask);
    }

    private void showLoopCount(Message msg) {
        // msg.obj holds the loop count that the DTMF test loop boxed with obtainMessage.
        ToastUtil.showShortText("循环次数：" + ((Integer) msg.obj).intValue());
    }

    private void onContactInfoUpdated() {
        // The loader may finish after the fragment is detached; isAdded keeps views and resources
        // from being used then.
        if (isAdded()) {
            refreshCallerInfo();
        }
    }

    private void updateSignalIcon() {
        if (isAdded()) {
            // The cast truncates: 2.9 becomes 2 and shows signal1, 3.0 shows signal2, 5.5 shows
            // signal3, and anything below 1 or at 6 and above shows signal0.
            switch ((int) currentQuality) {
                case 0:
                    binding.backgroundImage.setImageResource(R.drawable.icon_call_signal0);
                    break;
                case 1:
                case 2:
                    binding.backgroundImage.setImageResource(R.drawable.icon_call_signal1);
                    break;
                case 3:
                    binding.backgroundImage.setImageResource(R.drawable.icon_call_signal2);
                    break;
                case 4:
                case 5:
                    binding.backgroundImage.setImageResource(R.drawable.icon_call_signal3);
                    break;
                default:
                    binding.backgroundImage.setImageResource(R.drawable.icon_call_signal0);
                    break;
            }
        }
    }

    /**
     * Static with a weak reference so queued messages and delayed runnables don't keep the
     * fragment alive; messages that arrive after it is collected are dropped.
     */
    static class UiHandler extends Handler {
        private final WeakReference<CallOutFragment> fragmentRef;

        public UiHandler(CallOutFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            CallOutFragment fragment = fragmentRef.get();
            if (fragment != null) {
                switch (msg.what) {
                    // 1001 comes from QualityRunnable, 1002 from ContactNameLoader and 1003 from
                    // the DTMF test loop.
                    case 1001:
                        fragment.updateSignalIcon();
                        break;
                    case 1002:
                        fragment.onContactInfoUpdated();
                        break;
                    case 1003: // DTMF
                        fragment.showLoopCount(msg);
                        break;
                }
            }
        }
    }

    /**
     * Runs on uiHandler's thread, so it can touch views directly; it reposts itself every 2 s
     * until its callbacks are removed.
     */
    private class QualityRunnable implements Runnable {
        @Override
        public void run() {
            currentQuality = SipHelper.get().getCurrentQuality();
            LogWriter.getInstance().debug("Call Quality -> " + currentQuality);

            refreshCallState();

            uiHandler.sendEmptyMessage(1001);
            uiHandler.postDelayed(this, 2 * 1000);
        }
    }


    // DTMF 发送循环测试 =======================================================================================================
    private void initTestFile() {
        LogWriter.getInstance().debugWithTag("Call", "init test file");
        testFilePath = AppUtil.getCommonDir() + "dtmf.txt";
        testFile = new File(testFilePath);
        // A file from a previous run is deleted so each test session starts a fresh log, which is
        // then opened in append mode.
        if (testFile.exists()) {
            testFile.delete();
        }
        FileUtils.createFile(testFilePath);
        try {
            // If opening fails the stream stays null and only the error below is logged.
            testFileStream = new FileOutputStream(testFile, true);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (testFileStream != null) {
            FileUtils.writeToStream(testFileStream, ">>>>> init test file <<<<<\n");
        } else {
            LogWriter.getInstance().errorWithTag("Call", "init file stream fail");
        }
    }

    private class DtmfTestRunnable implements Runnable {
        @Override
        public void run() {
            LogWriter.getInstance().debugWithTag("Call", "dtmf test runnable start");
            // This part runs on uiHandler's thread; the sending loop goes to the thread pool
            // because it sleeps for seconds at a time.
            FileUtils.writeToStream(testFileStream, ">>>>> dtmf test runnable start <<<<<" + "\n");
            ThreadPoolUtil.execute(new Runnable() {
                @Override
                public void run() {
                    int loopCount = 0;
                    int dtmfCount = 0;
                    // Exits when onDestroyView clears testRunning or the call stops being active;
                    // the flag is only checked between passes, each about 14.6 s (48 × 200 ms + 5
                    // s).
                    while (testRunning) {
                        if (SipHelper.get().isIncall()) {
                            loopCount++;
                            // Boxes loopCount into msg.obj for showLoopCount on the handler's
                            // thread.
                            uiHandler.obtainMessage(1003, loopCount).sendToTarget();
                            for (char c : dtmfSequence.toCharArray()) {
                                dtmfCount++;
                                String log = "循环次数：" + loopCount + ", 发送次数：" + dtmfCount + ", 发送时间："
                                        + DateUtil.formatMillis(System.currentTimeMillis(), "MM-dd HH:mm:ss.SSS") + ", 发送字符：" + c + "\n";
                                LogWriter.getInstance().debugWithTag("Call", log);
                                FileUtils.writeToStream(testFileStream, log);
                                SipHelper.get().sendDtmf(c);
                                try {
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            try {
                                Thread.sleep(5000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else {
                            LogWriter.getInstance().errorWithTag("Call", "check is not in call");
                            // Leaving the call ends the test for good; nothing restarts it if a
                            // call resumes.
                            testRunning = false;
                        }
                    }
                    FileUtils.writeToStream(testFileStream, ">>>>> dtmf test runnable finish <<<<<" + "\n");
                }
            });
        }
    }
}
