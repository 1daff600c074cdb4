/*
 * Drives SipHelper under Robolectric: setUp creates a SIP account, and the tests place, receive
 * and end calls and read and delete call-log rows. A local receiver records each filtered action
 * into the actions list, which the tests clear before a step and then compare or search. Time
 * moves only through idle, which advances the paused main looper's clock, so each call step needs
 * an idle after it before its broadcasts and state can be seen. Reading the log goes through
 * reloadCallLog, which waits for the refresh broadcast before it reads the first page.
 */
package net.zaltatro.uuwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog;
import android.support.v4.content.LocalBroadcastManager;

import net.zaltatro.app.bean.CallLog2;
import net.zaltatro.app.util.IntentUtils;
import net.zaltatro.stub.sip.DeviceCallLog;
import net.zaltatro.stub.sip.SipEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SipHelperTest {

    /**
     * Filled by the receiver on the main looper and read by the tests; JUnit builds a new instance
     * per test, so it starts empty each time.
     */
    private final List<String> actions = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The call-log provider checks these permissions, so without them the log inserts and
        // queries below would fail.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG);
        // Serves the CallLog authority from DeviceCallLog, so both SipHelper and the test's own
        // ContentResolver insert use that provider.
        Robolectric.setupContentProvider(DeviceCallLog.class, CallLog.AUTHORITY);
        // Registered before initLinphone so the registration broadcast sent during setUp is
        // already captured for accountRegistersOnline.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getAction());
            }
        }, IntentUtils.createIntentFilter("ACTION_SIP_REGISTER_STATE", "ACTION_CALL_OUTGOING_INIT",
                "ACTION_CALL_OUTGOING_PROGRESS", "ACTION_CALL_OUTGOING_RINGING", "ACTION_CALL_CONNECTED",
                "ACTION_CALL_STREAMS_RUNNING", "ACTION_CALL_END", "ACTION_CALL_RELEASED",
                SipHelper.ACTION_SIP_LOG_REFRESH));
        SipHelper.get().initLinphone(app, true);
        SipHelper.get().createSipAccount("13800000001", "secret", "sip.example", "10.0.0.2", "5060", "60", true);
        // One second of looper time lets the registration finish before any test body runs.
        idle(1);
    }

    @Test
    public void accountRegistersOnline() {
        // State 1 is what the tests treat as registered and online, both overall and for this
        // account's URI.
        assertEquals(1, SipHelper.get().getSipState());
        assertEquals(Integer.valueOf(1), SipHelper.get().getSipStateByUri().get("sip:13800000001@10.0.0.2:5060"));
        assertTrue(actions.contains("ACTION_SIP_REGISTER_STATE"));
    }

    @Test
    public void dialledCallConnectsAndIsLoggedWithItsDuration() {
        // Drops the setUp broadcasts so the list can be compared exactly with the call's own
        // sequence of actions.
        actions.clear();
        SipHelper.get().newOutgoingCall("99080555123", "Ann");
        // Five seconds carry the call from init through ringing to streams running; the assertion
        // requires exactly these five actions in this order.
        idle(5);
        assertEquals(Arrays.asList("ACTION_CALL_OUTGOING_INIT", "ACTION_CALL_OUTGOING_PROGRESS",
                "ACTION_CALL_OUTGOING_RINGING", "ACTION_CALL_CONNECTED", "ACTION_CALL_STREAMS_RUNNING"), actions);
        assertTrue(SipHelper.get().isIncall());
        // Both toggles start from off, so one call each must leave the microphone muted and the
        // speaker on, as the combined assertion expects.
        SipHelper.get().toggleSipMicrophone();
        SipHelper.get().toggleSipSpeaker();
        SipHelper.get().sendDtmf('7');
        assertTrue(SipHelper.get().isMicMuted() && SipHelper.get().isSpeaker());
        assertTrue(SipEngine.get().getDtmfSent().endsWith("7"));
        idle(10);
        SipHelper.get().terminateCall();
        idle(1);
        assertFalse(SipHelper.get().isIncall());
        assertTrue(actions.contains("ACTION_CALL_END"));
        // The logged number must be 555123, the dialled 99080555123 without its leading 99080. The
        // duration must be at least 11 seconds, more than the ten idled here alone, so time from
        // the first five-second idle has to count too.
        CallLog2 log = reloadCallLog().get(0);
        assertEquals("555123", log.getNumber());
        assertEquals("Ann", log.getName());
        assertEquals(CallLog.Calls.OUTGOING_TYPE, log.getType());
        // The message argument prints the actual duration when the bound fails.
        assertTrue(String.valueOf(log.getDuration()), log.getDuration() >= 11);
    }

    @Test
    public void incomingCallIsAccepted() {
        // An incoming ring opens the call screen with extra_call_type call_in, but the phone is
        // not yet in a call until acceptCall is used.
        SipEngine.ringPhone(app, "13900000002");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("call_in", started.getStringExtra("extra_call_type"));
        assertFalse(SipHelper.get().isIncall());
        actions.clear();
        SipHelper.get().acceptCall();
        idle(1);
        assertTrue(SipHelper.get().isIncall());
        assertTrue(actions.contains("ACTION_CALL_STREAMS_RUNNING"));
        SipHelper.get().terminateCall();
        idle(1);
    }

    @Test
    public void deletedLogEntryIsGone() {
        // Inserts a row straight through the ContentResolver, so the test does not depend on a SIP
        // call having been made.
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, "13700000003");
        values.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
        values.put(CallLog.Calls.DATE, System.currentTimeMillis());
        values.put(CallLog.Calls.DURATION, 42);
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
        CallLog2 log = reloadCallLog().get(0);
        assertEquals("13700000003", log.getNumber());
        SipHelper.get().deleteSipLog(log);
        // Every row still listed must carry an id other than the deleted one.
        for (CallLog2 left : reloadCallLog()) {
            assertFalse(left.getId() == log.getId());
        }
    }

    /** getCallLogAsync, then the list once action_sip_log_refresh has come. */
    private List<CallLog2> reloadCallLog() {
        // Cleared first so an earlier refresh broadcast cannot end the wait before this load has
        // finished.
        actions.clear();
        SipHelper.get().getCallLogAsync();
        // Polls at most 100 times with 50 ms of real sleep, about five seconds, draining the main
        // looper each time so the broadcast from the background load gets delivered.
        for (int i = 0; i < 100 && !actions.contains(SipHelper.ACTION_SIP_LOG_REFRESH); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(actions.contains(SipHelper.ACTION_SIP_LOG_REFRESH));
        // Page 1 is read only after the refresh, so it holds the reloaded rows with the newest
        // inserted row expected first.
        return SipHelper.get().getPageList(1);
    }

    private static void idle(int seconds) {
        // Moves the paused looper's clock forward and runs every task that falls due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
