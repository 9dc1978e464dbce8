/*
 * Exercises the moral-education screens, with a parent logged in before every test: the points
 * summary and its per-term analysis, scanning a code to add points, monthly reports with parent
 * feedback, and class records with their detail. The summary helper builds the main moral screen
 * and waits until its points total reads an expected value. That wait proves the data loaded and,
 * in the scan test, that new points were counted. Most steps wait on adapter counts or texts,
 * because each screen fills its views only after its requests return.
 */
package com.ralderex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralderex.moralactivity.MoralMainActivity;
import com.ralderex.moralactivity.MoralReportActivity;
import com.ralderex.moralactivity.MoralReportInfoActivity;
import com.ralderex.moralactivity.MoralScanActivity;
import com.ralderex.moralactivity.MoralScareActivity;
import com.renletor.kidwatchparents.R;
import com.zxing.activity.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The moral summary and analysis, scanning for points, monthly reports, records. */
public class MoralTest extends AppTestBase {

	/**
	 * Runs before each test, so every screen has a logged-in parent and child to load.
	 */
	@Before
	public void child() {
		loggedIn("13800000001", "123456", 1, 1);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Blocks until the total shows exactly the given points, then returns the built screen so the
	 * caller can tap further.
	 */
	private static MoralMainActivity summary(String points) {
		MoralMainActivity main = Robolectric.buildActivity(MoralMainActivity.class).setup().get();
		waitFor(() -> points.equals(text(main, R.id.moralSum)));
		return main;
	}

	@Test
	public void theSummaryAndTheTermsAnalysis() {
		MoralMainActivity main = summary("5");
		assertEquals("2", text(main, R.id.moralRank));
		assertEquals("7", text(main, R.id.moralMeany));
		tap(main.findViewById(R.id.moral_scare));
		MoralScareActivity analysis = next(main, MoralScareActivity.class);
		ListView radar = (ListView) analysis.findViewById(R.id.lv_radarcharview);
		// The radar list is expected to hold three rows plus one more, four in all, before the
		// score is read.
		waitFor(() -> radar.getAdapter() != null && radar.getAdapter().getCount() == 3 + 1);
		assertEquals("5.0", text(analysis, R.id.scare_txt));
		// scan_btn opens a popup of chart kinds. Choosing txt_zhexiantu switches the label to the
		// line chart and shows scoreCharts.
		tap(analysis.findViewById(R.id.scan_btn));
		tap(shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.txt_zhexiantu));
		assertEquals("折线图", text(analysis, R.id.change_txt));
		assertTrue(analysis.findViewById(R.id.scoreCharts).isShown());
		// The line chart's answer comes before the test ends, so it lands on this screen alone.
		waitFor(() -> ((android.view.ViewGroup) analysis.findViewById(R.id.scoreCharts)).getChildCount() == 1);
	}

	@Test
	public void aScannedCodeCountsInTheSummary() {
		MoralMainActivity main = summary("5");
		tap(main.findViewById(R.id.scan_btn));
		// The scan button starts the capture screen. The test never runs it and feeds results back
		// through receiveResult instead.
		Intent scan = shadowOf(main).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		// An unknown code comes back first, and the screen then starts a result screen with
		// isSuccess false. The default of true makes the assertion fail if that extra is missing.
		shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "NOPE"));
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertFalse(shadowOf(main).getNextStartedActivity().getBooleanExtra("isSuccess", true));
		// A known code is then fed through the same intent, and the started screen names the item
		// and its points.
		shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "DY-101"));
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		MoralScanActivity done = next(main, MoralScanActivity.class);
		assertTrue(texts(done.getWindow().getDecorView()).contains("德育积分录入成功：文明礼貌 2分"));

		// SmallTypeActivity is started directly with a code whose list offers two entries.
		// Clicking the second and confirming with need records its points.
		SmallTypeActivity small = Robolectric.buildActivity(SmallTypeActivity.class, new Intent().putExtra("result", "DY-202")).setup().get();
		ListView kinds = (ListView) small.findViewById(R.id.lv_smalltype);
		waitFor(() -> kinds.getAdapter() != null && kinds.getAdapter().getCount() == 2);
		kinds.performItemClick(null, 1, 1);
		tap(shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.need));
		waitFor(() -> "德育积分录入成功：作业优秀 3分".equals(ShadowToast.getTextOfLatestToast()));
		// The total must rise from 5 to 10, since the two scans added 2 and 3 points.
		summary("10");
	}

	@Test
	public void aMonthsReportTakesTheParentsFeedback() {
		MoralMainActivity main = summary("5");
		tap(main.findViewById(R.id.message_btn));
		MoralReportActivity months = next(main, MoralReportActivity.class);
		ListView list = (ListView) months.findViewById(R.id.moral_report_lv);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		tap(row(list, 1).findViewById(R.id.detail));
		MoralReportInfoActivity march = next(months, MoralReportInfoActivity.class);
		waitFor(() -> "教师评语：本月进步明显，继续加油。".equals(text(march, R.id.teacherBack)));
		// Submitting empty feedback is refused with a toast. After a real submit, the field is
		// shown disabled and holds the sent text.
		tap(march.findViewById(R.id.txt_submit));
		assertEquals("请输入家长反馈", ShadowToast.getTextOfLatestToast());
		EditText mine = (EditText) march.findViewById(R.id.edt_parent_back);
		mine.setText("在家也很有礼貌。");
		tap(march.findViewById(R.id.txt_submit));
		waitFor(() -> !mine.isEnabled() && "在家也很有礼貌。".equals(mine.getText().toString()));
	}

	@Test
	public void theDimensionPickerWaitsForItsList() {
		// With the server down the dimension list never loads, and the toast marks the failed
		// request. The picker must then open no popup.
		serverDown();
		MoralScareActivity analysis = Robolectric.buildActivity(MoralScareActivity.class).setup().get();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		tap(analysis.findViewById(R.id.iv_focusbaby));
		assertNull(shadowOf(app()).getLatestPopupWindow());
	}

	@Test
	public void theClassRecordsOpenARecordsDetail() {
		ClassEducationActivity records = Robolectric.buildActivity(ClassEducationActivity.class,
				new Intent().putExtra("studentclassname", "三年级一班")).setup().get();
		ListView list = (ListView) records.findViewById(R.id.lv_babyrun);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 + 2);
		// The dimensions start with all of them.
		waitFor(() -> "全部".equals(((TextView) records.findViewById(R.id.dimension_resultss)).getText().toString()));
		// Tapping the row at position 1 opens that record's EducationInfoActivity.
		tap(row(list, 1).findViewById(R.id.rl_search_to_shop));
		EducationInfoActivity detail = next(records, EducationInfoActivity.class);
		ExpandableListView months = (ExpandableListView) detail.findViewById(R.id.lv_attendanceanlysis);
		waitFor(() -> months.getExpandableListAdapter() != null && months.getExpandableListAdapter().getGroupCount() == 2);
		assertEquals("德育分数:5分", text(detail, R.id.txt_babyweek));
		// Each month's header names the month and its total; each card shows its own points.
		android.widget.ExpandableListAdapter byMonth = months.getExpandableListAdapter();
		// The adapter's views are built directly with no convertView, so headers and children can
		// be read without laying out the expandable list.
		assertEquals("2020年04月德育积分累计：1.0", ((TextView) byMonth.getGroupView(0, true, null, months).findViewById(R.id.txt_day)).getText().toString());
		assertEquals("-2分", ((TextView) byMonth.getChildView(0, 0, false, null, months).findViewById(R.id.tv_education_potint)).getText().toString());
	}
}
