package cn.com.peltetix.htapad.activity;

import static cn.com.peltetix.htapad.activity.MovieActivityTest.confirm;
import static cn.com.peltetix.htapad.activity.MovieActivityTest.open;
import static cn.com.peltetix.htapad.activity.MovieActivityTest.text;
import static cn.com.peltetix.htapad.activity.MovieActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.peltetix.htapad.MyApplication;
import cn.com.peltetix.htapad.PlayerRule;
import cn.com.peltetix.htapad.R;
import standin.StandInPlayer;

/** MovieActivity's requests in the Android player's forms (query strings, favourite id = movie id). */
@RunWith(RobolectricTestRunner.class)
public class MovieActivityAndroidPlayerTest {

    @Rule
    public PlayerRule rule = new PlayerRule(true);

    @Test
    public void favouriteAndPlayOnTheAndroidPlayer() throws Exception {
        StandInPlayer player = rule.player;
        MyApplication.getInstance().loadGuide();
        assertTrue(MyApplication.isAndroidServer);
        MovieActivity a = open(2);
        confirm(a, R.id.btnFavorite);
        waitFor(() -> text(a, R.id.btnFavorite).equals("取消收藏"));
        // In this form the favourite row's id equals the movie id, so the row for movie 2 has id
        // "2".
        assertEquals("2", player.find("movie_favorite", "movie_id", "2").get("id"));
        confirm(a, R.id.btnFavorite);
        waitFor(() -> text(a, R.id.btnFavorite).equals("收藏"));
        assertNull(player.find("movie_favorite", "movie_id", "2"));

        // Play here does not ask the user to choose a player: it sends a GET to playtask.php with
        // position 0, then the activity finishes with result code 256.
        a.findViewById(R.id.btnPlay).performClick();
        waitFor(a::isFinishing);
        assertTrue(player.requests.contains("GET /movie/playtask.php?id=2&play_position=0"));
        assertEquals("2", player.settings.get("play_movie_id"));
        assertEquals(256, shadowOf(a).getResultCode());
    }
}
