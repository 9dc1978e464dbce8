/*
 * Drives launch and exit under Robolectric: the splash screen finishes after three seconds of
 * looper time. On a first start it hands off to the guide, and on later starts straight to the
 * main tabs. The tabs finish only on a second back press.
 */
package com.ralderex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.renletor.kidwatchparents.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Opening the app and exiting it. */
public class StartTest extends AppTestBase {

	private static WelcomeActivity splash() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Runs the splash's delayed work by advancing the main looper's clock rather than by
		// sleeping.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(welcome.isFinishing());
		return welcome;
	}

	@Test
	public void firstStartShowsTheGuideThenTheTabsAndASecondStartSkipsIt() {
		SpanlishActivity guide = next(splash(), SpanlishActivity.class);
		tap(guide.findViewById(R.id.btn_spanlish_start));
		MainTabActivity tabs = next(guide, MainTabActivity.class);
		assertTrue(tabs.findViewById(R.id.webview).isShown());
		// With no parent logged in, the number screen opens, once.
		int numbers = 0;
		// Drains every start the tabs made, so the count also catches a number screen started
		// twice.
		for (Intent i; (i = shadowOf(tabs).getNextStartedActivity()) != null;) {
			numbers += UserNumActivity.class.getName().equals(i.getComponent().getClassName()) ? 1 : 0;
		}
		assertEquals(1, numbers);
		tap(tabs.findViewById(R.id.mainTabMe));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(tabs.findViewById(R.id.txt_about_us).isShown());

		// On a second start the splash must open the tabs directly, skipping the guide.
		next(splash(), MainTabActivity.class);
	}

	@Test
	public void backOnceShowsTheHintAndTwiceWithinTwoSecondsLeaves() {
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		tabs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(tabs.isFinishing());
		// Sent at once, so it falls well within the two-second window.
		tabs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(tabs.isFinishing());
	}
}
