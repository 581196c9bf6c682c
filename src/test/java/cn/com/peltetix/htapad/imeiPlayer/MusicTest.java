/*
 * Drives the music tab through Robolectric against the player that PlayerRule serves, judging
 * paging, playback and song lists by the requests the player logged and the settings it stored.
 * Each test starts the app with AppStartTest.start and opens the tab through the footer grid. It
 * then waits with await until the fragment's lists hold their first pages. scrollToEnd keeps
 * selecting a grid's last item until the count stops growing, which is what makes further pages
 * load. Tests that change the player's tables do so before opening or before a reload, and that
 * order decides the counts they expect.
 */
package cn.com.peltetix.htapad.imeiPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.com.peltetix.htapad.AppStartTest;
import cn.com.peltetix.htapad.PlayerRule;
import cn.com.peltetix.htapad.R;
import cn.com.peltetix.htapad.imeiPlayer.fragment.MusicFragment;
import cn.com.peltetix.htapad.imeiPlayer.widget.PageGridView;
import standin.StandInPlayer;

/** The music tab: its four paged pages, playing a song, an album's or folder's song list. */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {

    /**
     * A fresh player for each test; the tests read and change its settings map, request log and
     * tables.
     */
    @Rule
    public PlayerRule player = new PlayerRule();

    /** Lets background work and the main looper run until cond holds (10 s at most). */
    public static void await(BooleanSupplier cond) throws Exception {
        // 200 rounds with a 50 ms sleep make the ten-second limit; the main looper is idled before
        // each check so posted UI updates have landed when cond is read.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            Thread.sleep(50);
        }
        // Reached only when cond never held in any of the 200 rounds.
        throw new AssertionError("timed out");
    }

    /** Opens the music tab from the footer, as a user does, once its pages have their first page. */
    private MusicFragment openMusic(ImeiMainActivity main) throws Exception {
        // With the player's data unchanged the favourite list holds three songs; a caller that
        // marks more favourites before opening passes its own count.
        return openMusic(main, 3);
    }

    private MusicFragment openMusic(ImeiMainActivity main, int favourites) throws Exception {
        GridView footer = (GridView) main.findViewById(R.id.footer_grid);
        // Footer position 1 opens the music tab, and the fragment is then looked up under tag "1".
        footer.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        MusicFragment music = (MusicFragment) main.getSupportFragmentManager().findFragmentByTag("1");
        // New songs and albums only need a first page of six, while folders and favourites must
        // match exactly, so any extra items fail the wait.
        await(() -> music.newMusic.size() >= 6 && music.albumMusics.size() >= 6
                && music.folderMusics.size() == 6 && music.favoriteMusic.size() == favourites);
        return music;
    }

    /** Scrolls a grid to its end until it loads no more; returns its item count. */
    private static int scrollToEnd(GridView grid) throws Exception {
        // -1 never equals a count, so the loop body runs at least once.
        int count = -1;
        while (count != grid.getCount()) {
            count = grid.getCount();
            // Selecting the last item is what prompts the grid to ask for its next page; ten
            // idle-and-sleep rounds, about half a second, let that page land before the count is
            // compared again.
            grid.setSelection(count - 1);
            for (int i = 0; i < 10; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
        }
        // Example: 25 new songs in pages of six give counts 6, 12, 18, 24 and 25, then one more
        // pass sees 25 again and the loop ends.
        return count;
    }

    private List<String> requests(String path) {
        synchronized (player.player.requests) {
            // Holds the request list's lock while streaming it, keeps only GET lines for this path
            // and strips the leading "GET ", so the results compare against a bare path and query.
            return player.player.requests.stream().filter(r -> r.startsWith("GET " + path))
                    .map(r -> r.substring(4)).collect(Collectors.toList());
        }
    }

    @Test
    public void pagesFillSixAtATimeAndLoadMoreAtTheirEnd() throws Exception {
        MusicFragment music = openMusic(AppStartTest.start());
        assertEquals(25, scrollToEnd(music.gvNewMusic));
        assertEquals("Song 25", music.newMusic.get(24).getSongName());
        // 25 songs take five pages of six (6+6+6+6+1); only type=0 requests are compared because
        // the other lists use the same path.
        assertEquals(List.of("/home/musiclist.php?page_size=6&page_no=1&type=0",
                "/home/musiclist.php?page_size=6&page_no=2&type=0",
                "/home/musiclist.php?page_size=6&page_no=3&type=0",
                "/home/musiclist.php?page_size=6&page_no=4&type=0",
                "/home/musiclist.php?page_size=6&page_no=5&type=0"),
                requests("/home/musiclist.php").stream().filter(r -> r.endsWith("type=0")).collect(Collectors.toList()));
        // Eight albums take two pages, so exactly two album requests are expected.
        assertEquals(8, scrollToEnd(music.gvAlbumMusic));
        assertEquals(2, requests("/home/albumlist.php").size());
        assertEquals("Album 8", music.albumMusics.get(7).getAlbumName());
    }

    @Test
    public void tappedSongPlaysFromItsList() throws Exception {
        MusicFragment music = openMusic(AppStartTest.start());
        // The fourth new song has id 4, and the new-songs list stores type "0" with path "0".
        music.gvNewMusic.performItemClick(null, 3, 3);
        await(() -> "4".equals(player.player.settings.get("play_song_id")));
        assertEquals("0", player.player.settings.get("play_music_type"));
        assertEquals("0", player.player.settings.get("play_music_path"));
        // The third favourite is song 17, and the favourites list stores type "2".
        music.gvFavoriteMusic.performItemClick(null, 2, 2);
        await(() -> "17".equals(player.player.settings.get("play_song_id")));
        assertEquals("2", player.player.settings.get("play_music_type"));
    }

    /**
     * Clicking an album or folder starts MusicListActivity instead of playing; the test builds
     * that activity from the intent Robolectric captured, because Robolectric does not launch it.
     */
    private MusicListActivity openList(ImeiMainActivity main, PageGridView grid, int position) throws Exception {
        grid.performItemClick(null, position, position);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MusicListActivity.class.getName(), intent.getComponent().getClassName());
        MusicListActivity list = Robolectric.buildActivity(MusicListActivity.class, intent).setup().get();
        // Waits for the list's first page of songs before the caller checks it.
        await(() -> list.songs.size() > 0);
        return list;
    }

    @Test
    public void albumAndFolderOpenTheirPagedSongListWhichPlaysAndGoesBack() throws Exception {
        ImeiMainActivity main = AppStartTest.start();
        MusicFragment music = openMusic(main);
        MusicListActivity album = openList(main, music.gvAlbumMusic, 1);
        // The second album holds four songs starting at Song 05, so its third song is id 7, stored
        // with type "1" and path "2".
        assertEquals(4, scrollToEnd(album.gvSongs));
        assertEquals("Song 05", album.songs.get(0).getSongName());
        album.gvSongs.performItemClick(null, 2, 2);
        await(() -> "7".equals(player.player.settings.get("play_song_id")));
        assertEquals("1", player.player.settings.get("play_music_type"));
        assertEquals("2", player.player.settings.get("play_music_path"));
        album.findViewById(R.id.iv_title_back).performClick();
        // isFinishing shows that the back button ended the activity.
        assertTrue(album.isFinishing());

        MusicListActivity folder = openList(main, music.gvFolderMusic, 1);
        // The second folder's three songs all fit on its first page, and it stores the folder's
        // path as the play path.
        assertEquals(3, folder.songs.size());
        assertEquals("Song 23", folder.songs.get(0).getSongName());
        folder.gvSongs.performItemClick(null, 2, 2);
        await(() -> "25".equals(player.player.settings.get("play_song_id")));
        assertEquals("/music/华语经典", player.player.settings.get("play_music_path"));
        folder = openList(main, music.gvFolderMusic, 0);
        // The first folder shows 20 songs at first and 22 after scrolling, so song lists page in
        // twenties, not sixes.
        assertEquals(20, folder.songs.size());
        assertEquals(22, scrollToEnd(folder.gvSongs));
        folder.onBackPressed();
        assertTrue(folder.isFinishing());
    }

    @Test
    public void selectingFavouritesAgainReloadsAllOfThemFromTheFirstPage() throws Exception {
        MusicFragment music = openMusic(AppStartTest.start());
        // Five more favourites on top of the three give eight, which is more than one page of six.
        for (String id : new String[]{"3", "4", "5", "6", "7"}) player.player.find("song", "song_id", id).put("favorite", "1");
        for (int round = 0; round < 2; round++) {
            // Switching to albums and back to favourites reloads the list; running two rounds
            // shows that each reload gives the same eight songs.
            music.getView().findViewById(R.id.radioAlbums).performClick();
            music.getView().findViewById(R.id.radioFavorite).performClick();
            await(() -> music.favoriteMusic.size() >= 6);
            assertEquals(8, scrollToEnd(music.gvFavoriteMusic));
            // The same fourth song in both rounds shows that a reload keeps the order.
            assertEquals("Song 05", music.favoriteMusic.get(3).getSongName());
        }
    }

    @Test
    public void anEmptyPageAfterFullOnesEndsPaging() throws Exception {
        // Three favourites marked before opening make six, exactly one full page, so page 2 must
        // be asked for and comes back empty.
        for (String id : new String[]{"3", "4", "5"}) player.player.find("song", "song_id", id).put("favorite", "1");
        MusicFragment music = openMusic(AppStartTest.start(), 6);
        music.getView().findViewById(R.id.radioFavorite).performClick();
        assertEquals(6, scrollToEnd(music.gvFavoriteMusic));
        // A second scroll must not ask for page 2 again, because the empty answer ended paging.
        assertEquals(6, scrollToEnd(music.gvFavoriteMusic));
        List<String> fav = requests("/home/musiclist.php").stream().filter(r -> r.endsWith("type=2")).collect(Collectors.toList());
        assertEquals("/home/musiclist.php?page_size=6&page_no=2&type=2", fav.get(fav.size() - 1));
        assertEquals(1, fav.stream().filter(r -> r.contains("page_no=2")).count());
    }

    @Test
    public void pagesReachTheirListsOnTheMainThread() throws Exception {
        StandInPlayer.Page songs = player.player.page("/home/musiclist.php");
        // Each music-list answer is delayed 300 ms by the player, so a list filled off the main
        // thread would already show items during the sleep below.
        player.player.on("/home/musiclist.php", r -> { Thread.sleep(300); return songs.answer(r); });
        ImeiMainActivity main = AppStartTest.start();
        ((GridView) main.findViewById(R.id.footer_grid)).performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        MusicFragment music = (MusicFragment) main.getSupportFragmentManager().findFragmentByTag("1");
        // The main looper is not idled here, so anything posted to it stays queued, and the lists
        // must still be empty afterwards.
        Thread.sleep(1500);
        assertEquals(0, music.newMusic.size() + music.favoriteMusic.size());
        await(() -> music.newMusic.size() >= 6 && music.favoriteMusic.size() == 3 && music.folderMusics.size() == 6);
        music.gvFolderMusic.performItemClick(null, 0, 0);
        // Built by hand rather than with openList, whose await would idle the looper.
        MusicListActivity folder = Robolectric.buildActivity(MusicListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Thread.sleep(1000);
        // No songs yet, for the same reason: the folder's answer reaches the list only through the
        // main looper.
        assertEquals(0, folder.songs.size());
        await(() -> folder.songs.size() == 20);
    }

    @Test
    public void favouritesChosenTwiceQuicklyListEachSongOnce() throws Exception {
        MusicFragment music = openMusic(AppStartTest.start());
        // Favourites, albums, favourites in quick succession start two favourite reloads that
        // overlap; with the load made on opening, that makes three page-1 favourite requests.
        for (int id : new int[]{R.id.radioFavorite, R.id.radioAlbums, R.id.radioFavorite}) music.getView().findViewById(id).performClick();
        await(() -> requests("/home/musiclist.php").stream().filter(r -> r.endsWith("page_no=1&type=2")).count() == 3);
        // Gives a late answer from the earlier reload time to arrive, so a second copy of the list
        // would show up in the count.
        Thread.sleep(500);
        await(() -> music.favoriteMusic.size() >= 3);
        // Exactly three, each favourite listed once.
        assertEquals(3, music.favoriteMusic.size());
    }

    @Test
    public void aFolderWhosePathHasSpacesAndAnAmpersandListsItsSongs() throws Exception {
        for (String kind : new String[]{"folder", "song"}) {
            // folder_path is changed in both the folder and song tables so the folder still
            // matches its songs; the space and ampersand must reach the player intact for the
            // folder's 20 songs to come back.
            for (Map<String, String> row : player.player.table(kind)) row.replace("folder_path", "/music/pop", "/music/Rock & Pop");
        }
        ImeiMainActivity main = AppStartTest.start();
        MusicListActivity folder = openList(main, openMusic(main).gvFolderMusic, 0);
        assertEquals(20, folder.songs.size());
    }
}
