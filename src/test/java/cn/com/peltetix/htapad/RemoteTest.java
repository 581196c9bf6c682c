package cn.com.peltetix.htapad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.com.peltetix.htapad.fragment.AMPRemotePageFragment;
import cn.com.peltetix.htapad.fragment.ConfigFragment;
import cn.com.peltetix.htapad.fragment.MovieRemotePageFragment;
import cn.com.peltetix.htapad.fragment.OtherRemotePageFragment;
import cn.com.peltetix.htapad.fragment.TVRemotePageFragment;
import cn.com.peltetix.htapad.imeiPlayer.ImeiMainActivity;
import cn.com.peltetix.htapad.imeiPlayer.fragment.ReControl2Fragment;
import cn.com.peltetix.htapad.imeiPlayer.widget.SlidingTabLayout;
import cn.com.peltetix.htapad.service.UDPRecv;
import cn.com.peltetix.htapad.utils.VV8Utils;

/** The remote tab (footer tab 3) against the stand-in player. */
@RunWith(RobolectricTestRunner.class)
public class RemoteTest {

    /**
     * The rule starts the player and saves its address before AppStartTest.start runs, so the
     * app's first requests already reach it.
     */
    @Rule
    public PlayerRule rule = new PlayerRule();

    private ImeiMainActivity main;
    private ReControl2Fragment remote;

