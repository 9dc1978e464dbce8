/*
 * Checks the update prompt the main tabs show from the version the test server reports: a higher
 * version opens a dialog with its description, and the app's own version opens none.
 */
package com.ralderex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The version check when the main tabs open. */
public class UpdateTest extends AppTestBase {

	@Test
	public void aNewerVersionShowsItsDescription() throws Exception {
		server.setAppVersion("2", "新增作业提醒");
		Robolectric.buildActivity(MainTabActivity.class).setup();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新增作业提醒", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
	}

	@Test
	public void theAppsOwnVersionShowsNoDialog() throws Exception {
		server.setAppVersion("1", "当前版本");
		Robolectric.buildActivity(MainTabActivity.class).setup();
		// Polling for a fixed 1.5 s gives the version request time to answer, so no dialog means
		// none was shown, not merely none yet.
		long end = System.currentTimeMillis() + 1500;
		waitFor(() -> System.currentTimeMillis() > end);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
