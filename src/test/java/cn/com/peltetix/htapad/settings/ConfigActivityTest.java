/*
 * Exercises the settings screen opened from the main screen: the player's system info, the
 * settings dialog of each listed player, the show-NAS and show-remote switches, and the server
 * picker dialog, along with slow answers and leaving the screen. opened builds ConfigActivity from
 * the intent the settings button started and waits until the loading layout is gone, so every test
 * begins with data shown. waitFor, click, text, serverSettings and pick are static, and
 * ConfigAndroidPlayerTest reuses them. Kept values are checked through MyApplication's preferences
 * and through a second app start.
 */
package cn.com.peltetix.htapad.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.com.peltetix.htapad.AppStartTest;
import cn.com.peltetix.htapad.MyApplication;
import cn.com.peltetix.htapad.PlayerRule;
import cn.com.peltetix.htapad.R;
import cn.com.peltetix.htapad.activity.ConfigActivity;
import cn.com.peltetix.htapad.activity.SplashActivity;
import cn.com.peltetix.htapad.bean.Ewatch;
import cn.com.peltetix.htapad.fragment.ConfigFragment;
import cn.com.peltetix.htapad.imeiPlayer.ImeiMainActivity;
import cn.com.peltetix.htapad.utils.Consts;
import standin.StandInPlayer;

/** The settings screen against the (non-Android) stand-in player. */
@RunWith(RobolectricTestRunner.class)
public class ConfigActivityTest {

    /**
     * Serves the player for each test and logs the requests it receives.
     */
    @Rule
    public PlayerRule player = new PlayerRule();

    /**
     * Host and HTTP port joined by a colon, the form in which the screen shows, lists and saves
     * the server.
     */
    static final String ADDRESS = StandInPlayer.ADDRESS + ":" + StandInPlayer.HTTP_PORT;

    /** Starts the app and opens the settings with the main screen's settings button. */
    static ConfigActivity open() throws Exception {
        return opened().get();
    }

