/*
 * Stand-in for the home-theatre player, a device that is not rebuilt here: a small HTTP server on
 * this machine that lets the app's code run. It answers on the player's ports (Consts.HTTPPORT for
 * its pages and /control/*, Consts.NASPORT for /nas/* and /control/sendkey) from state loaded from
 * stubs/player/data.xml and kept in memory while it runs; every answer is computed from that state
 * and the request. It can play either kind of player: the Android one (guide URLs without a query
 * string) or the other one (guide URLs with ?stg_id=).
 *
 * Start it alone with: mvn -q test-compile exec:java -Dexec.mainClass=standin.StandInPlayer
 * [-Dexec.args=android]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class StandInPlayer {

    public static final int HTTP_PORT = 9999;
    public static final int NAS_PORT = 9998;
    /** 127.0.0.1 unless STANDIN_ADDRESS names another loopback address (one per parallel run). */
    public static final String ADDRESS = System.getenv().getOrDefault("STANDIN_ADDRESS", "127.0.0.1");

    /** One page of the player: computes the answer to a request. */
    public interface Page {
        Answer answer(Request request) throws Exception;
    }

    public static final class Request {
        public String method;
        public String path;
        /** The query as sent, still encoded (for a page that decodes a parameter itself). */
        public String query;
        /** Query and form parameters, decoded; a form's xml parameter holds the app's XML. */
        public final Map<String, String> params = new LinkedHashMap<>();
        public byte[] body;
        public Map<String, List<String>> headers;
        public String host;

        public String param(String name) {
            return params.get(name);
        }

        public int intParam(String name, int missing) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? missing : Integer.parseInt(v.trim());
        }
    }

    public static final class Answer {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Answer(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Answer xml(String xml) {
            return new Answer(200, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
        }

        public static Answer json(String json) {
            return new Answer(200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
        }

        public static Answer text(int status, String text) {
            return new Answer(status, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    public final boolean androidServer;
    /** The player's own settings: the data file's root attributes (sn, stg_id, brand_code, ...). */
    public final Map<String, String> settings = new ConcurrentHashMap<>();
    /** The player's records by kind (movie, simple_music, ...), each a map of field to value. */
    public final Map<String, List<Map<String, String>>> tables = new ConcurrentHashMap<>();
    /** Every request it got, as "METHOD /path?query body", for tests to read. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private final Map<String, Page> pages = new ConcurrentHashMap<>();
    private final List<HttpServer> servers = new ArrayList<>();
    private Announcer announcer;

    public StandInPlayer(boolean androidServer) {
        this.androidServer = androidServer;
        load(new File("stubs/player/data.xml"));
        on("/guide.php", this::guide);
        on("/control/status.php", this::status);
        MoviePages.register(this);
        HomePages.register(this);
        MusicPages.register(this);
        RemotePages.register(this);
        NasPages.register(this);
        LibraryPages.register(this);
        DownloadPages.register(this);
        SettingsPages.register(this);
    }

    public void on(String path, Page page) {
        pages.put(path, page);
    }

    /** The page registered for a path, or null (lets a page or a test wrap the page it replaces). */
    public Page page(String path) {
        return pages.get(path);
    }

    public StandInPlayer start() throws IOException {
        for (int port : new int[]{HTTP_PORT, NAS_PORT}) {
            HttpServer server = HttpServer.create(new InetSocketAddress(ADDRESS, port), 16);
            server.createContext("/", this::handle);
            server.start();
            servers.add(server);
        }
        announcer = new Announcer(ADDRESS, settings.get("sn"));
        return this;
    }

    public void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
        servers.clear();
        if (announcer != null) announcer.stop();
    }

    /** The records of a kind; the list is live, so pages change the player's state through it. */
    public List<Map<String, String>> table(String kind) {
        return tables.computeIfAbsent(kind, k -> Collections.synchronizedList(new ArrayList<>()));
    }

    /** The record of a kind whose field equals value, or null. */
    public Map<String, String> find(String kind, String field, String value) {
        synchronized (table(kind)) {
            for (Map<String, String> record : table(kind)) {
                if (value != null && value.equals(record.get(field))) {
                    return record;
                }
            }
        }
        return null;
    }

    /** An answer of the app's XML form: code 0 is success; items are already-written elements. */
    public static Answer response(int code, String message, String items) {
        return Answer.xml("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response code=\"" + code
                + "\" message=\"" + escape(message) + "\">" + items + "</response>");
    }

    public static Answer ok(String items) {
        return response(0, "", items);
    }

    /** One item element with a child element for each field. */
    public static String item(String tag, Map<String, String> fields) {
        StringBuilder s = new StringBuilder("<").append(tag).append(">");
        for (Map.Entry<String, String> f : fields.entrySet()) {
            s.append('<').append(f.getKey()).append('>').append(escape(f.getValue()))
                    .append("</").append(f.getKey()).append('>');
        }
        return s.append("</").append(tag).append(">").toString();
    }

    /**
     * One page of records as the app's list answers have it: a page element (page_no, page_size,
     * total_page, total_count), then an item element per record of that page.
     */
    public static Answer paged(Request request, List<Map<String, String>> records, String tag, int defaultSize) {
        int size = Math.max(1, request.intParam("page_size", defaultSize));
        int no = Math.max(1, request.intParam("page_no", 1));
        int total = records.size();
        Map<String, String> page = new LinkedHashMap<>();
        page.put("page_no", String.valueOf(no));
        page.put("page_size", String.valueOf(size));
        page.put("total_page", String.valueOf((total + size - 1) / size));
        page.put("total_count", String.valueOf(total));
        StringBuilder items = new StringBuilder(item("page", page));
        for (int i = (no - 1) * size; i < Math.min(total, no * size); i++) {
            items.append(item(tag, records.get(i)));
        }
        return ok(items.toString());
    }

    /** A page of the player as the guide names it: with ?stg_id= unless it is the Android player. */
    public String url(Request request, String path) {
        return "http://" + request.host + path + (androidServer ? "" : "?stg_id=" + settings.get("stg_id"));
    }

    public static String escape(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private Answer guide(Request r) {
        Map<String, String> g = new LinkedHashMap<>();
        // The Android player is the newer one: its downloads list has categories (version 36 on).
        g.put("ver", androidServer ? "36" : "35");
        g.put("stg_id", settings.get("stg_id"));
        g.put("sn", settings.get("sn"));
        g.put("brand_code", settings.get("brand_code"));
        g.put("nas", settings.get("nas"));
        String[][] urls = {
                {"home_url", "/home/home.php"},
                {"movie_url", "/movie/movie.php"},
                {"simple_movie_list_url", "/movie/simplemovielist.php"},
                {"movie_query_condition_url", "/movie/moviequerycondition.php"},
                {"movie_favorite_url", "/movie/moviefavorite.php"},
                {"movie_favorite_list_url", "/movie/moviefavoritelist.php"},
                {"movie_last_play_task_url", "/movie/movielastplaytask.php"},
                {"play_task_url", "/movie/playtask.php"},
                {"play_task_log_list_url", "/movie/playtaskloglist.php"},
                {"status_url", "/control/status.php"},
                {"stat_info_url", "/control/statinfo.php"},
                {"release_url", "/control/release.php"},
                {"ewatch_list_url", "/control/ewatchlist.php"},
                {"ewatch_status_url", "/control/ewatchstatus.php"},
                {"movie_download_list_url", "/movie/moviedownloadlist.php"},
                {"movie_download_url", "/movie/moviedownload.php"},
                {"connect_url", "/control/connect.php"},
                // The pages away from home: here the player's own address stands for its internet one.
                {"internet_movie_url", "/movie/movie.php"},
                {"internet_movie_download_url", "/movie/moviedownload.php"},
                {"internet_movie_download_list_url", "/movie/moviedownloadlist.php"},
        };
        for (String[] u : urls) {
            g.put(u[0], url(r, u[1]));
        }
        g.put("default_ewatch_status_id", settings.get("default_ewatch_status_id"));
        return ok(item("guide", g));
    }

    /** The play state: play_status 0 idle, 1 playing, 2 pausing, with the playing movie. */
    private Answer status(Request r) {
        Map<String, String> s = new LinkedHashMap<>();
        s.put("play_status", settings.getOrDefault("play_status", "0"));
        s.put("play_position", settings.getOrDefault("play_position", "0"));
        s.put("movie_id", settings.getOrDefault("play_movie_id", ""));
        s.put("movie_name", settings.getOrDefault("play_movie_name", ""));
        return ok(item("status", s));
    }

    private void handle(HttpExchange exchange) throws IOException {
        Request r = new Request();
        r.method = exchange.getRequestMethod();
        r.path = exchange.getRequestURI().getPath();
        r.query = exchange.getRequestURI().getRawQuery();
        r.headers = exchange.getRequestHeaders();
        r.host = exchange.getRequestHeaders().getFirst("Host");
        r.body = readAll(exchange.getRequestBody());
        parseParams(exchange.getRequestURI().getRawQuery(), r.params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseParams(new String(r.body, StandardCharsets.UTF_8), r.params);
        }
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(r.method + " " + r.path + (query == null ? "" : "?" + query)
                + (r.body.length > 0 && (type == null || !type.startsWith("multipart/")) ? " " + new String(r.body, StandardCharsets.UTF_8) : ""));
        Answer answer;
        Page page = pages.get(r.path);
        try {
            answer = page == null ? Answer.text(404, "no page " + r.path) : page.answer(r);
        } catch (Exception e) {
            answer = Answer.text(500, e.toString());
        }
        exchange.getResponseHeaders().set("Content-Type", answer.contentType);
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.body);
        }
    }

    static void parseParams(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        return bytes.toByteArray();
    }

    private void load(File file) {
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
            for (int i = 0; i < root.getAttributes().getLength(); i++) {
                Node a = root.getAttributes().item(i);
                settings.put(a.getNodeName(), a.getNodeValue());
            }
            for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n.getNodeType() != Node.ELEMENT_NODE) continue;
                Map<String, String> record = new LinkedHashMap<>();
                for (Node f = n.getFirstChild(); f != null; f = f.getNextSibling()) {
                    if (f.getNodeType() == Node.ELEMENT_NODE) record.put(f.getNodeName(), f.getTextContent());
                }
                table(n.getNodeName()).add(record);
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
    }

    public static void main(String[] args) throws Exception {
        boolean android = args.length > 0 && args[0].equals("android");
        new StandInPlayer(android).start();
        System.out.println("stand-in player on " + ADDRESS + ":" + HTTP_PORT + " and :" + NAS_PORT
                + (android ? " (Android player)" : "") + "; Ctrl-C stops it");
        Thread.currentThread().join();
    }
}
