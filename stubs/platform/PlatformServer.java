// Replacement for the game platform's server, which can't be had here. JDK only; start it with
//   java stubs/platform/PlatformServer.java [port]     (default port 8090)
// It answers the app's requests (POST, form-encoded, parameter g) from its own state: users and
// sessions, quick and QQ accounts, the game list with paging, each game's servers, notices, the
// skin package; GET /skin.zip and GET /files/<name> serve files and honour Range.
package platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Holds all of its state in memory behind one monitor: the HashMaps and counters are read and
 * changed only inside synchronized methods or blocks, so HTTP threads and outside callers such as
 * addNotice see one consistent state.
 */
public class PlatformServer {
	private final HttpServer server;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, String[]> users = new HashMap<>(); // name -> {password, uid}
	private final Map<String, String> qqUsers = new HashMap<>(); // openid -> name
	private final List<String[]> games = new ArrayList<>(); // {gid, name, exchange, currency, has_pay_rate}
	private final Map<String, List<String[]>> servers = new HashMap<>(); // gid -> {sid, code, name}
	private final List<String[]> notices = new ArrayList<>(); // {title, content, pub_time}
	private final Map<String, byte[]> files = new HashMap<>();
	/**
	 * Uids are handed out in order from here, so the first account made gets uid 10000 and the
	 * next gets 10001.
	 */
	private int nextUid = 10000;
	/**
	 * Counts the "open" requests since start; each answer reports the new total.
	 */
	private int opens;
	/**
	 * The create_time that "res" reports. Changing it with setSkin lets a client tell that the
	 * skin package is newer.
	 */
	private int skinTime;
	/** Each file asked for so far: its path, and " " and the Range header when there is one. */
	public final List<String> fileRequests = Collections.synchronizedList(new ArrayList<>());

	public PlatformServer(int port) throws IOException {
		// Seeds 25 games. Even gids have has_pay_rate "1", and exchange is gid times 10. Each game
		// gets three servers with sid gid*100+code, so game 7, area 2 has sid 702.
		for (int gid = 1; gid <= 25; gid++) {
			games.add(new String[] { "" + gid, "游戏" + gid, "" + gid * 10, "元宝", gid % 2 == 0 ? "1" : "0" });
			List<String[]> list = new ArrayList<>();
			for (int code = 1; code <= 3; code++) {
				list.add(new String[] { "" + (gid * 100 + code), "" + code, "游戏" + gid + " " + code + "区" });
			}
			servers.put("" + gid, list);
		}
		// The skin is stored before the server starts, so the first "res" request can already
		// fetch skin.zip.
		setSkin(1, skinZip());
		// Binds to localhost only. A backlog of 0 leaves the queue length to the system default.
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		PlatformServer platform = new PlatformServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		platform.addNotice("欢迎", "平台服务器已启动", System.currentTimeMillis() / 1000);
		platform.putFile("game.apk", new byte[256 * 1024]);
		System.out.println("platform server at " + platform.url());
	}

	public String url() {
		return "http://localhost:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized void addNotice(String title, String content, long pubTime) {
		notices.add(new String[] { title, content, "" + pubTime });
	}

	public synchronized void setSkin(int createTime, byte[] zip) {
		skinTime = createTime;
		files.put("skin.zip", zip);
	}

	public synchronized void putFile(String name, byte[] data) {
		files.put("files/" + name, data);
	}

