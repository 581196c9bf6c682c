/*
 * Robolectric tests that drive the movie library screen, HtMainActivity, against the player held
 * by PlayerRule: movies() fills the player's movie and movie_favorite tables, and start() loads
 * the guide and then builds the activity. The helpers find tab fragments by their numeric tag,
 * read a row's movie name from a list adapter, fake a scroll to a list's end and click footer
 * cells. Each test then acts on the screen, or changes the player's tables or settings, and passes
 * a condition to waitUntil on list counts, row names, texts or footer badges. The tests share the
 * player and the MyApplication instance, so each one seeds what it needs before start().
 */
package cn.com.peltetix.htapad;

import static cn.com.peltetix.htapad.DownloadTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.SearchView;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.xiaomi.mipush.sdk.MiPushClient;

import cn.com.peltetix.htapad.activity.HtMainActivity;
import cn.com.peltetix.htapad.activity.MovieActivity;
import cn.com.peltetix.htapad.bean.Footer;
import cn.com.peltetix.htapad.event.MessageEvent;
import cn.com.peltetix.htapad.fragment.FooterFragment;
import cn.com.peltetix.htapad.Handler.PushHandler;
import cn.com.peltetix.htapad.imeiPlayer.ImeiMainActivity;

/** The movie library screen, started directly in the host against the other player. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /**
     * Each test runs against this rule's player; its tables, settings and request log are what the
     * assertions read and change.
     */
    @Rule
    public PlayerRule player = new PlayerRule();

    /** The player holds movies 影片1..n with posters (and favourites of the first f of them). */
    void movies(int n, int f) {
        // Both tables are emptied first, so the player holds exactly n movies and min(f, n)
        // favourites.
        player.player.table("movie").clear();
        player.player.table("movie_favorite").clear();
        for (int i = 1; i <= n; i++) {
            Map<String, String> m = new LinkedHashMap<>();
            // Table rows are String maps, so the numeric id is stored as text.
            m.put("id", "" + i);
            m.put("name", "影片" + i);
            m.put("big_poster", "/movie/poster.php?movie_id=" + i);
            player.player.table("movie").add(m);
            // Only the first f movies get a favourite row; with f = 0 there are none, and with f
            // >= n every movie has one.
            if (i > f) continue;
            Map<String, String> fav = new LinkedHashMap<>();
            fav.put("id", "" + i);
            fav.put("movie_id", "" + i);
            // i % 9 + 1 keeps the appended digit in 1..9, so the field keeps one digit after the
            // "0"; for example i = 9 gives 1 and i = 10 gives 2.
            fav.put("create_time", "2026-12-0" + (i % 9 + 1) + " 20:00:00");
            player.player.table("movie_favorite").add(fav);
        }
    }

    static HtMainActivity start() {
        // The guide is loaded before the activity is built, so the activity is created after that
        // call has run.
        MyApplication.getInstance().loadGuide();
        // setup() takes the activity through create, start and resume, so its tabs and footer
        // exist on return.
        return Robolectric.buildActivity(HtMainActivity.class).setup().get();
    }

    static Fragment tab(HtMainActivity a, int tag) {
        // Fragments are tagged with their tab number as a string; for example the history tab is
        // found with tag 6 as "6".
        return a.getSupportFragmentManager().findFragmentByTag("" + tag);
    }

    static AdapterView<?> list(HtMainActivity a, int tag, int id) {
        // The view must be an AdapterView, and the tab must already have created its view, or this
        // call throws.
        return (AdapterView<?>) tab(a, tag).getView().findViewById(id);
    }

    static String name(AdapterView<?> list, int i) {
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        // A null convertView makes the adapter inflate a fresh row, so the name can be read even
        // for a row that is not laid out on screen.
        return ((TextView) adapter.getView(i, null, list).findViewById(R.id.txt_movie_name)).getText().toString();
    }

    static void scrollToEnd(AbsListView list) {
        // AbsListView has no getter for its scroll listener, so the private field is read by
        // reflection.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        int n = list.getAdapter().getCount();
        // Reporting first = 0 with visible = total = n tells the listener that the last row is on
        // screen; with 12 rows this is onScroll(list, 0, 12, 12).
        scroll.onScroll(list, 0, n, n);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /**
     * A null view is passed, and the position doubles as the item id.
     */
    static void footer(HtMainActivity a, int position) {
        ((GridView) a.findViewById(R.id.footer_grid)).performItemClick(null, position, position);
    }

    static List<Footer> badges(HtMainActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // The adapter's own footerList is returned, so a badge count read later reflects its
            // current value.
            if (f instanceof FooterFragment) return ((FooterFragment) f).mFooterAdapter.footerList;
        }
        // Fails the test when the activity holds no FooterFragment.
        throw new AssertionError("no footer");
    }

    @Test
    public void movieListPagesSearchesOpensAndReloadsAfterDelete() throws Exception {
        // Fourteen movies with no favourites.
        movies(14, 0);
        HtMainActivity a = start();
        AbsListView grid = (AbsListView) list(a, 0, R.id.gvMovieList);
        // The first page shows 12 of the 14 movies.
        waitUntil(() -> grid.getCount() == 12);
        scrollToEnd(grid);
        // The scroll to the end loads the remaining 2.
        waitUntil(() -> grid.getCount() == 14);
        SearchView search = (SearchView) a.findViewById(R.id.search);
        search.setQuery("影片1", true);
        // The query matches 影片1 and 影片10..影片14, which is 6 rows, and 影片14 is last at index 5.
        waitUntil(() -> grid.getCount() == 6 && name(grid, 5).equals("影片14"));
        // Clearing the query without submitting it is expected to bring the list back to its first
        // page of 12.
        search.setQuery("", false);
        waitUntil(() -> grid.getCount() == 12);

        // Position 0 with item id 1.
        grid.performItemClick(null, 0, 1);
        Intent movie = shadowOf(a).getNextStartedActivity();
        assertEquals(MovieActivity.class.getName(), movie.getComponent().getClassName());
        // The started intent carries movie 1's id as movieId.
        assertEquals(1, movie.getIntExtra("movieId", 0));
        // MovieActivity deleted movie 1 on the player and tells the list.
        player.player.table("movie").remove(0);
        // The list only changes after this reload event; waitUntil then expects 影片2 as the first
        // row.
        EventBus.getDefault().post(new MessageEvent(MessageEvent.MSG_RELOAD_MOVIELIST, ""));
        waitUntil(() -> name(grid, 0).equals("影片2"));
    }

    @Test
    public void footerSwitchesTabsAndConsoleShowsPlayerState() throws Exception {
        HtMainActivity a = start();
        // The footer has five cells: four tabs and the console at position 4.
        assertEquals(5, ((GridView) a.findViewById(R.id.footer_grid)).getAdapter().getCount());
        // Tabs 1, 2 and 3 are visited and then tab 0 again; after each click only the tab at that
        // position is visible among tags 0..3.
        for (int position : new int[]{1, 2, 3, 0}) {
            footer(a, position);
            // Idling the main looper runs the queued fragment transaction before the hidden state
            // is checked.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            for (int tag = 0; tag < 4; tag++) {
                assertEquals("tab " + tag + " at " + position, tag == position, !tab(a, tag).isHidden());
            }
        }
        // The settings are in place before the console opens, so its first state already reads
        // them.
        player.player.settings.put("play_status", "1");
        player.player.settings.put("play_position", "120");
        player.player.settings.put("play_movie_name", "影片3");
        // Position 4 opens the console as a popup window rather than showing a tab.
        footer(a, 4);
        // The popup is taken from the application's shadow, because no other reference to it is
        // kept.
        PopupWindow console = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TextView state = (TextView) console.getContentView().findViewById(R.id.tvConsoleState);
        // Playing shows 正在播放 and puts a count of 1 on footer badge 4.
        waitUntil(() -> state.getText().toString().equals("正在播放") && badges(a).get(4).getMsgCount() == 1);
        assertEquals("位置: 120 秒", ((TextView) console.getContentView().findViewById(R.id.tvConsolePosition)).getText().toString());
        // The console is not reopened; its text is expected to follow the changed setting.
        player.player.settings.put("play_status", "2");
        waitUntil(() -> state.getText().toString().equals("暂停"));
        player.player.settings.put("play_status", "0");
        // The idle state 空闲 also clears badge 4 back to 0.
        waitUntil(() -> state.getText().toString().equals("空闲") && badges(a).get(4).getMsgCount() == 0);
        // Dismissed so that it does not stay open.
        console.dismiss();
    }

    @Test
    public void favouritesPageShowsPostersDeletesOpensAndHistory() throws Exception {
        // Ten movies, all of them favourites.
        movies(10, 10);
        HtMainActivity a = start();
        footer(a, 1);
        AbsListView favs = (AbsListView) list(a, 1, R.id.gvMovieList);
        // The favourites page starts with 8 rows.
        waitUntil(() -> favs.getCount() == 8);
        ImageView poster = (ImageView) ((ListAdapter) favs.getAdapter()).getView(0, null, favs).findViewById(R.id.ivPoster);
        // The poster is expected to arrive from the movie's big_poster path.
        waitUntil(() -> poster.getDrawable() != null);
        scrollToEnd(favs);
        waitUntil(() -> favs.getCount() == 10);
        // The first name is kept so the row after the delete can be compared with it.
        String first = name(favs, 0);
        ((ListAdapter) favs.getAdapter()).getView(0, null, favs).findViewById(R.id.img_delete).performClick();
        // The delete asks for confirmation through the activity's m_confirmDialog.
        a.m_confirmDialog.findViewById(R.id.btnConfirmOk).performClick();
        // After the delete the list restarts at its first page of 8 with a different first row,
        // and the player keeps 9 favourite rows.
        waitUntil(() -> favs.getCount() == 8 && !name(favs, 0).equals(first));
        assertEquals(9, player.player.table("movie_favorite").size());

        favs.performItemClick(null, 0, 0);
        Intent movie = shadowOf(a).getNextStartedActivity();
        assertEquals(MovieActivity.class.getName(), movie.getComponent().getClassName());

        RadioGroup buttons = (RadioGroup) tab(a, 1).getView().findViewById(R.id.status_radio_group);
        // The second radio button switches from favourites (tag 1) to history (tag 6).
        buttons.getChildAt(1).performClick();
        AbsListView history = (AbsListView) list(a, 6, R.id.listView);
        waitUntil(() -> !tab(a, 6).isHidden() && tab(a, 1).isHidden() && history.getCount() == 8);
        // The history rows come from the player's own data, which this test does not seed.
        assertEquals("雪国旅人", name(history, 0));
        ((RadioGroup) tab(a, 6).getView().findViewById(R.id.status_radio_group)).getChildAt(0).performClick();
        waitUntil(() -> tab(a, 6).isHidden() && !tab(a, 1).isHidden());
    }

    @Test
    public void pushIsSavedCountedListedAndRegistrationReported() throws Exception {
        HtMainActivity a = start();
        // Registration is reported once the player's xiaomi_sn setting has been set.
        waitUntil(() -> player.player.settings.get("xiaomi_sn") != null);
        // A delivered notification whose JSON payload carries movie_id and movie_name.
        MiPushClient.deliverNotification(a, "{\"movie_id\":5,\"movie_name\":\"影片5\"}");
        AdapterView<?> notes = list(a, 3, R.id.gvnoti_list);
        // The push adds 1 to footer badge 2 and a row to the list of tab 3.
        waitUntil(() -> badges(a).get(2).getMsgCount() == 1 && notes.getCount() == 1);
        View row = ((ListAdapter) notes.getAdapter()).getView(0, null, notes);
        // The row text is built from the payload's movie_name.
        assertEquals("影片《影片5》下载完成", ((TextView) row.findViewById(R.id.tv_info)).getText().toString());
    }

    @Test
    public void offlineShowsRefreshWhichReconnectsWhenPlayerIsBackAndReportsThePushId() throws Exception {
        // The player is stopped before the activity starts, so the screen is built offline.
        player.player.stop();
        HtMainActivity a = start();
        View refresh = a.findViewById(R.id.refresh);
        assertTrue(refresh.isShown() && a.findViewById(R.id.tips).isShown());
        // While offline, tab 2 is the visible tab.
        assertFalse(tab(a, 2).isHidden());
        player.player.start();
        refresh.performClick();
        // After the player is back, the refresh click is expected to connect and hide both the
        // refresh view and the tips.
        waitUntil(() -> a.connectServer() && !refresh.isShown() && !a.findViewById(R.id.tips).isShown());
        assertFalse(tab(a, 0).isHidden());
        // The push service answered while offline: the id goes to the player once it is connected.
        String id = ReflectionHelpers.getField(MyApplication.getInstance(), "xiaomiSn");
        waitUntil(() -> id.equals(player.player.settings.get("xiaomi_sn")));
    }

    /** Measures the screen, runs a query of LIST's page and lays the screen out once the player has answered it. */
    void frameWhileQueryRuns(HtMainActivity a, AbsListView list, String page, Runnable query) throws Exception {
        // A layout pass is requested and the decor view measured before the query runs, so the
        // later layout() lays out a list that may have changed in between.
        View root = a.getWindow().getDecorView();
        list.requestLayout();
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // split with limit -1 returns occurrences + 1 parts, so this counts how often the page
        // name appears in the request log; for example "x moviefavoritelist y" gives 2.
        int asked = player.player.requests.toString().split(page, -1).length;
        query.run();
        while (player.player.requests.toString().split(page, -1).length == asked) Thread.sleep(10);
        // Gives the answer 300 ms to come back before the layout pass.
        Thread.sleep(300);
        // The layout is done on the thread the test runs on, like the measure above it.
        root.layout(0, 0, 1280, 800);
    }

    @Test
    public void favouritesAndHistoryPageOnTheMainThreadAndFavouritesRestartOnReturn() throws Exception {
        // Ten movies, all favourites, before the activity is built.
        movies(10, 10);
        MyApplication.getInstance().loadGuide();
        // The controller is kept so the activity can later be taken through pause, stop, restart
        // and resume.
        ActivityController<HtMainActivity> c = Robolectric.buildActivity(HtMainActivity.class).setup();
        HtMainActivity a = c.get();
        footer(a, 1);
        AbsListView favs = (AbsListView) list(a, 1, R.id.gvMovieList);
        waitUntil(() -> favs.getCount() == 8);
        // The second favourites page is asked for while a measured, laid-out frame is in progress.
        frameWhileQueryRuns(a, favs, "moviefavoritelist", () -> scrollToEnd(favs));
        waitUntil(() -> favs.getCount() == 10);
        // The user opens a movie, takes it out of the favourites there and comes back.
        favs.performItemClick(null, 0, 0);
        // Removes the last favourite row, the one for movie 10.
        player.player.table("movie_favorite").remove(9);
        // Going back to this screen is expected to reload favourites from the first page: 8 rows,
        // with 影片9 first.
        c.pause().stop().restart().resume();
        waitUntil(() -> favs.getCount() == 8 && name(favs, 0).equals("影片9"));

        ((RadioGroup) tab(a, 1).getView().findViewById(R.id.status_radio_group)).getChildAt(1).performClick();
        AbsListView history = (AbsListView) list(a, 6, R.id.listView);
        waitUntil(() -> !tab(a, 6).isHidden() && history.getCount() == 8);
        // The history list pages the same way through the playtaskloglist request.
        frameWhileQueryRuns(a, history, "playtaskloglist", () -> scrollToEnd(history));
        // The second page adds one more history row, giving 9.
        waitUntil(() -> history.getCount() == 9);
    }

    @Test
    public void aFailedSearchIsToldOnceToTheMainScreenOpen() throws Exception {
        // Each run resets the toast count, sends SEARCH_SERVER_FAILURE to the push handler, and
        // expects exactly one toast with that text after the main looper idles.
        Runnable failed = () -> {
            ShadowToast.reset();
            Message.obtain(MyApplication.getPushHandler(), PushHandler.SEARCH_SERVER_FAILURE).sendToTarget();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, ShadowToast.shownToastCount());
            assertEquals("目前不在主机局域网内,只能管理公网影库", ShadowToast.getTextOfLatestToast());
        };
        // A process opens one of the two main screens: this library screen, or the imei one.
        ImeiMainActivity.mainActivity = null;
        start();
        failed.run();
        HtMainActivity.htMainActivity = null;
        AppStartTest.start();
        failed.run();
    }
}
