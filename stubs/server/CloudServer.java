/*
 * Stand-in for Motion Detector Pro's cloud server and its licence server, which cannot be had here.
 * Run it with: java stubs/server/CloudServer.java [port]   (port 8765 by default, on localhost, where the app's
 * url_* strings point). The pictures are kept in memory while it runs.
 *
 * POST /upload        form uniquekey, msisdn, email, threshold, phonename, image, imagemarked (base64 JPEG):
 *                     stores both pictures under the key and answers {"url": "<address of the picture>"}
 * GET  /images?key=K  HTML list of that key's pictures, each linked as /image?key=K&id=N
 * GET  /image?key=K&id=N  HTML page showing the picture; with &deleteimage=true it deletes it instead
 * POST /license       always answers 403: this stand-in grants no licence
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class CloudServer {

    /** The pictures of each unique key, by id. */
    private static final Map<String, Map<Integer, Map<String, String>>> PICTURES = new HashMap<>();
    private static int nextId = 1;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/upload", CloudServer::upload);
        server.createContext("/images", CloudServer::images);
        server.createContext("/image", CloudServer::image);
        server.createContext("/license", exchange -> answer(exchange, 403, "text/plain", "No licence is granted here"));
        server.start();
        System.out.println("CloudServer listening on http://localhost:" + port);
    }

    private static synchronized void upload(HttpExchange exchange) throws IOException {
        Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        if (!"POST".equals(exchange.getRequestMethod()) || form.get("uniquekey") == null || form.get("image") == null) {
            answer(exchange, 400, "text/plain", "uniquekey and image are required");
            return;
        }
        String key = form.get("uniquekey");
        int id = nextId++;
        PICTURES.computeIfAbsent(key, k -> new LinkedHashMap<>()).put(id, form);
        String address = "http://localhost:" + exchange.getLocalAddress().getPort() + "/image?key=" + key + "&id=" + id;
        System.out.println("Stored picture " + id + " of " + key + " for " + form.get("email"));
        answer(exchange, 200, "application/json", "{\"url\": \"" + address + "\"}");
    }

    private static synchronized void images(HttpExchange exchange) throws IOException {
        String key = parse(exchange.getRequestURI().getRawQuery()).get("key");
        StringBuilder html = new StringBuilder("<html><body><h1>Surveillance images</h1>");
        for (Map.Entry<Integer, Map<String, String>> picture : PICTURES.getOrDefault(key, Map.of()).entrySet()) {
            html.append("<p><a href=\"/image?key=").append(key).append("&id=").append(picture.getKey()).append("\">")
                    .append("Picture ").append(picture.getKey()).append(" (").append(picture.getValue().get("email"))
                    .append(")</a></p>");
        }
        answer(exchange, 200, "text/html", html.append("</body></html>").toString());
    }

    private static synchronized void image(HttpExchange exchange) throws IOException {
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        Map<Integer, Map<String, String>> pictures = PICTURES.getOrDefault(query.get("key"), new HashMap<>());
        Integer id = query.get("id") == null ? null : Integer.valueOf(query.get("id"));
        if (!pictures.containsKey(id)) {
            answer(exchange, 404, "text/html", "<html><body>No such picture</body></html>");
        } else if ("true".equals(query.get("deleteimage"))) {
            pictures.remove(id);
            answer(exchange, 200, "text/html", "<html><body>Picture deleted</body></html>");
        } else {
            answer(exchange, 200, "text/html", "<html><body><img src=\"data:image/jpeg;base64,"
                    + pictures.get(id).get("imagemarked") + "\"/></body></html>");
        }
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> values = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                String[] parts = pair.split("=", 2);
                values.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return values;
    }

    private static void answer(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
