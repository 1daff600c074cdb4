/*
 * Opens the settings screen through the main screen's fourth tab, then checks language switching,
 * the SIP account entry that only the agent account gets, and the web page screen reached from the
 * my page. openSettings keeps the main activity in the main field. chooseLanguage relies on that
 * field to check the old main screen is finishing before it reopens everything. The language test
 * compares visible texts after each relaunch.
 */
package net.zaltatro.uuwifi.jobs.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;

import net.zaltatro.app.util.Preferences;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.account.AccountApi;
import net.zaltatro.uuwifi.jobs.contacts.AppJobs;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.ui.fragment.AccountFragment;
import net.zaltatro.uuwifi.ui.fragment.MyFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Locale;

/** Settings (language, SIP account screen) and the web page screen. */
public class SettingsAndWebTest extends AppJobs {

    /**
     * Set by openSettings and by the web test; after each relaunch it holds the newest main
     * activity.
     */
    private MainActivity main;

    private Activity openSettings() {
        main = openMain();
        main.findViewById(R.id.ll_fourth).performClick();
        idle(300);
        // The settings button sits on the account tab, so the fourth tab is shown first, and the
        // 300 ms idle lets the switch happen.
        tab(main, AccountFragment.class).findViewById(R.id.iv_right).performClick();
        return next();
    }

    @Test
    public void aLanguageChoiceRelaunchesTheAppInIt() {
        logIn();
        Activity settings = chooseLanguage(openSettings(), R.id.iv_zh);
        // The app starts again from its launcher in Chinese: the main screen's tabs and the settings.
        assertEquals(Arrays.asList("拨号", "联系人", "设备", "我的"), texts(main.findViewById(R.id.negative_bar)));
        assertEquals(Arrays.asList("设置", "系统语言", "简体中文", "繁体中文", "英文"), texts(settings.getWindow().getDecorView()));
        settings = chooseLanguage(settings, R.id.iv_en);
        assertEquals(Arrays.asList("Dial", "Contacts", "Device", "Me"), texts(main.findViewById(R.id.negative_bar)));
        assertEquals(Arrays.asList("Settings", "System language", "Simplified Chinese", "Traditional Chinese", "English"),
                texts(settings.getWindow().getDecorView()));
        // The choice is stored as setting_language and applied to the app's configuration, where
        // en gives Locale.US.
        assertEquals("en", Preferences.getString("setting_language", ""));
        assertEquals(Locale.US, app.getResources().getConfiguration().locale);
    }

    /** Picks the language and leaves the settings; every screen closes and the app starts again from its launcher. */
    private Activity chooseLanguage(Activity settings, int language) {
        // Kept because openSettings at the end overwrites main with the relaunched activity.
        Activity before = main;
        settings.findViewById(language).performClick();
        // The language takes effect on leaving: the left button finishes the settings, and the
        // splash screen is the next start.
        settings.findViewById(R.id.iv_left).performClick();
        assertTrue(settings.isFinishing());
        leave(settings);
        idle(300);
        assertEquals("net.zaltatro.uuwifi.ui.setup.SplashActivity", nextName());
        // The old main screen is finishing too, so no screen of the earlier language is left.
        assertTrue(before.isFinishing());
        return openSettings();
    }

    @Test
    public void anOrdinaryUserHasNoSipAccountEntry() {
        logIn();
        // isShown is false if the view or any of its ancestors is not visible.
        assertFalse(openSettings().findViewById(R.id.tv_sip_info).isShown());
    }

    @Test
    public void anAgentSeesItsSipAccountsAndTheirState() {
        logIn("8613700000000");
        View sip = openSettings().findViewById(R.id.tv_sip_info);
        assertTrue(sip.isShown());
        sip.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog holds one line per SIP account, its address and state, each ending with a
        // newline.
        assertEquals("sip:" + account + "@127.0.0.1:5060: 1\n", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void aWebPageLoadsAndFollowsItsLinks() throws Exception {
        logIn();
        main = openMain();
        MyFragment my = host(main, new MyFragment());
        // The new log-in keeps no page address: the recharge page says it cannot load.
        my.getView().findViewById(R.id.ll_rechange).performClick();
        Activity empty = next();
        // Only the first text is checked, and the error panel is shown in place of the web view.
        assertEquals(Arrays.asList(str(R.string.account_name)), texts(empty.getWindow().getDecorView()).subList(0, 1));
        assertTrue(empty.findViewById(R.id.ll_error).isShown());
        assertFalse(empty.findViewById(R.id.web_view).isShown());
        empty.findViewById(R.id.iv_left).performClick();
        assertTrue(empty.isFinishing());
        // The old-style log-in gives the pages' addresses.
        await(() -> new AccountApi().loginOld(account.substring(2), Preferences.getString("pwd", ""), "86", false), "ACTION_LOGIN_SUCCESS");
        my.getView().findViewById(R.id.ll_rechange).performClick();
        Activity page = next();
        WebView web = page.findViewById(R.id.web_view);
        String url = Preferences.getString("account_url", "");
        // The page address comes from account_url, which the old-style log-in filled.
        assertTrue(url, url.endsWith("/balance.html"));
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertFalse(page.findViewById(R.id.ll_error).isShown());
        // A second page under the same address, made by swapping the file name.
        String link = url.replace("balance", "help");
        // A true return means the page's own client handled the link by loading it into the same
        // view, as the next assertion checks.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
    }
}
