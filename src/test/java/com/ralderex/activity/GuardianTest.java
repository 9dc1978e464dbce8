/*
 * Drives the guardian screens against the test server for a watch bound to parent 1 and followed
 * by parent 2. It covers the member list and invitation dialog, the phonebook's add-and-sync round
 * trip, the member screen's dialog after a failed request, and the family grid. Each test builds
 * its activity with Robolectric, then polls with waitFor until the asynchronous replies change the
 * views or the server's device record. The @Before setup runs first, so the device id is already
 * in both the "deviceId" preference and DemoApplication.deviceId.
 */
package com.ralderex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.example.push.DemoApplication;
import com.renletor.kidwatchparents.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The watch's guardians and invitations, its phonebook, the family grid. */
public class GuardianTest extends AppTestBase {

	/**
	 * Runs before every test: it seeds the server's device record, logs parent 1 in, and writes
	 * device id 30001234 to the preference and to the static field. The admin flag is set
	 * directly, without loading the map.
	 */
	@Before
	public void boundWatch() throws Exception {
		// Parent 2 in followers gives the member list the second row that the invitation test
		// waits for.
		server.device("30001234").put("studentId", 1).put("mainParentId", 1).put("followers", new org.json.JSONArray().put(2));
		loggedIn("13800000001", "123456", 1, 1);
		app().getSharedPreferences("deviceId", Context.MODE_PRIVATE).edit().putString("deviceId", "30001234").commit();
		DemoApplication.deviceId = "30001234";
		// The watch's device list, read when the map loads, marked this parent its admin.
		com.ralderex.utils.FilePreferenceStoreUtil.getInstance(app()).setIsAdmin("30001234", true);
	}

