/*
 * Stand-in for the Xiaomi push SDK's com.xiaomi.push.log.LogManager (not served): runs its log
 * tasks one after another on a background thread and keeps the uploads they queue. There is no
 * Xiaomi log server here, so an upload goes nowhere: it is logged and stays queued.
 */
package com.xiaomi.push.log;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class LogManager {
    private static final String TAG = "LogManager";

    final Context context;
    final Queue<UploadTask> uploads = new ConcurrentLinkedQueue<UploadTask>();
    private final Queue<LogTask> tasks = new ConcurrentLinkedQueue<LogTask>();
    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "push-log");
                    t.setDaemon(true);
                    return t;
                }
            });

    public LogManager(Context context) {
        this.context = context;
    }

    /** Queues a task and lets the worker run the next one. */
    void post(LogTask task) {
        tasks.add(task);
        postArchiveTask(0L);
    }

    /**
     * After delay ms the worker runs the next queued task; with none left it tries the queued
     * uploads.
     */
    void postArchiveTask(long delay) {
        worker.schedule(new Runnable() {
            @Override
            public void run() {
                LogTask next = tasks.poll();
                if (next != null) {
                    next.run();
                } else {
                    for (UploadTask upload : uploads) {
                        upload.run();
                    }
                }
            }
        }, delay, TimeUnit.MILLISECONDS);
    }

    public abstract class LogTask implements Runnable {
        public abstract void packLogs();

        public abstract void publish();

        @Override
        public void run() {
            packLogs();
            publish();
        }
    }

    /** An archive waiting to be uploaded for an account and device. */
    class UploadTask extends LogTask {
        final String accountName;
        final String deviceId;
        final File file;
        final boolean uploadNow;

        UploadTask(String accountName, String deviceId, File file, boolean uploadNow) {
            this.accountName = accountName;
            this.deviceId = deviceId;
            this.file = file;
            this.uploadNow = uploadNow;
        }

        @Override
        public void packLogs() {
        }

        @Override
        public void publish() {
            Log.w(TAG, "stand-in: no Xiaomi log server, upload of " + file + " goes nowhere and stays queued");
        }
    }
}
