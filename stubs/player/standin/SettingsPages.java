/*
 * Stand-in for the player's settings pages: its system information, a player's (ewatch's)
 * settings, the movie rescan, the movie auto-push switch and the NAS password change. State lives in
 * the stand-in's settings and the data file's disk, push_setting, nas_account and ewatch records.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import standin.StandInPlayer.Answer;
import standin.StandInPlayer.Request;

public final class SettingsPages {

    /** The key the app and the player share for NAS passwords. */
    static final String NAS_KEY = "NAS_SECRET_PLACEHOLDER";

    private final StandInPlayer p;

    private SettingsPages(StandInPlayer p) {
        this.p = p;
    }

    public static void register(StandInPlayer p) {
        SettingsPages s = new SettingsPages(p);
        p.on("/control/statinfo.php", s::statInfo);
        p.on("/control/ewatchstatus.php", s::ewatchStatus);
        p.on("/control/rescan_movfiles.php", s::rescan);
        p.on("/control/trun_push_on.php", s::turnPushOn);
        p.on("/control/get_push_status.php", s::pushStatus);
        p.on("/nas/chpass", s::chpass);
    }

    private Map<String, String> first(String kind) {
        List<Map<String, String>> t = p.table(kind);
        synchronized (t) {
            if (t.isEmpty()) t.add(new LinkedHashMap<>());
            return t.get(0);
        }
    }

    /** Licence expiry, serial number, version and disk space (free = total - used, in GB). */
    private Answer statInfo(Request r) {
        Map<String, String> disk = first("disk");
        double total = Double.parseDouble(disk.getOrDefault("total_space", "0"));
        double used = Double.parseDouble(disk.getOrDefault("used_space", "0"));
        Map<String, String> s = new LinkedHashMap<>();
        s.put("expired_time", p.settings.get("expired_time"));
        s.put("sn", p.settings.get("sn"));
        s.put("release_version", p.settings.get("version"));
        s.put("total_space", total + "G");
        s.put("used_space", used + "G");
        s.put("free_space", (total - used) + "G");
        return StandInPlayer.ok(StandInPlayer.item("stat_info", s));
    }

    /** One player's settings: id names it; a posted xml (an ewatch element) sets its fields. */
    private Answer ewatchStatus(Request r) throws Exception {
        Map<String, String> ewatch = p.find("ewatch", "id", r.param("id"));
        if (ewatch == null) {
            return StandInPlayer.response(1, "播放器不存在", "");
        }
        String xml = r.param("xml");
        if (xml != null) {
            Element e = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new java.io.ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
            NodeList fields = e.getChildNodes();
            for (int i = 0; i < fields.getLength(); i++) {
                if (fields.item(i) instanceof Element f && !f.getTagName().equals("id")) {
                    String v = f.getTextContent().trim();
                    if (v.isEmpty()) return StandInPlayer.response(2, f.getTagName() + " 不能为空", "");
                    ewatch.put(f.getTagName(), v);
                }
            }
        }
        return StandInPlayer.ok(StandInPlayer.item("ewatch", ewatch));
    }

    private Answer rescan(Request r) {
        p.settings.merge("rescans", "1", (a, b) -> String.valueOf(Integer.parseInt(a) + 1));
        return Answer.json("{\"result\":0}");
    }

    /** status=1 turns the movie auto-push on, 0 off; anything else fails with result 1. */
    private Answer turnPushOn(Request r) {
        String status = r.param("status");
        if (!"0".equals(status) && !"1".equals(status)) {
            return Answer.json("{\"result\":1}");
        }
        first("push_setting").put("status", status);
        return Answer.json("{\"result\":0}");
    }

    /** result is 1 while the auto-push is on, 0 while off. */
    private Answer pushStatus(Request r) {
        return Answer.json("{\"result\":" + first("push_setting").getOrDefault("status", "0") + "}");
    }

    /**
     * The NAS password change: oldpass and newpass are the password hashes encrypted under the
     * shared key; opcode signs them with the time. A wrong old password leaves the password.
     */
    private Answer chpass(Request r) throws Exception {
        String oldpass = r.param("oldpass"), newpass = r.param("newpass"), time = r.param("time");
        if (oldpass == null || newpass == null || time == null
                || !md5(oldpass + newpass + time).equals(r.param("opcode"))) {
            return Answer.json("{\"result\":4,\"message\":\"校验失败\"}");
        }
        Map<String, String> user = first("nas_account");
        if (!decrypt(oldpass).equals(user.get("pass_hash"))) {
            return Answer.json("{\"result\":2,\"message\":\"原密码错误\"}");
        }
        user.put("pass_hash", decrypt(newpass));
        return Answer.json("{\"result\":0}");
    }

    static String md5(String s) throws Exception {
        return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
    }

    static String decrypt(String hexText) throws Exception {
        byte[] key = MessageDigest.getInstance("MD5").digest(NAS_KEY.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        byte[] in = new byte[hexText.length() / 2];
        for (int i = 0; i < in.length; i++) {
            in[i] = (byte) Integer.parseInt(hexText.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(cipher.doFinal(in), StandardCharsets.UTF_8);
    }

    static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) s.append(String.format("%02x", b & 0xff));
        return s.toString();
    }
}
