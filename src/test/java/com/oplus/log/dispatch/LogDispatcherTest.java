/*
 * Tests LogDispatcher's two steps: write keeps a record, and flush writes the kept lines to a file
 * under the options' directory. Flush then passes that file to the listener, which the helper
 * stores in flushed[0]. Each line is a JSON object with tag t, message m, level l, pid and process
 * name p, and loggers added to the options receive the record too.
 */
package com.oplus.log.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Process;
import android.util.Log;

import com.oplus.log.core.LogOptions;
import com.oplus.log.logger.ConsoleLogger;
import com.oplus.log.util.FileUtils;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LogDispatcherTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A one-slot array, so the listener lambda can set it.
     */
    private final File[] flushed = new File[1];

    private LogDispatcher dispatcher(LogOptions options) {
        LogDispatcher dispatcher = new LogDispatcher(options);
        dispatcher.setListener((file, count) -> flushed[0] = file);
        return dispatcher;
    }

    @Test
    public void writtenRecordIsFormattedAndReachesLoggerAndFile() throws Exception {
        LogDispatcher dispatcher = dispatcher(new LogOptions(tmp.getRoot() + "/logs").addLogger(new ConsoleLogger()));
        dispatcher.write("Pay", "order 7 paid", (byte) 3, 0);
        // write alone produces no file; only flush reports one.
        assertNull(flushed[0]);
        dispatcher.flush();

        JSONObject line = new JSONObject(new String(FileUtils.readBytes(flushed[0]), "UTF-8").trim());
        assertEquals("Pay", line.getString("t"));
        assertEquals("order 7 paid", line.getString("m"));
        assertEquals(3, line.getInt("l"));
        assertEquals(Process.myPid(), line.getInt("pid"));
        assertEquals("main", line.getString("p"));
        assertEquals(1, ShadowLog.getLogsForTag("Pay").size());
        // Level 3 reaches the console as Log.INFO.
        assertEquals(Log.INFO, ShadowLog.getLogsForTag("Pay").get(0).type);
    }

    @Test
    public void disabledOptionsKeepTheConsoleQuietButNotTheFile() throws Exception {
        LogDispatcher dispatcher = dispatcher(new LogOptions(tmp.getRoot().getPath())
                .addLogger(new ConsoleLogger()).setEnabled(false));
        dispatcher.write("Pay", "quiet", (byte) 5, 0);
        dispatcher.flush();
        assertTrue(ShadowLog.getLogsForTag("Pay").isEmpty());
        assertTrue(new String(FileUtils.readBytes(flushed[0]), "UTF-8").contains("quiet"));
    }

    @Test
    public void linesAreKeptWhileTheLogDirCannotBeMade() throws Exception {
        File blocker = tmp.newFile("blocker");
        // A plain file stands where the logs directory's parent should be, so that directory
        // cannot be created.
        LogDispatcher dispatcher = dispatcher(new LogOptions(blocker.getPath() + "/logs"));
        dispatcher.write("Pay", "kept", (byte) 2, 0);
        dispatcher.flush();
        // The failed flush reports no file but keeps the line, and the flush after the blocker is
        // deleted writes it.
        assertNull(flushed[0]);

        assertTrue(blocker.delete());
        dispatcher.flush();
        assertTrue(new String(FileUtils.readBytes(flushed[0]), "UTF-8").contains("kept"));
    }
}
