/*
 * Packs log files from a date range into a size-limited archive and hands it to the owning
 * LogManager for upload. packLogs runs first and leaves its result in the archive field; publish
 * then reads that field, queues an UploadTask on the manager's uploads when the archive file
 * exists, and in every case calls postArchiveTask(0L) on the manager.
 */
package com.xiaomi.push.log;

import com.xiaomi.channel.commonutils.file.StorageHelper;

import java.io.File;
import java.util.Date;

class LogArchiveTask extends LogManager.LogTask {
    final LogManager manager;
    final String accountName;
    File archive;
    final String deviceId;
    final Date endDate;
    final int sizeLimit;
    final Date startDate;
    final boolean uploadNow;

    LogArchiveTask(LogManager logManager, int sizeLimit, Date startDate, Date endDate, String accountName, String deviceId, boolean uploadNow) {
        // LogTask is an inner class of LogManager, so its constructor must be bound to the manager
        // instance this way.
        logManager.super();
        this.manager = logManager;
        this.sizeLimit = sizeLimit;
        this.startDate = startDate;
        this.endDate = endDate;
        this.accountName = accountName;
        this.deviceId = deviceId;
        this.uploadNow = uploadNow;
    }

    @Override
    public void packLogs() {
        if (StorageHelper.isExternalStorageAvailable()) {
            try {
                File cacheDir = new File(this.manager.context.getExternalFilesDir(null) + "/.logcache");
                cacheDir.mkdirs();
                // When the cache directory is missing or not a directory, archive stays null and
                // publish queues no upload.
                if (cacheDir.isDirectory()) {
                    LogPacker logPacker = new LogPacker();
                    logPacker.setSizeLimit(this.sizeLimit);
                    this.archive = logPacker.createArchive(this.manager.context, this.startDate, this.endDate, cacheDir);
                }
            } catch (NullPointerException e) {
            }
        }
    }

    @Override
    public void publish() {
        if (this.archive != null && this.archive.exists()) {
            this.manager.uploads.add(this.manager.new UploadTask(this.accountName, this.deviceId, this.archive, this.uploadNow));
        }
        this.manager.postArchiveTask(0L);
    }
}
