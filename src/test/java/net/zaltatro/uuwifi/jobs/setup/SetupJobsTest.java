/*
 * Robolectric tests that drive the app's start and account screens end to end: splash, guide,
 * login, registration, SMS verification, password setting, country picker, terms page and the main
 * screen's tabs. Each test opens a first screen with start, follows each launched activity with
 * next, and types, taps and waits through helpers inherited from JobsBase. Results are read from
 * toasts, tip dialogs, views, visible fragments and the Preferences keys "is_first_launcher",
 * "is_login", "phonenum" and "pwd". SMS codes come from Backend.smsCode, keyed by "86" plus the
 * shared phone field.
 */
package net.zaltatro.uuwifi.jobs.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.provider.Telephony;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.journeyapps.barcodescanner.CaptureManager;

import net.zaltatro.app.bean.CountryBean;
import net.zaltatro.app.util.AppUtil;
import net.zaltatro.app.view.SearchView;
import net.zaltatro.app.util.CryptoUtils;
import net.zaltatro.app.util.Preferences;
import net.zaltatro.nuorui.R;
import net.zaltatro.stub.backend.Backend;
import net.zaltatro.uuwifi.AppUtils;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.ui.fragment.AccountFragment;
import net.zaltatro.uuwifi.ui.fragment.ContactFragment;
import net.zaltatro.uuwifi.ui.fragment.DeviceFragment;
import net.zaltatro.uuwifi.ui.fragment.DialerFragment;
import net.zaltatro.uuwifi.ui.fragment.HomeAutoPlayFragment;
import net.zaltatro.uuwifi.ui.fragment.HomeFragment;
import net.zaltatro.uuwifi.ui.fragment.HomePackageFragment;
import net.zaltatro.uuwifi.ui.setup.CountriesListActivity;
import net.zaltatro.uuwifi.ui.setup.GuideActivity;
import net.zaltatro.uuwifi.ui.setup.LoginActivity;
import net.zaltatro.uuwifi.ui.setup.RegisterActivity;
import net.zaltatro.uuwifi.ui.setup.SetPasswordActivity;
import net.zaltatro.uuwifi.ui.setup.SplashActivity;
import net.zaltatro.uuwifi.ui.setup.TermsOfServiceActivity;
import net.zaltatro.uuwifi.ui.setup.VerificationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** The start and account set-up jobs, run from their first screen against the stand-ins. */
public class SetupJobsTest extends JobsBase {

    /** From the splash (guide seen before): login with the phone login type chosen and the company code resolved. */
    private LoginActivity phoneLogin() {
        // Storing the current version name under "is_first_launcher" makes the splash go straight
        // to login; firstRunShowsTheGuideThenLogin checks both branches.
        Preferences.setString("is_first_launcher", AppUtil.getVersionName());
        start(SplashActivity.class);
        LoginActivity login = next(LoginActivity.class);
        ((Spinner) login.findViewById(R.id.spinner_login)).setSelection(1);
        // Lets the spinner's selection take effect before the company code is typed.
        idle(0);
        type(login, R.id.et_redirect, "demo");
        // The code "demo" is resolved asynchronously, so the test waits for the name to appear; an
        // unknown code such as "nope" gives a tip instead (see
        // unknownCompanyCodeAndUnknownNumberAreTold).
        waitUntil("company name", () -> "Demo Company".equals(text(login, R.id.tv_company_name)));
        return login;
    }

    /** From the login screen: register or forgot password, SMS code, new password, main screen. */
    private MainActivity smsChain(LoginActivity login, int link, String parent, String password) {
        // link is R.id.tv_register or R.id.tv_forget_pwd, and both open RegisterActivity.
        tap(login, link);
        RegisterActivity register = next(RegisterActivity.class);
        type(register, R.id.et_phone, phone);
        // Only registration needs a parent id, because an empty one gives the empty_parent_id
        // toast; the forgot-password chain passes null.
        if (parent != null) type(register, R.id.et_parent, parent);
        tap(register, R.id.bt_register_next);
        // The confirm tip ends with the number with a plus-prefixed country code; a phone of
        // "13800138000" would end it with "+8613800138000".
        assertTrue(awaitTip().endsWith("+86" + phone));
        tapTip(R.id.btn_positive);
        VerificationActivity verify = next(VerificationActivity.class);
        // The code is looked up under "86" plus the phone, without the plus sign.
        type(verify, R.id.et_verification_mes, Backend.smsCode("86" + phone));
        tap(verify, R.id.bt_verification_next);
        SetPasswordActivity set = next(SetPasswordActivity.class);
        type(set, R.id.et_setpassword_pwd, password);
        type(set, R.id.et_setpassword_pwd_again, password);
        tap(set, R.id.bt_setpassword_contain);
        assertTrue(awaitTip().startsWith(str(R.string.activity_setpassword_tip5)));
        return next(MainActivity.class);
    }

