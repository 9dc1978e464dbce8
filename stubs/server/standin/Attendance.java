/*
 * The stand-in's attendance service: the school weeks around today, each school day's arrivals and
 * departures, and the leaves the parents ask for.
 */
package standin;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Attendance {

	private static final String[] WEEK = { "星期一", "星期二", "星期三", "星期四", "星期五" };
	/** Arrive and leave times of the morning and the afternoon. */
	private static final String[] TIMES = { "07:45", "11:40", "13:55", "16:50" };
	final StandInServer server;
	/** The leaves asked for, by "studentId:yyyy-MM-dd": {leavePeriod 0 morning, 1 afternoon, 2 all day, reason}. */
	final Map<String, JSONObject> leaves = new java.util.concurrent.ConcurrentHashMap<String, JSONObject>();

	Attendance(StandInServer server) {
		this.server = server;
	}

	/** The Monday of the week weekIndex weeks before the current one's (index 3 is this week). */
	static Calendar monday(int weekIndex) {
		Calendar c = Calendar.getInstance();
		c.setFirstDayOfWeek(Calendar.MONDAY);
		c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		c.add(Calendar.WEEK_OF_YEAR, weekIndex - 3);
		return c;
	}

	static String day(Calendar c) {
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** A period's status: 1 on leave, 0 attended (with its time), -1 not yet. */
	JSONObject period(int studentId, String date, int period) throws JSONException {
		JSONObject leave = leaves.get(studentId + ":" + date);
		boolean morning = period < 2;
		if (leave != null && (leave.getInt("leavePeriod") == 2 || (leave.getInt("leavePeriod") == 0) == morning)) {
			return new JSONObject().put("period", String.valueOf(period)).put("statue", 1).put("time", "");
		}
		boolean past = date.compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) < 0;
		return new JSONObject().put("period", String.valueOf(period)).put("statue", past ? 0 : -1).put("time", past ? TIMES[period] : "");
	}

	void register() {
		server.on("zn/getWeekList", req -> {
			JSONArray weeks = new JSONArray();
			for (int i = 1; i <= 3; i++) {
				Calendar mon = monday(i);
				Calendar fri = (Calendar) mon.clone();
				fri.add(Calendar.DAY_OF_MONTH, 4);
				weeks.put(new JSONObject().put("weekIndex", i).put("weekName", "第" + i + "周").put("startYmd", day(mon))
						.put("endYmd", day(fri)).put("currentWeek", i == 3 ? "1" : "0"));
			}
			return StandInServer.ok(weeks);
		});
		server.on("zn/getAllAttend", req -> {
			int studentId = req.optInt("studentId");
			Calendar c = monday(req.optInt("weekIndex"));
			String begin = day(c);
			JSONArray days = new JSONArray();
			for (String w : WEEK) {
				JSONArray periods = new JSONArray();
				for (int p = 0; p < 4; p++) {
					periods.put(period(studentId, day(c), p));
				}
				days.put(new JSONObject().put("week", w).put("attendDate", day(c)).put("attendList", periods));
				c.add(Calendar.DAY_OF_MONTH, 1);
			}
			c.add(Calendar.DAY_OF_MONTH, -1);
			return StandInServer.ok(new JSONObject().put("nw", "第" + req.optInt("weekIndex") + "周").put("beginDate", begin)
					.put("endDate", day(c)).put("weekAttendList", days));
		});
		server.on("router:user.addAttendInfo", req -> {
			int studentId = Integer.parseInt(req.optString("studentId", "0"));
			if (!server.accounts.students.containsKey(studentId) || req.optString("leaveDate").isEmpty()) {
				return StandInServer.fail("请假信息有误");
			}
			// The date comes as yyyy-MM-dd, or as yyyyMMdd when the picker was left as it opened.
			String date = req.getString("leaveDate").replaceFirst("^(\\d{4})(\\d{2})(\\d{2})$", "$1-$2-$3");
			leaves.put(studentId + ":" + date, new JSONObject()
					.put("leavePeriod", Integer.parseInt(req.optString("leavePeriod", "2"))).put("reason", req.optString("leaveReason")));
			return StandInServer.ok(null);
		});
		server.on("smart-wearable-web/teacherApp/zn/getAttendDetail", req -> {
			int studentId = req.optInt("studentId");
			String date = req.optString("date");
			String[] t = new String[4];
			for (int p = 0; p < 4; p++) {
				JSONObject s = period(studentId, date, p);
				t[p] = s.getInt("statue") == 0 ? s.getString("time") : "";
			}
			JSONObject leave = leaves.get(studentId + ":" + date);
			return StandInServer.ok(new JSONObject().put("date", date).put("morningIn", t[0]).put("moringOut", t[1]).put("noonIn", t[2])
					.put("noonOut", t[3]).put("leavePeriod", leave == null ? "" : String.valueOf(leave.getInt("leavePeriod")))
					.put("leaveType", leave == null ? "" : "事假").put("reason", leave == null ? "" : leave.getString("reason")));
		});
	}
}
