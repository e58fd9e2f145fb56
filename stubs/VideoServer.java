/*
 * Stand-in for the video site's data API, which can't be had here. It answers the search,
 * formats, thumbnail and stream requests of the app from a small catalogue of its own.
 * Run it with: java stubs/VideoServer.java PORT
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class VideoServer {

	/** Per video: title, author, description, language, regions ("" = all), quality, bitrate, formats, thumbnail. */
	static final String[][] VIDEOS = {
			{ "Mountain Bike Trail", "ridgeriders", "Downhill ride through the pines", "en", "", "6", "512", "17,18,22", "yes" },
			{ "Cooking Pasta at Home", "chefanna", "Fresh pasta in ten minutes", "en", "", "1", "128", "17,36", "yes" },
			{ "Bike Repair Basics", "fixit", "Mending a flat tyre on a bike", "en", "GB,US", "1", "256", "17,18", "yes" },
			{ "Fahrrad Tour im Schwarzwald", "radler", "Mit dem Bike durch den Wald", "de", "", "6", "384", "18,22", "yes" },
			{ "Rain Sounds", "calmdown", "An hour of rain on a bike shed", "en", "", "1", "64", "17", "no" },
			{ "Old Film Reel", "archive", "A silent film from the archive", "en", "", "1", "96", "5", "yes" } };

	public static void main(String[] args) throws Exception {
		start(Integer.parseInt(args[0]));
	}

	/** Starts the server on a port (0 for any) and returns it. */
	public static HttpServer start(int port) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", VideoServer::answer);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server;
	}

	static void answer(HttpExchange x) {
		try {
			Map<String, String> q = new HashMap<>();
			String query = x.getRequestURI().getRawQuery();
			for (String pair : (query == null ? "" : query).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
			String path = x.getRequestURI().getPath();
			String base = "http://" + x.getRequestHeaders().getFirst("Host");
			String[] v = q.containsKey("id") ? VIDEOS[Integer.parseInt(q.get("id"))] : null;
			if (path.equals("/feeds/api/videos")) {
				send(x, search(q, base).getBytes("UTF-8"), 0);
			} else if (path.equals("/formats")) {
				send(x, v[7].getBytes("UTF-8"), 0);
			} else if (path.equals("/thumbnail") && v[8].equals("yes")) {
				send(x, thumbnail(v), 0);
			} else if (path.equals("/stream") && ("," + v[7] + ",").contains("," + q.get("fmt") + ",")) {
				byte[] data = new byte[Integer.parseInt(v[6]) * 512];
				String fill = v[0] + q.get("fmt");
				for (int i = 0; i < data.length; i++) {
					data[i] = (byte) fill.charAt(i % fill.length());
				}
				send(x, data, 2048);
			} else {
				x.sendResponseHeaders(404, -1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		x.close();
	}

	/** The feed of the videos that hold every word, in the language, allowed in the region. */
	static String search(Map<String, String> q, String base) {
		StringBuilder feed = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<feed xmlns:media=\"http://search.yahoo.com/mrss/\" xmlns:yt=\"http://gdata.youtube.com/schemas/2007\">");
		int limit = q.containsKey("max-results") ? Integer.parseInt(q.get("max-results")) : 25;
		// Matches come out in catalogue order with no ranking, whereas the real feed orders search
		// results by relevance unless another order is asked for.
		for (int id = 0; id < VIDEOS.length && limit > 0; id++) {
			String[] v = VIDEOS[id];
			String text = (v[0] + " " + v[1] + " " + v[2]).toLowerCase();
			// A request without lr matches nothing here, unlike the real feed API, where lr is
			// optional and leaving it out returns videos in any language.
			boolean match = v[3].equals(q.get("lr"))
					&& (v[4].isEmpty() || ("," + v[4] + ",").contains("," + q.get("restriction") + ","));
			for (String word : q.getOrDefault("q", "").toLowerCase().split(" ")) {
				match &= text.contains(word);
			}
			if (match) {
				limit--;
				feed.append("<entry><title>" + v[0] + "</title><author><name>" + v[1] + "</name></author>"
						+ "<media:group><media:description>" + v[2] + "</media:description>"
						+ "<media:thumbnail url=\"" + base + "/thumbnail?id=" + id + "\"/>"
						+ "<media:content url=\"" + base + "/stream?id=" + id + "\" yt:format=\"" + v[5]
						+ "\" bitrate=\"" + v[6] + "\"/></media:group>"
						+ "<link rel=\"formats\" href=\"" + base + "/formats?id=" + id + "\"/></entry>");
			}
		}
		return feed.append("</feed>").toString();
	}

	/** A PNG drawn from the video's title and bitrate. */
	static byte[] thumbnail(String[] v) throws Exception {
		BufferedImage image = new BufferedImage(96, 72, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(v[0].hashCode() & 0xFFFFFF));
		g.fillRect(0, 0, 96, 72);
		g.setColor(Color.WHITE);
		g.fillRect(8, 48, Integer.parseInt(v[6]) * 80 / 512, 16);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	/** Sends the bytes with their length, a chunk each tenth of a second (0: all at once). */
	static void send(HttpExchange x, byte[] data, int chunk) throws Exception {
		x.sendResponseHeaders(200, data.length);
		OutputStream out = x.getResponseBody();
		int step = chunk == 0 ? data.length : chunk;
		for (int at = 0; at < data.length; at += step) {
			out.write(data, at, Math.min(step, data.length - at));
			out.flush();
			Thread.sleep(chunk == 0 ? 0 : 100);
		}
		out.close();
	}
}
