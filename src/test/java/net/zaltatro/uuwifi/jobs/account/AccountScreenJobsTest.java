/*
 * Drives the "Me" tab of the main screen end to end through the JobsBase helpers. Each test signs
 * an account up with password abc123 and opens the tab. It then taps views, answers the dialogs
 * and picker requests the app raises, and waits for the toast, tip, label or next activity that
 * should follow. Dialog answers go through dialogButton, which always acts on the latest dialog,
 * so it must come right after the tap that opened it. File picks go through pick, which answers
 * the app's latest start-for-result request with a small cache file.
 */
package net.zaltatro.uuwifi.jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import net.zaltatro.app.util.CryptoUtils;
import net.zaltatro.app.util.Preferences;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.AppUtils;
import net.zaltatro.uuwifi.jobs.setup.JobsBase;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.ui.account.VerifyNameActivity;
import net.zaltatro.uuwifi.ui.activity.AlterPasswordActivity;
import net.zaltatro.uuwifi.ui.setup.CountriesListActivity;
import net.zaltatro.uuwifi.ui.setup.LoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The "Me" tab jobs: device binding, balance and real-name state, password, log out, update check. */
public class AccountScreenJobsTest extends JobsBase {

    /**
     * Answers the latest dialog with the given button. With a non-null input it first types it
     * into the dialog's et_device field, so input must be null for dialogs without that field. The
     * latest dialog must be an AlertDialog or the cast fails.
     */
    static void dialogButton(int which, String input) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        if (input != null) ((EditText) d.findViewById(R.id.et_device)).setText(input);
        tap(d.getButton(which));
    }

    @Test
    public void bindAndUnbindADevice() {
        signedUp("abc123");
        MainActivity main = meTab();
        // The device id is the phone number less its first three characters, so each account binds
        // its own device.
        String vid = phone.substring(3);
        assertEquals(str(R.string.bind_device), text(main, R.id.tv_bind_or_unbind));
        tap(main, R.id.tv_bind_or_unbind);
        // A four-digit id is refused for its length, which the next toast confirms.
        dialogButton(AlertDialog.BUTTON_POSITIVE, "1234");
        awaitToast(str(R.string.fragment_account_bind_device_vid_length_error));
        tap(main, R.id.tv_bind_or_unbind);
        dialogButton(AlertDialog.BUTTON_POSITIVE, vid);
        awaitToast(str(R.string.activity_uuwifidevice_tip4));
        // The label turns to cancel_bind only after the bind reply is handled, so the test polls
        // rather than reading it at once.
        waitUntil("unbind label", () -> str(R.string.cancel_bind).equals(text(main, R.id.tv_bind_or_unbind)));
        assertTrue(text(main, R.id.tv_bind_account).endsWith(vid));
        tap(main, R.id.tv_bind_or_unbind);
        // The unbind confirmation has no id field, hence the null input.
        dialogButton(AlertDialog.BUTTON_POSITIVE, null);
        // The toast is awaited by resource and also compared with the literal English text.
        assertEquals("Device unbound.", awaitToast(str(R.string.toast_device_related_success)));
        waitUntil("bind label", () -> str(R.string.bind_device).equals(text(main, R.id.tv_bind_or_unbind)));
    }

    @Test
    public void balanceAndRealNameVerificationUpload() throws Exception {
        signedUp("abc123");
        MainActivity main = meTab();
        // A fresh account shows a zero balance with two decimals and the yuan unit.
        assertEquals("0.00" + str(R.string.unit_yuan), text(main, R.id.tv_balance));
        assertEquals(str(R.string.not_verified_name), text(main, R.id.tv_verified_name));
        tap(main, R.id.tv_verified_name);
        VerifyNameActivity verify = next(VerifyNameActivity.class);
        // Committing the empty form is refused first with the name prompt.
        tap(verify, R.id.btn_my_commit);
        awaitToast(str(R.string.verify_input_name));
        type(verify, R.id.et_my_name, "Li Lei");
        ((RadioButton) verify.findViewById(R.id.rb_gender_male)).setChecked(true);
        type(verify, R.id.et_my_age, "30");
        tap(verify, R.id.tv_my_country);
        CountriesListActivity countries = next(CountriesListActivity.class);
        tap(countries, R.id.btn_ensure);
        // Confirming the country list without choosing keeps this default country text.
        assertEquals("中国", text(verify, R.id.tv_my_country));
        tap(verify, R.id.tv_my_credential_type);
        ((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.rb_credential_china_id_card)).setChecked(true);
        dialogButton(AlertDialog.BUTTON_POSITIVE, null);
        // This credential number has 17 characters and is refused for length; the 18-character one
        // typed next is accepted.
        type(verify, R.id.et_my_credential_number, "11010519491231002");
        tap(verify, R.id.btn_my_commit);
        awaitToast(str(R.string.credential_number_length_wrong));
        type(verify, R.id.et_my_credential_number, "11010519491231002X");
        int[] pickers = {R.id.iv_upload_pic, R.id.iv_upload_second_pic, R.id.iv_my_upload_video};
        String[] files = {"front.jpg", "back.jpg", "me.mp4"};
        // The two pictures and the video each go through the same steps: tap the picker, choose in
        // the source dialog, confirm, then answer the start-for-result request with a file.
        for (int i = 0; i < pickers.length; i++) {
            tap(verify, pickers[i]);
            ((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.rb_gender_male)).setChecked(true);
            dialogButton(AlertDialog.BUTTON_POSITIVE, null);
            pick(verify, files[i]);
        }
        tap(verify, R.id.btn_my_commit);
        // The wait ends on either outcome: the dialog carrying verify_has_commit, or the failure
        // toast. The lines after it require the success path, since only that dialog is answered
        // and the screen must be finishing.
        waitUntil("upload reply", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && str(R.string.verify_has_commit)
                .equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()))
                || str(R.string.verify_fail_to_commit).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        dialogButton(AlertDialog.BUTTON_POSITIVE, null);
        assertTrue(verify.isFinishing());
        // A positive pull drags the refresh layout down and reloads the account, after which the
        // state must read verifying.
        pull(main.findViewById(R.id.refresh_layout), 600);
        waitUntil("verifying", () -> str(R.string.is_verifing).equals(text(main, R.id.tv_verified_name)));
    }

    /** The gallery answers the app's pick request with a file of this name. */
    private static void pick(Activity activity, String name) throws Exception {
        // The file holds 2048 zero bytes, so it exists and is not empty when the app reads it.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[2048]);
        }
        // The tap before this call must have started an activity for result; with none pending,
        // the request is null and the next line fails.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Lets the app handle the result before the caller goes on.
        settle();
    }

    @Test
    public void changePasswordThenLogOut() {
        signedUp("abc123");
        MainActivity main = meTab();
        tap(main, R.id.ll_pwd_change);
        AlterPasswordActivity alter = next(AlterPasswordActivity.class);
        // The first commit has a wrong old password and a confirmation that does not match; the
        // mismatch is what the next toast reports.
        type(alter, R.id.et_alterpassword_oldpwd, "abc124");
        type(alter, R.id.et_alterpassword_newpwd, "new456");
        type(alter, R.id.et_alterpassword_newpwd_again, "new45");
        tap(alter, R.id.bt_alterpassword_contain);
        awaitToast(str(R.string.activity_alterpassword_tip3));
        type(alter, R.id.et_alterpassword_newpwd_again, "new456");
        tap(alter, R.id.bt_alterpassword_contain);
        // With matching new passwords, the wrong old password abc124 yields the tip for error 131.
        assertEquals(AppUtils.getErrorMessage(131), awaitTip());
        tapTip(R.id.btn_positive);
        type(alter, R.id.et_alterpassword_oldpwd, "abc123");
        tap(alter, R.id.bt_alterpassword_contain);
        assertEquals(str(R.string.alter_pwd_success), awaitTip());
        // After success the password screen closes by itself, and settle lets the main screen
        // catch up.
        waitUntil("back to Me", alter::isFinishing);
        settle();
        // The stored password becomes the encrypted new one, in the same form
        // aPasswordChangedElsewhereSendsMainToLogin writes.
        assertEquals(CryptoUtils.encrypt("new456"), Preferences.getString("pwd", ""));

        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The drawer must be unlocked before log out, so the locked state checked afterwards shows
        // that log out caused it.
        waitUntil("drawer unlocked", () -> drawer.getDrawerLockMode(Gravity.START) == DrawerLayout.LOCK_MODE_UNLOCKED);
        tap(main, R.id.tv_logout);
        next(LoginActivity.class);
        // Log out must write 0; the default of 1 would expose a missed write.
        assertEquals(0, Preferences.getInt("is_login", 1));
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.START));
    }

    @Test
    public void aPasswordChangedElsewhereSendsMainToLogin() {
        signedUp("abc123");
        // The stored password no longer matches the account's, so opening the main screen must end
        // on the login screen.
        Preferences.setString("pwd", CryptoUtils.encrypt("abc124"));
        start(MainActivity.class);
        next(LoginActivity.class);
    }

    @Test
    public void newerAppVersionShowsTheRedPoint() {
        signedUp("abc123");
        MainActivity main = meTab();
        // No tap is needed: the help entry's red point must appear on its own after the tab opens.
        waitUntil("update red point", () -> main.findViewById(R.id.iv_help_red_point).getVisibility() == View.VISIBLE);
    }
}
