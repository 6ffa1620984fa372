/*
 * Stand-in for the news server that RemoteFetchService names, which can't be reached from here:
 * serves a JSON file's articles on 127.0.0.1, newest first, at most the size query parameter.
 */
package newsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsServer {
    private final HttpServer server;
    private final Path articlesFile;

    public NewsServer(Path articlesFile) throws IOException {
        this.articlesFile = articlesFile;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/senaste-nytt", this::answer);
        server.start();
    }

    /** Points a URL of the real server at this one, for Volley's HurlStack. */
    public String rewrite(String url) {
        return url.replaceFirst("^https?://[^/]+", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        byte[] body;
        try {
            JSONArray all = new JSONObject(Files.readString(articlesFile)).getJSONArray("articles");
            List<JSONObject> articles = new ArrayList<>();
            for (int i = 0; i < all.length(); i++) {
                articles.add(all.getJSONObject(i));
            }
            articles.sort(Comparator.comparing((JSONObject a) -> a.optString("publicationTime")).reversed());
            int size = articles.size();
            for (String parameter : String.valueOf(exchange.getRequestURI().getQuery()).split("&")) {
                if (parameter.matches("size=\\d+")) {
                    size = Math.min(size, Integer.parseInt(parameter.substring(5)));
                }
            }
            body = new JSONObject().put("articles", new JSONArray(articles.subList(0, size))).toString().getBytes("UTF-8");
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
