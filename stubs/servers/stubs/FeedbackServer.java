/*
 * Stand-in for the feedback server that com.lanviza.k.ApiClient talks to: a small HTTP server on
 * localhost that parses the client's multipart posts under /services/, keeps feedback and events,
 * stores uploaded files and serves them back under /files/. Start it from a test with
 * new FeedbackServer(0) (a free port), or alone with: java stubs.FeedbackServer PORT
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedbackServer {

    /** One accepted post: its path under /services/, its text fields and its files. */
    public static class Post {
        public final String path;
        public final Map<String, String> fields = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();

        Post(String path) {
            this.path = path;
        }
    }

    public final List<Post> feedback = Collections.synchronizedList(new ArrayList<>());
    public final List<Post> events = Collections.synchronizedList(new ArrayList<>());
    public final List<Post> uploads = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, byte[]> stored = new ConcurrentHashMap<>();
    private final HttpServer server;

    public FeedbackServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/services/", this::post);
        server.createContext("/files/", this::serve);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        FeedbackServer server = new FeedbackServer(Integer.parseInt(args[0]));
        System.out.println("Feedback server at " + server.endpoint());
    }

    /** The services URL that clients take, ending in '/'. */
    public String endpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/services/";
    }

    public void stop() {
        server.stop(0);
    }

    private void post(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/services/".length());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = Pattern.compile("boundary=(.+)").matcher(contentType == null ? "" : contentType);
        if (!"POST".equals(exchange.getRequestMethod()) || !boundary.find()) {
            reply(exchange, 400, fail("a multipart POST is expected"));
            return;
        }
        Post post = parse(path, exchange.getRequestBody().readAllBytes(), boundary.group(1));
        String token = post.fields.get("sessionToken");
        if (path.equals("feedback/anonymous")) {
            feedback.add(post);
            reply(exchange, 200, "{\"status\":\"ok\"}");
        } else if (!path.equals("feedback") && !path.equals("files") && !path.equals("events")) {
            reply(exchange, 404, fail("no such service: " + path));
        } else if (token == null || token.isEmpty()) {
            reply(exchange, 200, fail("sessionToken is missing"));
        } else if (path.equals("feedback")) {
            feedback.add(post);
            reply(exchange, 200, "{\"status\":\"ok\"}");
        } else if (path.equals("events")) {
            events.add(post);
            reply(exchange, 200, "{\"status\":\"ok\"}");
        } else if (!post.files.containsKey("file") || post.fields.get("name") == null) {
            reply(exchange, 200, fail("an upload needs a file and a name"));
        } else {
            String key = token + "/" + uploads.size() + "/" + post.fields.get("name");
            stored.put(key, post.files.get("file"));
            uploads.add(post);
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/" + key;
            reply(exchange, 200, "{\"status\":\"ok\",\"url\":\"" + url.replace("\"", "\\\"") + "\"}");
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        byte[] file = stored.get(exchange.getRequestURI().getPath().substring("/files/".length()));
        if (file == null) {
            reply(exchange, 404, fail("no such file"));
            return;
        }
        exchange.sendResponseHeaders(200, file.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(file);
        }
    }

    /** Splits a multipart body into text fields and files (parts with a filename). */
    private static Post parse(String path, byte[] body, String boundary) {
        Post post = new Post(path);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0 || !part.endsWith("\r\n")) {
                continue;
            }
            String head = part.substring(0, headEnd);
            byte[] content = part.substring(headEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) {
                continue;
            }
            if (head.contains("filename=")) {
                post.files.put(name.group(1), content);
            } else {
                post.fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
        }
        return post;
    }

    private static String fail(String message) {
        return "{\"status\":\"fail\",\"message\":\"" + message.replace("\"", "\\\"") + "\"}";
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
