package net.zaltatro.uuwifi;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zaltatro.app.lookup.CallLogManager;
import net.zaltatro.app.lookup.CallLogProvider;
import net.zaltatro.app.lookup.CallLogStoreProvider;
import net.zaltatro.app.lookup.ContactProvider;
import net.zaltatro.app.bean.CallLog2;

/**
 * Process-wide singleton that reads call logs through the lookup providers and splits SIP address
 * URIs into their user and host parts.
 */
public class SipHelper
{

    public static final String ACTION_SIP_LOG_REFRESH = "action_sip_log_refresh";

    private static SipHelper instance = null;

    private int pagesize = 50;

    private CallLogProvider mCallLogManager;

    private ContactProvider mContactManager;

    private SipHelper()
    {
        mCallLogManager = CallLogManager.getInstance();
        mContactManager = CallLogStoreProvider.getInstance();
    }

    /**
     * Locks on the class for every call, so the first caller creates the single instance and no
     * second instance can appear under concurrent first calls.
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

    public void getCallLogAsync()
    {
    }

    public void getCallLogSync()
    {
    }

    public List<CallLog2> getCallLogByPhone(String phone)
    {
        return new ArrayList<CallLog2>();
    }

    public List<CallLog2> getCallLogByPhone(List<String> phones)
    {
        return new ArrayList<CallLog2>();
    }

    public int getTotalPages()
    {
        return 0;
    }

    public int getTotalSize()
    {
        return 0;
    }

    public int getPageSize()
    {
        return 0;
    }

    public List<CallLog2> getAllList()
    {
        return new ArrayList<CallLog2>();
    }

    public Map<String,CallLog2> getAllPhoneLogs()
    {
        return new HashMap<String, CallLog2>();
    }

    public Map<? extends String,?extends CallLog2> getSipPhoneLogs()
    {
        return null;
    }

    public List<CallLog2> getPageList(int pageNo)
    {
        return new ArrayList<CallLog2>();
    }

    public void deleteSipLog(CallLog2 callLog)
    {
    }

    public boolean isLinphoneAlive()
    {
        return false;
    }

    public void enabledSpeaker(boolean enabled)
    {
    }

    public void enableMicMuted(boolean enabled)
    {
    }

    public void enableProximitySensing(boolean enabled)
    {
    }

    public void enableBluetooth(boolean enabled)
    {
    }

    public boolean isCallPauseOrRelease()
    {
        return false;
    }

    public boolean isMicMuted()
    {
        return false;
    }

    public boolean isSpeaker()
    {
        return false;
    }

    /**
     * Splits on ':' and '@'. "sip:X@H" gives ["sip", "X", "H"], so the user part X goes through
     * removePrefix. Null or empty input gives "". Input without both separators, or with fewer
     * than three parts, comes back unchanged.
     */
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

    /**
     * Same split as getNameByAddressUri, but keeps the third part. "sip:X@H:5060" gives ["sip",
     * "X", "H", "5060"], so only H is returned and the port is dropped.
     */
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
        return 0;
    }

    public Map<String,Integer> getAllSipState()
    {
        return new HashMap<String, Integer>();
    }

    public Map<String,Integer> getSipStateByUri()
    {
        return null;
    }

    public Map<String,Integer> getSipStateByName()
    {
        return null;
    }

    public String getFormatPhone(String phoneUri)
    {
        return "";
    }

    /**
     * Emits only non-zero units, largest first. For example, 3725 gives "1h2m5s", 3600 gives "1h"
     * and 65 gives "1m5s". Zero or negative input gives "0s".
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
                        // Smaller units are found first, so each new unit is inserted at the
                        // front.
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
     * Checks the prefixes in A, B, C order, and only the first match is handled. The three codes
     * differ in their last digit, so none is a prefix of another and the check order does not
     * change the result. Null or empty input gives "".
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
            name = phoneUri.replace(ApiConstants.CodePrefixes.prefixCodeA,"");
        }
        else
        if(phoneUri.startsWith(ApiConstants.CodePrefixes.prefixCodeB))
        {
            name = phoneUri.replace(ApiConstants.CodePrefixes.prefixCodeB,"");
        }
        else
        if(phoneUri.startsWith(ApiConstants.CodePrefixes.prefixCodeC))
        {
            name = phoneUri.replace(ApiConstants.CodePrefixes.prefixCodeC,"");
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

    }

    public void initBluetooth()
    {
    }

    public void updateNetAndSipState()
    {

    }

    public void clearSipInfo()
    {
    }

    public void createSipAccount(String username,String password,String domain,String proxy,String transport,String displayName,boolean isDefault)
    {
    }

    public int getSipState()
    {
        return -1;
    }

    public void gotoSipActivity(Activity activity)
    {
    }

    public void toggleSipCallPauseOrResume(String sipId)
    {
    }

    public void toggleSipBluetooth()
    {
    }

    public void toggleSipSpeaker()
    {

    }

    public void toggleSipMicrophone()
    {


    }

    public void querySipCallState()
    {
    }

    public void terminateSipCall(FragmentActivity fragment)
    {
    }

    public void sendDtmf(char value)
    {
    }

    public float getCurrentQuality()
    {
        return -1;
    }

    public int getDuration()
    {
        return -1;
    }

    public boolean isIncall()
    {
        return false;
    }

    public boolean isComingCall()
    {
        return false;
    }


    public void newOutgoingCall(String to, String displayName)
    {
    }

    public void terminateCall()
    {
    }

    public void acceptCall()
    {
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
        return false;
    }

    public boolean isBluetoothHeadsetAvailable()
    {
        return false;
    }

}
