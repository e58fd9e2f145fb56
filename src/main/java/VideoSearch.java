import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import xml.tree.TreeBuilder;
import xml.tree.XmlElement;

/**
 * Searches the video data API and keeps the videos found.
 */
public class VideoSearch {

	/** The data API's address when the youtube.url property is not set. */
	private static final String DEFAULT_URL = "http://gdata.youtube.com";

	/** The hexadecimal digits for URL encoding. */
	private static final String HEX = "0123456789ABCDEF";

	/** The videos found by the last search. */
	private static Vector results = new Vector();

	/**
	 * Searches for videos with the current settings and keeps them for getResults.
	 * 
	 * @param query
	 *            The search words.
	 */
	public static void search(String query) throws Exception {
		String base = System.getProperty("youtube.url");
		if (base == null) {
			base = DEFAULT_URL;
		}
		String url = base + "/feeds/api/videos?q=" + encode(query) + "&lr="
				+ encode(SettingsStore.getLanguage()) + "&restriction="
				+ encode(SettingsStore.getRegion());
		int limit = SettingsStore.getLimit();
		if (limit > 0) {
			url += "&max-results=" + limit;
		}

		XmlElement feed = new TreeBuilder().parse(new InputStreamReader(
				new ByteArrayInputStream(YouTubeApi.request(url)), "UTF-8"));
		Vector entries = feed.getElementsByName("entry");
		Vector found = new Vector();
		for (int i = 0; i < entries.size(); i++) {
			XmlElement entry = (XmlElement) entries.elementAt(i);
			XmlElement content = first(entry, "media:content");
			String formatsUrl = null;
			Vector links = entry.getElementsByName("link");
			for (int j = 0; j < links.size(); j++) {
				XmlElement link = (XmlElement) links.elementAt(j);
				if ("formats".equals(link.getAttribute("rel"))) {
					formatsUrl = link.getAttribute("href");
				}
			}
			found.addElement(new VideoInfo(Integer.parseInt(content
					.getAttribute("yt:format")), Integer.parseInt(content
					.getAttribute("bitrate")), first(entry, "title")
					.getContent(), first(entry, "name").getContent(), content
					.getAttribute("url"), formatsUrl, first(entry,
					"media:thumbnail").getAttribute("url"), first(entry,
					"media:description").getContent()));
		}
		results = found;
	}

	/**
	 * Gets the videos found by the last search.
	 * 
	 * @return A Vector of VideoInfo.
	 */
	public static Vector getResults() {
		return results;
	}

	/**
	 * Gets the first element of a name below an element.
	 */
	private static XmlElement first(XmlElement parent, String name) {
		return (XmlElement) parent.getElementsByName(name).elementAt(0);
	}

	/**
	 * Encodes text for a URL query: UTF-8 bytes, letters and digits kept, spaces as '+'.
	 */
	private static String encode(String text)
			throws UnsupportedEncodingException {
		byte[] bytes = text.getBytes("UTF-8");
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			int c = bytes[i] & 0xFF;
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c >= '0' && c <= '9') || c == '-' || c == '_'
					|| c == '.') {
				out.append((char) c);
			} else if (c == ' ') {
				out.append('+');
			} else {
				out.append('%').append(HEX.charAt(c >> 4)).append(
						HEX.charAt(c & 0x0F));
			}
		}
		return out.toString();
	}
}
