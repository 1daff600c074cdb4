/*
 * Drives the TipDialog and LoadingDialog singletons on an activity built by Robolectric and reads
 * their views back through Robolectric's shadows. setUp gives the shared TipDialog a new activity
 * and a listener that records each click as + or - followed by the request code. Tests then
 * compare against that clicks list.
 */
package net.zaltatro.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.TextView;

import net.zaltatro.nuorui.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private Activity activity;
    private final List<String> clicks = new ArrayList<>();
    /**
     * The instance is shared across tests, so setUp calls init and setListener again before each
     * one.
     */
    private final TipDialog tip = TipDialog.getInstance();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        tip.init(activity);
        tip.setListener(new TipDialog.DialogListener() {
            @Override
            public void onPositiveClick(int requestCode) {
                clicks.add("+" + requestCode);
            }

            @Override
            public void onNegativeClick(int requestCode) {
                clicks.add("-" + requestCode);
            }
        });
    }

    @Test
    public void tipDialogShowsItsMessageAndReportsThePositiveClickWithItsRequestCode() {
        tip.showTwoButtons("Unbind the device?", 1001, "Unbind", "Cancel");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Unbind the device?", ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());
        // The positive click closes the dialog and is reported as +1001.
        dialog.findViewById(R.id.btn_positive).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("+1001"), clicks);
    }

    @Test
    public void oneButtonPromptsHideTheSecondButtonConfirmReportsMinusOneAndReleaseStopsShowing() {
        tip.showOneButton("Paid", 1006, "OK");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_negative).getVisibility());
        // The click below is made on the view found earlier, so showConfirm reuses that dialog;
        // its positive click carries request code -1 and is recorded as +-1.
        tip.showConfirm("Saved", null);
        dialog.findViewById(R.id.btn_positive).performClick();
        tip.showMessage("Retry?", 5);
        // showMessage shows the negative button again after the one-button prompt hid it, and that
        // button's click reports -5.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_negative).getVisibility());
        dialog.findViewById(R.id.btn_negative).performClick();
        assertEquals(Arrays.asList("+-1", "-5"), clicks);

        // After release, showMessage makes no new dialog, and the old one stays hidden.
        tip.release();
        tip.showMessage("After release", 6);
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void loadingDialogShowsTheWaitTextAndDismisses() {
        LoadingDialog loading = LoadingDialog.getInstance();
        loading.init(activity);
        loading.setMessage("Uploading");
        loading.show();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // show() puts the wait text back over an earlier setMessage.
        assertEquals(activity.getString(R.string.base_wait), shadowOf(dialog).getMessage().toString());
        // dismiss hides the same ProgressDialog instance that show displayed.
        loading.dismiss();
        assertFalse(dialog.isShowing());
    }
}
