/*
 * Lists every phone number row from the contacts provider, sorted by display name and showing name
 * and number, and returns the tapped number as "tel". The cursor is opened in onCreate, backs both
 * the adapter and the click handler, and is closed in onDestroy.
 */
package com.ralderex.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.renletor.kidwatchparents.R;

/** The phone's contacts; the number of the one tapped goes back as "tel" with result code 100. */
public class SystemContactListActivity extends Activity {

	private Cursor contacts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_contact_list);
		View bar = findViewById(R.id.titleBar_contacts);
		((TextView) bar.findViewById(R.id.titlebar_title)).setText("电话本");
		bar.findViewById(R.id.titlebar_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// Rows are phone data rows, so a contact with two numbers appears twice; _ID is in the
		// projection because a cursor adapter needs an _id column, and NUMBER is column 2.
		contacts = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
		ListView list = (ListView) findViewById(R.id.listView1);
		list.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, contacts,
				new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER },
				new int[] { android.R.id.text1, android.R.id.text2 }, 0));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				contacts.moveToPosition(position);
				// Spaces and dashes are dropped, so "138-0000 0002" comes back as 13800000002.
				String tel = contacts.getString(2).replaceAll("[^0-9+]", "").replaceFirst("^\\+86", "");
				setResult(100, new Intent().putExtra("tel", tel));
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The query may return null, so the cursor is checked before closing.
		if (contacts != null) {
			contacts.close();
		}
	}
}
