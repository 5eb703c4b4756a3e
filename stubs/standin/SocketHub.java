// Stand-in for the Cybble socket.io (node.js) server at NODEJS_HOST: netty-socketio (Engine.IO v3, for socket.io-client 1.x).
package standin;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Map;

final class SocketHub {
    private final SocketIOServer io;
    private final int port;

    SocketHub(int port, Store store) throws IOException {
        if (port == 0) try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) { port = s.getLocalPort(); }
        this.port = port;
        Configuration c = new Configuration();
        c.setHostname("127.0.0.1");
        c.setPort(port);
        io = new SocketIOServer(c);
        io.addEventListener("authent", Map.class, (client, data, ack) -> {
            String uid = data == null ? null : String.valueOf(data.get("uid"));
            boolean known;
            synchronized (store) { known = store.byUid(uid) != null; }
            if (!known) { client.sendEvent("connection status", 0); return; }
            client.set("uid", uid);
            client.joinRoom(uid);
            client.sendEvent("connection status", 2);
            counters(client, store);
        });
        io.addEventListener("getCounters", Object.class, (client, data, ack) -> counters(client, store));
        io.start();
        store.emitter = (uid, event, payload) -> io.getRoomOperations(uid).sendEvent(event, payload);
    }

    private static void counters(SocketIOClient client, Store store) {
        String uid = client.get("uid");
        if (uid == null) return;
        Map<String, Object> m;
        synchronized (store) { m = store.counters(uid, null, null); }
        client.sendEvent("counters", m);
    }

    /** Broadcasts an event without payload (restart, update, partnerMustBeFresh...) to every socket. */
    void broadcast(String event) { io.getBroadcastOperations().sendEvent(event); }

    /** Broadcasts an event with a payload to every socket, whatever its uid (the clients filter on "to"). */
    void broadcast(String event, Map<String, Object> payload) { io.getBroadcastOperations().sendEvent(event, payload); }

    int port() { return port; }

    void stop() { io.stop(); }
}
