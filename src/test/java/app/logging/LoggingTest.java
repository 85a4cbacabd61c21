/*
 * Checks the logging path end to end against a real file. setUp installs a fresh Logger with one
 * DEBUG-level FileLogPrinter on a temporary file. tearDown replaces it, since LoggerHolder.logger
 * is static and printers would otherwise carry into later tests.
 */
package app.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.huawei.audiobluetooth.utils.LogUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoggingTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File file;

    @Before
    public void setUp() throws Exception {
        file = folder.newFile("library.log");
        LoggerHolder.logger = new Logger();
        LoggerHolder.logger.printers.add(new FileLogPrinter(file, Log.DEBUG));
    }

    @After
    public void tearDown() {
        LoggerHolder.logger = new Logger();
    }

    private List<String> lines() throws Exception {
        return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
    }

    @Test
    public void releaseInfoReachesTheLogFile() throws Exception {
        // With true, the message goes to logcat and the file; with false, only to logcat, as the
        // ShadowLog check shows. The two-argument form also reaches the file. File lines join tag
        // and message as "AudioDeviceKit:[Tag]:--first".
        LogUtils.i(true, "Tag", "first");
        LogUtils.i(false, "Tag", "not in the file");
        LogUtils.i("Tag", "second");
        assertEquals(List.of("AudioDeviceKit:[Tag]:--first", "AudioDeviceKit:[Tag]:--second"), lines());
        assertTrue(ShadowLog.getLogsForTag("AudioDeviceKit:[Tag]").stream()
                .anyMatch(log -> log.msg.equals("--not in the file") && log.type == Log.INFO));
    }

    @Test
    public void loggerPassesThrowablesPlaceholdersAndLevels() throws Exception {
        // A second printer at ERROR shares the file, so an ERROR message is written twice while
        // DEBUG ones appear once.
        LoggerHolder.logger.printers.add(new FileLogPrinter(file, Log.ERROR));
        // A throwable follows the message after " : ", with its stack trace on the following
        // lines. A null message becomes "Empty/NULL log message".
        LoggerHolder.logger.println(Log.DEBUG, "t", "failed", new IllegalStateException("boom"));
        LoggerHolder.logger.println(Log.DEBUG, "t", null, null);
        LoggerHolder.logger.log(Log.VERBOSE, "too low");
        LoggerHolder.logger.log(Log.ERROR, "twice");
        List<String> lines = lines();
        assertTrue(lines.get(0).startsWith("failed : java.lang.IllegalStateException: boom"));
        assertTrue(lines.stream().anyMatch(line -> line.contains("at app.logging.LoggingTest")));
        assertEquals(List.of("Empty/NULL log message", "twice", "twice"), lines.subList(lines.size() - 3, lines.size()));
        assertTrue(lines.stream().noneMatch(line -> line.equals("too low")));
    }
}
