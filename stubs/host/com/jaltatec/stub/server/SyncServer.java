// A stand-in for the app's cloud sync server (R.string.sync_server_base): a small HTTP server on loopback that
// stores what it is sent and answers from what it stores. JSON bodies in and out; paths are in ROUTES.
// Data folder:
//   store.json                    accounts, synced rows, friends, WeChat binds (written by the server)
//   weather.json                  [{place, lat, lon, type, temp, max_temp, min_temp, pm25}], /weather answers the nearest
//   dfu/<model>/<version>.<ext>   watch firmware; /dfu/version {device_model} and /dfu/defaultFirmware {dfu_model} name the newest
//   app/<version>.apk             app builds; /dfu/appVersion names the newest
//   uploadAvatar/<name>.png       avatars stored by /UploadPng.php
// Files of stubs/host/server-data (run from the project folder) that the data folder lacks are copied in at start.
package com.jaltatec.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Routes each loopback request by exact path, falling back to the path prefixes that end in "/"
 * (the last matching one in insertion order wins), and answers 404 when neither matches. Handlers
 * run one at a time under a lock on the shared Store, which writes store.json only after a request
 * that marked it changed; an exception becomes a 500 whose body is the exception's text. JSON
 * routes read an empty body as an empty object. The constructor binds a sync route for each
 * Store.TABLES entry, and it seeds the data folder before loading the Store so that copied files,
 * store.json included, are read.
 */
public final class SyncServer {
	interface Handler { void handle(HttpExchange ex, byte[] body) throws Exception; }
	interface JsonHandler { JSONObject handle(JSONObject body) throws Exception; }

	/** Path -> handler; a path ending in "/" serves every path under it. */
	final Map<String, Handler> routes = new LinkedHashMap<>();
	private final Store store;
	private final HttpServer http;

