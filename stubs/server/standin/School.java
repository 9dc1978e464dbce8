/*
 * The stand-in's school services: the notices of each school (read marks per parent), the exams
 * with every student's marks, the terms, and each class's timetable with its teachers.
 */
package standin;

import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class School {

	final StandInServer server;
	final JSONObject data;
	/** The read marks, as notice log ids (notice id * 1000 + parent id). */
	final Set<Integer> read = java.util.concurrent.ConcurrentHashMap.newKeySet();
	/** The daily feedback, by "studentId:type:nwId:week" (type 2 the teacher's, 1 the parent's): {scores, content, date}. */
	final Map<String, JSONObject> comments = new java.util.concurrent.ConcurrentHashMap<String, JSONObject>();
	static final String[] POINTS = { "表达", "运动", "自理", "学习", "阅读" };

	School(StandInServer server) throws JSONException {
		this.server = server;
		data = server.seed.getJSONObject("school");
		JSONArray seeded = data.getJSONArray("comments");
		for (int i = 0; i < seeded.length(); i++) {
			JSONObject c = seeded.getJSONObject(i);
			comments.put(c.getInt("studentId") + ":2:" + c.getInt("nwId") + ":" + c.getInt("week"), c);
		}
	}

	/** The current teaching week is the fourth; 0 stands for it. */
	static int week(JSONObject req) {
		return req.optInt("nwId") == 0 ? 4 : req.optInt("nwId");
	}

	/** The sum of a week's scores (or of one day's, for day 1 to 5; 0 for all days). */
	int sum(JSONObject req, int nwId, int day) throws JSONException {
		int sum = 0;
		for (int d = 1; d <= 5; d++) {
			JSONObject c = comments.get(req.optInt("studentId") + ":" + req.optInt("type") + ":" + nwId + ":" + d);
			for (int i = 0; c != null && (day == 0 || day == d) && i < POINTS.length; i++) {
				sum += c.getJSONArray("scores").getInt(i);
			}
		}
		return sum;
	}

	/** Keeps the parent's feedback for the given week and day. */
	JSONObject saveComment(JSONObject req, int nwId, int day) throws JSONException {
		JSONArray scores = new JSONArray();
		for (String score : req.optString("scoreStr").split(",")) {
			scores.put(Integer.parseInt(score.trim()));
		}
		comments.put(req.optInt("studentId") + ":1:" + nwId + ":" + day, new JSONObject().put("scores", scores)
				.put("content", req.optString("content")).put("date", Attendance.day(java.util.Calendar.getInstance())));
		return StandInServer.ok(new JSONObject());
	}

	JSONObject student(JSONObject req) {
		return server.accounts.students.get(req.optInt("studentId", req.optInt("userId")));
	}

	/** The notice for the app: its images' URLs and, while unread by the parent, one log entry. */
	JSONObject notice(JSONObject n, int parentId) throws JSONException {
		JSONObject o = new JSONObject().put("noticeTitle", n.getString("title")).put("noticeContent", n.getString("content"))
				.put("userName", n.getString("from")).put("type", n.getInt("type")).put("noticeTime", n.getString("time"));
		JSONArray images = n.optJSONArray("images");
		for (int i = 0; i < 3; i++) {
			o.put("noticeImg" + (i + 1), images != null && i < images.length() ? server.accounts.imageUrl(images.getString(i)) : "");
		}
		int logId = n.getInt("id") * 1000 + parentId;
		return o.put("noticeLogDtoList", read.contains(logId) ? new JSONArray() : new JSONArray().put(new JSONObject().put("id", logId)));
	}

	/** The exams the student sat, oldest first. */
	java.util.List<JSONObject> exams(JSONObject student, String termId) throws JSONException {
		java.util.List<JSONObject> list = new java.util.ArrayList<JSONObject>();
		JSONArray all = data.getJSONArray("exams");
		for (int i = 0; i < all.length(); i++) {
			JSONObject e = all.getJSONObject(i);
			if (e.getJSONObject("results").has(student.getString("id")) && (termId == null || termId.equals(e.getString("termId")))) {
				list.add(e);
			}
		}
		return list;
	}

	static java.util.List<String> keys(JSONObject o) {
		java.util.List<String> list = new java.util.ArrayList<String>();
		for (java.util.Iterator<String> it = o.keys(); it.hasNext();) {
			list.add(it.next());
		}
		return list;
	}

	/** The student a report page names: by studentId, or by school and student number. */
	JSONObject reported(JSONObject req) throws JSONException {
		for (JSONObject st : server.accounts.students.values()) {
			if (st.getInt("id") == req.optInt("studentId")
					|| st.getString("number").equals(req.optString("studentNo")) && st.getInt("schoolId") == req.optInt("schoolId")) {
				return st;
			}
		}
		return null;
	}

	/** One report page for the student: a title over the rows given. */
	static StandInServer.Reply page(String title, JSONObject st, java.util.List<String> rows) {
		StringBuilder html = new StringBuilder("<html><body><h3>").append(title).append("</h3>");
		if (st == null) {
			return StandInServer.Reply.html(html.append("<p>没有找到该学生</p></body></html>").toString());
		}
		html.append("<p>").append(st.optString("name")).append(" ").append(st.optString("className")).append("</p><ul>");
		for (String row : rows) {
			html.append("<li>").append(row).append("</li>");
		}
		return StandInServer.Reply.html(html.append("</ul></body></html>").toString());
	}

	void register() {
		// The four report pages the app opens in its web view, built from the student's data.
		server.on("zp-web/app/score.html", req -> {
			JSONObject st = reported(req);
			java.util.List<String> rows = new java.util.ArrayList<String>();
			for (JSONObject e : st == null ? new java.util.ArrayList<JSONObject>() : exams(st, req.optString("termId"))) {
				JSONObject r = e.getJSONObject("results").getJSONObject(st.getString("id"));
				StringBuilder row = new StringBuilder(e.getString("name"));
				for (String course : keys(r)) {
					row.append(" ").append(course).append(r.get(course));
				}
				rows.add(row.toString());
			}
			return page("成绩报告", st, rows);
		});
		server.on("zp-web/app/physique.html", req -> {
			JSONObject st = reported(req);
			return page("体质报告", st, st == null ? null : java.util.Arrays.asList("身高 " + st.optString("height") + " cm",
					"体重 " + st.optString("weight") + " kg", "今日步数 " + st.optInt("steps")));
		});
		server.on("growreport/viewInfo.jsp", req -> {
			JSONObject st = reported(req);
			return page("成长报告", st, st == null ? null : java.util.Arrays.asList("德育积分 " + server.moral.sum(st.getInt("id"), c -> true),
					"入学日期 " + st.optString("entranceDate")));
		});
		server.on("classEvaluateMobile/parentIndex.jsp", req -> {
			JSONObject st = reported(req);
			JSONObject remark = server.evaluation.data.getJSONObject("remarks").optJSONObject(st == null ? "" : st.getString("id"));
			return page("班级评价", st, st == null ? null : remark == null ? java.util.Arrays.asList("暂无评语")
					: java.util.Arrays.asList("优点：" + remark.optString("prize"), "建议：" + remark.optString("feedback")));
		});
		server.on("getNoticeList", req -> {
			JSONObject student = student(req);
			JSONArray all = data.getJSONArray("notices"), page = new JSONArray();
			int limit = req.optInt("pageLimit", 8), skip = (req.optInt("pageNumber", 1) - 1) * limit;
			for (int i = all.length() - 1; i >= 0 && page.length() < limit; i--) {
				JSONObject n = all.getJSONObject(i);
				if (student != null && n.getInt("schoolId") == student.getInt("schoolId") && n.getInt("type") == req.optInt("type") && skip-- <= 0) {
					page.put(notice(n, req.optInt("parentId")));
				}
			}
			return StandInServer.ok(page);
		});
		server.on("updateNoticeLog", req -> {
			read.add(req.optInt("id"));
			return StandInServer.ok(null);
		});
		server.on("getTermList", req -> StandInServer.ok(data.getJSONArray("terms")));
		server.on("getExamPlanList", req -> {
			JSONObject student = student(req);
			JSONArray list = new JSONArray(), terms = data.getJSONArray("terms");
			java.util.List<JSONObject> exams = exams(student, null);
			// Newest first, each with its term's name.
			exams.sort((a, b) -> b.optString("examDate").compareTo(a.optString("examDate")));
			for (JSONObject e : exams) {
				String termName = "";
				for (int i = 0; i < terms.length(); i++) {
					if (terms.getJSONObject(i).getInt("id") == e.getInt("termId")) {
						termName = terms.getJSONObject(i).getString("name");
					}
				}
				list.put(new JSONObject().put("planId", e.getInt("planId")).put("name", e.getString("name")).put("examDate", e.getString("examDate"))
						.put("gradeId", student.getInt("gradeId")).put("schoolId", student.getInt("schoolId")).put("termId", e.getInt("termId")).put("termName", termName));
			}
			return StandInServer.ok(list);
		});
		server.on("getExamResult", req -> {
			String id = String.valueOf(req.optInt("studentId"));
			JSONArray list = new JSONArray();
			JSONArray all = data.getJSONArray("exams");
			for (int i = 0; i < all.length(); i++) {
				JSONObject results = all.getJSONObject(i).getJSONObject("results");
				if (all.getJSONObject(i).getInt("planId") != req.optInt("planId") || !results.has(id)) {
					continue;
				}
				JSONObject mine = results.getJSONObject(id);
				for (String course : keys(mine)) {
					double sum = 0, highest = 0, my = mine.getDouble(course);
					int rank = 1;
					for (String other : keys(results)) {
						double r = results.getJSONObject(other).getDouble(course);
						sum += r;
						highest = Math.max(highest, r);
						rank += r > my ? 1 : 0;
					}
					list.put(new JSONObject().put("name", course).put("average", sum / results.length()).put("highest", highest).put("myResult", my).put("pm", rank));
				}
			}
			return StandInServer.ok(list);
		});
		server.on("getResultHistory", req -> {
			JSONObject student = student(req);
			Map<String, JSONArray> courses = new java.util.LinkedHashMap<String, JSONArray>();
			for (JSONObject e : exams(student, req.optString("termId"))) {
				JSONObject mine = e.getJSONObject("results").getJSONObject(student.getString("id"));
				for (String course : keys(mine)) {
					courses.computeIfAbsent(course, k -> new JSONArray()).put(new JSONObject().put("planName", e.getString("name")).put("result", mine.getDouble(course)));
				}
			}
			JSONArray list = new JSONArray();
			for (Map.Entry<String, JSONArray> c : courses.entrySet()) {
				list.put(new JSONObject().put("courseName", c.getKey()).put("resultHistoryDeatil", c.getValue()));
			}
			return StandInServer.ok(new JSONObject().put("resultHistoryList", list));
		});
		server.on("router:public.getNwList", req -> {
			JSONArray weeks = new JSONArray();
			for (int i = 0; i < 4; i++) {
				weeks.put(new JSONObject().put("nwId", i + 1).put("nwName", "第" + (i + 1) + "周"));
			}
			return StandInServer.ok(new JSONObject().put("nwList", weeks));
		});
		String[] indices = { "sport", "with", "read" };
		for (String index : indices) {
			String method = "router:user.get" + Character.toUpperCase(index.charAt(0)) + index.substring(1) + "PerformanceList";
			server.on(method, req -> {
				JSONObject student = student(req);
				JSONArray base = student == null ? null : data.getJSONObject("indices").optJSONArray(String.valueOf(student.getInt("id")));
				if (base == null) {
					return StandInServer.fail("暂无个性指数");
				}
				// Week 0 is the current one (the fourth); each earlier week lies one point lower.
				int nw = req.optInt("nwId") == 0 ? 4 : req.optInt("nwId");
				java.util.Calendar monday = Attendance.monday(nw - 1);
				JSONObject week = new JSONObject().put("nw", "第" + nw + "周").put("beginDate", Attendance.day(monday));
				monday.add(java.util.Calendar.DAY_OF_MONTH, 4);
				week.put("endDate", Attendance.day(monday));
				String[] days = { "monday", "tuesday", "wednesday", "thursday", "friday" };
				int offset = java.util.Arrays.asList(indices).indexOf(index);
				for (int d = 0; d < days.length; d++) {
					week.put(days[d] + "Pm", base.getDouble((d + offset) % base.length()) - (4 - nw));
				}
				return StandInServer.ok(week);
			});
		}
		server.on("router:user.getCommentList", req -> {
			int nw = week(req);
			String[] days = { "Monday", "Tuesday", "Wednesday", "Thursday", "Friday" };
			JSONArray rows = new JSONArray();
			for (int i = 0; i < POINTS.length; i++) {
				JSONObject row = new JSONObject().put("commentType", i + 1).put("commentTypeName", POINTS[i]);
				for (int d = 0; d < days.length; d++) {
					JSONObject c = comments.get(req.optInt("studentId") + ":" + req.optInt("type") + ":" + nw + ":" + (d + 1));
					row.put("comment" + days[d], c == null ? "-1" : String.valueOf(c.getJSONArray("scores").getInt(i)));
				}
				rows.put(row);
			}
			java.util.Calendar monday = Attendance.monday(nw - 1);
			JSONObject list = new JSONObject().put("commentList", rows).put("sunnum", sum(req, nw, 0)).put("upordown", sum(req, nw, 0) - sum(req, nw - 1, 0))
					.put("nw", "第" + nw + "周").put("beginDate", Attendance.day(monday)).put("nwId", nw);
			monday.add(java.util.Calendar.DAY_OF_MONTH, 4);
			return StandInServer.ok(list.put("endDate", Attendance.day(monday)));
		});
		server.on("router:user.getCommentInfo", req -> {
			int nw = week(req), day = req.optInt("week");
			JSONObject c = comments.get(req.optInt("studentId") + ":" + req.optInt("type") + ":" + nw + ":" + day);
			JSONArray list = new JSONArray();
			for (int i = 0; c != null && i < POINTS.length; i++) {
				list.put(new JSONObject().put("name", POINTS[i]).put("score", c.getJSONArray("scores").getInt(i)));
			}
			return StandInServer.ok(new JSONObject().put("list", list).put("content", c == null ? "" : c.getString("content"))
					.put("date", c == null ? "" : c.optString("date")).put("upordown", sum(req, nw, day) - sum(req, nw - 1, day)));
		});
		server.on("router:user.saveCommentInfo", req -> {
			int day = java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_WEEK) - 1;
			return saveComment(req, 4, day < 1 || day > 5 ? 5 : day);
		});
		server.on("router:user.updateCommentInfo", req -> saveComment(req, week(req), req.optInt("week")));
		server.on("getStudentCoursesList", req -> {
			JSONObject student = student(req);
			if (student == null) {
				return StandInServer.fail("学生不存在");
			}
			String[] days = { "Monday", "Tuesday", "Wednesday", "Thursday", "Friday" };
			JSONObject teachers = data.getJSONObject("teachers");
			JSONArray periods = data.getJSONObject("timetable").optJSONArray(student.getString("classId")), rows = new JSONArray();
			// weekIndex is the day of the week to mark: today's (Monday 1 ... Sunday 7).
			int today = java.time.LocalDate.now().getDayOfWeek().getValue();
			for (int i = 0; periods != null && i < periods.length(); i++) {
				JSONObject p = periods.getJSONObject(i);
				JSONObject row = new JSONObject().put("courseBegin", p.getString("begin")).put("courseEnd", p.getString("end")).put("weekIndex", today);
				for (int d = 0; d < days.length; d++) {
					String course = p.getJSONArray("courses").getString(d);
					JSONArray teacher = teachers.getJSONArray(course);
					row.put("course" + days[d], course).put("course" + days[d] + "Id", teacher.getInt(2))
							.put("teacher" + days[d] + "Name", teacher.getString(0)).put("teacher" + days[d] + "Tel", teacher.getString(1));
				}
				rows.put(row);
			}
			return StandInServer.ok(rows).put("studentName", student.getString("name")).put("className", student.getString("className"));
		});
	}
}
