package cn.com.peltetix.htapad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.com.peltetix.htapad.adapter.NASFileListItem;
import cn.com.peltetix.htapad.imeiPlayer.ImeiMainActivity;
import cn.com.peltetix.htapad.imeiPlayer.fragment.NASFragment;
import cn.com.peltetix.htapad.imeiPlayer.fragment.NASLoginActivity;

/** The NAS tab against the stand-in player's NAS. */
@RunWith(RobolectricTestRunner.class)
public class NasTabTest {

    @Rule
    public PlayerRule rule = new PlayerRule();

    private ImeiMainActivity main;

    @Before
    public void freshProcess() {
        NASFragment.isLogin = false;
        NASFragment.token = "";
    }

    static void waitFor(BooleanSupplier done) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    /** Lays the screen out so that list rows exist. */
    static void layout(Activity a) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 800);
    }

    private void openNasTab() throws Exception {
        main = AppStartTest.start();
        ((GridView) main.findViewById(R.id.footer_grid)).performItemClick(null, 4, 4);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ListView list() {
        return (ListView) main.findViewById(R.id.filelistView);
    }

    private List<String> rows() {
        List<String> names = new ArrayList<>();
        ListView l = list();
        for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++) {
            names.add(((NASFileListItem) l.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    @Test
    public void withoutSavedPassTheLoginScreenOpensWrongPassStaysRightPassListsRoot() throws Exception {
        openNasTab();
        Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(NASLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(standin.StandInPlayer.ADDRESS + ":9998", login.getStringExtra("ip"));

        NASLoginActivity screen = Robolectric.buildActivity(NASLoginActivity.class, login).setup().get();
        TextView message = (TextView) screen.findViewById(R.id.tv_nas_login_msg);
        ((EditText) screen.findViewById(R.id.et_nas_pass)).setText("wrong");
        screen.findViewById(R.id.btn_nas_login).performClick();
        waitFor(() -> message.getText().length() > 0);
        assertEquals("密码错误", message.getText().toString());
        assertFalse(screen.isFinishing());

        ((EditText) screen.findViewById(R.id.et_nas_pass)).setText("nas1234");
        screen.findViewById(R.id.btn_nas_login).performClick();
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        waitFor(() -> !rows().isEmpty());
        assertEquals(List.of("docs", "photos", "readme.txt"), rows());
        assertEquals("我的NAS", ((TextView) main.findViewById(R.id.txtfileName)).getText().toString());
    }

    private File nas(String path) {
        return new File(rule.player.settings.get("nas_dir"), path);
    }

    private void loggedIn() throws Exception {
        MyApplication.getInstance().mPref.edit().putString(NASFragment.NASUSER_PASSKEY, "nas1234").commit();
        openNasTab();
        waitFor(() -> !rows().isEmpty());
    }

    private void tap(String name) {
        list().performItemClick(null, rows().indexOf(name), 0);
    }

    private void refresh() {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.swiperefresh);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
    }

    /** Long-presses the list into selection mode and ticks the named rows. */
    private void select(String... names) {
        if (main.findViewById(R.id.ll_nas_bar).getVisibility() != View.VISIBLE) {
            list().getOnItemLongClickListener().onItemLongClick(list(), null, 0, 0);
        }
        layout(main);
        for (String name : names) {
            list().getChildAt(rows().indexOf(name)).findViewById(R.id.chk_nasfile).performClick();
        }
    }

    private boolean enabled(int... ids) {
        for (int id : ids) {
            if (!main.findViewById(id).isEnabled()) return false;
        }
        return true;
    }

    private boolean disabled(int... ids) {
        for (int id : ids) {
            if (main.findViewById(id).isEnabled()) return false;
        }
        return true;
    }

    private static void typeAndOk(Dialog d, String text) {
        ((EditText) d.findViewById(R.id.custom_dialog_input)).setText(text);
        d.findViewById(R.id.custom_dialog_positive).performClick();
    }

    @Test
    public void openFolderBackPullToRefreshAndThumbnailPreview() throws Exception {
        loggedIn();
        View back = main.findViewById(R.id.imgback);
        View preview = main.findViewById(R.id.img_preView);
        assertEquals(View.INVISIBLE, back.getVisibility());
        tap("photos");
        waitFor(() -> rows().equals(List.of("beach.png")));
        assertEquals("/photos", ((TextView) main.findViewById(R.id.txtfileName)).getText().toString());
        assertEquals(View.VISIBLE, back.getVisibility());

        tap("beach.png");
        assertEquals(View.VISIBLE, preview.getVisibility());
        String thumb = "GET /nas/get-thumb-img?token=" + NASFragment.token + "&thumb-url=/photos/beach.png";
        waitFor(() -> rule.player.requests.contains(thumb));
        main.onBackPressed();
        assertEquals(View.GONE, preview.getVisibility());
        assertFalse(main.isFinishing());

        back.performClick();
        waitFor(() -> rows().contains("docs"));
        assertTrue(nas("new.txt").createNewFile());
        refresh();
        waitFor(() -> rows().contains("new.txt"));
        assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.swiperefresh)).isRefreshing());
    }

    @Test
    public void tickedRowsEnableTheActionsAndBackLeavesSelectionMode() throws Exception {
        loggedIn();
        int[] all = {R.id.nas_btn_rename, R.id.tv_nas_rename, R.id.nas_btn_del, R.id.tv_nas_del,
                R.id.nas_btn_down, R.id.tv_nas_download, R.id.img_fileshare, R.id.tv_nas_share};
        select();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_nas_bar).getVisibility());
        assertTrue(disabled(all));
        select("docs");
        assertTrue(enabled(R.id.nas_btn_rename, R.id.tv_nas_del, R.id.nas_btn_del));
        assertTrue(disabled(R.id.nas_btn_down, R.id.tv_nas_download, R.id.img_fileshare, R.id.tv_nas_share));
        select("readme.txt");
        assertTrue(disabled(R.id.nas_btn_rename, R.id.tv_nas_rename, R.id.tv_nas_download, R.id.tv_nas_share));
        select("docs");
        assertTrue(enabled(all));

        main.onBackPressed();
        assertEquals(View.GONE, main.findViewById(R.id.ll_nas_bar).getVisibility());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void newFolderRenameAndDeleteChangeThePlayersFolder() throws Exception {
        loggedIn();
        main.findViewById(R.id.img_adddir).performClick();
        typeAndOk(ShadowDialog.getLatestDialog(), "albums");
        waitFor(() -> rows().contains("albums"));
        assertTrue(nas("albums").isDirectory());

        select("readme.txt");
        main.findViewById(R.id.tv_nas_rename).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        assertEquals("readme", ((EditText) rename.findViewById(R.id.custom_dialog_input)).getText().toString());
        typeAndOk(rename, "intro");
        waitFor(() -> rows().contains("intro.txt"));
        assertTrue(nas("intro.txt").isFile());
        assertFalse(nas("readme.txt").exists());

        select("albums", "intro.txt");
        main.findViewById(R.id.nas_btn_del).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !rows().contains("intro.txt") && !rows().contains("albums"));
        assertFalse(nas("albums").exists() || nas("intro.txt").exists());
        assertTrue(nas("docs/notes.txt").isFile());
        assertEquals("删除完成", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadSavesTheTickedFilesUnderMyNas() throws Exception {
        File saved = new File(Environment.getExternalStorageDirectory(), "MyNAS/readme.txt");
        saved.getParentFile().getParentFile().mkdirs();
        loggedIn();
        select("readme.txt");
        main.findViewById(R.id.tv_nas_download).performClick();
        waitFor(() -> ShadowToast.showedToast("下载完成  "));
        assertEquals("Files of the stand-in NAS.\n", new String(Files.readAllBytes(saved.toPath())));
    }
}
