/*
 * Writes four daily log files, posts a LogArchiveTask covering part of their days to a LogManager,
 * and polls until the manager queues an upload. The queued file must sit in the .logcache folder
 * of the external files directory and must be a zip that holds only the logs of the days in the
 * range, in order.
 */
package com.xiaomi.push.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** LogArchiveTask run by the log manager. */
@RunWith(RobolectricTestRunner.class)
public class LogArchiveTaskTest {

    @Test
    public void packsTheLogsOfTheDateRangeAndQueuesTheUpload() throws Exception {
        // With storage mounted, getExternalFilesDir returns a directory for the archive.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context app = RuntimeEnvironment.getApplication();
        File logs = new File(app.getFilesDir(), LogPacker.LOG_DIR);
        logs.mkdirs();
        for (String day : new String[] {"2026-12-14", "2026-12-15", "2026-12-16", "2026-12-17"}) {
            Files.writeString(new File(logs, day + ".log").toPath(), "log of " + day);
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        LogManager manager = new LogManager(app);
        // The range runs from 10:00 on the second day to 09:00 on the third, and both of those
        // days' whole files are expected while the first and last are left out; 1 << 20 is
        // 1,048,576.
        manager.post(new LogArchiveTask(manager, 1 << 20, f.parse("2026-12-15 10:00"), f.parse("2026-12-16 09:00"),
                "account", "device", true));

        long deadline = System.currentTimeMillis() + 10_000;
        // The task runs off the test thread, so this polls for up to ten seconds rather than
        // idling a looper.
        while (manager.uploads.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        // peek reads the upload without removing it from the queue.
        LogManager.UploadTask upload = manager.uploads.peek();
        assertNotNull(upload);
        assertEquals(new File(app.getExternalFilesDir(null), ".logcache"), upload.file.getParentFile());
        try (ZipFile zip = new ZipFile(upload.file)) {
            List<String> names = zip.stream().map(e -> e.getName()).collect(Collectors.toList());
            // The entry order is checked as well as the names.
            assertEquals(List.of("2026-12-15.log", "2026-12-16.log"), names);
        }
    }
}
