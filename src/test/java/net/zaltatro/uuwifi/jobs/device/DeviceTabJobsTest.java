/*
 * Checks the device tab itself against the device and the backend: the status figures, the package
 * and traffic lines after a purchase, the client list, the empty view shown without WiFi and the
 * SIP status card. Values are compared with deviceStatus() where the device decides them.
 * Purchases and usage are set up through ServerApiTasks and Backend before a pull refresh. The
 * no-WiFi test clears the active network and builds a new DeviceFragment, because the existing tab
 * was created while a network was present.
 */
package net.zaltatro.uuwifi.jobs.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.UUWiFiDataApplication;
import net.zaltatro.uuwifi.account.ServerApiTasks;
import net.zaltatro.uuwifi.ui.account.PackageListActivity;
import net.zaltatro.uuwifi.ui.account.PackageOwnActivity;
import net.zaltatro.uuwifi.ui.device.DeviceClientsActivity;
import net.zaltatro.uuwifi.ui.fragment.DeviceFragment;
import net.zaltatro.uuwifi.ui.fragment.SipStateFragment;
import net.zaltatro.stub.backend.Backend;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/**
 * The device tab itself: status, traffic and packages, clients, the way to the WiFi settings,
 * the status card.
 */
public class DeviceTabJobsTest extends DeviceJobsBase {

    @Test
    public void statusShowsTheDeviceFigures() throws Exception {
        String device = UUWiFiDataApplication.getStoredDeviceId();
        // The title is "UUWIFI" followed by the last eight characters of the stored device id; an
        // id ending in "12345678" gives "UUWIFI12345678".
        assertEquals("UUWIFI" + device.substring(device.length() - 8), text(tab, R.id.tv_title));
        assertEquals("2.0.5", text(tab, R.id.tv_version));
        // At the start the device reports a battery level above 90.
        assertTrue(Integer.parseInt(text(tab, R.id.tv_power)) > 90);
        assertEquals(string(R.string.popwindow_uuwifi_network_4g), text(tab, R.id.tv_bands));
        assertEquals("1", text(tab, R.id.tv_wifi));
        assertEquals(string(R.string.firstmnc_auto_select), text(tab, R.id.tv_select_net));
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.ll_device_info).getVisibility());
        assertEquals(string(R.string.ssid) + deviceStatus().getString("ssid"), text(tab, R.id.tv_device_wifi));
    }

    @Test
    public void boundDeviceShowsItsPackageAndTrafficAndOpensPackageScreens() throws Exception {
        String device = UUWiFiDataApplication.getStoredDeviceId();
        // Nothing bought: the buy button shows and opens the catalogue for this device.
        waitFor("the buy button", visible(R.id.tv_buy_package));
        // The catalogue must be opened for this device, which is passed in
        // EXTRA_PACK_DEVICE_OR_ACCOUNT.
        PackageListActivity list = openFromTab(R.id.tv_buy_package, PackageListActivity.class);
        assertEquals(device, list.getIntent().getStringExtra("EXTRA_PACK_DEVICE_OR_ACCOUNT"));
        // Bound and bought (recharged through the payment provider), a pull refreshes the tab.
        await(() -> new ServerApiTasks().bindDevice(device, "123456"), "ACTION_BIND_DEVICE_SUCCESS");
        // A balance top-up of 50 through ALIPAY returns URL-encoded order info. After decoding,
        // the regex keeps only the out_trade_no value, so "...&out_trade_no=ABC&..." gives "ABC".
        // That value marks the order paid.
        String info = java.net.URLDecoder.decode(await(() -> new ServerApiTasks().createOrder("", "ALIPAY", "0", "50", "BAL", "", "", ""), "ACTION_PACK_ORDER_ALI").getStringExtra("ACTION_PACK_ORDER_KEY"), "UTF-8");
        Backend.notifyPaid(info.replaceAll(".*out_trade_no=([^&]*).*", "$1"));
        // Package 101, priced 30.0, is then bought from the account balance (ACTPAY).
        await(() -> new ServerApiTasks().createOrder(device, "ACTPAY", "101", "30.0", "DATAPKG", "", "", ""), "ACTION_PACK_ORDER_ACCOUNT");
        // 12 MB of usage recorded now should appear on the tab as "12" with the unit "MB".
        Backend.recordUsage(device, System.currentTimeMillis(), 12);
        tab.onRefresh(null);
        waitFor("the package line", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(tab, R.id.tv_pack_info).startsWith(string(R.string.rest_flow));
            }
        });
        assertEquals("12", text(tab, R.id.tv_flow_data));
        assertEquals("MB", text(tab, R.id.tv_flow_data_unit));
        PackageOwnActivity own = openFromTab(R.id.ll_device_pack, PackageOwnActivity.class);
        // Exactly one monthly package is passed to the owned-packages screen.
        assertEquals(1, own.getIntent().getParcelableArrayListExtra("extra_device_month_pack_lst").size());
    }

    /**
     * The condition reads the view's visibility afresh on each call, so waitFor can poll it.
     */
    private Callable<Boolean> visible(final int id) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tab.getView().findViewById(id).getVisibility() == View.VISIBLE;
            }
        };
    }

    @Test
    public void clientsListTheAddressesOnTheDevice() throws Exception {
        DeviceClientsActivity clients = openFromTab(R.id.rl_device_wifi, DeviceClientsActivity.class);
        ListView list = (ListView) clients.findViewById(R.id.lst_clients);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("127.0.0.1", ((android.widget.TextView) row.findViewById(R.id.tv_ip)).getText().toString());
        assertEquals(string(R.string.fragment_vifi_gridview_device) + " (1)",
                ((android.widget.TextView) row.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void withoutWifiTheTabOffersTheWifiSettings() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, a newly added DeviceFragment must show the empty view; commitNow
        // builds its view at once.
        shadowOf(cm).setActiveNetworkInfo(null);
        DeviceFragment fresh = new DeviceFragment();
        main.getSupportFragmentManager().beginTransaction().add(R.id.fly, fresh).commitNow();
        View empty = fresh.getView().findViewById(R.id.tv_device_info_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        click(empty);
        // Tapping the empty view must open the system WiFi settings.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, next.getAction());
    }

    @Test
    public void statusCardShowsAccountNetworkAndSipState() throws Exception {
        // The card is reached through the first tab and the dialer's left icon. Idling the main
        // looper runs the pending fragment transaction. The loop keeps the last SipStateFragment
        // it finds.
        click(main.findViewById(R.id.ll_first));
        View dialer = main.getSupportFragmentManager().findFragmentByTag("tag_dialer").getView();
        click(dialer.findViewById(R.id.iv_left));
        ShadowLooper.idleMainLooper();
        SipStateFragment card = null;
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SipStateFragment) {
                card = (SipStateFragment) f;
            }
        }
        assertTrue("no status card", card != null);
        // The card shows the account, the device SSID as the network, "good" speed and "offline"
        // SIP.
        assertEquals(account, text(card, R.id.tv_account));
        assertEquals(deviceStatus().getString("ssid"), text(card, R.id.tv_network));
        assertEquals(string(R.string.good), text(card, R.id.tv_speed));
        assertEquals(string(R.string.offline), text(card, R.id.tv_sip));
    }
}
