/*
 * Runs the account and purchase jobs of AccountApi and ServerApiTasks against Backend, reading
 * each result from the local broadcast those jobs send, which Host.await collects. Every test
 * starts with a fresh account number and with the redirect_url preference set to the URL
 * Backend.start returns. Most tests begin with signUp, which keeps a fixed order: register, verify
 * the SMS code, log in with that code, change the password, then log in with the new one. Later
 * jobs depend on the login state this leaves in Preferences, and the results are read under the
 * extra keys and types the screens use.
 */
package net.zaltatro.uuwifi.account;

import static net.zaltatro.uuwifi.Host.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import net.zaltatro.app.util.AppUtil;
import net.zaltatro.app.util.CryptoUtils;
import net.zaltatro.app.util.Preferences;
import net.zaltatro.stub.backend.Backend;
import net.zaltatro.uuwifi.SipHelper;
import net.zaltatro.uuwifi.AppUtils;
import net.zaltatro.uuwifi.bean.AnnouncementBean;
import net.zaltatro.uuwifi.bean.CorporateContactBean;
import net.zaltatro.uuwifi.bean.DataPackageBean;
import net.zaltatro.uuwifi.bean.LoginBean;
import net.zaltatro.uuwifi.bean.MyDataPackageBean;
import net.zaltatro.uuwifi.bean.RedirectBean;
import net.zaltatro.uuwifi.bean.UserAccountInfoBean;
import net.zaltatro.uuwifi.contact.CorporateContactDao;

import org.junit.Before;
import org.robolectric.Robolectric;
import net.zaltatro.uuwifi.service.LinphoneService;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.net.URLDecoder;
import java.util.List;

