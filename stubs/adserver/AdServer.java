/*
 * Stand-in for the SDK's ad server (com.mm1373230273.android), which can't be had here. It answers
 * the SDK's form posts on the loopback address: a post whose action is getmessage or getdemomessage
 * gets the next line of the messages file (one JSON message a line, in turn; the file is read at
 * each such post), and an empty answer (204, no entity) once they run out; every other post, the
 * tracking calls among them, gets a plain 200. It prints each request's parameters.
 * Run: java stubs/adserver/AdServer.java 8089 messages.txt
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdServer {
    /** Every request's parameters, in the order they came. */
    public final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    private final Path messages;
    private int next;

    private AdServer(int port, Path messages) throws IOException {
        this.messages = messages;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    /** Starts serving on port, or on a free one for 0. */
    public static AdServer start(int port, Path messages) throws IOException {
        return new AdServer(port, messages);
    }

    public static void main(String[] args) throws IOException {
        AdServer s = start(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("Ad server stand-in on http://127.0.0.1:" + s.port() + "/");
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void answer(HttpExchange ex) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            if (!kv[0].isEmpty()) {
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        System.out.println("AdServer " + ex.getRequestURI() + " " + params);
        requests.add(params);
        String action = params.get("action");
        byte[] body = new byte[0];
        if ("getmessage".equals(action) || "getdemomessage".equals(action)) {
            List<String> lines = Files.readAllLines(messages, StandardCharsets.UTF_8);
            if (next >= lines.size()) {
                ex.sendResponseHeaders(204, -1);
                ex.close();
                return;
            }
            body = lines.get(next++).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
