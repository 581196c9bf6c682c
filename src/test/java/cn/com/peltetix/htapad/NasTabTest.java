/*
 * Robolectric tests for the NAS tab of ImeiMainActivity, opened through AppStartTest.start() and
 * footer cell 4, run against the player held by PlayerRule, which serves the NAS and records
 * requests. freshProcess resets NASFragment's static login state and ButterKnife's debounce flag
 * before each test. loggedIn() saves a password hash in preferences, so opening the tab logs in
 * without the login screen. The helpers read row names from the file list's adapter, tick rows in
 * selection mode, call the pull-to-refresh listener and fill in the app's input dialogs. Each test
 * then compares the listed rows, the enabled action buttons or the toasts with the files under the
 * player's nas_dir.
 */
package cn.com.peltetix.htapad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.com.peltetix.htapad.activity.NasShareActivity;
import cn.com.peltetix.htapad.adapter.NASFileListItem;
import cn.com.peltetix.htapad.imeiPlayer.ImeiMainActivity;
import cn.com.peltetix.htapad.imeiPlayer.fragment.NASFragment;
import cn.com.peltetix.htapad.imeiPlayer.fragment.NASLoginActivity;
import cn.com.peltetix.htapad.utils.VV8Utils;

import com.kbeanie.multipicker.api.VideoListActivity;
import com.zfdang.multiple_images_selector.ImagesSelectorActivity;

import droidninja.filepicker.FilePickerActivity;
import standin.StandInPlayer;

/** The NAS tab against the stand-in player's NAS. */
@RunWith(RobolectricTestRunner.class)
public class NasTabTest {

    /**
     * Supplies the player; its settings, tables, request log and start()/stop() drive each test.
     */
    @Rule
    public PlayerRule rule = new PlayerRule();

    /**
     * Set by openNasTab, so it is null until a test opens the tab.
     */
    private ImeiMainActivity main;

