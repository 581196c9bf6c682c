/*
 * Download-list tests against the Android-mode player, which adds categories, and against a player
 * whose LAN address does not answer. They reuse DownloadTest's helpers: openDownloads goes from
 * the main screen to DownloadActivity, and waitUntil polls with the main looper idled. The list
 * loads five rows per page.
 */
package cn.com.peltetix.htapad;

import static cn.com.peltetix.htapad.DownloadTest.list;
import static cn.com.peltetix.htapad.DownloadTest.names;
import static cn.com.peltetix.htapad.DownloadTest.openDownloads;
import static cn.com.peltetix.htapad.DownloadTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.SearchView;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.peltetix.htapad.imeiPlayer.DownloadActivity;
import cn.com.peltetix.htapad.utils.Consts;
import standin.StandInPlayer;

/** Downloads on the Android player (newer, with categories) and offline. */
@RunWith(RobolectricTestRunner.class)
public class DownloadAndroidTest {

    /**
     * true starts the player in Android mode, as StandInPlayer(true) does in ConnectionTest.
     */
    @Rule
    public PlayerRule player = new PlayerRule(true);

    @Test
    public void categoryAndSearchNarrowTheCombinedList() throws Exception {
        DownloadActivity a = openDownloads().get();
        // The first page holds five rows.
        waitUntil(() -> names(a).size() == 5);
        RadioGroup cats = (RadioGroup) list(a).findViewById(R.id.availableCat_group);
        // The first list answer names the categories; the "all" button then shows them.
        ((RadioGroup) list(a).findViewById(R.id.status_radio_group)).getChildAt(0).performClick();
        // The category buttons appear only after the "all" view's answer has listed the
        // categories, which gives two buttons here.
        waitUntil(() -> cats.getVisibility() == View.VISIBLE && cats.getChildCount() == 2);
        // The second button selects a category. The list request for it carries stg_file_status=3,
        // the status sent for the "all" view.
        cats.getChildAt(1).performClick();
        waitUntil(() -> names(a).equals(List.of("海边小镇", "山间来信", "白色森林", "雪国旅人", "远山回声")));
        assertTrue(player.player.requests.toString().contains("stg_file_status=3&sn="));
        ((SearchView) list(a).findViewById(R.id.search)).setQuery("山", true);
        waitUntil(() -> names(a).equals(List.of("山间来信", "远山回声")));
        a.finish();
    }

    @Test
    public void offlineListComesFromTheInternetUrl() throws Exception {
        // The player's LAN address does not answer; the internet list URL kept from its guide does.
        MyApplication app = MyApplication.getInstance();
        // The guide is loaded while the player still answers, so its internet list URL is kept.
        app.loadGuide();
        // Port 1 is set both in memory and in the preferences, so DownloadActivity reads an
        // address that does not answer.
        app.serverIp = StandInPlayer.ADDRESS + ":1";
        app.mPref.edit().putString(Consts.SERVERIPKEY, app.serverIp).commit();
        DownloadActivity a = openDownloads().get();
        assertFalse(a.connectServer());
        // Offline, the first status button carries status 3, the same value the list request
        // sends.
        assertEquals(3, ((RadioGroup) list(a).findViewById(R.id.status_radio_group)).getChildAt(0).getTag());
        waitUntil(() -> names(a).size() == 5);
        // The list comes from the internet URL kept from the guide, asking for the first page of
        // five.
        assertTrue(player.player.requests.toString().contains("/movie/moviedownloadlist.php?page_size=5&page_no=1&stg_file_status=3"));
        a.finish();
    }
}