/**
 * The account jobs through AccountApi / ServerApiTasks against the backend stand-in, read from the
 * local broadcasts the screens listen for.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * A 13-digit number of 86, then 139, then eight digits, made new for each test so Backend
     * never sees the same user twice.
     */
    private String account;

    @Before
    public void pointAtStandIn() throws Exception {
        // Must run before any job, since the jobs read this preference.
        Preferences.setString("redirect_url", Backend.start());
        // Takes the microsecond clock modulo 100,000,000: nanoTime 123456789012345 gives
        // 123456789012, then 56789012, so the account is 8613956789012.
        account = String.format("86139%08d", System.nanoTime() / 1000 % 100000000);
    }

    /** Register with an SMS code, verify it, set a password and log in with it. */
    private LoginBean signUp(String password) throws InterruptedException {
        // substring(2) removes the leading 86 because the country code is passed on its own as 86.
        assertEquals("ACTION_REGISTER_APP_SUCCESS", await(() -> new AccountApi().registerApp(86, account.substring(2), ""), "ACTION_REGISTER_APP_SUCCESS", "ACTION_REGISTER_APP_FAIL").getAction());
        // The SMS code is sent encrypted; the same value is used for verifying and for the first
        // login, which comes before any password exists.
        String codeHash = CryptoUtils.encrypt(Backend.smsCode(account));
        assertEquals("ACTION_VERIFY_APP_SUCCESS", await(() -> new AccountApi().verifyAccount(account, codeHash), "ACTION_VERIFY_APP_SUCCESS", "ACTION_VERIFY_APP_FAIL").getAction());
        assertEquals("ACTION_LOGIN_SUCCESS", await(() -> new AccountApi().login(account, codeHash, "86", false), "ACTION_LOGIN_SUCCESS", "ACTION_LOGIN_FAIL").getAction());
        // The old password is the value the code login left under pwd, and the new one is sent
        // encrypted the same way.
        assertEquals("ACTION_ALTER_PWD_SUCCESS", await(() -> new AccountApi().alterPassword(Preferences.getString("pwd", ""), CryptoUtils.encrypt(password)), "ACTION_ALTER_PWD_SUCCESS", "ACTION_ALTER_PWD_FAIL").getAction());
        Intent login = await(() -> new AccountApi().login(account, CryptoUtils.encrypt(password), "86", false), "ACTION_LOGIN_SUCCESS", "ACTION_LOGIN_FAIL");
        assertEquals("ACTION_LOGIN_SUCCESS", login.getAction());
        // The LoginBean comes back as a Serializable extra under KEY_ACTION_LOGIN.
        return (LoginBean) login.getSerializableExtra("KEY_ACTION_LOGIN");
    }

    @Test
    public void signUpWithSmsCodeThenLogInWithTheNewPassword() throws Exception {
        LoginBean login = signUp("abc123");
        assertEquals("127.0.0.1", login.getSipInfo().getSipip());
        // The stored pwd is the encrypted form of the password, which is what later logins and
        // alterPassword send.
        assertEquals(CryptoUtils.encrypt("abc123"), Preferences.getString("pwd", ""));
        assertEquals(1, Preferences.getInt("is_login", 0));
        // With the SIP service running (the splash starts it), the log-in screen's log-in also
        // registers the reply's SIP account: the SIP state goes online.
        Robolectric.buildService(LinphoneService.class).create().startCommand(0, 1);
        // The last argument true is the variant that also registers the SIP account from the
        // reply, and only the success action is awaited.
        await(() -> new AccountApi().login(account, CryptoUtils.encrypt("abc123"), "86", true), "ACTION_LOGIN_SUCCESS");
        // Gives up to 100 slices of 100 ms, ten seconds of looper time, for the SIP state to
        // become 1.
        for (int i = 0; i < 100 && SipHelper.get().getSipState() != 1; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertEquals(1, SipHelper.get().getSipState());
    }

    @Test
    public void wrongPasswordGivesTheWrongPasswordText() throws Exception {
        signUp("abc123");
        Intent fail = await(() -> new AccountApi().login(account, CryptoUtils.encrypt("abc124"), "86", false), "ACTION_LOGIN_SUCCESS", "ACTION_LOGIN_FAIL");
        assertEquals("ACTION_LOGIN_FAIL", fail.getAction());
        // On a failed login the extra carries the message text for code 122, not a bean.
        assertEquals(AppUtils.getErrorMessage(122), fail.getStringExtra("KEY_ACTION_LOGIN"));
    }

    @Test
    public void accountInfoShowsBalanceAndTheBoundDevice() throws Exception {
        signUp("abc123");
        // A successful bind echoes the device id under KEY_BIND_DEVICE.
        assertEquals("12345678", await(() -> new ServerApiTasks().bindDevice("12345678", "123456"), "ACTION_BIND_DEVICE_SUCCESS", "ACTION_BIND_DEVICE_FAIL").getStringExtra("KEY_BIND_DEVICE"));
        // A,U,D,R is the section list passed to getAccountInfo; the account section and the device
        // list arrive as separate parcelable extras.
        Intent info = await(() -> new ServerApiTasks().getAccountInfo("A,U,D,R"), "ACTION_ACCOUNT_INFO_SUCCESS", "ACTION_ACCOUNT_INFO_FAIL");
        UserAccountInfoBean.ActInfoBean act = info.getParcelableExtra("ACTION_ACCOUNT_INFO_KEY_ACT");
        assertEquals("0.00", act.getShowBalance());
        List<UserAccountInfoBean.DevInfosBean> devs = info.getParcelableArrayListExtra("ACTION_ACCOUNT_INFO_KEY_DEV");
        assertEquals("12345678", devs.get(0).getVid());
    }

    @Test
    public void emptyDeviceIdIsRefused() throws Exception {
        signUp("abc123");
        Intent fail = await(() -> new ServerApiTasks().bindDevice("", "123456"), "ACTION_BIND_DEVICE_SUCCESS", "ACTION_BIND_DEVICE_FAIL");
        assertEquals("ACTION_BIND_DEVICE_FAIL", fail.getAction());
        // Binding an empty device id fails, and the extra holds the message text for code 130051.
        assertEquals(AppUtils.getErrorMessage(130051), fail.getStringExtra("KEY_BIND_DEVICE"));
    }

    @Test
    public void rechargedBalanceBuysAPackageForTheBoundDevice() throws Exception {
        signUp("abc123");
        await(() -> new ServerApiTasks().bindDevice("87654321", "123456"), "ACTION_BIND_DEVICE_SUCCESS", "ACTION_BIND_DEVICE_FAIL");
        // Before any recharge, paying 30.0 for package 101 from the balance fails with the text
        // for code 130067.
        assertEquals(AppUtils.getErrorMessage(130067), await(() -> new ServerApiTasks().createOrder("", "ACTPAY", "101", "30.0", "DATAPKG", "", "", ""), "ACTION_PACK_ORDER_ACCOUNT", "ACTION_PACK_ORDER_FAIL")
                .getStringExtra("ACTION_PACK_ORDER_KEY"));
        // An ALIPAY order for 50 into the balance returns URL-encoded order info, which is decoded
        // before the trade number is taken out.
        String orderInfo = URLDecoder.decode(await(() -> new ServerApiTasks().createOrder("", "ALIPAY", "0", "50", "BAL", "", "", ""), "ACTION_PACK_ORDER_ALI", "ACTION_PACK_ORDER_FAIL")
                .getStringExtra("ACTION_PACK_ORDER_KEY"), "UTF-8");
        // The regex keeps only the value after out_trade_no= up to the next &, so
        // a=1&out_trade_no=X7&b=2 gives X7, and Backend then marks that order as paid.
        Backend.notifyPaid(orderInfo.replaceAll(".*out_trade_no=([^&]*).*", "$1"));
        // With money now in the balance, the same order that failed succeeds.
        assertEquals("ACTION_PACK_ORDER_ACCOUNT", await(() -> new ServerApiTasks().createOrder("", "ACTPAY", "101", "30.0", "DATAPKG", "", "", ""), "ACTION_PACK_ORDER_ACCOUNT", "ACTION_PACK_ORDER_FAIL").getAction());
        UserAccountInfoBean.ActInfoBean act = await(() -> new ServerApiTasks().getAccountInfo("A,U,D,R"), "ACTION_ACCOUNT_INFO_SUCCESS", "ACTION_ACCOUNT_INFO_FAIL")
                .getParcelableExtra("ACTION_ACCOUNT_INFO_KEY_ACT");
        // Recharging 50 and spending 30 leaves 20.00.
        assertEquals("20.00", act.getShowBalance());
        List<MyDataPackageBean.PkgInfoListBean> owned = await(() -> new ServerApiTasks().getMyDataPackages("87654321", ""), "ACTION_MY_DATA_PACKAGE_SUCCESS", "ACTION_MY_DATA_PACKAGE_FAIL")
                .getParcelableArrayListExtra("KEY_MY_DATA_PACKAGE");
        assertEquals("1 GB / 30 days", owned.get(0).getTitle());
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        signUp("abc123");
        assertEquals("ACTION_LOGOUT_SUCCESS", await(() -> new AccountApi().logout(), "ACTION_LOGOUT_SUCCESS", "ACTION_LOGOUT_FAIL").getAction());
        // Logout clears the login flag and the stored phone number.
        assertEquals(0, Preferences.getInt("is_login", 1));
        assertEquals("", Preferences.getString("phonenum", ""));
    }

    @Test
    public void companyCodeRedirectsTheAppToItsServer() throws Exception {
        // Keeps Backend's URL, then clears the preference, so the asserts show the redirect reply
        // brings the same URL back.
        String base = Preferences.getString("redirect_url", "");
        Preferences.setString("redirect_url", "");
        RedirectBean redirect = await(() -> new AccountApi().redirectAccount("demo"), "ACTION_REDIRECT_SUCCESS", "ACTION_REDIRECT_FAIL").getParcelableExtra("KEY_ACTION_REDIRECT");
        assertEquals(base, redirect.getUrl());
        // getBaseUrl returns the redirected URL followed by a question mark.
        assertEquals(base + "?", AppUtils.getBaseUrl());
    }

    @Test
    public void appInitIsDoneOnce() throws Exception {
        assertEquals("ACTION_CREATE_APP_SUCCESS", await(() -> new AccountApi().createApp(), "ACTION_CREATE_APP_SUCCESS", "ACTION_CREATE_APP_FAIL").getAction());
        // A successful createApp sets is_first_create to 1.
        assertEquals(1, Preferences.getInt("is_first_create", 0));
    }

    @Test
    public void catalogueListsThePackagesOnSale() throws Exception {
        List<DataPackageBean.DpBean> list = await(() -> new ServerApiTasks().getDataPackages("", ""), "ACTION_DATA_PACKAGE_SUCCESS", "ACTION_DATA_PACKAGE_FAIL")
                .getParcelableArrayListExtra("KEY_DATA_PACKAGE");
        assertEquals("101", list.get(0).getDataPkgId());
    }

    @Test
    public void announcementsComeNewestFirst() throws Exception {
        List<AnnouncementBean.MsgBean> list = await(() -> new ServerApiTasks().getAnnouncements(), "ACTION_GET_ANNOUNCEMENT_SUCCESS", "ACTION_GET_ANNOUNCEMENT_FAIL")
                .getParcelableArrayListExtra("KEY_GET_ANNOUNCEMENT");
        // Only the first two entries are compared; the list needs at least two items.
        assertTrue(list.get(0).getMsgId() > list.get(1).getMsgId());
    }

    @Test
    public void deviceLogIsZippedUploadedAndCleared() throws Exception {
        // The trailing slash is kept because uploadLog is given the folder path with a slash at
        // its end.
        File dir = new File(AppUtil.getAppContext().getCacheDir(), "devlog/");
        dir.mkdirs();
        try (FileWriter w = new FileWriter(new File(dir, "run.log"))) {
            w.write("boot ok");
        }
        File zip = new File(AppUtil.getAppContext().getCacheDir(), "devlog.zip");
        assertEquals("ACTION_UPLOAD_LOG_SUCCESS", await(() -> new ServerApiTasks().uploadLog(account, "AU", "device log", dir.getPath() + "/", zip.getPath(), "device log"), "ACTION_UPLOAD_LOG_SUCCESS", "ACTION_UPLOAD_LOG_FAIL").getAction());
        // After a successful upload the log folder is left empty.
        assertEquals(0, dir.list().length);
    }

    @Test
    public void deviceLogWithSameNamedFilesInTwoFoldersIsZippedAndUploaded() throws Exception {
        File dir = new File(AppUtil.getAppContext().getCacheDir(), "devlog2/");
        // Both subfolders contain a file named run.log, so the archive has to hold two entries
        // with the same file name.
        for (String sub : new String[]{"wan", "lan"}) {
            new File(dir, sub).mkdirs();
            try (FileWriter w = new FileWriter(new File(dir, sub + "/run.log"))) {
                w.write(sub + " ok");
            }
        }
        File zip = new File(AppUtil.getAppContext().getCacheDir(), "devlog2.zip");
        assertEquals("ACTION_UPLOAD_LOG_SUCCESS", await(() -> new ServerApiTasks().uploadLog(account, "AU", "device log", dir.getPath() + "/", zip.getPath(), "device log"), "ACTION_UPLOAD_LOG_SUCCESS", "ACTION_UPLOAD_LOG_FAIL").getAction());
    }

    @Test
    public void corporateContactsAreSyncedIntoTheStore() throws Exception {
        signUp("abc123");
        // The sync is started here and await is given only the actions to wait for, with no job to
        // run.
        new ServerApiTasks().syncCorporateContacts();
        List<CorporateContactBean> synced = (List<CorporateContactBean>) await("ACTION_CORPORATE_CONTACT_SUCCESS",
                "ACTION_CORPORATE_CONTACT_FAIL").getSerializableExtra("KEY_CORPORATE_CONTACT");
        // The store holds exactly as many contacts as the broadcast list reports.
        assertEquals(synced.size(), new CorporateContactDao().getAllContacts().size());
    }
}
