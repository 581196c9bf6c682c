/*
 * Stand-in for the player's download pages (part of the home-theatre player, a device that is not
 * rebuilt here): the movie download list, adding, cancelling and deleting downloads, and the
 * speeds of the running ones, all computed from the "movie_download" records of data.xml.
 */
package standin;

import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DownloadPages {

    private static final Pattern MOVIE_ID = Pattern.compile("<movie_id>\\s*(\\d+)\\s*</movie_id>");

    private final StandInPlayer p;

    private DownloadPages(StandInPlayer p) {
        this.p = p;
    }

    public static void register(StandInPlayer p) {
        DownloadPages d = new DownloadPages(p);
        p.on("/movie/moviedownloadlist.php", d::list);
        p.on("/movie/moviedownload.php", d::download);
        p.on("/movie/moviedownloadstatus.php", d::status);
        // A movie the player only offers for download (not in its library) is described, and
        // deleted, by its download record; deleting a library movie also drops its download.
        StandInPlayer.Page movie = p.page("/movie/movie.php");
        p.on("/movie/movie.php", r -> {
            String id = r.param("movie_id");
            Map<String, String> rec = p.find("movie_download", "movie_id", id);
            if (rec != null && p.find("movie", "id", id) == null) {
                if (r.method.equals("DELETE")) {
                    p.table("movie_download").remove(rec);
                    return StandInPlayer.ok("");
                }
                Map<String, String> m = new java.util.LinkedHashMap<>();
                m.put("id", id);
                for (String f : new String[]{"name", "times", "directors", "actors", "big_poster", "area", "lang", "time_long"}) m.put(f, rec.get(f));
                m.put("movie_desc", rec.get("short_desc"));
                m.put("category", p.find("moviecat", "id", rec.get("cat")).get("name"));
                return StandInPlayer.ok(StandInPlayer.item("movie", m));
            }
            if (r.method.equals("DELETE") && id != null) {
                p.table("movie_download").removeIf(x -> id.equals(x.get("movie_id")));
            }
            return movie == null ? StandInPlayer.Answer.text(404, "no movie page") : movie.answer(r);
        });
    }

    /** One page of downloads of a status (0 downloading, 1 finished, 2 allowed, 3 all). */
    private StandInPlayer.Answer list(StandInPlayer.Request r) {
        int status = r.intParam("stg_file_status", 3);
        String search = r.param("search");
        // The other player takes the search in GB18030, the Android one in UTF-8.
        if (!p.androidServer && search != null) {
            for (String pair : r.query.split("&")) {
                if (pair.startsWith("search=")) search = URLDecoder.decode(pair.substring(7), Charset.forName("GB18030"));
            }
        }
        int cat = r.intParam("cat", 0);
        List<Map<String, String>> found = new ArrayList<>();
        synchronized (p.table("movie_download")) {
            for (Map<String, String> m : p.table("movie_download")) {
                if (status != 3 && !m.get("stg_file_status").equals(String.valueOf(status))) continue;
                if (search != null && !search.isEmpty() && !m.get("name").contains(search)) continue;
                if (cat > 0 && !String.valueOf(cat).equals(m.get("cat"))) continue;
                found.add(m);
            }
        }
        StandInPlayer.Answer answer = StandInPlayer.paged(r, found, "movie_download", 5);
        if (!p.androidServer) return answer;
        // The Android player also names the categories it offers.
        StringBuilder cats = new StringBuilder();
        for (Map<String, String> c : p.table("moviecat")) cats.append(StandInPlayer.item("moviecat", c));
        String xml = new String(answer.body, java.nio.charset.StandardCharsets.UTF_8);
        return StandInPlayer.Answer.xml(xml.replace("</response>", cats + "</response>"));
    }

    /** Add (POST xml, or GET movie_id on the Android player) or cancel (DELETE) a download. */
    private StandInPlayer.Answer download(StandInPlayer.Request r) {
        if (r.method.equals("DELETE")) {
            Map<String, String> m = r.param("hash") != null ? p.find("movie_download", "hash", r.param("hash"))
                    : p.find("movie_download", "movie_id", r.param("movie_id"));
            if (m == null || !m.get("stg_file_status").equals("0")) {
                return StandInPlayer.response(1, "没有该下载任务", "");
            }
            m.put("stg_file_status", "2");
            m.put("download_size", "0");
            m.put("speed", "0");
            return StandInPlayer.ok("");
        }
        String id = r.param("movie_id");
        if (r.param("xml") != null) {
            Matcher x = MOVIE_ID.matcher(r.param("xml"));
            id = x.find() ? x.group(1) : null;
        }
        Map<String, String> m = p.find("movie_download", "movie_id", id);
        if (m == null || !m.get("stg_file_status").equals("2")) {
            return StandInPlayer.response(1, "该影片不能下载", "");
        }
        m.put("stg_file_status", "0");
        m.put("down_type", "2");
        m.put("download_size", "0");
        m.put("hash", "h" + id);
        return StandInPlayer.ok("");
    }

    /** The running downloads' speeds in bytes per second, as JSON [{"hash":..,"speed":..}]. */
    private StandInPlayer.Answer status(StandInPlayer.Request r) {
        StringBuilder s = new StringBuilder("[");
        synchronized (p.table("movie_download")) {
            for (Map<String, String> m : p.table("movie_download")) {
                if (!m.get("stg_file_status").equals("0")) continue;
                if (s.length() > 1) s.append(',');
                s.append("{\"hash\":\"").append(m.get("hash")).append("\",\"speed\":")
                        .append(m.getOrDefault("speed", "0")).append('}');
            }
        }
        return StandInPlayer.Answer.json(s.append(']').toString());
    }
}
