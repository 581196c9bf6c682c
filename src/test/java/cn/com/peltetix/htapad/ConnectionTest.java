package cn.com.peltetix.htapad;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.peltetix.htapad.imeiPlayer.ImeiMainActivity;

/** The player's connection: guide, discovery and the requests' error paths. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

    @Rule
    public PlayerRule player = new PlayerRule();

    @Test
    public void savedPlayerAddressOpensMainScreenConnected() throws Exception {
        ImeiMainActivity main = AppStartTest.start();
        assertTrue(main.connectServer());
        assertTrue(MyApplication.getInstance().guide.getMovieUrl().endsWith("/movie/movie.php?stg_id=1"));
        assertFalse(MyApplication.isAndroidServer);
    }
}
