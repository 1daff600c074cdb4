/*
 * Caches the device call log as a newest-first list and forwards SIP account, call and audio
 * requests to the SipEngine singleton. getCallLogSync, run directly or on the thread pool through
 * getCallLogAsync, builds a fresh list and publishes it with one volatile write. deleteSipLog
 * likewise swaps in an edited copy. The page, size and lookup methods read whichever list is
 * current, so they never see one half built. Until the first reload the cache is empty.
 */
package net.zaltatro.uuwifi;

import android.app.Activity;
import android.content.Context;
import android.provider.CallLog;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zaltatro.app.lookup.CallLogManager;
import net.zaltatro.app.lookup.CallLogProvider;
import net.zaltatro.app.lookup.CallLogStoreProvider;
import net.zaltatro.app.lookup.ContactProvider;
import net.zaltatro.app.bean.CallLog2;
import net.zaltatro.app.bean.ContactBean;
import net.zaltatro.app.util.AppUtil;
import net.zaltatro.app.util.IntentUtils;
import net.zaltatro.app.util.ThreadPoolUtil;
import net.zaltatro.stub.sip.SipEngine;
import net.zaltatro.uuwifi.bean.CorporateContactBean;
import net.zaltatro.uuwifi.contact.CorporateContactDao;

/**
 * Process-wide singleton that reads call logs through the lookup providers and splits SIP address
 * URIs into their user and host parts. Registration and calls go through the SIP engine
 * (SipEngine).
 */
public class SipHelper
{

    /**
     * Broadcast by getCallLogAsync only after the reloaded list has been assigned, so a receiver
     * that reads the list on receipt gets the new entries.
     */
    public static final String ACTION_SIP_LOG_REFRESH = "action_sip_log_refresh";

    private static SipHelper instance = null;

    /**
     * Page length shared by getTotalPages and getPageList; because both compute from this one
     * value, their results stay consistent with each other.
     */
    private int pagesize = 50;

    private CallLogProvider mCallLogManager;

    /**
     * Searched by number when a log has no name and no corporate contact matches.
     */
    private ContactProvider mContactManager;

    /** Newest first; replaced, never changed in place, so page lists handed out stay valid. */
    private volatile List<CallLog2> callLogs = new ArrayList<CallLog2>();

    private SipHelper()
    {
        mCallLogManager = CallLogManager.getInstance();
        mContactManager = CallLogStoreProvider.getInstance();
    }

    /**
     * Takes the class lock on every call, not only the first, so threads racing on first use still
     * share one instance.
     */
    public static SipHelper get()
    {
        synchronized(SipHelper.class)
        {
            if (instance == null)
            {
                instance = new SipHelper();
            }
            return instance;
        }
    }

    public void testSipCallLog()
    {
    }

    /**
     * Moves the reload off the calling thread. Overlapping runs each build their own list, and
     * whichever assigns last is what readers see.
     */
    public void getCallLogAsync()
    {
        ThreadPoolUtil.execute(new Runnable()
        {
            @Override
            public void run()
            {
                getCallLogSync();
                IntentUtils.sendBroadcast(ACTION_SIP_LOG_REFRESH);
            }
        });
    }

