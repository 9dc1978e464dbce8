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

	/** Each watch's time line (by pid): {text, token, cmd, by, ts, fn, r, len}. */
	final java.util.Map<String, java.util.List<JSONObject>> timelines = new java.util.concurrent.ConcurrentHashMap<String, java.util.List<JSONObject>>();
	private int nextToken = 5000;

	java.util.List<JSONObject> timeline(String pid) {
		return timelines.computeIfAbsent(pid, k -> new java.util.concurrent.CopyOnWriteArrayList<JSONObject>());
	}

	/** A message on the watch's time line, sent now by the account; its token. */
	String post(String pid, String by, String cmd, String text) throws org.json.JSONException {
		String tk = String.valueOf(nextToken++);
		timeline(pid).add(new JSONObject().put("text", text).put("token", tk).put("cmd", cmd).put("by", by)
				.put("ts", System.currentTimeMillis() / 1000));
		return tk;
	}

	/** Each watch's reward (by pid): {award, cur, top}; and the words pushed to it. */
	final java.util.Map<String, JSONObject> rewards = new java.util.concurrent.ConcurrentHashMap<String, JSONObject>();
	final java.util.Map<String, String> pushedWords = new java.util.concurrent.ConcurrentHashMap<String, String>();

	/** The name each account gives each watch's child, by pid:account. */
	final java.util.Map<String, String> aliases = new java.util.concurrent.ConcurrentHashMap<String, String>();
	/** Until when (s) each watch's emergency tracking lasts. */
	final java.util.Map<String, Long> trackingUntil = new java.util.concurrent.ConcurrentHashMap<String, Long>();

	JSONObject reward(String pid) throws org.json.JSONException {
		JSONObject r = rewards.get(pid);
		if (r == null) {
			r = new JSONObject().put("award", "").put("cur", 0).put("top", 0);
			rewards.put(pid, r);
		}
		return r;
	}

	void register() {
		server.on("css/sendAlias", req -> {
			JSONObject d = server.devices.byDeviceId(req.optString("id"));
			if (d == null) {
				return StandInServer.Reply.text(404, "");
			}
			aliases.put(req.optString("id") + ":" + req.optString("account"), req.optString("alias"));
			return json("{}");
		});
		server.on("css/getAwardTarget", req -> {
			String award = reward(req.optString("pid")).getString("award");
			return award.isEmpty() ? StandInServer.Reply.text(404, "") : json(new JSONObject().put("tar", award));
		});
		server.on("css/setAwardTarget", req -> {
			reward(req.optString("pid")).put("award", req.optString("value"));
			return json("true");
		});
		server.on("css/setBonusTop", req -> {
			reward(req.optString("pid")).put("top", req.optInt("top")).put("cur", 0);
			return json("{}");
		});
		server.on("css/addBonus", req -> {
			JSONObject r = reward(req.optString("pid"));
			r.put("cur", r.getInt("cur") + req.optInt("n"));
			return json("{}");
		});
		server.on("css/getBonusStat", req -> {
			JSONObject r = reward(req.optString("pid"));
			return json(new JSONObject().put("cur", r.getInt("cur")).put("top", r.getInt("top")));
		});
		server.on("css/setAwardInfo", req -> {
			JSONObject r = reward(req.optString("pid"));
			r.put("cur", (int) req.optDouble("cur")).put("top", (int) req.optDouble("top")).put("award", req.optString("award"));
			return json("{}");
		});
		server.on("css/voc_metas", req -> json(server.seed.getJSONArray("words")));
		server.on("css/voc_study", req -> {
			pushedWords.put(req.optString("pid"), req.optString("range"));
			return json(new JSONObject().put("na", 0));
		});
		server.on("css/downloadMultiTk", req -> json("{}"));
		server.on("css/babyInteraction", req -> {
			if (server.devices.byDeviceId(req.optString("pid")) == null) {
				return StandInServer.Reply.text(404, "");
			}
			return json(new JSONObject().put("tk", post(req.optString("pid"), req.optString("account"), "hello_lt", req.optString("msg"))));
		});
		server.on("css/upload", req -> {
			String pid = req.optString("pid");
			if (server.devices.byDeviceId(pid) == null || req.optString("data").isEmpty()) {
				return StandInServer.Reply.text(404, "");
			}
			String r = "f" + nextToken;
			stored.put("file:" + r, java.util.Base64.getDecoder().decode(req.getString("data")));
			String cmd = req.optString("usage", "voice");
			String tk = post(pid, req.optString("account"), cmd.isEmpty() ? "voice" : cmd, "");
			JSONObject m = timeline(pid).get(timeline(pid).size() - 1);
			m.put("fn", req.optString("fn")).put("r", r).put("len", "1");
			return json(new JSONObject().put("bi_token", tk).put("r", r));
		});
		server.on("css/timeline", req -> {
			java.util.List<JSONObject> list = timeline(req.optString("pid"));
			org.json.JSONArray out = new org.json.JSONArray();
			for (int i = Math.max(0, req.optInt("start")); i < list.size(); i++) {
				JSONObject m = list.get(i);
				out.put(new JSONObject().put("text", m.optString("text")).put("token", m.optString("token")).put("cmd", m.optString("cmd"))
						.put("by", m.optString("by")).put("ts", m.optLong("ts")));
			}
			return json(new JSONObject().put("end", list.size()).put("list", out));
		});
		server.on("css/getRecordFileInfos", req -> {
			JSONObject out = new JSONObject();
			java.util.List<String> tks = java.util.Arrays.asList(req.optString("tks").split(","));
			for (JSONObject m : timeline(req.optString("pid"))) {
				if (tks.contains(m.optString("token")) && m.has("r")) {
					out.put(m.getString("token"), new JSONObject().put("fn", m.optString("fn")).put("r", m.getString("r")).put("len", m.optString("len")));
				}
			}
			return json(out);
		});
		server.on("css/getSZEvents", req -> {
			String pid = req.optString("pid");
			if (server.devices.byDeviceId(pid) == null) {
				return StandInServer.Reply.text(404, "");
			}
			org.json.JSONArray out = new org.json.JSONArray();
			for (JSONObject e : server.devices.events(pid)) {
				out.put(new JSONObject().put("cb", "sz:" + e.getString("op") + ":" + e.getString("tk")).put("desc", e.getString("desc")));
			}
			return json(out);
		});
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
			for (JSONObject e : server.devices.events(pid)) {
				if (e.getString("tk").equals(req.optString("tk"))) {
					return json(e.getJSONObject("fix"));
				}
			}
			// While an emergency tracking lasts, the watch reports a fix at each poll.
			boolean tracking = System.currentTimeMillis() / 1000 < trackingUntil.getOrDefault(pid, 0L);
			JSONObject fix = tracking ? server.devices.report(pid, System.currentTimeMillis() / 1000) : server.devices.lastFix(pid);
			return fix == null ? StandInServer.Reply.text(404, "") : json(fix);
		});
		server.on("css/startEmergencyLoc", req -> {
			String pid = req.optString("pid");
			if (server.devices.byDeviceId(pid) == null) {
				return StandInServer.Reply.text(404, "");
			}
			server.devices.lastFix(pid);
			trackingUntil.put(pid, System.currentTimeMillis() / 1000 + req.optLong("secs"));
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
			return d == null ? StandInServer.Reply.text(404, "") : json(server.devices.members(d, parent(req), req.optString("account")));
		});
		server.on("css/invitation", req -> {
			JSONObject d = server.devices.byDeviceId(req.optString("pid"));
			if (d == null) {
				return StandInServer.Reply.text(404, "");
			}
			if (!d.has("invited")) {
				d.put("invited", new org.json.JSONArray());
			}
			org.json.JSONArray invited = d.getJSONArray("invited");
			JSONObject noState = new JSONObject();
			for (String tel : req.optString("tels").split(",")) {
				boolean ok = tel.matches("1\\d{10}");
				if (ok && "1".equals(req.optString("action"))) {
					for (int i = invited.length() - 1; i >= 0; i--) {
						if (invited.getString(i).startsWith(tel)) {
							invited.remove(i);
						}
					}
				} else if (ok) {
					invited.put(tel + "@vendor.example");
				}
				noState.put(tel, ok ? 0 : 1);
			}
			return json(new JSONObject().put("state", 0).put("no_state", noState));
		});
		server.on("css/getProfile", req -> {
			JSONObject out = new JSONObject();
			for (String pid : req.optString("pids").split(",")) {
				JSONObject d = server.devices.byDeviceId(pid);
				if (d != null) {
					out.put(pid, new JSONObject().put("vip", 0).put("iot", 1).put("cmd_s", d.optInt("cmd", 1)).put("tel", d.optString("tel")).put("tid", ""));
				}
			}
			return json(out);
		});
		server.on("css/judgeSettingIOT", req -> {
			JSONObject d = server.devices.byDeviceId(req.optString("qr"));
			return json(new JSONObject().put("state", d == null ? 2 : 1).put("no", d == null ? "" : d.optString("tel")));
		});
		server.on("css/follow_req", req -> {
			JSONObject parent = parent(req);
			for (JSONObject d : server.devices.devices) {
				if (parent != null && (req.has("qr") ? d.optString("qrcode").equals(req.optString("qr"))
						: d.optString("deviceId").equals(req.optString("pid")) && d.optString("password").equals(req.optString("ak")))) {
					JSONObject main = server.accounts.parentById(d.getInt("mainParentId"));
					server.devices.sendFollowCode(d, parent.getInt("id"), main);
					return json(new JSONObject().put("state", "0").put("id", d.getString("deviceId")).put("account", main.getString("phone")));
				}
			}
			return json(new JSONObject().put("state", "2"));
		});
		server.on("css/check_val_code", req -> {
			JSONObject parent = parent(req);
			JSONObject d = server.devices.byDeviceId(req.optString("pid"));
			String key = d == null || parent == null ? "" : d.getInt("id") + ":" + parent.getInt("id");
			if (!req.optString("code").equals(server.devices.followCodes.get(key))) {
				return json(new JSONObject().put("state", "5"));
			}
			server.devices.followCodes.remove(key);
			d.getJSONArray("followers").put(parent.getInt("id"));
			return json(new JSONObject().put("state", "0"));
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
		server.on("css/getDeviceInfo", req -> {
			JSONObject d = server.devices.byDeviceId(req.optString("pid"));
			return d == null || !d.has("firmware") ? StandInServer.Reply.text(404, "") : json(d.getJSONObject("firmware"));
		});
	}
}
