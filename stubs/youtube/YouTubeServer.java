package youtube;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for YouTube's servers, which can't be reached here. It searches its own catalogue
 * (catalogue.tsv beside this file) by the words of the query, three videos a page, and answers
 * each video's stream info, in the JSON that the app's extractor reads:
 * <pre>
 * GET /search?q=WORDS&amp;page=N  {"items":[{"id","title","uploader","duration","webpage_url"}]}
 * GET /streams?v=ID           {"title","video_streams":[{"url","format","resolution"}]}, or 404
 * </pre>
 * Start it alone with {@code java stubs/youtube/YouTubeServer.java PORT [CATALOGUE]}.
 */
public class YouTubeServer {

    static final int PAGE_SIZE = 3;

    private final List<String[]> catalogue = new ArrayList<>();
    private final HttpServer server;

    public YouTubeServer(int port, String cataloguePath) throws IOException {
        for (String line : Files.readAllLines(Paths.get(cataloguePath), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.trim().isEmpty()) {
                catalogue.add(line.split("\t"));
            }
        }
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/search", this::search);
        server.createContext("/streams", this::streams);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        YouTubeServer server = new YouTubeServer(Integer.parseInt(args[0]),
                args.length > 1 ? args[1] : "stubs/youtube/catalogue.tsv");
        System.out.println("YouTube stand-in at http://localhost:" + server.getPort());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * A video matches when each word of the query stands in its title or uploader.
     */
    private void search(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange);
        String[] words = params.getOrDefault("q", "").toLowerCase(Locale.ROOT).trim().split("\\s+");
        int page = Integer.parseInt(params.getOrDefault("page", "0"));
        List<String> items = new ArrayList<>();
        for (String[] video : catalogue) {
            String text = (video[1] + " " + video[2]).toLowerCase(Locale.ROOT);
            boolean match = true;
            for (String word : words) {
                match &= text.contains(word);
            }
            if (match) {
                items.add("{\"id\":" + quote(video[0]) + ",\"title\":" + quote(video[1])
                        + ",\"uploader\":" + quote(video[2]) + ",\"duration\":" + video[3]
                        + ",\"webpage_url\":" + quote("https://www.youtube.com/watch?v=" + video[0]) + "}");
            }
        }
        int from = Math.min(page * PAGE_SIZE, items.size());
        int to = Math.min(from + PAGE_SIZE, items.size());
        answer(exchange, 200, "{\"items\":[" + String.join(",", items.subList(from, to)) + "]}");
    }

    private void streams(HttpExchange exchange) throws IOException {
        String id = params(exchange).get("v");
        for (String[] video : catalogue) {
            if (video[0].equals(id)) {
                String url = video[4];
                String format = url.substring(url.lastIndexOf('.') + 1);
                answer(exchange, 200, "{\"title\":" + quote(video[1]) + ",\"video_streams\":[{\"url\":"
                        + quote(url) + ",\"format\":" + quote(format) + ",\"resolution\":" + quote(video[5]) + "}]}");
                return;
            }
        }
        answer(exchange, 404, "{}");
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return params;
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