    /**
     * Reloads the device call log. SIP calls are logged with their address, so the number becomes
     * the address's user part. An entry without a name takes a corporate contact's name, else a
     * phone contact's.
     */
    public void getCallLogSync()
    {
        // Copied so that the sort below reorders this list and not the one the provider returned.
        // The copy is shallow, so setNumber and setName below change the entries the provider
        // handed out.
        List<CallLog2> logs = new ArrayList<CallLog2>(mCallLogManager.loadCallLogs());
        CorporateContactDao corporateContactDao = new CorporateContactDao();
        // Caches each looked-up number's result, with null for a miss, so a number that recurs in
        // many logs is searched only once. Testing containsKey rather than checking for null is
        // what keeps misses cached.
        Map<String, String> names = new HashMap<String, String>();
        for (CallLog2 log : logs)
        {
            // A SIP address becomes its user part with any code prefix removed, and a plain number
            // passes through unchanged, so all matching below and in later lookups works on bare
            // numbers.
            log.setNumber(getNameByAddressUri(log.getNumber()));
            // Names already stored on a log are kept, and empty numbers are never looked up.
            if (TextUtils.isEmpty(log.getName()) && !TextUtils.isEmpty(log.getNumber()))
            {
                if (!names.containsKey(log.getNumber()))
                {
                    String name = null;
                    List<CorporateContactBean> corporateContacts = corporateContactDao.findContactsByPhone(log.getNumber());
                    // A corporate match wins over phone contacts, and only its first result is
                    // used.
                    if (corporateContacts.size() > 0)
                    {
                        name = corporateContacts.get(0).getName();
                    }
                    else
                    {
                        for (ContactBean contact : mContactManager.searchContactsByNumberOrName(log.getNumber()))
                        {
                            // The search also matches on name, so hasPhone keeps only a contact
                            // that carries this number; the first such contact supplies the name.
                            if (contact.hasPhone(log.getNumber()))
                            {
                                name = contact.getName();
                                break;
                            }
                        }
                    }
                    names.put(log.getNumber(), name);
                }
                log.setName(names.get(log.getNumber()));
            }
        }
        Collections.sort(logs, new Comparator<CallLog2>()
        {
            @Override
            public int compare(CallLog2 log1, CallLog2 log2)
            {
                // The arguments are reversed to sort by date descending; Long.compare keeps large
                // date gaps from overflowing an int result.
                return Long.compare(log2.getDate(), log1.getDate());
            }
        });
        // Published only after renaming and sorting finish, so no reader sees a partly processed
        // list.
        callLogs = logs;
    }

    public List<CallLog2> getCallLogByPhone(String phone)
    {
        return new ArrayList<CallLog2>();
    }

    /**
     * Matches exactly against the cached, prefix-stripped numbers and keeps newest-first order. A
     * phone passed with a code prefix, or as a SIP address, will not match.
     */
    public List<CallLog2> getCallLogByPhone(List<String> phones)
    {
        List<CallLog2> logs = new ArrayList<CallLog2>();
        for (CallLog2 log : callLogs)
        {
            if (phones.contains(log.getNumber()))
            {
                logs.add(log);
            }
        }
        return logs;
    }

    /**
     * Rounds up: 120 logs give 3 pages of 50, and no logs give 0 pages.
     */
    public int getTotalPages()
    {
        int total;
        if (callLogs.size() % pagesize == 0)
            total = callLogs.size() / pagesize;
        else
            total = callLogs.size() / pagesize + 1;
        return total;
    }

    public int getTotalSize()
    {
        return callLogs.size();
    }

    public int getPageSize()
    {
        return pagesize;
    }

    /**
     * Returns the cached list itself, not a copy. Reloads and deletes replace the field rather
     * than edit this list, so the caller keeps a snapshot that this class no longer changes.
     */
    public List<CallLog2> getAllList()
    {
        return callLogs;
    }

    public Map<String,CallLog2> getAllPhoneLogs()
    {
        return new HashMap<String, CallLog2>();
    }

    /**
     * Number to its newest log.
     */
    public Map<? extends String,?extends CallLog2> getSipPhoneLogs()
    {
        Map<String, CallLog2> logs = new HashMap<String, CallLog2>();
        for (CallLog2 log : callLogs)
        {
            // Because the list is newest first, the first log met for a number is its newest, and
            // later ones are skipped.
            if (!logs.containsKey(log.getNumber()))
            {
                logs.put(log.getNumber(), log);
            }
        }
        return logs;
    }

    /**
     * Pages are cumulative and 1-based: page 2 returns the first 100 logs.
     */
    public List<CallLog2> getPageList(int pageNo)
    {
        List<CallLog2> list;
        // When the requested pages exceed the list, the whole list is returned: with 120 logs,
        // page 3 asks for 150 and gets all 120. Page 0 yields an empty list, and a negative page
        // makes subList throw. The sublist is a view of the list, and it stays valid because the
        // backing list is never modified after it is published.
        if (callLogs.size() >= pagesize * pageNo)
        {
            list = callLogs.subList(0, pagesize * pageNo);
        }
        else
        {
            list = callLogs;
        }
        return list;
    }

