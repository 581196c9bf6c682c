/*
 * Part of the stand-in for the home-theatre player (see StandInPlayer): its home page, the
 * movies, recordings, newest songs and NAS photos the app's home tab shows.
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HomePages {

    /** How many of each kind the home page shows. */
    static final int HOME_SIZE = 8;

    public static void register(StandInPlayer p) {
        p.on("/home/home.php", r -> home(p));
    }

    /** The player's movies: its recordings are those of this category. */
    static StandInPlayer.Answer home(StandInPlayer p) {
        List<Map<String, String>> movies = new ArrayList<>();
        List<Map<String, String>> records = new ArrayList<>();
        synchronized (p.table("movie")) {
            for (Map<String, String> m : p.table("movie")) {
                ("录像".equals(m.get("category")) ? records : movies).add(m);
            }
        }
        StringBuilder items = new StringBuilder();
        items.append(items(movies, "simple_movie", "id", "name", "big_poster"));
        items.append(items(records, "simple_record", "id", "name", "big_poster"));
        items.append(items(p.table("song"), "simple_music", MusicPages.SONG_FIELDS));
        items.append(items(p.table("photo"), "simple_photo", "name", "thumb_url"));
        return StandInPlayer.ok(items.toString());
    }

    /** The first HOME_SIZE records as elements named tag, with the given fields only. */
    static String items(List<Map<String, String>> records, String tag, String... fields) {
        StringBuilder s = new StringBuilder();
        synchronized (records) {
            for (int i = 0; i < Math.min(HOME_SIZE, records.size()); i++) {
                s.append(StandInPlayer.item(tag, only(records.get(i), fields)));
            }
        }
        return s.toString();
    }

    static Map<String, String> only(Map<String, String> record, String... fields) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String f : fields) {
            if (record.containsKey(f)) m.put(f, record.get(f));
        }
        return m;
    }
}
