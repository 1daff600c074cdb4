/*
 * Exercises the device's settings screens, each opened from the device tab. Each test checks input
 * rules through the toast or tip they raise, and checks that accepted values reached the device by
 * reading fields of deviceStatus() such as wifipwd, wififreq, ssid, datatype, apn, firstmnc and
 * powermode. Several tests first read the current state and then change it relative to that state,
 * such as flipping the band, toggling the hidden SSID or toggling power saving. This way their
 * expectations hold whatever earlier tests left. No method order is fixed here. The control test
 * ends with the device switched off and checks that it no longer answers.
 */
package net.zaltatro.uuwifi.jobs.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.UUWiFiDataApplication;
import net.zaltatro.uuwifi.account.ServerApiTasks;
import net.zaltatro.uuwifi.ui.device.DeviceAlertSSIDActivity;
import net.zaltatro.uuwifi.ui.device.DeviceControlActivity;
import net.zaltatro.uuwifi.ui.device.DeviceDebugActivity;
import net.zaltatro.uuwifi.ui.device.DeviceFactoryActivity;
import net.zaltatro.uuwifi.ui.device.DeviceInternetActivity;
import net.zaltatro.uuwifi.ui.device.DeviceSelectNetActivity;
import net.zaltatro.uuwifi.ui.device.DeviceWiFiActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * The device's settings screens, each reached from the device tab.
 */
public class DeviceSettingsJobsTest extends DeviceJobsBase {

    /** Types the two password fields of the password dialog and confirms. */
    private static void enterWifiPassword(DeviceWiFiActivity wifi, String pwd, String repeat) {
        // Each call opens the dialog from the settings row; on a rejected value the caller reads
        // the latest toast.
        click(wifi.findViewById(R.id.tv_setting_pwd));
        AlertDialog dialog = alert();
        type(dialog.findViewById(R.id.et_pwd), pwd);
        type(dialog.findViewById(R.id.et_repeat_pwd), repeat);
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void wifiPasswordRulesAndAValidPasswordReachesTheDevice() throws Exception {
        DeviceWiFiActivity wifi = openFromTab(R.id.ll_device_wifi, DeviceWiFiActivity.class);
        // The device's password is kept so the test can prove that the three rejected entries left
        // it unchanged.
        String before = deviceStatus().getString("wifipwd");
        // "abc123" has only 6 characters and is refused for its length.
        enterWifiPassword(wifi, "abc123", "abc123");
        assertEquals(string(R.string.wifi_pwd_length), ShadowToast.getTextOfLatestToast());
        // "abc_12345" is long enough, but its underscore breaks the letters-and-numbers rule.
        enterWifiPassword(wifi, "abc_12345", "abc_12345");
        assertEquals(string(R.string.pwd_contain_letter_number), ShadowToast.getTextOfLatestToast());
        // Both values are valid on their own, but they differ in the last digit, so the mismatch
        // tip is shown.
        enterWifiPassword(wifi, "abc12345", "abc12346");
        assertEquals(string(R.string.activity_setpassword_tip4), ShadowToast.getTextOfLatestToast());
        assertEquals(before, deviceStatus().getString("wifipwd"));
        // "Pw" plus up to eight digits taken from nanoTime mod 100000000 (for example
        // "Pw12345678") has only letters and digits. It likely differs from run to run, so the
        // final check cannot pass on a value left over from before.
        String pwd = "Pw" + (System.nanoTime() % 100000000);
        enterWifiPassword(wifi, pwd, pwd);
        awaitToast(string(R.string.activity_device_wifi_set_pwd_success));
        assertEquals(pwd, deviceStatus().getString("wifipwd"));
    }

    @Test
    public void wifiBandHideAndRename() throws Exception {
        DeviceWiFiActivity wifi = openFromTab(R.id.ll_device_wifi, DeviceWiFiActivity.class);
        // wififreq is treated as 0 or 1, so 1 - band picks the other spinner position: a band of 1
        // selects position 0, and a band of 0 selects position 1.
        int band = deviceStatus().getIntValue("wififreq");
        click(wifi.findViewById(R.id.tv_setting_bands));
        AlertDialog dialog = alert();
        ((Spinner) dialog.findViewById(R.id.sp_bands)).setSelection(1 - band);
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        awaitToast(string(R.string.activity_device_wifi_set_bands_success));
        assertEquals(1 - band, deviceStatus().getIntValue("wififreq"));

        final View hide = wifi.findViewById(R.id.tv_hide_ssid);
        // The selected state before the click is kept; the toggle is applied in the background, so
        // the test waits until the state differs.
        final boolean hidden = hide.isSelected();
        click(hide);
        waitFor("the hide state", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return hide.isSelected() != hidden;
            }
        });
        // A network that was visible becomes hidden (ssidhide 1), and a hidden one becomes visible
        // (ssidhide 0).
        assertEquals(hidden ? 0 : 1, deviceStatus().getIntValue("ssidhide"));

