package cn.com.peltetix.htapad.imeiPlayer;

import static cn.com.peltetix.htapad.imeiPlayer.MusicTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.peltetix.htapad.AppStartTest;
import cn.com.peltetix.htapad.MyApplication;
import cn.com.peltetix.htapad.PlayerRule;
import cn.com.peltetix.htapad.R;
import cn.com.peltetix.htapad.activity.MovieActivity;
import cn.com.peltetix.htapad.imeiPlayer.fragment.HomeFragment;
import cn.com.peltetix.htapad.imeiPlayer.fragment.NASFragment;
import cn.com.peltetix.htapad.imeiPlayer.fragment.NASLoginActivity;
import cn.com.peltetix.htapad.utils.MyDBHelper;
import cn.com.peltetix.htapad.utils.VV8Utils;
import standin.StandInPlayer;

/** The home tab: the player's home page, the download banner, taps on its tiles, the NAS login. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Rule
    public PlayerRule player = new PlayerRule();

    private ImeiMainActivity main;

    /** Starts the app, which opens on the home tab, and waits for the player's home page. */
    private HomeFragment openHome() throws Exception {
        main = AppStartTest.start();
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("0");
        // One photo in the adapter is used as the readiness signal before any other grid is
        // checked.
        await(() -> home.photoListAdapter.getCount() == 1);
        return home;
    }

    private GridView grid(HomeFragment home, int id) {
        return (GridView) home.getView().findViewById(id);
    }

    /**
     * Inserts a row into the download list table with MyDBHelper and closes the database; it must
     * run before openHome so that home reads the row.
     */
    private static void downloaded(int id, String name, long time) {
        ContentValues row = new ContentValues();
        row.put("mov_id", id);
        row.put("mov_name", name);
        row.put("down_time", time);
        SQLiteDatabase db = new MyDBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        db.insert(MyDBHelper.TB_DOWNLIST, null, row);
        db.close();
    }

    @Test
    public void homeShowsThePlayersMoviesRecordingsMusicPhotosAndLastDownload() throws Exception {
        // The down_time values are 1000 and 2000, so the banner names the later one, "New Film".
        downloaded(7, "Old Film", 1000L);
        downloaded(8, "New Film", 2000L);
        HomeFragment home = openHome();
        assertEquals(3, grid(home, R.id.gv_home_movie_list).getCount());
        assertEquals("海边的夏天", home.movieListAdapter.getItem(1).getName());
        assertEquals("Football Final", home.recordListAdapter.getItem(1).getName());
        // The music grid holds 8 songs, so index 7 is the last one, "Song 08".
        assertEquals(8, grid(home, R.id.gv_home_music).getCount());
        assertEquals("Song 08", home.musicListAdapter.getItem(7).getSongName());
        assertEquals("beach.png", home.photoListAdapter.getItem(0).getName());
        assertTrue(home.tvPushMessage.getText().toString().contains("《New Film》下载完成"));
    }

    @Test
    public void tappedMovieOrRecordingOpensMovieActivityWithItsId() throws Exception {
        HomeFragment home = openHome();
        // The movie tile at position 1 opens movie id 2 and recording 0 opens id 201, both read
        // back as Integer extras.
        grid(home, R.id.gv_home_movie_list).performItemClick(null, 1, 1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MovieActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Integer.valueOf(2), intent.getSerializableExtra("movieId"));
        grid(home, R.id.gv_home_record_list).performItemClick(null, 0, 0);
        assertEquals(Integer.valueOf(201), shadowOf(main).getNextStartedActivity().getSerializableExtra("movieId"));
    }

    @Test
    public void tappedMusicTilePlaysTheSong() throws Exception {
        HomeFragment home = openHome();
        grid(home, R.id.gv_home_music).performItemClick(null, 2, 2);
        // Tapping music tile 2 makes the player store song id 3 with music type 0.
        await(() -> "3".equals(player.player.settings.get("play_song_id")));
        assertEquals("0", player.player.settings.get("play_music_type"));
    }

    @Test
    public void loginTextWithoutSavedPassOpensNasLoginAndItsLoginShowsOnHome() throws Exception {
        HomeFragment home = openHome();
        assertEquals("马上登录", home.tv_login.getText().toString());
        home.tv_login.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(NASLoginActivity.class.getName(), intent.getComponent().getClassName());
        // The login screen gets the player's NAS address, ADDRESS plus NAS_PORT, in its "ip"
        // extra.
        assertEquals(StandInPlayer.ADDRESS + ":" + StandInPlayer.NAS_PORT, intent.getStringExtra("ip"));

        NASLoginActivity screen = Robolectric.buildActivity(NASLoginActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.et_nas_pass)).setText("nas1234");
        screen.findViewById(R.id.btn_nas_login).performClick();
        await(screen::isFinishing);
        // The test hands the login screen's result code and intent to the main activity with
        // receiveResult, because the two activities were built separately.
        shadowOf(main).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        await(() -> "已登录".equals(home.tv_login.getText().toString()));
        List<Map<String, String>> tokens = player.player.table("nas_token");
        // The photo adapter must hold the newest token that the player issued.
        assertEquals(tokens.get(tokens.size() - 1).get("token"), home.photoListAdapter.token);
    }

    @Test
    public void loginTextLogsInWithASavedPassAndAWrongOneIsForgotten() throws Exception {
        // The wrong pass is saved before start, so home tries it at once; once it is rejected the
        // saved pass is cleared and the label stays "马上登录".
        MyApplication.getInstance().mPref.edit().putString(NASFragment.NASUSER_PASSKEY, "wrong").commit();
        HomeFragment home = openHome();
        await(() -> MyApplication.getInstance().mPref.getString(NASFragment.NASUSER_PASSKEY, "").isEmpty());
        assertEquals("马上登录", home.tv_login.getText().toString());
        // The saved pass is the MD5Helper hash that the player accepts, so tapping the label logs
        // in directly and starts no activity; the token checked is the first in nas_token.
        MyApplication.getInstance().mPref.edit().putString(NASFragment.NASUSER_PASSKEY, VV8Utils.MD5Helper("nas1234NAS_SECRET_PLACEHOLDER")).commit();
        home.tv_login.performClick();
        await(() -> "已登录".equals(home.tv_login.getText().toString()));
        assertEquals(player.player.table("nas_token").get(0).get("token"), home.photoListAdapter.token);
        assertTrue(shadowOf(main).getNextStartedActivity() == null);
    }
}