	/** A zip of one colour frame for each of the splash's frames, as the app's skin folder takes it. */
	static byte[] skinZip() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			String[] names = { "portrait/portrait_0", "portrait/portrait_1", "landscape/landscape_0", "landscape/landscape_1" };
			Color[] colors = { Color.CYAN, Color.MAGENTA, Color.YELLOW, Color.PINK };
			for (int i = 0; i < names.length; i++) {
				BufferedImage image = new BufferedImage(i < 2 ? 48 : 80, i < 2 ? 80 : 48, BufferedImage.TYPE_INT_RGB);
				Graphics graphics = image.getGraphics();
				graphics.setColor(colors[i]);
				graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
				zip.putNextEntry(new ZipEntry(names[i] + ".jpg"));
				ImageIO.write(image, "jpg", zip);
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	private void handle(HttpExchange ex) throws IOException {
		// Drops the leading slash, so "/files/game.apk" becomes "files/game.apk", the same key
		// that putFile stores.
		String path = ex.getRequestURI().getPath().substring(1);
		// Every GET is a file download. Any other method is read as a form-encoded API call.
		if (ex.getRequestMethod().equals("GET")) {
			serveFile(ex, path);
			return;
		}
		Map<String, String> p = new HashMap<>();
		for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			// Pairs with no '=' or an empty key are skipped. If a key repeats, the last value
			// wins.
			if (eq > 0) {
				p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		// Links are built from the Host header, so they point at the address the client actually
		// used.
		String host = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
		byte[] body = answer(p, host).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	synchronized String answer(Map<String, String> p, String host) {
		String g = p.getOrDefault("g", "");
		String name = p.getOrDefault("username", "");
		String password = p.getOrDefault("password", "");
		switch (g) {
		case "open":
			opens++;
			return obj("result", 0, "opens", opens);
		case "res":
			// The skin path is an absolute URL on this server. The client downloads it with a
			// plain GET.
			return obj("result", 0, "data", obj("create_time", skinTime, "path", q(host + "skin.zip")));
		case "r":
			// Registration fails if the name is empty or already taken. The password is stored as
			// given, even if it is empty.
			if (name.isEmpty() || users.containsKey(name)) {
				return obj("result", 1);
			}
			return session(create(name, password));
		case "l":
			String[] user = users.get(name);
			if (user == null || !user[0].equals(password)) {
				return obj("result", 1);
			}
			return session(name);
		case "qr":
			String quick;
			// Quick names are "qk" plus six digits from 100000 to 999999. The loop retries until
			// it finds a name no user has.
			do {
				quick = "qk" + (100000 + random.nextInt(900000));
			} while (users.containsKey(quick));
			String quickPassword = UUID.randomUUID().toString().substring(0, 8);
			create(quick, quickPassword);
			// Only quick registration sends the generated name and password back, because the
			// client has no other way to learn them.
			return session(quick, "username", q(quick), "password", q(quickPassword));
		case "ql":
			String openid = p.getOrDefault("openid", "");
			if (openid.isEmpty()) {
				return obj("result", 1);
			}
			// The first sign-in with an openid creates a "qq_" account with a random password.
			// Later sign-ins with that openid reuse the same account and uid.
			if (!qqUsers.containsKey(openid)) {
				qqUsers.put(openid, create("qq_" + openid, UUID.randomUUID().toString()));
			}
			return session(qqUsers.get(openid));
		case "msg":
			// Gives the notice with the greatest pub_time strictly after the client's time. If
			// notices tie, the earlier one wins. If none is newer, title and content are empty and
			// pub_time echoes the time sent.
			long after = Long.parseLong(p.getOrDefault("time", "0"));
			String[] newest = { "", "", "" + after };
			for (String[] notice : notices) {
				if (Long.parseLong(notice[2]) > Long.parseLong(newest[2])) {
					newest = notice;
				}
			}
			return obj("result", 0, "data", obj("title", q(newest[0]), "content", q(newest[1]), "pub_time", q(newest[2])));
		case "als":
			int page = Integer.parseInt(p.getOrDefault("page", "1"));
			int limit = Integer.parseInt(p.getOrDefault("limit", "20"));
			StringBuilder list = new StringBuilder();
			// Pages start at 1. With limit 20, page 2 covers indexes 20 up to min(25, 40), which
			// gives five games. Page 0 starts at -20 and returns an empty list. total is always
			// the full count.
			for (int i = (page - 1) * limit; i >= 0 && i < Math.min(games.size(), page * limit); i++) {
				String[] game = games.get(i);
				list.append(list.length() == 0 ? "" : ",").append(obj("gid", game[0], "name", q(game[1]),
						"exchange", q(game[2]), "currency", q(game[3]), "has_pay_rate", q(game[4])));
			}
			return obj("result", 0, "total", games.size(), "data", "[" + list + "]");
		case "psl":
			StringBuilder serverList = new StringBuilder();
			// An unknown or missing gid gives an empty array, not an error.
			for (String[] s : servers.getOrDefault(p.getOrDefault("gid", ""), new ArrayList<>())) {
				serverList.append(serverList.length() == 0 ? "" : ",").append(obj("sid", s[0], "code", s[1], "name", q(s[2])));
			}
			return obj("result", 0, "data", "[" + serverList + "]");
		default:
			return obj("result", 1, "message", q("unknown g"));
		}
	}

	private String create(String name, String password) {
		users.put(name, new String[] { password, "" + nextUid++ });
		return name;
	}

	private String session(String name, Object... more) {
		// A fresh session id is made for each sign-in, and it is not stored anywhere. The uid
		// string is written unquoted, so it comes out as a JSON number. Pairs in more are appended
		// after these.
		Object[] kv = { "result", 0, "session_id", q(UUID.randomUUID().toString()), "uid", users.get(name)[1] };
		return obj(Stream.concat(Arrays.stream(kv), Arrays.stream(more)).toArray());
	}

	private void serveFile(HttpExchange ex, String path) throws IOException {
		String range = ex.getRequestHeaders().getFirst("Range");
		// The request is logged before the lookup, so requests that end in 404 are recorded too.
		fileRequests.add(range == null ? path : path + " " + range);
		byte[] data;
		synchronized (this) {
			data = files.get(path);
		}
		if (data == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		int from = 0;
		boolean partial = range != null && range.startsWith("bytes=");
		if (partial) {
			// Only the start of the range is read. For "bytes=100-" on a 262144-byte file, the
			// reply is 206 with "bytes 100-262143/262144" and 262044 bytes. A start at or past the
			// end gives 416.
			from = Integer.parseInt(range.substring(6, range.indexOf('-')));
			if (from >= data.length) {
				ex.sendResponseHeaders(416, -1);
				ex.close();
				return;
			}
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
		}
		ex.sendResponseHeaders(partial ? 206 : 200, data.length - from);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data, from, data.length - from);
		}
	}

	/** A JSON object of key, value pairs; string values come quoted with q(). */
	static String obj(Object... kv) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2) {
			// Keys are always quoted, but values are appended as they are. Numbers, nested obj()
			// output and "[...]" arrays go in raw, so string values must already have passed
			// through q().
			sb.append(i == 0 ? "" : ",").append(q((String) kv[i])).append(':').append(kv[i + 1]);
		}
		return sb.append('}').toString();
	}

	static String q(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\' || c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}
}
