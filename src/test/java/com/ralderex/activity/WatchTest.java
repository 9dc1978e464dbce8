/*
 * Exercises the child screen against the test server: binding a watch by id and SIM number,
 * linking one through the scanner and a code, unbinding, the QR dialog, power-off, the clock
 * format and the SMS volume command. Each test learns the screen's state from its bind button's
 * label. Screens started for a result run through forResult. Outcomes are checked on the server's
 * device record and in toasts or shared preferences, mostly behind waitFor, because the screen
 * updates only after background requests return.
 */
package com.ralderex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renletor.kidwatchparents.R;
import com.zxing.activity.CaptureActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** Bind, link and unbind a watch, its QR code, power off, clock format, volume. */
public class WatchTest extends AppTestBase {

	/**
	 * The label is set only after the screen has loaded the child's watch state, so waiting on it
	 * makes the state known. The labels used here mark unbound, bound, bound elsewhere and linked.
	 */
	private static ManageBabyActivity baby(int studentId, String expectedButton) {
		ManageBabyActivity baby = Robolectric.buildActivity(ManageBabyActivity.class,
				new Intent().putExtra("studentId", studentId).putExtra("relation", "爸爸")).setup().get();
		TextView isDind = (TextView) baby.findViewById(R.id.isDind);
		waitFor(() -> expectedButton.equals(isDind.getText().toString()));
		return baby;
	}

	/** Runs the screen the activity started for a result, then hands its result back. */
	private static <T extends Activity> void forResult(Activity from, Class<T> cls, java.util.function.Consumer<T> user) {
		// The for-result entry gives the intent; discarding the next plain start as well keeps a
		// later next() on this activity from returning the same screen.
		Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
		shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		T screen = Robolectric.buildActivity(cls, intent).setup().get();
		user.accept(screen);
		shadowOf(from).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/**
	 * Reads the newest popup afresh on each call.
	 */
	private static View popup() {
		return shadowOf(app()).getLatestPopupWindow().getContentView();
	}

	@Test
	public void aWatchBoundByIdWithItsSimNumberShowsOnTheChild() throws Exception {
		loggedIn("13800000001", "123456", 1, 1);
		ManageBabyActivity baby = baby(1, "绑定设备");
		tap(baby.findViewById(R.id.isDind));
		DeviceBrandListActivity brands = next(baby, DeviceBrandListActivity.class);
		ListView list = (ListView) brands.findViewById(R.id.lv_brand);
		waitFor(() -> list.getAdapter() != null);
		// The list fills only after a request returns, hence the wait. Its first row opens the
		// popup whose second option leads to binding by id.
		shadowOf(list).performItemClick(0);
		((CheckBox) popup().findViewById(R.id.radio2)).setChecked(true);
		tap(popup().findViewById(R.id.ok));
		// The brand list, not the child screen, started the id screen, so the result goes back
		// there.
		forResult(brands, ActiveDeviceByIdActivity.class, id -> {
			((EditText) id.findViewById(R.id.edit_pid)).setText("30001234");
			((EditText) id.findViewById(R.id.edit_akey)).setText("12345678");
			tap(id.findViewById(R.id.btn_nr_ms));
		});
		// After the id step, an input dialog asks for the watch's SIM number.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog sim = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) sim.findViewById(R.id.edit_input)).setText("13900000009");
		tap(sim.findViewById(R.id.tv_pos));
		// The app says so 20 s after the watch platform has bound the watch.
		waitFor(() -> {
			// Each poll advances the looper one second, so the delayed toast comes due after about
			// twenty polls instead of twenty real seconds.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return "绑定成功".equals(ShadowToast.getTextOfLatestToast());
		});
		// The server record ties the watch to student 1 with the entered SIM, and the app stores
		// it as the current device.
		assertEquals(1, server.device("30001234").optInt("studentId"));
		assertEquals("13900000009", server.device("30001234").getString("tel"));
		assertEquals("30001234", app().getSharedPreferences("deviceId", Context.MODE_PRIVATE).getString("deviceId", ""));

		baby(1, "解绑设备");
	}

	@Test
	public void aWatchBoundElsewhereIsLinkedByScanAndTheAdminsCode() throws Exception {
		loggedIn("13800000001", "123456", 1, 3);
		ManageBabyActivity baby = baby(3, "关联设备");
		tap(baby.findViewById(R.id.isDind));
		((CheckBox) popup().findViewById(R.id.radio1)).setChecked(true);
		tap(popup().findViewById(R.id.ok));
		// Choosing the first option starts the scanner for a result; the test types the code
		// instead of scanning.
		forResult(baby, CaptureActivity.class, scan -> {
			EditText code = (EditText) ((android.view.ViewGroup) scan.findViewById(android.R.id.content)).findFocus();
			code.setText("KW-33005678");
			// The entry field's parent's third child serves as the confirm button.
			tap(((android.view.ViewGroup) code.getParent()).getChildAt(2));
		});
		// The check screen starts only after the scanned code's request returns, so next() would
		// find nothing before this wait.
		waitFor(() -> shadowOf(baby).peekNextStartedActivity() != null);
		CheckDeviceFollowActivity check = next(baby, CheckDeviceFollowActivity.class);
		assertEquals("请向管理员（13800000002）索取验证码：", ((TextView) check.findViewById(R.id.textView2)).getText().toString());
		((EditText) check.findViewById(R.id.editText1)).setText(server.followCode(2, 1));
		tap(check.findViewById(R.id.button1));
		waitFor(() -> "设备关联成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(check.isFinishing());
		// Back on the child's screen, it offers the linked watch's rows.
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(baby);
		// The forced resume makes the screen reload; the wait covers both the new label and the
		// clock-format row appearing.
		TextView isDind = (TextView) baby.findViewById(R.id.isDind);
		waitFor(() -> "解联设备".equals(isDind.getText().toString()) && baby.findViewById(R.id.rl_selectTimeFormat).isShown());
	}

	@Test
	public void unbindingFreesTheWatchAndForgetsTheStoredDeviceId() throws Exception {
		// Seeding the watch as already bound makes the screen open in the unbind state.
		server.device("30001234").put("studentId", 1).put("mainParentId", 1);
		loggedIn("13800000001", "123456", 1, 1);
		app().getSharedPreferences("deviceId", Context.MODE_PRIVATE).edit().putString("deviceId", "30001234").commit();
		ManageBabyActivity baby = baby(1, "解绑设备");
		tap(baby.findViewById(R.id.isDind));
		waitFor(() -> "解绑成功".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> "绑定设备".equals(((TextView) baby.findViewById(R.id.isDind)).getText().toString()));
		assertEquals(0, server.device("30001234").optInt("studentId"));
		// The default "x" tells a missing key from a stored empty string: unbinding must leave an
		// empty value, not remove the key.
		assertEquals("", app().getSharedPreferences("deviceId", Context.MODE_PRIVATE).getString("deviceId", "x"));
	}

	@Test
	public void theBoundWatchShowsItsQrCodePowersOffAndSetsItsClock() throws Exception {
		server.device("30001234").put("studentId", 1).put("mainParentId", 1).put("tel", "13900000009");
		loggedIn("13800000001", "123456", 1, 1);
		ManageBabyActivity baby = baby(1, "解绑设备");
		waitFor(() -> baby.findViewById(R.id.managebaby_erweima).isShown());
		// The code is drawn from the device info that the screen loads next.
		waitFor(() -> org.robolectric.util.ReflectionHelpers.getField(baby, "studentDeviceQrcode") != null);

		// This is a plain Dialog, read through ShadowDialog. Dismissing it lets the next latest
		// dialog be the power-off one.
		tap(baby.findViewById(R.id.managebaby_erweima));
		android.app.Dialog qr = ShadowDialog.getLatestDialog();
		Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_barcode)).getDrawable()).getBitmap();
		assertNotNull(code);
		assertTrue(((TextView) qr.findViewById(R.id.tv_barcode_info)).getText().toString().contains("30001234"));
		qr.dismiss();