    /** The phone network's part: an ordered SMS_RECEIVED broadcast for RECEIVE_SMS holders, one GSM deliver PDU (UCS-2 text). */
    private static void receiveSms(String body) {
        // UTF-16BE gives the UCS-2 bytes, two per character of the basic plane, so a 40-character
        // body gives 80 bytes.
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // The last header byte is the user-data length in bytes, so it must match text.length.
        pdu.write(new byte[]{0, 4, 4, (byte) 0x81, 0x01, 0x60, 0, 8, 0x52, 0x10, 0x10, 0, 0, 0, 0, (byte) text.length}, 0, 16);
        pdu.write(text, 0, text.length);
        // "pdus" (an array of PDU byte arrays) and "format" are the extras that
        // Telephony.Sms.Intents.getMessagesFromIntent reads.
        Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu.toByteArray()}).putExtra("format", "3gpp");
        // Only receivers holding RECEIVE_SMS get the ordered broadcast.
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(sms, Manifest.permission.RECEIVE_SMS);
        // Lets the receivers run before the caller reads the filled-in field.
        idle(0);
    }

    @Test
    public void firstRunShowsTheGuideThenLogin() {
        start(SplashActivity.class);
        GuideActivity guide = next(GuideActivity.class);
        android.support.v4.view.ViewPager pager = guide.findViewById(R.id.vp_guide_pages);
        // The guide has four pages, so index 3 is the last.
        assertEquals(4, pager.getAdapter().getCount());
        // The pager moves to the last page without a swipe, so the test only waits.
        waitUntil("last page", () -> pager.getCurrentItem() == 3);
        assertTrue(guide.findViewById(R.id.ll_guide_next).isShown());
        assertTrue(((AnimationDrawable) ((ImageView) guide.findViewById(R.id.iv_arrow)).getDrawable()).isRunning());
        // The guide leads on to login here without any tap.
        next(LoginActivity.class);
        // Once the main screen was reached the guide is skipped.
        Preferences.setString("is_first_launcher", AppUtil.getVersionName());
        // The guide-seen flag is now set, so this second splash run goes straight to login.
        start(SplashActivity.class);
        next(LoginActivity.class);
    }

    @Test
    public void registerWithSmsCodeThenSetPasswordEntersMain() {
        MainActivity main = smsChain(phoneLogin(), R.id.tv_register, "777", "abc123");
        // 1 marks a logged-in user; logInWithPhoneAndPassword resets it to 0 before testing login.
        assertEquals(1, Preferences.getInt("is_login", 0));
        // The stored number has the "86" prefix without a plus sign.
        assertEquals("86" + phone, Preferences.getString("phonenum", ""));
        // The password is stored only in its CryptoUtils.encrypt form, so it is compared against
        // that same transformation.
        assertEquals(CryptoUtils.encrypt("abc123"), Preferences.getString("pwd", ""));
        // Home is the tab shown first after entering the main screen.
        assertTrue(fragment(main, HomeFragment.class).isVisible());
    }

    @Test
    public void registrationChecksAndServerCodesAreShown() {
        LoginActivity login = phoneLogin();
        tap(login, R.id.tv_register);
        RegisterActivity register = next(RegisterActivity.class);
        type(register, R.id.et_phone, phone);
        tap(register, R.id.bt_register_next);
        // Without a parent id, the next step stops with a toast.
        awaitToast(str(R.string.empty_parent_id));
        tap(register, R.id.iv_scan);
        ShadowActivity.IntentForResult scan = shadowOf(register).getNextStartedActivityForResult();
        // The scan button starts a scanner for result with request code 1003.
        assertEquals(1003, scan.requestCode);
        assertEquals(CaptureActivity.class.getName(), register.getPackageManager().resolveActivity(scan.intent, 0).activityInfo.name);
        // The scanner's reply is built with CaptureManager.resultIntent around a QR result "777",
        // the same way the capture screen returns it.
        shadowOf(register).receiveResult(scan.intent, Activity.RESULT_OK,
                CaptureManager.resultIntent(new BarcodeResult(new Result("777", null, null, BarcodeFormat.QR_CODE), null), null));
        assertEquals("777", text(register, R.id.et_parent));
        tap(register, R.id.bt_register_next);
        awaitTip();
        tapTip(R.id.btn_positive);
        VerificationActivity verify = next(VerificationActivity.class);
        tap(verify, R.id.bt_verification_next);
        awaitToast(str(R.string.toast_verification_etisempty));
        // This picks a code that is always different from the real one: "1111" when the real code
        // is "0000", else "0000".
        type(verify, R.id.et_verification_mes, "0000".equals(Backend.smsCode("86" + phone)) ? "1111" : "0000");
        tap(verify, R.id.bt_verification_next);
        // The server's error 130025 is shown through AppUtils.getErrorMessage.
        assertEquals(AppUtils.getErrorMessage(130025), awaitTip());
        tapTip(R.id.btn_positive);
        receiveSms("UUWiFi verification code:" + Backend.smsCode("86" + phone) + ", valid for 2 minutes.<UUWIFI>");
        // The app reads the code out of the incoming SMS and fills in the field by itself.
        assertEquals(Backend.smsCode("86" + phone), text(verify, R.id.et_verification_mes));
        tap(verify, R.id.bt_verification_next);
        SetPasswordActivity set = next(SetPasswordActivity.class);
        // Each row holds a password, its repeat and the toast it must give: a five-character
        // password, one containing "_", and two entries that differ.
        String[][] bad = {{"abc12", "abc12", str(R.string.activity_setpassword_tip2)},
                {"abc_123", "abc_123", str(R.string.pwd_contain_letter_number)},
                {"abc123", "abc124", str(R.string.activity_setpassword_tip4)}};
        for (String[] b : bad) {
            type(set, R.id.et_setpassword_pwd, b[0]);
            type(set, R.id.et_setpassword_pwd_again, b[1]);
            tap(set, R.id.bt_setpassword_contain);
            awaitToast(b[2]);
        }
    }

    @Test
    public void logInWithPhoneAndPassword() {
        // Registers the phone with this password, so the number is known to the backend.
        signedUp("abc123");
        Preferences.setInt("is_login", 0);
        LoginActivity login = phoneLogin();
        // With no phone number the login button stays disabled.
        assertFalse(login.findViewById(R.id.bt_login_contain).isEnabled());
        type(login, R.id.et_login_phonenumber, phone);
        tap(login, R.id.bt_login_contain);
        // A phone number but no password gives the password-error toast.
        awaitToast(str(R.string.actvity_login_pwderror));
        type(login, R.id.et_login_pwd, "abc124");
        tap(login, R.id.bt_login_contain);
        assertEquals(str(R.string.actvity_login_tip122), awaitTip());
        // A wrong password clears the password field.
        assertEquals("", text(login, R.id.et_login_pwd));
        tapTip(R.id.btn_positive);
        type(login, R.id.et_login_pwd, "abc123");
        tap(login, R.id.bt_login_contain);
        MainActivity main = next(MainActivity.class);
        assertEquals(1, Preferences.getInt("is_login", 0));
        // The fourth tab's view shows on the main screen after login.
        assertTrue(main.findViewById(R.id.ll_fourth).isShown());
    }

    @Test
    public void unknownCompanyCodeAndUnknownNumberAreTold() {
        // Starts at login directly, so no splash or guide is involved.
        LoginActivity login = start(LoginActivity.class);
        ((Spinner) login.findViewById(R.id.spinner_login)).setSelection(1);
        type(login, R.id.et_login_phonenumber, phone);
        type(login, R.id.et_login_pwd, "abc123");
        type(login, R.id.et_redirect, "nope");
        tap(login, R.id.bt_login_contain);
        // An unknown company code fails at the login tap, before any account check.
        assertEquals(str(R.string.request_redirect_fail_check_number), awaitTip());
        tapTip(R.id.btn_positive);
        type(login, R.id.et_redirect, "demo");
        waitUntil("company name", () -> "Demo Company".equals(text(login, R.id.tv_company_name)));
        type(login, R.id.et_login_phonenumber, phone);
        tap(login, R.id.bt_login_contain);
        // The number was never registered in this test, so login reports it as unknown and clears
        // it.
        assertEquals(str(R.string.actvity_login_tip121), awaitTip());
        assertEquals("", text(login, R.id.et_login_phonenumber));
    }

    @Test
    public void forgotPasswordSetsANewOne() {
        signedUp("abc123");
        Preferences.setInt("is_login", 0);
        LoginActivity login = phoneLogin();
        // The number is typed on the login screen before the forgot-password link is tapped.
        type(login, R.id.et_login_phonenumber, phone);
        MainActivity main = smsChain(login, R.id.tv_forget_pwd, null, "xyz789");
        // The new password replaces the old one in its encrypted form.
        assertEquals(CryptoUtils.encrypt("xyz789"), Preferences.getString("pwd", ""));
        assertTrue(main.findViewById(R.id.ll_fourth).isShown());
    }

    @Test
    public void countryPickerSearchesIndexesAndKeepsTheChoiceOnBack() {
        LoginActivity login = phoneLogin();
        tap(login, R.id.ll_country_container);
        CountriesListActivity countries = next(CountriesListActivity.class);
        ListView list = countries.findViewById(R.id.lv_activity_countrieslist_listview);
        // Picking a letter from the side index scrolls the list to that letter's section.
        countries.onTouchingLetterChanged("Y");
        // Without a layout pass the ListView reports no visible positions.
        list.layout(0, 0, 480, 800);
        int india = 0;
        while (!"印度".equals(((CountryBean) list.getAdapter().getItem(india)).getName())) india++;
        // The list has scrolled away from the top, and the entry found above is within view.
        assertTrue(list.getFirstVisiblePosition() > 0 && list.getLastVisiblePosition() >= india);
        EditText search = ((SearchView) countries.findViewById(R.id.view_search)).getEtSearch();
        search.setText("yingguo");
        // A pinyin search narrows the list to one row.
        waitUntil("search", () -> list.getAdapter().getCount() == 1);
        search.setText("+44");
        // A search by dialing code also finds exactly one row.
        waitUntil("search", () -> list.getAdapter().getCount() == 1);
        // The row is built directly from the adapter, since the filtered list is not laid out
        // again.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("英国", text(row, R.id.tv_country_name));
        tap(row.findViewById(R.id.rl_country));
        // The choice made by the tap must survive leaving with back.
        countries.onBackPressed();
        settle();
        assertEquals("英国", text(login, R.id.tv_country_selected));
        type(login, R.id.et_login_phonenumber, "7700900");
        // With a country chosen and a number typed, the login button is enabled even though the
        // password is empty.
        assertTrue(login.findViewById(R.id.bt_login_contain).isEnabled());
    }

    /** WeChat log-in (the default login type) needs the WeChat app, which this phone lacks. */
    @Test
    public void weChatLoginSaysWeChatIsMissing() {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_redirect, "demo");
        waitUntil("company name", () -> "Demo Company".equals(text(login, R.id.tv_company_name)));
        tap(login, R.id.bt_login_contain);
        // The default login type is WeChat, so the tap is handled without a phone or password.
        awaitToast("请先安装微信");
    }

    @Test
    public void weChatLoginButtonStaysEnabledWhileTheCompanyCodeIsTyped() {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_redirect, "demo");
        // The check runs at once, without waiting for the company name to resolve.
        assertTrue(login.findViewById(R.id.bt_login_contain).isEnabled());
    }

    @Test
    public void recreatedHomeKeepsOneBannerAndOnePackageArea() {
        signedUp("abc123");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle(0);
        // Recreation restores fragments from saved state, so each fragment re-added on create
        // would show up twice here.
        main.recreate();
        idle(0);
        int homes = 0;
        for (Fragment home : main.get().getSupportFragmentManager().getFragments()) {
            if (!(home instanceof HomeFragment)) continue;
            homes++;
            // Each HomeFragment must hold exactly one banner and one package fragment among its
            // children.
            int banners = 0, packages = 0;
            for (Fragment child : home.getChildFragmentManager().getFragments()) {
                if (child instanceof HomeAutoPlayFragment) banners++;
                if (child instanceof HomePackageFragment) packages++;
            }
            assertEquals(1, banners);
            assertEquals(1, packages);
        }
        // Exactly one HomeFragment must survive the recreation.
        assertEquals(1, homes);
        // Finishes the controller's lifecycle so the activity does not outlive the test.
        main.pause().stop().destroy();
    }

    @Test
    public void termsPageOpensFromLogin() {
        LoginActivity login = start(LoginActivity.class);
        tap(login, R.id.tv_register_attendant_detail);
        TermsOfServiceActivity terms = next(TermsOfServiceActivity.class);
        String url = shadowOf((android.webkit.WebView) terms.findViewById(R.id.web_view)).getLastLoadedUrl();
        // The terms page loads a local asset in one of two languages; the URL is trimmed before
        // the match and is given as the failure message.
        assertTrue(url, url.trim().matches("file:///android_asset/uuwifiProtocol_(zh_CN|en_US).html"));
    }

    @Test
    public void mainTabsAndDrawer() {
        signedUp("abc123");
        MainActivity main = start(MainActivity.class);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The drawer is not usable until its lock mode becomes unlocked, so the test waits for it.
        waitUntil("drawer unlocked", () -> drawer.getDrawerLockMode(Gravity.START) == DrawerLayout.LOCK_MODE_UNLOCKED);
        // tabs[i] must show fragment shown[i]; the fl_home tap comes last and returns to home.
        int[] tabs = {R.id.ll_first, R.id.ll_second, R.id.ll_third, R.id.ll_fourth, R.id.fl_home};
        Class<?>[] shown = {DialerFragment.class, ContactFragment.class, DeviceFragment.class, AccountFragment.class, HomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            tap(main, tabs[i]);
            // The raw Class cast lets the array element pass through fragment's generic type
            // parameter.
            assertTrue(shown[i].getSimpleName(), fragment(main, (Class) shown[i]).isVisible());
        }
        // Opening without animation lets isDrawerOpen be true right after one idle.
        drawer.openDrawer(Gravity.START, false);
        idle(0);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
    }
}
