package net.zaltatro.app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Network state and the phone's own identifiers (MAC, IMEI).
 */
@SuppressWarnings("deprecation")
public class NetworkUtils {

    private static NetworkInfo getActiveNetwork() {
        ConnectivityManager manager = (ConnectivityManager) AppUtil.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    private static WifiManager getWifiManager() {
        return (WifiManager) AppUtil.getAppContext().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
    }

    public static boolean isAvailable() {
        NetworkInfo info = getActiveNetwork();
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected() {
        NetworkInfo info = getActiveNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * "WiFi", "2G", "3G", "4G", or "" with no network.
     */
    public static String getNetworkType() {
        NetworkInfo info = getActiveNetwork();
        if (info == null || !info.isConnected()) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WiFi";
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            default:
                return "3G";
        }
    }

    /**
     * The SSID of the connected WiFi, without the quotes Android puts around it.
     */
    public static String getWifiSsid() {
        WifiInfo info = getWifiManager().getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        if (ssid == null || WifiManager.UNKNOWN_SSID.equals(ssid)) {
            return "";
        }
        return ssid.replace("\"", "");
    }

    /**
     * The address of the WiFi device: the phone's WiFi default gateway, from DHCP ("" without
     * WiFi). The device calls use it both as the host and as the device's identifier.
     */
    public static String getDeviceIp() {
        DhcpInfo dhcp = getWifiManager().getDhcpInfo();
        if (dhcp == null || dhcp.gateway == 0) {
            return "";
        }
        // DhcpInfo holds the address in network byte order read as a little-endian int.
        int gw = dhcp.gateway;
        return (gw & 0xFF) + "." + ((gw >> 8) & 0xFF) + "." + ((gw >> 16) & 0xFF) + "." + ((gw >> 24) & 0xFF);
    }

    /**
     * The WiFi MAC address that Android reports.
     */
    @SuppressLint("HardwareIds")
    public static String getMacAddress() {
        WifiInfo info = getWifiManager().getConnectionInfo();
        return info == null ? "" : info.getMacAddress();
    }

    /**
     * The MAC address of wlan0 read from sysfs, or "" where it can't be read.
     */
    public static String readMacAddress() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/sys/class/net/wlan0/address"))) {
            String line = reader.readLine();
            return line == null ? "" : line.trim().toUpperCase();
        } catch (IOException e) {
            return "";
        }
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getImei() {
        try {
            TelephonyManager manager = (TelephonyManager) AppUtil.getAppContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String imei = manager == null ? null : manager.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }
}
