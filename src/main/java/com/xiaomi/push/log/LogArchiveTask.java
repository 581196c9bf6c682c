package com.xiaomi.push.log;

import com.xiaomi.channel.commonutils.file.StorageHelper;

import java.io.File;
import java.util.Date;

/**
 * Packs logs between startDate and endDate into an archive under the app's external files
 * directory, then queues that archive for upload.
 */
class LogArchiveTask extends LogManager.LogTask {
    final LogManager manager;
    final String accountName;
    File archive;
    final String deviceId;
    final Date endDate;
    final int sizeLimit;
    final Date startDate;
    final boolean uploadNow;

    LogArchiveTask(LogManager logManager, int i, Date date, Date date2, String str, String str2, boolean z) {
        logManager.super();
        this.manager = logManager;
        this.sizeLimit = i;
        this.startDate = date;
        this.endDate = date2;
        this.accountName = str;
        this.deviceId = str2;
        this.uploadNow = z;
    }

    @Override
    public void packLogs() {
        File file;
        if (StorageHelper.isExternalStorageAvailable()) {
            try {
                // Any NullPointerException while packing leaves archive null, so publish queues
                // nothing.
                File file2 = new File(this.manager.context.getExternalFilesDir(null) + "/.logcache");
                file2.mkdirs();
                // The mkdirs result is ignored; isDirectory also covers a directory that already
                // existed.
                if (file2.isDirectory()) {
                    LogPacker logPacker = new LogPacker();
                    logPacker.setSizeLimit(this.sizeLimit);
                    file = logPacker.createArchive(this.manager.context, this.startDate, this.endDate, file2);
                    this.archive = file;
                }
            } catch (NullPointerException unused) {
            }
        }
    }

    @Override
    public void publish() {
        if (this.archive != null && this.archive.exists()) {
            this.manager.uploads.add(this.manager.new UploadTask(this.accountName, this.deviceId, this.archive, this.uploadNow));
        }
        // The next archive task is posted with zero delay whether or not an upload was queued.
        this.manager.postArchiveTask(0L);
    }
}
