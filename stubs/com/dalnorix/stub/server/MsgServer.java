// Stand-in for the push-message server (com.dalnorix.library.message): TCP, frames of
// 0x6A 0x00 <length, 4 bytes little-endian> <UTF-8 JSON>. It opens a session on the client's
// BEGIN_SESSION, acknowledges tag updates, ignores heartbeats, and sends the messages it is given.
package com.dalnorix.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MsgServer {
    public static final int PORT = 57816;
    private static final String BEGIN_SESSION = "AAAAAAAAAAAAAAAAAAAAAQ==";
    private static final String END_SESSION = "AAAAAAAAAAAAAAAAAAAAAg==";

    private final ServerSocket server;
    private final List<Client> clients = new CopyOnWriteArrayList<>();
    private Thread acceptThread;

    private static final class Client {
        Socket socket;
        String sid;
        final Map<String, String> tags = new HashMap<>();
    }

    public MsgServer(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public int port() {
        return server.getLocalPort();
    }

    public void start() {
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    new Thread(() -> serve(s), "msg-client").start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "msg-server");
        t.setDaemon(true);
        t.start();
        acceptThread = t;
    }

    public void stop() throws IOException {
        server.close();
        // The port is free only once the thread blocked in accept has left it.
        try {
            if (acceptThread != null) {
                acceptThread.join(2000);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        for (Client c : clients) {
            c.socket.close();
        }
    }

    /** Clients with an open session, by their tags (userId, deviceId, ...). */
    public List<Map<String, String>> sessions() {
        List<Map<String, String>> list = new ArrayList<>();
        for (Client c : clients) {
            synchronized (c) {
                list.add(new HashMap<>(c.tags));
            }
        }
        return list;
    }

    /**
     * Sends an application message (the JSON STCMsgModule reads) to every client whose tags hold
     * the given userId, or to all when userId is null. Returns how many got it.
     */
    public int send(String appJson, String userId) {
        int n = 0;
        for (Client c : clients) {
            synchronized (c) {
                if (userId != null && !userId.equals(c.tags.get("userId"))) {
                    continue;
                }
                JsonObject m = new JsonObject();
                m.addProperty("id", Base64.getEncoder().encodeToString(UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8)));
                m.addProperty("sid", c.sid);
                m.addProperty("body", Base64.getEncoder().encodeToString(appJson.getBytes(StandardCharsets.UTF_8)));
                try {
                    write(c.socket.getOutputStream(), m);
                    n++;
                } catch (IOException e) {
                    clients.remove(c);
                }
            }
        }
        return n;
    }

    private static void write(OutputStream os, JsonObject m) throws IOException {
        byte[] json = m.toString().getBytes(StandardCharsets.UTF_8);
        byte[] frame = new byte[6 + json.length];
        frame[0] = 0x6a;
        for (int i = 0; i < 4; i++) {
            frame[2 + i] = (byte) (json.length >>> (8 * i));
        }
        System.arraycopy(json, 0, frame, 6, json.length);
        os.write(frame);
        os.flush();
    }

    private void serve(Socket s) {
        Client c = new Client();
        c.socket = s;
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (true) {
                byte[] head = new byte[6];
                in.readFully(head);
                int len = (head[2] & 0xff) | (head[3] & 0xff) << 8 | (head[4] & 0xff) << 16 | (head[5] & 0xff) << 24;
                byte[] json = new byte[len];
                in.readFully(json);
                if (len == 0) {
                    continue; // heartbeat
                }
                JsonReader reader = new JsonReader(new StringReader(new String(json, StandardCharsets.UTF_8)));
                reader.setLenient(true);
                JsonElement e = JsonParser.parseReader(reader);
                JsonObject m = e.isJsonArray() ? e.getAsJsonArray().get(0).getAsJsonObject() : e.getAsJsonObject();
                String id = m.has("id") && !m.get("id").isJsonNull() ? m.get("id").getAsString() : "";
                synchronized (c) {
                    if (m.has("tags") && m.get("tags").isJsonObject()) {
                        for (Map.Entry<String, JsonElement> t : m.getAsJsonObject("tags").entrySet()) {
                            if (t.getValue().isJsonNull()) {
                                c.tags.remove(t.getKey());
                            } else {
                                c.tags.put(t.getKey(), t.getValue().getAsString());
                            }
                        }
                    }
                    if (END_SESSION.equals(id)) {
                        break;
                    }
                    JsonObject ack = new JsonObject();
                    ack.addProperty("id", id);
                    ack.addProperty("cseq", m.has("cseq") ? m.get("cseq").getAsLong() : 0);
                    if (BEGIN_SESSION.equals(id)) {
                        c.sid = UUID.randomUUID().toString();
                        clients.add(c);
                    }
                    ack.addProperty("sid", c.sid);
                    write(s.getOutputStream(), ack);
                }
            }
        } catch (Exception e) {
            // connection closed
        } finally {
            clients.remove(c);
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }
}
