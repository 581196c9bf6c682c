/*
 * Part of the stand-in player: makes it found by the app's discovery. utils.UDPRecv2 binds UDP port
 * 9090, sends its request to that port on its own machine and for two seconds collects the
 * players' replies "RSP-UBNNAME:htplayer2|<info>", taking each sender's address as a player's.
 * So while the stand-in runs it sends that reply (its sn as the info) from its own loopback
 * address to that port every 300 ms.
 */
package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class Announcer {

    /** utils.UDPRecv2.localPort, where the app listens for players. */
    public static final int DISCOVERY_PORT = 9090;
    static final long INTERVAL_MS = 300;

    private final DatagramSocket socket;

    Announcer(String address, String info) throws IOException {
        socket = new DatagramSocket(new InetSocketAddress(address, 0));
        byte[] reply = ("RSP-UBNNAME:htplayer2|" + info).getBytes(StandardCharsets.UTF_8);
        DatagramPacket packet = new DatagramPacket(reply, reply.length, new InetSocketAddress(address, DISCOVERY_PORT));
        Thread thread = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    socket.send(packet);
                } catch (IOException e) {
                    // closed by stop(), or no one listens yet
                }
                try {
                    Thread.sleep(INTERVAL_MS);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "stand-in announcer");
        thread.setDaemon(true);
        thread.start();
    }

    void stop() {
        socket.close();
    }
}
