/*
 * Finds servers on the local network over UDP in one pass of run. It binds localPort, sends the
 * REQHEAD text, and waits for a first datagram. For about two seconds after that, it records each
 * sender whose reply starts with RSPDATA, keyed by IP address. The map is stored in
 * MyApplication's serverList and broadcast with the P2P_DISCOVER_SERVER_FINSH action under the
 * extra "list". Any failure before that point is only logged, so the application's previous list
 * stays in place.
 */
package cn.com.peltetix.htapad.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cn.com.peltetix.htapad.MyApplication;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * @className: UDPRecv2
 * @classDescription: 自动发现服务
 */
public class UDPRecv2 implements Runnable {

    public static boolean      needStop                          = false;
    public static boolean      synDataServiceStart               = false;

    /**
     * Serves both as the bound port and as the request's destination port. It is read when run
     * starts, so changing it affects only later runs.
     */
    public static int          localPort                         = 9090;

    private static final String TAG                       = "";

    private static final String P2P_BRD_DB_VER                  ="";
    public static final String P2P_DISCOVER_SERVER_FIND         = "P2P_DISCOVER_SERVER_FIND";
    private static final String P2P_DISCOVER_SERVER_RSP_DATA    = "P2P_DISCOVER_SERVER_RSP_DATA";
    public static final String P2P_DISCOVER_SERVER_FINSH        = "discover_server.cn.com.imovie.player";

    public static final String SERVER_GROUP_INFO_BROADCAST_MSG  = "server_group&";

    public static final String REQHEAD                          = "REQ-UBNNAME:";
    private static final String RSPDATA                         = "RSP-UBNNAME:htplayer2";


    private Context            context;
    static final int           RECEIVE_LENGTH                   = 1024;
    public final static int    SERVER_BROADCAST_TIMEOUT         = 18;
    public final static int    SERVER_INFO_BROADCAST_INTERVER   = 15;
    private final int          BRROADCAST_DBVER_INTERVAL         = 60;
    private boolean            isStartOK                        = false;
    private long               lastBroadCast                    = 0;

    public UDPRecv2(Context context) {
        super();
        this.context = context;
    }

    @Override
    public void run() {
        Log.d(TAG, "Begin to Start UDP Server2...");
        DatagramSocket socket;
        try {
            // Binding fails if another socket holds the port; the outer catch then only logs, and
            // no broadcast is sent.
            socket = new DatagramSocket(new InetSocketAddress(localPort));

            try {
                socket.setReuseAddress(true);

                DatagramPacket request = new DatagramPacket(REQHEAD.getBytes(), REQHEAD.getBytes().length,
                        new InetSocketAddress("", localPort));
                socket.send(request);
                DatagramPacket firstPacket = new DatagramPacket(new byte[RECEIVE_LENGTH], RECEIVE_LENGTH);

                // No timeout is set yet, so this blocks until some datagram arrives. Its text is
                // only logged and never added to serverList.
                socket.receive(firstPacket);
                // The whole 1024-byte buffer is decoded, and trim removes the trailing zero chars
                // that a shorter datagram leaves behind.
                String firstData = new String(firstPacket.getData()).trim();
                Log.d(TAG, "udp server get data" + firstData);

                long cycleStartTime = System.currentTimeMillis();
                HashMap<String, String> serverList = new HashMap<String, String>();
                // The one-second timeout makes receive throw so the loop can recheck the clock. A
                // wait that begins just before the two seconds end can stretch the window to about
                // three.
                socket.setSoTimeout(1000);
                // collect server replies for two seconds
                while (System.currentTimeMillis() - cycleStartTime < 2 * 1000) {
                    Log.d(TAG, "new get serverlist");
                    DatagramPacket packet = new DatagramPacket(new byte[RECEIVE_LENGTH], RECEIVE_LENGTH);
                    try {
                        socket.receive(packet);
                    } catch (Exception e) {
                        // Timeouts and any other receive error just retry until the window closes.
                        continue;
                    }

                    String reply = new String(packet.getData()).trim();
                    Log.d(TAG, "dpserverdata:" + reply);
                    if (!TextUtils.isEmpty(reply)) {// check if like RSP-UBNNAME:htplayer|90266|976212
                        String ipAddr = packet.getAddress().getHostAddress();
                        if (reply.startsWith(RSPDATA)) {
                            // For "RSP-UBNNAME:htplayer2|90266|976212", the fields are the prefix,
                            // "90266" and "976212", and "90266" is stored for the sender. A bare
                            // RSPDATA reply stores "0", and a later reply from the same address
                            // replaces the earlier value.
                            String[] fields = reply.split("\\|");
                            if (fields != null && fields.length == 1) {// no info like tape
                                serverList.put(ipAddr, "0");
                            }
                            else if (fields != null && fields.length > 1) {
                                serverList.put(ipAddr, fields[1]);
                            }
                        }
                    }
                }

                for (Map.Entry<String, String> item : serverList.entrySet()) {
                    Log.d(TAG, "find serverList" + item.getKey() + "  ," + item.getValue());
                }
                // post an intent to refresh ui
                MyApplication.getInstance().serverList = serverList;
                Intent intent = new Intent(P2P_DISCOVER_SERVER_FINSH);
                intent.putExtra("list", serverList);
                context.sendBroadcast(intent);

            } catch (Exception e) {
                Log.d(TAG, "UDP receive Error2");
            } finally {
                // Closing releases the port so a later run can bind it again.
                socket.close();
            }
        } catch (Exception e) {
            Log.d(TAG, "MultiCastSocket Create Error");
            e.printStackTrace();
        }

    }
}
