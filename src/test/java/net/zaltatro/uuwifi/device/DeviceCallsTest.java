/*
 * Exercises the ServerApi device calls and the classes built on them against StandInDevice,
 * started once per class and reached through the WiFi gateway address. Each test makes the
 * Robolectric DHCP info point at the gateway, and NetworkUtils derives the device IP from it. Most
 * tests make a setting change and then read a fresh status over UDP to see it. Asynchronous jobs
 * are checked through awaitBroadcast, which drains the main looper while it waits.
 */
package net.zaltatro.uuwifi.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;

import net.zaltatro.app.util.DateUtil;
import net.zaltatro.app.util.NetworkUtils;
import net.zaltatro.stub.device.StandInDevice;
import net.zaltatro.uuwifi.AppUtils;
import net.zaltatro.uuwifi.ServerApi;
import net.zaltatro.uuwifi.account.DeviceUsageApi;
import net.zaltatro.uuwifi.bean.CommonBean;
import net.zaltatro.uuwifi.bean.DeviceInfoBean;
import net.zaltatro.uuwifi.bean.FactoryCaseBean;
import net.zaltatro.uuwifi.ui.device.LogDownloader;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The device calls against the stand-in device at the WiFi gateway (127.0.0.1).
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceCallsTest {
    /**
     * A single shared instance, the same object the app classes under test use.
     */
    private final ServerApi api = ServerApi.getInstance();
    private String ip;

    /**
     * Started once for the whole class, so settings changed in one test can still be there in the
     * next.
     */
    @BeforeClass
    public static void startDevice() throws IOException {
        StandInDevice.start();
    }

    @Before
    public void gatewayIsTheDevice() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007F;
        shadowOf(wifi).setDhcpInfo(dhcp);
        // Read after the DHCP info is set because the IP is taken from the gateway.
        ip = NetworkUtils.getDeviceIp();
    }

    /** The status as DeviceUsageApi parses it. */
    private DeviceInfoBean.DataBean status() throws IOException {
        // A reply code other than 200 fails the test here, before any field is used.
        DeviceInfoBean bean = JSON.parseObject(api.connectDeviceUdp(ip), DeviceInfoBean.class);
        assertEquals(200, bean.getCode());
        return bean.getData();
    }

    /** The reply code as the device screens read it. */
    private static int code(String reply) throws Exception {
        return new JSONObject(reply).getInt("code");
    }

    /** Collects the local broadcasts of the actions until one arrives. */
    private static List<Intent> awaitBroadcast(Runnable call, String... actions) throws InterruptedException {
        // Filled on the main thread when the looper is drained; the same thread reads it.
        final List<Intent> received = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        // Registered before call.run so a broadcast sent right away is not missed.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
        call.run();
        // Waits at most 200 × 50 ms, about ten seconds, and returns as soon as anything arrives;
        // the list may be empty, and then the caller's get(0) throws.
        for (int i = 0; i < 200 && received.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return received;
    }

    @Test
    public void connectDeviceBroadcastsTheStatus() throws Exception {
        List<Intent> received = awaitBroadcast(new Runnable() {
            @Override
            public void run() {
                new DeviceUsageApi().connectDevice();
            }
        }, "ACTION_CONNECT_DEVICE_SUCCESS", "ACTION_CONNECT_DEVICE_FAIL");
        assertEquals("ACTION_CONNECT_DEVICE_SUCCESS", received.get(0).getAction());
        DeviceInfoBean.DataBean data = (DeviceInfoBean.DataBean) received.get(0).getSerializableExtra("KEY_ACTION_CONNECT_DEVICE");
        assertTrue(data.getOemname().equalsIgnoreCase("UUWIFI"));
        // The checks are ranges and consistency (battery from 1 to 100, client count equal to
        // wificonnt), not fixed values, so they do not depend on which tests have already changed
        // the device.
        assertTrue(data.getDevice().length() > 8);
        assertTrue(data.getBattery() > 0 && data.getBattery() <= 100);
        assertTrue(data.getUptime() >= 0);
        assertEquals(data.getClients().size(), data.getWificonnt());
        assertEquals("127.0.0.1", data.getClients().get(0).getIP());
    }

    @Test
    public void ssidRenameAndHideShowInTheNextConnect() throws Exception {
        assertEquals(200, code(api.setVpxSsidName(ip, "Travel_Box-2")));
        assertEquals(200, code(api.hideSsid(ip, 1)));
        // The SSID is read from the raw JSON, while the hide flag is read through the parsed
        // status bean.
        assertEquals("Travel_Box-2", JSON.parseObject(api.connectDeviceUdp(ip)).getJSONObject("data").getString("ssid"));
        assertEquals(1, status().getSsidhide());
    }

    @Test
    public void wifiPasswordAndBandChange() throws Exception {
        assertEquals(200, code(api.setWifiPassword(ip, "abc12345")));
        assertEquals("abc12345", JSON.parseObject(api.connectDeviceUdp(ip)).getJSONObject("data").getString("wifipwd"));
        assertEquals(200, code(api.setWifiBand(ip, 1)));
        assertEquals(1, status().getWififreq());
    }

    @Test
    public void powerSavingModeIsStored() throws Exception {
        // 1800 is stored and 0 is read back as 0, so both a set value and the cleared value can be
        // seen.
        assertEquals(200, code(api.setVpxPowerMode(ip, 1800)));
        assertEquals(1800, status().getPowermode());
        assertEquals(200, code(api.setVpxPowerMode(ip, 0)));
        assertEquals(0, status().getPowermode());
    }

    @Test
    public void rebootTakesTheDeviceDownAndRestartsItsUptime() throws Exception {
        assertEquals(200, code(api.setVpxReboot(ip, 1)));
        // While the device restarts, a status request must end in SocketTimeoutException; a reply
        // fails the test.
        try {
            api.connectDeviceUdp(ip);
            fail("the device answered while restarting");
        } catch (SocketTimeoutException expected) {
            // no reply while it restarts
        }
        // An uptime of at most one second once it answers shows the counter started over.
        assertTrue(status().getUptime() <= 1);
    }

    @Test
    public void internetModeApnCarrierAndRadioConfig() throws Exception {
        assertEquals(200, code(api.setVpxInternetMode(ip, "L")));
        // The APN arguments go in the same order that data shows them: datatype, apn, then dial
        // number.
        assertEquals(200, code(api.setVpxApn(ip, "13800000001", "pwd", "L", "cmnet", "*99#", "user", "secret")));
        assertEquals(200, code(api.setVpxNetSelected(ip, 46001)));
        DeviceInfoBean.DataBean data = status();
        assertEquals("L", data.getDatatype());
        assertEquals("cmnet", data.getApn());
        assertEquals("*99#", data.getApnnum());
        assertEquals(46001, data.getIspid());
        // A second full config call overwrites the APN, and the last two values are read back as
        // gnetenb and netenb.
        assertEquals(200, code(api.setDeviceConfig(ip, "13800000001", "pwd", "R", "3gnet", "", "", "", "2", "3;4")));
        data = status();
        assertEquals("2", data.getGnetenb());
        assertEquals("3;4", data.getNetenb());
        assertEquals("3gnet", data.getApn());
    }

    @Test
    public void factoryTestsReadTheDeviceFigures() throws Exception {
        DeviceInfoBean.DataBean data = status();
        // The full report (all) and a single named figure (wifi_dbm) must both agree with the
        // status read just before.
        FactoryCaseBean all = JSON.parseObject(api.getVpxInfo(ip, "all"), FactoryCaseBean.class);
        assertEquals(200, all.getCode());
        assertEquals(data.getGsigint(), all.getData().get_2gcsq());
        assertEquals(data.getSigint(), all.getData().getLocal_csq());
        FactoryCaseBean one = JSON.parseObject(api.getVpxInfo(ip, "wifi_dbm"), FactoryCaseBean.class);
        assertEquals(data.getWifisig(), one.getData().getWifi_dbm());
    }

    @Test
    public void logDownloaderSavesTheDeviceLogs() throws Exception {
        List<Intent> received = awaitBroadcast(new Runnable() {
            @Override
            public void run() {
                new LogDownloader().start();
            }
        }, "ACTION_LOG_SAVE_FINISH", "ACTION_LOG_SAVE_FAIL");
        assertEquals("ACTION_LOG_SAVE_FINISH", received.get(0).getAction());
        // The finish broadcast carries 0 under KEY_LOG_SAVE, with -1 returned if the extra is
        // missing.
        assertEquals(0, received.get(0).getIntExtra("KEY_LOG_SAVE", -1));
        // The file name includes today's date as yyyyMMdd, so the test expects the save to have
        // run on the same day.
        File systemLog = new File(AppUtils.getAutoDeviceDir(), "system/system_" + DateUtil.formatMillis(System.currentTimeMillis(), "yyyyMMdd") + ".log");
        assertTrue(new String(Files.readAllBytes(systemLog.toPath()), StandardCharsets.UTF_8).contains(" boot "));
    }

    @Test
    public void firmwareUploadEndsInUpgradeDone() throws Throwable {
        // 200,000 zero bytes under a .tgz name are enough for the upload request; the content is
        // never read here.
        File pkg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "U2_210.tgz");
        try (FileOutputStream out = new FileOutputStream(pkg)) {
            out.write(new byte[200000]);
        }
        // The request DeviceVersionActivity.uploadPackage makes.
        RequestParams params = new RequestParams("http://" + ip + ":8080/vad");
        // The body part is named after the file, like the screen's upload request.
        params.addBodyParameter(pkg.getName(), pkg);
        CommonBean reply = JSON.parseObject(x.http().requestSync(HttpMethod.PUT, params, String.class), CommonBean.class);
        assertEquals(200, reply.code);

        List<String> seen = new ArrayList<>();
        // Polls at most 40 times at 250 ms, about ten seconds, recording each state/progress pair
        // and a dash when no reply comes, and stops once 5/100 appears.
        for (int i = 0; i < 40 && !seen.contains("5/100"); i++) {
            try {
                JSONObject status = new JSONObject(api.getDeviceUpgradeStatus(ip));
                seen.add(status.getInt("state") + "/" + status.getInt("progress"));
            } catch (SocketTimeoutException restarting) {
                seen.add("-");
            }
            Thread.sleep(250);
        }
        // Both 4/100 and 5/100 have to appear, and the message prints the sequence that was seen.
        assertTrue(seen.toString(), seen.contains("4/100"));
        assertTrue(seen.toString(), seen.contains("5/100"));
    }
}
