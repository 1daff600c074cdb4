/*
 * Calls the account clients directly, without screens, and checks the broadcast each call ends
 * with and the preferences it leaves.
 */
package net.zaltatro.uuwifi.jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.zaltatro.app.util.CryptoUtils;
import net.zaltatro.app.util.Preferences;
import net.zaltatro.stub.backend.Backend;
import net.zaltatro.uuwifi.account.AccountApi;
import net.zaltatro.uuwifi.account.ShopClient;
import net.zaltatro.uuwifi.jobs.setup.JobsBase;

import org.junit.Test;

/** Log-in and sign-up paths behind flags the shipped configuration turns off: their client calls against the stand-in. */
public class OffFlagClientsTest extends JobsBase {

    @Test
    public void oldInterfaceLogin() {
        signedUp("abc123");
        // The old login needs an account signed up beforehand, with its encrypted password and
        // country code 86.
        call(() -> new AccountApi().loginOld(phone, CryptoUtils.encrypt("abc123"), "86", false), "ACTION_LOGIN_SUCCESS");
        assertTrue(Preferences.getString("service_url", "").endsWith("/service.html"));
        assertEquals(phone, Preferences.getString("phonenum", ""));
    }

    @Test
    public void shopSignUpAndLogin() {
        ShopClient shop = new ShopClient();
        // The shop path needs no prior account, but its calls go in order: SMS request, register
        // with the encrypted SMS code, then login.
        call(() -> shop.requestSms(phone), "ACTION_REGISTER_APP_SUCCESS");
        String pwd = CryptoUtils.encrypt("abc123");
        call(() -> shop.register(phone, pwd, CryptoUtils.encrypt(Backend.smsCode(phone))), "ACTION_VERIFY_APP_SUCCESS");
        call(() -> shop.login(phone, pwd, "86"), "ACTION_LOGIN_SUCCESS");
        // The default here is 0, so only a login write makes it 1.
        assertEquals(1, Preferences.getInt("is_login", 0));
    }
}
