/*
 * Tests of DownloadActivity's list against the default (non-Android) player: paging, search, the
 * three status views, the per-row action icon, row taps into detail screens, and a frame drawn
 * while a query runs. The static helpers are shared with DownloadAndroidTest. openDownloads goes
 * through AppStartTest.start and the footer's download item. list, rows, names and row read the
 * fragment tagged "0". waitUntil advances the main looper's clock so posted and delayed work runs.
 * field reads the player's own records to check what the app's requests changed there.
 */
package cn.com.peltetix.htapad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.SearchView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import cn.com.peltetix.htapad.activity.MovieActivity;
import cn.com.peltetix.htapad.activity.MovieDownloadActivity;
import cn.com.peltetix.htapad.bean.MovieDownload;
import cn.com.peltetix.htapad.imeiPlayer.DownloadActivity;
import cn.com.peltetix.htapad.imeiPlayer.ImeiMainActivity;

/** Downloads: the list's views, its action icons and row taps, against the other player. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    @Rule
    public PlayerRule player = new PlayerRule();

    /**
     * Each round idles the main looper through 100 ms of simulated time, then checks the
     * condition. The test fails once 12 s of real time have passed. The 50 ms sleep gives
     * background threads time to answer.
     */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 12000;
        while (true) {
            // idleFor advances the looper clock, so delayed posts such as the 5 s speed refresh
            // run without a real wait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    /** The imei main screen's download tab opens DownloadActivity with the list. */
    static ActivityController<DownloadActivity> openDownloads() throws Exception {
        ImeiMainActivity main = AppStartTest.start();
        GridView footer = (GridView) main.findViewById(R.id.footer_grid);
        // Footer item 2 is the download tab; it starts DownloadActivity rather than showing a
        // fragment.
        footer.performItemClick(null, 2, 2);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), next.getComponent().getClassName());
        // The intent from the main screen is passed on, so DownloadActivity gets its extras.
        return Robolectric.buildActivity(DownloadActivity.class, next).setup();
    }

    static View list(DownloadActivity a) {
        return a.getSupportFragmentManager().findFragmentByTag("0").getView();
    }

    static ListView rows(DownloadActivity a) {
        return (ListView) list(a).findViewById(R.id.downMovieList);
    }

    static List<String> names(DownloadActivity a) {
        List<String> names = new ArrayList<>();
        // Items are read from the adapter, so rows that are not laid out on screen still count.
        for (int i = 0; i < rows(a).getAdapter().getCount(); i++) {
            names.add(((MovieDownload) rows(a).getAdapter().getItem(i)).getName());
        }
        return names;
    }

    static View row(DownloadActivity a, int i) {
        // The row view is built straight from the adapter, so no layout pass is needed to inspect
        // it.
        return rows(a).getAdapter().getView(i, null, rows(a));
    }

    /** Status buttons: 0 allowed (or all), 1 downloading, 2 finished. */
    static void status(DownloadActivity a, int i) {
        ((RadioGroup) list(a).findViewById(R.id.status_radio_group)).getChildAt(i).performClick();
    }

    static void confirm(android.app.Dialog dialog) {
        dialog.findViewById(R.id.btnConfirmOk).performClick();
    }

    /**
     * Looks up the player's movie_download record by movie_id and returns one column of it.
     */
    String field(String movieId, String field) {
        return player.player.find("movie_download", "movie_id", movieId).get(field);
    }

    @Test
    public void statusViewsPageSearchAndShowSpeed() throws Exception {
        DownloadActivity a = openDownloads().get();
        waitUntil(() -> names(a).size() == 5);
        // The list's scroll listener is taken by reflection. The call reports rows 0 to 4 of 5 as
        // visible, then the scroll as idle, which is how the next page is asked for and the list
        // grows from 5 to 7.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(rows(a), "mOnScrollListener");
        scroll.onScroll(rows(a), 0, 5, 5);
        scroll.onScrollStateChanged(rows(a), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitUntil(() -> names(a).size() == 7);

        ((SearchView) list(a).findViewById(R.id.search)).setQuery("古城", true);
        waitUntil(() -> names(a).equals(List.of("古城往事")));

        // Button 1 is the downloading view, which holds two movies.
        status(a, 1);
        waitUntil(() -> names(a).equals(List.of("风之谷地", "雪国旅人")));
        // The checked status button looks apart from the others.
        RadioGroup group = (RadioGroup) list(a).findViewById(R.id.status_radio_group);
        assertNotEquals(((TextView) group.getChildAt(0)).getCurrentTextColor(), ((TextView) group.getChildAt(1)).getCurrentTextColor());
        // The first downloading row shows progress 250.
        assertEquals(250, ((ProgressBar) row(a, 0).findViewById(R.id.downpro_bar)).getProgress());
        // The speeds come every 5 s from the player's status page.
        waitUntil(() -> ((TextView) row(a, 0).findViewById(R.id.tv_speedv)).getText().toString().equals("150 Kb/s"));

        status(a, 2);
        waitUntil(() -> names(a).equals(List.of("晨光街角", "远山回声")));
        a.finish();
    }

    @Test
    public void actionIconAddsCancelsAndDeletesAfterConfirm() throws Exception {
        DownloadActivity a = openDownloads().get();
        waitUntil(() -> names(a).size() == 5);
        // The first row of the allowed view is movie 101. Its icon adds the download after the
        // user confirms. The movie leaves the list, the list refills to five, and the player's
        // record becomes status "0".
        row(a, 0).findViewById(R.id.img_download).performClick();
        confirm(a.m_confirmDialog);
        waitUntil(() -> !names(a).contains("星际远航") && names(a).size() == 5);
        assertEquals("0", field("101", "stg_file_status"));
        assertTrue(player.player.requests.toString().contains("<movie_id>101</movie_id>"));

        status(a, 1);
        waitUntil(() -> names(a).size() == 3);
        // In the downloading view the same icon cancels, and the player's record goes back to "2".
        row(a, names(a).indexOf("星际远航")).findViewById(R.id.img_download).performClick();
        confirm(a.m_confirmDialog);
        waitUntil(() -> names(a).size() == 2);
        assertEquals("2", field("101", "stg_file_status"));

        status(a, 2);
        waitUntil(() -> names(a).equals(List.of("晨光街角", "远山回声")));
        // In the finished view the icon deletes. The DELETE request carries stg_id, movie_id 301
        // and the app's serial number.
        row(a, 0).findViewById(R.id.img_download).performClick();
        confirm(a.m_confirmDialog);
        waitUntil(() -> names(a).equals(List.of("远山回声")));
        assertTrue(player.player.requests.contains("DELETE /movie/movie.php?stg_id=1&movie_id=301&sn=" + MyApplication.getInstance().getSn()));
        a.finish();
    }

    @Test
    public void rowTapOpensMovieOrDownloadDetailWhoseButtonAddsAndCancels() throws Exception {
        DownloadActivity a = openDownloads().get();
        waitUntil(() -> names(a).size() == 5);
        // The second row is movie 102; tapping it in the allowed view opens MovieDownloadActivity.
        rows(a).performItemClick(null, 1, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(MovieDownloadActivity.class.getName(), detail.getComponent().getClassName());
        MovieDownloadActivity d = Robolectric.buildActivity(MovieDownloadActivity.class, detail).setup().get();
        Button button = (Button) d.findViewById(R.id.btnDownload);
        waitUntil(() -> button.getText().toString().equals("添加下载"));
        assertEquals("海边小镇", ((TextView) d.findViewById(R.id.tvName)).getText().toString());
        assertEquals("分类: 爱情", ((TextView) d.findViewById(R.id.tvCategory)).getText().toString());
        button.performClick();
        confirm(d.m_confirmDialog);
        // Adding turns the button into cancel and sets status "0"; cancelling turns it back and
        // sets status "2".
        waitUntil(() -> button.getText().toString().equals("取消下载"));
        assertEquals("0", field("102", "stg_file_status"));
        button.performClick();
        confirm(d.m_confirmDialog);
        waitUntil(() -> button.getText().toString().equals("添加下载"));
        assertEquals("2", field("102", "stg_file_status"));

        status(a, 2);
        waitUntil(() -> names(a).equals(List.of("晨光街角", "远山回声")));
        // A finished row opens MovieActivity instead, with the movie's id as the movieId extra.
        rows(a).performItemClick(null, 0, 0);
        Intent movie = shadowOf(a).getNextStartedActivity();
        assertEquals(MovieActivity.class.getName(), movie.getComponent().getClassName());
        assertEquals(301, movie.getIntExtra("movieId", 0));
        a.finish();
    }

    private long listQueries() {
        // The player's threads add to requests, so the list's lock is held while streaming over
        // it.
        synchronized (player.player.requests) {
            return player.player.requests.stream().filter(r -> r.contains("/moviedownloadlist.php")).count();
        }
    }

    @Test
    public void aFrameDrawnWhileAViewsQueryRunsFindsTheListAsItsAdapterWasTold() throws Exception {
        DownloadActivity a = openDownloads().get();
        waitUntil(() -> names(a).size() == 5);
        View root = a.getWindow().getDecorView();
        // The views are switched 1, 2, 0 and then 2, so the list ends on the finished view.
        for (int view : new int[]{1, 2, 0, 2}) {
            // The frame measures the list, and lays it out once the query's answer has been read.
            rows(a).requestLayout();
            root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            long asked = listQueries();
            status(a, view);
            while (listQueries() == asked) Thread.sleep(10);
            Thread.sleep(300);
            root.layout(0, 0, 1280, 800);
            waitUntil(() -> !names(a).isEmpty());
        }
        assertEquals(List.of("晨光街角", "远山回声"), names(a));
        a.finish();
    }

    @Test
    public void detailInAnotherStateDoesWhatItsButtonSaysAndIsLetGo() throws Exception {
        DownloadActivity a = openDownloads().get();
        waitUntil(() -> names(a).size() == 5);
        rows(a).performItemClick(null, 1, 0);
        // Neither downloading (0) nor allowed (2): finished, say.
        Intent detail = shadowOf(a).getNextStartedActivity().putExtra("status", 1);
        ActivityController<MovieDownloadActivity> c = Robolectric.buildActivity(MovieDownloadActivity.class, detail).setup();
        Button button = (Button) c.get().findViewById(R.id.btnDownload);
        waitUntil(() -> ((TextView) c.get().findViewById(R.id.tvName)).getText().toString().equals("海边小镇"));
        assertEquals("添加下载", button.getText().toString());
        button.performClick();
        // In that state the button still offers to add, and the confirm dialog asks about adding.
        assertEquals("您确认要添加下载该电影吗？", ((TextView) c.get().m_confirmDialog.findViewById(R.id.tvConfirmMessage)).getText().toString());
        confirm(c.get().m_confirmDialog);
        waitUntil(() -> button.getText().toString().equals("取消下载"));
        assertEquals("0", field("102", "stg_file_status"));
        // Taking the detail screen through to destroy must clear the static mActivity.
        c.pause().stop().destroy();
        assertNull(MovieDownloadActivity.mActivity);
        a.finish();
    }
}
