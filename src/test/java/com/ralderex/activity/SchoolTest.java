/*
 * Tests the school screens: notices with paging and read marks, the timetable, exam results and
 * charts, web reports, weekly indices, and feedback between teacher and parent. Each screen is
 * built directly, the way another screen would start it. Helpers give views a size and send touch
 * gestures, so list rows exist and pull-to-refresh reacts; page fetches a URL's body so web pages
 * can be checked. Most steps wait on adapter counts, texts or chart children, because the data
 * arrives through requests to the test server. Some expected values are computed from today's date
 * rather than fixed.
 */
package com.ralderex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renletor.kidwatchparents.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** School notices, exam results and the timetable, started as a host would. */
public class SchoolTest extends AppTestBase {

	/**
	 * Measures and lays out the decor at 480 by 8000 pixels, tall enough that list rows exist as
	 * child views and can be read with getChildAt.
	 */
	private static void layout(View decor) {
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 8000);
	}

	/**
	 * Sends a down, a move and an up at x 100 over 100 ms. Dragging from a larger y to a smaller
	 * one pulls up for the next page, and the reverse pulls down to reload.
	 */
	private static void drag(View view, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, toY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	@Test
	public void noticesPageOnPullAndAReadOneLosesItsMark() {
		loggedIn("13800000001", "123456", 1, 1);
		SchoolNoticeActivity notices = Robolectric.buildActivity(SchoolNoticeActivity.class).setup().get();
		PullToRefreshListView pull = (PullToRefreshListView) notices.findViewById(R.id.lv_schoolnotice);
		ListView list = pull.getRefreshableView();
		// The first row is the list's pull indicator.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 + 8);
		layout(notices.getWindow().getDecorView());
		// Pulling up loads the next page, which adds one notice, for ten entries with the
		// indicator.
		drag(pull, 400, 100);
		waitFor(() -> list.getAdapter().getCount() == 1 + 9);
		// Past the last page, a pull down still reloads the first.
		drag(pull, 400, 100);
		// The refreshing field must be false before the next drag, or the pull down could land
		// while the last-page pull is still busy.
		waitFor(() -> !(Boolean) org.robolectric.util.ReflectionHelpers.getField(pull, "refreshing"));
		row(list, 0);
		drag(pull, 100, 400);
		// Pulling down reloads page one, so the count drops back to eight plus the indicator.
		waitFor(() -> list.getAdapter().getCount() == 1 + 8);

		layout(notices.getWindow().getDecorView());
		// After a fresh layout, child 1 is the first notice, because child 0 is the indicator. A
		// visible img_updatenotice shows that it is unread.
		View first = list.getChildAt(1);
		assertEquals("期中考试安排", ((TextView) first.findViewById(R.id.txt_noticetitle)).getText().toString());
		assertEquals(View.VISIBLE, first.findViewById(R.id.img_updatenotice).getVisibility());
		GridView images = (GridView) first.findViewById(R.id.gridviewsss);
		// Clicking the second image opens the pager at it, so the indicator reads 2/2.
		images.performItemClick(null, 1, 1);
		ImagePagerZoomActivity pager = next(notices, ImagePagerZoomActivity.class);
		assertEquals("2/2", ((TextView) pager.findViewById(R.id.indicator)).getText().toString());

		// Tapping the title marks the notice read. The list reloads with the same count, and after
		// a fresh layout the mark is gone.
		tap(first.findViewById(R.id.txt_noticetitle));
		waitFor(() -> "通知已读".equals(ShadowToast.getTextOfLatestToast()) && list.getAdapter().getCount() == 1 + 8);
		layout(notices.getWindow().getDecorView());
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.img_updatenotice).getVisibility());

		tap(notices.findViewById(R.id.relative_homework));
		// The homework tab holds one item plus the indicator row.
		waitFor(() -> list.getAdapter().getCount() == 1 + 1);
	}

	@Test
	public void aTimetableCellCallsItsTeacher() {
		loggedIn("13800000001", "123456", 1, 1);
		CourseLookActivity courses = Robolectric.buildActivity(CourseLookActivity.class).setup().get();
		waitFor(() -> "三年级一班".equals(((TextView) courses.findViewById(R.id.txt_babyclass)).getText().toString()));
		layout(courses.getWindow().getDecorView());
		ListView list = (ListView) courses.findViewById(R.id.lv_courselook);
		// Every period marks the same column: today's.
		int today = java.time.LocalDate.now().getDayOfWeek().getValue();
		for (int i = 0; i < 2; i++) {
			// Positions are offset by the header count, so the first two periods are checked.
			assertEquals(Math.min(today, 6) - 1, list.getAdapter().getItemViewType(list.getHeaderViewsCount() + i));
		}
		View firstPeriod = list.getChildAt(list.getHeaderViewsCount());
		assertEquals("英语", ((TextView) firstPeriod.findViewById(R.id.txt_course_wednesday)).getText().toString());
		// Tapping a cell opens a popup naming the subject's teacher, and course_ok starts an
		// ACTION_CALL to that teacher's number.
		tap(firstPeriod.findViewById(R.id.txt_course_wednesday));
		View popup = shadowOf(app()).getLatestPopupWindow().getContentView();
		assertEquals("科目老师：陈老师", ((TextView) popup.findViewById(R.id.course_teacher)).getText().toString());
		tap(popup.findViewById(R.id.course_ok));
		Intent call = shadowOf(courses).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13700000003", call.getDataString());
	}

	@Test
	public void aTimetableLeftBeforeItsRequestFailsOpensNoPopup() throws Exception {
		loggedIn("13800000001", "123456", 1, 1);
		// The request is held until the screen is left, then its connection drops.
		try (java.net.ServerSocket held = new java.net.ServerSocket(0)) {
			// The server property points the app's requests at a socket on a free port, which
			// accepts the connection but never answers. The screen is finished first, and only
			// then is the connection closed, so the request fails after the screen is gone.
			System.setProperty("server", "http://127.0.0.1:" + held.getLocalPort());
			CourseLookActivity courses = Robolectric.buildActivity(CourseLookActivity.class).setup().get();
			courses.finish();
			held.accept().close();
		}
		// The toast shows the failed request has ended, and no popup may then open for the
		// finished screen.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertNull(shadowOf(app()).getLatestPopupWindow());
	}

	@Test
	public void theExamShowsEachSubjectAndTheTermAChart() {
		loggedIn("13800000001", "123456", 1, 1);
		PerformanceActivity results = Robolectric.buildActivity(PerformanceActivity.class).setup().get();
		ListView list = (ListView) results.findViewById(R.id.lv_results);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		// The newest exam opens first.
		assertEquals("期中考试", ((TextView) results.findViewById(R.id.txt_babyresults)).getText().toString());
		layout(results.getWindow().getDecorView());
		View chinese = list.getChildAt(1);
		assertEquals("91.0", ((TextView) chinese.findViewById(R.id.txt_end_termme)).getText().toString());
		assertEquals("1", ((TextView) chinese.findViewById(R.id.txt_end_termup)).getText().toString());
		// Tapping the exam title opens a popup headed with the term. It is dismissed before the
		// history chart is checked.
		tap(results.findViewById(R.id.txt_babyresults));
		assertEquals("2019-2020学年第二学期", ((TextView) shadowOf(app()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.txt_dialogtitle)).getText().toString());
		shadowOf(app()).getLatestPopupWindow().dismiss();

		waitFor(() -> "2019-2020学年第二学期".equals(((TextView) results.findViewById(R.id.txt_babyresults1)).getText().toString()));
		tap(results.findViewById(R.id.txt_historypersformance));
		android.view.ViewGroup panel = (android.view.ViewGroup) results.findViewById(R.id.panelLnChart);
		// Opening the history adds one GraphicalView to the panel. Its dataset holds two series,
		// the second with 97 at index 1.
		waitFor(() -> panel.getChildCount() == 1);
		org.achartengine.model.XYMultipleSeriesDataset history = ((org.achartengine.GraphicalView) panel.getChildAt(0)).getDataset();
		assertEquals(2, history.getSeriesCount());
		assertEquals(97.0, history.getSeriesAt(1).getY(1), 0);
	}

	@Test
	public void webReportsLoadTheirPagesWithTheChildsIds() {
		// The web report reads school, grade, class and student number from four separate
		// preference files, so each is set before the screen is built.
		app().getSharedPreferences("schoolId", 0).edit().putInt("tbsmpid", 1).commit();
		app().getSharedPreferences("gradeId", 0).edit().putInt("gradeId", 3).commit();
		app().getSharedPreferences("classId", 0).edit().putInt("classId", 11).commit();
		app().getSharedPreferences("studentNumber", 0).edit().putString("studentNumber", "2016001").commit();
		OfficialNetActivity score = Robolectric.buildActivity(OfficialNetActivity.class,
				new Intent().putExtra("type", 1).putExtra("termId", 20192)).setup().get();
		assertEquals("成绩报告", ((TextView) score.findViewById(R.id.tvBarTitle)).getText().toString());
		String scores = shadowOf((android.webkit.WebView) score.findViewById(R.id.webview)).getLastLoadedUrl();
		// The score URL joins the preference values and the termId extra in this order.
		assertEquals(server.url() + "/zp-web/app/score.html?schoolId=1&termId=20192&gradeId=3&classId=11&studentNo=2016001", scores);
		// The stand-in builds each page from the child's data.
		assertTrue(page(scores).contains("期中考试 语文91 数学97"));
		OfficialNetActivity growth = Robolectric.buildActivity(OfficialNetActivity.class,
				new Intent().putExtra("type", 3).putExtra("studentId", 1)).setup().get();
		assertEquals("成长档案", ((TextView) growth.findViewById(R.id.tvBarTitle)).getText().toString());
		String grown = shadowOf((android.webkit.WebView) growth.findViewById(R.id.webview)).getLastLoadedUrl();
		// The growth page URL uses only the studentId extra.
		assertEquals(server.url() + "/growreport/viewInfo.jsp?studentId=1", grown);
		assertTrue(page(grown).contains("王小明 三年级一班"));
	}

	/** True once the own tab's week lists the talk row with these day values. */
	private static boolean ownWeekReads(ListView list, String[] expected) {
		// Returns false rather than failing, so it can serve as a waitFor condition. Seven rows
		// mark the loaded week, and item 1 holds the weekday values compared here.
		if (list.getAdapter().getCount() != 7) {
			return false;
		}
		com.ralderex.model.FeedbackModel.commentList talk = (com.ralderex.model.FeedbackModel.commentList) list.getAdapter().getItem(1);
		return String.join(",", expected).equals(String.join(",", talk.getCommentMonday(), talk.getCommentTuesday(),
				talk.getCommentWednesday(), talk.getCommentThursday(), talk.getCommentFriday()));
	}

	private static String page(String url) {
		// Reads the whole body as UTF-8. Any I/O failure becomes an AssertionError, so the test
		// fails with its cause.
		try (java.io.InputStream in = new java.net.URL(url).openStream()) {
			return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void theWeeksIndicesDrawForAChildWithAWatch() {
		loggedIn("13800000001", "123456", 1, 1);
		// An empty deviceId extra means no watch, so the indices button only shows a toast.
		EducationActivity none = Robolectric.buildActivity(EducationActivity.class, new Intent().putExtra("deviceId", "")).setup().get();
		tap(none.findViewById(R.id.lt_performance_indices));
		assertEquals("您尚未绑定或关联宝贝设备", ShadowToast.getTextOfLatestToast());

		EducationActivity education = Robolectric.buildActivity(EducationActivity.class, new Intent().putExtra("deviceId", "30001234")).setup().get();
		tap(education.findViewById(R.id.lt_performance_indices));
		IndicesActivity indices = next(education, IndicesActivity.class);
		android.view.ViewGroup chart = (android.view.ViewGroup) indices.findViewById(R.id.indicesChart);
		// Waits for a single chart view and the week label before reading the first value, 82.
		// txt_yuedu then redraws the chart with 90 as its first value.
		waitFor(() -> chart.getChildCount() == 1 && "第4周".equals(((TextView) indices.findViewById(R.id.txt_babyweek)).getText().toString()));
		assertEquals(82.0, ((org.achartengine.GraphicalView) chart.getChildAt(0)).getDataset().getSeriesAt(0).getY(0), 0);
		tap(indices.findViewById(R.id.txt_yuedu));
		waitFor(() -> chart.getChildCount() == 1 && ((org.achartengine.GraphicalView) chart.getChildAt(0)).getDataset().getSeriesAt(0).getY(0) == 90.0);
	}

	@Test
	public void feedbackIsReadWrittenAndChangedWithTheTeacher() {
		loggedIn("13800000001", "123456", 1, 1);
		// Back on the home tab, it learns whether this parent is the child's main account.
		Robolectric.buildActivity(MainTabActivity.class).setup().pause().resume();
		// Polls the mainAccount preference that the resume above writes.
		waitFor(() -> app().getSharedPreferences("mainAccount", 0).getInt("mainAccount", 0) == 1);
		FeedbackActivity teacher = Robolectric.buildActivity(FeedbackActivity.class, new Intent().putExtra("isme", "2")
				.putExtra("nwId", 4).putExtra("type", 2).putExtra("week", 1).putExtra("nwname", "第4周")).setup().get();
		TextView said = (TextView) teacher.findViewById(R.id.txt_teachercontent);
		waitFor(() -> "上课积极发言，午饭吃得很好。".equals(said.getText().toString()));

		FeedbacktowActivity weeks = Robolectric.buildActivity(FeedbacktowActivity.class).setup().get();
		ListView list = (ListView) weeks.findViewById(R.id.lv_feedback);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 7);
		// At open the teacher's tab is chosen: its week and underline show, not those of one's own tab.
		assertWords(weeks);
		assertTrue(weeks.findViewById(R.id.tvTab_teacher).isShown() && !weeks.findViewById(R.id.tvTab_me).isShown());
		// On the teacher's tab only the teacher writes; a new feedback is offered on one's own tab.
		assertFalse(row(list, 6).findViewById(R.id.txt_feedback).isShown());
		tap(weeks.findViewById(R.id.relative_me));
		waitFor(() -> list.getAdapter().getCount() == 7 && row(list, 6).findViewById(R.id.txt_feedback).isShown());
		tap(row(list, 6).findViewById(R.id.txt_feedback));
		FeedbackActivity fresh = next(weeks, FeedbackActivity.class);
		// The fresh screen counts 0 of 200 characters, and submitting with no text is refused.
		assertEquals("0/200", ((TextView) fresh.findViewById(R.id.tv_edittextnum)).getText().toString());
		tap(fresh.findViewById(R.id.txt_mesubmits));
		assertEquals("请填写内容", ShadowToast.getTextOfLatestToast());
		((android.widget.RatingBar) fresh.findViewById(R.id.rb_1)).setRating(4);
		((android.widget.EditText) fresh.findViewById(R.id.edt_mecontent)).setText("在家主动读书。");
		tap(fresh.findViewById(R.id.txt_mesubmits));
		waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));

		// DAY_OF_WEEK minus 1 puts Monday to Friday at 1 to 5. Saturday gives 6 and Sunday gives
		// 0, and both fall back to 5.
		int today = java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_WEEK) - 1;
		int day = today < 1 || today > 5 ? 5 : today;
		// Each weekday starts at -1, and the submitted rating 4 goes into the day's slot, index
		// day - 1.
		String[] expected = { "-1", "-1", "-1", "-1", "-1" };
		expected[day - 1] = "4";
		tap(weeks.findViewById(R.id.relative_me));
		waitFor(() -> ownWeekReads(list, expected));
		// Opened with isme 1, week set to that day and mainAccount 1, the screen shows one's own
		// text in an editable field.
		FeedbackActivity mine = Robolectric.buildActivity(FeedbackActivity.class, new Intent().putExtra("isme", "1")
				.putExtra("nwId", 4).putExtra("type", 1).putExtra("week", day).putExtra("nwname", "第4周").putExtra("mainAccount", 1)).setup().get();
		android.widget.EditText text = (android.widget.EditText) mine.findViewById(R.id.txt_teachercontent1);
		waitFor(() -> "在家主动读书。".equals(text.getText().toString()));
		text.setText("在家主动读书半小时。");
		tap(mine.findViewById(R.id.txt_meupdate));
		waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		// Only the text changed: the ratings stay as they were.
		tap(weeks.findViewById(R.id.relative_me));
		// The same expected values must hold after the edit, so the update may change only the
		// text, never the rating.
		waitFor(() -> ownWeekReads(list, expected));
	}
}
