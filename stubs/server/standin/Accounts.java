/*
 * The stand-in's school platform: the parents' accounts, the seed students and who follows whom,
 * the app's version and the parent portal page.
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the parents, students, codes and uploaded images only in memory, built from the seed each
 * time the server starts, so registrations, follows and edits last only as long as the process.
 * Route handlers are bound by register(), and login, student lookups and follows all read and
 * change the same parent records.
 */
class Accounts {

	final StandInServer server;
	/** Parents by phone number: {id, phone, md5, follows:[{studentId, relation}]}. */
	final Map<String, JSONObject> parents = new LinkedHashMap<String, JSONObject>();
	/** Students by id. */
	final Map<Integer, JSONObject> students = new LinkedHashMap<Integer, JSONObject>();
	int nextParentId = 100;
	/** The parent who logged in last: the session the school platform answers for. */
	JSONObject loggedIn;
	/** The verification codes sent, by type ("1" register, "2" reset) and phone. */
	final Map<String, String> codes = new java.util.concurrent.ConcurrentHashMap<String, String>();
	private final java.util.Random random = new java.util.Random();

	Accounts(StandInServer server) {
		this.server = server;
		try {
			load();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private void load() throws JSONException {
		JSONArray s = server.seed.getJSONArray("students");
		for (int i = 0; i < s.length(); i++) {
			students.put(s.getJSONObject(i).getInt("id"), s.getJSONObject(i));
		}
		JSONArray p = server.seed.getJSONArray("parents");
		for (int i = 0; i < p.length(); i++) {
			JSONObject parent = new JSONObject(p.getJSONObject(i).toString());
			parent.put("md5", md5(parent.getString("password")));
			parent.remove("password");
			parents.put(parent.getString("phone"), parent);
		}
	}

	static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	JSONObject parentById(int id) {
		for (JSONObject p : parents.values()) {
			if (p.optInt("id") == id) {
				return p;
			}
		}
		return null;
	}

	List<JSONObject> followed(JSONObject parent) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray f = parent.getJSONArray("follows");
		for (int i = 0; i < f.length(); i++) {
			JSONObject st = students.get(f.getJSONObject(i).getInt("studentId"));
			if (st != null) {
				list.add(st);
			}
		}
		return list;
	}

	String imageUrl(String name) {
		return server.url() + "/img/" + name + ".png";
	}

	/** The parent whose phone and MD5 password the request carries, or null. */
	JSONObject auth(JSONObject req) {
		JSONObject p = parents.get(req.optString("parentName"));
		return p != null && p.optString("md5").equalsIgnoreCase(req.optString("parentPassword")) ? p : null;
	}

	JSONArray studentList(JSONObject parent) throws JSONException {
		JSONArray list = new JSONArray();
		JSONArray f = parent.getJSONArray("follows");
		for (int i = 0; i < f.length(); i++) {
			JSONObject st = students.get(f.getJSONObject(i).getInt("studentId"));
			JSONObject school = school(st.getInt("schoolId"));
			list.put(new JSONObject().put("studentId", st.getInt("id")).put("studentName", st.getString("name"))
					.put("studentClassId", st.getInt("classId")).put("studentClassName", st.getString("className"))
					.put("studentHeadimg", st.optString("heading", imageUrl("student" + st.getInt("id"))))
					.put("studentSchoolId", st.getInt("schoolId")).put("studentSchoolName", school.getString("schoolName"))
					.put("relation", f.getJSONObject(i).getString("relation")));
		}
		return list;
	}

	/** True when code is the last one sent to the phone for that type; a code is used once. */
	private boolean takeCode(String type, String phone, String code) {
		return code != null && code.equals(codes.get(type + ":" + phone)) && codes.remove(type + ":" + phone) != null;
	}

	void register() {
		server.on("router:user.checkRegister", req -> {
			int status = parents.containsKey(req.optString("registerTel")) ? 0 : 1;
			return StandInServer.ok(new JSONObject().put("status", status)).put("status", status);
		});
		server.on("generateVerifyCode", req -> {
			String phone = req.optString("parentName");
			String type = req.optString("verfyCodeType");
			if ("1".equals(type) && parents.containsKey(phone)) {
				return StandInServer.fail("该手机号已注册");
			}
			if ("2".equals(type) && !parents.containsKey(phone)) {
				return StandInServer.fail("该手机号尚未注册");
			}
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(type + ":" + phone, code);
			// The code is printed to the server's console instead of going out as a text message,
			// so registering or resetting a password needs it read from there.
			System.out.println("[stand-in] SMS to " + phone + ": 验证码 " + code);
			return StandInServer.ok(null);
		});
		server.on("telRegister", req -> {
			String phone = req.optString("parentName");
			if (parents.containsKey(phone)) {
				return StandInServer.fail("该手机号已注册");
			}
			if (!takeCode("1", phone, req.optString("verfyCode"))) {
				return StandInServer.fail("验证码错误");
			}
			JSONObject parent = new JSONObject().put("id", nextParentId++).put("phone", phone)
					.put("md5", req.optString("parentPassword")).put("follows", new JSONArray());
			parents.put(phone, parent);
			return StandInServer.ok(new JSONObject().put("id", parent.getInt("id")));
		});
		server.on("telLogin", req -> {
			JSONObject parent = auth(req);
			if (parent != null) {
				// One session serves every client: the last successful login wins, and
				// getStudentInfo's mainAccount answers for that parent whoever asks.
				loggedIn = parent;
			}
			return parent == null ? StandInServer.fail("用户名或密码错误") : StandInServer.ok(new JSONObject().put("id", parent.getInt("id")));
		});
		server.on("getStudentList", req -> {
			JSONObject parent = auth(req);
			return parent == null ? StandInServer.fail("用户名或密码错误") : StandInServer.ok(studentList(parent));
		});
		server.on("resetTelPassword", req -> {
			JSONObject parent = parents.get(req.optString("parentName"));
			if (parent == null) {
				return StandInServer.fail("该手机号尚未注册");
			}
			if (!takeCode("2", parent.getString("phone"), req.optString("verfyCode"))) {
				return StandInServer.fail("验证码错误");
			}
			parent.put("md5", req.optString("parentPassword"));
			return StandInServer.ok(null);
		});
		server.on("getAppVersion", req -> {
			JSONObject v = server.seed.getJSONObject("appVersion");
			return StandInServer.ok(new JSONObject().put("descrs", v.getString("descrs")).put("versionNo", v.getString("versionNo"))
					.put("size", v.getString("size")).put("path", server.url() + "/files/app.apk"));
		});
		server.on("getStudentInfo", req -> {
			JSONObject st = students.get(req.optInt("studentId"));
			if (st == null) {
				return StandInServer.fail("学生不存在");
			}
			JSONObject school = school(st.getInt("schoolId"));
			JSONObject d = new JSONObject();
			for (String k : new String[] { "id", "name", "birthDate", "classId", "className", "gradeId", "constellation",
					"entranceDate", "height", "weight", "homeAddress", "nativePlace", "number", "schoolId", "sex", "tel" }) {
				d.put(k, st.get(k));
			}
			d.put("schoolName", school == null ? "" : school.getString("schoolName"));
			d.put("heading", st.optString("heading", imageUrl("student" + st.getInt("id"))));
			// The keys the legacy complete-info screen reads.
			d.put("studentId", st.getInt("id")).put("birthday", st.get("birthDate")).put("class", st.get("className"))
					.put("school", d.get("schoolName")).put("headimgurl", d.get("heading"));
			// Whether the parent of this session is the child's main account: the first who follows it.
			JSONObject main = null;
			for (JSONObject p : parents.values()) {
				if (followed(p).contains(st) && (main == null || p.getInt("id") < main.getInt("id"))) {
					main = p;
				}
			}
			d.put("mainAccount", main != null && main == loggedIn ? 1 : 0);
			return StandInServer.ok(d);
		});
		server.on("pc-web/centerH5/app_parent.jsp", req -> {
			JSONObject parent = parentById(req.optInt("userId"));
			StringBuilder html = new StringBuilder("<html><body><h3>家长中心</h3><ul>");
			if (parent != null) {
				for (JSONObject st : followed(parent)) {
					html.append("<li><a href=\"js://webview?nowStudentId=").append(st.getInt("id")).append("\">")
							.append(st.getString("name")).append("</a></li>");
				}
			}
			return StandInServer.Reply.html(html.append("</ul></body></html>").toString());
		});
		server.on("getCityList", req -> StandInServer.ok(server.seed.getJSONArray("provinces")));
		// The legacy complete-info flow: the schools, the watch's child by number, then the parent.
		server.on("router:user.getSchoolList", req -> {
			JSONArray out = new JSONArray();
			JSONArray s = server.seed.getJSONArray("schools");
			for (int i = 0; i < s.length(); i++) {
				JSONObject sc = s.getJSONObject(i);
				out.put(new JSONObject().put("code", sc.getString("schoolCode")).put("name", sc.getString("schoolName"))
						.put("tbscmpid", sc.getInt("tbscmpid")));
			}
			return StandInServer.ok(new JSONObject().put("list", out));
		});
		server.on("router:user.bindStudent", req -> {
			JSONObject watch = server.devices.byDeviceId(req.optString("deviceId"));
			JSONObject st = null;
			for (JSONObject s : students.values()) {
				JSONObject school = school(s.getInt("schoolId"));
				if (school != null && school.getInt("tbscmpid") == req.optInt("tbscmpId") && s.getString("number").equals(req.optString("number"))) {
					st = s;
				}
			}
			if (watch == null) {
				return StandInServer.fail("设备不存在");
			}
			if (st == null) {
				return StandInServer.fail("该学校没有此学号的学生");
			}
			if (watch.optInt("studentId") == 0) {
				watch.put("studentId", st.getInt("id"));
			} else if (watch.getInt("studentId") != st.getInt("id")) {
				return StandInServer.fail("学号与设备绑定的宝贝不符");
			}
			return StandInServer.ok(new JSONObject().put("studentId", st.getInt("id")));
		});
		server.on("router:user.parentRegister", req -> {
			JSONObject watch = server.devices.byDeviceId(req.optString("deviceId"));
			if (watch == null || watch.optInt("studentId") == 0) {
				return StandInServer.fail("设备未绑定宝贝");
			}
			JSONObject parent = parents.get(req.optString("code"));
			if (parent == null) {
				parent = new JSONObject().put("id", nextParentId++).put("phone", req.optString("code"))
						.put("md5", md5(req.optString("parentPwd"))).put("follows", new JSONArray());
				parents.put(parent.getString("phone"), parent);
			}
			if (!followed(parent).contains(students.get(watch.getInt("studentId")))) {
				parent.getJSONArray("follows").put(new JSONObject().put("studentId", watch.getInt("studentId")).put("relation", req.optString("name")));
			}
			return StandInServer.ok(new JSONObject().put("parentId", parent.getInt("id")));
		});
		server.on("getSchoolList", req -> {
			JSONArray out = new JSONArray();
			JSONArray s = server.seed.getJSONArray("schools");
			for (int i = 0; i < s.length(); i++) {
				JSONObject sc = s.getJSONObject(i);
				if (matches(req, "provinceId", sc) && matches(req, "cityId", sc) && matches(req, "districtId", sc)
						&& sc.getString("schoolName").contains(req.optString("whereStr"))) {
					out.put(new JSONObject().put("schoolId", sc.getInt("schoolId")).put("schoolCode", sc.getString("schoolCode"))
							.put("schoolName", sc.getString("schoolName")));
				}
			}
			return StandInServer.ok(out);
		});
		server.on("studentFollow", req -> {
			JSONObject parent = auth(req);
			if (parent == null) {
				return StandInServer.fail("用户名或密码错误");
			}
			JSONObject st = null;
			for (JSONObject s : students.values()) {
				if (s.getInt("schoolId") == req.optInt("schoolId") && s.getString("number").equals(req.optString("studentNumber"))) {
					st = s;
				}
			}
			if (st == null) {
				return StandInServer.fail("该学校没有此学号的学生");
			}
			JSONArray f = parent.getJSONArray("follows");
			for (int i = 0; i < f.length(); i++) {
				if (f.getJSONObject(i).getInt("studentId") == st.getInt("id")) {
					return StandInServer.fail("您已关注该宝贝");
				}
			}
			f.put(new JSONObject().put("studentId", st.getInt("id")).put("relation", req.optString("familyRelation")));
			return StandInServer.ok(new JSONObject().put("studentId", st.getInt("id")).put("parentId", parent.getInt("id")));
		});
		server.on("unFollowStudent", req -> {
			JSONObject parent = auth(req);
			if (parent == null) {
				return StandInServer.fail("用户名或密码错误");
			}
			JSONArray f = parent.getJSONArray("follows");
			for (int i = 0; i < f.length(); i++) {
				if (f.getJSONObject(i).getInt("studentId") == req.optInt("studentId")) {
					f.remove(i);
					return StandInServer.ok(null);
				}
			}
			return StandInServer.fail("您未关注该宝贝");
		});
		server.on("updateStudentInfo", req -> {
			JSONObject st = students.get(req.optInt("id"));
			if (st == null) {
				return StandInServer.fail("学生不存在");
			}
			for (String k : new String[] { "height", "weight", "constellation", "sex" }) {
				if (req.has(k)) {
					st.put(k, req.get(k));
				}
			}
			if (req.optString("heading").length() > 0) {
				images.put("heading" + st.getInt("id"), java.util.Base64.getMimeDecoder().decode(req.getString("heading")));
				st.put("heading", server.url() + "/img/heading" + st.getInt("id"));
			}
			return StandInServer.ok(null);
		});
		// The download is that many zero bytes, matching the advertised size, not an installable
		// package.
		server.on("files/app.apk", req -> new StandInServer.Reply(200, "application/vnd.android.package-archive",
				new byte[server.seed.getJSONObject("appVersion").getInt("size")]));
	}

	/** The images the app uploaded, served under /img/ by their name. */
	final Map<String, byte[]> images = new java.util.concurrent.ConcurrentHashMap<String, byte[]>();

	private static boolean matches(JSONObject req, String key, JSONObject school) throws JSONException {
		return req.optInt(key) == 0 || req.optInt(key) == school.getInt(key);
	}

	JSONObject school(int schoolId) throws JSONException {
		JSONArray s = server.seed.getJSONArray("schools");
		for (int i = 0; i < s.length(); i++) {
			if (s.getJSONObject(i).getInt("schoolId") == schoolId) {
				return s.getJSONObject(i);
			}
		}
		return null;
	}
}
