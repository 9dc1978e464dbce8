package com.ralderex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.example.push.DemoApplication;
import com.renletor.kidwatchparents.R;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The watch on the map, locate now, emergency tracking, listening in, history. */
public class LocationTest extends AppTestBase {

	@Before
	public void boundWatch() throws Exception {
		server.device("30001234").put("studentId", 1).put("mainParentId", 1).put("tel", "13900000009");
		loggedIn("13800000001", "123456", 1, 1);
		app().getSharedPreferences("deviceId", Context.MODE_PRIVATE).edit().putString("deviceId", "30001234").commit();
		DemoApplication.deviceId = "30001234";
	}

	private static ConstantlymonitorActivity map() {
		return Robolectric.buildActivity(ConstantlymonitorActivity.class, new Intent().putExtra("parentId", 1)
				.putExtra("studentId", 1).putExtra("deviceInfoId", 1)).setup().get();
	}

	private static AMap amap(ConstantlymonitorActivity a) {
		return ((MapView) a.findViewById(R.id.map)).getMap();
	}

	private static LatLng newest(ConstantlymonitorActivity a) {
		List<Marker> markers = amap(a).getMapScreenMarkers();
		return markers.get(markers.size() - 1).getPosition();
	}

	private static String address(ConstantlymonitorActivity a) {
		return ((TextView) a.findViewById(R.id.info_address)).getText().toString();
	}

