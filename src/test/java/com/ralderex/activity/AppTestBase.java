package com.ralderex.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** Starts the server stand-in, points the app at it, and waits for replies on the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static StandInServer server;
	private static java.util.concurrent.ExecutorService tasks;

	/**
	 * A fresh stand-in for each test, with only its seed data. Each test's AsyncTasks run one after
	 * another, as on a device, but on an executor of their own: a task an earlier test left waiting
	 * on its stopped stand-in holds up no later test.
	 */
	@Before
	public void startServer() throws Exception {
		tasks = java.util.concurrent.Executors.newSingleThreadExecutor();
		org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(tasks);
		server = StandInServer.start();
		System.setProperty("server", server.url());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds, for 10 s at most. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Taps a control as a finger would: it must be shown, with a size, once the screen is laid out. */
	protected static boolean tap(View v) {
		layOut();
		if (!v.isShown() || v.getWidth() == 0 || v.getHeight() == 0) {
			throw new AssertionError("can't be tapped: " + (v.getId() == View.NO_ID ? v : v.getResources().getResourceEntryName(v.getId())));
		}
		return v.performClick();
	}

	/** The row a list shows at the position, scrolled into view and laid out. */
	protected static View row(android.widget.AbsListView list, int position) {
		layOut();
		for (int i = 0; i < 100 && position > list.getLastVisiblePosition(); i++) {
			list.scrollListBy(list.getHeight() / 2);
			layOut();
		}
		for (int i = 0; i < 100 && position < list.getFirstVisiblePosition(); i++) {
			list.scrollListBy(-list.getHeight() / 2);
			layOut();
		}
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Waits until the AsyncTasks started so far have run, and their results are shown. */
	protected static void tasksDone() throws Exception {
		tasks.submit(() -> { }).get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the next frame lay the screen out. */
	protected static void layOut() {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
	}

	protected static android.app.Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Points the app at a port where no server answers, so every request fails. */
	protected static void serverDown() {
		System.setProperty("server", "http://127.0.0.1:1");
	}

	/** Takes the device's network away. */
	protected static void offline() {
		shadowOf((android.net.ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Stores what a login leaves: the phone number, its password, the parent and the current child. */
	protected static void loggedIn(String phone, String password, int parentId, int studentId) {
		app().getSharedPreferences("key", Context.MODE_PRIVATE).edit().putString("parentName", phone).commit();
		app().getSharedPreferences("password", Context.MODE_PRIVATE).edit().putString("password", password).commit();
		app().getSharedPreferences("parentId", Context.MODE_PRIVATE).edit().putInt("parentId", parentId).commit();
		app().getSharedPreferences("studentId", Context.MODE_PRIVATE).edit().putInt("studentId", studentId).commit();
		app().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("UserI", phone + "@zendatro.com.cn").commit();
		// The school platform answers for the session of the parent who logged in last.
		try {
			java.net.HttpURLConnection login = (java.net.HttpURLConnection) new java.net.URL(
					server.url() + "/zhiyu-baseplatform-web/parentApp/telLogin").openConnection();
			login.setDoOutput(true);
			login.getOutputStream().write(new org.json.JSONObject().put("parentName", phone)
					.put("parentPassword", com.ralderex.utils.MD5Util.string2MD5(password)).toString().getBytes("UTF-8"));
			login.getResponseCode();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Starts the activity the given one asked for, as the host would; it opens with words, not names. */
	protected static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + expected.getSimpleName() + " but got " + intent);
		}
		T screen = Robolectric.buildActivity(expected, intent).setup().get();
		assertWords(screen);
		return screen;
	}

	/** Fails when the screen shows the name of a view or a field, as a text or a hint, where a word belongs. */
	protected static void assertWords(Activity screen) {
		for (String shown : texts(screen.getWindow().getDecorView()).split("\n")) {
			if (shown.matches("[a-z][A-Za-z0-9_]*")) {
				throw new AssertionError("a name, not a word: " + shown);
			}
		}
	}

	/** Every text the view tree shows (a hint where the text is empty), joined by newlines. */
	protected static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			CharSequence shown = t.getText().length() > 0 || t.getHint() == null ? t.getText() : t.getHint();
			if (shown.length() > 0) {
				sb.append(shown).append('\n');
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
