/*
 * Stand-in for the Xiaomi push SDK's com.xiaomi.push.log.LogPacker (not served): packs the push
 * log files of a range of days into one zip archive. This stand-in keeps one log file a day,
 * named yyyy-MM-dd.log, in the app's files directory under push_logs.
 */
package com.xiaomi.push.log;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class LogPacker {
    static final String LOG_DIR = "push_logs";

    private int sizeLimit = Integer.MAX_VALUE;

    /** Files are packed day by day until their total size would pass this many bytes. */
    public void setSizeLimit(int sizeLimit) {
        this.sizeLimit = sizeLimit;
    }

    /**
     * Packs the log files of every day from startDate to endDate (both included) into one zip in
     * dir. Returns null when there is no log file for those days or the archive cannot be written.
     */
    public File createArchive(Context context, Date startDate, Date endDate, File dir) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        File logDir = new File(context.getFilesDir(), LOG_DIR);
        List<File> logs = new ArrayList<File>();
        long total = 0;
        Calendar c = Calendar.getInstance();
        c.setTime(startDate);
        String last = day.format(endDate);
        while (true) {
            String name = day.format(c.getTime());
            File log = new File(logDir, name + ".log");
            if (log.isFile()) {
                if (total + log.length() > sizeLimit) {
                    break;
                }
                total += log.length();
                logs.add(log);
            }
            if (name.compareTo(last) >= 0) {
                break;
            }
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        if (logs.isEmpty()) {
            return null;
        }
        File archive = new File(dir, "log_" + day.format(startDate) + "_" + last + ".zip");
        try {
            ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive));
            try {
                byte[] buf = new byte[4096];
                for (File log : logs) {
                    zip.putNextEntry(new ZipEntry(log.getName()));
                    InputStream in = new FileInputStream(log);
                    try {
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            zip.write(buf, 0, n);
                        }
                    } finally {
                        in.close();
                    }
                    zip.closeEntry();
                }
            } finally {
                zip.close();
            }
        } catch (IOException e) {
            archive.delete();
            return null;
        }
        return archive;
    }
}
