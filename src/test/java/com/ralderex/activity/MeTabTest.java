/*
 * Drives the "me" tab and the screens it leads to: school badge binding, settings switches,
 * offline maps, the about page and red packets. Most tests log a parent in through the shared base
 * class, build an activity, tap views, wait for asynchronous results, and then check texts, toasts
 * and the activities that were started. The meTab helper is the common entry point. It builds the
 * main tab screen, switches to the me tab and drains the main looper, so the tab's views exist
 * before any test touches them.
 */
package com.ralderex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renletor.kidwatchparents.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** School badge, settings, offline maps, about, red packets. */
public class MeTabTest extends AppTestBase {

	private static MainTabActivity meTab() {
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		tap(tabs.findViewById(R.id.mainTabMe));
		// Without this idle, work that the tab switch posts to the main looper would not have run
		// yet. The tab's views, and any activities it starts, would then be missing when the
		// caller reads them.
		shadowOf(Looper.getMainLooper()).idle();
		return tabs;
	}

	@Test
	public void theBadgeWaitsForAChild() {
		MainTabActivity tabs = meTab();
		// getNextStartedActivity removes each intent it returns. Looping until it gives null
		// empties the queue, so the null check below sees only what the badge tap starts.
		while (shadowOf(tabs).getNextStartedActivity() != null) {
			// the screens that opening the tabs started
		}
		// No one is logged in here, so the badge row has no child to bind, and the tap must start
		// no screen at all.
		tap(tabs.findViewById(R.id.txt_merfid));
		assertNull(shadowOf(tabs).getNextStartedActivity());
	}

	@Test
	public void aBadgeIsBoundThenUnbound() {
		// Logs a parent in before the tab is built, so the tab has student info to load for the
		// badge row.
		loggedIn("13800000001", "123456", 1, 1);
		MainTabActivity tabs = meTab();
		// A non-empty txt_focusbaby shows that the tab's first data has arrived.
		waitFor(() -> ((TextView) tabs.findViewById(R.id.txt_focusbaby)).getText().length() > 0);
		// The row reads the child's name from the student info that the tab loads.
		waitFor(() -> tabs.getSupportFragmentManager().getFragments().stream()
				.anyMatch(f -> f instanceof com.ralderex.fragment.MeFragment
						&& org.robolectric.util.ReflectionHelpers.getField(f, "getStudentInfoModel") != null));
		tap(tabs.findViewById(R.id.txt_merfid));
		StudentRfidActivity rfid = next(tabs, StudentRfidActivity.class);
		TextView button = (TextView) rfid.findViewById(R.id.txt_meupdate);
		// One button toggles between bind and unbind. Its label, set after the screen's request
		// returns, tells which state the badge is in.
		waitFor(() -> "绑定校徽".equals(button.getText().toString()));
		assertEquals("姓名：王小明", ((TextView) rfid.findViewById(R.id.student_name)).getText().toString());
		// Tapping bind with an empty device number is refused locally with a toast before any
		// request is made.
		tap(button);
		assertEquals("请输入设备号", ShadowToast.getTextOfLatestToast());
		((EditText) rfid.findViewById(R.id.edt_rfid)).setText("RF20160001");
		tap(button);
		// After a successful bind the label flips to unbind and the entered number stays in the
		// field. The third tap unbinds, and the label flips back.
		waitFor(() -> "解绑校徽".equals(button.getText().toString()));
		assertEquals("RF20160001", ((EditText) rfid.findViewById(R.id.edt_rfid)).getText().toString());
		tap(button);
		waitFor(() -> "绑定校徽".equals(button.getText().toString()));
	}