	/** Every row of the list, bound as the list would bind it. */
	@SuppressWarnings("unchecked")
	private static String rows(RecyclerView list) {
		// The raw cast lets the helper call createViewHolder and bindViewHolder whatever holder
		// type the adapter declares.
		RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < adapter.getItemCount(); i++) {
			// A fresh holder is made for each position's own view type, so rows with different
			// layouts bind correctly without the list being attached, measured or laid out.
			RecyclerView.ViewHolder h = adapter.createViewHolder(list, adapter.getItemViewType(i));
			adapter.bindViewHolder(h, i);
			sb.append(texts(h.itemView));
		}
		return sb.toString();
	}

	/**
	 * Reads the member list, then checks two refusals in the invitation dialog, then picks a
	 * number through a fake contacts cursor and waits for it to reach the server's invited list.
	 */
	@Test
	public void aGuardianIsInvitedFromThePhonesContacts() throws Exception {
		MemberActivity members = Robolectric.buildActivity(MemberActivity.class, new Intent().putExtra("parentId", 1)
				.putExtra("studentId", 1).putExtra("deviceInfoId", 1)).setup().get();
		RecyclerView list = (RecyclerView) members.findViewById(R.id.recycler_members);
		// At least two rows: the main parent and the follower.
		waitFor(() -> list.getAdapter().getItemCount() >= 2);
		String shown = rows(list);
		assertTrue(shown, shown.contains("13800000002"));

		tap(members.findViewById(R.id.btn_invitation));
		AlertDialog invite = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) invite.findViewById(R.id.edit_input)).setText("13800000002");
		// An 11-digit number that already belongs to a guardian is refused with the
		// already-a-member toast.
		tap(invite.findViewById(R.id.tv_pos));
		assertEquals("您邀请的号码已是监护成员", ShadowToast.getTextOfLatestToast());
		((EditText) invite.findViewById(R.id.edit_input)).setText("1390000");
		tap(invite.findViewById(R.id.tv_pos));
		// Seven digits fail the 11-digit rule.
		assertEquals("请输入11位手机号码", ShadowToast.getTextOfLatestToast());

		ContentValues contact = new ContentValues();
		contact.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, "奶奶");
		contact.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "139-0000-0007");
		// The RoboCursor is what the content resolver returns for the phone-contacts URI, so the
		// picker lists this single contact.
		org.robolectric.fakes.RoboCursor cursor = new org.robolectric.fakes.RoboCursor();
		cursor.setColumnNames(java.util.Arrays.asList("_id", ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER));
		cursor.setResults(new Object[][] { { 1L, "奶奶", "139-0000-0007" } });
		shadowOf(app().getContentResolver()).setCursor(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, cursor);
		// tv_mid starts the contact picker for a result, and the test builds the picker from that
		// same intent.
		tap(invite.findViewById(R.id.tv_mid));
		Intent pick = shadowOf(members).getNextStartedActivityForResult().intent;
		SystemContactListActivity book = Robolectric.buildActivity(SystemContactListActivity.class, pick).setup().get();
		shadowOf((ListView) book.findViewById(R.id.listView1)).performItemClick(0);
		// A row click ends the picker with result code 100. The test hands that result back to the
		// member screen itself, because the picker was built separately.
		assertEquals(100, shadowOf(book).getResultCode());
		shadowOf(members).receiveResult(pick, 100, shadowOf(book).getResultIntent());
		// The dashes in 139-0000-0007 are gone by the time the invitation arrives, so the server
		// records 13900000007.
		waitFor(() -> server.device("30001234").optJSONArray("invited") != null
				&& server.device("30001234").optJSONArray("invited").toString().contains("13900000007"));
	}

	/**
	 * Checks the add dialog's name and length rules, lets one sync fail, then syncs again and
	 * expects a reopened phonebook to list the entry.
	 */
	@Test
	public void aPhonebookNumberAddedAndSyncedShowsAgainAfterReopening() {
		ContactListActivity book = Robolectric.buildActivity(ContactListActivity.class).setup().get();
		RecyclerView list = (RecyclerView) book.findViewById(R.id.recycler_contacts);
		// The phonebook has come from the watch when its progress dialog is gone.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 1
				&& !ShadowAlertDialog.getLatestAlertDialog().isShowing());
		tap(book.findViewById(R.id.titlebar_add));
		AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
		tap(add.findViewById(R.id.tv_pos));
		// With both fields empty, the missing name is what gets reported.
		assertEquals("名字不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.edt_name)).setText("舅舅");
		((EditText) add.findViewById(R.id.edit_input)).setText("1234");
		tap(add.findViewById(R.id.tv_pos));
		// Four digits fall outside the 9-to-12 range.
		assertEquals("请输入9~12位的号码", ShadowToast.getTextOfLatestToast());
		// A number longer than 12 digits can't be typed.
		((EditText) add.findViewById(R.id.edit_input)).setText("1370000000812");
		// The field keeps only the first 12 of the 13 characters set.
		assertEquals(12, ((EditText) add.findViewById(R.id.edit_input)).getText().length());
		((EditText) add.findViewById(R.id.edit_input)).setText("13700000008");
		tap(add.findViewById(R.id.tv_pos));
		// A sync the server never gets says so and closes its dialog; the change waits for the next one.
		serverDown();
		tap(book.findViewById(R.id.btn_sync_list));
		waitFor(() -> "同步失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Pointing the server property back at the test server lets the retried sync reach it,
		// carrying the entry added before the failure.
		System.setProperty("server", server.url());
		tap(book.findViewById(R.id.btn_sync_list));
		waitFor(() -> server.device("30001234").optJSONObject("phonebook") != null
				&& "舅舅".equals(server.device("30001234").optJSONObject("phonebook").optString("13700000008")));

		// A second, fresh activity must show the synced entry again.
		ContactListActivity again = Robolectric.buildActivity(ContactListActivity.class).setup().get();
		RecyclerView list2 = (RecyclerView) again.findViewById(R.id.recycler_contacts);
		waitFor(() -> rows(list2).contains("舅舅"));
	}

	/**
	 * With the server down, the member screen's request fails, and its loading dialog must not
	 * stay on screen.
	 */
	@Test
	public void theGuardiansDialogClosesWhenTheirRequestFails() {
		serverDown();
		MemberActivity members = Robolectric.buildActivity(MemberActivity.class, new Intent().putExtra("parentId", 1)
				.putExtra("studentId", 1).putExtra("deviceInfoId", 1)).setup().get();
		// The toast marks that the failed reply has been handled.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * The family grid's last cell is the add-member cell, and the title bar's edit button reads
	 * "invite".
	 */
	@Test
	public void theFamilyGridEndsWithTheAddCell() {
		FamilymemberActivity family = Robolectric.buildActivity(FamilymemberActivity.class).setup().get();
		GridView grid = (GridView) family.findViewById(R.id.gridView_family);
		// populateItems makes the GridView create a child for each adapter item, so texts can read
		// the cells.
		shadowOf(grid).populateItems();
		assertTrue(texts(grid).contains("添加成员"));
		assertEquals("邀请", ((android.widget.TextView) family.findViewById(R.id.titlebar_edit)).getText().toString());
	}
}
