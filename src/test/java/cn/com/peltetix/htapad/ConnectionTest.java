/*
 * Tests of the app's connection to a StandInPlayer, which PlayerRule provides at
 * ADDRESS:HTTP_PORT. They cover connecting through the saved address, the Android player variant
 * with its push id, discovery, refreshing a stale address, and the error codes XMLDataGetter
 * returns. Tests that need no player, or a different one, stop player.player first.
 * MyApplication.isAndroidServer is static, so the test that sets it resets it in a finally block.
 */
package cn.com.peltetix.htapad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import cn.com.peltetix.htapad.bean.BaseReturn;
import cn.com.peltetix.htapad.http.XMLDataGetter;
import cn.com.peltetix.htapad.imeiPlayer.ImeiMainActivity;
import cn.com.peltetix.htapad.imeiPlayer.MusicTest;
import cn.com.peltetix.htapad.imeiPlayer.fragment.HomeFragment;
import cn.com.peltetix.htapad.utils.Consts;
import standin.StandInPlayer;

/** The player's connection: guide, discovery and the requests' error paths. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConnectionTest {

    /**
     * The host:port form that the app stores and compares.
     */
    static final String PLAYER = StandInPlayer.ADDRESS + ":" + StandInPlayer.HTTP_PORT;

    /**
     * JUnit applies this rule around each test; its player field is the running player that the
     * tests reconfigure or stop.
     */
    @Rule
    public PlayerRule player = new PlayerRule();

    /**
     * The application instance Robolectric created for this test.
     */
    MyApplication app = MyApplication.getInstance();

    @Test
    public void savedPlayerAddressOpensMainScreenConnected() throws Exception {
        ImeiMainActivity main = AppStartTest.start();
        assertTrue(main.connectServer());
        // Connecting loads the player's guide, whose movie URL ends with this path.
        assertTrue(MyApplication.getInstance().guide.getMovieUrl().endsWith("/movie/movie.php?stg_id=1"));
        assertFalse(MyApplication.isAndroidServer);
        // The serial number and player id are the ones the test player gives.
        assertEquals("HT2024000123", app.getSn());
        assertEquals(Integer.valueOf(1), app.playerId);
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("0");
        // The home tab loads its photo list in the background, so the test waits for the single
        // photo before taking the screenshot.
        MusicTest.await(() -> home.photoListAdapter.getCount() == 1);
        AppStartTest.screenshot(main, "screen.png");

        // finishAllActivities reaches the main screen too.
        app.finishAllActivities();
        assertTrue(main.isFinishing());
    }

    @Test
    public void androidPlayerIsToldAndGetsThePushIdInItsFormAfterASlowGuide() throws Exception {
        // The default player is stopped so that only the Android-mode player started next answers.
        player.player.stop();
        StandInPlayer android = new StandInPlayer(true).start();
        StandInPlayer.Page guide = android.page("/guide.php");
        // The guide answer is held back 1.5 s, so the push id is ready before the guide arrives.
        // The id must still reach the player's settings afterwards.
        android.on("/guide.php", r -> {
            Thread.sleep(1500); // the push service answers first
            return guide.answer(r);
        });
        try {
            assertTrue(AppStartTest.start().connectServer());
            assertTrue(MyApplication.isAndroidServer);
            // xiaomiSn is private, so it is read by reflection.
            String id = ReflectionHelpers.getField(app, "xiaomiSn");
            MusicTest.await(() -> id.equals(android.settings.get("xiaomi_sn")));
            // The Android player is never sent the connect POST the other player gets.
            assertFalse(android.requests.toString().contains("POST /control/connect"));
        } finally {
            android.stop();
            MyApplication.isAndroidServer = false; // a static: the next tests share this sandbox
        }
    }

    @Test
    public void discoveryListsThePlayer() {
        // With one player found, the list string is just its address and port, and the same string
        // is saved under SERVERLISTKEY.
        assertEquals(PLAYER, app.getServerList());
        assertEquals(PLAYER, app.mPref.getString(Consts.SERVERLISTKEY, null));
        // serverList maps each found address to its serial number.
        assertEquals("HT2024000123", app.serverList.get(StandInPlayer.ADDRESS));
    }

    @Test
    public void refreshFindsThePlayerWhenTheSavedAddressIsGone() {
        // Port 1 on the player's host does not answer, so the saved address looks gone.
        app.serverIp = StandInPlayer.ADDRESS + ":1";
        // The search finds the player again, then saves its address, marks the app connected and
        // reloads the guide from it.
        assertEquals(BaseReturn.SUCCESS, app.searchServer(1000, 1000).getCode());
        assertEquals(PLAYER, app.serverIp);
        assertEquals(PLAYER, app.mPref.getString(Consts.SERVERIPKEY, null));
        assertTrue(app.getConnectFlag());
        assertTrue(app.guide.getStatusUrl().startsWith("http://" + PLAYER + "/"));
    }

    @Test
    public void refreshFailsWithoutAPlayer() {
        player.player.stop();
        assertNotEquals(BaseReturn.SUCCESS, app.searchServer(1000, 1000).getCode());
        // When nothing is found, an empty list string is saved.
        assertEquals("", app.mPref.getString(Consts.SERVERLISTKEY, null));
    }

    @Test
    public void requestErrorPaths() {
        // Each route gives one bad answer: plain text, XML without a code, and a response with
        // code 3 and a message.
        player.player.on("/plain.php", r -> StandInPlayer.Answer.text(200, "busy"));
        player.player.on("/nocode.php", r -> StandInPlayer.Answer.xml("<response message=\"\"/>"));
        player.player.on("/refused.php", r -> StandInPlayer.response(3, "no such movie", ""));
        String url = "http://" + PLAYER;
        assertEquals(BaseReturn.BAD_ANSWER, XMLDataGetter.doGetHttpRequest(url + "/plain.php").getCode());
        assertEquals(BaseReturn.BAD_ANSWER, XMLDataGetter.doGetHttpRequest(url + "/nocode.php").getCode());
        // A code other than success, together with its message, comes back as the player sent it.
        BaseReturn refused = XMLDataGetter.doHttpRequest(url + "/refused.php", "xml=<a/>", "POST");
        assertEquals(3, refused.getCode());
        assertEquals("no such movie", refused.getMessage());
        player.player.stop();
        // Once the player is stopped, a request fails with NETWORK_ERROR rather than BAD_ANSWER.
        assertEquals(BaseReturn.NETWORK_ERROR, XMLDataGetter.doGetHttpRequest(url + "/guide.php").getCode());
    }
}
