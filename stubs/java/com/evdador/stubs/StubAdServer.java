package com.evdador.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ad network's server, which is not rebuilt. A small HTTP server on 127.0.0.1,
 * started in-process by the tests and the example: it answers each path it is told to (for the ad
 * requests, "/" + a Url.UrlKey name), serves the media and image files it is given, records the
 * params of every request (query string and form body) and counts the hits per path.
 * Any other path gets 404.
 */
public final class StubAdServer {

    private static final class Reply {
        final String contentType;
        final byte[] data;

        Reply(String contentType, byte[] data) {
            this.contentType = contentType;
            this.data = data;
        }
    }

    private final Map<String, Reply> replies = new HashMap<>();
    private final Map<String, List<Map<String, String>>> received = new HashMap<>();
    private final Map<String, Integer> hitCounts = new HashMap<>();
    private HttpServer server;

    public StubAdServer() {
    }

    /** Starts listening on 127.0.0.1 on a free port. */
    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** For example http://127.0.0.1:PORT, without a trailing slash. */
    public synchronized String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Sets the 200 reply of a path. */
    public synchronized void answer(String path, String contentType, String body) {
        replies.put(path, new Reply(contentType, body.getBytes(StandardCharsets.UTF_8)));
    }

    /** Serves the given bytes at a path. */
    public synchronized void serveFile(String path, String contentType, byte[] data) {
        replies.put(path, new Reply(contentType, data));
    }

    /** The params of each request received at a path, oldest first. */
    public synchronized List<Map<String, String>> requests(String path) {
        List<Map<String, String>> list = received.get(path);
        List<Map<String, String>> copy = new ArrayList<>();
        if (list != null) {
            for (Map<String, String> params : list) {
                copy.add(new HashMap<>(params));
            }
        }
        return copy;
    }

    /** How many requests of any method reached a path (query ignored). */
    public synchronized int hits(String path) {
        Integer count = hitCounts.get(path);
        return count == null ? 0 : count;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            byte[] body = readAll(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }

            Reply reply;
            synchronized (this) {
                hitCounts.merge(path, 1, Integer::sum);
                received.computeIfAbsent(path, k -> new ArrayList<>()).add(params);
                reply = replies.get(path);
            }

            if (reply == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            if (reply.contentType != null) {
                exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            }
            boolean head = "HEAD".equalsIgnoreCase(exchange.getRequestMethod());
            exchange.sendResponseHeaders(200, head || reply.data.length == 0 ? -1 : reply.data.length);
            if (!head) {
                OutputStream out = exchange.getResponseBody();
                out.write(reply.data);
                out.close();
            }
        } finally {
            exchange.close();
        }
    }

    private static void parseForm(String form, Map<String, String> into) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
