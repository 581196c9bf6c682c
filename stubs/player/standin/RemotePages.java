/*
 * Stand-in for the player's remote-control pages: Android key codes on /control/sendkey
 * (NAS port), IR keys by id on sendkey1.php, key names (updatekey.php), learning a key
 * (studykey.php, then the "key learned" datagram to the app's UDPRecv) and voice commands
 * (voicecmd.php). The IR keys the player knows are its remote_key records (key_id, key_name,
 * learned); requests logs what each page got.
 */
package standin;

import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RemotePages {

    /** The port the app's service.UDPRecv listens on (UDPRecv.PORT). */
    public static final int APP_UDP_PORT = 9091;

    private RemotePages() {
    }

    public static void register(StandInPlayer p) {
        p.on("/control/sendkey", r -> sendKey(p, r));
        p.on("/control/sendkey1.php", r -> sendIrKey(p, r));
        p.on("/control/updatekey.php", r -> updateKey(p, r));
        p.on("/control/studykey.php", r -> studyKey(p, r));
        p.on("/control/voicecmd.php", r -> voiceCmd(p, r));
    }

    /** An Android key code, signed: opcode is the MD5 of keyvalue in lower-case hex. */
    static StandInPlayer.Answer sendKey(StandInPlayer p, StandInPlayer.Request r) throws Exception {
        String key = r.param("keyvalue");
        if (key == null || key.isEmpty()) return StandInPlayer.response(1, "no keyvalue", "");
        String md5 = String.format("%032x", new BigInteger(1,
                MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8))));
        if (!md5.equals(r.param("opcode"))) return StandInPlayer.response(2, "bad opcode", "");
        p.settings.put("last_keyvalue", key);
        return StandInPlayer.ok("");
    }

    static StandInPlayer.Answer sendIrKey(StandInPlayer p, StandInPlayer.Request r) {
        Map<String, String> key = key(p, r.intParam("keyID", 0));
        if (key == null) return StandInPlayer.response(1, "no keyID", "");
        p.settings.put("last_ir_key", key.get("key_id"));
        return StandInPlayer.ok(StandInPlayer.item("remote_key", key));
    }

    static StandInPlayer.Answer updateKey(StandInPlayer p, StandInPlayer.Request r) {
        Map<String, String> key = key(p, r.intParam("keyID", 0));
        String name = r.param("keyName");
        if (key == null || name == null || name.isEmpty()) return StandInPlayer.response(1, "no keyID or keyName", "");
        key.put("key_name", name);
        return StandInPlayer.ok(StandInPlayer.item("remote_key", key));
    }

    /**
     * Learning takes the remote's signal at the player; here it is learned at once and, as the
     * player does, the app hears so by a datagram "studykey&id" to its UDPRecv.
     */
    static StandInPlayer.Answer studyKey(StandInPlayer p, StandInPlayer.Request r) throws Exception {
        Map<String, String> key = key(p, r.intParam("keyID", 0));
        if (key == null) return StandInPlayer.response(1, "no keyID", "");
        key.put("learned", "1");
        byte[] msg = ("studykey&" + key.get("key_id")).getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(msg, msg.length, InetAddress.getByName(StandInPlayer.ADDRESS), APP_UDP_PORT));
        }
        return StandInPlayer.ok(StandInPlayer.item("remote_key", key));
    }

    static StandInPlayer.Answer voiceCmd(StandInPlayer p, StandInPlayer.Request r) {
        String cmd = r.param("voicecmd");
        if (cmd == null || cmd.isEmpty()) return StandInPlayer.response(1, "no voicecmd", "");
        p.settings.put("last_voicecmd", cmd);
        return StandInPlayer.ok("");
    }

    /** The remote_key record of a positive id, made on first use (every IR key can be learned). */
    static Map<String, String> key(StandInPlayer p, int id) {
        if (id <= 0) return null;
        synchronized (p.table("remote_key")) {
            Map<String, String> key = p.find("remote_key", "key_id", String.valueOf(id));
            if (key == null) {
                key = new LinkedHashMap<>();
                key.put("key_id", String.valueOf(id));
                key.put("key_name", "");
                key.put("learned", "0");
                p.table("remote_key").add(key);
            }
            return key;
        }
    }
}
