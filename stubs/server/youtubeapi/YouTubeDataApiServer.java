package youtubeapi;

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
 * Stand-in for the YouTube Data API v3, which can't be reached here. It answers the two calls that
 * YouTubeHelper makes, search and videos, from the catalogue beside this file.
 * Run from the project's root: java stubs/server/youtubeapi/YouTubeDataApiServer.java PORT
 */
public class YouTubeDataApiServer {

	static final String CATALOGUE = "stubs/server/youtubeapi/catalogue.tsv";

	public static void main(String[] args) throws IOException {
		int port = start(Integer.parseInt(args[0])).getAddress().getPort();
		System.out.println("YouTube Data API stand-in on http://127.0.0.1:" + port);
	}

	/**
	 * Serves on 127.0.0.1 at the port given, or at a free one for 0.
	 */
	public static HttpServer start(int port) throws IOException {
		List<String[]> videos = new ArrayList<String[]>();
		for (String line : Files.readAllLines(Paths.get(CATALOGUE), StandardCharsets.UTF_8)) {
			if (!line.startsWith("#") && !line.isEmpty()) {
				videos.add(line.split("\t"));
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		// A search returns the videos whose titles hold every word of q, snippet included.
		server.createContext("/youtube/v3/search", exchange -> {
			Map<String, String> query = query(exchange);
			int maxResults = Integer.parseInt(query.getOrDefault("maxResults", "5"));
			String[] words = query.getOrDefault("q", "").toLowerCase(Locale.ROOT).trim().split("\\s+");
			List<String> items = new ArrayList<String>();
			for (String[] video : videos) {
				if (items.size() < maxResults && holdsEveryWord(video[1], words)) {
					items.add("{\"kind\":\"youtube#searchResult\",\"id\":{\"kind\":\"youtube#video\",\"videoId\":" + json(video[0])
							+ "},\"snippet\":{\"title\":" + json(video[1]) + ",\"channelTitle\":" + json(video[2]) + "}}");
				}
			}
			reply(exchange, items);
		});
		// A videos call returns the statistics of a known id, and no items for an unknown one.
		server.createContext("/youtube/v3/videos", exchange -> {
			String id = query(exchange).get("id");
			List<String> items = new ArrayList<String>();
			for (String[] video : videos) {
				if (video[0].equals(id)) {
					items.add("{\"kind\":\"youtube#video\",\"id\":" + json(video[0]) + ",\"statistics\":{\"viewCount\":" + json(video[3]) + "}}");
				}
			}
			reply(exchange, items);
		});
		server.start();
		return server;
	}

	static boolean holdsEveryWord(String title, String[] words) {
		String lowerTitle = title.toLowerCase(Locale.ROOT);
		for (String word : words) {
			if (!lowerTitle.contains(word)) {
				return false;
			}
		}
		return true;
	}

	static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return query;
	}

	static String json(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static void reply(HttpExchange exchange, List<String> items) throws IOException {
		byte[] body = ("{\"items\":[" + String.join(",", items) + "]}").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
