/*
 * Stand-in for the video site (Defines.WAT_DOMAIN), which can't be reached here. It listens on
 * 127.0.0.1:80 and is reached by the site's host name through -Djdk.net.hosts.file=stubs/hosts.
 * Every answer is computed from stubs/site/catalogue.tsv: the podcast feeds by category, sort and
 * page, the relevance search feed, the autocomplete JSON, thumbnails and video files (with Range).
 */
package sitestub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class SiteServer {

	public static final String SITE = "http://www.wat.tv/";
	public static final String CATALOGUE = "stubs/site/catalogue.tsv";

	private static final Pattern FEED = Pattern.compile("/podcast/videos/(?:theme/([^/]+)/)?(buzz|monthly|recent)/(\\d+):(\\d+)");
	private static final Pattern SEARCH = Pattern.compile("/podcast/relevance/video-streaming/([^/]+)/(\\d+):(\\d+)");
	private static final Pattern AUTOCOMPLETE = Pattern.compile("/engine/autocomplete/([^/]+)\\.json");
	private static final Pattern IMAGE = Pattern.compile("/images/(\\d+)\\.jpg");
	private static final Pattern FILE = Pattern.compile("/files/(\\d+)\\.mp4");
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");

	private static HttpServer sServer;

	/** While set, every feed answers 503, so that the app's load errors can be tried. */
	public static volatile boolean sFeedsFail;

	/** One video of the catalogue. */
	static class Video {
		int id;
		String title, publisher, categoryValue, categoryName, description;
		long date, views, buzz, seconds;
		boolean hasFile;

		/** The generated file is bigger for longer videos. */
		int fileSize() {
			return (int) (20000 + seconds * 10);
		}
	}

	/** Starts the server once per JVM; later calls do nothing. */
	public static synchronized void start() throws IOException {
		if (sServer != null) {
			return;
		}
		final List<Video> catalogue = loadCatalogue();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", exchange -> {
			try {
				handle(catalogue, exchange);
			} catch (Exception e) {
				send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
			} finally {
				exchange.close();
			}
		});
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "site-stand-in");
			t.setDaemon(true);
			return t;
		}));
		server.start();
		sServer = server;
	}

	static List<Video> loadCatalogue() throws IOException {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.FRANCE);
		List<Video> videos = new ArrayList<>();
		for (String line : Files.readAllLines(Paths.get(CATALOGUE), StandardCharsets.UTF_8)) {
			if (line.startsWith("#") || line.trim().isEmpty()) {
				continue;
			}
			String[] f = line.split("\t");
			Video v = new Video();
			v.id = Integer.parseInt(f[0]);
			v.title = f[1];
			v.publisher = f[2];
			try {
				v.date = format.parse(f[3]).getTime();
			} catch (java.text.ParseException e) {
				throw new IOException(e);
			}
			v.categoryValue = f[4];
			v.categoryName = f[5];
			v.views = Long.parseLong(f[6]);
			v.buzz = Long.parseLong(f[7]);
			v.seconds = Long.parseLong(f[8]);
			v.hasFile = f[9].equals("yes");
			v.description = f[10];
			videos.add(v);
		}
		return videos;
	}

	private static void handle(List<Video> catalogue, HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getRawPath();
		Matcher m;
		Video video;
		if (sFeedsFail && path.startsWith("/podcast/")) {
			send(exchange, 503, "text/plain", "Unavailable".getBytes(StandardCharsets.UTF_8));
		} else if ((m = FEED.matcher(path)).matches()) {
			List<Video> videos = new ArrayList<>();
			for (Video v : catalogue) {
				if (m.group(1) == null || m.group(1).equals(v.categoryValue)) {
					videos.add(v);
				}
			}
			Comparator<Video> order = m.group(2).equals("buzz") ? Comparator.comparingLong(v -> v.buzz)
					: m.group(2).equals("monthly") ? Comparator.comparingLong(v -> v.views) : Comparator.comparingLong(v -> v.date);
			videos.sort(order.reversed());
			sendFeed(exchange, page(videos, m.group(3), m.group(4)));
		} else if ((m = SEARCH.matcher(path)).matches()) {
			sendFeed(exchange, page(search(catalogue, decode(m.group(1))), m.group(2), m.group(3)));
		} else if ((m = AUTOCOMPLETE.matcher(path)).matches()) {
			send(exchange, 200, "application/json; charset=UTF-8", autocomplete(catalogue, decode(m.group(1))).getBytes(StandardCharsets.UTF_8));
		} else if ((m = IMAGE.matcher(path)).matches() && (video = find(catalogue, m.group(1))) != null) {
			send(exchange, 200, "image/jpeg", thumbnail(video));
		} else if ((m = FILE.matcher(path)).matches() && (video = find(catalogue, m.group(1))) != null && video.hasFile) {
			sendFile(exchange, video);
		} else {
			send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	private static Video find(List<Video> catalogue, String id) {
		for (Video v : catalogue) {
			if (String.valueOf(v.id).equals(id)) {
				return v;
			}
		}
		return null;
	}

	private static List<Video> page(List<Video> videos, String page, String count) {
		int size = Integer.parseInt(count);
		int from = Math.max(0, (Integer.parseInt(page) - 1) * size);
		return videos.subList(Math.min(from, videos.size()), Math.min(from + size, videos.size()));
	}

	/** A path segment as typed: routes match the raw path, so that an encoded slash stays in its segment. */
	private static String decode(String segment) {
		return java.net.URLDecoder.decode(segment.replace("+", "%2B"), StandardCharsets.UTF_8);
	}

	/** Videos whose title, description or publisher hold the query's words, most words first. */
	private static List<Video> search(List<Video> catalogue, String query) {
		String[] words = query.toLowerCase(Locale.FRANCE).split("\\s+");
		List<Video> found = new ArrayList<>();
		final java.util.Map<Video, Integer> scores = new java.util.HashMap<>();
		for (Video v : catalogue) {
			String text = (v.title + " " + v.description + " " + v.publisher).toLowerCase(Locale.FRANCE);
			int score = 0;
			for (String word : words) {
				if (!word.isEmpty() && text.contains(word)) {
					score++;
				}
			}
			if (score > 0) {
				scores.put(v, score);
				found.add(v);
			}
		}
		found.sort(Comparator.comparingInt((Video v) -> scores.get(v)).reversed());
		return found;
	}

	/** Titles and title words starting with the text, ignoring case, as a JSON array. */
	private static String autocomplete(List<Video> catalogue, String text) {
		String prefix = text.toLowerCase(Locale.FRANCE);
		Set<String> matches = new LinkedHashSet<>();
		for (Video v : catalogue) {
			if (v.title.toLowerCase(Locale.FRANCE).startsWith(prefix)) {
				matches.add(v.title);
			}
			for (String word : v.title.split("[\\s:']+")) {
				if (word.toLowerCase(Locale.FRANCE).startsWith(prefix)) {
					matches.add(word);
				}
			}
		}
		StringBuilder json = new StringBuilder("[");
		for (String match : matches) {
			json.append(json.length() > 1 ? "," : "").append('"').append(match.replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
		}
		return json.append("]").toString();
	}

	private static void sendFeed(HttpExchange exchange, List<Video> videos) throws IOException {
		SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
		StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
				.append("<rss version=\"2.0\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\"")
				.append(" xmlns:media=\"http://search.yahoo.com/mrss/\" xmlns:wfw=\"http://wellformedweb.org/CommentAPI/\">\n")
				.append("<channel><title>Vidéos</title><link>").append(SITE).append("</link><description>Vidéos</description>\n");
		for (Video v : videos) {
			rss.append("<item><title>").append(xml(v.title)).append("</title>")
					.append("<link>").append(SITE).append("video/").append(v.id).append("</link>")
					.append("<description>").append(xml(v.description)).append("</description>")
					.append("<pubDate>").append(rfc822.format(new java.util.Date(v.date))).append("</pubDate>")
					.append("<dc:publisher>").append(xml(v.publisher)).append("</dc:publisher>");
			if (v.hasFile) {
				rss.append("<enclosure url=\"").append(SITE).append("files/").append(v.id).append(".mp4\" length=\"")
						.append(v.fileSize()).append("\" type=\"video/mp4\"/>");
			}
			rss.append("<media:thumbnail url=\"").append(SITE).append("images/").append(v.id).append(".jpg\"/>")
					.append("<media:content duration=\"").append(v.seconds).append("\"/>")
					.append("<media:category scheme=\"http://www.wat.tv/theme\" label=\"").append(xml(v.categoryName)).append("\">")
					.append(v.categoryValue).append("</media:category>")
					.append("<wfw:commentRss>").append(SITE).append("rss/comments/").append(v.id).append("</wfw:commentRss>")
					.append("</item>\n");
		}
		rss.append("</channel></rss>\n");
		send(exchange, 200, "application/rss+xml; charset=UTF-8", rss.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static String xml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** A small JPEG of one colour, its hue taken from the video's id. */
	private static byte[] thumbnail(Video v) throws IOException {
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((v.id * 0.137f) % 1f, 0.8f, 0.9f);
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	/** The video's generated bytes, from the Range's start when one is asked. */
	private static void sendFile(HttpExchange exchange, Video v) throws IOException {
		// The bytes follow a fixed pattern, (byte) (i * 31 + id), so they have the length that the
		// feed's enclosure gives but form no MP4 container, unlike the video files of the real
		// site: anything that reads them as video fails, and only their length, order and Range
		// handling can be checked against them.
		byte[] data = new byte[v.fileSize()];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (i * 31 + v.id);
		}
		exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + v.id + ".mp4\"");
		String range = exchange.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : RANGE.matcher(range);
		if (m != null && m.matches() && Integer.parseInt(m.group(1)) < data.length) {
			int from = Integer.parseInt(m.group(1));
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
			send(exchange, 206, "video/mp4", java.util.Arrays.copyOfRange(data, from, data.length));
		} else {
			send(exchange, 200, "video/mp4", data);
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