    /** Statics start as in a new process (a test's last click leaves ButterKnife's debounce off). */
    @Before
    public void freshProcess() {
        // These statics outlive a test within one JVM, so without this reset a test would start
        // already logged in with the previous token.
        NASFragment.isLogin = false;
        NASFragment.token = "";
        // Turns ButterKnife's debounce back on; clicks made while it is off would otherwise be
        // dropped by the next test's views.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    static void waitFor(BooleanSupplier done) throws Exception {
        // The deadline is wall-clock time, 15 s from the call.
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            // Each round first advances the main looper by 100 ms so due callbacks run, then
            // checks; a condition that is already true still costs one round.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            // The real-time sleep lets background threads, such as the player's answers, move
            // forward between rounds.
            Thread.sleep(20);
        }
    }

    /** Lays the screen out so that list rows exist. */
    static void layout(Activity a) {
        // ListView only creates child row views during layout, so this exact 1280x800 pass is what
        // makes getChildAt() return rows.
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 800);
    }

    private void openNasTab() throws Exception {
        // AppStartTest.start() returns the ImeiMainActivity it built; it replaces main.
        main = AppStartTest.start();
        ((GridView) main.findViewById(R.id.footer_grid)).performItemClick(null, 4, 4);
        // Runs the fragment transaction queued by the footer click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ListView list() {
        // Looked up from main on each call, so after main is reassigned the new screen's list is
        // used.
        return (ListView) main.findViewById(R.id.filelistView);
    }

    private List<String> rows() {
        List<String> names = new ArrayList<>();
        ListView l = list();
        // A list with no adapter yet gives an empty list; otherwise names come in adapter order.
        for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++) {
            // Every item is expected to be a NASFileListItem.
            names.add(((NASFileListItem) l.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    @Test
    public void withoutSavedPassTheLoginScreenOpensWrongPassStaysRightPassListsRoot() throws Exception {
        openNasTab();
        // Without a saved password, the tab starts the login screen for a result.
        Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(NASLoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen gets the NAS address as ADDRESS:NAS_PORT.
        assertEquals(StandInPlayer.ADDRESS + ":" + StandInPlayer.NAS_PORT, login.getStringExtra("ip"));

        // Robolectric does not launch started activities, so the login screen is built from the
        // recorded intent.
        NASLoginActivity screen = Robolectric.buildActivity(NASLoginActivity.class, login).setup().get();
        TextView message = (TextView) screen.findViewById(R.id.tv_nas_login_msg);
        ((EditText) screen.findViewById(R.id.et_nas_pass)).setText("wrong");
        screen.findViewById(R.id.btn_nas_login).performClick();
        // Waits for any message text before checking which one it is.
        waitFor(() -> message.getText().length() > 0);
        assertEquals("密码错误", message.getText().toString());
        // A wrong password leaves the login screen open.
        assertFalse(screen.isFinishing());

        ((EditText) screen.findViewById(R.id.et_nas_pass)).setText("nas1234");
        screen.findViewById(R.id.btn_nas_login).performClick();
        // The right password finishes the screen with RESULT_OK.
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The result is handed back to the main screen with the original intent, as the system
        // would do.
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        waitFor(() -> !rows().isEmpty());
        // The root listing is two folders and one file, and the title reads 我的NAS.
        assertEquals(List.of("docs", "photos", "readme.txt"), rows());
        assertEquals("我的NAS", ((TextView) main.findViewById(R.id.txtfileName)).getText().toString());
    }

    private File nas(String path) {
        // The NAS folder comes from the player's nas_dir setting; tests change files there
        // directly and also check the app's changes there.
        return new File(rule.player.settings.get("nas_dir"), path);
    }

    private void loggedIn() throws Exception {
        // Saves MD5Helper of "nas1234" followed by a fixed suffix under NASUSER_PASSKEY, so
        // opening the tab logs in without the login screen.
        MyApplication.getInstance().mPref.edit().putString(NASFragment.NASUSER_PASSKEY, VV8Utils.MD5Helper("nas1234NAS_SECRET_PLACEHOLDER")).commit();
        openNasTab();
        // The tab counts as ready once the root listing has rows.
        waitFor(() -> !rows().isEmpty());
    }

    private void tap(String name) {
        // A name that is not listed gives index -1; the item id is always 0.
        list().performItemClick(null, rows().indexOf(name), 0);
    }

    private void refresh() {
        // The refresh listener is read from SwipeRefreshLayout's private mListener field and
        // called directly, with no swipe gesture.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.swiperefresh);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
    }

    /** Long-presses the list into selection mode and ticks the named rows. */
    private void select(String... names) {
        // The long press happens only when the selection bar is hidden, so later select() calls
        // add ticks without entering selection mode again.
        if (main.findViewById(R.id.ll_nas_bar).getVisibility() != View.VISIBLE) {
            // The long press on position 0 ticks nothing, as select() with no names leaves every
            // action disabled.
            list().getOnItemLongClickListener().onItemLongClick(list(), null, 0, 0);
        }
        // Laid out so the rows exist as children; a row's position is used as its child index.
        layout(main);
        for (String name : names) {
            // A click toggles the row's tick, so selecting "docs" again unticks it.
            list().getChildAt(rows().indexOf(name)).findViewById(R.id.chk_nasfile).performClick();
        }
    }

    /**
     * True only if every id is enabled; with no ids it returns true.
     */
    private boolean enabled(int... ids) {
        for (int id : ids) {
            if (!main.findViewById(id).isEnabled()) return false;
        }
        return true;
    }

    /**
     * True only if every id is disabled; with no ids it returns true.
     */
    private boolean disabled(int... ids) {
        for (int id : ids) {
            if (main.findViewById(id).isEnabled()) return false;
        }
        return true;
    }

    private static void typeAndOk(Dialog d, String text) {
        ((EditText) d.findViewById(R.id.custom_dialog_input)).setText(text);
        // Sets the dialog's input text and then presses its positive button.
        d.findViewById(R.id.custom_dialog_positive).performClick();
    }

    @Test
    public void openFolderBackPullToRefreshAndThumbnailPreview() throws Exception {
        loggedIn();
        View back = main.findViewById(R.id.imgback);
        View preview = main.findViewById(R.id.img_preView);
        // The back arrow is invisible at the root.
        assertEquals(View.INVISIBLE, back.getVisibility());
        tap("photos");
        // Tapping a folder lists its contents and shows the back arrow, with "/photos" as the
        // title.
        waitFor(() -> rows().equals(List.of("beach.png")));
        assertEquals("/photos", ((TextView) main.findViewById(R.id.txtfileName)).getText().toString());
        assertEquals(View.VISIBLE, back.getVisibility());

        // Tapping an image file shows the preview instead of opening anything.
        tap("beach.png");
        assertEquals(View.VISIBLE, preview.getVisibility());
        // The thumbnail request carries the current token and the URL-encoded path:
        // "/photos/beach.png" becomes %2Fphotos%2Fbeach.png.
        String thumb = "GET /nas/get-thumb-img?token=" + NASFragment.token + "&thumb-url=%2Fphotos%2Fbeach.png";
        waitFor(() -> rule.player.requests.contains(thumb));
        // The first back press only closes the preview; the screen stays open.
        main.onBackPressed();
        assertEquals(View.GONE, preview.getVisibility());
        assertFalse(main.isFinishing());

        // The back arrow returns to the root listing.
        back.performClick();
        waitFor(() -> rows().contains("docs"));
        // A file made directly on disk only appears after a refresh.
        assertTrue(nas("new.txt").createNewFile());
        refresh();
        waitFor(() -> rows().contains("new.txt"));
        // The refresh indicator is off once the listing has been answered.
        assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.swiperefresh)).isRefreshing());
    }

    @Test
    public void tickedRowsEnableTheActionsAndBackLeavesSelectionMode() throws Exception {
        loggedIn();
        // Four action buttons and their four labels.
        int[] all = {R.id.nas_btn_rename, R.id.tv_nas_rename, R.id.nas_btn_del, R.id.tv_nas_del,
                R.id.nas_btn_down, R.id.tv_nas_download, R.id.img_fileshare, R.id.tv_nas_share};
        // Selection mode with nothing ticked shows the bar with every action disabled.
        select();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_nas_bar).getVisibility());
        assertTrue(disabled(all));
        // A lone folder enables rename and delete, but not download or share.
        select("docs");
        assertTrue(enabled(R.id.nas_btn_rename, R.id.tv_nas_del, R.id.nas_btn_del));
        assertTrue(disabled(R.id.nas_btn_down, R.id.tv_nas_download, R.id.img_fileshare, R.id.tv_nas_share));
        // A folder together with a file disables rename, download and share.
        select("readme.txt");
        assertTrue(disabled(R.id.nas_btn_rename, R.id.tv_nas_rename, R.id.tv_nas_download, R.id.tv_nas_share));
        // Unticking docs leaves readme.txt alone, a single file, and every action becomes enabled.
        select("docs");
        assertTrue(enabled(all));

        // The first back press leaves selection mode; the second finishes the screen.
        main.onBackPressed();
        assertEquals(View.GONE, main.findViewById(R.id.ll_nas_bar).getVisibility());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void longPressOnAFolderRowStartsSelectionThereAndOpensNothing() throws Exception {
        loggedIn();
        layout(main);
        View row = list().getChildAt(rows().indexOf("photos"));
        // The press lands 20 px into the row, at half its height.
        float x = row.getLeft() + 20, y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the looper past the long-press timeout lets the long press fire before the
        // finger is lifted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        list().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // curNasDir stays "", so the folder was not opened.
        assertEquals("", ReflectionHelpers.getField(main.getSupportFragmentManager().findFragmentByTag("4"), "curNasDir"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_nas_bar).getVisibility());
        // The listing is unchanged after the press.
        assertEquals(List.of("docs", "photos", "readme.txt"), rows());
    }

    @Test
    public void afterBackAndARelaunchInTheSameProcessTheTabListsItsFolder() throws Exception {
        loggedIn();
        main.onBackPressed();
        assertTrue(main.isFinishing());
        // The first launch is destroyed; NASFragment's statics keep its login state for the
        // relaunch.
        AppStartTest.started.pause().stop().destroy();
        openNasTab();
        waitFor(() -> !rows().isEmpty());
        // The relaunched tab lists the root again.
        assertEquals(List.of("docs", "photos", "readme.txt"), rows());
    }

    @Test
    public void newFolderRenameAndDeleteChangeThePlayersFolder() throws Exception {
        loggedIn();
        // The new-folder button opens an input dialog.
        main.findViewById(R.id.img_adddir).performClick();
        typeAndOk(ShadowDialog.getLatestDialog(), "albums");
        waitFor(() -> rows().contains("albums"));
        // The folder exists in the player's NAS folder, not only in the list.
        assertTrue(nas("albums").isDirectory());

        select("readme.txt");
        main.findViewById(R.id.tv_nas_rename).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        // The rename dialog offers the name without its extension, so "readme.txt" shows as
        // "readme".
        assertEquals("readme", ((EditText) rename.findViewById(R.id.custom_dialog_input)).getText().toString());
        // The extension is kept: typing "intro" gives intro.txt.
        typeAndOk(rename, "intro");
        waitFor(() -> rows().contains("intro.txt"));
        assertTrue(nas("intro.txt").isFile());
        assertFalse(nas("readme.txt").exists());

        // Ticks the new folder and the renamed file together.
        select("albums", "intro.txt");
        main.findViewById(R.id.nas_btn_del).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !rows().contains("intro.txt") && !rows().contains("albums"));
        // Both ticked entries are gone from disk.
        assertFalse(nas("albums").exists() || nas("intro.txt").exists());
        // The untouched folder's file is still there.
        assertTrue(nas("docs/notes.txt").isFile());
        assertEquals("删除完成", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadSavesTheTickedFilesUnderMyNas() throws Exception {
        // The download is expected under MyNAS in external storage.
        File saved = new File(Environment.getExternalStorageDirectory(), "MyNAS/readme.txt");
        // Only the storage root is made here; MyNAS is left for the download to create.
        saved.getParentFile().getParentFile().mkdirs();
        loggedIn();
        select("readme.txt");
        main.findViewById(R.id.tv_nas_download).performClick();
        // The toast text ends in two spaces.
        waitFor(() -> ShadowToast.showedToast("下载完成  "));
        // The saved file matches readme.txt's content on the NAS.
        assertEquals("Files of the stand-in NAS.\n", new String(Files.readAllBytes(saved.toPath())));
    }

    /**
     * Makes a file of the given byte size under external storage, creating its folders first.
     */
    private static File deviceFile(String path, int size) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(f, "rw")) {
            // setLength sets the size without writing content; for example 120_000 gives a 120
            // 000-byte file.
            out.setLength(size);
        }
        return f;
    }

    /** Opens the upload chooser, taps a picker's icon and returns the picker it starts. */
    private <T extends Activity> T picker(int icon, Class<T> type, int requestCode) {
        // The upload button opens a chooser dialog of picker icons.
        main.findViewById(R.id.img_upload).performClick();
        ShadowDialog.getLatestDialog().findViewById(icon).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Each icon must start its picker with the matching request code.
        assertEquals(requestCode, started.requestCode);
        // The picker is built from the recorded intent, as Robolectric does not launch it.
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    private void pickAndUpload(Activity picker, ListView choices, String name, int done) throws Exception {
        for (int i = 0; i < choices.getAdapter().getCount(); i++) {
            // Clicks every item whose text ends with the name; the position is also used as the
            // id.
            if (String.valueOf(choices.getAdapter().getItem(i)).endsWith(name)) choices.performItemClick(null, i, i);
        }
        // The done button is expected to set the picker's result.
        picker.findViewById(done).performClick();
        // The picker's result is handed back to the main screen under the picker's own intent.
        shadowOf(main).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The upload goes to the folder open at the time, which these tests keep at docs.
        waitFor(() -> nas("docs/" + name).isFile() && rows().contains(name));
    }

    @Test
    public void uploadThroughEachPickerPutsTheFilesInTheCurrentFolder() throws Exception {
        // Device files of several kinds and sizes for the five pickers.
        deviceFile("DCIM/cat.jpg", 120_000);
        deviceFile("DCIM/icon.png", 2_000);
        deviceFile("Movies/clip.mp4", 3_000);
        deviceFile("Music/song.mp3", 1_100_000);
        deviceFile("Documents/plan.pdf", 4_000);
        deviceFile("Download/data.bin", 5_000);
        loggedIn();
        tap("docs");
        // The docs folder holds only notes.txt before the uploads.
        waitFor(() -> rows().equals(List.of("notes.txt")));

        ImagesSelectorActivity images = picker(R.id.img_upimg, ImagesSelectorActivity.class, NASFragment.NAS_SELECT_IMGFILE_REQUEST);
        ListView imageList = (ListView) images.findViewById(android.R.id.list);
        // Of the two image files, only one is listed by the image picker.
        assertEquals(1, imageList.getAdapter().getCount());
        pickAndUpload(images, imageList, "cat.jpg", android.R.id.button1);
        // The uploaded file keeps its full 120 000 bytes.
        assertEquals(120_000, nas("docs/cat.jpg").length());

        VideoListActivity videos = picker(R.id.img_upvideo, VideoListActivity.class, NASFragment.NAS_SELECT_VIDEOFILE_REQUEST);
        pickAndUpload(videos, (ListView) videos.findViewById(android.R.id.list), "clip.mp4", android.R.id.button1);

        FilePickerActivity music = picker(R.id.img_upmusic, FilePickerActivity.class, NASFragment.NAS_SELECT_MUSICFILE_REQUEST);
        // The music picker is laid out only after its progress bar is gone.
        waitFor(() -> music.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        layout(music);
        Fragment tabs = music.getSupportFragmentManager().findFragmentById(R.id.picker_container);
        // The file list is the first child fragment of the picker's container fragment.
        ListView lossy = (ListView) tabs.getChildFragmentManager().getFragments().get(0).getView();
        pickAndUpload(music, lossy, "song.mp3", R.id.picker_done);

        FilePickerActivity docs = picker(R.id.img_updoc, FilePickerActivity.class, NASFragment.NAS_SELECT_DOCFILE_REQUEST);
        ListView docList = (ListView) docs.getSupportFragmentManager().findFragmentById(R.id.picker_container).getView();
        // The document picker's list fills in later, so this waits for an adapter with one entry.
        waitFor(() -> docList.getAdapter() != null && docList.getAdapter().getCount() == 1);
        pickAndUpload(docs, docList, "plan.pdf", R.id.picker_done);

        // Another library's FilePickerActivity, handling any file type.
        com.nbsp.materialfilepicker.ui.FilePickerActivity any =
                picker(R.id.img_upall, com.nbsp.materialfilepicker.ui.FilePickerActivity.class, NASFragment.NAS_SELECT_ANYFILE_REQUEST);
        pickAndUpload(any, (ListView) any.findViewById(android.R.id.list), "data.bin", android.R.id.button1);
        // Docs now lists notes.txt and the five uploads in alphabetical order.
        assertEquals(List.of("cat.jpg", "clip.mp4", "data.bin", "notes.txt", "plan.pdf", "song.mp3"), rows());
    }

    @Test
    public void shareCopiesTheLinkAndSendsItToAWeChatFriendAndToMoments() throws Exception {
        // The app asks the vendor's internet service for the player's address; here the stand-in answers it.
        System.setProperty("http.proxyHost", StandInPlayer.ADDRESS);
        // Together with the host setting, this sends the app's plain HTTP requests through the
        // player.
        System.setProperty("http.proxyPort", String.valueOf(StandInPlayer.HTTP_PORT));
        // A one-slot array so the waitFor lambda can store the intent it finds.
        Intent[] next = new Intent[1];
        try {
            loggedIn();
            select("readme.txt");
            main.findViewById(R.id.tv_nas_share).performClick();
            // Each round takes the next started activity and stops once one exists.
            waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
            assertEquals(NasShareActivity.class.getName(), next[0].getComponent().getClassName());
        } finally {
            // Cleared in finally so later tests make direct connections.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        // The share URL is kept in a static field and trimmed before checking.
        String link = NASFragment.lastgetShareUrl.trim();
        assertTrue(link, link.startsWith("http://" + StandInPlayer.ADDRESS + ":9998/nasfiles/share?code="));
        // Fetching the link returns readme.txt's content.
        try (InputStream in = new URL(link).openStream()) {
            assertEquals("Files of the stand-in NAS.\n", new String(in.readAllBytes()));
        }

        NasShareActivity share = Robolectric.buildActivity(NasShareActivity.class, next[0]).setup().get();
        // Copying puts the share tips prefix followed by the URL on the clipboard.
        share.findViewById(R.id.img_share_link).performClick();
        ClipboardManager clipboard = (ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(share.getString(R.string.share_file_prefixTips) + NASFragment.lastgetShareUrl,
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        String[] titles = {"我给你分享了1个文件", "我给大家分享了1个文件"};
        int[] buttons = {R.id.img_share_weixin, R.id.img_share_quan};
        // Scene 0 shares to a friend and scene 1 to the feed; each starts the messaging app with
        // its own title and the same URL.
        for (int scene = 0; scene < 2; scene++) {
            shadowOf(Looper.getMainLooper()).idle(); // ButterKnife takes one click a frame
            share.findViewById(buttons[scene]).performClick();
            Intent wx = shadowOf(share).getNextStartedActivity();
            // The intent is aimed at the messaging app's package.
            assertEquals("com.tencent.mm", wx.getPackage());
            assertEquals(scene, wx.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
            assertEquals(titles[scene], wx.getStringExtra("_wxobject_title"));
            assertEquals(NASFragment.lastgetShareUrl, wx.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void expiredTokenWrongSavedPassAndNetworkErrorPaths() throws Exception {
        loggedIn();
        // The first token is kept so a new login can be told apart.
        String first = NASFragment.token;
        // Setting every token's issued value to "0" makes the player reject them.
        for (Map<String, String> t : rule.player.table("nas_token")) t.put("issued", "0");
        refresh();
        // The refresh is refused; the tab says so and logs in again.
        waitFor(() -> ShadowToast.showedToast("验证失败，正重新登录"));
        // The new login gets a different token and lists the root again.
        waitFor(() -> !NASFragment.token.equals(first) && NASFragment.isLogin && rows().contains("readme.txt"));

        // With the player down, a refresh reports a network error and drops the login.
        rule.player.stop();
        refresh();
        waitFor(() -> ShadowToast.showedToast("网络错误，正重新登录"));
        assertFalse(NASFragment.isLogin);
        String second = NASFragment.token;
        rule.player.start();
        // Once the player is back, a new login happens without any further user action.
        waitFor(() -> !NASFragment.token.equals(second) && NASFragment.isLogin);

        // Changing the stored hash makes the saved password wrong.
        rule.player.table("nas_account").get(0).put("pass_hash", "changed");
        NASFragment.isLogin = false;
        ((NASFragment) main.getSupportFragmentManager().findFragmentByTag("4")).reload();
        waitFor(() -> ShadowToast.showedToast("登录失败 （密码错误)"));
        // The failed login clears the saved password to "".
        assertEquals("", MyApplication.getInstance().mPref.getString(NASFragment.NASUSER_PASSKEY, null));
        assertFalse(NASFragment.isLogin);
    }

    @Test
    public void aRowRecycledWhileItsThumbnailLoadsKeepsTheNextRowsIcon() throws Exception {
        // Copies beach.png to the root as cover.png, so the root lists a file with a thumbnail.
        Files.copy(nas("photos/beach.png").toPath(), nas("cover.png").toPath());
        loggedIn();
        ListAdapter a = list().getAdapter();
        // The row is made for cover.png, which starts a thumbnail load for it.
        View row = a.getView(rows().indexOf("cover.png"), null, list());
        // The same row view is then reused for readme.txt before that thumbnail arrives.
        a.getView(rows().indexOf("readme.txt"), row, list());
        ImageView icon = (ImageView) row.findViewById(R.id.fd_Icon1);
        Drawable fileIcon = icon.getDrawable();
        // A separate fresh row for cover.png shows when its thumbnail has loaded.
        ImageView thumb = (ImageView) a.getView(rows().indexOf("cover.png"), null, list()).findViewById(R.id.fd_Icon1);
        waitFor(() -> thumb.getDrawable() != null);
        // The reused row still holds readme.txt's icon, the same Drawable instance, not the late
        // thumbnail.
        assertTrue(icon.getDrawable() == fileIcon);
    }

    @Test
    public void aListingAnsweredAfterTheScreenClosedIsDropped() throws Exception {
        loggedIn();
        // The latch holds every /nas/getdir answer until the screen is gone.
        CountDownLatch gate = new CountDownLatch(1);
        boolean[] answered = {false};
        // The page's handler is kept so the held request still gets its usual answer.
        StandInPlayer.Page getdir = rule.player.page("/nas/getdir");
        rule.player.on("/nas/getdir", r -> {
            gate.await();
            try { return getdir.answer(r); } finally { answered[0] = true; }
        });
        // The refresh sends a listing request that the handler holds.
        refresh();
        main.onBackPressed();
        // Back and destroy close the screen while the request is still pending.
        AppStartTest.started.pause().stop().destroy();
        gate.countDown();
        // answered is set even if answer() throws.
        waitFor(() -> answered[0]);
        Thread.sleep(300);
        // The late answer is delivered to the main looper after the screen closed; the test passes
        // if nothing throws.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aDeleteCutByANetworkErrorDeletesNothingMoreWhenAFolderIsMadeNext() throws Exception {
        loggedIn();
        // Ticks a folder and a file for deletion.
        select("photos", "readme.txt");
        // The player is stopped before the delete is confirmed.
        rule.player.stop();
        main.findViewById(R.id.nas_btn_del).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.showedToast("网络错误，正重新登录"));
        rule.player.start();
        // The tab logs in again once the player is back.
        waitFor(() -> NASFragment.isLogin);
        main.findViewById(R.id.img_adddir).performClick();
        typeAndOk(ShadowDialog.getLatestDialog(), "albums");
        waitFor(() -> rows().contains("albums"));
        // Making a folder afterwards leaves both earlier ticked entries in place.
        assertTrue(nas("photos").isDirectory() && nas("readme.txt").isFile());
    }

    @Test
    public void aLoginCutByANetworkErrorWithNoInternetAddressSaysSoAndTheNextTryLogsIn() throws Exception {
        loggedIn();
        // An empty internetIP means no internet address is known.
        NASFragment.internetIP = "";
        rule.player.stop();
        refresh();
        // With no address and the player down, the toast says the NAS cannot be reached.
        waitFor(() -> ShadowToast.showedToast("无法连接NAS服务"));
        assertFalse(NASFragment.isLogin);
        rule.player.start();
        ((NASFragment) main.getSupportFragmentManager().findFragmentByTag("4")).reload();
        waitFor(() -> NASFragment.isLogin);
    }

    @Test
    public void renamingAFileWithNoExtensionInADottedFolderKeepsItWithoutOne() throws Exception {
        // A folder with a dot in its name, holding a file with no extension.
        assertTrue(nas("v1.2").mkdir() && nas("v1.2/LICENSE").createNewFile());
        loggedIn();
        tap("v1.2");
        waitFor(() -> rows().equals(List.of("LICENSE")));
        select("LICENSE");
        main.findViewById(R.id.tv_nas_rename).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        // The whole name is offered, as LICENSE has no extension to cut off.
        assertEquals("LICENSE", ((EditText) rename.findViewById(R.id.custom_dialog_input)).getText().toString());
        typeAndOk(rename, "COPYING");
        waitFor(() -> rows().equals(List.of("COPYING")));
        // The renamed file gets no extension taken from the folder's "1.2".
        assertTrue(nas("v1.2/COPYING").isFile());
    }
}
