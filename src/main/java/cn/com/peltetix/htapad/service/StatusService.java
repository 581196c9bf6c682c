package cn.com.peltetix.htapad.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

/**
 * The status poll's clock: while it runs it sends the "cn.com.peltetix.htapad.service" broadcast
 * every few seconds, and HtMainActivity checks the player's status on each.
 */
public class StatusService extends Service {

    public static final String ACTION = "cn.com.peltetix.htapad.service";
    static final long PERIOD_MS = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(ACTION);
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
            handler.postDelayed(this, PERIOD_MS);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, PERIOD_MS);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(tick);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