    public void deleteSipLog(CallLog2 callLog)
    {
        // Removes the row from the system call log by its id. The ContentResolver call needs
        // permission to write the call log and runs on the calling thread.
        AppUtil.getAppContext().getContentResolver().delete(CallLog.Calls.CONTENT_URI, CallLog.Calls._ID + " = ?", new String[]{String.valueOf(callLog.getId())});
        // Edits a copy and swaps it in, so lists already handed out stay unchanged. remove relies
        // on CallLog2 equality, and a log that is not in the cache leaves the cache as it was.
        List<CallLog2> logs = new ArrayList<CallLog2>(callLogs);
        logs.remove(callLog);
        callLogs = logs;
    }

    public boolean isLinphoneAlive()
    {
        return SipEngine.get().isStarted();
    }

    public void enabledSpeaker(boolean enabled)
    {
        SipEngine.get().setSpeakerOn(enabled);
    }

    public void enableMicMuted(boolean enabled)
    {
        SipEngine.get().setMicMuted(enabled);
    }

    public void enableProximitySensing(boolean enabled)
    {
        SipEngine.get().setProximitySensing(enabled);
    }

    public void enableBluetooth(boolean enabled)
    {
        SipEngine.get().setBluetoothOn(enabled);
    }

    public boolean isCallPauseOrRelease()
    {
        SipEngine.Call call = SipEngine.get().getCurrentCall();
        // True only when a current call exists and its state string starts with "PAUS".
        return call != null && call.getState().startsWith("PAUS");
    }

    public boolean isMicMuted()
    {
        return SipEngine.get().isMicMuted();
    }

    public boolean isSpeaker()
    {
        return SipEngine.get().isSpeakerOn();
    }

    public String getNameByAddressUri(String uri)
    {
        String name = uri;
        if(TextUtils.isEmpty(uri))
        {
            name = "";
        }
        else
        if (uri.contains(":") && uri.contains("@"))
        {
            String[] value = uri.split(":|@");
            if (value.length >= 3)
            {
                name = removePrefix(value[1]);
            }
        }
        else
        {
            name = uri;
        }
        return name;
    }

    public String getIpByAddressUri(String uri)
    {
        String ipUri = uri;
        if(TextUtils.isEmpty(uri))
        {
            ipUri = "";
        }
        else
        if (uri.contains(":") && uri.contains("@"))
        {
            String[] value = uri.split(":|@");
            if (value.length >= 3)
            {
                ipUri = value[2];
            }
        }
        else
        {
            ipUri = uri;
        }

        return ipUri;
    }

    public int getCallNum()
    {
        return SipEngine.get().getCallCount();
    }

    public Map<String,Integer> getAllSipState()
    {
        return new HashMap<String, Integer>();
    }

    public Map<String,Integer> getSipStateByUri()
    {
        return SipEngine.get().getStatesByUri();
    }

    public Map<String,Integer> getSipStateByName()
    {
        return SipEngine.get().getStatesByName();
    }

    public String getFormatPhone(String phoneUri)
    {
        return "";
    }

    /**
     * Takes remainders by 60, 60 and 24 for seconds, minutes and hours, prepending each non-zero
     * part: 3725 gives 5s, then 62 gives 2m, then 1 gives 1h, for "1h2m5s". Zero parts are left
     * out, so 3600 gives "1h", and zero or negative input gives "0s".
     */
    public String getFormatDuration(long second)
    {
        String name = "0s";
        if(second <= 0)
        {
            name = "0s";
        }
        else
        {
            {
                StringBuilder builder = new StringBuilder();
                int[] time_item = { 60, 60, 24 };
                String[] time_body = { "s", "m", "h" };
                long temp = second;
                int index = 0;
                while (temp > 0)
                {
                    long offset = temp % time_item[index];
                    if(offset > 0)
                    {
                        String str = String.valueOf(offset) + time_body[index];
                        builder.insert(0,str);
                    }
                    temp = temp / time_item[index];
                    if(temp < 1)
                    {
                        break;
                    }
                    index++;
                    if(index == time_item.length)
                    {
                        break;
                    }
                }
                name = builder.toString();
            }
        }

        return name;
    }

