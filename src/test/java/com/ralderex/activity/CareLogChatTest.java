/*
 * Exercises the watch-side screens for a parent whose watch 30001234 is bound to student 1.
 * Position fixes reported to the server against two named zones become arrival and leave events,
 * which the message centre lists, opens and deletes. Opening the live map twice must log one
 * position. The chat sends text to the watch's timeline and keeps it in its history. The device id
 * lives in two places, shared preferences and DemoApplication.deviceId. Tests set both, clear
 * both, or swap the static value and restore it afterwards.
 */
package com.ralderex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.push.DemoApplication;
import com.renletor.kidwatchparents.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The care log and message centre, and the chat with the child. */
public class CareLogChatTest extends AppTestBase {

	@Before
	public void boundWatch() throws Exception {
		// Binds the device to student 1 with parent 1 as main parent, then stores the same id in
		// preferences and the static field so both sources agree.
		server.device("30001234").put("studentId", 1).put("mainParentId", 1);
		loggedIn("13800000001", "123456", 1, 1);
		app().getSharedPreferences("deviceId", Context.MODE_PRIVATE).edit().putString("deviceId", "30001234").commit();
		DemoApplication.deviceId = "30001234";
	}

	private static String shown(ListView list) {
		shadowOf(list).populateItems();
		return texts(list);
	}

