/*
 * Drives the attendance screens under Robolectric as a logged-in parent. The week list opens a
 * day's detail, and the leave form's day picker is turned to a chosen day. A leave is asked for
 * from the week's last row: the form is checked field by field, submitted, and its result handed
 * back to the week. Then the day's detail screen is read for today. Each test waits on the
 * screens' loads with waitFor rather than expecting data right after setup.
 */
package com.ralderex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renletor.kidwatchparents.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The week's attendance, a day's detail, and asking for leave. */
public class AttendanceTest extends AppTestBase {

	@Before
	public void child() {
		// Runs before each test, so every screen below starts with this parent's login already in
		// place.
		loggedIn("13800000001", "123456", 1, 1);
	}

	private static AttendanceActivity attendance() {
		// The three id extras name the parent, child and device the week is loaded for.
		AttendanceActivity a = Robolectric.buildActivity(AttendanceActivity.class, new Intent().putExtra("parentId", 1)
				.putExtra("studentId", 1).putExtra("deviceInfoId", 1)).setup().get();
		ListView days = (ListView) a.findViewById(R.id.lv_attendance);
		// The wait ends only once five or more rows are present, so callers can index rows without
		// racing the load.
		waitFor(() -> days.getAdapter() != null && days.getAdapter().getCount() >= 5);
		return a;
	}

	private static String shown(ListView list) {
		// populateItems makes the list build its row views; without it a ListView that was never
		// laid out has no children for texts to read.
		shadowOf(list).populateItems();
		return texts(list);
	}

	@Test
	public void aDayOfTheWeekOpensItsArrivalsAndDepartures() {
		AttendanceActivity a = attendance();
		ListView days = (ListView) a.findViewById(R.id.lv_attendance);
		assertTrue(shown(days).contains("周一"));
		// The first data row comes after any header views, so its position equals the header
		// count; with no headers Monday is position 0.
		int monday = days.getHeaderViewsCount();
		shadowOf(days).performItemClick(monday);
		AttendancesActivity day = next(a, AttendancesActivity.class);
		String date = day.getIntent().getStringExtra("date");
		// The day screen is handed its date as yyyy-MM-dd, for example 2020-03-10.
		assertTrue(date.matches("\\d{4}-\\d{2}-\\d{2}"));
		waitFor(() -> ((TextView) day.findViewById(R.id.txt_morning_start)).getText().toString().startsWith("上午到校"));
	}

	@Test
	public void theLeaveDayStaysWhereItIsTurned() {
		LeaveActivity leave = Robolectric.buildActivity(LeaveActivity.class).setup().get();
		tap(leave.findViewById(R.id.txt_leave_starttime));
		View picker = shadowOf(app()).getLatestPopupWindow().getContentView();
		android.view.ViewGroup day = (android.view.ViewGroup) picker.findViewById(R.id.day);
		// Each tap on the day wheel's child at index 2 moves the wheel on by one, until the child
		// at index 3 starts with 16; the cap of 31 taps ends the loop even if 16 never shows.
		for (int i = 0; i < 31 && !((TextView) day.getChildAt(3)).getText().toString().startsWith("16"); i++) {
			tap(day.getChildAt(2));
		}
		tap(picker.findViewById(R.id.txt_ok));
		assertTrue(((TextView) leave.findViewById(R.id.txt_leave_starttime)).getText().toString().endsWith("-16"));
	}

	@Test
	public void aLeaveAskedForTodayShowsInTheWeek() {
		AttendanceActivity a = attendance();
		ListView days = (ListView) a.findViewById(R.id.lv_attendance);
		// The started intent is kept so the leave form's result can later be delivered back to
		// this week screen.
		tap(row(days, days.getCount() - 1).findViewById(R.id.txt_leave));
		Intent ask = shadowOf(a).getNextStartedActivityForResult().intent;
		LeaveActivity leave = Robolectric.buildActivity(LeaveActivity.class, ask).setup().get();
		// Submitting checks the fields in a fixed order (time, then reason, then period), and each
		// toast is asserted before the next field is filled.
		tap(leave.findViewById(R.id.txt_submit));
		assertEquals("时间不能为空", ShadowToast.getTextOfLatestToast());
		tap(leave.findViewById(R.id.txt_leave_starttime));
		// Confirming without turning any wheel accepts the picker's starting day, which must still
		// come out as a full date.
		tap(shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.txt_ok));
		assertTrue(((TextView) leave.findViewById(R.id.txt_leave_starttime)).getText().toString().matches("\\d{4}-\\d{2}-\\d{2}"));
		tap(leave.findViewById(R.id.txt_submit));
		assertEquals("请填写请假原因", ShadowToast.getTextOfLatestToast());
		((EditText) leave.findViewById(R.id.edt_leavewhy)).setText("发烧看医生");
		tap(leave.findViewById(R.id.txt_submit));
		assertEquals("请选择请假时段", ShadowToast.getTextOfLatestToast());
		// A second period box replaces the first one.
		((CheckBox) leave.findViewById(R.id.radio4)).setChecked(true);
		((CheckBox) leave.findViewById(R.id.radio5)).setChecked(true);
		assertFalse(((CheckBox) leave.findViewById(R.id.radio4)).isChecked());
		assertTrue(((CheckBox) leave.findViewById(R.id.radio5)).isChecked());
		tap(leave.findViewById(R.id.txt_submit));
		waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		// Robolectric does not route results between activities, so the form's code and intent are
		// passed to the week by hand, which makes it reload.
		shadowOf(a).receiveResult(ask, shadowOf(leave).getResultCode(), shadowOf(leave).getResultIntent());
		waitFor(() -> shown(days).contains("请假"));

		// Today's date, in the same yyyy-MM-dd form the day screen takes as its extra.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		AttendancesActivity day = Robolectric.buildActivity(AttendancesActivity.class, new Intent().putExtra("date", today)).setup().get();
		waitFor(() -> "请假：发烧看医生".equals(((TextView) day.findViewById(R.id.txt_content)).getText().toString()));
	}
}
