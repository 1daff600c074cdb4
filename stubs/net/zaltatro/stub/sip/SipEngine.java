/*
 * Stand-in for the SIP/voice engine (Linphone), which can't be had here and isn't rebuilt. No SIP
 * traffic and no audio: it keeps the accounts with their registration state (-1 offline,
 * 0 registering, 1 online), moves calls through the states the call screens listen for and sends
 * the app's local broadcasts (ACTION_SIP_REGISTER_STATE, ACTION_CALL_*). States change on a
 * Handler on the main looper, so Robolectric's looper drives them. An outgoing call goes INIT,
 * PROGRESS, RINGING, CONNECTED, STREAMS_RUNNING; the far end answers by itself. When a call ends
 * it is written to the device call log (CallLog.Calls) with its duration.
 * ringPhone(context, number) makes the phone ring: an incoming call and the call screen
 * (CallActivity, "call_in").
 */
package net.zaltatro.stub.sip;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CallLog;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SipEngine {

    public static final int STATE_OFFLINE = -1;
    public static final int STATE_PROGRESS = 0;
    public static final int STATE_ONLINE = 1;

    private static final long REGISTER_DELAY = 500;
    private static final long PROGRESS_DELAY = 200;
    private static final long RINGING_DELAY = 1000;
    private static final long ANSWER_DELAY = 3000;
    private static final long STREAMS_DELAY = 200;
    private static final long PAUSE_DELAY = 200;
    private static final long RELEASE_DELAY = 100;

    private static SipEngine instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final List<Call> calls = new ArrayList<>();
    private final StringBuilder dtmfSent = new StringBuilder();
    private boolean micMuted;
    private boolean speakerOn;
    private boolean bluetoothOn;
    private boolean proximitySensing;

    public static synchronized SipEngine get() {
        if (instance == null) {
            instance = new SipEngine();
        }
        return instance;
    }

    /** An incoming call from number: the call rings and the call screen opens with "call_in". */
    public static void ringPhone(Context context, String number) {
        if (!get().isStarted()) {
            get().start(context);
        }
        get().incoming(number);
        Intent intent = new Intent();
        intent.setClassName(context, "net.zaltatro.uuwifi.ui.call.CallActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extra_call_type", "call_in");
        intent.putExtra("extra_call_phone", number);
        context.startActivity(intent);
    }

    public synchronized void start(Context context) {
        this.context = context.getApplicationContext();
        for (Account account : accounts.values()) {
            register(account);
        }
    }

    public synchronized boolean isStarted() {
        return context != null;
    }

    // ---- accounts ----

    public synchronized void addAccount(String username, String password, String domain, String proxy, String port,
                                        String expires, boolean isDefault) {
        // The password and expires arguments are never stored, so register() turns any account
        // still present online after REGISTER_DELAY and it stays online; a real SIP registrar can
        // reject the credentials, and a registration lapses after its expiry unless it is renewed.
        Account account = new Account();
        account.username = username;
        account.domain = domain;
        account.uri = "sip:" + username + "@" + proxy + ":" + port;
        account.isDefault = isDefault;
        accounts.put(account.uri, account);
        if (isStarted()) {
            register(account);
        }
    }

    public synchronized void clearAccounts() {
        accounts.clear();
        broadcast(new Intent("ACTION_SIP_REGISTER_STATE"));
    }

    /** Registers every account again. */
    public synchronized void refreshRegisters() {
        for (Account account : accounts.values()) {
            register(account);
        }
    }

    /** The state of the default account (or the first one); -1 with none. */
    public synchronized int getState() {
        Account account = defaultAccount();
        return account == null ? STATE_OFFLINE : account.state;
    }

    public synchronized Map<String, Integer> getStatesByUri() {
        Map<String, Integer> states = new LinkedHashMap<>();
        for (Account account : accounts.values()) {
            states.put(account.uri, account.state);
        }
        return states;
    }

    public synchronized Map<String, Integer> getStatesByName() {
        Map<String, Integer> states = new LinkedHashMap<>();
        for (Account account : accounts.values()) {
            states.put(account.username, account.state);
        }
        return states;
    }

    /** The engine's account screen: each account's address and state, in a dialog. */
    public synchronized void showAccounts(Activity activity) {
        StringBuilder text = new StringBuilder();
        for (Account account : accounts.values()) {
            text.append(account.uri).append(": ").append(account.state).append('\n');
        }
        new AlertDialog.Builder(activity).setTitle("SIP").setMessage(text.toString())
                .setPositiveButton(android.R.string.ok, null).show();
    }

    private void register(final Account account) {
        account.state = STATE_PROGRESS;
        broadcast(new Intent("ACTION_SIP_REGISTER_STATE"));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (SipEngine.this) {
                    if (accounts.get(account.uri) == account) {
                        account.state = STATE_ONLINE;
                        broadcast(new Intent("ACTION_SIP_REGISTER_STATE"));
                    }
                }
            }
        }, REGISTER_DELAY);
    }

    private Account defaultAccount() {
        Account first = null;
        for (Account account : accounts.values()) {
            if (account.isDefault) {
                return account;
            }
            if (first == null) {
                first = account;
            }
        }
        return first;
    }

    // ---- calls ----

    /** Dials to; without an online account the call fails with ACTION_CALL_ERROR. */
    public synchronized void dial(String to, String displayName) {
        Account account = defaultAccount();
        if (account == null || account.state != STATE_ONLINE) {
            Intent error = new Intent("ACTION_CALL_ERROR");
            error.putExtra("EXTRA_CALL_MESSAGE", "SIP account not registered");
            broadcast(error);
            broadcast(new Intent("ACTION_CALL_END"));
            return;
        }
        final Call call = new Call("sip:" + to + "@" + account.domain, displayName, false);
        calls.add(call);
        setState(call, "OUTGOING_INIT");
        later(call, "OUTGOING_PROGRESS", PROGRESS_DELAY);
        later(call, "OUTGOING_RINGING", RINGING_DELAY);
        later(call, "CONNECTED", ANSWER_DELAY);
        later(call, "STREAMS_RUNNING", ANSWER_DELAY + STREAMS_DELAY);
    }

    private synchronized void incoming(String number) {
        Account account = defaultAccount();
        calls.add(new Call("sip:" + number + "@" + (account == null ? "localhost" : account.domain), null, true));
    }

    /** Answers the ringing incoming call. */
    public synchronized void accept() {
        for (Call call : calls) {
            if (call.incoming && call.connectedAt == 0) {
                setState(call, "CONNECTED");
                later(call, "STREAMS_RUNNING", STREAMS_DELAY);
                return;
            }
        }
    }

    /** Ends the current call: END, then RELEASED, and a call-log entry. */
    public synchronized void terminate() {
        final Call call = getCurrentCall();
        if (call == null) {
            return;
        }
        long duration = call.getDuration();
        calls.remove(call);
        setState(call, "END");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                broadcast(new Intent("ACTION_CALL_RELEASED"));
            }
        }, RELEASE_DELAY);
        if (calls.isEmpty()) {
            micMuted = false;
            speakerOn = false;
            bluetoothOn = false;
        }
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, call.address);
        values.put(CallLog.Calls.CACHED_NAME, call.displayName);
        values.put(CallLog.Calls.TYPE, !call.incoming ? CallLog.Calls.OUTGOING_TYPE
                : call.connectedAt > 0 ? CallLog.Calls.INCOMING_TYPE : CallLog.Calls.MISSED_TYPE);
        values.put(CallLog.Calls.DATE, call.date);
        values.put(CallLog.Calls.DURATION, duration);
        context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
    }

    /** Holds the current call (PAUSING, PAUSED) or resumes it (RESUMING, STREAMS_RUNNING). */
    public synchronized void togglePause() {
        Call call = getCurrentCall();
        if (call == null || call.connectedAt == 0) {
            return;
        }
        if ("PAUSED".equals(call.state)) {
            setState(call, "RESUMING");
            later(call, "STREAMS_RUNNING", PAUSE_DELAY);
        } else {
            setState(call, "PAUSING");
            later(call, "PAUSED", PAUSE_DELAY);
        }
    }

    /** The newest call that is not an unanswered incoming one. */
    public synchronized Call getCurrentCall() {
        for (int i = calls.size() - 1; i >= 0; i--) {
            Call call = calls.get(i);
            if (!call.incoming || call.connectedAt > 0) {
                return call;
            }
        }
        return calls.isEmpty() ? null : calls.get(calls.size() - 1);
    }

    public synchronized boolean isInCall() {
        Call call = getCurrentCall();
        return call != null && (!call.incoming || call.connectedAt > 0);
    }

    public synchronized int getCallCount() {
        return calls.size();
    }

    public synchronized void sendDtmf(char digit) {
        if (isInCall()) {
            dtmfSent.append(digit);
        }
    }

    /** The DTMF digits sent so far. */
    public synchronized String getDtmfSent() {
        return dtmfSent.toString();
    }

    public synchronized void setMicMuted(boolean muted) {
        micMuted = muted;
    }

    public synchronized boolean isMicMuted() {
        return micMuted;
    }

    public synchronized void setSpeakerOn(boolean on) {
        speakerOn = on;
    }

    public synchronized boolean isSpeakerOn() {
        return speakerOn;
    }

    public synchronized void setBluetoothOn(boolean on) {
        bluetoothOn = on;
    }

    public synchronized boolean isBluetoothOn() {
        return bluetoothOn;
    }

    public synchronized void setProximitySensing(boolean enabled) {
        proximitySensing = enabled;
    }

    private void later(final Call call, final String state, long delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (SipEngine.this) {
                    if (calls.contains(call)) {
                        setState(call, state);
                    }
                }
            }
        }, delay);
    }

    private void setState(Call call, String state) {
        call.state = state;
        if ("CONNECTED".equals(state) && call.connectedAt == 0) {
            call.connectedAt = SystemClock.elapsedRealtime();
        }
        broadcast(new Intent("ACTION_CALL_" + state));
    }

    private void broadcast(Intent intent) {
        if (context != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    private static class Account {
        String username;
        String domain;
        String uri;
        boolean isDefault;
        int state = STATE_OFFLINE;
    }

    public static class Call {
        private final String address;
        private final String displayName;
        private final boolean incoming;
        private final long date = System.currentTimeMillis();
        private String state = "INCOMING";
        private long connectedAt;

        Call(String address, String displayName, boolean incoming) {
            this.address = address;
            this.displayName = displayName;
            this.incoming = incoming;
        }

        /** The state's name as in the ACTION_CALL_* broadcasts (OUTGOING_RINGING, PAUSED, ...). */
        public String getState() {
            return state;
        }

        /** Seconds since the call connected; 0 before. */
        public long getDuration() {
            return connectedAt == 0 ? 0 : (SystemClock.elapsedRealtime() - connectedAt) / 1000;
        }

        /** 0..5 like the engine's quality rating: 4 while the streams run, else 0. */
        public float getQuality() {
            return "STREAMS_RUNNING".equals(state) ? 4.0f : 0f;
        }
    }
}
