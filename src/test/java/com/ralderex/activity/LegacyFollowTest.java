/*
 * Walks the legacy follow flow one screen at a time: each next screen is built from the intent the
 * previous one started, with next() or buildActivity. The first test scans a watch code and sends
 * a follow request. It then enters the code read back with followCode(2, 1), and fills in school,
 * number and relation until the main tabs open. The second test checks the relation length limit.
 */
package com.ralderex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.example.push.DemoApplication;
import com.renletor.kidwatchparents.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The legacy add-a-watch, follow-request and complete-info screens, started as a host would. */
public class LegacyFollowTest extends AppTestBase {

	@Test
	public void aScannedWatchIsFollowedWithTheAdminsCode() {
		loggedIn("13800000001", "123456", 1, 1);
		DemoApplication.deviceId = "30001234";
		org.robolectric.android.controller.ActivityController<StartAddNewDeviceActivity> addScreen = Robolectric.buildActivity(
				StartAddNewDeviceActivity.class, new Intent().putExtra("deviceBrand", "手表")).setup();
		StartAddNewDeviceActivity add = addScreen.get();
		tap(add.findViewById(R.id.rl_addNewDevice));
		Intent scan = shadowOf(add).getNextStartedActivityForResult().intent;
		assertEquals("com.zxing.activity.CaptureActivity", scan.getComponent().getClassName());
		// The scanner's result KW-33005678 comes back. The add screen answers with result code 1
		// and the code in strBarCode.
		shadowOf(add).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "KW-33005678"));
		assertEquals(1, shadowOf(add).getResultCode());
		assertEquals("KW-33005678", shadowOf(add).getResultIntent().getStringExtra("strBarCode"));
		// The add screen's life cycle is ended once the scan is in.
		addScreen.pause().stop().destroy(); // finished on the scan, as on a phone

		InputVerifyMessageActivity message = Robolectric.buildActivity(InputVerifyMessageActivity.class,
				new Intent().putExtra("qr_code", "KW-33005678")).setup().get();
		tap(message.findViewById(R.id.rl_next));
		waitFor(() -> message.isFinishing());
		InputVerifyNumberActivity number = next(message, InputVerifyNumberActivity.class);
		EditText code = (EditText) number.findViewById(R.id.editText1);
		code.setText("123");
		tap(number.findViewById(R.id.button1));
		// Three digits fail the four-digit rule.
		assertEquals("验证码必须为四位数！", ShadowToast.getTextOfLatestToast());
		String sent = server.followCode(2, 1);
		// Adding 1 modulo 10000 gives a four-digit code that always differs from the real one; for
		// example, 9999 becomes 0000, and %04d keeps the leading zeros.
		code.setText(String.format("%04d", (Integer.parseInt(sent) + 1) % 10000));
		tap(number.findViewById(R.id.button1));
		waitFor(() -> "验证码输入错误".equals(ShadowToast.getTextOfLatestToast()));
		code.setText(sent);
		tap(number.findViewById(R.id.button1));
		waitFor(() -> number.isFinishing());
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		assertTrue(server.device("33005678").optJSONArray("followers").toString().contains("1"));

		BabyRelationShipActivity info = next(number, BabyRelationShipActivity.class);
		// The info screen receives the hadBond extra set to "hadBond".
		assertEquals("hadBond", info.getIntent().getStringExtra("hadBond"));
		tap(info.findViewById(R.id.rlt_ok));
		assertEquals("学校不能为空", ShadowToast.getTextOfLatestToast());
		// The child's school and number complete the follow, and the main tabs open.
		waitFor(() -> org.robolectric.util.ReflectionHelpers.getField(info, "schoolLists") != null);
		tap(info.findViewById(R.id.txt_schoolselecte));
		android.view.View picker = shadowOf(app()).getLatestPopupWindow().getContentView();
		android.view.ViewGroup schools = (android.view.ViewGroup) ((android.view.ViewGroup) picker.findViewById(R.id.wheel_class1)).getChildAt(0);
		// Taps the picker row whose text matches the wanted school.
		for (int i = 0; i < schools.getChildCount(); i++) {
			if ("合肥市实验小学".contentEquals(((android.widget.TextView) schools.getChildAt(i)).getText())) {
				tap(schools.getChildAt(i));
			}
		}
		tap(picker.findViewById(R.id.txt_ok));
		assertEquals("合肥市实验小学", ((android.widget.TextView) info.findViewById(R.id.txt_schoolselecte)).getText().toString());
		((EditText) info.findViewById(R.id.et_schoolnum)).setText("2017001");
		tap(info.findViewById(R.id.rlt_ok));
		// With school and number set, the missing relation is reported next.
		assertEquals("关系不能为空", ShadowToast.getTextOfLatestToast());
		tap(info.findViewById(R.id.cb_relation_father));
		// Drains the started-activity queue, so the later peek sees only what the final confirm
		// starts.
		while (shadowOf(info).getNextStartedActivity() != null) {
			// the screens this flow started before
		}
		tap(info.findViewById(R.id.rlt_ok));
		waitFor(() -> shadowOf(info).peekNextStartedActivity() != null);
		next(info, MainTabActivity.class);
	}

	/**
	 * The relation typed is 11 characters long, one more than the test's name allows.
	 */
	@Test
	public void aRelationOverTenCharactersIsRefused() {
		loggedIn("13800000002", "123456", 2, 3);
		DemoApplication.deviceId = "33005678";
		ManageBabyRelationShipActivity manage = Robolectric.buildActivity(ManageBabyRelationShipActivity.class).setup().get();
		tap(manage.findViewById(R.id.complete));
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_relation_other)).setText("孩子的远房表舅的大姑妈");
		tap(dialog.findViewById(R.id.tv_relation_ok));
		assertEquals("您输入的关系太长了，请重输！", ShadowToast.getTextOfLatestToast());
	}
}
