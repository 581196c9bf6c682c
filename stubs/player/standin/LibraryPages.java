/*
 * Stand-in for the player's movie library pages (part of the home-theatre player, a device that is
 * not rebuilt here): the movie list with its search, the favourites list, the play history and the
 * connect page the app reports its push id to. Lists read the "movie", "movie_favorite" and
 * "play_task_log" records; a favourite or log entry without the movie's fields takes them from
 * its movie.
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LibraryPages {

    private static final Pattern XIAOMI_SN = Pattern.compile("<xiaomi_sn>\\s*([^<]*?)\\s*</xiaomi_sn>");

    private final StandInPlayer p;

    private LibraryPages(StandInPlayer p) {
        this.p = p;
    }

    public static void register(StandInPlayer p) {
        LibraryPages l = new LibraryPages(p);
        p.on("/movie/simplemovielist.php", l::movies);
        p.on("/movie/moviefavoritelist.php", l::favorites);
        p.on("/movie/playtaskloglist.php", r -> StandInPlayer.paged(r, l.withMovie("play_task_log"), "play_task_log", 8));
        p.on("/control/connect.php", l::connect);
    }

    /** One page of the movies whose name holds the search. */
    private StandInPlayer.Answer movies(StandInPlayer.Request r) {
        String search = r.param("search");
        List<Map<String, String>> found = new ArrayList<>();
        synchronized (p.table("movie")) {
            for (Map<String, String> m : p.table("movie")) {
                if (search == null || search.isEmpty() || m.getOrDefault("name", "").contains(search)) found.add(m);
            }
        }
        return StandInPlayer.paged(r, found, "simple_movie", 12);
    }

    /** The favourites, each poster a full URL on this player (the app loads it as it is). */
    private StandInPlayer.Answer favorites(StandInPlayer.Request r) {
        List<Map<String, String>> list = withMovie("movie_favorite");
        for (Map<String, String> f : list) {
            if (!f.getOrDefault("big_poster", "").isEmpty()) f.put("big_poster", "http://" + r.host + f.get("big_poster"));
        }
        return StandInPlayer.paged(r, list, "movie_favorite", 8);
    }

    /** The records of a kind, each completed with its movie's fields, newest first. */
    private List<Map<String, String>> withMovie(String kind) {
        List<Map<String, String>> list = new ArrayList<>();
        synchronized (p.table(kind)) {
            for (Map<String, String> record : p.table(kind)) {
                Map<String, String> full = new LinkedHashMap<>();
                Map<String, String> movie = p.find("movie", "id", record.get("movie_id"));
                if (movie != null) {
                    for (String f : new String[]{"name", "short_desc", "times", "directors", "actors", "big_poster"}) {
                        if (movie.get(f) != null) full.put(f, movie.get(f));
                    }
                }
                full.putAll(record);
                list.add(0, full);
            }
        }
        return list;
    }

    /** The app reports the id the push service gave it, in this player's form only: xml on the other player, a query on Android. */
    private StandInPlayer.Answer connect(StandInPlayer.Request r) {
        String id = p.androidServer ? r.param("xiaomi_sn") : null;
        if (!p.androidServer && r.param("xml") != null) {
            Matcher x = XIAOMI_SN.matcher(r.param("xml"));
            id = x.find() ? x.group(1) : null;
        }
        if (id == null || id.isEmpty()) return StandInPlayer.response(1, "no xiaomi_sn", "");
        p.settings.put("xiaomi_sn", id);
        return StandInPlayer.ok("");
    }
}
