/*
 * Starts HtMainActivity in the nobrand build with the player that PlayerRule holds, connects it,
 * waits until the library grid shows one entry for each row of the player's movie table, and saves
 * a screenshot.
 */
package cn.com.peltetix.htapad;

import static cn.com.peltetix.htapad.DownloadTest.waitUntil;
import static org.junit.Assert.assertTrue;

import android.widget.AbsListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import cn.com.peltetix.htapad.activity.HtMainActivity;

/** The nobrand build's start (mvn -Pnobrand): the launcher opens the movie library screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NobrandStartTest {

    @Rule
    public PlayerRule player = new PlayerRule();

    @Test
    public void launcherOpensLibraryScreenConnectedWithItsMovieList() throws Exception {
        HtMainActivity main = AppStartTest.start(HtMainActivity.class);
        assertTrue(main.connectServer());
        AbsListView grid = (AbsListView) LibraryTest.list(main, 0, R.id.gvMovieList);
        // The grid fills after connecting and not at once, so the test polls until the counts
        // match instead of asserting right away.
        waitUntil(() -> grid.getCount() == player.player.table("movie").size());
        AppStartTest.screenshot(main, "library.png");
    }
}
