/*
 * Covers the watch's safe zones from the list through add, address search, edit, detail and
 * delete, checking rows against the server's zone store for this watch. Before each test the watch
 * is linked to the student and main parent on the server, the parent logs in and the device id is
 * stored in preferences. Screens launched for a result are built from the intent the launcher
 * recorded. Their result is then handed back by hand through returnResult.
 */
package com.ralderex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renletor.kidwatchparents.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The watch's safe zones: list, add (with an address search), edit, delete. */
public class SafeZoneTest extends AppTestBase {

	@Before
	public void boundWatch() throws Exception {
		// The device record gets the same student and main parent ids that list() passes as
		// extras.
		server.device("30001234").put("studentId", 1).put("mainParentId", 1);
		loggedIn("13800000001", "123456", 1, 1);
		app().getSharedPreferences("deviceId", Context.MODE_PRIVATE).edit().putString("deviceId", "30001234").commit();
	}

	private static SafeZoneListActivity list() {
		SafeZoneListActivity list = Robolectric.buildActivity(SafeZoneListActivity.class,
				new Intent().putExtra("studentId", 1).putExtra("deviceInfoId", 1).putExtra("parentId", 1)).setup().get();
		// Waits until the refresh spinner stops and the adapter has a row, so the list has loaded
		// before a test clicks it.
		waitFor(() -> !((android.support.v4.widget.SwipeRefreshLayout) list.findViewById(R.id.swipeRefreshlayout)).isRefreshing()
				&& ((ListView) list.findViewById(R.id.listView1)).getAdapter().getCount() > 0);
		return list;
	}

	/** The zone names the list shows. */
	private static String rows(SafeZoneListActivity list) {
		ListView lv = (ListView) list.findViewById(R.id.listView1);
		StringBuilder names = new StringBuilder();
		// The last adapter row is the add entry: with five zones, clicking position 5 asks to add
		// one. The loop therefore stops one short and collects only zone names.
		for (int i = 0; i < lv.getAdapter().getCount() - 1; i++) {
			names.append(((TextView) row(lv, i).findViewById(R.id.textView1)).getText()).append('\n');
		}
		return names.toString();
	}

	private static void returnResult(Activity from, Intent started, Activity screen) {
		// Replays the result code and data stored on screen into from, as the answer to the
		// started intent.
		shadowOf(from).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	@Test
	public void aZoneFoundByAddressIsAddedEditedAndDeleted() {
		SafeZoneListActivity list = list();
		ListView lv = (ListView) list.findViewById(R.id.listView1);
		// With no zones yet, row 0 is the add row, so the click starts the zone screen in ADD
		// mode.
		shadowOf(lv).performItemClick(0);
		Intent add = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals("ADD", add.getStringExtra("STARTFROM"));
		SafeZoneMapShowActivity zone = Robolectric.buildActivity(SafeZoneMapShowActivity.class, add).setup().get();
		((EditText) zone.findViewById(R.id.edt_zone_name)).setText("学校");
		((EditText) zone.findViewById(R.id.edt_zone_radius)).setText("300");
		((EditText) zone.findViewById(R.id.edt_zone_in)).setText("0730");
		((EditText) zone.findViewById(R.id.edt_zone_out)).setText("1630");
		for (int id : new int[] { R.id.cb_day1, R.id.cb_day2, R.id.cb_day3, R.id.cb_day4, R.id.cb_day5 }) {
			((CheckBox) zone.findViewById(id)).setChecked(true);
		}
		tap(zone.findViewById(R.id.tv_zone_addr));
		Intent searchIntent = shadowOf(zone).getNextStartedActivityForResult().intent;
		SafeZonePoiSerachActivity search = Robolectric.buildActivity(SafeZonePoiSerachActivity.class, searchIntent).setup().get();
		((AutoCompleteTextView) search.findViewById(R.id.poiserach_keyWord)).setText("阳光");
		ListView tips = (ListView) search.findViewById(R.id.listView1);
		waitFor(() -> tips.getAdapter() != null && tips.getAdapter().getCount() == 1);
		shadowOf(tips).performItemClick(0);
		// Picking the only tip finishes the search screen, and its result then fills the address
		// text.
		waitFor(search::isFinishing);
		returnResult(zone, searchIntent, search);
		TextView addr = (TextView) zone.findViewById(R.id.tv_zone_addr);
		waitFor(() -> "安徽省合肥市蜀山区合肥市阳光小学".equals(addr.getText().toString()));
		tap(zone.findViewById(R.id.btn_zone_save));
		waitFor(zone::isFinishing);
		returnResult(list, add, zone);
		waitFor(() -> rows(list).equals("学校\n"));
		JSONObject saved = server.zones("30001234").values().iterator().next();
		// The saved latitude comes from the picked address and is checked to six decimals. The
		// five checked day boxes come back from the server as a days value of 0x1f.
		assertEquals(31.8251, saved.optDouble("latitude"), 1e-6);
		assertEquals(0x1f, saved.optInt("days"));

		// Row 0 is now the saved zone, so the same click opens it in EDIT mode.
		shadowOf(lv).performItemClick(0);
		Intent edit = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals("EDIT", edit.getStringExtra("STARTFROM"));
		SafeZoneMapShowActivity editing = Robolectric.buildActivity(SafeZoneMapShowActivity.class, edit).setup().get();
		// The in time is padded to four digits before comparing, so a field showing 730 still
		// matches 0730.
		assertEquals("0730", String.format("%04d", Integer.parseInt(((EditText) editing.findViewById(R.id.edt_zone_in)).getText().toString())));
		tap(editing.findViewById(R.id.btn_zone_detail));
		SafeZoneDetailActivity detail = next(editing, SafeZoneDetailActivity.class);
		assertEquals("07:30", ((TextView) detail.findViewById(R.id.into_time)).getText().toString());
		assertEquals("周一 周二 周三 周四 周五", ((TextView) detail.findViewById(R.id.avail_time)).getText().toString());
		((EditText) editing.findViewById(R.id.edt_zone_name)).setText("阳光小学");
		tap(editing.findViewById(R.id.btn_zone_save));
		waitFor(editing::isFinishing);
		returnResult(list, edit, editing);
		waitFor(() -> rows(list).equals("阳光小学\n"));

		// A long click on the first row asks to delete it, and rl_pos confirms.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(0), 0, 0);
		tap(ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.rl_pos));
		waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(rows(list).contains("阳光小学"));
		// The server store must also be empty, not just the list.
		assertTrue(server.zones("30001234").isEmpty());
	}

	@Test
	public void aSixthZoneIsRefused() throws Exception {
		// Five zones are preloaded on the server under keys 1 to 5.
		for (int i = 1; i <= 5; i++) {
			server.zones("30001234").put(i, new JSONObject().put("alias", "区域" + i).put("addr", "").put("radius", 100));
		}
		SafeZoneListActivity list = list();
		// With five zones the add row sits at position 5, and clicking it is refused with a toast.
		shadowOf((ListView) list.findViewById(R.id.listView1)).performItemClick(5);
		assertEquals("安全区域不能超过5个", ShadowToast.getTextOfLatestToast());
		// The zone's own screen deletes it too.
		shadowOf((ListView) list.findViewById(R.id.listView1)).performItemClick(0);
		SafeZoneMapShowActivity zone = Robolectric.buildActivity(SafeZoneMapShowActivity.class,
				shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
		tap(zone.findViewById(R.id.btn_zone_delete));
		waitFor(zone::isFinishing);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// Deleting from the zone's own screen leaves four of the five.
		assertEquals(4, server.zones("30001234").size());
	}
}
