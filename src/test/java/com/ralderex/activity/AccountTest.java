/*
 * Drives the account screens against the server that AppTestBase starts. The tests type into
 * fields, tap buttons, wait on the main looper for a started activity or a toast, and open each
 * next screen through next. They rely on the server's seed data, where 13800000001 logs in with
 * 123456 as parent 1 with child 1, and they read SMS codes back from the server.
 */
package com.ralderex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.renletor.kidwatchparents.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Phone number, register, log in, reset the password, log out. */
public class AccountTest extends AppTestBase {

	/**
	 * Sets the text directly, without key events.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Peeks, so the intent stays in place for next to take.
	 */
	private static void waitForStart(Activity a) {
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
	}

	/**
	 * Waits for this exact text as the latest toast. An earlier toast with the same text satisfies
	 * it at once.
	 */
	private static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The phone-number screen with the number typed and sent; the screen it opens. */
	private static <T extends Activity> T enterNumber(String phone, Class<T> expected) {
		// The number decides whether this opens login or registration, and next fails if it opens
		// the other.
		UserNumActivity num = Robolectric.buildActivity(UserNumActivity.class).setup().get();
		type(num, R.id.edit_nr_number, phone);
		tap(num.findViewById(R.id.btn_nr_ms));
		waitForStart(num);
		return next(num, expected);
	}

	private static LogoinActivity login(String phone, String password) {
		// The number arrives as the number extra, as the phone screen passes it.
		LogoinActivity login = Robolectric.buildActivity(LogoinActivity.class, new Intent().putExtra("number", phone)).setup().get();
		type(login, R.id.edit_nep_password, password);
		tap(login.findViewById(R.id.btn_nep_loin));
		// Returns without waiting, so each caller picks what to wait for.
		return login;
	}

	@Test
	public void aShortNumberIsRefused() {
		UserNumActivity num = Robolectric.buildActivity(UserNumActivity.class).setup().get();
		type(num, R.id.edit_nr_number, "1380000");
		tap(num.findViewById(R.id.btn_nr_ms));
		// Checked with no wait, since the length check answers before any request.
		assertEquals("您输入的号码于11位", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aRegisteredNumberGoesToLoginAndTheRightPasswordLogsIn() {
		LogoinActivity login = enterNumber("13800000001", LogoinActivity.class);
		type(login, R.id.edit_nep_password, "123456");
		tap(login.findViewById(R.id.btn_nep_loin));
		waitForStart(login);
		next(login, MainTabActivity.class);
		assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
		// A login leaves the same keys AppTestBase.loggedIn writes.
		assertEquals("13800000001", app().getSharedPreferences("key", Context.MODE_PRIVATE).getString("parentName", ""));
		assertEquals(1, app().getSharedPreferences("parentId", Context.MODE_PRIVATE).getInt("parentId", 0));
		assertEquals(1, app().getSharedPreferences("studentId", Context.MODE_PRIVATE).getInt("studentId", 0));
		assertEquals("13800000001@vendor.example", app().getSharedPreferences("config", Context.MODE_PRIVATE).getString("UserI", null));
	}

	@Test
	public void loginChecksThePassword() {
		// Empty and five-character passwords are refused before any request.
		login("13800000001", "");
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		login("13800000001", "12345");
		assertEquals("请输入6 ~ 20位的密码", ShadowToast.getTextOfLatestToast());
		LogoinActivity wrong = login("13800000001", "654321");
		waitForToast("用户名或密码错误");
		// A wrong password keeps the login screen open.
		assertFalse(wrong.isFinishing());
	}

	@Test
	public void aNewNumberRegistersWithTheSmsCodeAndIsLoggedIn() {
		RegisterTelActivity reg = enterNumber("13700000002", RegisterTelActivity.class);
		tap(reg.findViewById(R.id.btn_nrl_gn));
		waitForToast("验证码已成功发送，请查收");
		// The code the server last issued under type 1 for this number. The reset test reads type
		// 2.
		String code = server.lastCode("1", "13700000002");

		// A code sure to differ from the real one: 111111 when the real one is 000000, else
		// 000000.
		type(reg, R.id.edit_nrl_wn, code.equals("000000") ? "111111" : "000000");
		type(reg, R.id.edit_nrl_psw_1, "abc123");
		type(reg, R.id.edit_nrl_psw_2, "abc123");
		tap(reg.findViewById(R.id.btn_nrl_register));
		waitForToast("验证码错误");

		// Same screen, and the passwords stay typed, so only the code changes.
		type(reg, R.id.edit_nrl_wn, code);
		tap(reg.findViewById(R.id.btn_nrl_register));
		waitForStart(reg);
		next(reg, MainTabActivity.class);
		assertEquals("注册成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("13700000002", app().getSharedPreferences("key", Context.MODE_PRIVATE).getString("parentName", ""));
		// A new parent gets id 100 from the server, not the seed's 1.
		assertEquals(100, app().getSharedPreferences("parentId", Context.MODE_PRIVATE).getInt("parentId", 0));
	}

	@Test
	public void aResetPasswordLogsInAndTheOldOneNoLonger() {
		LogoinActivity login = Robolectric.buildActivity(LogoinActivity.class, new Intent().putExtra("number", "13800000001")).setup().get();
		tap(login.findViewById(R.id.btn_nep_forgot));
		ResetPasswordActivity reset = next(login, ResetPasswordActivity.class);
		tap(reset.findViewById(R.id.btn_nrp_gn));
		waitForToast("申请成功,验证码正在发送");
		type(reset, R.id.edit_nrp_num, server.lastCode("2", "13800000001"));
		type(reset, R.id.edit_nrp_psw1, "newpass1");
		type(reset, R.id.edit_nrp_psw2, "newpass1");
		tap(reset.findViewById(R.id.btn_nrp_gs));
		waitForToast("修改成功,请登录。");

		// The old password must now fail and the new one log in, so the server kept the change.
		login("13800000001", "123456");
		waitForToast("用户名或密码错误");
		LogoinActivity again = login("13800000001", "newpass1");
		waitForStart(again);
		next(again, MainTabActivity.class);
	}

	@Test
	public void offlineTheCodeButtonStaysReady() {
		ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, new Intent().putExtra("number", "13800000001")).setup().get();
		// The network goes only after the screen is built. The tap must then fail with the
		// no-network toast and leave the button clickable.
		offline();
		tap(reset.findViewById(R.id.btn_nrp_gn));
		assertEquals("当前网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
		assertTrue(reset.findViewById(R.id.btn_nrp_gn).isClickable());
	}

	@Test
	public void logoutForgetsTheLoginAndHomeAsksForTheNumberAgain() {
		// Sets the login state without the screens and logs this parent in on the server.
		loggedIn("13800000001", "123456", 1, 1);
		SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
		tap(settings.findViewById(R.id.systemsetting_cancel));
		assertEquals("", app().getSharedPreferences("key", Context.MODE_PRIVATE).getString("parentName", ""));
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// With the name cleared, the tab screen at once sends the user to the phone-number screen.
		assertEquals(UserNumActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
	}
}
