/*
 * Loads the player's guide on a worker thread, since loadGuide makes a network request, and then
 * switches back to the UI thread to open the main screen. The result of loadGuide is not checked
 * here, so the main screen opens whether the guide loaded or not. The build flavor decides which
 * main screen opens.
 */
package cn.com.peltetix.htapad.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.com.peltetix.htapad.BuildConfig;
import cn.com.peltetix.htapad.MyApplication;
import cn.com.peltetix.htapad.R;
import cn.com.peltetix.htapad.imeiPlayer.ImeiMainActivity;

/**
 * The launcher: loads the player's guide from the saved address, then opens the flavor's main
 * screen, connected or offline.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Network work cannot run on the UI thread, so loadGuide runs here and only the screen
        // switch is posted back with runOnUiThread.
        new Thread() {
            @Override
            public void run() {
                MyApplication.getInstance().loadGuide();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        openMainScreen();
                    }
                });
            }
        }.start();
    }

    void openMainScreen() {
        // The flavor "imei" opens ImeiMainActivity; every other flavor opens HtMainActivity.
        Class<?> main = "imei".equals(BuildConfig.FLAVOR) ? ImeiMainActivity.class : HtMainActivity.class;
        startActivity(new Intent(this, main));
        // Closing the splash screen means Back from the main screen does not land here again.
        finish();
    }
}
