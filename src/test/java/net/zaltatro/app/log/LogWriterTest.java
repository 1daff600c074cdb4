/*
 * Exercises LogWriter against the file named log in the common directory: level filtering on a
 * writer made by the builder, and the shared instance setting its file aside once it reaches a
 * megabyte. Both tests read the file back as UTF-8 text.
 */
package net.zaltatro.app.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.zaltatro.app.util.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LogWriterTest {

    private final File log = new File(AppUtil.getCommonDir() + "log");

    private String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void writesALineAtTheConfiguredLevelAndNothingBelowIt() throws IOException {
        // Built at INFO, so the info line must reach the file with the tag between bars, and the
        // debug line must not.
        LogWriter writer = new LogWriter.Builder().setFileLevel(LogWriter.LogLevel.INFO).build();
        writer.info("device bound");
        writer.debug("raw reply");
        String text = read(log);
        assertTrue(text, text.contains("|NUORUI|") && text.contains("device bound"));
        assertFalse(text.contains("raw reply"));
    }

    @Test
    public void aFileOfOneMegabyteIsSetAsideAndLoggingGoesOnInANewFile() throws IOException {
        // One info line of 1,048,576 'x' characters fills the file, so the next line must start a
        // new log: the directory then holds exactly two entries, and the new file holds under 1000
        // characters.
        char[] big = new char[1024 * 1024];
        Arrays.fill(big, 'x');
        LogWriter.getInstance().info(new String(big));
        LogWriter.getInstance().info("after rotation");
        assertEquals(2, log.getParentFile().list().length);
        String text = read(log);
        assertTrue(text.contains("after rotation") && text.length() < 1000);
    }
}