    @After
    public void stopUdpRecv() throws Exception {
        // Raises UDPRecv's static needStop flag, then scans every JVM thread for UDPRecv
        // instances, because the test holds no reference to them, and joins each one for up to
        // 3000 ms.
        UDPRecv.needStop = true;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof UDPRecv) t.join(3000);
        }
    }

    private void openRemoteTab() throws Exception {
        main = AppStartTest.start();
        GridView footer = (GridView) main.findViewById(R.id.footer_grid);
        // Footer position 3 is the remote tab, and the fragment it shows is then looked up by the
        // matching tag "3".
        footer.performItemClick(null, 3, 3);
        idle();
        remote = (ReControl2Fragment) main.getSupportFragmentManager().findFragmentByTag("3");
    }

    private static void idle() {
        // Advances the looper clock by 50 ms, running posted and delayed tasks due by then; this
        // is not real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The page of that class among the tab's pages, after tapping its tab. */
    private View page(int tab, Class<? extends Fragment> kind) {
        // The strip's first child holds the tab views, so its child at index tab is the tab to
        // click; the pager's current item is checked to prove that the click switched pages.
        SlidingTabLayout tabs = (SlidingTabLayout) main.findViewById(R.id.tabsliding);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(tab).performClick();
        idle();
        assertEquals(tab, ((ViewPager) main.findViewById(R.id.viewPager1)).getCurrentItem());
        // Returns the view of the first child fragment of the requested class and fails the test
        // when there is none.
        for (Fragment f : remote.getChildFragmentManager().getFragments()) {
            if (kind.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no page " + kind);
    }

    private void click(View page, int id) {
        page.findViewById(id).performClick();
        idle();
    }

    /** Waits for the player's request that starts with prefix and returns it. */
    private String request(String prefix) throws Exception {
        // Polls up to 100 times with a 50 ms sleep, about 5 s in all, holding the list's lock
        // while scanning because the player may add to it at the same time.
        for (int i = 0; i < 100; i++) {
            synchronized (rule.player.requests) {
                for (String r : rule.player.requests) {
                    if (r.startsWith(prefix)) return r;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no request " + prefix + " in " + rule.player.requests);
    }

    private boolean sent(String prefix) throws Exception {
        // For negative checks it waits a fixed 300 ms and scans once, so a request that arrives
        // later than that would not be seen.
        Thread.sleep(300);
        synchronized (rule.player.requests) {
            for (String r : rule.player.requests) if (r.startsWith(prefix)) return true;
        }
        return false;
    }

    /** Taps an item of the long-press menu now showing (0 is the first visible item). */
    private void popupItem(int position) {
        // The long-press menu sits in its own window rather than the activity's view tree, so the
        // window roots are read from WindowManagerGlobal's private mViews and the last one, the
        // most recently added, is searched.
        List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        ListView list = findList(roots.get(roots.size() - 1));
        // Passes the adapter's own item id so that the listener gets the same id as it would from
        // a real tap.
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        idle();
    }

    /**
     * Depth-first search that returns the first ListView found, or null when the subtree has none.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    @Test
    public void movieKeysSendKeyCodesAndMenu123SwitchPanels() throws Exception {
        openRemoteTab();
        View movie = page(0, MovieRemotePageFragment.class);
        click(movie, R.id.remote_btn_up);
        // Only the up key's full body is compared: keyvalue 19 with opcode equal to
        // MD5Helper("19"). Other keys match by prefix, where the trailing "&" keeps keyvalue=89
        // from also matching, say, keyvalue=890.
        assertEquals("POST /control/sendkey keyvalue=19&opcode=" + VV8Utils.MD5Helper("19"),
                request("POST /control/sendkey keyvalue=19"));
        click(movie, R.id.btn_funcfastfb);
        request("POST /control/sendkey keyvalue=89&");

        // The 123 button shows the number grid gl_num and hides cl_menu, and the menu button
        // reverses this; number 5 then sends keyvalue 12.
        click(movie, R.id.btn_123choice);
        assertEquals(View.VISIBLE, movie.findViewById(R.id.gl_num).getVisibility());
        assertEquals(View.GONE, movie.findViewById(R.id.cl_menu).getVisibility());
        click(movie, R.id.remote_num5);
        request("POST /control/sendkey keyvalue=12&");
        click(movie, R.id.btn_menuchoice);
        assertEquals(View.VISIBLE, movie.findViewById(R.id.cl_menu).getVisibility());
        assertEquals(View.GONE, movie.findViewById(R.id.gl_num).getVisibility());
    }

    @Test
    public void irPagesAndCustomKeysSendKeyIds() throws Exception {
        openRemoteTab();
        click(page(1, TVRemotePageFragment.class), R.id.remote_btn_ok);
        // The pages other than the movie page send GET sendkey1.php with a key id: TV OK gives
        // 119, AMP mute gives 205 and number 0 on the other page gives 316.
        request("GET /control/sendkey1.php?keyID=119");
        click(page(2, AMPRemotePageFragment.class), R.id.btn_funcmute);
        request("GET /control/sendkey1.php?keyID=205");
        click(page(3, OtherRemotePageFragment.class), R.id.remote_num0);
        request("GET /control/sendkey1.php?keyID=316");
        // The custom key row lies outside the pager pages, so it is looked up from the decor view;
        // key l33 sends id 407.
        click(main.getWindow().getDecorView(), R.id.btn_func_l33);
        request("GET /control/sendkey1.php?keyID=407");
    }

    @Test
    public void longPressRenameShowsKeepsAndSendsNameButNotAnEmptyOne() throws Exception {
        openRemoteTab();
        Button custom = (Button) main.findViewById(R.id.btn_func_l21);
        assertTrue(custom.performLongClick());
        popupItem(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.custom_dialog_input)).setText(" Cinema 1 ");
        dialog.findViewById(R.id.custom_dialog_positive).performClick();
        idle();
        assertEquals("Cinema 1", custom.getText().toString());
        assertEquals("Cinema 1", MyApplication.getInstance().mPref.getString("remoteKey401", ""));
        request("GET /control/updatekey.php?keyID=401&keyName=Cinema%201");

        Button volUp = (Button) page(1, TVRemotePageFragment.class).findViewById(R.id.btn_funcvolUP);
        assertTrue(volUp.performLongClick());
        popupItem(0);
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.custom_dialog_input)).setText("  ");
        dialog.findViewById(R.id.custom_dialog_positive).performClick();
        idle();
        assertEquals("音量+", volUp.getText().toString());
        assertEquals("", MyApplication.getInstance().mPref.getString("remoteKey103", ""));
        assertFalse(sent("GET /control/updatekey.php?keyID=103"));
    }

    @Test
    public void longPressLearnAsksPlayerAndItsLearnedMessageShowsToastAndAnimation() throws Exception {
        openRemoteTab();
        View ok = page(1, TVRemotePageFragment.class).findViewById(R.id.remote_btn_ok);
        assertTrue(ok.performLongClick());
        popupItem(0);
        // Learning first sends studykey.php for the key's id; the success toast only appears
        // later, once the player's reply has been handled.
        request("GET /control/studykey.php?keyID=119");
        // Runs up to 100 rounds of a 50 ms real sleep followed by a looper idle, because the reply
        // is produced off the main thread while the toast is shown through the main looper.
        for (int i = 0; i < 100 && !"学习键值成功".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals("学习键值成功", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(ok).getAnimations().get(0) instanceof ScaleAnimation);
    }

    @Test
    public void voiceSendsTextOfTwoCharactersOrMoreAndTipsOnShorter() throws Exception {
        openRemoteTab();
        View movie = page(0, MovieRemotePageFragment.class);
        // A one-character phrase only gives a tip toast and no voicecmd request; the
        // four-character phrase is sent with its text UTF-8 percent-encoded.
        say(movie, "停");
        assertEquals("语句太短，请重试！", ShadowToast.getTextOfLatestToast());
        assertFalse(sent("GET /control/voicecmd.php"));
        say(movie, "播放电影");
        request("GET /control/voicecmd.php?voicecmd=%E6%92%AD%E6%94%BE%E7%94%B5%E5%BD%B1");
    }

    private void say(View movie, String words) {
        click(movie, R.id.btn_voice);
        // The voice button opens an AlertDialog whose input field has the id android.R.id.edit.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(words);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void pagesRecreatedWithTheScreenStillSendTheirKeys() throws Exception {
        openRemoteTab();
        // Visiting the last page first makes sure that page's fragment exists before the activity
        // is recreated.
        page(3, OtherRemotePageFragment.class);
        // Recreates the activity through the controller kept in AppStartTest.started; the remote
        // fragment is then looked up again by tag, because the old reference belongs to the
        // destroyed activity.
        main = (ImeiMainActivity) AppStartTest.started.recreate().get();
        idle();
        remote = (ReControl2Fragment) main.getSupportFragmentManager().findFragmentByTag("3");
        click(page(2, AMPRemotePageFragment.class), R.id.btn_funcmute);
        request("GET /control/sendkey1.php?keyID=205");
        click(page(3, OtherRemotePageFragment.class), R.id.remote_num0);
        request("GET /control/sendkey1.php?keyID=316");
        click(page(0, MovieRemotePageFragment.class), R.id.remote_btn_up);
        request("POST /control/sendkey keyvalue=19");
    }

    @Test
    public void showRemoteOffLeavesOnlyTheMoviePage() throws Exception {
        // The switch is stored as 0 before the app starts, so the pager is built with only the
        // movie page and the common keys scroll view is hidden.
        MyApplication.getInstance().mPref.edit().putInt(ConfigFragment.SW_SHOW_REMOTE_KEY, 0).commit();
        openRemoteTab();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager1);
        assertEquals(1, pager.getAdapter().getCount());
        assertTrue(remote.getChildFragmentManager().getFragments().get(0) instanceof MovieRemotePageFragment);
        assertEquals(View.GONE, main.findViewById(R.id.scroll_common).getVisibility());
    }
}
