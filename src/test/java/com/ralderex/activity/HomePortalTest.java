package com.ralderex.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.WebView;

import com.renletor.kidwatchparents.R;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The parent portal in the Home tab, and switching the current child from its link. */
public class HomePortalTest extends AppTestBase {

	@Test
	public void aChildLinkOnThePortalSwitchesTheCurrentChild() throws Exception {
		loggedIn("13800000001", "123456", 1, 2);
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		WebView web = (WebView) tabs.findViewById(R.id.webview);
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals(server.url() + "/pc-web/centerH5/app_parent.jsp?userId=1&parentName=13800000001&password=123456", url);

		// The page the stand-in serves for that address links each followed child.
		String page;
		// Only the path and query of the loaded URL are reused, joined onto server.url().
		try (InputStream in = new URL(server.url() + new URL(url).getFile()).openStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Matcher link = Pattern.compile("href=\"(js://webview\\?nowStudentId=\\d+)\"").matcher(page);
		// find() takes the first link. If the page has none, group(1) throws and the test fails.
		link.find();
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));

		// Polls until the name is stored, then checks all three values.
		waitFor(() -> app().getSharedPreferences("student", Context.MODE_PRIVATE).getString("studentName", null) != null);
		assertEquals(1, app().getSharedPreferences("studentId", Context.MODE_PRIVATE).getInt("studentId", 0));
		assertEquals("王小明", app().getSharedPreferences("student", Context.MODE_PRIVATE).getString("studentName", null));
		assertEquals("三年级一班", app().getSharedPreferences("className", Context.MODE_PRIVATE).getString("className", null));
	}
}
