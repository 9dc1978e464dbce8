/*
 * The stand-in's watch platform: the watches, which child each is bound to, who bound it and who
 * follows it.
 */
package standin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Devices {

	final StandInServer server;
	/** {id, deviceId, password, qrcode, tel, brandId, studentId, mainParentId, followers:[parentId], timeFormat}. */
	final List<JSONObject> devices = new ArrayList<JSONObject>();

	Devices(StandInServer server) {
		this.server = server;
		try {
			JSONArray d = server.seed.getJSONArray("devices");
			for (int i = 0; i < d.length(); i++) {
				devices.add(new JSONObject(d.getJSONObject(i).toString()));
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	JSONObject byStudent(int studentId) {
		for (JSONObject d : devices) {
			if (d.optInt("studentId") == studentId) {
				return d;
			}
		}
		return null;
	}

	/**
	 * The watch's safe-zone events, {op, tk, desc, fix}, from its reported fixes against its zones:
	 * "arrive" where a fix is inside a zone that the fix before was outside, "leave" the other way.
	 */
	List<JSONObject> events(String deviceId) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		List<JSONObject> reported = new ArrayList<JSONObject>(fixes.getOrDefault(deviceId, new ArrayList<JSONObject>()));
		reported.sort((a, b) -> Long.compare(a.optLong("timestamp"), b.optLong("timestamp")));
		for (java.util.Map.Entry<Integer, JSONObject> z : zonesOf(deviceId).entrySet()) {
			JSONObject zone = z.getValue();
			Boolean wasIn = null;
			for (int i = 0; i < reported.size(); i++) {
				JSONObject fix = reported.get(i);
				double dy = (fix.getDouble("latitude") - zone.optDouble("latitude")) * 110540;
				double dx = (fix.getDouble("longitude") - zone.optDouble("longitude")) * 111320 * Math.cos(Math.toRadians(fix.getDouble("latitude")));
				boolean in = Math.sqrt(dx * dx + dy * dy) <= zone.optDouble("radius");
				if (wasIn != null && in != wasIn) {
					list.add(new JSONObject().put("op", in ? "arrive" : "leave").put("tk", String.valueOf(z.getKey() * 10000 + i))
							.put("desc", (in ? "宝贝到达了 " : "宝贝离开了 ") + zone.optString("alias")).put("fix", fix));
				}
				wasIn = in;
			}
		}
		return list;
	}

	/** The fixes the watch reported on the day (yyyy-MM-dd, local time), oldest first. */
	JSONArray history(String deviceId, String day) throws JSONException {
		JSONArray out = new JSONArray();
		java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd");
		for (JSONObject fix : fixes.getOrDefault(deviceId, new ArrayList<JSONObject>())) {
			if (f.format(new java.util.Date(fix.getLong("timestamp") * 1000)).equals(day)) {
				out.put(fix);
			}
		}
		return out;
	}

	static boolean follows(JSONObject device, int parentId) throws JSONException {
		JSONArray f = device.getJSONArray("followers");
		for (int i = 0; i < f.length(); i++) {
			if (f.getInt(i) == parentId) {
				return true;
			}
		}
		return false;
	}

	/** The pending follow codes, by deviceInfoId:parentId. */
	final java.util.Map<String, String> followCodes = new java.util.concurrent.ConcurrentHashMap<String, String>();

	JSONObject byId(int id) {
		for (JSONObject d : devices) {
			if (d.optInt("id") == id) {
				return d;
			}
		}
		return null;
	}

	/** A new code for the parent to follow the watch with, "sent" to the watch's main parent. */
	void sendFollowCode(JSONObject d, int parentId, JSONObject main) throws JSONException {
		String code = String.format("%04d", new java.util.Random().nextInt(10000));
		followCodes.put(d.getInt("id") + ":" + parentId, code);
		// No message is actually sent: the code is only printed to standard output, so the follow
		// code that zn/checkDeviceFollow checks has to be read from the server's console.
		System.out.println("[stand-in] SMS to " + main.getString("phone") + ": 关联验证码 " + code);
	}

	/** Whether a signed form's parentName (the parent's id) and parentPassword (its MD5) match. */
	boolean signedIn(JSONObject req) {
		JSONObject p = server.accounts.parentById(req.optInt("parentName"));
		return p != null && p.optString("md5").equalsIgnoreCase(req.optString("parentPassword"));
	}

	/** The watch a request names: by its QR code, or by its id and security code. */
	JSONObject named(JSONObject req) {
		for (JSONObject d : devices) {
			if (req.optString("deviceQrcode").length() > 0 ? d.optString("qrcode").equals(req.optString("deviceQrcode"))
					: d.optString("deviceId").equals(req.optString("deviceIdStr", req.optString("deviceId")))
							&& d.optString("password").equals(req.optString("devicePassword"))) {
				return d;
			}
		}
		return null;
	}

	static JSONObject okMsg(String msg, Object data) throws JSONException {
		return StandInServer.ok(data).put("msg", msg);
	}

	/** The school badges, by student id: {id, studentId, rfidContent, studentName}. */
	final java.util.Map<Integer, JSONObject> badges = new java.util.concurrent.ConcurrentHashMap<Integer, JSONObject>();
	int nextBadgeId = 1;

	// ---- positions and recordings ----

	/** The fixes each watch has reported, by its deviceId: {latitude, longitude, from, range, battery, addr, timestamp}. */
	final java.util.Map<String, List<JSONObject>> fixes = new java.util.concurrent.ConcurrentHashMap<String, List<JSONObject>>();
	/** Where each watch goes next: its seed trail and how far along it is. */
	final java.util.Map<String, Integer> trailAt = new java.util.concurrent.ConcurrentHashMap<String, Integer>();
	/** The recordings, by token: {pid, fn, r, bytes}. */
	final java.util.Map<String, Object[]> recordings = new java.util.concurrent.ConcurrentHashMap<String, Object[]>();
	private int nextToken = 1000;

	/** The seed trail point the watch is at, or null when it has none. */
	JSONObject trailPoint(String deviceId, int index) throws JSONException {
		JSONArray trails = server.seed.getJSONObject("trails").optJSONArray(deviceId);
		return trails == null ? null : trails.getJSONObject(index % trails.length());
	}

	/** The watch reports its next fix: the next point of its trail, at the given time. */
	JSONObject report(String deviceId, long when) throws JSONException {
		int at = trailAt.merge(deviceId, 1, Integer::sum);
		JSONObject p = trailPoint(deviceId, at);
		if (p == null) {
			return null;
		}
		JSONObject fix = new JSONObject(p.toString()).put("timestamp", when);
		fixes.computeIfAbsent(deviceId, k -> new java.util.concurrent.CopyOnWriteArrayList<JSONObject>()).add(fix);
		return fix;
	}

	/** The watch's last fix: the one it last reported, or where its trail starts (reported an hour ago). */
	JSONObject lastFix(String deviceId) throws JSONException {
		List<JSONObject> list = fixes.get(deviceId);
		if (list == null || list.isEmpty()) {
			trailAt.putIfAbsent(deviceId, -1);
			return report(deviceId, System.currentTimeMillis() / 1000 - 3600);
		}
		return list.get(list.size() - 1);
	}

	JSONObject byDeviceId(String deviceId) {
		for (JSONObject d : devices) {
			if (d.optString("deviceId").equals(deviceId)) {
				return d;
			}
		}
		return null;
	}

	/** A short recording as the watch would upload it: a WAV of 1 s of a 440 Hz tone. */
	static byte[] wav() {
		int rate = 8000;
		java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + rate).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + rate).put("WAVE".getBytes()).put("fmt ".getBytes()).putInt(16)
				.putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8)
				.put("data".getBytes()).putInt(rate);
		for (int i = 0; i < rate; i++) {
			b.put((byte) (128 + 100 * Math.sin(2 * Math.PI * 440 * i / rate)));
		}
		return b.array();
	}

	/** The address of the known place nearest the point, within about 1 km, or null. */
	String addressAt(double lat, double lng) throws JSONException {
		JSONObject trails = server.seed.getJSONObject("trails");
		String best = null;
		double bestD = 0.01;
		for (java.util.Iterator<String> it = trails.keys(); it.hasNext();) {
			JSONArray t = trails.getJSONArray(it.next());
			for (int i = 0; i < t.length(); i++) {
				JSONObject p = t.getJSONObject(i);
				double dist = Math.hypot(p.getDouble("latitude") - lat, p.getDouble("longitude") - lng);
				if (dist < bestD) {
					bestD = dist;
					best = p.getString("addr");
				}
			}
		}
		for (JSONObject p : places()) {
			double dist = Math.hypot(p.getDouble("latitude") - lat, p.getDouble("longitude") - lng);
			if (dist < bestD) {
				bestD = dist;
				best = p.getString("district") + p.getString("name");
			}
		}
		return best;
	}

	/** The safe zones of each watch (by its deviceId): id to {addr, alias, days, in_ts, out_ts, latitude, longitude, radius}. */
	final java.util.Map<String, java.util.Map<Integer, JSONObject>> zones = new java.util.concurrent.ConcurrentHashMap<String, java.util.Map<Integer, JSONObject>>();
	private int nextZoneId = 1;

	java.util.Map<Integer, JSONObject> zonesOf(String deviceId) {
		return zones.computeIfAbsent(deviceId, k -> new java.util.LinkedHashMap<Integer, JSONObject>());
	}

	/** The zones as {"<id>":{"p":{...}}}. */
	JSONObject zoneMap(String deviceId) throws JSONException {
		JSONObject out = new JSONObject();
		for (java.util.Map.Entry<Integer, JSONObject> e : zonesOf(deviceId).entrySet()) {
			out.put(String.valueOf(e.getKey()), new JSONObject().put("p", e.getValue()));
		}
		return out;
	}

	static JSONObject zone(JSONObject req) throws JSONException {
		return new JSONObject().put("addr", req.optString("addr")).put("alias", req.optString("alias"))
				.put("days", req.optInt("days")).put("in_ts", req.optInt("in_ts")).put("out_ts", req.optInt("out_ts"))
				.put("latitude", req.optInt("latitude") / 1e6).put("longitude", req.optInt("longitude") / 1e6)
				.put("radius", req.optInt("radius"));
	}

	/** The places the search knows: the seed places and the addresses of the watches' trails. */
	List<JSONObject> places() throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray p = server.seed.getJSONArray("places");
		for (int i = 0; i < p.length(); i++) {
			out.add(p.getJSONObject(i));
		}
		return out;
	}

	/** The watch's guardians, invitations and phonebook, for getMembers and getFamilyMember. */
	JSONObject members(JSONObject d, JSONObject asking, String askingAccount) throws JSONException {
		JSONObject list = new JSONObject();
		String primary = "";
		List<Integer> ids = new ArrayList<Integer>();
		ids.add(d.optInt("mainParentId"));
		JSONArray f = d.getJSONArray("followers");
		for (int i = 0; i < f.length(); i++) {
			ids.add(f.getInt(i));
		}
		for (int id : ids) {
			JSONObject p = server.accounts.parentById(id);
			if (p != null) {
				// Each guardian under its account; the asker under the account it signed in with.
				String acc = p == asking && askingAccount != null ? askingAccount : p.getString("phone") + "@vendor.example";
				list.put(acc, id == d.optInt("mainParentId") ? "管理员" : "家长");
				primary = id == d.optInt("mainParentId") ? acc : primary;
			}
		}
		JSONObject phonebook = d.optJSONObject("phonebook");
		JSONArray invited = d.optJSONArray("invited");
		return new JSONObject().put("list", list).put("cus_wl", phonebook == null ? new JSONObject() : phonebook)
				.put("invitation", invited == null ? new JSONArray() : invited).put("mc", new JSONObject())
				.put("me", askingAccount == null ? (asking == null ? "" : asking.getString("phone") + "@vendor.example") : askingAccount)
				.put("primary", primary);
	}

	void register() {
		server.on("zn/getMembers", req -> {
			JSONObject d = byId(req.optInt("deviceId"));
			return d == null ? StandInServer.fail("设备不存在") : StandInServer.ok(members(d, server.accounts.parentById(req.optInt("parentId")), null));
		});
		server.on("zn/editWhiteListMulti", req -> {
			JSONObject d = byDeviceId(req.optString("deviceId"));
			if (d == null) {
				return StandInServer.fail("设备不存在");
			}
			if (!d.has("phonebook")) {
				d.put("phonebook", new JSONObject());
			}
			JSONObject book = d.getJSONObject("phonebook");
			for (String entry : req.optString("whiteListParam").split("\\|")) {
				String[] a = entry.split(",", 3);
				if (a.length == 3 && "1".equals(a[0])) {
					book.remove(a[1]);
				} else if (a.length == 3) {
					book.put(a[1], a[2]);
				}
			}
			return StandInServer.ok(null).put("code", "0");
		});
		server.on("router:user.addSafeZone", req -> {
			String pid = req.optString("deviceId");
			if (byDeviceId(pid) == null || server.accounts.auth(req) == null) {
				return StandInServer.fail("设备不存在或账号错误");
			}
			if (zonesOf(pid).size() >= 5) {
				return StandInServer.fail("安全区域不能超过5个");
			}
			int id = nextZoneId++;
			zonesOf(pid).put(id, zone(req));
			return StandInServer.ok(new JSONObject().put("id", id));
		});
		server.on("router:user.updateSafeZone", req -> {
			java.util.Map<Integer, JSONObject> z = zonesOf(req.optString("deviceId"));
			if (!z.containsKey(req.optInt("id")) || server.accounts.auth(req) == null) {
				return StandInServer.fail("安全区域不存在");
			}
			z.put(req.optInt("id"), zone(req));
			return StandInServer.ok(null);
		});
		server.on("router:user.deleteSafeZone", req -> {
			java.util.Map<Integer, JSONObject> z = zonesOf(req.optString("deviceId"));
			return z.remove(req.optInt("id")) == null ? StandInServer.fail("安全区域不存在") : StandInServer.ok(null);
		});
		server.on("css/safeZone", req -> {
			String pid = req.optString("pid");
			if (byDeviceId(pid) == null) {
				return StandInServer.Reply.text(404, "");
			}
			if (req.optInt("action") == 1) {
				return zonesOf(pid).remove(req.optInt("id")) == null ? StandInServer.Reply.text(404, "") : FileService.json("ok");
			}
			return FileService.json(zoneMap(pid));
		});
		server.on("zn/getSafeZone", req -> {
			JSONObject d = byId(req.optInt("deviceId"));
			return d == null ? StandInServer.fail("设备不存在") : StandInServer.ok(zoneMap(d.getString("deviceId")));
		});
		server.on("v3/assistant/inputtips", req -> {
			JSONArray tips = new JSONArray();
			for (JSONObject p : places()) {
				if (p.getString("name").contains(req.optString("keywords")) || p.getString("district").contains(req.optString("keywords"))) {
					tips.put(new JSONObject().put("name", p.getString("name")).put("district", p.getString("district")).put("adcode", p.getString("adcode")));
				}
			}
			return FileService.json(new JSONObject().put("tips", tips));
		});
		server.on("v3/geocode/geo", req -> {
			JSONArray found = new JSONArray();
			for (JSONObject p : places()) {
				if (p.getString("name").equals(req.optString("address"))) {
					found.put(new JSONObject().put("formatted_address", p.getString("district") + p.getString("name"))
							.put("location", p.getDouble("longitude") + "," + p.getDouble("latitude")));
				}
			}
			return FileService.json(new JSONObject().put("geocodes", found));
		});
		server.on("v3/geocode/regeo", req -> {
			String[] ll = req.optString("location").split(",");
			String addr = addressAt(Double.parseDouble(ll[1]), Double.parseDouble(ll[0]));
			return FileService.json(addr == null ? new JSONObject() : new JSONObject().put("formatted_address", addr));
		});
		server.on("zn/getGPSLoc", req -> {
			JSONObject d = byId(req.optInt("deviceId"));
			JSONObject fix = d == null ? null : lastFix(d.getString("deviceId"));
			return fix == null ? StandInServer.fail("暂无定位数据") : StandInServer.ok(fix);
		});
		server.on("zn/startGPSLocOnce", req -> {
			JSONObject d = byId(req.optInt("deviceId"));
			if (d == null) {
				return StandInServer.fail("设备不存在");
			}
			lastFix(d.getString("deviceId"));
			report(d.getString("deviceId"), System.currentTimeMillis() / 1000);
			return StandInServer.ok(new JSONObject().put("na", "0").put("tk", nextToken++));
		});
		server.on("router:user.startRecord", req -> {
			if (!signedIn(req)) {
				return StandInServer.fail("用户名或密码错误");
			}
			JSONObject d = byId(Integer.parseInt(req.optString("deviceId", "0")));
			if (d == null) {
				return StandInServer.fail("设备不存在");
			}
			String tk = String.valueOf(nextToken++);
			recordings.put(tk, new Object[] { d.getString("deviceId"), "rec_" + tk + ".wav", "r" + tk, wav() });
			return StandInServer.ok(new JSONObject().put("na", "0").put("tk", Integer.parseInt(tk)));
		});
		server.on("router:user.getGPSHistory", req -> {
			if (!signedIn(req)) {
				return StandInServer.fail("用户名或密码错误");
			}
			JSONObject d = byId(Integer.parseInt(req.optString("deviceId", "0")));
			return d == null ? StandInServer.fail("设备不存在") : StandInServer.ok(new JSONObject().put("list", history(d.getString("deviceId"), req.optString("searchDate"))));
		});
		server.on("zn/getStudentRfid", req -> {
			JSONObject b = badges.get(req.optInt("studentId"));
			return b == null ? StandInServer.fail("获取失败,该学生还未电子校徽") : StandInServer.ok(b);
		});
		server.on("zn/addStudentRfid", req -> {
			JSONObject st = server.accounts.students.get(req.optInt("studentId"));
			if (st == null || req.optString("rfidContent").isEmpty()) {
				return StandInServer.fail("绑定失败");
			}
			badges.put(st.getInt("id"), new JSONObject().put("id", nextBadgeId++).put("studentId", st.getInt("id"))
					.put("rfidContent", req.getString("rfidContent")).put("studentName", st.getString("name")));
			return okMsg("校徽绑定成功", null);
		});
		server.on("zn/delStudentRfid", req -> {
			for (JSONObject b : badges.values()) {
				if (b.getInt("id") == req.optInt("id")) {
					badges.remove(b.getInt("studentId"));
					return okMsg("校徽解绑成功", null);
				}
			}
			return StandInServer.fail("校徽不存在");
		});
		server.on("zn/getBrandList", req -> StandInServer.ok(server.seed.getJSONArray("brands")));
		server.on("zn/judgeSettingIOT", req -> {
			JSONObject d = named(req);
			String body = d == null ? "2" : d.optString("tel").isEmpty() ? "0" : "3";
			return StandInServer.ok(new JSONObject().put("body", body));
		});
		server.on("router:user.sendWatchNum", req -> {
			if (!signedIn(req)) {
				return StandInServer.fail("用户名或密码错误");
			}
			JSONObject d = named(req);
			if (d == null) {
				return StandInServer.fail("设备不存在");
			}
			d.put("tel", req.optString("watchNum"));
			return StandInServer.ok(null);
		});
		server.on("zn/deviceBind", req -> {
			JSONObject d = named(req);
			if (d == null) {
				return StandInServer.fail("设备不存在");
			}
			if (d.optInt("studentId") != 0) {
				return StandInServer.fail("设备已存在");
			}
			d.put("studentId", req.optInt("studentId")).put("mainParentId", req.optInt("parentId"))
					.put("brandId", req.optInt("brandId")).put("followers", new JSONArray());
			return okMsg("设备绑定成功", null);
		});
		server.on("zn/deviceUnbind", req -> {
			JSONObject d = byId(req.optInt("deviceId"));
			int parentId = req.optInt("parentId");
			if (d == null || d.optInt("studentId") != req.optInt("studentId")) {
				return StandInServer.fail("设备不存在");
			}
			if (d.optInt("mainParentId") == parentId) {
				d.put("studentId", 0).put("mainParentId", 0).put("followers", new JSONArray());
			} else if (follows(d, parentId)) {
				JSONArray f = d.getJSONArray("followers");
				for (int i = f.length() - 1; i >= 0; i--) {
					if (f.getInt(i) == parentId) {
						f.remove(i);
					}
				}
			} else {
				return StandInServer.fail("您未绑定或关联该设备");
			}
			return okMsg("设备解绑成功", null);
		});
		server.on("zn/shutdownDevice", req -> {
			JSONObject d = byId(req.optInt("deviceId"));
			if (d == null) {
				return StandInServer.fail("设备不存在");
			}
			d.put("poweredOff", true);
			return okMsg("命令下发成功", null);
		});
		server.on("zn/getDeviceInfo", req -> {
			JSONObject d = byId(req.optInt("deviceId"));
			return d == null ? StandInServer.fail("设备不存在") : StandInServer.ok(new JSONObject()
					.put("deviceQrCode", d.getString("qrcode")).put("tel", d.optString("tel")).put("deviceId", d.getString("deviceId")));
		});
		server.on("router:user.setTimeFormat", req -> {
			if (!signedIn(req)) {
				return StandInServer.fail("用户名或密码错误");
			}
			JSONObject d = byId(Integer.parseInt(req.optString("deviceId", "0")));
			if (d == null) {
				return StandInServer.fail("设备不存在");
			}
			d.put("timeFormat", req.optString("format"));
			return okMsg("时间格式设置成功", null);
		});
		server.on("zn/deviceFollow", req -> {
			JSONObject d = named(req);
			if (d == null || d.optInt("studentId") == 0) {
				return StandInServer.ok(new JSONObject().put("state", "1").put("status", "1").put("errorMessage", "设备不存在或未绑定")
						.put("account", "").put("mobile", "").put("deviceid", ""));
			}
			JSONObject main = server.accounts.parentById(d.getInt("mainParentId"));
			sendFollowCode(d, req.optInt("parentId"), main);
			return StandInServer.ok(new JSONObject().put("state", "0").put("status", "0").put("errorMessage", "")
					.put("account", main.getString("phone")).put("mobile", main.getString("phone")).put("deviceid", d.getString("deviceId")));
		});
		server.on("zn/checkDeviceFollow", req -> {
			JSONObject d = byId(req.optInt("deviceId"));
			String key = req.optInt("deviceId") + ":" + req.optInt("parentId");
			if (d == null || !req.optString("verifyCode").equals(followCodes.get(key))) {
				return StandInServer.fail("验证码错误");
			}
			followCodes.remove(key);
			d.getJSONArray("followers").put(req.optInt("parentId"));
			return okMsg("设备关注成功", null);
		});
		server.on("zn/isHaveDevice", req -> {
			JSONObject d = byStudent(req.optInt("studentId"));
			if (d == null) {
				return StandInServer.fail("该学生未绑定设备");
			}
			int parentId = req.optInt("parentId");
			Object main = d.getInt("mainParentId") == parentId ? (Object) 1 : follows(d, parentId) ? (Object) 0 : JSONObject.NULL;
			return StandInServer.ok(new JSONObject().put("mainAccount", main)
					.put("deviceInfo", new JSONObject().put("id", d.getInt("id")).put("deviceId", d.getString("deviceId"))));
		});
	}
}