	private SyncServer(int port, File dataDir) throws IOException {
		seed(new File("stubs/host/server-data"), dataDir);
		store = new Store(dataDir);
		Accounts accounts = new Accounts(store);
		Friends friends = new Friends(store, accounts);
		for (Map.Entry<String, Store.Table> t : Store.TABLES.entrySet()) {
			routes.put(t.getKey(), json(b -> store.sync(t.getValue(), b)));
		}
		routes.put("/login/login", json(accounts::login));
		routes.put("/login/signup", json(accounts::signup));
		routes.put("/login/forgetPwdKoomii", json(accounts::forgetPwd));
		routes.put("/login/modifyNickname", json(accounts::modifyNickname));
		routes.put("/friend/findFriends", json(b -> friends.find(b, false)));
		routes.put("/friend/findAgreedFriends", json(b -> friends.find(b, true)));
		routes.put("/friend/addFriend", json(friends::add));
		routes.put("/friend/agreeFriend", json(b -> friends.change(b, "agree")));
		routes.put("/friend/rejectFriend", json(b -> friends.change(b, "reject")));
		routes.put("/friend/commentFriend", json(b -> friends.change(b, "comment")));
		routes.put("/friend/closeFriend", json(b -> friends.change(b, "close")));
		routes.put("/friend/deleteFriend", json(b -> friends.change(b, "delete")));
		routes.put("/friend/getFriendData", json(friends::data));
		routes.put("/score/stepWeekKoomii", json(friends::stepWeek));
		routes.put("/wechat", json(this::wechatBind));
		routes.put("/wechat/isBonded", json(this::wechatIsBonded));
		routes.put("/weather", json(this::weather));
		routes.put("/dfu/version", json(b -> newest("dfu/" + b.getString("device_model"), false)));
		routes.put("/dfu/defaultFirmware", json(b -> newest("dfu/" + b.getString("dfu_model"), false)));
		routes.put("/dfu/appVersion", json(b -> newest("app", true)));
		routes.put("/UploadPng.php", this::uploadPng);
		routes.put("/dfu/", this::file);
		routes.put("/app/", this::file);
		routes.put("/uploadAvatar/", this::file);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::dispatch);
		http.start();
	}

	/** Starts a server on 127.0.0.1 (port 0 = any free port) keeping its data in dataDir. */
	public static SyncServer start(int port, File dataDir) throws IOException {
		dataDir.mkdirs();
		return new SyncServer(port, dataDir);
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		SyncServer server = start(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : "target/server-data"));
		System.out.println("sync server on http://127.0.0.1:" + server.getPort());
	}

	private static void seed(File from, File to) throws IOException {
		if (!from.isDirectory()) return;
		try (Stream<Path> files = Files.walk(from.toPath())) {
			for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				Path dest = to.toPath().resolve(from.toPath().relativize(p).toString());
				if (Files.exists(dest)) continue;
				Files.createDirectories(dest.getParent());
				Files.copy(p, dest, StandardCopyOption.COPY_ATTRIBUTES);
			}
		}
	}

	private void dispatch(HttpExchange ex) throws IOException {
		try (ex) {
			String path = ex.getRequestURI().getPath();
			Handler h = routes.get(path);
			if (h == null) {
				for (Map.Entry<String, Handler> e : routes.entrySet()) {
					if (e.getKey().endsWith("/") && path.startsWith(e.getKey())) h = e.getValue();
				}
			}
			byte[] body = ex.getRequestBody().readAllBytes();
			if (h == null) {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			synchronized (store) {
				h.handle(ex, body);
				store.saveIfChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static Handler json(JsonHandler h) {
		return (ex, body) -> {
			String text = new String(body, StandardCharsets.UTF_8).trim();
			JSONObject in = text.isEmpty() ? new JSONObject() : JSON.parseObject(text);
			send(ex, 200, "application/json; charset=utf-8", JSON.toJSONString(h.handle(in)).getBytes(StandardCharsets.UTF_8));
		};
	}

	private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}

	/** GET of a file of the data folder under a served path. */
	private void file(HttpExchange ex, byte[] body) throws IOException {
		Path root = store.dir.toPath().toAbsolutePath().normalize();
		Path p = root.resolve(ex.getRequestURI().getPath().substring(1)).normalize();
		if (!p.startsWith(root) || !Files.isRegularFile(p)) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String name = p.getFileName().toString();
		send(ex, 200, name.endsWith(".png") ? "image/png" : name.endsWith(".apk")
				? "application/vnd.android.package-archive" : "application/octet-stream", Files.readAllBytes(p));
	}

	/** The newest file of a data sub-folder, its version being the file name less the extension. */
	private JSONObject newest(String folder, boolean app) {
		File[] files = new File(store.dir, folder).listFiles(File::isFile);
		String best = null, bestVersion = null;
		if (files != null) for (File f : files) {
			String v = f.getName().contains(".") ? f.getName().substring(0, f.getName().lastIndexOf('.')) : f.getName();
			if (best == null || compareVersions(v, bestVersion) > 0) {
				best = f.getName();
				bestVersion = v;
			}
		}
		JSONObject res = Accounts.result(best == null ? -8 : 0);
		if (best != null || app) {
			res.put("version", best == null ? "" : bestVersion);
			res.put("path", best == null ? "" : "/" + folder + "/" + best);
		}
		return res;
	}

	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\D+"), y = b.split("\\D+");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0, q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
			if (p != q) return Long.compare(p, q);
		}
		return a.compareTo(b);
	}

	private JSONObject wechatBind(JSONObject body) {
		String mac = body.getString("mac");
		if (mac == null || mac.isEmpty()) return Accounts.result(-8);
		store.wechat().put(mac.toUpperCase(), store.stamp());
		return Accounts.result(0);
	}

	/** 1 when the watch address is bound, else 0. */
	private JSONObject wechatIsBonded(JSONObject body) {
		String mac = body.getString("mac");
		return Accounts.result(mac != null && store.wechat().containsKey(mac.toUpperCase()) ? 1 : 0);
	}

	/** The record of weather.json nearest to {lat, lon}. */
	private JSONObject weather(JSONObject body) throws IOException {
		File f = new File(store.dir, "weather.json");
		if (!f.isFile() || body.get("lat") == null || body.get("lon") == null) return Accounts.result(-14);
		double lat = body.getDoubleValue("lat"), lon = body.getDoubleValue("lon");
		JSONObject best = null;
		double bestDist = Double.MAX_VALUE;
		for (Object o : JSON.parseArray(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8))) {
			JSONObject w = (JSONObject) o;
			double p1 = Math.toRadians(lat), p2 = Math.toRadians(w.getDoubleValue("lat"));
			double d = Math.acos(Math.min(1, Math.sin(p1) * Math.sin(p2)
					+ Math.cos(p1) * Math.cos(p2) * Math.cos(Math.toRadians(w.getDoubleValue("lon") - lon))));
			if (d < bestDist) {
				bestDist = d;
				best = w;
			}
		}
		if (best == null) return Accounts.result(-14);
		JSONObject res = Accounts.result(0);
		res.put("weather", best);
		return res;
	}

	/** A multipart upload: each file part is stored as uploadAvatar/<its file name>. */
	private void uploadPng(HttpExchange ex, byte[] body) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		int b = type == null ? -1 : type.indexOf("boundary=");
		JSONArray names = new JSONArray();
		if (b >= 0) {
			byte[] delim = ("--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim()).getBytes(StandardCharsets.ISO_8859_1);
			int pos = indexOf(body, delim, 0);
			while (pos >= 0) {
				int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
				int next = indexOf(body, delim, pos + delim.length);
				if (headEnd < 0 || next < 0) break;
				String head = new String(body, pos, headEnd - pos, StandardCharsets.UTF_8);
				int fn = head.indexOf("filename=\"");
				if (fn >= 0) {
					String name = new File(head.substring(fn + 10, head.indexOf('"', fn + 10))).getName();
					File dest = new File(store.dir, "uploadAvatar/" + name);
					dest.getParentFile().mkdirs();
					int end = next - 2;
					Files.write(dest.toPath(), java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, end)));
					names.add(name);
				}
				pos = next;
			}
		}
		JSONObject res = Accounts.result(names.isEmpty() ? -8 : 0);
		res.put("files", names);
		send(ex, 200, "application/json; charset=utf-8", res.toJSONString().getBytes(StandardCharsets.UTF_8));
	}

	private static int indexOf(byte[] data, byte[] needle, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) if (data[i + j] != needle[j]) continue outer;
			return i;
		}
		return -1;
	}
}