    static ActivityController<ConfigActivity> opened() throws Exception {
        ImeiMainActivity main = AppStartTest.start();
        main.findViewById(R.id.config).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ConfigActivity.class.getName(), next.getComponent().getClassName());
        // setup takes the activity through create, start and resume, which starts the loading of
        // the player's info.
        ActivityController<ConfigActivity> c = Robolectric.buildActivity(ConfigActivity.class, next).setup();
        // The loading layout is hidden once that info has been read.
        waitFor(() -> c.get().findViewById(R.id.layoutWaitLoading).getVisibility() == View.GONE);
        return c;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Ten-second limit checked every 20 ms; the sleep sits in the loop's update step, so it
        // runs only after a failed check.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
        }
        fail("timed out");
    }

    static void click(View v) {
        v.performClick();
        // Idles so that anything the click posts, such as showing a dialog, has run before the
        // caller looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void showsThePlayersSystemInfo() throws Exception {
        View v = open().findViewById(R.id.layoutMain);
        assertEquals("服务器地址：" + ADDRESS, text(v, R.id.tvServerIp));
        assertEquals("到期时间：2030-12-31", text(v, R.id.tvExpiredTime));
        assertEquals("序列号：HT2024000123", text(v, R.id.tvSn));
        assertEquals("系统版本：3.2.0", text(v, R.id.tvReleaseVersion));
        assertEquals("可用空间：1249.5G", text(v, R.id.tvFreeSpace));
        // brand 601 shows the free space only
        assertEquals(View.GONE, v.findViewById(R.id.tvTotalSpace).getVisibility());
    }

    @Test
    public void playerSettingSavesToThePlayerAndTheListReloads() throws Exception {
        ConfigActivity a = open();
        ListView list = (ListView) a.findViewById(R.id.listView);
        // Two players are listed; populateItems makes the ListView create its rows so that
        // getChildAt returns them under Robolectric.
        waitFor(() -> list.getAdapter().getCount() == 2);
        shadowOf(list).populateItems();
        assertEquals("播放器:卧室播放器", text(list.getChildAt(1), R.id.txt_ewatch_name));
        click(list.getChildAt(1).findViewById(R.id.button));
        // The setting dialog is held by the child fragment manager of the fragment in layoutMain,
        // not by the activity's own manager.
        DialogFragment setting = (DialogFragment) a.getFragmentManager().findFragmentById(R.id.layoutMain)
                .getChildFragmentManager().findFragmentByTag("setting");
        EditText name = (EditText) setting.getDialog().findViewById(R.id.edtPlayerName);
        assertEquals("卧室播放器", name.getText().toString());
        name.setText("书房播放器");
        click(setting.getDialog().findViewById(R.id.btnOk));
        // The adapter item changes only when the list is reloaded from the player, so this waits
        // for the reload; the player's table then confirms the save.
        waitFor(() -> "书房播放器".equals(((Ewatch) list.getAdapter().getItem(1)).getName()));
        assertEquals("书房播放器", player.player.find("ewatch", "id", "2").get("name"));
        // Not added any more, so OK also dismissed the dialog.
        assertFalse(setting.isAdded());
    }

    @Test
    public void showNasAndShowRemoteAreKeptForTheNextStart() throws Exception {
        ConfigActivity a = open();
        Switch nas = (Switch) a.findViewById(R.id.sw_push_shownas);
        assertTrue(nas.isChecked());
        // Each click turns a switch off; the toast says the change applies after the app restarts.
        click(nas);
        click(a.findViewById(R.id.sw_push_showremote));
        assertEquals("重启应用后生效", ShadowToast.getTextOfLatestToast());

        // A new start reads the kept value into the static ImeiMainActivity.isShowNas.
        AppStartTest.start();
        assertFalse(ImeiMainActivity.isShowNas);
        // Opened again, both switches are read back unchecked.
        View again = open().findViewById(R.id.layoutMain);
        assertFalse(((Switch) again.findViewById(R.id.sw_push_shownas)).isChecked());
        assertFalse(((Switch) again.findViewById(R.id.sw_push_showremote)).isChecked());
    }

    /** Opens the server settings and waits for the search to list the stand-in player. */
    static Dialog serverSettings(ConfigActivity a) throws Exception {
        click(a.findViewById(R.id.btn_setting));
        // This dialog fragment is in the activity's own fragment manager under the tag "find
        // Server".
        Dialog d = ((DialogFragment) a.getFragmentManager().findFragmentByTag("find Server")).getDialog();
        waitFor(() -> {
            ListAdapter found = ((ListView) d.findViewById(R.id.serverlist)).getAdapter();
            // The adapter can be null until the search has set one.
            for (int i = 0; found != null && i < found.getCount(); i++) {
                if (found.getItem(i).equals(ADDRESS)) return true;
            }
            return false;
        });
        return d;
    }

    static void pick(Dialog d) {
        ListView list = (ListView) d.findViewById(R.id.serverlist);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Clicks the row showing ADDRESS; if no row shows it, nothing is picked.
            if (list.getAdapter().getItem(i).equals(ADDRESS)) list.performItemClick(null, i, i);
        }
    }

    @Test
    public void serverSettingsSavesThePickedPlayerAndRestartsConnected() throws Exception {
        ConfigActivity a = open();
        Dialog d = serverSettings(a);
        // The found players' rows are light on the dark (Holo) dialog.
        ListView found = (ListView) d.findViewById(R.id.serverlist);
        // Luminance above 0.5 means the row's text color is light.
        assertTrue(Color.luminance(((TextView) found.getAdapter().getView(0, null, found)).getCurrentTextColor()) > 0.5f);
        // The saved server is removed first, so whatever is saved after OK can only come from the
        // pick.
        MyApplication.getInstance().mPref.edit().remove(Consts.SERVERIPKEY).commit();
        pick(d);
        // Picking fills the address fields, and the last one holds the fourth dotted part of the
        // host.
        assertEquals(StandInPlayer.ADDRESS.split("\\.")[3], text(d.getWindow().getDecorView(), R.id.tvIp4));
        click(d.findViewById(R.id.btnOk));
        assertEquals(ADDRESS, MyApplication.getInstance().mPref.getString(Consts.SERVERIPKEY, ""));
        // Saving restarts the app from SplashActivity, and a fresh start can connect to the picked
        // player.
        assertEquals(SplashActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AppStartTest.start().connectServer());
    }

    @Test
    public void serverSettingsRefusesAnEmptyAddressAndCancelRestartsWithoutSaving() throws Exception {
        ConfigActivity a = open();
        Dialog d = serverSettings(a);
        // OK with nothing picked keeps the dialog open, shows a toast and starts no activity.
        click(d.findViewById(R.id.btnOk));
        assertEquals("请输入正确的IP地址", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        assertEquals(null, shadowOf(a).getNextStartedActivity());

        // A value saved after the dialog opened must survive Cancel even though a player was then
        // picked.
        MyApplication.getInstance().mPref.edit().putString(Consts.SERVERIPKEY, "10.9.8.7:9999").commit();
        pick(d);
        click(d.findViewById(R.id.btnCancel));
        assertFalse(d.isShowing());
        assertEquals("10.9.8.7:9999", MyApplication.getInstance().mPref.getString(Consts.SERVERIPKEY, ""));
        // Cancel also restarts from SplashActivity, but without saving.
        assertEquals(SplashActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    private int asked(String page) {
        // Gives the number of occurrences plus one, because split with limit -1 keeps a trailing
        // empty piece; callers only compare two results, so the extra one cancels out.
        return player.player.requests.toString().split(page, -1).length;
    }

    @Test
    public void playersListChangesOnTheMainThreadANewIntentKeepsThePageAndLeavingLetsGo() throws Exception {
        ActivityController<ConfigActivity> c = opened();
        ConfigActivity a = c.get();
        ListView list = (ListView) a.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // A third player is added after the list has shown two, so only a reload can show it.
        player.player.table("ewatch").add(new HashMap<>(Map.of("id", "3", "name", "书房播放器", "sn", "HT2024000789")));
        StandInPlayer.Page players = player.player.page("/control/ewatchlist.php");
        // Every later player-list answer is delayed 500 ms.
        player.player.on("/control/ewatchlist.php", r -> {
            Thread.sleep(500);
            return players.answer(r);
        });
        shadowOf(list).populateItems();
        click(list.getChildAt(1).findViewById(R.id.button));
        DialogFragment setting = (DialogFragment) a.getFragmentManager().findFragmentById(R.id.layoutMain)
                .getChildFragmentManager().findFragmentByTag("setting");
        int before = asked("ewatchlist");
        // performClick without idling, so the reload begins while the looper is still stopped.
        setting.getDialog().findViewById(R.id.btnOk).performClick();
        // Waits until the reload has been requested and the main layout is visible again.
        waitFor(() -> asked("ewatchlist") > before && a.findViewById(R.id.layoutMain).getVisibility() == View.VISIBLE);
        // While the player answers the saved setting's reload, a frame measures the list; it lays
        // the list out once the answer has been read.
        View root = a.getWindow().getDecorView();
        // requestLayout makes the following measure pass measure the list again rather than reuse
        // its last size.
        list.requestLayout();
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // The sleep lets the delayed answer arrive between measuring and laying out.
        Thread.sleep(1000);
        root.layout(0, 0, 1280, 800);
        waitFor(() -> list.getAdapter().getCount() == 3);

        // A new intent to the running activity must not add a second ConfigFragment.
        c.newIntent(new Intent(a, ConfigActivity.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, a.getFragmentManager().getFragments().stream().filter(f -> f instanceof ConfigFragment).count());
        c.pause().stop().destroy();
        // Destroying the activity clears the static ConfigActivity.mActivity.
        assertEquals(null, ConfigActivity.mActivity);
    }

    @Test
    public void serverSettingsClosedDuringTheirSearch() throws Exception {
        ConfigActivity a = open();
        // The search stores the server list when it finishes, so removing it first lets the test
        // see when the search is done.
        MyApplication.getInstance().mPref.edit().remove(Consts.SERVERLISTKEY).commit();
        click(a.findViewById(R.id.btn_setting));
        Dialog d = ((DialogFragment) a.getFragmentManager().findFragmentByTag("find Server")).getDialog();
        // Cancel is clicked while the search is still running.
        click(d.findViewById(R.id.btnCancel));
        waitFor(() -> MyApplication.getInstance().mPref.contains(Consts.SERVERLISTKEY));
        // The short wait and idle let anything the finished search posts run, and the dialog must
        // stay closed.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(d.isShowing());
    }
}