	/** Lets the replies to the requests sent so far come in (half a second). */
	private static void settle() {
		long settled = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > settled);
	}

	private static void runFor(Duration d) {
		shadowOf(Looper.getMainLooper()).idleFor(d);
	}

	@Test
	public void theMapShowsTheLastPositionAndLocateNowMovesIt() {
		ConstantlymonitorActivity map = map();
		waitFor(() -> map.findViewById(R.id.info_address) != null
				&& address(map).startsWith("安徽省合肥市蜀山区长江西路1号"));
		assertTrue(((TextView) map.findViewById(R.id.info_s_c)).getText().length() > 0);
		// The file service's position (asked for when the map loads) comes in too.
		waitFor(() -> amap(map).getMapScreenMarkers().size() == 2);
		LatLng first = newest(map);

		tap(map.findViewById(R.id.n_g));
		waitFor(() -> map.findViewById(R.id.image_location).getVisibility() == android.view.View.GONE);
		// The watch answers: the app asks for the new position 25 s later.
		runFor(Duration.ofSeconds(26));
		waitFor(() -> !newest(map).equals(first));
		waitFor(() -> address(map).startsWith("安徽省合肥市蜀山区合肥市阳光小学"));
		// The fix ends the command: no failure follows, and the care log can be edited again.
		runFor(Duration.ofSeconds(40));
		assertTrue(map.findViewById(R.id.image_location).isShown());
		assertFalse("获取信息失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(new com.ralderex.utils.SharedConfigUtil(map).GetConfig().getBoolean("shielding", true));
	}

	/** The map, once the positions asked for when it loads have come in. */
	private static ConstantlymonitorActivity loadedMap() {
		ConstantlymonitorActivity map = map();
		waitFor(() -> amap(map).getMapScreenMarkers().size() == 2);
		return map;
	}

	@Test
	public void emergencyTrackingFetchesAPositionAndHoldsOtherCommandsFor63Seconds() {
		ConstantlymonitorActivity map = loadedMap();
		LatLng first = newest(map);
		tap(map.findViewById(R.id.f_g));
		waitFor(() -> "指令发送成功".equals(ShadowToast.getTextOfLatestToast()));
		runFor(Duration.ofSeconds(22));
		waitFor(() -> !newest(map).equals(first));
		// The watch reports anew at each poll while the tracking lasts.
		LatLng second = newest(map);
		runFor(Duration.ofSeconds(21));
		waitFor(() -> !newest(map).equals(second));
		tap(map.findViewById(R.id.n_g));
		assertEquals("指令执行中，请稍候", ShadowToast.getTextOfLatestToast());
		runFor(Duration.ofSeconds(21));
		settle();
		tap(map.findViewById(R.id.n_g));
		waitFor(() -> map.findViewById(R.id.image_location).getVisibility() == android.view.View.GONE);
	}

	@Test
	public void listeningInFetchesTheRecordingAndPlaysItFromTheInfoWindow() throws Exception {
		ConstantlymonitorActivity map = loadedMap();
		tap(map.findViewById(R.id.n_r));
		android.widget.ImageView record = (android.widget.ImageView) map.findViewById(R.id.image_record);
		waitFor(() -> ((android.graphics.drawable.AnimationDrawable) record.getDrawable()).isRunning());
		// The app asks for the watch's position 30 s later, and for the recording 40 s later.
		runFor(Duration.ofSeconds(31));
		waitFor(() -> amap(map).getMapScreenMarkers().size() == 3);
		settle();
		runFor(Duration.ofSeconds(10));
		waitFor(() -> "录音成功".equals(((TextView) map.findViewById(R.id.info_b)).getText().toString()));
		java.io.File[] files = new java.io.File(com.ralderex.utils.ConstantParams.recordPath).listFiles((d, n) -> n.startsWith("rec_"));
		assertEquals("RIFF", new String(java.nio.file.Files.readAllBytes(files[0].toPath()), 0, 4, "US-ASCII"));
		org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(
				org.robolectric.shadows.util.DataSource.toDataSource(files[0].getPath()),
				new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
		tap(map.findViewById(R.id.play_record));
		assertTrue(com.ralderex.utils.AudioUtils.mediaplayer().isPlaying());
	}

	private static HistoryActivity history(String day) {
		return Robolectric.buildActivity(HistoryActivity.class, new Intent().putExtra("parentId", 1).putExtra("studentId", 1)
				.putExtra("deviceInfoId", 1).putExtra("today", day)).setup().get();
	}

	/** How many points the day's line goes through, or 0 before it is drawn. */
	private static int line(AMap map) {
		return map.overlays.stream().filter(o -> o instanceof com.amap.api.maps.model.Polyline)
				.mapToInt(o -> ((com.amap.api.maps.model.Polyline) o).options.points.size()).sum();
	}

	@Test
	public void historyDrawsTheDaysPathAndRefusesADayToCome() throws Exception {
		java.text.SimpleDateFormat days = new java.text.SimpleDateFormat("yyyy-MM-dd");
		String today = days.format(new java.util.Date());
		// Two hours into today at the earliest, so that each fix falls on today.
		long now = Math.max(System.currentTimeMillis() / 1000, days.parse(today).getTime() / 1000 + 7300);
		server.report("30001234", now - 7200);
		server.report("30001234", now - 3600);
		HistoryActivity history = history(today);
		AMap path = ((com.amap.api.maps.SupportMapFragment) history.getSupportFragmentManager().getFragments().get(0)).getMap();
		waitFor(() -> line(path) >= 2);
		int drawn = line(path);
		// Today is asked for again: a fix reported since is drawn when the day is opened again.
		server.report("30001234", now - 600);
		AMap again = ((com.amap.api.maps.SupportMapFragment) history(today).getSupportFragmentManager().getFragments().get(0)).getMap();
		waitFor(() -> line(again) == drawn + 1);

		tap(history.findViewById(R.id.titlelayout));
		android.view.ViewGroup cal = (android.view.ViewGroup) ((android.view.ViewGroup) history.findViewById(R.id.cal)).getChildAt(0);
		com.ralderex.calendarcard.BtCalendarView calendar = (com.ralderex.calendarcard.BtCalendarView) cal;
		android.view.ViewGroup grid = (android.view.ViewGroup) calendar.getChildAt(1);
		// The last cell of the month shown is its last day; a day after today has not come yet.
		java.util.Calendar c = java.util.Calendar.getInstance();
		if (c.get(java.util.Calendar.DAY_OF_MONTH) < c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH)) {
			tap(grid.getChildAt(grid.getChildCount() - 1));
			assertEquals("这一天还未到来", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void aDayWithoutPointsSaysSo() {
		HistoryActivity history = history("2020-01-01");
		waitFor(() -> "服务器与本地无当日数据".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void theCareTabCallsTheWatchAfterAsking() {
		android.support.v4.app.FragmentActivity host = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
		com.ralderex.fragment.CareFragment care = new com.ralderex.fragment.CareFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, care).commitNow();
		// The watch's number comes with its details.
		settle();
		tap(care.getView().findViewById(R.id.lt_electronic_fence));
		android.app.AlertDialog ask = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		tap(ask.getWindow().findViewById(R.id.rl_pos));
		Intent call = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000009", call.getDataString());
	}
}
