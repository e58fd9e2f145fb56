import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

/**
 * Requests to the video data API, and the values that depend on the phone's locale.
 */
public class YouTubeApi {

	/** The region codes that the data API takes. */
	private static final String[] REGIONS = { "AR", "AU", "BR", "CA", "CZ",
			"DE", "ES", "FR", "GB", "HK", "IE", "IL", "IN", "IT", "JP", "KR",
			"MX", "NL", "NZ", "PL", "RU", "SE", "TW", "US" };

	/**
	 * Opens a request and checks that it was answered.
	 * 
	 * @param url
	 *            The URL to get.
	 * @return The open connection.
	 */
	static HttpConnection open(String url) throws IOException {
		HttpConnection c = (HttpConnection) Connector.open(url);
		int code = c.getResponseCode();
		if (code != HttpConnection.HTTP_OK) {
			c.close();
			throw new IOException("HTTP " + code + " for " + url);
		}
		return c;
	}

	/**
	 * Reads the whole answer to a request to the data API, failing when it takes longer than the
	 * timeout setting (0 waits as long as the connection does).
	 * 
	 * @param url
	 *            The URL to get.
	 * @return The answer.
	 */
	static byte[] request(String url) throws Exception {
		RequestThread request = new RequestThread(url);
		synchronized (request) {
			request.start();
			if (!request.done) {
				request.wait(SettingsStore.getTimeout() * 1000L);
			}
		}
		if (!request.done) {
			throw new IOException("Connection timed out");
		}
		if (request.error != null) {
			throw request.error;
		}
		return request.data;
	}

	/**
	 * Gets the word for a quality code.
	 * 
	 * @param quality
	 *            The quality code.
	 * @return "high" for 6, else "low".
	 */
	public static String qualityLabel(int quality) {
		return quality == 6 ? "high" : "low";
	}

	/**
	 * Loads a thumbnail.
	 * 
	 * @param url
	 *            The thumbnail URL.
	 * @return The image, or null when it cannot be had.
	 */
	public static Image loadThumbnail(String url) {
		try {
			byte[] data = request(url);
			return Image.createImage(data, 0, data.length);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Gets the codes of the formats that a video is offered in.
	 * 
	 * @param url
	 *            The formats URL.
	 * @return A Vector of Integer codes, or null when the request fails.
	 */
	public static Vector getAvailableFormats(String url) {
		try {
			String text = new String(request(url), "UTF-8");
			Vector codes = new Vector();
			int start = 0;
			while (start < text.length()) {
				int end = text.indexOf(',', start);
				if (end < 0) {
					end = text.length();
				}
				codes.addElement(new Integer(Integer.parseInt(text.substring(
						start, end).trim())));
				start = end + 1;
			}
			return codes;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Gets the region codes that the data API takes.
	 * 
	 * @return A Vector of two-letter codes.
	 */
	public static Vector getRegions() {
		Vector regions = new Vector();
		for (int i = 0; i < REGIONS.length; i++) {
			regions.addElement(REGIONS[i]);
		}
		return regions;
	}

	/**
	 * Gets the country of the phone's locale.
	 * 
	 * @return The country code, or "" when the locale has none.
	 */
	public static String getCurrentRegion() {
		String locale = System.getProperty("microedition.locale");
		if (locale == null || locale.length() < 5) {
			return "";
		}
		return locale.substring(3, 5).toUpperCase();
	}

	/**
	 * Gets the language of the phone's locale.
	 * 
	 * @return The language code, "en" when there is none.
	 */
	public static String getDefaultLanguage() {
		String locale = System.getProperty("microedition.locale");
		if (locale == null || locale.length() < 2) {
			return "en";
		}
		return locale.substring(0, 2).toLowerCase();
	}
}
