/*
 * The stand-in's file and sync service (the app's HttpUtils_2 and CSSApi): POST /css/<op> with the
 * arguments as JSON; the HTTP status is the result's status and the body its reply.
 */
package standin;

import org.json.JSONObject;

class FileService {

	final StandInServer server;
	/** The push registration id each account sent. */
	final java.util.Map<String, String> pushIds = new java.util.HashMap<String, String>();

	FileService(StandInServer server) {
		this.server = server;
	}

	/** The parent signed in as the account (its phone number before "@", maybe after "zbx_"). */
	JSONObject parent(JSONObject req) {
		String phone = req.optString("account").replaceFirst("^zbx_", "").replaceFirst("@.*$", "");
		return server.accounts.parents.get(phone);
	}

	/** The device files and images stored per pid and type or receipt. */
	final java.util.Map<String, byte[]> stored = new java.util.concurrent.ConcurrentHashMap<String, byte[]>();

	static StandInServer.Reply json(Object o) {
		return StandInServer.Reply.text(200, o.toString());
	}

	void register() {
		server.on("css/deviceList", req -> {
			JSONObject parent = parent(req);
			if (parent == null) {
				return StandInServer.Reply.text(401, "");
			}
			org.json.JSONArray list = new org.json.JSONArray();
			for (JSONObject d : server.devices.devices) {
				if (d.optInt("mainParentId") == parent.getInt("id") || Devices.follows(d, parent.getInt("id"))) {
					list.put(new JSONObject().put("id", d.getString("deviceId")).put("p", d.optInt("mainParentId") == parent.getInt("id") ? 1 : 0));
				}
			}
			return json(list);
		});
		server.on("css/getGPSLoc", req -> {
			String pid = req.optString("pid");
			if (server.devices.byDeviceId(pid) == null) {
				return StandInServer.Reply.text(404, "");
			}
			JSONObject fix = server.devices.lastFix(pid);
			return fix == null ? StandInServer.Reply.text(404, "") : json(fix);
		});
		server.on("css/startEmergencyLoc", req -> {
			String pid = req.optString("pid");
			if (server.devices.byDeviceId(pid) == null) {
				return StandInServer.Reply.text(404, "");
			}
			server.devices.lastFix(pid);
			server.devices.report(pid, System.currentTimeMillis() / 1000);
			return json(new JSONObject().put("na", "0").put("tk", 1));
		});
		server.on("css/getAudioResource", req -> {
			Object[] rec = server.devices.recordings.get(req.optString("tk"));
			return rec == null ? StandInServer.Reply.text(404, "") : json(new JSONObject().put("fn", rec[1]).put("r", rec[2]));
		});
		server.on("css/download", req -> {
			for (Object[] rec : server.devices.recordings.values()) {
				if (rec[2].equals(req.optString("r"))) {
					return new StandInServer.Reply(200, "audio/wav", (byte[]) rec[3]);
				}
			}
			byte[] b = stored.get("file:" + req.optString("r"));
			return b == null ? StandInServer.Reply.text(404, "") : new StandInServer.Reply(200, "application/octet-stream", b);
		});
		server.on("css/getGPSHistory", req -> json(server.devices.history(req.optString("pid"), req.optString("date"))));
		server.on("css/getFamilyMember", req -> {
			JSONObject d = server.devices.byDeviceId(req.optString("pid"));
			JSONObject me = parent(req);
			if (d == null) {
				return StandInServer.Reply.text(404, "");
			}
			JSONObject list = new JSONObject();
			String primary = "";
			java.util.List<Integer> members = new java.util.ArrayList<Integer>();
			members.add(d.optInt("mainParentId"));
			org.json.JSONArray f = d.getJSONArray("followers");
			for (int i = 0; i < f.length(); i++) {
				members.add(f.getInt(i));
			}
			for (int id : members) {
				JSONObject p = server.accounts.parentById(id);
				if (p != null) {
					// Each guardian under its account; the asker under the account it signed in with.
					String acc = p == me ? req.optString("account") : p.getString("phone") + "@vendor.example";
					list.put(acc, id == d.optInt("mainParentId") ? "管理员" : "家长");
					primary = id == d.optInt("mainParentId") ? acc : primary;
				}
			}
			return json(new JSONObject().put("list", list).put("me", req.optString("account")).put("primary", primary));
		});
		server.on("css/getProfile", req -> {
			JSONObject out = new JSONObject();
			for (String pid : req.optString("pids").split(",")) {
				JSONObject d = server.devices.byDeviceId(pid);
				if (d != null) {
					out.put(pid, new JSONObject().put("vip", 0).put("iot", 1).put("cmd_s", 1).put("tel", d.optString("tel")).put("tid", ""));
				}
			}
			return json(out);
		});
		server.on("css/judgeSettingIOT", req -> {
			JSONObject d = server.devices.byDeviceId(req.optString("qr"));
			return json(new JSONObject().put("state", d == null ? 2 : 1).put("no", d == null ? "" : d.optString("tel")));
		});
		server.on("css/syncFromServer", req -> {
			byte[] b = stored.get("sync:" + req.optString("pid") + ":" + req.optInt("type"));
			if (b == null && req.optString("file").length() > 0) {
				b = java.util.Base64.getDecoder().decode(req.getString("file"));
			}
			return b == null ? StandInServer.Reply.text(404, "") : new StandInServer.Reply(200, "application/json", b);
		});
		server.on("css/syncToServer", req -> {
			stored.put("sync:" + req.optString("pid") + ":" + req.optInt("type"), java.util.Base64.getDecoder().decode(req.optString("file")));
			return json("true");
		});
		server.on("css/ping", req -> StandInServer.Reply.text(200, "pong"));
		server.on("css/sendPushPara", req -> {
			pushIds.put(req.optString("account"), req.optString("regId"));
			return StandInServer.Reply.text(200, "{}");
		});
		server.on("css/getDeviceInfo", req -> StandInServer.Reply.text(200, server.seed.getJSONObject("firmware").toString()));
	}
}
