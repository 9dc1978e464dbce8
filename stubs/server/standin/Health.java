/*
 * The stand-in's health service: the class's step counts and each watch's health reminders.
 */
package standin;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Health {

	final StandInServer server;
	/** The reminders by id: {id, deviceId, content, alertDay, alertHour, alertMin, openFlg}. */
	final Map<Integer, JSONObject> alerts = new java.util.concurrent.ConcurrentHashMap<Integer, JSONObject>();
	private int nextId = 1;

	Health(StandInServer server) {
		this.server = server;
	}

	JSONArray alertsOf(int deviceInfoId, boolean openOnly) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject a : new java.util.TreeMap<Integer, JSONObject>(alerts).values()) {
			if (a.getInt("deviceId") == deviceInfoId && (!openOnly || a.getInt("openFlg") == 0)) {
				out.put(a);
			}
		}
		return out;
	}

	void register() {
		server.on("zn/getStudentStep", req -> {
			JSONObject me = server.accounts.students.get(req.optInt("studentId"));
			if (me == null) {
				return StandInServer.fail("学生不存在");
			}
			// The class's children, most steps first: the ranking.
			java.util.List<JSONObject> mates = new java.util.ArrayList<JSONObject>();
			for (JSONObject st : server.accounts.students.values()) {
				if (st.getInt("classId") == me.getInt("classId")) {
					mates.add(st);
				}
			}
			mates.sort((a, b) -> b.optInt("steps") - a.optInt("steps"));
			JSONArray out = new JSONArray();
			for (JSONObject st : mates) {
				out.put(new JSONObject().put("flag", st == me ? "1" : "0").put("studentName", st.getString("name"))
						.put("studentStep", st.optInt("steps")).put("studentImageUrl", server.accounts.imageUrl("student" + st.getInt("id"))));
			}
			return StandInServer.ok(out);
		});
		server.on("router:user.getHealthInfoIsOpen", req -> StandInServer.ok(alertsOf(Integer.parseInt(req.optString("studentId", "0")), true)));
		server.on("zn/getHealthAlertList", req -> StandInServer.ok(alertsOf(req.optInt("deviceId"), false)));
		server.on("zn/getHealthAlert", req -> {
			JSONObject a = alerts.get(req.optInt("id"));
			return a == null ? StandInServer.fail("提醒不存在") : StandInServer.ok(a);
		});
		server.on("zn/updateHealthAlert", req -> {
			if (req.optString("content").isEmpty()) {
				return StandInServer.fail("提醒内容不能为空");
			}
			int id = req.optInt("id");
			JSONObject a = id == 0 ? new JSONObject().put("id", nextId++).put("deviceId", req.optInt("deviceId")) : alerts.get(id);
			if (a == null) {
				return StandInServer.fail("提醒不存在");
			}
			a.put("content", req.getString("content")).put("alertDay", req.optString("alertDay")).put("alertHour", req.optString("alertHour"))
					.put("alertMin", req.optString("alertMin")).put("openFlg", req.optInt("openFlg"));
			alerts.put(a.getInt("id"), a);
			return StandInServer.ok(null);
		});
		server.on("zn/updateHealthAlertOpenFlg", req -> {
			JSONObject a = alerts.get(req.optInt("id"));
			if (a == null) {
				return StandInServer.fail("提醒不存在");
			}
			a.put("openFlg", req.optInt("openFlg"));
			return StandInServer.ok(null);
		});
		server.on("zn/deleteHealthAlert", req -> alerts.remove(req.optInt("id")) == null ? StandInServer.fail("提醒不存在") : StandInServer.ok(null));
	}
}
