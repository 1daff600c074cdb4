/*
 * Drives the call screen through four scenarios, each starting from the same setup of one
 * phone-book contact, a log-in and the main screen. A test reaches the call screen in one of two
 * ways. It taps a dial button in the contacts or dial tab, or it has the SIP stub ring the phone.
 * It then takes the started activity with next() and reads its visible texts in order through
 * screen(). Checks go both to the views and to the SipHelper and SipEngine singletons. An ended
 * call is checked in the call log after getCallLogSync reloads it.
 */
package net.zaltatro.uuwifi.jobs.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.CallLog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import net.zaltatro.app.bean.CallLog2;
import net.zaltatro.app.view.DialPad.DialpadView;
import net.zaltatro.nuorui.R;
import net.zaltatro.stub.sip.SipEngine;
import net.zaltatro.uuwifi.SipHelper;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.ui.fragment.ContactFragment;
import net.zaltatro.uuwifi.ui.fragment.DialerFragment;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** The call screens: an outgoing call with its controls, an incoming call answered or rejected. */
public class CallScreensTest extends AppJobs {

    /**
     * Set by openMainWithAContact at the start of every test; tabs and buttons are looked up from
     * it.
     */
    private MainActivity main;

    /**
     * The contact is added before logIn and openMain, so it is in place when the main screen first
     * loads its lists.
     */
    private void openMainWithAContact() {
        addContact(7, "张三", "zhangsan", "13800138000");
        logIn();
        main = openMain();
    }

    /**
     * Collects the texts of the whole call window in the order texts() walks the views, so the
     * subList checks depend on the layout's order.
     */
    private static List<String> screen(Activity call) {
        return texts(call.getWindow().getDecorView());
    }

    @Test
    public void outgoingCallConnectsAndItsControlsWork() {
        openMainWithAContact();
        // ll_second is the contacts tab; the idle lets the fragment fill its list before the first
        // row is read.
        main.findViewById(R.id.ll_second).performClick();
        idle(300);
        RecyclerView contacts = tab(main, ContactFragment.class).findViewById(R.id.recycler_view);
        contacts.getChildAt(0).findViewById(R.id.iv_dialer).performClick();
        Activity call = next();
        // The first four texts are the avatar letter, name, number and the calling state, which
        // shows until the call connects; mute stays disabled until then.
        assertEquals(Arrays.asList("张", "张三", "13800138000", str(R.string.calling_state)), screen(call).subList(0, 4));
        assertFalse(call.findViewById(R.id.tv_call_mute).isEnabled());
        // Four seconds lets the stub call connect, after which the calling state text is gone.
        idle(4000);
        assertTrue(SipHelper.get().isIncall());
        assertFalse(screen(call).contains(str(R.string.calling_state)));
        for (int id : new int[]{R.id.tv_call_mute, R.id.tv_call_speaker, R.id.tv_call_pause}) {
            call.findViewById(id).performClick();
        }
        // The buttons are set again from the engine every 2 s: they keep what was chosen.
        idle(2500);
        for (int id : new int[]{R.id.tv_call_mute, R.id.tv_call_speaker, R.id.tv_call_pause}) {
            assertTrue(call.findViewById(id).isSelected());
        }
        // Each selected button is matched by engine state: mic muted, speaker on, call held.
        assertTrue(SipEngine.get().isMicMuted() && SipEngine.get().isSpeakerOn() && SipHelper.get().isCallPauseOrRelease());
        // Bluetooth turns the speaker off and disables it; the refresh keeps both so.
        call.findViewById(R.id.tv_call_bluetooth).performClick();
        idle(2500);
        assertTrue(call.findViewById(R.id.tv_call_bluetooth).isSelected());
        assertFalse(call.findViewById(R.id.tv_call_speaker).isSelected() || call.findViewById(R.id.tv_call_speaker).isEnabled());
        call.findViewById(R.id.tv_call_pause).performClick();
        idle(500);
        call.findViewById(R.id.tv_call_kb).performClick();
        DialpadView keypad = call.findViewById(R.id.dialpad_view);
        assertTrue(keypad.isShown());
        // Digits appended to the keypad's field are sent as DTMF, so the engine's record of sent
        // tones must end with the two keys in order.
        keypad.getDigits().append("1");
        keypad.getDigits().append("#");
        assertTrue(SipEngine.get().getDtmfSent().endsWith("1#"));
        call.findViewById(R.id.iv_call_reject).performClick();
        idle(500);
        assertTrue(call.isFinishing());
        // The reload puts the ended call first in getAllList, logged as outgoing under the
        // contact's name.
        SipHelper.get().getCallLogSync();
        CallLog2 logged = SipHelper.get().getAllList().get(0);
        assertEquals(Arrays.asList("13800138000", "张三", CallLog.Calls.OUTGOING_TYPE),
                Arrays.asList(logged.getNumber(), logged.getName(), logged.getType()));
    }

    @Test
    public void aNumberOutsideThePhoneBookIsCalledAsUnknown() {
        openMainWithAContact();
        main.findViewById(R.id.ll_first).performClick();
        idle(300);
        View dialer = tab(main, DialerFragment.class);
        // The number holds the dial prefix (99080) inside: it is shown and logged as typed.
        ((DialpadView) dialer.findViewById(R.id.dialpad)).getDigits().setText("15399080765");
        dialer.findViewById(R.id.fl_center).performClick();
        Activity call = next();
        // The unknown-contact label appears only once the name lookup finishes, so the first two
        // texts are read after it.
        waitUntil("the caller's name", () -> screen(call).contains(str(R.string.unknown_contact)));
        assertEquals(Arrays.asList(str(R.string.unknown_contact), "15399080765"), screen(call).subList(0, 2));
        // The add button leaves the call for the main screen; nextName gives the class of the
        // activity started.
        call.findViewById(R.id.tv_call_add).performClick();
        assertEquals("net.zaltatro.uuwifi.ui.MainActivity", nextName());
        call.findViewById(R.id.iv_call_reject).performClick();
        SipHelper.get().getCallLogSync();
        assertEquals("15399080765", SipHelper.get().getAllList().get(0).getNumber());
    }

    @Test
    public void incomingCallShowsTheCallerAndIsAnswered() {
        openMainWithAContact();
        // The stub rings with the contact's number, so the incoming screen shows the same letter,
        // name and number plus the two buttons, and nothing else.
        SipEngine.ringPhone(app, "13800138000");
        Activity call = next();
        waitUntil("the caller's name", () -> screen(call).contains("张三"));
        assertEquals(Arrays.asList("张", "张三", "13800138000", "Reject", "Answer"), screen(call));
        call.findViewById(R.id.tv_answer).performClick();
        idle(500);
        assertTrue(SipHelper.get().isIncall());
        // Answering swaps the layout, so the name is waited for again before the in-call texts are
        // checked.
        waitUntil("the caller's name", () -> screen(call).contains("张三"));
        assertTrue(screen(call).containsAll(Arrays.asList("13800138000", "Mute", "Hold")));
        call.findViewById(R.id.iv_call_reject).performClick();
        idle(500);
        assertTrue(call.isFinishing());
    }

    @Test
    public void incomingCallIsRejected() {
        openMainWithAContact();
        // A number outside the phone book shows as the unknown contact; rejecting it leaves no
        // call in progress.
        SipEngine.ringPhone(app, "10010");
        Activity call = next();
        waitUntil("the caller", () -> screen(call).contains(str(R.string.unknown_contact)));
        call.findViewById(R.id.tv_reject).performClick();
        idle(500);
        assertTrue(call.isFinishing());
        assertFalse(SipHelper.get().isIncall());
    }
}
