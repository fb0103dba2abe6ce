package chk.chk.partyplay;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Calls the YouTube Data API v3. The base address is the system property
 * "chk.chk.partyplay.youtube_api", Google's own by default.
 */
public class YouTubeHelper {

	static final String API_PROPERTY = "chk.chk.partyplay.youtube_api";

	/**
	 * Searches videos with their snippet.
	 * @param query the request with '+' between its words
	 * @return the response body, or "" when the call fails
	 */
	public static String readYoutubeFeed(String query) {
		try {
			// The caller joins words with '+', which stays the query's word separator.
			return get("search?part=snippet&type=video&q=" + URLEncoder.encode(query, "UTF-8").replace("%2B", "+"));
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * @return the body holding the video's statistics, or "" when the call fails
	 */
	public static String makeVideoViewCountCall(String videoId) {
		try {
			return get("videos?part=statistics&id=" + URLEncoder.encode(videoId, "UTF-8"));
		} catch (Exception e) {
			return "";
		}
	}

	private static String get(String call) throws Exception {
		String base = System.getProperty(API_PROPERTY, "https://www.googleapis.com");
		HttpURLConnection connection = (HttpURLConnection) new URL(base + "/youtube/v3/" + call + "&key=" + DeveloperKey.DEVELOPER_KEY).openConnection();
		try {
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int read; (read = in.read(buffer)) != -1;) {
				body.write(buffer, 0, read);
			}
			return body.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
