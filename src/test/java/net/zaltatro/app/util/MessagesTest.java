/*
 * Checks two kinds of message helpers: the duration formats of StringUtil and CallLogManager, and
 * the text ExceptionUtil.getErrorMessage picks for an exception. Expected messages come from the
 * application's string resources, so the test follows whatever text those hold.
 */
package net.zaltatro.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import net.zaltatro.app.lookup.CallLogManager;
import net.zaltatro.nuorui.R;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @Test
    public void durationsShowOnlyTheirNonZeroParts() {
        // 3725 s is 1 h, 2 min (120 s) and 5 s; 3600 drops its zero minutes and seconds, 65 has no
        // hours, and 0 still prints 0s.
        assertEquals("1h2min5s", StringUtil.formatDuration(3725));
        assertEquals("1h", StringUtil.formatDuration(3600));
        assertEquals("1min5s", StringUtil.formatDuration(65));
        assertEquals("0s", StringUtil.formatDuration(0));
        // A negative duration throws rather than being formatted.
        assertThrows(RuntimeException.class, () -> StringUtil.formatDuration(-1));
        // The call-log list's own compact form.
        assertEquals("1h2m5s", CallLogManager.getInstance().getFormatDuration(3725));
        assertEquals("0s", CallLogManager.getInstance().getFormatDuration(0));
    }

    @Test
    public void networkErrorsGetTheirMessageAndServerErrorCodesPassThrough() {
        Context context = RuntimeEnvironment.getApplication();
        // Each network exception type maps to its own string, JSONException to the json string,
        // and any other exception to the general one.
        assertEquals(context.getString(R.string.base_exception_unknow_host), ExceptionUtil.getErrorMessage(new UnknownHostException("portal.example")));
        assertEquals(context.getString(R.string.base_exception_socket), ExceptionUtil.getErrorMessage(new ConnectException()));
        assertEquals(context.getString(R.string.base_exception_socket_timeout), ExceptionUtil.getErrorMessage(new SocketTimeoutException()));
        assertEquals(context.getString(R.string.base_exception_io), ExceptionUtil.getErrorMessage(new IOException()));
        assertEquals(context.getString(R.string.base_exception_json), ExceptionUtil.getErrorMessage(new JSONException("<html>")));
        assertEquals(context.getString(R.string.base_exception), ExceptionUtil.getErrorMessage(new IllegalStateException()));
        // An IOException whose message carries an error code is not mapped to the io string; its
        // toString comes back as it is.
        IOException coded = new IOException("errorCode=122");
        assertEquals(coded.toString(), ExceptionUtil.getErrorMessage(coded));
    }
}
