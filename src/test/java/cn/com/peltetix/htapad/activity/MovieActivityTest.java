package cn.com.peltetix.htapad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.com.peltetix.htapad.MyApplication;
import cn.com.peltetix.htapad.PlayerRule;
import cn.com.peltetix.htapad.R;
import cn.com.peltetix.htapad.bean.Status;
import cn.com.peltetix.htapad.event.MessageEvent;
import standin.StandInPlayer;

/** MovieActivity against the stand-in player, opened with "movieId" as the app's lists open it. */
@RunWith(RobolectricTestRunner.class)
public class MovieActivityTest {

    @Rule
    public PlayerRule rule = new PlayerRule();

    private StandInPlayer player;
    private final List<MessageEvent> events = new ArrayList<>();

    @Before
    public void connect() {
        player = rule.player;
        assertEquals(0, MyApplication.getInstance().loadGuide().getCode());
        // Registering is what routes posted MessageEvents to onEvent. The default bus is shared,
        // so the matching unregister after each test keeps old instances from collecting events.
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(MessageEvent event) {
        events.add(event);
    }

    static void waitFor(BooleanSupplier done) throws Exception {
        // Up to 200 rounds of looper idle plus a 50 ms sleep, about 10 s in all, then one last
        // idle and an assertion, so a timeout fails the test instead of returning quietly.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    static MovieActivity open(int movieId) throws Exception {
        Intent intent = new Intent(MyApplication.getInstance(), MovieActivity.class);
        intent.putExtra("movieId", movieId);
        MovieActivity a = Robolectric.buildActivity(MovieActivity.class, intent).setup().get();
        waitFor(() -> a.findViewById(R.id.layoutWaitLoading).getVisibility() == View.GONE);
        return a;
    }

    static String text(MovieActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks a button, then OK in the confirm dialog it opens. */
    static void confirm(MovieActivity a, int button) {
        a.findViewById(button).performClick();
        // Which confirm dialog field is used depends on isMobile; in both, the OK button has the
        // id btnConfirmOk.
        android.app.Dialog d = a.isMobile() ? a.m_confirmDialog : a.confirmDialog;
        d.findViewById(R.id.btnConfirmOk).performClick();
    }

    @Test
    public void showsTheMovieWithItsPoster() throws Exception {
        MovieActivity a = open(1);
        assertEquals(View.VISIBLE, a.findViewById(R.id.layoutMain).getVisibility());
        assertEquals("星际远航", text(a, R.id.tvName));
        assertEquals("导演: 李明", text(a, R.id.tvDirectors));
        assertEquals("时长: 142分钟", text(a, R.id.tvTimeLong));
        assertNotNull(((ImageView) a.findViewById(R.id.ivPoster)).getDrawable());
        assertEquals("收藏", text(a, R.id.btnFavorite));
    }

    @Test
    public void playOnAChosenPlayerFromTheLastPositionThenReturnsTheResult() throws Exception {
        MovieActivity a = open(2);
        // Waits until both of the player's ewatch entries are loaded, since play then shows one
        // button per entry; the second is the bedroom player.
        waitFor(() -> a.ewatchSize == 2);
        a.findViewById(R.id.btnPlay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout ewatches = (LinearLayout) a.findViewById(R.id.layoutEwatchList);
        assertTrue(ewatches.isShown());
        Button bedroom = (Button) ewatches.getChildAt(1);
        assertEquals("卧室播放器", bedroom.getText().toString());
        bedroom.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.findViewById(R.id.btnPlayFromLast).isShown());
        // The resume point 0:30:00 is 30 minutes, so the POST body carries play_position 1800 in
        // seconds.
        assertEquals("从上次位置继续播放 (0:30:00)", text(a, R.id.btnPlayFromLast));
        a.findViewById(R.id.btnPlayFromLast).performClick();
        waitFor(a::isFinishing);
        // The space after "ewatch_status_id=2" makes sure the id is exactly 2, not 20 or 21.
        assertTrue(player.requests.stream().anyMatch(r -> r.startsWith("POST /movie/playtask.php?stg_id=1&ewatch_status_id=2 ")
                && r.contains("<play_position>1800</play_position>")));
        // After playing, the activity fetches status.php, and its result intent carries play task
        // id 2, enable true and a Status with play status 1.
        assertEquals("1", player.settings.get("play_status"));
        assertTrue(player.requests.stream().anyMatch(r -> r.startsWith("GET /control/status.php")));
        assertEquals("2", player.settings.get("play_movie_id"));
        assertEquals(256, shadowOf(a).getResultCode());
        assertEquals(2, shadowOf(a).getResultIntent().getIntExtra("play_task_id", 0));
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("enable", false));
        assertEquals(Integer.valueOf(1), ((Status) shadowOf(a).getResultIntent().getSerializableExtra("status")).getPlayStatus());
    }

    @Test
    public void failedPlayShowsTheErrorAndTryAgainPlaysAgain() throws Exception {
        MovieActivity a = open(1);
        waitFor(() -> a.ewatchSize == 2);
        a.findViewById(R.id.btnPlay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Map<String, String> livingRoom = player.find("ewatch", "id", "1");
        // Removing the living-room ewatch row (id 1) makes play fail; the same map is added back
        // before Try again, so the second attempt succeeds.
        player.table("ewatch").remove(livingRoom);
        ((LinearLayout) a.findViewById(R.id.layoutEwatchList)).getChildAt(0).performClick();
        waitFor(() -> a.findViewById(R.id.layoutError).getVisibility() == View.VISIBLE);
        assertEquals("播放电影失败", text(a, R.id.tvError));
        // getOrDefault is used because play_status may never have been set when no play succeeded.
        assertEquals("0", player.settings.getOrDefault("play_status", "0"));
        player.table("ewatch").add(livingRoom);
        a.findViewById(R.id.btnTryAgain).performClick();
        waitFor(a::isFinishing);
        assertEquals("1", player.settings.get("play_movie_id"));
        assertEquals(256, shadowOf(a).getResultCode());
    }

    @Test
    public void addsAndRemovesTheFavourite() throws Exception {
        MovieActivity a = open(1);
        confirm(a, R.id.btnFavorite);
        waitFor(() -> text(a, R.id.btnFavorite).equals("取消收藏"));
        assertNotNull(player.find("movie_favorite", "movie_id", "1"));
        confirm(a, R.id.btnFavorite);
        waitFor(() -> text(a, R.id.btnFavorite).equals("收藏"));
        assertNull(player.find("movie_favorite", "movie_id", "1"));
    }

    @Test
    public void deleteRemovesTheMovieAndPostsTheReload() throws Exception {
        MovieActivity a = open(3);
        confirm(a, R.id.btnDelete);
        waitFor(a::isFinishing);
        assertNull(player.find("movie", "id", "3"));
        // The first collected event has to be the movie-list reload posted by the delete.
        assertEquals(MessageEvent.MSG_RELOAD_MOVIELIST, events.get(0).msgid);
    }

    @Test
    public void unknownMovieShowsTheErrorWithItsMessage() throws Exception {
        // Id 999 has no movie row, so the error layout shows the message with the id in brackets,
        // and Try again stays visible.
        MovieActivity a = open(999);
        assertEquals(View.VISIBLE, a.findViewById(R.id.layoutError).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.layoutMain).getVisibility());
        assertEquals("影片不存在[999]", text(a, R.id.tvError));
        assertTrue(a.findViewById(R.id.btnTryAgain).isShown());
    }
}
