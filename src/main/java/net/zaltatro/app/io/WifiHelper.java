/*
 * A singleton that reads Wi-Fi details through the system WifiManager: the signal strength of the
 * current connection, the frequency of a named network from the last scan results, and a channel
 * number worked out from that frequency. Each public method first checks the Wi-Fi state
 * permission and returns -1 without it. getChannel builds on getFrequency and maps the frequency
 * band to a channel number.
 */
package net.zaltatro.app.io;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.List;

import net.zaltatro.app.util.AppUtil;
import net.zaltatro.app.util.Permissions;

public class WifiHelper {
    public static final String TAG = WifiHelper.class.getSimpleName();
    private static WifiHelper instance = null;
    /**
     * Obtained from the application context; each method fetches it again if it is null.
     */
    private WifiManager wifiManager = null;

    private WifiHelper() {
        wifiManager = (WifiManager) AppUtil.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static WifiHelper getInstance() {
        synchronized (WifiHelper.class) {
            if (instance == null) {
                instance = new WifiHelper();
            }
        }
        return instance;
    }

    /**
     * Returns the RSSI of the current connection as reported by getConnectionInfo. It returns -1
     * when the permission is missing or there is no connection info.
     */
    public int getRssi(String wifiSSID) {
        if (!Permissions.hasWifiState()) {
            Log.e(TAG, "it has access wifi state permission ?");
            return -1;
        }
        if (wifiManager == null) {
            wifiManager = (WifiManager) AppUtil.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            return -1;
        } else {
            return wifiInfo.getRssi();
        }
    }

    /**
     * Returns the frequency in MHz of the first scan result whose SSID matches, ignoring case. It
     * returns -1 when the permission is missing, there are no scan results, or no SSID matches.
     */
    public int getFrequency(String wifiSSID) {
        if (!Permissions.hasWifiState()) {
            Log.e(TAG, "it has access wifi state permission ?");
            return -1;
        }
        if (wifiManager == null) {
            wifiManager = (WifiManager) AppUtil.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }
        List<ScanResult> scanResultList = wifiManager.getScanResults();
        if (scanResultList == null) {
            return -1;
        } else {
            for (ScanResult scanResult : scanResultList) {
                if (AppUtil.isDebug()) {
                    Log.d(TAG, "wifi scan result -> " + scanResult.toString());
                }
                if (scanResult.SSID.equalsIgnoreCase(wifiSSID)) {
                    return scanResult.frequency;
                }
            }
        }
        return -1;
    }

    public int getChannel(String wifiSSID) {
        if (!Permissions.hasWifiState()) {
            Log.e(TAG, "it has access wifi state permission ?");
            return -1;
        }
        if (wifiManager == null) {
            wifiManager = (WifiManager) AppUtil.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }
        int frequency = getFrequency(wifiSSID);
        // A -1 from getFrequency becomes channel 0; for example, 2437 MHz becomes channel 6.
        return frequency == -1 ? 0 : frequencyToChannel(frequency);
    }

    private int frequencyToChannel(int frequency) {
        // In the 2.4 GHz band, 2412 gives 1, 2437 gives 1+25/5=6, 2472 gives 13, and 2484 is
        // special-cased to 14. In the 5 GHz band, 5180 gives 34+10/5=36 and 5745 gives
        // 34+575/5=149. Any other frequency gives 0.
        if ((frequency >= 2412) && (frequency <= 2484)) {
            if (frequency == 2484) {
                return 14;
            }
            return 1 + (frequency - 2412) / 5;
        } else if ((frequency >= 5170) && (frequency <= 5825)) {
            return 34 + (frequency - 5170) / 5;
        } else {
            return 0;
        }
    }
}
