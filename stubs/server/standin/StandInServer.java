/*
 * Stand-in for the app's servers (the school platform, the watch platform and the file service),
 * which cannot be reached from here. It answers each call the app makes on the path it names (the
 * host is ignored), in the envelope the app reads, and keeps real in-memory state seeded from
 * seed.json beside it. A verification code it "sends" by SMS is printed on its console.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {

	/** An endpoint: the request's fields in, the reply out (a JSON envelope, or an HTML page). */
	interface Endpoint {
		Object answer(JSONObject req) throws Exception;
	}

	private final HttpServer http;
	private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
	/** The seed data, and the state the calls change. */
	final JSONObject seed;
	final Accounts accounts;
	final FileService files;
	final Devices devices;
	final Health health;
	final Attendance attendance;
	final School school;
	final Evaluation evaluation;
	final Moral moral;
	final ClassLife classLife;

	public StandInServer() throws IOException {
		seed = loadSeed();
		accounts = new Accounts(this);
		files = new FileService(this);
		devices = new Devices(this);
		health = new Health(this);
		attendance = new Attendance(this);
		try {
			school = new School(this);
			evaluation = new Evaluation(this);
			moral = new Moral(this);
			classLife = new ClassLife(this);
		} catch (JSONException e) {
			throw new IOException(e);
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.setExecutor(Executors.newCachedThreadPool());
		http.createContext("/", this::handle);
		accounts.register();
		files.register();
		devices.register();
		health.register();
		attendance.register();
		school.register();
		evaluation.register();
		moral.register();
		classLife.register();
	}

	/** Starts a stand-in on a free loopback port. */
	public static StandInServer start() throws IOException {
		StandInServer s = new StandInServer();
		s.http.start();
		return s;
	}

	/** http://127.0.0.1:port, the value of the app's "server" setting. */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** Publishes a version of the app: what getAppVersion answers from now on. */
	public void setAppVersion(String versionNo, String descrs) throws JSONException {
		seed.getJSONObject("appVersion").put("versionNo", versionNo).put("descrs", descrs);
	}

	/** The last verification code "sent by SMS" to the phone, for "1" register or "2" reset. */
	public String lastCode(String type, String phone) {
		return accounts.codes.get(type + ":" + phone);
	}

	/** The pending code that links the parent to a watch (D8, "sent" to the watch's admin). */
	public String followCode(int deviceInfoId, int parentId) {
		return devices.followCodes.get(deviceInfoId + ":" + parentId);
	}

	/** A watch's record: {id, deviceId, qrcode, tel, studentId, mainParentId, followers, timeFormat, poweredOff}. */
	public JSONObject device(String deviceId) {
		for (JSONObject d : devices.devices) {
			if (d.optString("deviceId").equals(deviceId)) {
				return d;
			}
		}
		return null;
	}

	/** The watch reports its next position (the next point of its seed trail) at the given time. */
	public void report(String deviceId, long unixSeconds) throws JSONException {
		devices.lastFix(deviceId);
		devices.report(deviceId, unixSeconds);
	}

	/** A watch's safe zones, by id: {addr, alias, days, in_ts, out_ts, latitude, longitude, radius}. */
	public java.util.Map<Integer, JSONObject> zones(String deviceId) {
		return devices.zonesOf(deviceId);
	}

	/** The texts on the watch's chat time line, oldest first, one a line. */
	public String timelineTexts(String deviceId) {
		StringBuilder sb = new StringBuilder();
		for (JSONObject m : files.timeline(deviceId)) {
			sb.append(m.optString("text")).append('\n');
		}
		return sb.toString();
	}

	/** A watch's health reminders: {id, deviceId, content, alertDay, alertHour, alertMin, openFlg}. */
	public JSONArray alerts(int deviceInfoId) throws JSONException {
		return health.alertsOf(deviceInfoId, false);
	}

	/** A watch's reward goal {award, cur, top}, and the words last pushed to it. */
	public JSONObject reward(String deviceId) {
		try {
			return files.reward(deviceId);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public String pushedWords(String deviceId) {
		return files.pushedWords.get(deviceId);
	}

	void on(String name, Endpoint e) {
		endpoints.put(name, e);
	}

	private static JSONObject loadSeed() throws IOException {
		try (InputStream in = StandInServer.class.getResourceAsStream("seed.json")) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	// ---- envelope ----

	static JSONObject ok(Object data) throws JSONException {
		return new JSONObject().put("code", 0).put("msg", "成功").put("data", data == null ? new JSONObject() : data);
	}

	static JSONObject fail(String msg) throws JSONException {
		return new JSONObject().put("code", 1).put("msg", msg).put("data", new JSONObject())
				.put("subErrors", new JSONArray().put(new JSONObject().put("message", msg)));
	}

	// ---- routing ----

	/** The endpoint's name: router:method for a ROP form (zp-web's "method" is a role), else what follows "parentApp/" (e.g. getAppVersion, zn/deviceBind), or the path (css/op). */
	static String route(String path, JSONObject req) {
		if (req.has("method") && !path.contains("/zp-web/")) {
			return "router:" + req.optString("method");
		}
		int i = path.indexOf("/parentApp/");
		if (i >= 0) {
			return path.substring(i + "/parentApp/".length());
		}
		return path.replaceFirst("^/+", "");
	}

	private void handle(HttpExchange ex) throws IOException {
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		JSONObject req = new JSONObject();
		int status = 200;
		byte[] out;
		String type = "application/json;charset=UTF-8";
		try {
			if (body.trim().startsWith("{")) {
				req = new JSONObject(body);
			} else {
				form(body, req);
			}
			form(ex.getRequestURI().getRawQuery(), req);
			String path = route(ex.getRequestURI().getPath(), req);
			// Numbers at the end of a path are the ids it carries (moralScoreIndex/{studentId}).
			java.util.LinkedList<Integer> pathIds = new java.util.LinkedList<Integer>();
			while (!endpoints.containsKey(path) && path.matches(".*/-?\\d+")) {
				pathIds.addFirst(Integer.parseInt(path.substring(path.lastIndexOf('/') + 1)));
				path = path.substring(0, path.lastIndexOf('/'));
			}
			req.put("pathIds", new JSONArray(pathIds));
			String name = path;
			Endpoint e = name.startsWith("img/") ? r -> new Reply(200, "image/png", accounts.images.containsKey(name.substring(4))
					? accounts.images.get(name.substring(4)) : png(name)) : endpoints.get(name);
			Object reply;
			if (e == null) {
				status = 404;
				reply = fail("未知接口: " + name);
			} else {
				reply = e.answer(req);
			}
			if (reply instanceof Reply) {
				status = ((Reply) reply).status;
				type = ((Reply) reply).type;
				out = ((Reply) reply).body;
			} else {
				out = String.valueOf(reply).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception err) {
			status = 500;
			out = ("{\"code\":1,\"msg\":\"" + err + "\"}").getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static void form(String text, JSONObject into) throws Exception {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			if (!into.has(k)) {
				into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	/** A reply other than a JSON envelope: a status, a content type and raw bytes. */
	static class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Reply text(int status, String text) {
			return new Reply(status, "text/plain;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
		}

		static Reply html(String html) {
			return new Reply(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** A 64x64 PNG of one colour taken from the name: the placeholder for every image it names. */
	static byte[] png(String name) throws IOException {
		int rgb = 0x404040 | (name.hashCode() & 0x7f7f7f);
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < 64; y++) {
			raw.write(0);
			for (int x = 0; x < 64; x++) {
				raw.write(rgb >> 16);
				raw.write(rgb >> 8 & 0xff);
				raw.write(rgb & 0xff);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		java.nio.ByteBuffer ihdr = java.nio.ByteBuffer.allocate(13).putInt(64).putInt(64).put((byte) 8).put((byte) 2);
		chunk(out, "IHDR", ihdr.put(new byte[3]).array());
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		try (java.util.zip.DeflaterOutputStream d = new java.util.zip.DeflaterOutputStream(z)) {
			d.write(raw.toByteArray());
		}
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		java.util.zip.CRC32 crc = new java.util.zip.CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(data);
		out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(type.getBytes(StandardCharsets.US_ASCII));
		out.write(data);
		out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
