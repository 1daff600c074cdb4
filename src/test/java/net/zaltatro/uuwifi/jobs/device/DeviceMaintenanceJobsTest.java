/*
 * Drives the device tab's firmware and log screens end to end: each test opens a screen from the
 * tab, clicks through it, and checks toasts, tip dialogs, the tab's own views and the files left
 * under the app's device directories. The tests share one device through DeviceJobsBase, so their
 * order matters and is fixed by name, putting firmwareIsCheckedDownloadedAndInstalled before
 * upgradeIsRefusedOnALowBatteryUnlessCharging while the device still reports 2.0.5. Battery and
 * automatic log requests are set on StandInDevice and picked up through a tab refresh. The log
 * tests compare downloaded files with the listed entries and expect uploads to empty the directory
 * they read from.
 */
package net.zaltatro.uuwifi.jobs.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import net.zaltatro.nuorui.R;
import net.zaltatro.app.util.AppUtil;
import net.zaltatro.stub.device.StandInDevice;
import net.zaltatro.uuwifi.AppUtils;
import net.zaltatro.uuwifi.account.ServerApiTasks;
import net.zaltatro.uuwifi.receiver.KeepAliveReceiver;
import net.zaltatro.uuwifi.ui.device.DeviceLogActivity;
import net.zaltatro.uuwifi.ui.device.DeviceVersionActivity;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * Firmware upgrade and device logs, reached from the device tab.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the firmware test sees the device before any upgrade
public class DeviceMaintenanceJobsTest extends DeviceJobsBase {

