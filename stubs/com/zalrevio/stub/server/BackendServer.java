// Stand-in for the app's backend server (not to be had here): a small HTTP server on 127.0.0.1
// that serves the files and JSON put on it and stores what is uploaded to it.
package com.zalrevio.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * GET /path answers what was put at that path (404 when nothing); PUT /path stores the body there;
 * POST with multipart/form-data stores each file part under /uploads/ and answers
 * {"status":1,"original":"&lt;its URL&gt;"}, the URL of the last file stored.
 */
public class BackendServer {

    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    private final HttpServer server;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final List<String> uploads = new ArrayList<>();
    private final Map<String, String> fields = new ConcurrentHashMap<>();

    public BackendServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void put(String path, byte[] content) {
        files.put(path, content);
    }

    public void put(String path, String content) {
        put(path, content.getBytes(StandardCharsets.UTF_8));
    }

    public byte[] get(String path) {
        return files.get(path);
    }

    /** The paths of the uploaded files, in the order they came. */
    public synchronized List<String> uploads() {
        return new ArrayList<>(uploads);
    }

    /** The last value posted for each plain form field. */
    public Map<String, String> fields() {
        return fields;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        String method = exchange.getRequestMethod();
        if ("PUT".equals(method)) {
            files.put(path, body);
            answer(exchange, 200, "{\"status\":1}");
        } else if ("POST".equals(method)) {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            String stored = type != null && type.startsWith("multipart/form-data")
                    ? storeParts(body, type.substring(type.indexOf("boundary=") + 9)) : null;
            answer(exchange, 200, stored == null ? "{\"status\":0}"
                    : "{\"status\":1,\"original\":\"" + url(stored) + "\"}");
        } else {
            byte[] content = files.get(path);
            if (content == null) {
                answer(exchange, 404, "{\"errcode\":404,\"errmsg\":\"not found\"}");
            } else {
                exchange.sendResponseHeaders(200, content.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(content);
                }
            }
        }
    }

    /** Stores the file parts; returns the path of the last one, or null when there was none. */
    private synchronized String storeParts(byte[] body, String boundary) {
        String stored = null;
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        List<Integer> marks = new ArrayList<>();
        for (int i = indexOf(body, delimiter, 0); i >= 0; i = indexOf(body, delimiter, i + delimiter.length)) {
            marks.add(i);
        }
        for (int m = 0; m + 1 < marks.size(); m++) {
            int start = marks.get(m) + delimiter.length + 2;
            int end = marks.get(m + 1) - 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > end) {
                continue;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = new byte[end - headerEnd - 4];
            System.arraycopy(body, headerEnd + 4, content, 0, content.length);
            Matcher filename = FILENAME.matcher(headers);
            Matcher name = NAME.matcher(headers);
            if (filename.find()) {
                stored = "/uploads/" + (uploads.size() + 1) + "_" + filename.group(1);
                files.put(stored, content);
                uploads.add(stored);
            } else if (name.find()) {
                fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
        }
        return stored;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static void answer(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
