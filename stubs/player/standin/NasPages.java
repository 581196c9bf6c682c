/*
 * The stand-in player's NAS: the /nas/* pages on its NAS port over a folder on disk, a
 * copy of stubs/player/nas made when the player starts (its path is the setting "nas_dir").
 * The NAS account is the data file's nas_account record (password, token_life in seconds, dev_key
 * that signs the app's opcodes). Login answers a token; each token is a live "nas_token" record
 * (token, issued in ms) and is good for token_life seconds; a page given another token answers
 * result 1, the app's TOKEN_FAIL. Results: 0 done, 1 token (or, for login, time) refused, 2 wrong
 * password or no such folder, 3 the operation failed, 4 a bad opcode.
 * It also plays the vendor's internet service that tells the app the player's internet address
 * (/getserverip.php on the host NASFragment names), for runs that route that host here.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.StandInPlayer.Answer;
import standin.StandInPlayer.Request;

public final class NasPages {
    /** A video's preview image is kept beside it under the video's name with this suffix. */
    static final String THUMB_SUFFIX = ".nas_thumb_image.jpg";
    private static final String IMAGES = ".*\\.(jpg|jpeg|png|bmp|gif)";

    private final StandInPlayer player;
    private final File root;
    private final Set<String> encrypted = ConcurrentHashMap.newKeySet();
    private final Map<String, List<String>> shares = new ConcurrentHashMap<>();

    private NasPages(StandInPlayer player, File root) {
        this.player = player;
        this.root = root;
    }

    public static void register(StandInPlayer p) {
        NasPages nas = new NasPages(p, copyOfSeed());
        p.settings.put("nas_dir", nas.root.getAbsolutePath());
        p.on("/nas/login", nas::login);
        p.on("/nas/getdir", nas::getdir);
        p.on("/nas/get-thumb-img", nas::thumb);
        p.on("/nas/getfile", nas::getfile);
        p.on("/nas/mandirs", nas::mandirs);
        p.on("/nas/rename", nas::rename);
        p.on("/nas/delfile", nas::delfile);
        p.on("/nas/uploadfile", nas::upload);
        p.on("/nas/addsharefile", nas::share);
        p.on("/nasfiles/share", nas::shared);
        p.on("/getserverip.php", nas::serverIp);
    }

    private Map<String, String> account() {
        return player.table("nas_account").get(0);
    }

    private Answer login(Request r) throws Exception {
        long time = Long.parseLong(r.param("time"));
        if (Math.abs(System.currentTimeMillis() - time) > 5 * 60 * 1000) {
            return result(1, "时间不同步");
        }
        if (!md5(time + account().get("pass_hash")).equals(r.param("sign_key"))) {
            return result(2, "密码错误");
        }
        Map<String, String> token = new LinkedHashMap<>();
        token.put("token", UUID.randomUUID().toString().replace("-", ""));
        token.put("issued", String.valueOf(System.currentTimeMillis()));
        player.table("nas_token").add(token);
        return Answer.json(new JSONObject().put("result", 0).put("token", token.get("token")).toString());
    }

    private boolean tokenGood(String token) {
        Map<String, String> t = player.find("nas_token", "token", token);
        return t != null && System.currentTimeMillis() - Long.parseLong(t.get("issued"))
                < Long.parseLong(account().get("token_life")) * 1000;
    }

    private boolean signed(String opcode, String... parts) throws Exception {
        return md5(String.join("", parts) + account().get("dev_key")).equals(opcode);
    }

    private Answer getdir(Request r) throws Exception {
        if (!tokenGood(r.param("token"))) return result(1, "token");
        File dir = file(r.param("dir"));
        if (dir == null || !dir.isDirectory()) return result(2, "no such folder");
        JSONArray files = new JSONArray();
        File[] children = dir.listFiles();
        Arrays.sort(children);
        for (File f : children) {
            if (f.getName().endsWith(THUMB_SUFFIX)) continue;
            JSONObject o = new JSONObject().put("name", f.getName()).put("url", url(f));
            if (f.isDirectory()) {
                o.put("type", "D");
            } else {
                File thumb = new File(dir, f.getName() + THUMB_SUFFIX);
                o.put("type", "F").put("size", f.length()).put("modtime", f.lastModified())
                        .put("encrypted", encrypted.contains(url(f)) ? "1" : "0")
                        .put("thumb-img", f.getName().toLowerCase().matches(IMAGES) ? url(f) : thumb.isFile() ? url(thumb) : "");
            }
            files.put(o);
        }
        return Answer.json(new JSONObject().put("result", 0).put("files", files).toString());
    }

    private Answer thumb(Request r) throws Exception {
        File f = file(r.param("thumb-url"));
        if (!tokenGood(r.param("token"))) return new Answer(403, "application/json", "{\"result\":1}".getBytes());
        if (f == null || !f.isFile()) return new Answer(404, "application/json", "{\"result\":3}".getBytes());
        return new Answer(200, f.getName().endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(f.toPath()));
    }

    private Answer getfile(Request r) throws Exception {
        File f = file(r.param("url"));
        if (!tokenGood(r.param("token"))) return new Answer(403, "application/json", "{\"result\":1}".getBytes());
        if (f == null || !f.isFile()) return new Answer(404, "application/json", "{\"result\":3}".getBytes());
        return new Answer(200, "application/octet-stream", Files.readAllBytes(f.toPath()));
    }

    /** optype 1 makes the folder dirname, 2 deletes it with everything in it. */
    private Answer mandirs(Request r) throws Exception {
        if (!tokenGood(r.param("token"))) return result(1, "token");
        String name = r.param("dirname");
        String optype = r.param("optype");
        if (!signed(r.param("opcode"), name, optype, r.param("time"))) return result(4, "opcode");
        File dir = file(name);
        if (dir == null || dir.equals(root)) return result(3, "bad folder");
        boolean done = "1".equals(optype) ? dir.mkdirs() : "2".equals(optype) && dir.isDirectory() && delete(dir);
        return result(done ? 0 : 3, done ? "" : "failed");
    }

    private Answer rename(Request r) throws Exception {
        if (!tokenGood(r.param("token"))) return result(1, "token");
        String oldName = r.param("oldname");
        String newName = r.param("newname");
        if (!signed(r.param("opcode"), oldName, newName, r.param("time"))) return result(4, "opcode");
        File from = file(oldName);
        File to = file(newName);
        if (from == null || to == null || !from.exists() || to.exists() || !from.renameTo(to)) return result(3, "failed");
        new File(from.getPath() + THUMB_SUFFIX).renameTo(new File(to.getPath() + THUMB_SUFFIX));
        if (encrypted.remove(url(from))) encrypted.add(url(to));
        return result(0, "");
    }

    private Answer delfile(Request r) throws Exception {
        if (!tokenGood(r.param("token"))) return result(1, "token");
        String url = r.param("fileurl");
        if (!md5(url + "del").equals(r.param("opcode"))) return result(4, "opcode");
        File f = file(url);
        if (f == null || !f.isFile() || !f.delete()) return result(3, "failed");
        new File(f.getPath() + THUMB_SUFFIX).delete();
        encrypted.remove(url(f));
        return result(0, "");
    }

    /** A multipart form: savepath, token, newname (the name to keep it under, else the file's), time, filesize, encrypt, opcode, file. */
    private Answer upload(Request r) throws Exception {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        Map<String, String> fileNames = new LinkedHashMap<>();
        multipart(r, parts, fileNames);
        String savepath = text(parts, "savepath");
        if (!tokenGood(text(parts, "token"))) return result(1, "token");
        if (!signed(text(parts, "opcode"), savepath, text(parts, "time"))) return result(4, "opcode");
        byte[] content = parts.get("file");
        File dir = file(savepath);
        if (content == null || dir == null || !dir.isDirectory()
                || !String.valueOf(content.length).equals(text(parts, "filesize"))) return result(3, "failed");
        String name = text(parts, "newname").isEmpty() ? fileNames.get("file") : text(parts, "newname");
        File f = file(url(dir) + "/" + name);
        if (f == null) return result(3, "failed");
        Files.write(f.toPath(), content);
        if ("1".equals(text(parts, "encrypt"))) encrypted.add(url(f));
        return result(0, "");
    }

    /** files: {"files":[{name, type, url}]}; answers a share link for the files (no folders). */
    private Answer share(Request r) throws Exception {
        if (!tokenGood(r.param("token"))) return shareAnswer(1, "");
        JSONArray files = new JSONObject(r.param("files")).getJSONArray("files");
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < files.length(); i++) {
            File f = file(files.getJSONObject(i).getString("url"));
            if (f == null || !f.isFile()) return shareAnswer(3, "");
            urls.add(url(f));
        }
        if (urls.isEmpty()) return shareAnswer(3, "");
        String code = UUID.randomUUID().toString().substring(0, 8);
        shares.put(code, urls);
        return shareAnswer(0, "/nasfiles/share?code=" + code);
    }

    /** A share link: its one file, or the names of its files. */
    private Answer shared(Request r) throws Exception {
        List<String> urls = shares.get(String.valueOf(r.param("code")));
        if (urls == null) return Answer.text(404, "no such share");
        if (urls.size() == 1 && file(urls.get(0)).isFile()) {
            return new Answer(200, "application/octet-stream", Files.readAllBytes(file(urls.get(0)).toPath()));
        }
        return Answer.text(200, String.join("\n", urls));
    }

    /** The vendor's service: the internet address the player last reported (here its own address). */
    private Answer serverIp(Request r) throws Exception {
        boolean known = String.valueOf(player.settings.get("stg_id")).equals(r.param("id"));
        return Answer.json(new JSONObject().put("internet_ip", known ? StandInPlayer.ADDRESS : "")
                .put("report_timestamp", System.currentTimeMillis() / 1000).toString());
    }

    private static Answer shareAnswer(int result, String url) throws Exception {
        return Answer.json(new JSONObject().put("result", result).put("shareurl", url).toString());
    }

    private static Answer result(int result, String message) throws Exception {
        return Answer.json(new JSONObject().put("result", result).put("message", message).toString());
    }

    /** The file of a NAS path ("/a/b", "" or "/" for the root), or null outside the NAS folder. */
    private File file(String path) throws IOException {
        if (path == null) return null;
        File f = new File(root, path.replaceAll("^/+", "")).getCanonicalFile();
        return f.toPath().startsWith(root.toPath()) ? f : null;
    }

    private String url(File f) {
        return "/" + root.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
    }

    private static boolean delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) delete(c);
        }
        return f.delete();
    }

    private static String text(Map<String, byte[]> parts, String name) {
        byte[] v = parts.get(name);
        return v == null ? "" : new String(v, StandardCharsets.UTF_8);
    }

    /** Splits a multipart/form-data body into its parts' contents by name (and the file names). */
    private static void multipart(Request r, Map<String, byte[]> parts, Map<String, String> fileNames) {
        String type = r.headers.get("Content-Type").get(0);
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = new String(part.substring(0, split).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            String content = part.substring(split + 4, part.length() - 2);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            parts.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
            if (file.find()) fileNames.put(name.group(1), file.group(1));
        }
    }

    private static String md5(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /** A fresh copy of stubs/player/nas in a temporary folder, removed when the JVM ends. */
    private static File copyOfSeed() {
        try {
            Path seed = new File("stubs/player/nas").toPath();
            Path copy = Files.createTempDirectory("standin-nas").toRealPath();
            try (Stream<Path> walk = Files.walk(seed)) {
                for (Path p : (Iterable<Path>) walk::iterator) {
                    Path target = copy.resolve(seed.relativize(p).toString());
                    if (Files.isDirectory(p)) Files.createDirectories(target);
                    else Files.copy(p, target);
                }
            }
            Runtime.getRuntime().addShutdownHook(new Thread(() -> delete(copy.toFile())));
            return copy.toFile();
        } catch (IOException e) {
            throw new IllegalStateException("cannot copy stubs/player/nas", e);
        }
    }
}