    @Test
    public void firmwareIsCheckedDownloadedAndInstalled() throws Exception {
        // The current version is expected to be 2.0.5 because no test has upgraded the device when
        // this one runs.
        final DeviceVersionActivity version = openFromTab(R.id.rl_version, DeviceVersionActivity.class);
        assertEquals("2.0.5", text(version, R.id.tv_current_version));
        // The server check runs in the background, so the test polls until the server version text
        // contains 2.1.0 instead of asserting at once.
        click(version.findViewById(R.id.tv_server_version));
        waitFor("the server version", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(version, R.id.tv_server_version).contains("2.1.0");
            }
        });
        // Once the server has reported a newer version, the tab's red point should be visible.
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.iv_version_red_point).getVisibility());
        click(version.findViewById(R.id.btn_download_package));
        awaitToast(string(R.string.activity_device_update_download_success));
        // Only the start of the text is compared, so anything shown after the file name does not
        // matter.
        assertTrue(text(version, R.id.tv_update_file).startsWith("U2_210.tgz"));
        click(version.findViewById(R.id.btn_version_upgrade));
        // The upgrade does not end in a toast; it shows the reboot tip.
        assertEquals(string(R.string.device_reboot), tipText());
        // The tab's version changes to 2.1.0 only after the device has restarted on the new
        // firmware, so it is polled.
        waitFor("the new version", () -> text(tab, R.id.tv_version).equals("2.1.0"));
        // Asking the server again for the latest U2 version makes the tab compare versions anew;
        // now that the device runs 2.1.0, the red point must be gone.
        await(() -> new ServerApiTasks().checkLatestVersion(null, "U2"), "ACTION_APP_VERSION_DEVICE");
        assertEquals(View.GONE, tab.getView().findViewById(R.id.iv_version_red_point).getVisibility());
    }

    @Test
    public void upgradeIsRefusedOnALowBatteryUnlessCharging() throws Exception {
        DeviceVersionActivity version = openFromTab(R.id.rl_version, DeviceVersionActivity.class);
        // The package is downloaded first so that the upgrade button later reaches the battery
        // check instead of lacking a package.
        click(version.findViewById(R.id.btn_download_package));
        // (the package may already be here from another test; then the app asks to download again)
        awaitDownloaded(version);
        version.finish();
        // Two passes, both at 15 percent battery: pass 0 without charging and pass 1 with
        // charging.
        for (int charging = 0; charging <= 1; charging++) {
            StandInDevice.setBattery(15, charging == 1);
            // The tele info line begins with "(" followed by the charging flag and ":", for
            // example "(0:" on the first pass and "(1:" on the second. Waiting for it confirms the
            // tab shows this pass's state and not the previous one.
            String shown = "(" + charging + ":";
            tab.onRefresh(null);
            waitFor("the battery", () -> text(tab, R.id.tv_power).equals("15") && text(tab, R.id.tv_tele_info).startsWith(shown));
            DeviceVersionActivity low = openFromTab(R.id.rl_version, DeviceVersionActivity.class);
            // Clearing old toasts lets the assertion below see only the toast raised by this
            // click.
            ShadowToast.reset();
            click(low.findViewById(R.id.btn_version_upgrade));
            // At 15 percent without charging the upgrade is refused with the battery toast; while
            // charging the same battery level goes on to the reboot tip.
            if (charging == 0) {
                assertEquals(string(R.string.device_battery), ShadowToast.getTextOfLatestToast());
            } else {
                assertEquals(string(R.string.device_reboot), tipText());
            }
            low.finish();
        }
    }

    /**
     * If the version screen answers the download with a tip dialog that has a message view (the
     * package is already present), that tip is confirmed so the download runs again. Either way
     * the method then waits for the download success toast.
     */
    private static void awaitDownloaded(final DeviceVersionActivity version) throws Exception {
        if (org.robolectric.shadows.ShadowDialog.getLatestDialog() != null && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg) != null) {
            tipConfirm();
        }
        awaitToast(string(R.string.activity_device_update_download_success));
    }

    @Test
    public void deviceLogsAreListedDownloadedAndUploadedWithANote() throws Exception {
        final DeviceLogActivity logs = openFromTab(R.id.ll_device_log, DeviceLogActivity.class);
        final ExpandableListView list = (ExpandableListView) logs.findViewById(R.id.list_view_expand);
        // The adapter fills in the background; the wait needs three groups and at least one file
        // in each group.
        waitFor("the log groups and their files", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                android.widget.ExpandableListAdapter adapter = list.getExpandableListAdapter();
                return adapter.getGroupCount() == 3 && adapter.getChildrenCount(0) > 0
                        && adapter.getChildrenCount(1) > 0 && adapter.getChildrenCount(2) > 0;
            }
        });
        // The first child row of group 0 is built directly from the adapter to read its file name
        // and press its own download control.
        View child = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
        String name = ((android.widget.TextView) child.findViewById(R.id.tv_name)).getText().toString();
        click(child.findViewById(R.id.tv_down));
        assertEquals(string(R.string.dialog_device_download_success), tipText());
        assertTrue(new File(AppUtils.getDeviceDir(), list.getExpandableListAdapter().getGroup(0) + File.separator + name).length() > 0);
        tipConfirm();
        // This is the download-all control in the header of group 1.
        click(list.getExpandableListAdapter().getGroupView(1, true, null, list).findViewById(R.id.tv_down_all));
        assertEquals(string(R.string.dialog_device_download_success), tipText());
        tipConfirm();
        // This control downloads every group at once.
        click(logs.findViewById(R.id.ll_log_download));
        assertEquals(string(R.string.dialog_device_download_success), tipText());
        // The entries listed are counted against the files saved in each group's folder. For
        // example, 2 + 3 + 1 listed must give 6 saved, so every listed file was written to its own
        // group.
        int all = 0, saved = 0;
        for (int g = 0; g < 3; g++) {
            all += list.getExpandableListAdapter().getChildrenCount(g);
            saved += new File(AppUtils.getDeviceDir(), (String) list.getExpandableListAdapter().getGroup(g)).list().length;
        }
        assertEquals(all, saved);
        tipConfirm();
        // Committing asks for a note in an alert; the positive button sends the logs together with
        // the typed note.
        click(logs.findViewById(R.id.btn_log_commit));
        android.app.AlertDialog note = alert();
        type(note.findViewById(R.id.et_content), "drops at noon");
        click(note.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        assertEquals(string(R.string.str_activity_getdevicelog_upload_success), tipText());
        // After a successful upload the device log directory must be empty.
        assertEquals(0, new File(AppUtils.getDeviceDir()).list().length);
    }

    @Test
    public void logScreenIsNotBlockedWhenTheUserComesBack() throws Exception {
        final DeviceLogActivity logs = openFromTab(R.id.ll_device_log, DeviceLogActivity.class);
        final ExpandableListView list = (ExpandableListView) logs.findViewById(R.id.list_view_expand);
        // The wait also needs the loading dialog closed, so the pause and resume start from an
        // idle screen.
        waitFor("the log groups", () -> list.getExpandableListAdapter().getGroupCount() == 3
                && !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        pause(logs);
        resume(logs);
        android.app.Dialog shown = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // After coming back, the latest dialog may be any dialog except a progress dialog that is
        // still showing, so the user is not held behind a spinner.
        assertTrue(!(shown instanceof android.app.ProgressDialog) || !shown.isShowing());
    }

    @Test
    public void logsTheDeviceAsksForAreCollectedAndUploadedOnTheTimer() throws Exception {
        // With auto log on, the device asks for logs, and the refresh lets the tab pick up that
        // request. The finally block turns it off again even if the wait fails, so later tests do
        // not collect logs.
        StandInDevice.setAutoLog(true);
        try {
            tab.onRefresh(null);
            waitFor("collected logs", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    String[] files = new File(AppUtils.getAutoDeviceDir()).list();
                    // list() returns null while the directory does not exist yet, so null counts
                    // as not ready.
                    return files != null && files.length >= 3;
                }
            });
        } finally {
            StandInDevice.setAutoLog(false);
        }
        Thread.sleep(500);
        // A KeepAliveReceiver broadcast with an empty intent triggers the timed upload. Success
        // and failure both end the wait, and the assertion checks which of the two arrived.
        assertEquals("ACTION_UPLOAD_LOG_SUCCESS", await(() -> new KeepAliveReceiver().onReceive(AppUtil.getAppContext(), new Intent()), "ACTION_UPLOAD_LOG_SUCCESS", "ACTION_UPLOAD_LOG_FAIL").getAction());
        // A successful upload leaves the automatic log directory empty.
        assertEquals(0, new File(AppUtils.getAutoDeviceDir()).list().length);
    }
}
