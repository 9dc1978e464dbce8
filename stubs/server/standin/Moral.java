/*
 * The stand-in's moral education: the dimensions (large, each with its small ones and their
 * points), the QR codes that stand for a small dimension, every student's moral cards (one point
 * record each), and the parents' feedback on the monthly reports.
 */
package standin;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Moral {

	final StandInServer server;
	final JSONObject data;
	/** Cards {studentId, small, date "yyyy-MM-dd HH:mm"}, oldest first. */
	final List<JSONObject> cards = new java.util.concurrent.CopyOnWriteArrayList<JSONObject>();
	/** Small dimension id → {id, name, score, large: the large dimension}. */
	final Map<Integer, JSONObject> smalls = new java.util.LinkedHashMap<Integer, JSONObject>();
	/** The parents' feedback by "studentId:month". */
	final Map<String, String> feedback = new java.util.concurrent.ConcurrentHashMap<String, String>();

	Moral(StandInServer server) throws JSONException {
		this.server = server;
		data = server.seed.getJSONObject("moral");
		for (JSONObject large : list(data.getJSONArray("degrees"))) {
			for (JSONObject small : list(large.getJSONArray("smalls"))) {
				smalls.put(small.getInt("id"), new JSONObject(small.toString()).put("large", large));
			}
		}
		cards.addAll(list(data.getJSONArray("cards")));
	}

	static List<JSONObject> list(JSONArray array) throws JSONException {
		List<JSONObject> out = new java.util.ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			out.add(array.getJSONObject(i));
		}
		return out;
	}

	static int student(JSONObject req) {
		JSONArray ids = req.optJSONArray("pathIds");
		return ids != null && ids.length() > 0 ? ids.optInt(0) : req.optInt("studentId");
	}

	JSONObject small(JSONObject card) {
		return smalls.get(card.optInt("small"));
	}

	int large(JSONObject card) {
		return small(card).optJSONObject("large").optInt("id");
	}

	/** The student's cards that pass the filter, newest first. */
	List<JSONObject> cardsOf(int studentId, Predicate<JSONObject> filter) {
		List<JSONObject> out = new java.util.ArrayList<JSONObject>();
		for (JSONObject c : cards) {
			if (c.optInt("studentId") == studentId && filter.test(c)) {
				out.add(0, c);
			}
		}
		return out;
	}

	int sum(int studentId, Predicate<JSONObject> filter) {
		int sum = 0;
		for (JSONObject c : cardsOf(studentId, filter)) {
			sum += small(c).optInt("score");
		}
		return sum;
	}

	List<JSONObject> classmates(int studentId) {
		List<JSONObject> out = new java.util.ArrayList<JSONObject>();
		int classId = server.accounts.students.get(studentId).optInt("classId");
		for (JSONObject st : server.accounts.students.values()) {
			if (st.optInt("classId") == classId) {
				out.add(st);
			}
		}
		return out;
	}

	/** 1 + the classmates with more points. */
	int rank(int studentId, Predicate<JSONObject> filter) {
		int rank = 1, mine = sum(studentId, filter);
		for (JSONObject st : classmates(studentId)) {
			rank += sum(st.optInt("id"), filter) > mine ? 1 : 0;
		}
		return rank;
	}

	static Predicate<JSONObject> inMonth(String yyyyMM) {
		return c -> c.optString("date").startsWith(yyyyMM);
	}

	Predicate<JSONObject> inLarge(int largeId) {
		return c -> largeId <= 0 || large(c) == largeId;
	}

	/** Per large dimension: the student's points, the class average and the advice (PERF). */
	JSONArray performances(int studentId, Predicate<JSONObject> filter) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject large : list(data.getJSONArray("degrees"))) {
			Predicate<JSONObject> f = filter.and(inLarge(large.getInt("id")));
			double all = 0;
			List<JSONObject> mates = classmates(studentId);
			for (JSONObject st : mates) {
				all += sum(st.optInt("id"), f);
			}
			out.put(new JSONObject().put("largeDegreeName", large.getString("name")).put("accumulateScore", sum(studentId, f))
					.put("classAvgScore", all / mates.size()).put("advice", large.getString("advice")));
		}
		return out;
	}

	/** The term's id; 0 or none is the current one. */
	String term(String termId) throws JSONException {
		for (JSONObject term : list(server.school.data.getJSONArray("terms"))) {
			termId = (termId.isEmpty() || termId.equals("0")) && term.getInt("state") == 1 ? term.getString("id") : termId;
		}
		return termId;
	}

	/** The months of a term ("yyyy-MM"). */
	List<String> months(String termId) throws JSONException {
		List<String> out = new java.util.ArrayList<String>();
		JSONArray months = data.getJSONObject("termMonths").getJSONArray(term(termId));
		for (int i = 0; i < months.length(); i++) {
			out.add(months.getString(i));
		}
		return out;
	}

	/** Each month's points in the term, one series per large dimension (or only the one asked for). */
	JSONObject monthly(JSONObject req) throws JSONException {
		int studentId = student(req), largeId = req.optInt("largeId", -1);
		String termId = req.optString("termId", "0"), now = new java.text.SimpleDateFormat("yyyy-MM").format(new java.util.Date());
		List<String> months = months(termId);
		JSONArray series = new JSONArray();
		double max = 0, min = 0, total = 0;
		for (JSONObject large : list(data.getJSONArray("degrees"))) {
			if (largeId > 0 && large.getInt("id") != largeId) {
				continue;
			}
			JSONArray points = new JSONArray();
			for (String m : months) {
				int score = sum(studentId, inMonth(m).and(inLarge(large.getInt("id"))));
				max = Math.max(max, score);
				min = Math.min(min, score);
				total += score;
				points.put(new JSONObject().put("month", m.substring(5) + "月").put("score", score).put("arrive", m.compareTo(now) <= 0));
			}
			series.put(new JSONObject().put("name", large.getString("name")).put("list", points));
		}
		return new JSONObject().put("termId", term(termId)).put("max", max).put("min", min)
				.put("sumScore", total).put("dataList", series);
	}

	/** The cards grouped by month, newest first, in the shape the caller names. */
	JSONArray byMonth(int studentId, Predicate<JSONObject> filter, boolean detail) throws JSONException {
		Map<String, JSONArray> months = new java.util.LinkedHashMap<String, JSONArray>();
		String name = server.accounts.students.get(studentId).optString("name");
		for (JSONObject c : cardsOf(studentId, filter)) {
			String m = c.optString("date").substring(0, 7);
			JSONObject small = small(c);
			JSONObject row = detail ? new JSONObject().put("trnMoralCardID", cards.indexOf(c) + 1).put("moralReID", small.getInt("id"))
					.put("tbsStudentId", studentId).put("tbsClassId", server.accounts.students.get(studentId).optInt("classId"))
					.put("tbsCmpId", server.accounts.students.get(studentId).optInt("schoolId")).put("qRCode", "")
					.put("studentName", name).put("moralClassName", small.getString("name")).put("moralCardScore", small.getInt("score")).put("regUser", "")
					.put("regDate", c.optString("date")).put("updUser", "").put("updDate", c.optString("date"))
					.put("degreeColorType", small.getJSONObject("large").getInt("color"))
					: new JSONObject().put("moralCardScore", small.getInt("score")).put("moralClassName", small.getString("name"))
							.put("regDate", c.optString("date")).put("studentName", name);
			months.computeIfAbsent(m, k -> new JSONArray()).put(row);
		}
		JSONArray out = new JSONArray();
		for (Map.Entry<String, JSONArray> e : months.entrySet()) {
			out.put(new JSONObject().put("dateName", e.getKey().replace("-", "年"))
					.put("totalMonthyScore", (double) sum(studentId, filter.and(inMonth(e.getKey())))).put("detailList", e.getValue()));
		}
		return out;
	}

	/** Records the point of a small dimension for the student now. */
	Object record(int studentId, JSONObject small) throws JSONException {
		if (small == null) {
			return StandInServer.fail("无效的德育二维码");
		}
		cards.add(new JSONObject().put("studentId", studentId).put("small", small.getInt("id"))
				.put("date", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date())));
		return new JSONObject().put("code", 0).put("msg", "德育积分录入成功：" + small.getString("name") + " " + small.getInt("score") + "分");
	}

	JSONObject code(JSONObject req) {
		return smalls.get(data.optJSONObject("codes").optInt(req.optString("qrCode"), -1));
	}

	void register() {
		server.on("moralScoreIndex", req -> {
			int id = student(req);
			JSONObject st = server.accounts.students.get(id);
			JSONArray recent = new JSONArray();
			for (JSONObject c : cardsOf(id, c -> true)) {
				recent.put(new JSONObject().put("createDate", c.optString("date")).put("degreeName", small(c).getString("name"))
						.put("degreeReId", large(c)).put("score", small(c).getInt("score")));
			}
			return StandInServer.ok(new JSONObject().put("studentId", id).put("studentName", st.getString("name"))
					.put("classId", st.getInt("classId")).put("className", st.getString("className")).put("classRank", rank(id, c -> true))
					.put("moralMoney", sum(id, c -> small(c).optInt("score") > 0)).put("moralTotalScore", sum(id, c -> true))
					.put("performances", performances(id, c -> true)).put("scoreDegreeList", recent));
		});
		server.on("scan", req -> record(student(req), code(req)));
		server.on("app/scan", req -> record(student(req), code(req) == null ? null : smalls.get(req.optInt("smallTypeId"))));
		server.on("app/smallTypeList", req -> {
			JSONObject small = code(req);
			if (small == null) {
				return StandInServer.fail("无效的德育二维码");
			}
			JSONArray out = new JSONArray();
			for (JSONObject s : list(small.getJSONObject("large").getJSONArray("smalls"))) {
				out.put(new JSONObject().put("mstMoralClassSID", s.getInt("id")).put("moralClassSName", s.getString("name")));
			}
			return StandInServer.ok(out);
		});
		server.on("moralScoreDetail", req -> {
			Predicate<JSONObject> f = inLarge(req.optInt("largeDegreeId", -1));
			return StandInServer.ok(new JSONObject().put("moralScore", sum(student(req), f)).put("list", byMonth(student(req), f, false)));
		});
		server.on("app/moralDetail", req -> {
			int id = student(req);
			Predicate<JSONObject> f = inLarge(req.optInt("largeDegreeId", 0));
			return StandInServer.ok(new JSONObject().put("studentName", server.accounts.students.get(id).getString("name"))
					.put("moralScore", sum(id, f)).put("list", byMonth(id, f, true)));
		});
		server.on("gradeLargeClass", req -> {
			JSONArray out = new JSONArray().put(new JSONObject().put("mstMoralClassLID", -1).put("moralClassLName", "全部"));
			for (JSONObject large : list(data.getJSONArray("degrees"))) {
				out.put(new JSONObject().put("mstMoralClassLID", large.getInt("id")).put("moralClassLName", large.getString("name")));
			}
			return StandInServer.ok(out);
		});
		server.on("app/gradeLargeClass", req -> {
			JSONArray out = new JSONArray().put(new JSONObject().put("mstMoralClassLID", -1).put("moralClassLName", "全部")
					.put("moralClassSName", "").put("moralClassSIdentify", "").put("regUser", "").put("regDate", "")
					.put("updUser", "").put("updDate", ""));
			for (JSONObject large : list(data.getJSONArray("degrees"))) {
				out.put(new JSONObject().put("mstMoralClassLID", large.getInt("id")).put("moralClassLName", large.getString("name"))
						.put("moralClassSName", "").put("moralClassSIdentify", "").put("regUser", "").put("regDate", "")
						.put("updUser", "").put("updDate", ""));
			}
			return StandInServer.ok(out);
		});
		server.on("monthyData", req -> StandInServer.ok(monthly(req)));
		server.on("app/monthyData", req -> StandInServer.ok(monthly(req)));
		server.on("moral/teacherApp/studentMoralAnalyzeData", req -> {
			int id = student(req), largeId = req.optInt("largeId", -1);
			List<String> months = months(req.optString("termId", "0"));
			Predicate<JSONObject> inTerm = c -> months.contains(c.optString("date").substring(0, 7));
			JSONArray lList = new JSONArray(), sList = new JSONArray();
			for (JSONObject large : list(data.getJSONArray("degrees"))) {
				if (largeId > 0 && large.getInt("id") != largeId) {
					continue;
				}
				JSONArray dtos = new JSONArray();
				for (JSONObject s : list(large.getJSONArray("smalls"))) {
					dtos.put(new JSONObject().put("sId", s.getInt("id")).put("sName", s.getString("name"))
							.put("sSumScore", sum(id, inTerm.and(c -> c.optInt("small") == s.optInt("id")))));
				}
				lList.put(new JSONObject().put("lId", large.getInt("id")).put("lName", large.getString("name"))
						.put("lSumScore", sum(id, inTerm.and(inLarge(large.getInt("id"))))));
				sList.put(new JSONObject().put("lId", large.getInt("id")).put("lName", large.getString("name")).put("sDtoList", dtos));
			}
			return StandInServer.ok(new JSONObject().put("lList", lList).put("sList", sList));
		});
		server.on("moralReportStatistic", req -> {
			int id = student(req);
			java.util.Set<String> months = new java.util.LinkedHashSet<String>();
			for (JSONObject c : cardsOf(id, c -> true)) {
				months.add(c.optString("date").substring(0, 7));
			}
			JSONArray out = new JSONArray();
			for (String m : months) {
				out.put(new JSONObject().put("yearMonth", m.replace("-", "")).put("classRank", rank(id, inMonth(m)))
						.put("accumulateScore", sum(id, inMonth(m))));
			}
			return StandInServer.ok(null).put("list", out);
		});
		server.on("moralReportDetail", req -> {
			int id = student(req);
			String month = String.format("%04d-%02d", req.optInt("year"), req.optInt("month"));
			return StandInServer.ok(null).put("parentFeedBack", feedback.getOrDefault(id + ":" + req.optInt("month"), ""))
					.put("tearchFeedBack", data.getJSONObject("teacherFeedback").optString(id + ":" + month))
					.put("performances", performances(id, inMonth(month)));
		});
		server.on("addMoralReportFeedback", req -> {
			feedback.put(student(req) + ":" + req.optInt("monthId"), req.optString("feedbackContent"));
			return new JSONObject().put("code", 0).put("msg", "提交成功");
		});
		server.on("app/classMoralInfo", req -> {
			JSONArray out = new JSONArray();
			for (JSONObject st : classmates(student(req))) {
				int id = st.getInt("id");
				JSONArray degrees = new JSONArray();
				for (JSONObject large : list(data.getJSONArray("degrees"))) {
					degrees.put(new JSONObject().put("degreeId", large.getInt("id")).put("degreeName", large.getString("name"))
							.put("score", sum(id, inLarge(large.getInt("id")))).put("studentId", id).put("degreeColorType", large.getInt("color")));
				}
				out.put(new JSONObject().put("studentId", id).put("name", st.getString("name"))
						.put("avatar", st.optString("heading", server.accounts.imageUrl("student" + id))).put("me", id == student(req))
						.put("rank", rank(id, c -> true)).put("restScore", sum(id, c -> small(c).optInt("score") > 0))
						.put("score", sum(id, c -> true)).put("degreeInfoList", degrees));
			}
			return StandInServer.ok(out);
		});
	}
}
