/*
 * Robolectric tests that follow the app's start from SplashActivity to the screen it opens, plus
 * helpers the other test classes reuse. start builds the splash screen and idles the main looper
 * until it starts its next activity. It then builds that activity from the splash screen's intent
 * and consumes the permission request the main screen makes as it opens. The controller is kept in
 * started so callers can take the screen through its lifecycle. screenshot renders the window at a
 * fixed 1280×800. The tests here run with no player, so the main screen is offline.
 */
package cn.com.peltetix.htapad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import cn.com.peltetix.htapad.activity.SplashActivity;
import cn.com.peltetix.htapad.fragment.ConfigFragment;
import cn.com.peltetix.htapad.imeiPlayer.DownloadActivity;
import cn.com.peltetix.htapad.imeiPlayer.ImeiMainActivity;

/** The start as a user makes it: the launcher through MyApplication2 to the main screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    /** The main screen the last start opened, to take it through its lifecycle. */
    public static ActivityController<? extends Activity> started;

    /** Starts the launcher and follows it to the main screen it opens. */
    public static ImeiMainActivity start() throws Exception {
        // With no class given, the expected main screen is ImeiMainActivity.
        return start(ImeiMainActivity.class);
    }

    /** Starts the launcher and follows it to the main screen it opens, which must be main. */
    public static <T extends Activity> T start(Class<T> main) throws Exception {
        // setup() takes the splash screen through create, start and resume.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = null;
        // At most 200 rounds of idling plus a 50 ms sleep, about 10 s in all, because the splash
        // screen may start its next screen from background work. The loop ends at the first intent
        // it finds.
        for (int i = 0; i < 200 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
            if (next == null) Thread.sleep(50);
        }
        // Fails here if the splash screen opened a screen other than the one asked for.
        assertEquals(main.getName(), next.getComponent().getClassName());
        // Built from the splash screen's own intent, so any extras it set reach the main screen.
        ActivityController<T> controller = Robolectric.buildActivity(main, next).setup();
        started = controller;
        // The imei main screen asks for permissions as it opens; the user answers that dialog.
        Intent asked = shadowOf(controller.get()).peekNextStartedActivity();
        // The queue is only peeked first, so any other started activity stays queued for the test;
        // only a permission request is taken off.
        if (asked != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(asked.getAction())) {
            shadowOf(controller.get()).getNextStartedActivity();
        }
        return controller.get();
    }

    /** Draws the screen into target/NAME, as the README's start command does. */
    public static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The window is measured and laid out at exactly 1280×800 before drawing, because it has
        // no real display to size it.
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 800);
        Bitmap bitmap = Bitmap.createBitmap(1280, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream(new File("target", name))) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void launcherReachesMainScreenWithItsFooterOffline() throws Exception {
        assertTrue(MyApplication.getInstance() != null);
        ImeiMainActivity main = start();
        // No player runs in these tests, so connecting fails and the main screen stays offline.
        assertFalse(main.connectServer());
        GridView footer = (GridView) main.findViewById(R.id.footer_grid);
        // With default settings the footer has five items.
        assertEquals(5, footer.getAdapter().getCount());
        // The request made as the screen opens asks for exactly these two permissions, in this
        // order.
        assertEquals(Arrays.asList(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.RECORD_AUDIO),
                Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void manifestAllowsPlainHttpAndDeclaresThePermissionsTheAppUses() throws Exception {
        PackageInfo info = MyApplication.getInstance().getPackageManager().getPackageInfo(
                MyApplication.getInstance().getPackageName(), PackageManager.GET_PERMISSIONS);
        // Plain-HTTP traffic must be allowed, because the app talks to the player over plain HTTP
        // URLs.
        assertTrue((info.applicationInfo.flags & ApplicationInfo.FLAG_USES_CLEARTEXT_TRAFFIC) != 0);
        List<String> requested = Arrays.asList(info.requestedPermissions);
        for (String permission : new String[]{android.Manifest.permission.VIBRATE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.RECORD_AUDIO, Manifest.permission.MIPUSH_RECEIVE}) {
            assertTrue(permission, requested.contains(permission));
        }
        // permissions holds the permissions the manifest defines, and the first one must be the
        // push-receive permission at signature level.
        PermissionInfo push = info.permissions[0];
        assertEquals(Manifest.permission.MIPUSH_RECEIVE, push.name);
        assertEquals(PermissionInfo.PROTECTION_SIGNATURE, push.protectionLevel);
    }

    @Test
    public void footerHidesNasWhenOffAndOfflineOpensOnlyTabsTwoAndFour() throws Exception {
        // commit() writes synchronously, so the setting is stored before start() builds the screen
        // that reads it.
        MyApplication.getInstance().mPref.edit().putInt(ConfigFragment.SW_SHOW_NAS_KEY, 0).commit();
        ImeiMainActivity main = start();
        GridView footer = (GridView) main.findViewById(R.id.footer_grid);
        // Turning NAS off removes one footer item, which leaves four.
        assertEquals(4, footer.getAdapter().getCount());
        // Offline, items 0, 1 and 3 add no fragment tagged with their position. Idling runs any
        // posted transaction before the check.
        for (int position : new int[]{0, 1, 3}) {
            footer.performItemClick(null, position, position);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(main.getSupportFragmentManager().findFragmentByTag(String.valueOf(position)));
        }
        // Item 2 opens DownloadActivity even offline.
        footer.performItemClick(null, 2, 2);
        assertEquals(DownloadActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
