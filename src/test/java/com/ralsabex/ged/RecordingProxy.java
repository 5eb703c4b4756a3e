/*
 * Listens on a free port and handles one connection at a time on a daemon thread. For each one it
 * reads the request head, stores it in heads, forwards head and body to the target port and copies
 * the whole answer back. heads is a CopyOnWriteArrayList because the test thread reads it while
 * the accept thread adds to it.
 */
package com.ralsabex.ged;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Test helper: a plain HTTP proxy (one request per connection) that relays to a local port and records each request head. */
final class RecordingProxy implements AutoCloseable {

    final List<String> heads = new CopyOnWriteArrayList<>();
    private final ServerSocket socket = new ServerSocket(0);

    RecordingProxy(int targetPort) throws Exception {
        Thread accept = new Thread(() -> {
            while (!socket.isClosed()) {
                // Both sockets close after each exchange, so each client connection carries one
                // request. A failed connect to the target is caught, and the loop goes on to the
                // next connection.
                try (Socket client = socket.accept(); Socket target = new Socket("127.0.0.1", targetPort)) {
                    InputStream in = client.getInputStream();
                    String head = readHead(in);
                    heads.add(head);
                    // The body length comes from the first content-length header, matched without
                    // regard to case; with no such header nothing more is read. Example:
                    // Content-Length: 12 reads 12 bytes after the head.
                    int length = head.toLowerCase().contains("content-length:")
                            ? Integer.parseInt(head.toLowerCase().split("content-length:")[1].split("\r\n")[0].trim()) : 0;
                    // Any Connection and Proxy-Connection lines are removed, and Connection: close
                    // is put before the blank line. The target then closes after its answer, which
                    // lets transferTo end.
                    String forwarded = head.replaceAll("(?im)^(proxy-)?connection:.*\r\n", "").replace("\r\n\r\n", "\r\nConnection: close\r\n\r\n");
                    OutputStream out = target.getOutputStream();
                    out.write(forwarded.getBytes(StandardCharsets.ISO_8859_1));
                    out.write(in.readNBytes(length));
                    out.flush();
                    target.getInputStream().transferTo(client.getOutputStream());
                } catch (Exception closed) {
                    // next connection
                }
            }
        }, "recording-proxy");
        // As a daemon, the thread does not keep the JVM running if close is never called.
        accept.setDaemon(true);
        accept.start();
    }

    int port() {
        return socket.getLocalPort();
    }

    private static String readHead(InputStream in) throws Exception {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        // Reads one byte at a time up to the blank line, so no body byte is consumed. At end of
        // stream it returns whatever was read.
        while (!head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) {
            int b = in.read();
            if (b < 0) {
                break;
            }
            head.write(b);
        }
        return head.toString(StandardCharsets.ISO_8859_1);
    }

    @Override
    public void close() throws Exception {
        // Closing the server socket makes the pending accept throw, and the loop then ends.
        socket.close();
    }
}
