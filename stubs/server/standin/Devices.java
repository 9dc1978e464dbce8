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

	void register() {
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
			String code = String.format("%04d", new java.util.Random().nextInt(10000));
			followCodes.put(d.getInt("id") + ":" + req.optInt("parentId"), code);
			System.out.println("[stand-in] SMS to " + main.getString("phone") + ": 关联验证码 " + code);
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
