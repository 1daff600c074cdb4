/*
 * Checks screens reached from the "Me" tab, plus two home and history figures. These are the
 * language setting, the about screen with its app update and feedback, the phone's speed on the
 * home tab, and the daily usage of a bound device. meTab switches to the fourth tab and returns
 * the account fragment's view, the starting point of most tests. Where a result is produced in the
 * background, the test waits for a visible outcome: a tip, a started intent or a list count. The
 * language test checks the preference before and after leaving the screen, because the choice is
 * applied only when the screen is left.
 */
package net.zaltatro.uuwifi.jobs.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import net.zaltatro.app.util.Preferences;
import net.zaltatro.nuorui.R;
import net.zaltatro.stub.backend.Backend;
import net.zaltatro.uuwifi.UUWiFiDataApplication;
import net.zaltatro.uuwifi.account.ServerApiTasks;
import net.zaltatro.uuwifi.ui.account.FlowHistoryActivity;
import net.zaltatro.uuwifi.ui.activity.AboutSettingActivity;
import net.zaltatro.uuwifi.ui.activity.ProblemreturnActivity;
import net.zaltatro.uuwifi.ui.activity.SettingCommonActivity;
import net.zaltatro.uuwifi.ui.activity.WebActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * Settings and about (reached from the "Me" tab), the phone's speed on the home tab and the
 * daily usage history.
 */
public class SettingsAndUsageJobsTest extends DeviceJobsBase {

    /**
     * Clicks the fourth tab and returns the view of the fragment tagged "tag_account".
     */
    private View meTab() {
        click(main.findViewById(R.id.ll_fourth));
        return main.getSupportFragmentManager().findFragmentByTag("tag_account").getView();
    }

    @Test
    public void languageIsAppliedWhenTheScreenIsLeft() throws Exception {
        click(meTab().findViewById(R.id.iv_right));
        SettingCommonActivity settings = follow(SettingCommonActivity.class);
        // Picking Chinese does not store anything yet; the preference still reads "default".
        click(settings.findViewById(R.id.iv_zh));
        assertEquals("default", Preferences.getString("setting_language", "default"));
        click(settings.findViewById(R.id.iv_left));
        // Only after leaving and pausing is "zh" stored, the screen's locale set to simplified
        // Chinese and ACTION_SWITCH_LANGUAGE the last broadcast sent.
        pause(settings);
        assertEquals("zh", Preferences.getString("setting_language", "default"));
        assertEquals(Locale.SIMPLIFIED_CHINESE, settings.getResources().getConfiguration().locale);
        assertEquals("ACTION_SWITCH_LANGUAGE", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()
                .get(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() - 1).getAction());
    }

    @Test
    public void aboutFindsTheNewerAppAndDownloadsIt() throws Exception {
        click(meTab().findViewById(R.id.ll_help1));
        final AboutSettingActivity about = follow(AboutSettingActivity.class);
        // The app reports version 1.0, and the tip changes to the newer-version text once the
        // server check returns.
        assertEquals("1.0", text(about, R.id.tv_version));
        waitFor("the version tip", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(about, R.id.tv_version_tip).equals(string(R.string.activity_about_setting_version_tip3));
            }
        });
        click(about.findViewById(R.id.ll_version));
        // The download ends in an ACTION_VIEW intent. Peeking leaves the intent in place so it can
        // be taken and checked afterwards.
        waitFor("the installer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
                return next != null && Intent.ACTION_VIEW.equals(next.getAction());
            }
        });
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer receives an APK type and a file whose name ends in "_1.apk".
        assertTrue(install.getData().toString().endsWith("_1.apk"));
    }

    @Test
    public void feedbackIsSentAndAnEmptyOneRefused() throws Exception {
        click(meTab().findViewById(R.id.ll_help1));
        AboutSettingActivity about = follow(AboutSettingActivity.class);
        click(about.findViewById(R.id.tv_feedback));
        ProblemreturnActivity feedback = follow(ProblemreturnActivity.class);
        // Sending with an empty text is refused with a toast; after typing, a success tip appears
        // and confirming it closes the feedback screen.
        click(feedback.findViewById(R.id.bt_activity_problem_contain));
        assertEquals(string(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
        type(feedback.findViewById(R.id.et_activity_problem_content), "WiFi drops every hour");
        click(feedback.findViewById(R.id.bt_activity_problem_contain));
        assertEquals(string(R.string.feedback_success), tipText());
        tipConfirm();
        assertTrue(feedback.isFinishing());

        click(about.findViewById(R.id.tv_help));
        WebActivity help = follow(WebActivity.class);
        // Help opens the bundled help page from the app's assets.
        assertEquals("file:///android_asset/help.html", help.getIntent().getStringExtra("EXTRA_WEB_URL"));
    }

    @Test
    public void homeTabShowsThePhoneSpeed() throws Exception {
        click(main.findViewById(R.id.fl_home));
        // Upload stays at 0, so only the received bytes move. The first timer tick records 1000000
        // bytes as the base.
        ShadowTrafficStats.setTotalRxBytes(1000000);
        ShadowTrafficStats.setTotalTxBytes(0);
        await("ACTION_TRAFFIC_TIMER");
        // 4 MB more before the next sample, 2 s later: 2 MB/s.
        ShadowTrafficStats.setTotalRxBytes(1000000 + 4 * 1024 * 1024);
        await("ACTION_TRAFFIC_TIMER");
        // 4 × 1024 × 1024 bytes over 2 s is 2097152 B/s, which is 2048 KB/s, the figure
        // formatSpeed is given.
        assertEquals(net.zaltatro.app.util.StringUtil.formatSpeed(2048) + "/s",
                ((android.widget.TextView) main.findViewById(R.id.tv_download_speed)).getText().toString());
    }

    @Test
    public void dailyUsageOfTheBoundDeviceIsListed() throws Exception {
        String device = UUWiFiDataApplication.getStoredDeviceId();
        await(() -> new ServerApiTasks().bindDevice(device, "123456"), "ACTION_BIND_DEVICE_SUCCESS");
        await(() -> new ServerApiTasks().getAccountInfo("A,U,D,R"), "ACTION_ACCOUNT_INFO_SUCCESS");
        // Records of 30 for now and 20 for one day (86400000 ms) earlier fall on two different
        // days, so the history must list two rows.
        long day = 86400000L;
        Backend.recordUsage(device, System.currentTimeMillis(), 30);
        Backend.recordUsage(device, System.currentTimeMillis() - day, 20);
        click(meTab().findViewById(R.id.ll_flow_history));
        FlowHistoryActivity history = follow(FlowHistoryActivity.class);
        final ListView list = (ListView) history.findViewById(R.id.lv_history_flow);
        waitFor("the days", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 2;
            }
        });
    }
}
