/*
 * Three URL builders share one base and one paging suffix, and getJsonFromYoutube fetches any of
 * those URLs with a GET and parses the body into a JSONObject. The caller builds a URL, fetches it
 * and then reads the fields; nothing is kept between calls.
 */
package com.renbevo.playlist.music.mate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds YouTube Data API v3 request URLs and fetches their JSON. The API's base address is the
 * system property youtube.api.url, the real API when it is unset.
 */
public class JsonParser {

	/**
	 * The property is read on every call, so a value set after start, as AppTest sets it, applies
	 * to the next URL. Endpoint names are appended directly, so the base must end with a slash.
	 */
	private String base() {
		return System.getProperty("youtube.api.url",
				"https://www.googleapis.com/youtube/v3/");
	}

	/**
	 * The body is read as ISO-8859-1, one char a byte; the parsers turn the text fields back into
	 * UTF-8.
	 */
	public JSONObject getJsonFromYoutube(String url) throws IOException,
			JSONException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url)
				.openConnection();
		try {
			// An HTTP error status makes getInputStream throw an IOException, so only a successful
			// body reaches the parser.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			// A body that is not a JSON object makes the constructor throw JSONException.
			return new JSONObject(body.toString("ISO-8859-1"));
		} finally {
			connection.disconnect();
		}
	}

	public String getUrl_video_top(int maxResult, String regionCode,
			String pageToken) {
		// For 10, FR and token T2 this gives the base, then
		// videos?part=snippet&chart=mostPopular&regionCode=FR&maxResults=10&pageToken=T2&key= and
		// then the key.
		return base() + "videos?part=snippet&chart=mostPopular&regionCode="
				+ regionCode + page(maxResult, pageToken);
	}

	/**
	 * Ends with the access_token parameter, whose value the caller appends.
	 */
	public String getUrl_search(int maxResult, String keyword, String type,
			String pageToken) {
		return base() + "search?part=snippet&q=" + keyword + "&type=" + type
				+ page(maxResult, pageToken) + "&access_token=";
	}

	public String getUrl_video_in_playlist(int maxResult, String playlistId,
			String pageToken) {
		return base() + "playlistItems?part=snippet&playlistId=" + playlistId
				+ page(maxResult, pageToken);
	}

	private String page(int maxResult, String pageToken) {
		return "&maxResults=" + maxResult + "&pageToken=" + pageToken
				+ "&key=" + DeveloperKey.DEVELOPER_KEY;
	}
}