    /**
     * Strips the first of prefix codes A, B and C that the value starts with. The shown values
     * share a length and differ, so at most one can match. "99081" alone becomes empty, null or
     * empty input gives "", and a value with no prefix is returned unchanged.
     */
    public String removePrefix(String phoneUri)
    {
        String name = "";
        if(TextUtils.isEmpty(phoneUri))
        {
            name = "";
        }
        else
        if(phoneUri.startsWith(ApiConstants.CodePrefixes.prefixCodeA))
        {
            name = phoneUri.substring(ApiConstants.CodePrefixes.prefixCodeA.length());
        }
        else
        if(phoneUri.startsWith(ApiConstants.CodePrefixes.prefixCodeB))
        {
            name = phoneUri.substring(ApiConstants.CodePrefixes.prefixCodeB.length());
        }
        else
        if(phoneUri.startsWith(ApiConstants.CodePrefixes.prefixCodeC))
        {
            name = phoneUri.substring(ApiConstants.CodePrefixes.prefixCodeC.length());
        }
        else
        {
            name = phoneUri;
        }

        return name;
    }

    public String getAuthInfoUsername()
    {
        String name = "";

        return name;
    }

    public void initLinphone(Context context,boolean canDraw)
    {
        SipEngine.get().start(context);
    }

    public void initBluetooth()
    {
    }

    public void updateNetAndSipState()
    {
        SipEngine.get().refreshRegisters();
    }

    public void clearSipInfo()
    {
        SipEngine.get().clearAccounts();
    }

    /**
     * The callers pass the port as transport and the registration expiry as displayName.
     */
    public void createSipAccount(String username,String password,String domain,String proxy,String transport,String displayName,boolean isDefault)
    {
        SipEngine.get().addAccount(username, password, domain, proxy, transport, displayName, isDefault);
    }

    public int getSipState()
    {
        return SipEngine.get().getState();
    }

    public void gotoSipActivity(Activity activity)
    {
        SipEngine.get().showAccounts(activity);
    }

    public void toggleSipCallPauseOrResume(String sipId)
    {
        SipEngine.get().togglePause();
    }

    public void toggleSipBluetooth()
    {
        SipEngine.get().setBluetoothOn(!SipEngine.get().isBluetoothOn());
    }

    public void toggleSipSpeaker()
    {
        SipEngine.get().setSpeakerOn(!SipEngine.get().isSpeakerOn());
    }

    public void toggleSipMicrophone()
    {
        SipEngine.get().setMicMuted(!SipEngine.get().isMicMuted());
    }

    public void querySipCallState()
    {
    }

    /**
     * With no call left the call screen is closed here, as no END broadcast will come.
     */
    public void terminateSipCall(FragmentActivity fragment)
    {
        if (SipEngine.get().getCallCount() == 0)
        {
            fragment.finish();
        }
        else
        {
            // Hangs up, then schedules a reload so that the cached list and the refresh broadcast
            // can reflect the ended call.
            SipEngine.get().terminate();
            getCallLogAsync();
        }
    }

    public void sendDtmf(char value)
    {
        SipEngine.get().sendDtmf(value);
    }

    public float getCurrentQuality()
    {
        SipEngine.Call call = SipEngine.get().getCurrentCall();
        return call == null ? 0 : call.getQuality();
    }

    public int getDuration()
    {
        SipEngine.Call call = SipEngine.get().getCurrentCall();
        // The duration is narrowed to int, and it is 0 when there is no current call.
        return call == null ? 0 : (int) call.getDuration();
    }

    public boolean isIncall()
    {
        return SipEngine.get().isInCall();
    }

    public boolean isComingCall()
    {
        return false;
    }


    public void newOutgoingCall(String to, String displayName)
    {
        SipEngine.get().dial(to, displayName);
    }

    public void terminateCall()
    {
        // Same hang-up-then-reload sequence as terminateSipCall, but without the screen handling.
        SipEngine.get().terminate();
        getCallLogAsync();
    }

    public void acceptCall()
    {
        SipEngine.get().accept();
    }

    public void pauseCall()
    {
    }

    public void resumeCall()
    {
    }

    public void muteMic(boolean muted)
    {
    }

    public void routeAudioToBluetooth()
    {
    }
    public void routeAudioToReceiver()
    {
    }

    public void routeAudioToSpeaker()
    {
    }

    public boolean isUsingBluetoothAudioRoute()
    {
        return SipEngine.get().isBluetoothOn();
    }

    public boolean isBluetoothHeadsetAvailable()
    {
        return SipEngine.get().isBluetoothOn();
    }

}
