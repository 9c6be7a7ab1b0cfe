/*
 * Serves a small HTTP and web socket imitation of the realtime messaging service on one loopback
 * port, giving each accepted socket its own daemon thread in serve. A token request there is
 * checked and its TokenDetails kept in the shared tokens map. An upgraded socket is checked once
 * against that map and then stays in conns until it closes. A scheduler beats every member of
 * conns each 10 s. publish sends a MESSAGE to each member whose channel set, filled by ATTACH and
 * emptied by DETACH, holds the channel.
 */
package com.cyralia.onepulse.standin;

// Stands in for the realtime messaging service behind the app's ably-java client: token exchange and web socket.

/*
 * The subset ably-java 1.1.8 uses here, on one loopback port (its ClientOptions port serves REST and realtime):
 *   POST /keys/<keyName>/requestToken, body the TokenRequest the backend signed (GET realtime/token): the mac
 *        (HMAC-SHA256 with Backend.REALTIME_KEY_SECRET) is checked -> TokenDetails {"token","keyName","issued",
 *        "expires","capability","clientId"}; 401 {"error":{...}} for a wrong key or mac.
 *   GET /?accessToken=<token>&format=msgpack|json&heartbeats=... (Upgrade: websocket): protocol messages, msgpack in binary
 *        frames or JSON in text frames as the client asked. CONNECTED first (ERROR and close for an unknown or
 *        expired token); every 10 s a HEARTBEAT, or a web socket ping for heartbeats=false; HEARTBEAT in answer to one; ATTACH -> ATTACHED; DETACH -> DETACHED;
 *        PRESENCE (enter/leave) -> ACK; CLOSE -> CLOSED, then the client closes the web socket.
 *   publish (plugged into Backend.events): a MESSAGE with the data JSON-encoded ("encoding":"json", which the
 *        client decodes into a Gson JsonObject) to every connection attached to the channel.
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import io.ably.lib.types.ProtocolMessage;
import io.ably.lib.types.ProtocolSerializer;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import org.msgpack.core.MessageBufferPacker;
import org.msgpack.core.MessagePack;
import org.msgpack.core.MessagePacker;

public final class RealtimeServer {
    private static final long IDLE = 15_000;
    private static final Pattern REQUEST_TOKEN = Pattern.compile("/keys/([^/]+)/requestToken");
    private final ServerSocket server = new ServerSocket();
    private final Map<String, JsonObject> tokens = new ConcurrentHashMap<>(); // token -> TokenDetails
    private final Set<Conn> conns = ConcurrentHashMap.newKeySet();
    private final AtomicLong ids = new AtomicLong();
    private final ScheduledExecutorService heartbeats = Executors.newSingleThreadScheduledExecutor(RealtimeServer::daemon);

    public RealtimeServer(int port) throws IOException {
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        daemon(() -> {
            try {
                while (true) {
                    Socket s = server.accept();
                    daemon(() -> serve(s)).start();
                }
            } catch (IOException closed) { // close() ends the loop
            }
        }).start();
        heartbeats.scheduleAtFixedRate(() -> conns.forEach(Conn::beat), 10, 10, TimeUnit.SECONDS);
    }

    static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "realtime-stand-in");
        t.setDaemon(true);
        return t;
    }

    public void close() {
        heartbeats.shutdownNow();
        try { server.close(); } catch (IOException ignored) { }
        conns.forEach(Conn::close);
    }

    /** Sends a message to every connection attached to the channel (Backend.events). */
    public void publish(String channel, String name, JsonObject data) {
        long now = System.currentTimeMillis();
        for (Conn c : conns)
            if (c.channels.contains(channel)) {
                long serial = c.serial.incrementAndGet();
                JsonArray messages = new JsonArray();
                messages.add(Backend.obj("name", name, "data", data.toString(), "encoding", "json", "timestamp", now));
                c.send(Backend.obj("action", ProtocolMessage.Action.message.getValue(), "id", c.id + ":" + serial, "channel", channel,
                        "connectionSerial", serial, "timestamp", now, "messages", messages));
            }
    }

    /** Whether some connection has the channel attached. */
    public boolean attached(String channel) {
        return conns.stream().anyMatch(c -> c.channels.contains(channel));
    }

    /** Whether some client is still connected. */
    public boolean connected() { return !conns.isEmpty(); }

    void serve(Socket s) {
        try (Socket socket = s) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            String[] request = line(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String h; !(h = line(in)).isEmpty(); )
                headers.put(h.substring(0, h.indexOf(':')).trim().toLowerCase(), h.substring(h.indexOf(':') + 1).trim());
            URI uri = URI.create(request[1]);
            if ("websocket".equalsIgnoreCase(headers.get("upgrade"))) {
                socket(s, in, headers.get("sec-websocket-key"), uri.getRawQuery());
                return;
            }
            byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
            Matcher m = REQUEST_TOKEN.matcher(uri.getPath());
            JsonObject answer = request[0].equals("POST") && m.matches()
                    ? requestToken(m.group(1), new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject())
                    : error(404, 40400, "No " + request[0] + " " + uri.getPath());
            int status = answer.has("error") ? answer.getAsJsonObject("error").get("statusCode").getAsInt() : 200;
            byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
            s.getOutputStream().write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Type: application/json\r\n"
                    + "Content-Length: " + out.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            s.getOutputStream().write(out);
        } catch (IOException | RuntimeException e) { // a broken request or a dropped socket ends only this connection
        }
    }

    static String line(DataInputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) throw new IOException("end of stream");
            if (c != '\r') sb.append((char) c);
        }
        return sb.toString();
    }

    static JsonObject error(int status, int code, String message) {
        return Backend.obj("error", Backend.obj("statusCode", status, "code", code, "message", message));
    }

    JsonObject requestToken(String keyName, JsonObject r) {
        String signed = keyName + "\n" + Backend.str(r, "ttl") + "\n" + Backend.str(r, "capability") + "\n" + Backend.str(r, "clientId")
                + "\n" + Backend.str(r, "timestamp") + "\n" + Backend.str(r, "nonce") + "\n";
        if (!keyName.equals(Backend.REALTIME_KEY_NAME) || !keyName.equals(Backend.str(r, "keyName"))
                || !MessageDigest.isEqual(hmac(signed).getBytes(StandardCharsets.UTF_8), Backend.str(r, "mac").getBytes(StandardCharsets.UTF_8)))
            return error(401, 40101, "The token request is not signed by a known key.");
        long now = System.currentTimeMillis();
        JsonObject details = Backend.obj("token", Backend.token("rt"), "keyName", keyName, "issued", now,
                "expires", now + r.get("ttl").getAsLong(), "capability", Backend.str(r, "capability"), "clientId", Backend.str(r, "clientId"));
        tokens.put(details.get("token").getAsString(), details);
        return details;
    }

    static String hmac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(Backend.REALTIME_KEY_SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    void socket(Socket s, DataInputStream in, String key, String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String kv : rawQuery == null ? new String[0] : rawQuery.split("&"))
            query.put(URLDecoder.decode(kv.split("=", 2)[0], "UTF-8"), kv.contains("=") ? URLDecoder.decode(kv.split("=", 2)[1], "UTF-8") : "");
        try {
            String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.ISO_8859_1)));
            s.getOutputStream().write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        Conn c = new Conn(s, !"json".equals(query.get("format")), "false".equals(query.get("heartbeats")));
        JsonObject token = tokens.get(String.valueOf(query.get("accessToken")));
        // Expiry is checked only here at connect, so a connection outlives its token, whereas Ably
        // disconnects a client whose token expires.
        if (token == null || token.get("expires").getAsLong() < System.currentTimeMillis()) {
            c.send(Backend.obj("action", ProtocolMessage.Action.error.getValue(), "error",
                    error(401, token == null ? 40140 : 40142, token == null ? "Unknown token." : "The token has expired.").get("error")));
            return;
        }
        conns.add(c);
        try {
            c.send(Backend.obj("action", ProtocolMessage.Action.connected.getValue(), "connectionId", c.id, "connectionSerial", -1,
                    "connectionDetails", Backend.obj("clientId", token.get("clientId"), "connectionKey", c.id + "!key",
                            "maxIdleInterval", IDLE, "connectionStateTtl", 120_000, "serverId", "stand-in")));
            for (byte[] frame; (frame = c.read(in)) != null; )
                handle(c, c.binary ? ProtocolSerializer.readMsgpack(frame) : ProtocolSerializer.fromJSON(new String(frame, StandardCharsets.UTF_8)));
        } catch (io.ably.lib.types.AblyException e) {
            throw new IOException(e);
        } finally {
            conns.remove(c);
        }
    }

    void handle(Conn c, ProtocolMessage m) {
        switch (m.action) {
            case heartbeat:
                c.send(Backend.obj("action", ProtocolMessage.Action.heartbeat.getValue(), "id", m.id == null ? "" : m.id));
                break;
            case attach:
                // Any channel is attached whatever capability the token carries; Ably refuses an
                // attach that the token's capability does not allow.
                c.channels.add(m.channel);
                c.send(Backend.obj("action", ProtocolMessage.Action.attached.getValue(), "channel", m.channel));
                break;
            case detach:
                c.channels.remove(m.channel);
                c.send(Backend.obj("action", ProtocolMessage.Action.detached.getValue(), "channel", m.channel));
                break;
            case presence:
                // Presence is only acknowledged, with count fixed at 1, and never passed on; Ably
                // broadcasts presence changes to the channel's other subscribers.
                c.send(Backend.obj("action", ProtocolMessage.Action.ack.getValue(), "msgSerial", m.msgSerial, "count", 1));
                break;
            case close:
                c.send(Backend.obj("action", ProtocolMessage.Action.closed.getValue())); // the client then closes the web socket
                break;
            default: // nothing else is sent by the client here
        }
    }

    /** One web socket: frames out (unmasked) and in (masked by the client). */
    final class Conn {
        final Socket socket;
        final OutputStream out;
        final boolean binary, pings;
        final String id = "conn-" + ids.incrementAndGet();
        final Set<String> channels = ConcurrentHashMap.newKeySet();
        final AtomicLong serial = new AtomicLong(-1);

        Conn(Socket socket, boolean binary, boolean pings) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
            this.binary = binary;
            this.pings = pings;
        }

        void beat() {
            if (!pings) send(Backend.obj("action", ProtocolMessage.Action.heartbeat.getValue()));
            else try { frame(9, new byte[0]); } catch (IOException e) { close(); }
        }

        void send(JsonObject message) {
            try {
                frame(binary ? 2 : 1, binary ? pack(message) : message.toString().getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                close();
            }
        }

        synchronized void frame(int opcode, byte[] p) throws IOException {
            out.write(0x80 | opcode);
            if (p.length < 126) {
                out.write(p.length);
            } else if (p.length < 65536) {
                out.write(126);
                out.write(p.length >> 8);
                out.write(p.length);
            } else {
                out.write(127);
                out.write(ByteBuffer.allocate(8).putLong(p.length).array());
            }
            out.write(p);
            out.flush();
        }

        /** The next data message (fragments joined, pings answered); null when the socket closes. */
        byte[] read(DataInputStream in) throws IOException {
            ByteArrayOutputStream message = new ByteArrayOutputStream();
            while (true) {
                int b0 = in.read(), b1 = in.read();
                if (b0 < 0 || b1 < 0) return null;
                long length = b1 & 0x7f;
                if (length == 126) length = in.readUnsignedShort();
                else if (length == 127) length = in.readLong();
                // A frame without the mask bit is accepted as unmasked, whereas RFC 6455 has the
                // server fail the connection on an unmasked client frame.
                byte[] mask = (b1 & 0x80) != 0 ? in.readNBytes(4) : new byte[4];
                byte[] p = in.readNBytes((int) length);
                for (int i = 0; i < p.length; i++) p[i] ^= mask[i % 4];
                int opcode = b0 & 0x0f;
                if (opcode == 8) {
                    frame(8, new byte[0]);
                    return null;
                }
                if (opcode == 9) frame(10, p);
                if (opcode >= 8) continue;
                message.write(p);
                if ((b0 & 0x80) != 0) return message.toByteArray();
            }
        }

        void close() {
            try { socket.close(); } catch (IOException ignored) { }
        }
    }

    static byte[] pack(JsonElement e) throws IOException {
        MessageBufferPacker p = MessagePack.newDefaultBufferPacker();
        pack(p, e);
        return p.toByteArray();
    }

    static void pack(MessagePacker p, JsonElement e) throws IOException {
        if (e.isJsonObject()) {
            p.packMapHeader(e.getAsJsonObject().size());
            for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                p.packString(f.getKey());
                pack(p, f.getValue());
            }
        } else if (e.isJsonArray()) {
            p.packArrayHeader(e.getAsJsonArray().size());
            for (JsonElement x : e.getAsJsonArray()) pack(p, x);
        } else if (e.isJsonNull()) {
            p.packNil();
        } else if (e.getAsJsonPrimitive().isBoolean()) {
            p.packBoolean(e.getAsBoolean());
        } else if (e.getAsJsonPrimitive().isNumber()) {
            p.packLong(e.getAsLong());
        } else {
            p.packString(e.getAsString());
        }
    }
}
