/*
 * Exercises the health screens for a watch bound to parent 1: the class step ranking, and one
 * reminder from the editor through the list to deletion. Each screen is built with Robolectric,
 * and the test polls until the server's replies reach the views. server.alerts(1) reads the
 * reminders the server holds for device info id 1, so each step is checked on the screen and on
 * the server.
 */
package com.ralderex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.renletor.kidwatchparents.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The class's step ranking and the watch's health reminders. */
public class HealthTest extends AppTestBase {

	@Before
	public void boundWatch() throws Exception {
		server.device("30001234").put("studentId", 1).put("mainParentId", 1);
		loggedIn("13800000001", "123456", 1, 1);
	}

	/**
	 * populateItems makes the ListView create a child per adapter item, so its rows can be read
	 * and tapped without a layout pass.
	 */
	private static String shown(ListView list) {
		shadowOf(list).populateItems();
		return texts(list);
	}

	@Test
	public void theClassRankingShowsEachChildsSteps() {
		HealthActivity health = Robolectric.buildActivity(HealthActivity.class, new Intent().putExtra("deviceId", "30001234")
				.putExtra("parentId", 1).putExtra("studentId", 1).putExtra("deviceInfoId", 1)).setup().get();
		ListView list = (ListView) health.findViewById(R.id.lv_babyrun);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
		String shown = shown(list);
		// Order is checked by text position: 李小红 must come before 王小明, and both step counts, 8120
		// and 6230, must appear.
		assertTrue(shown, shown.indexOf("李小红") < shown.indexOf("王小明") && shown.contains("8120") && shown.contains("6230"));
	}

	/**
	 * With isadd "0" the editor starts a new reminder. The intent the list starts instead opens an
	 * existing one.
	 */
	private static AddremindActivity editor(Intent intent) {
		return Robolectric.buildActivity(AddremindActivity.class, intent).setup().get();
	}

	@Test
	public void aReminderIsAddedSwitchedAndDeleted() throws Exception {
		AddremindActivity add = editor(new Intent().putExtra("isadd", "0").putExtra("deviceInfoId", 1));
		// The wheels end at 23 o'clock and minute 59; one blank row pads each end.
		for (int[] wheel : new int[][] { { R.id.wheel_class3, 23 }, { R.id.wheel_class4, 59 } }) {
			// Child 0 of a wheel holds its rows. With one blank row padding each end, the
			// second-to-last row carries the last value, 23 or 59.
			android.view.ViewGroup rows = (android.view.ViewGroup) ((android.view.ViewGroup) add.findViewById(wheel[0])).getChildAt(0);
			assertEquals(String.valueOf(wheel[1]), ((android.widget.TextView) rows.getChildAt(rows.getChildCount() - 2)).getText().toString());
		}
		tap(add.findViewById(R.id.txt_smallbars));
		// Submitting with no content brings up the empty-content toast.
		assertEquals("提醒内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.edt_remindcontent)).setText("该喝水了");
		tap(add.findViewById(R.id.txt_zhouyi));
		tap(add.findViewById(R.id.txt_smallbars));
		waitFor(add::isFinishing);
		// The saved content is the first reminder the server holds.
		assertEquals("该喝水了", server.alerts(1).getJSONObject(0).getString("content"));
		// The steps screen now shows the reminder badge.
		HealthActivity health = Robolectric.buildActivity(HealthActivity.class, new Intent().putExtra("deviceId", "30001234")
				.putExtra("parentId", 1).putExtra("studentId", 1).putExtra("deviceInfoId", 1)).setup().get();
		// The badge appears once the new reminder is known to the steps screen.
		waitFor(() -> health.findViewById(R.id.image_dian).getVisibility() == View.VISIBLE);

		HealthremindActivity list = Robolectric.buildActivity(HealthremindActivity.class, new Intent().putExtra("deviceInfoId", 1)).setup().get();
		ListView alarms = (ListView) list.findViewById(R.id.alarms_list);
		waitFor(() -> alarms.getAdapter() != null && alarms.getAdapter().getCount() == 1);
		assertTrue(shown(alarms).contains("该喝水了"));
		// The switch's starting state is read rather than assumed, so the expected toast is the
		// one for the opposite state.
		CheckBox onOff = (CheckBox) alarms.getChildAt(0).findViewById(R.id.bt_health);
		boolean wasOn = onOff.isChecked();
		tap(onOff);
		waitFor(() -> (wasOn ? "健康提醒已关闭" : "健康提醒已开启").equals(ShadowToast.getTextOfLatestToast()));
		// The list is loaded again, with the switch as the watch now has it.
		waitFor(() -> alarms.getAdapter().getCount() == 1 && shown(alarms).length() > 0
				&& ((CheckBox) alarms.getChildAt(0).findViewById(R.id.bt_health)).isChecked() != wasOn);

		// A row click starts the editor for a result, and the test builds the editor from that
		// intent.
		shadowOf(alarms).performItemClick(0);
		Intent edit = shadowOf(list).getNextStartedActivityForResult().intent;
		AddremindActivity editing = editor(edit);
		waitFor(() -> "该喝水了".equals(((EditText) editing.findViewById(R.id.edt_remindcontent)).getText().toString()));
		// On an existing reminder, txt_submits deletes it, which leaves the server's list empty.
		tap(editing.findViewById(R.id.txt_submits));
		waitFor(editing::isFinishing);
		assertEquals(0, server.alerts(1).length());
		// Back on the list, the deleted reminder is gone from the screen too.
		shadowOf(list).receiveResult(edit, shadowOf(editing).getResultCode(), shadowOf(editing).getResultIntent());
		waitFor(() -> {
			// layOut runs inside the poll, so the list drops its child once the adapter has
			// emptied.
			layOut();
			return alarms.getChildCount() == 0;
		});
	}
}