	@Test
	public void theSwitchesPersistAcrossRestarts() {
		loggedIn("13800000001", "123456", 1, 1);
		// The settings screen shows the logged-in phone number as the user name.
		SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
		assertEquals("13800000001", ((TextView) settings.findViewById(R.id.tv_userName)).getText().toString());
		((CheckBox) settings.findViewById(R.id.cb_vibrate)).setChecked(false);
		assertEquals("振动已关闭", ShadowToast.getTextOfLatestToast());
		((CheckBox) settings.findViewById(R.id.cb_trajectory)).setChecked(false);
		// A second, fresh settings screen reads the switches back, so the unchecked states must
		// have been stored, not merely held by the first screen's views. The voice switch was
		// never touched and stays on.
		SystemSettingActivity again = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
		assertFalse(((CheckBox) again.findViewById(R.id.cb_vibrate)).isChecked());
		assertFalse(((CheckBox) again.findViewById(R.id.cb_trajectory)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.cb_voice)).isChecked());
		// The alerts read the same switches.
		Robolectric.buildActivity(MainTabActivity.class).setup();
		// The static isVibrate flag is read by reflection after the tab screen starts, to show
		// that the alerts take the stored vibrate switch.
		assertFalse((Boolean) org.robolectric.util.ReflectionHelpers.getStaticField(MainTabActivity.class, "isVibrate"));
	}

	@Test
	public void aDownloadedOfflineMapIsListedAndDeleted() {
		loggedIn("13800000001", "123456", 1, 1);
		SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
		tap(settings.findViewById(R.id.rl_offlineMap));
		OoutOfLineMapActivity cities = next(settings, OoutOfLineMapActivity.class);
		// Clicking row 8 of the city list downloads that city's map, and the completion toast
		// names the city.
		shadowOf((ListView) cities.findViewById(R.id.lv_offline_city)).performItemClick(8);
		assertEquals("合肥离线地图下载完成", ShadowToast.getTextOfLatestToast());

		tap(settings.findViewById(R.id.rl_downloadMap));
		DownloadMapListActivity list = next(settings, DownloadMapListActivity.class);
		ListView maps = (ListView) list.findViewById(R.id.listView1);
		// populateItems makes the list build its row views, so their texts and child views can be
		// read.
		shadowOf(maps).populateItems();
		assertTrue(texts(maps).contains("合肥"));
		// The first row's city_down control asks for a delete, and the confirm dialog's rl_pos
		// button carries it out.
		tap(maps.getChildAt(0).findViewById(R.id.city_down));
		tap(ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.rl_pos));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// A list screen built after the delete shows its empty prompt, so the deletion was stored
		// and not just removed from the open list.
		assertTrue(Robolectric.buildActivity(DownloadMapListActivity.class).setup().get().findViewById(R.id.rl_nolist_prompt).isShown());
	}

	@Test
	public void aboutShowsTheVersionsAndItsPages() throws Exception {
		// With no watch there is no firmware to show.
		com.example.push.DemoApplication.deviceId = "";
		AboutUsActivity none = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		// The absence of firmware text can't be waited for, so background work is first allowed to
		// finish and only then is the text checked.
		tasksDone();
		assertFalse(((TextView) none.findViewById(R.id.watch_version)).getText().toString().contains("V2"));
		com.example.push.DemoApplication.deviceId = "30001234";
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		assertEquals("家校一掌通 1.0", ((TextView) about.findViewById(R.id.app_name_code)).getText().toString());
		// The firmware line fills asynchronously, so the test polls for it instead of asserting
		// once.
		waitFor(() -> "固件版本 V2.1.3/W1.0.8".equals(((TextView) about.findViewById(R.id.watch_version)).getText().toString()));
		// Each watch has its own firmware.
		com.example.push.DemoApplication.deviceId = "33005678";
		AboutUsActivity other = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		waitFor(() -> "固件版本 V2.0.9/W1.0.6".equals(((TextView) other.findViewById(R.id.watch_version)).getText().toString()));
		// The links are all tapped on the first About screen. qa and wx open their screens, and gf
		// starts a browser intent whose data is the site address.
		tap(about.findViewById(R.id.qa));
		NormalProblemActivity faq = next(about, NormalProblemActivity.class);
		assertTrue(texts(faq.getWindow().getDecorView()).contains("忘记密码怎么办？"));
		tap(about.findViewById(R.id.wx));
		next(about, WxActivity.class);
		tap(about.findViewById(R.id.gf));
		Intent browser = shadowOf(about).getNextStartedActivity();
		assertEquals("http://www.vendor.example/", browser.getDataString());
	}

	@Test
	public void redPacketsAreNotOpenYetAndTheirScreenListsItsPackets() {
		loggedIn("13800000001", "123456", 1, 1);
		// On the me tab the red packet row only shows a not-open toast, yet RedboxActivity still
		// lists packets when started directly with the redbox extra.
		tap(meTab().findViewById(R.id.txt_redbox));
		assertEquals("此功能暂未开放", ShadowToast.getTextOfLatestToast());
		RedboxActivity redbox = Robolectric.buildActivity(RedboxActivity.class, new Intent().putExtra("redbox", "1")).setup().get();
		ListView list = (ListView) redbox.findViewById(R.id.lv_redbox);
		shadowOf(list).populateItems();
		// The list texts serve as the assertion message, so a failure shows what the rows held.
		assertTrue(texts(list), texts(list).contains("有效期"));
	}
}
