/*
 * Checks that Robolectric starts the app's own Application class and that, by the time a test
 * runs, a file named log already exists in the common directory; one debug line is then written
 * through the shared LogWriter.
 */
package net.zaltatro.app;

import static org.junit.Assert.assertTrue;

import net.zaltatro.app.log.LogWriter;
import net.zaltatro.app.util.AppUtil;
import net.zaltatro.uuwifi.UUWiFiDataApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationStartsAndOpensItsLogFile() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof UUWiFiDataApplication);
        File log = new File(AppUtil.getCommonDir() + "log");
        assertTrue(log.getPath(), log.isFile());
        LogWriter.getInstance().debug("written after start");
    }
}