        click(wifi.findViewById(R.id.tv_setting_ssid_name));
        DeviceAlertSSIDActivity rename = follow(DeviceAlertSSIDActivity.class);
        // "abcd" is refused for its length and "my wifi" for its space, while "Travel_Box-9", with
        // letters, digits, an underscore and a dash, is accepted.
        type(rename.findViewById(R.id.ev_ssid_name), "abcd");
        click(rename.findViewById(R.id.btn_ensure));
        assertEquals(string(R.string.ssid_name_length), ShadowToast.getTextOfLatestToast());
        type(rename.findViewById(R.id.ev_ssid_name), "my wifi");
        click(rename.findViewById(R.id.btn_ensure));
        assertEquals(string(R.string.ssid_name_illegitimate), ShadowToast.getTextOfLatestToast());
        type(rename.findViewById(R.id.ev_ssid_name), "Travel_Box-9");
        click(rename.findViewById(R.id.btn_ensure));
        awaitToast(string(R.string.alert_ssid_name_success));
        assertEquals("Travel_Box-9", deviceStatus().getString("ssid"));
        // Robolectric does not pass an activity's result back on its own, so the rename screen's
        // result code and intent are handed to the WiFi screen by hand before its SSID label is
        // checked.
        click(rename.findViewById(R.id.iv_left));
        shadowOf(wifi).receiveResult(shadowOf(wifi).getNextStartedActivityForResult().intent,
                shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());
        assertEquals("Travel_Box-9", text(wifi, R.id.tv_ssid_name));
    }

    @Test
    public void internetModeAndLocalApn() throws Exception {
        DeviceInternetActivity internet = openFromTab(R.id.ll_internet_mode, DeviceInternetActivity.class);
        // Switching to local mode first asks for confirmation; after that the device reports
        // datatype "L".
        click(internet.findViewById(R.id.rl_mode_local));
        tipConfirm();
        awaitToast(string(R.string.activity_device_internet_mode_set_success));
        assertTrue(((CheckBox) internet.findViewById(R.id.cb_select_local)).isChecked());
        assertEquals("L", deviceStatus().getString("datatype"));
        // dataValTip is the text the mode value should show once the screen has refreshed.
        final String localName = deviceStatus().getString("dataValTip");
        final DeviceInternetActivity screen = internet;
        waitFor("the refreshed mode", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return localName.equals(text(screen, R.id.tv_mode_val));
            }
        });
        // The APN and dial number are applied in the background, so the device is polled for the
        // APN before the dial number is compared.
        type(internet.findViewById(R.id.et_point), "cmnet");
        type(internet.findViewById(R.id.et_phone), "*99#");
        click(internet.findViewById(R.id.btn_apn_sure));
        waitFor("the APN", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return "cmnet".equals(deviceStatus().getString("apn"));
            }
        });
        assertEquals("*99#", deviceStatus().getString("apnnum"));
        // Switching back to auto mode also needs a confirmation, and the device then reports
        // datatype "A".
        click(internet.findViewById(R.id.rl_mode_auto));
        tipConfirm();
        awaitToast(string(R.string.activity_device_internet_mode_set_success));
        assertEquals("A", deviceStatus().getString("datatype"));
    }

    @Test
    public void aCancelledModeChangeCanBeAskedForAgain() throws Exception {
        DeviceInternetActivity internet = openFromTab(R.id.ll_internet_mode, DeviceInternetActivity.class);
        String mode = deviceStatus().getString("datatype");
        // The row always names a mode other than the current one: auto when the device is in "R",
        // remote otherwise. That way the click raises a confirmation.
        int row = "R".equals(mode) ? R.id.rl_mode_auto : R.id.rl_mode_remote;
        click(internet.findViewById(row));
        tipText();
        // Cancelling closes the tip. A second click on the same row must show a tip again, and the
        // mode must stay as it was.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        click(internet.findViewById(row));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(mode, deviceStatus().getString("datatype"));
    }

    @Test
    public void carrierSelection() throws Exception {
        DeviceSelectNetActivity select = openFromTab(R.id.ll_select_net, DeviceSelectNetActivity.class);
        // Choosing Unicom stores firstmnc 46001; going back to automatic selection stores 0.
        click(select.findViewById(R.id.cb_net_unicom));
        tipConfirm();
        awaitToast(string(R.string.str_activity_devicesetting_tip_success));
        assertTrue(((CheckBox) select.findViewById(R.id.cb_net_unicom)).isChecked());
        assertEquals(46001, deviceStatus().getIntValue("firstmnc"));
        click(select.findViewById(R.id.cb_net_auto));
        tipConfirm();
        awaitToast(string(R.string.str_activity_devicesetting_tip_success));
        assertEquals(0, deviceStatus().getIntValue("firstmnc"));
    }

    @Test
    public void controlNeedsTheBoundDeviceThenTogglesPowerRestartsAndShutsDown() throws Exception {
        // The control screen is refused with a toast until the device is bound to the account.
        click(tab.getView().findViewById(R.id.ll_device_control));
        assertEquals(string(R.string.bind_device_first), ShadowToast.getTextOfLatestToast());
        // The device is bound with code "123456", and the account info is fetched again with
        // "A,U,D,R" so the app sees the binding before the control screen opens.
        await(() -> new ServerApiTasks().bindDevice(UUWiFiDataApplication.getStoredDeviceId(), "123456"), "ACTION_BIND_DEVICE_SUCCESS");
        await(() -> new ServerApiTasks().getAccountInfo("A,U,D,R"), "ACTION_ACCOUNT_INFO_SUCCESS");
        final DeviceControlActivity control = openFromTab(R.id.ll_device_control, DeviceControlActivity.class);
        final View power = control.findViewById(R.id.tv_power);
        // The expected powermode follows from the state before the click: turning power saving on
        // gives 1800, turning it off gives 0.
        boolean saving = power.isSelected();
        click(power);
        awaitToast(string(R.string.activity_device_control_success));
        assertEquals(!saving, power.isSelected());
        assertEquals(saving ? 0 : 1800, deviceStatus().getIntValue("powermode"));

        click(control.findViewById(R.id.tv_ensure_restart));
        click(alert().getButton(DialogInterface.BUTTON_POSITIVE));
        awaitToast(string(R.string.activity_device_reboot_success));
        // After about 1.1 s, an uptime of 2 or less shows the device really restarted.
        Thread.sleep(1100);
        assertTrue(deviceStatus().getIntValue("uptime") <= 2);

        click(control.findViewById(R.id.tv_ensure_close));
        awaitToast(string(R.string.activity_device_close_success));
        // After shutdown a status request must time out. Any answer fails the test, and any other
        // exception propagates.
        try {
            deviceStatus();
            throw new AssertionError("the device answered after shutdown");
        } catch (java.net.SocketTimeoutException expected) {
            // off
        }
    }

    @Test
    public void debugPageSubmitsTheRadioConfig() throws Exception {
        DeviceDebugActivity debug = openFromTab(R.id.ll_device_debug, DeviceDebugActivity.class);
        // The finish control stays hidden until a field has been edited.
        assertEquals(View.INVISIBLE, debug.findViewById(R.id.tv_finish).getVisibility());
        type(debug.findViewById(R.id.et_point), "3gnet");
        assertEquals(View.VISIBLE, debug.findViewById(R.id.tv_finish).getVisibility());
        click(debug.findViewById(R.id.tv_finish));
        // The result dialog appears after the device replies, so the test waits for a dialog that
        // has a message view. The message must end with the success text.
        waitFor("the result dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_message) != null;
            }
        });
        assertTrue(((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString()
                .endsWith(string(R.string.str_activity_devicesetting_tip_success)));
        assertEquals("3gnet", deviceStatus().getString("apn"));
    }

    @Test
    public void factoryTestsShowEachResult() throws Exception {
        final DeviceFactoryActivity factory = openFromTab(R.id.ll_device_factory, DeviceFactoryActivity.class);
        click(factory.findViewById(R.id.btn_test_all));
        waitFor("the results", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(factory, R.id.btn_test_1).startsWith("wifi_dbm: ");
            }
        });
        // The factory results repeat device status figures: wifisig for test 1 and sigint for test
        // 8.
        assertEquals("wifi_dbm: " + deviceStatus().getIntValue("wifisig"), text(factory, R.id.btn_test_1));
        assertEquals("local_csq: " + deviceStatus().getIntValue("sigint"), text(factory, R.id.btn_test_8));
        // Running test 5 alone updates only its own button, which then shows "2gcsq: 20".
        click(factory.findViewById(R.id.btn_test_5));
        waitFor("one result", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(factory, R.id.btn_test_5).equals("2gcsq: " + 20);
            }
        });
    }
}
