/*
 * The stand-in's student evaluation (zp-web evaluate/report): the rounds of a term, the tree of
 * evaluation degrees, and the values each role (SELF, PARENT, TEACHER) gave a student in a round.
 */
package standin;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Evaluation {

	static final String[] ROLES = { "SELF", "PARENT", "TEACHER" };
	final StandInServer server;
	final JSONObject data;
	/** The values given, by "studentId:evaluateId:method": sub-item degree id → value. */
	final Map<String, Map<Integer, Integer>> given = new java.util.concurrent.ConcurrentHashMap<String, Map<Integer, Integer>>();

	Evaluation(StandInServer server) throws JSONException {
		this.server = server;
		data = server.seed.getJSONObject("evaluation");
		JSONArray seeded = data.getJSONArray("given");
		for (int i = 0; i < seeded.length(); i++) {
			commit(seeded.getJSONObject(i));
		}
	}

	static int student(JSONObject req) {
		return req.optInt("studentId", req.optInt("operaterId"));
	}

	void commit(JSONObject req) throws JSONException {
		Map<Integer, Integer> values = new java.util.HashMap<Integer, Integer>();
		JSONArray items = req.getJSONArray("items");
		for (int i = 0; i < items.length(); i++) {
			values.put(items.getJSONObject(i).getInt("degreeId"), items.getJSONObject(i).getInt("value"));
		}
		given.put(student(req) + ":" + req.getInt("evaluateId") + ":" + req.getString("method"), values);
	}

	int value(int studentId, int evaluateId, String method, int degreeId) {
		Integer v = given.getOrDefault(studentId + ":" + evaluateId + ":" + method, java.util.Collections.<Integer, Integer>emptyMap()).get(degreeId);
		return v == null ? 0 : v;
	}

	/** The term's rounds (all for term 0), each with the method's status for the student. */
	JSONObject rounds(JSONObject req) throws JSONException {
		JSONArray list = new JSONArray();
		JSONArray rounds = data.getJSONArray("rounds");
		for (int i = 0; i < rounds.length(); i++) {
			JSONObject r = rounds.getJSONObject(i);
			if (req.optInt("termId") == 0 || req.optInt("termId") == r.getInt("termId")) {
				boolean done = given.containsKey(student(req) + ":" + r.getInt("evaluateId") + ":" + req.optString("method"));
				list.put(new JSONObject(r, new String[] { "evaluateId", "evaluateName", "beginDate", "endDate" })
						.put("evaluateStatus", done ? "EVALUATED" : "NOT_EVALUATE"));
			}
		}
		return new JSONObject().put("bagId", data.getInt("bagId")).put("bagName", data.getString("bagName")).put("list", list);
	}

	/**
	 * The degree tree. Each item's total sums, over the given rounds and roles, its sub-items'
	 * values; with results, each sub-item has its value from every role in the (one) round.
	 */
	JSONArray tree(int studentId, int[] evaluateIds, String[] roles, boolean results) throws JSONException {
		JSONArray out = new JSONArray();
		JSONArray degrees = data.getJSONArray("degrees");
		for (int i = 0; i < degrees.length(); i++) {
			JSONObject d = degrees.getJSONObject(i);
			JSONArray items = new JSONArray();
			int total = 0, max = 0;
			for (int j = 0; j < d.getJSONArray("items").length(); j++) {
				JSONObject item = d.getJSONArray("items").getJSONObject(j);
				JSONArray subs = new JSONArray();
				int sum = 0;
				for (int k = 0; k < item.getJSONArray("items").length(); k++) {
					JSONObject sub = new JSONObject(item.getJSONArray("items").getJSONObject(k).toString());
					max += sub.getInt("maxNum");
					JSONObject byRole = new JSONObject();
					for (int e : evaluateIds) {
						for (String role : ROLES) {
							byRole.put(role, value(studentId, e, role, sub.getInt("degreeId")));
						}
						for (String role : roles) {
							sum += value(studentId, e, role, sub.getInt("degreeId"));
						}
					}
					subs.put(results ? sub.put("timeEvaluateResultMaps", byRole) : sub);
				}
				total += sum;
				items.put(new JSONObject().put("degreeId", item.getInt("degreeId")).put("degreeName", item.getString("degreeName"))
						.put("degreeEvaluateTotalNum", sum).put("items", subs));
			}
			out.put(new JSONObject(d, new String[] { "degreeId", "degreeName", "degreeColor", "degreePicId" })
					.put("degreePicUrl", server.accounts.imageUrl("degree" + d.getInt("degreeId")))
					.put("degreeEvaluateTotalNum", total).put("maxNum", max).put("items", items));
		}
		return out;
	}

	/** The final report of a term: every role's values over its rounds, and the level they reach. */
	JSONObject eventual(JSONObject req) throws JSONException {
		JSONArray rounds = rounds(req).getJSONArray("list");
		int[] ids = new int[rounds.length()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = rounds.getJSONObject(i).getInt("evaluateId");
		}
		JSONArray tree = tree(student(req), ids, ROLES, false);
		int total = 0, max = 0;
		for (int i = 0; i < tree.length(); i++) {
			total += tree.getJSONObject(i).getInt("degreeEvaluateTotalNum");
			max += tree.getJSONObject(i).getInt("maxNum") * ids.length * ROLES.length;
		}
		double ratio = max == 0 ? 0 : (double) total / max;
		JSONObject remark = data.getJSONObject("remarks").optJSONObject(String.valueOf(student(req)));
		return new JSONObject().put("bagName", data.getString("bagName")).put("evaluateResult", new JSONObject()
				.put("totalSecondValue", total).put("level", ratio >= 0.9 ? "优秀" : ratio >= 0.75 ? "良好" : ratio >= 0.6 ? "合格" : "待提高")
				.put("prize", remark == null ? "" : remark.getString("prize")).put("feedback", remark == null ? "" : remark.getString("feedback"))
				.put("degreeInfos", tree));
	}

	void register() {
		server.on("zp-web/app/evaluate/info/list", req -> StandInServer.ok(rounds(req)));
		server.on("zp-web/app/report/info/list", req -> {
			JSONObject st = server.accounts.students.get(student(req));
			return StandInServer.ok(rounds(req).put("classId", st.getInt("classId")).put("className", st.getString("className")));
		});
		server.on("zp-web/app/evaluate/info/display", req -> StandInServer.ok(new JSONObject().put("list",
				tree(student(req), new int[] { req.getInt("evaluateId") }, new String[] { req.getString("method") }, false))));
		server.on("zp-web/app/report/display", req -> StandInServer.ok(new JSONObject().put("list",
				tree(student(req), new int[] { req.getInt("evaluateId") }, new String[] { req.getString("method") }, true))));
		server.on("zp-web/app/evaluate/info/commit", req -> {
			commit(req);
			return new JSONObject().put("code", 0).put("msg", "评价成功");
		});
		server.on("zp-web/app/report/eventual", req -> StandInServer.ok(eventual(req)));
	}
}
