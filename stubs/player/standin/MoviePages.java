/*
 * Stand-in for the home-theatre player's movie-detail pages: a movie and its poster,
 * deleting it, play tasks (which start the player playing), the movie's last play task,
 * favourites and the list of players (ewatch). State lives in the StandInPlayer's tables:
 * movie, play_task, movie_favorite, ewatch.
 */
package standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import standin.StandInPlayer.Answer;
import standin.StandInPlayer.Request;

public class MoviePages {

    public static void register(StandInPlayer p) {
        MoviePages pages = new MoviePages(p);
        p.on("/movie/movie.php", pages::movie);
        p.on("/movie/poster.php", pages::poster);
        p.on("/movie/playtask.php", pages::playTask);
        p.on("/movie/movielastplaytask.php", pages::lastPlayTask);
        p.on("/movie/moviefavorite.php", pages::movieFavorite);
        p.on("/control/ewatchlist.php", pages::ewatchList);
    }

    private final StandInPlayer p;

    private MoviePages(StandInPlayer p) {
        this.p = p;
    }

    /** GET: the movie by movie_id, its poster URL made absolute and its favourite id; DELETE: removes it. */
    private Answer movie(Request r) {
        String id = r.param("movie_id");
        Map<String, String> movie = p.find("movie", "id", id);
        if (movie == null) {
            return StandInPlayer.response(1, "影片不存在[" + id + "]", "");
        }
        if (r.method.equals("DELETE")) {
            p.table("movie").remove(movie);
            p.table("movie_favorite").removeIf(f -> id.equals(f.get("movie_id")));
            return StandInPlayer.ok("");
        }
        Map<String, String> m = new LinkedHashMap<>(movie);
        if (!movie.getOrDefault("big_poster", "").isEmpty()) {
            m.put("big_poster", "http://" + r.host + movie.get("big_poster"));
        }
        Map<String, String> favorite = p.find("movie_favorite", "movie_id", id);
        m.put("movie_favorite_id", favorite == null ? "0" : favorite.get("id"));
        return StandInPlayer.ok(StandInPlayer.item("movie", m));
    }

    /** A small PNG poster for movie_id, coloured after the movie. */
    private Answer poster(Request r) throws Exception {
        int id = r.intParam("movie_id", 0);
        BufferedImage image = new BufferedImage(40, 60, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((id * 0.17f) % 1f, 0.6f, 0.8f);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new Answer(200, "image/png", png.toByteArray());
    }

    /**
     * Creates a play task: the other player POSTs xml=&lt;play_task&gt; (movie_id, file_id,
     * play_position) with ewatch_status_id in the URL; the Android player GETs id and
     * play_position. The player then plays that movie from that position.
     */
    private Answer playTask(Request r) throws Exception {
        Map<String, String> task = new LinkedHashMap<>();
        if (r.param("xml") != null) {
            Element x = xml(r.param("xml"));
            String ewatch = r.param("ewatch_status_id");
            if (p.find("ewatch", "id", ewatch) == null) {
                return StandInPlayer.response(1, "播放器不存在[" + ewatch + "]", "");
            }
            task.put("movie_id", field(x, "movie_id"));
            task.put("file_id", field(x, "file_id"));
            task.put("play_position", field(x, "play_position"));
            task.put("ewatch_status_id", ewatch);
        } else {
            task.put("movie_id", r.param("id"));
            task.put("file_id", "0");
            task.put("play_position", String.valueOf(r.intParam("play_position", 0)));
        }
        Map<String, String> movie = p.find("movie", "id", task.get("movie_id"));
        if (movie == null) {
            return StandInPlayer.response(1, "影片不存在[" + task.get("movie_id") + "]", "");
        }
        List<Map<String, String>> tasks = p.table("play_task");
        synchronized (tasks) {
            task.put("id", String.valueOf(nextId(tasks)));
            tasks.add(task);
        }
        p.settings.put("play_status", "1");
        p.settings.put("play_position", task.get("play_position"));
        p.settings.put("play_movie_id", movie.get("id"));
        p.settings.put("play_movie_name", movie.get("name"));
        return StandInPlayer.ok(StandInPlayer.item("play_task", task));
    }

    /** The movie's newest play task, or an error when it was never played. */
    private Answer lastPlayTask(Request r) {
        String id = r.param("movie_id");
        Map<String, String> last = null;
        synchronized (p.table("play_task")) {
            for (Map<String, String> t : p.table("play_task")) {
                if (t.get("movie_id").equals(id)) last = t;
            }
        }
        return last == null ? StandInPlayer.response(1, "没有播放记录", "")
                : StandInPlayer.ok(StandInPlayer.item("play_task", last));
    }

    /**
     * Adds a favourite (POST xml=&lt;movie_favorite&gt;&lt;movie_id&gt;, or the Android player's
     * GET ?movie_id=) or removes one (DELETE ?movie_favorite_id=, which on the Android player is the
     * movie id: there a favourite's id is its movie's).
     */
    private Answer movieFavorite(Request r) throws Exception {
        List<Map<String, String>> favorites = p.table("movie_favorite");
        if (r.method.equals("DELETE")) {
            String id = r.param("movie_favorite_id");
            boolean removed = favorites.removeIf(f -> id.equals(f.get(p.androidServer ? "movie_id" : "id")));
            return removed ? StandInPlayer.ok("") : StandInPlayer.response(1, "收藏不存在[" + id + "]", "");
        }
        String movieId = r.param("xml") != null ? field(xml(r.param("xml")), "movie_id") : r.param("movie_id");
        if (p.find("movie", "id", movieId) == null) {
            return StandInPlayer.response(1, "影片不存在[" + movieId + "]", "");
        }
        Map<String, String> favorite;
        synchronized (favorites) {
            favorite = p.find("movie_favorite", "movie_id", movieId);
            if (favorite == null) {
                favorite = new LinkedHashMap<>();
                favorite.put("id", p.androidServer ? movieId : String.valueOf(nextId(favorites)));
                favorite.put("movie_id", movieId);
                favorite.put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                favorites.add(favorite);
            }
        }
        return StandInPlayer.ok(StandInPlayer.item("movie_favorite", favorite));
    }

    /** The players (ewatch records). */
    private Answer ewatchList(Request r) {
        StringBuilder items = new StringBuilder();
        synchronized (p.table("ewatch")) {
            for (Map<String, String> e : p.table("ewatch")) {
                items.append(StandInPlayer.item("ewatch", e));
            }
        }
        return StandInPlayer.ok(items.toString());
    }

    private static int nextId(List<Map<String, String>> records) {
        int max = 0;
        for (Map<String, String> rec : records) {
            max = Math.max(max, Integer.parseInt(rec.get("id")));
        }
        return max + 1;
    }

    /** The app's XML form parameter (declared gbk, sent as text). */
    private static Element xml(String text) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(text))).getDocumentElement();
    }

    private static String field(Element e, String name) {
        return e.getElementsByTagName(name).item(0).getTextContent().trim();
    }
}
