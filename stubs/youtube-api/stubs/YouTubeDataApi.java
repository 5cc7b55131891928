/*
 * Small working replacement for the YouTube Data API v3 (a server that can't be had here), for the
 * tests and the start: the three calls that the app makes (search, videos with chart=mostPopular,
 * playlistItems), answered on 127.0.0.1 from catalogue.json beside this file, in the JSON shape
 * that the app's parsers read, paged by maxResults and pageToken. It takes any key and token.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YouTubeDataApi {
	private final HttpServer server;
	private final JSONObject catalogue;
	private final String origin;

	private YouTubeDataApi() throws IOException, JSONException {
		try (InputStream in = YouTubeDataApi.class.getResourceAsStream("/catalogue.json")) {
			catalogue = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		origin = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/youtube/v3/", this::handle);
		server.start();
	}

	/** Starts the server on a free port of 127.0.0.1. */
	public static YouTubeDataApi start() throws IOException, JSONException {
		return new YouTubeDataApi();
	}

	/** The base that JsonParser takes from the system property youtube.api.url. */
	public String url() {
		return origin + "/youtube/v3/";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String body;
		try {
			Map<String, String> query = new HashMap<>();
			String raw = exchange.getRequestURI().getRawQuery();
			for (String pair : raw == null ? new String[0] : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
			String call = exchange.getRequestURI().getPath().substring("/youtube/v3/".length());
			List<JSONObject> items;
			if (call.equals("search")) {
				items = search(query.getOrDefault("q", ""), query.get("type"));
			} else if (call.equals("videos") && "mostPopular".equals(query.get("chart"))) {
				items = mostPopular(query.getOrDefault("regionCode", ""));
			} else if (call.equals("playlistItems")) {
				items = playlistItems(query.getOrDefault("playlistId", ""));
			} else {
				throw new IllegalArgumentException("no such call: " + call);
			}
			body = page(items, query).toString();
		} catch (Exception e) {
			// Every failure, an unknown call or playlist included, answers 400 with only code and
			// message, where the real API also sends an errors list and answers a missing playlist
			// with 404.
			status = 400;
			body = "{\"error\":{\"code\":400,\"message\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}}";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Every word of q, without case, in the title or channel; type is video or playlist. */
	private List<JSONObject> search(String q, String type) throws JSONException {
		boolean playlists = "playlist".equals(type);
		// A missing type fails here, while the real API then searches videos, channels and
		// playlists together.
		if (!playlists && !"video".equals(type)) {
			throw new IllegalArgumentException("type must be video or playlist");
		}
		String[] words = q.toLowerCase(Locale.ROOT).trim().split("\\s+");
		List<JSONObject> items = new ArrayList<>();
		JSONArray entries = catalogue.getJSONArray(playlists ? "playlists" : "videos");
		for (int i = 0; i < entries.length(); i++) {
			JSONObject entry = entries.getJSONObject(i);
			String text = (entry.getString("title") + " " + entry.getString("channelTitle")).toLowerCase(Locale.ROOT);
			boolean match = true;
			for (String word : words) {
				match &= text.contains(word);
			}
			if (match) {
				JSONObject id = new JSONObject().put(playlists ? "playlistId" : "videoId", entry.getString("id"));
				items.add(new JSONObject().put("id", id).put("snippet", snippet(entry)));
			}
		}
		return items;
	}

	private List<JSONObject> mostPopular(String regionCode) throws JSONException {
		List<JSONObject> items = new ArrayList<>();
		JSONArray videos = catalogue.getJSONArray("videos");
		for (int i = 0; i < videos.length(); i++) {
			JSONObject video = videos.getJSONObject(i);
			if (video.getJSONArray("countries").toString().contains("\"" + regionCode + "\"")) {
				items.add(new JSONObject().put("id", video.getString("id")).put("snippet", snippet(video)));
			}
		}
		return items;
	}

	private List<JSONObject> playlistItems(String playlistId) throws JSONException {
		JSONArray playlists = catalogue.getJSONArray("playlists");
		for (int i = 0; i < playlists.length(); i++) {
			if (playlists.getJSONObject(i).getString("id").equals(playlistId)) {
				JSONArray ids = playlists.getJSONObject(i).getJSONArray("videos");
				List<JSONObject> items = new ArrayList<>();
				for (int n = 0; n < ids.length(); n++) {
					JSONObject video = video(ids.getString(n));
					JSONObject resourceId = new JSONObject().put("videoId", video.getString("id"));
					items.add(new JSONObject().put("id", playlistId + "." + n).put("snippet", snippet(video).put("resourceId", resourceId)));
				}
				return items;
			}
		}
		throw new IllegalArgumentException("no such playlist: " + playlistId);
	}

	private JSONObject video(String id) throws JSONException {
		JSONArray videos = catalogue.getJSONArray("videos");
		for (int i = 0; i < videos.length(); i++) {
			if (videos.getJSONObject(i).getString("id").equals(id)) {
				return videos.getJSONObject(i);
			}
		}
		throw new IllegalArgumentException("no such video: " + id);
	}

	/** A deleted video has no thumbnail in the catalogue, and its snippet has no thumbnails. */
	private JSONObject snippet(JSONObject entry) throws JSONException {
		JSONObject snippet = new JSONObject().put("title", entry.getString("title"))
				.put("channelTitle", entry.getString("channelTitle"))
				.put("publishedAt", entry.getString("publishedAt"));
		if (!entry.has("thumbnail")) {
			return snippet;
		}
		// Only the high thumbnail is given; the real API also sends default and medium sizes.
		JSONObject high = new JSONObject().put("url", origin + entry.getString("thumbnail"));
		return snippet.put("thumbnails", new JSONObject().put("high", high));
	}

	/** pageToken is the offset of the page's first item; nextPageToken only while more remain. */
	private JSONObject page(List<JSONObject> items, Map<String, String> query) throws JSONException {
		String token = query.getOrDefault("pageToken", "");
		int from = token.isEmpty() ? 0 : Integer.parseInt(token);
		// maxResults is not held to the real API's limit of 50, and no prevPageToken is ever sent.
		int max = Integer.parseInt(query.getOrDefault("maxResults", "5"));
		int to = Math.min(items.size(), from + max);
		JSONObject answer = new JSONObject()
				.put("items", new JSONArray(items.subList(Math.min(from, to), to)))
				.put("pageInfo", new JSONObject().put("totalResults", items.size()).put("resultsPerPage", max));
		if (to < items.size()) {
			answer.put("nextPageToken", String.valueOf(to));
		}
		return answer;
	}
}