	@Test
	public void theWatchsEventsAreListedOpenedAndDeleted() throws Exception {
		// The watch leaves school and comes home; the events come from its fixes against its zones.
		server.zones("30001234").put(1, new org.json.JSONObject().put("alias", "家").put("latitude", 31.8206).put("longitude", 117.2272).put("radius", 200));
		// Each zone has a 200 m radius, so a fix's position relative to these centres decides
		// arrival or leaving.
		server.zones("30001234").put(2, new org.json.JSONObject().put("alias", "学校").put("latitude", 31.8251).put("longitude", 117.2203).put("radius", 200));
		// Late enough in the day that the three fixes fall on one day, at any hour.
		java.util.Calendar day = java.util.Calendar.getInstance();
		day.set(java.util.Calendar.HOUR_OF_DAY, 0);
		day.set(java.util.Calendar.MINUTE, 0);
		day.set(java.util.Calendar.SECOND, 0);
		// Worked case: at 01:00, midnight plus 3600 s is below midnight plus 7900 s, so now
		// becomes midnight+7900 and the fixes land at midnight+100, +400 and +700. Later in the
		// day the real time is used.
		long now = Math.max(System.currentTimeMillis() / 1000, day.getTimeInMillis() / 1000 + 7900);
		// Three fixes 300 s apart, oldest first.
		server.report("30001234", now - 7800);
		server.report("30001234", now - 7500);
		server.report("30001234", now - 7200);
		TakeCareDailyActivity care = Robolectric.buildActivity(TakeCareDailyActivity.class).setup().get();
		tap(care.findViewById(R.id.rb_message_center));
		// The screen is drawn until the pager's slide to the page ends.
		android.graphics.Bitmap frame = android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888);
		// Sixty steps of 20 ms advance the main looper 1.2 s in total, drawing the window each
		// step so the pager's slide can finish.
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			care.getWindow().getDecorView().draw(new android.graphics.Canvas(frame));
		}
		ListView list = (ListView) care.findViewById(R.id.pinnedSectionListView);
		// The list must settle at exactly three adapter items before its texts are checked.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertTrue(shown(list).contains("到达提醒") && shown(list).contains("离开提醒"));

		// The arrival and leave rows can come in either order, so the arrival row's index is read
		// from its text: 1 if that child holds the arrival label, otherwise 2.
		int arrive = texts(list.getChildAt(1)).contains("到达提醒") ? 1 : 2;
		shadowOf(list).performItemClick(arrive);
		MessageCenterDetailActivity detail = next(care, MessageCenterDetailActivity.class);
		assertEquals("宝贝到达了 家", ((TextView) detail.findViewById(R.id.tv_info)).getText().toString());

		// Entering edit mode and deleting with nothing checked only raises the empty-selection
		// toast.
		tap(care.findViewById(R.id.btn_edit));
		tap(care.findViewById(R.id.btn_del));
		assertEquals("您未选择任何信息", ShadowToast.getTextOfLatestToast());
		// Rows are rebuilt after edit mode so the delete checkboxes exist on the child views.
		shadowOf(list).populateItems();
		tap(((CheckBox) list.getChildAt(arrive).findViewById(R.id.cb_delete)));
		tap(care.findViewById(R.id.btn_del));
		// Confirming the dialog's positive area performs the deletion; the leave row must survive
		// it.
		tap(ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.rl_pos));
		waitFor(() -> !shown(list).contains("到达提醒"));
		assertTrue(shown(list).contains("离开提醒"));
	}

	@Test
	public void aPositionTheMapShowsTwiceIsLoggedOnce() {
		// Two separate map screens each wait for both markers, yet the care log afterwards holds a
		// single entry.
		for (int i = 0; i < 2; i++) {
			ConstantlymonitorActivity map = Robolectric.buildActivity(ConstantlymonitorActivity.class, new Intent()
					.putExtra("parentId", 1).putExtra("studentId", 1).putExtra("deviceInfoId", 1)).setup().get();
			waitFor(() -> ((com.amap.api.maps.MapView) map.findViewById(R.id.map)).getMap().getMapScreenMarkers().size() == 2);
		}
		TakeCareDailyActivity care = Robolectric.buildActivity(TakeCareDailyActivity.class).setup().get();
		ListView log = (ListView) care.findViewById(R.id.listView1);
		assertEquals(1, log.getAdapter().getCount());
		assertTrue(shown(log).contains("定位"));
	}

	@Test
	public void afterARestartAndANewLoginTheCareTabFindsTheWatchForTheChat() {
		// Clearing both the static id and the stored id reproduces a fresh start with no known
		// watch.
		DemoApplication.deviceId = "";
		app().getSharedPreferences("deviceId", Context.MODE_PRIVATE).edit().clear().commit();
		android.support.v4.app.FragmentActivity host = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
		// commitNow attaches the fragment at once, so its lookup of the watch has started before
		// the wait below.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new com.ralderex.fragment.CareFragment()).commitNow();
		waitFor(() -> "30001234".equals(DemoApplication.deviceId));
		// The recovered id must be written back to preferences as well as the static field.
		assertEquals("30001234", app().getSharedPreferences("deviceId", Context.MODE_PRIVATE).getString("deviceId", ""));
		InteractiveBabyActivity chat = Robolectric.buildActivity(InteractiveBabyActivity.class).setup().get();
		((EditText) chat.findViewById(R.id.edit_input)).setText("明天见");
		tap(chat.findViewById(R.id.send_text));
		waitFor(() -> server.timelineTexts("30001234").contains("明天见"));
	}

	@Test
	public void aTextSentToTheWatchStaysInTheHistory() {
		InteractiveBabyActivity chat = Robolectric.buildActivity(InteractiveBabyActivity.class).setup().get();
		tap(chat.findViewById(R.id.send_text));
		// An empty field is refused with a toast before anything is sent.
		assertEquals("发送内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) chat.findViewById(R.id.edit_input)).setText("放学等我");
		tap(chat.findViewById(R.id.send_text));
		waitFor(() -> server.timelineTexts("30001234").contains("放学等我"));
		// The title bar clears the history; a watch that takes voice swaps the text field for the hold-to-talk bar.
		tap(((android.view.ViewGroup) chat.findViewById(R.id.iv_back).getParent()).getChildAt(2));
		assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		// A new chat screen opened with the static id set to 33005678 shows the hold-to-talk bar
		// after its record toggle is tapped.
		DemoApplication.deviceId = "33005678";
		InteractiveBabyActivity voice = Robolectric.buildActivity(InteractiveBabyActivity.class).setup().get();
		tap(voice.findViewById(R.id.imageRecord));
		// Re-measuring the views first makes the height check meaningful.
		layOut();
		assertTrue(voice.findViewById(R.id.btn_press).getHeight() > 0 && !voice.findViewById(R.id.edit_input).isShown());
		assertTrue(new java.io.File(com.ralderex.utils.ConstantParams.recordPath).isDirectory()); // where the recorder writes
		// Restored so the history screen below loads the first watch's messages.
		DemoApplication.deviceId = "30001234";

		InteractiveBabyActivity again = Robolectric.buildActivity(InteractiveBabyActivity.class).setup().get();
		RecyclerView history = (RecyclerView) again.findViewById(R.id.recycler_interactive);
		waitFor(() -> history.getAdapter() != null && history.getAdapter().getItemCount() > 0);
		// A RecyclerView creates child views only after measure and layout; 480 by 2000 leaves
		// room for the rows.
		history.measure(0, 0);
		history.layout(0, 0, 480, 2000);
		assertTrue(texts(history).contains("放学等我"));
	}
}
