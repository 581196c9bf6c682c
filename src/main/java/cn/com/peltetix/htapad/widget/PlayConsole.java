/*
 * A popup console that shows the player's state and, while it is shown on an HtMainActivity, has
 * that activity check the play status once a second. showAtLocation schedules a fixed-rate task on
 * the application's shared scheduled executor. Each tick posts through a main-looper Handler, so
 * checkPlayStatus runs on the main thread. dismiss, or a direct stopCheckService call, cancels the
 * task and clears the checks field, so a later show starts a fresh schedule. onNotify fills the
 * three text views from the bundle it is given.
 */
package cn.com.peltetix.htapad.widget;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import cn.com.peltetix.htapad.MyApplication;
import cn.com.peltetix.htapad.R;
import cn.com.peltetix.htapad.activity.HtMainActivity;
import cn.com.peltetix.htapad.bean.Status;
import cn.com.peltetix.htapad.event.Notify;

/**
 * The remote console HtMainActivity pops up at footer item 4: it shows the player's state from the
 * bundle onNotify gets (running, idle, playing, pausing, position, status) and, while it is shown,
 * has the host check the status every second; stopCheckService ends those checks.
 */
public class PlayConsole extends PopupWindow implements Notify {

    /**
     * Used as both the initial delay and the period, so the first check comes one second after the
     * console is shown.
     */
    static final long CHECK_PERIOD_MS = 1000;

    private final Activity activity;
    /**
     * Executor ticks run on pool threads, so each tick hands its call to the main looper.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView tvState;
    private final TextView tvMovie;
    private final TextView tvPosition;
    /**
     * Non-null only while a schedule started here is running; null lets the next show start one.
     */
    private ScheduledFuture<?> checks;

    public PlayConsole(Activity activity) {
        // The layout is inflated with no parent. The popup spans the full width and wraps its
        // height, and the last argument makes it focusable.
        super(LayoutInflater.from(activity).inflate(R.layout.popup_play_console, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        View v = getContentView();
        tvState = (TextView) v.findViewById(R.id.tvConsoleState);
        tvMovie = (TextView) v.findViewById(R.id.tvConsoleMovie);
        tvPosition = (TextView) v.findViewById(R.id.tvConsolePosition);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // The host passes its focused view, which it may not have: the window's root serves then.
        super.showAtLocation(parent != null ? parent : activity.getWindow().getDecorView(), gravity, x, y);
        // The null check keeps a second show, made while the first is still up, from adding a
        // second schedule. Hosts other than HtMainActivity get the console with no checks.
        if (checks == null && activity instanceof HtMainActivity) {
            checks = MyApplication.getInstance().scheduledThreadPoolExecutor.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    // checkPlayStatus is an activity method, so it is run on the main thread
                    // rather than on the executor's thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ((HtMainActivity) activity).checkPlayStatus();
                        }
                    });
                }
            }, CHECK_PERIOD_MS, CHECK_PERIOD_MS, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public void dismiss() {
        // The checks stop after the window closes, so every dismissal that goes through this
        // method also ends the polling.
        super.dismiss();
        stopCheckService();
    }

    /** Ends the status checks this console started. */
    public void stopCheckService() {
        if (checks != null) {
            // cancel(false) lets a tick that is already running finish and stops later ones. A
            // call already posted to the handler still runs.
            checks.cancel(false);
            // Cleared so that showing the console again schedules new checks.
            checks = null;
        }
    }

    @Override
    public void onNotify(String name, Bundle bundle) {
        // A bundle without "running" counts as not connected. The movie and position lines are
        // blanked so no stale values remain.
        if (!bundle.getBoolean("running", false)) {
            tvState.setText("播放器未连接");
            tvMovie.setText("");
            tvPosition.setText("");
            return;
        }
        // "playing" is checked before "pausing", so a bundle with both set shows playing; with
        // neither set it shows idle.
        if (bundle.getBoolean("playing", false)) {
            tvState.setText("正在播放");
        } else if (bundle.getBoolean("pausing", false)) {
            tvState.setText("暂停");
        } else {
            tvState.setText("空闲");
        }
        // The status may be absent, or may have no movie name; either way the movie line is empty.
        Status status = (Status) bundle.getSerializable("status");
        tvMovie.setText(status == null || status.getMovieName() == null ? "" : status.getMovieName());
        // containsKey is needed because getInt returns 0 for a missing key. For example, position
        // 75 shows "位置: 75 秒", and a missing key shows nothing.
        tvPosition.setText(bundle.containsKey("position") ? "位置: " + bundle.getInt("position") + " 秒" : "");
    }
}