		tap(baby.findViewById(R.id.remote_poweroff));
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.remoteOff_btn_sure));
		// The command is checked first on the server record, then by the success toast.
		waitFor(() -> server.device("30001234").optBoolean("poweredOff"));
		waitFor(() -> "命令下发成功".equals(ShadowToast.getTextOfLatestToast()));

		tap(baby.findViewById(R.id.rl_selectTimeFormat));
		tap(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rl_12hour));
		waitFor(() -> "12".equals(server.device("30001234").optString("timeFormat")));
		waitFor(() -> "时间格式设置成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("12小时制", ((TextView) baby.findViewById(R.id.tv_timeShow)).getText().toString());
		// A freshly opened screen shows the same label, so the choice outlives this activity.
		assertEquals("12小时制", ((TextView) baby(1, "解绑设备").findViewById(R.id.tv_timeShow)).getText().toString());
	}

	@Test
	public void theVolumeCommandGoesToTheWatchBySms() throws Exception {
		// The row shows for a watch that takes commands by SMS (cmd 0 in its profile), and for no other.
		loggedIn("13800000001", "123456", 1, 1);
		server.device("30001234").put("studentId", 1).put("mainParentId", 1);
		ManageBabyActivity net = baby(1, "解绑设备");
		// Waiting for the app-wide profile to arrive and then draining the looper ensures the
		// row's visibility is settled before it is checked hidden.
		waitFor(() -> com.example.push.DemoApplication.getInstance().getProfile("30001234") != null);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(net.findViewById(R.id.rl_change_watch_volume).isShown());
		// The second login's child has a watch whose row does show, and whose command goes by SMS.
		loggedIn("13800000002", "123456", 2, 3);
		ManageBabyActivity baby = baby(3, "解绑设备");
		waitFor(() -> baby.findViewById(R.id.rl_change_watch_volume).isShown());
		tap(baby.findViewById(R.id.rl_change_watch_volume));
		View window = shadowOf(app()).getLatestPopupWindow().getContentView();
		// The popup's third child is the volume-up row. Its label is asserted first, so a layout
		// change fails here rather than at the SMS check.
		TextView louder = (TextView) ((android.view.ViewGroup) window).getChildAt(2);
		assertEquals("增大音量   +", louder.getText().toString());
		tap(louder);
		// Robolectric's SmsManager shadow records the message instead of sending it. The toast
		// only reports that sending is under way.
		ShadowSmsManager.TextSmsParams sms = shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("13900000003", sms.getDestinationAddress());
		assertEquals("Volume:Add", sms.getText());
		assertEquals("指令发送中...", ShadowToast.getTextOfLatestToast());
	}
}
