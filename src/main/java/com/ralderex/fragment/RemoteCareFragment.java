/*
 * Shows the current device's rows of monitor_log_table as a list, newest first, and lets the host
 * page tick and delete them. onCreateView binds the list to the adapter and calls load, which
 * refills entries from the database and shows or hides the empty prompt. The adapter reads entries
 * and the editing flag on every redraw, so each state change below ends with notifyDataSetChanged.
 * The host drives edit mode through setEditShow, setEditHide, setAllBoxCheck, cleanList and
 * setDelete. setDelete needs the view to exist, because it reloads and load touches the empty
 * prompt.
 */
package com.ralderex.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.belratro.db.SQLiteDBHelper;
import com.example.push.DemoApplication;
import com.ralderex.utils.AudioUtils;
import com.ralderex.utils.ConstantParams;
import com.ralderex.utils.ConvertUtil;
import com.ralderex.utils.ToastUtil;
import com.ralderex.view.MessageWindow;
import com.renletor.kidwatchparents.R;

import java.util.ArrayList;

/**
 * The remote-care log of the current watch: the positions and recordings the remote monitor
 * stored (monitor_log_table), newest first. A recording plays when tapped; in edit mode rows are
 * ticked and deleted.
 */
public class RemoteCareFragment extends Fragment {

	/** A log row: its time, kind, address and recording file. */
	private static class Entry {
		/**
		 * Value of the ts column. Together with did and type it picks the database rows that
		 * setDelete removes.
		 */
		long ts;
		String type, address, fn;
		/**
		 * Tick state is kept on the entry, not on the checkbox, so it survives row recycling;
		 * setDelete reads it from here.
		 */
		boolean checked;
	}

	/**
	 * Backing list for the adapter. load empties and refills this same list, so the adapter's
	 * reference to it stays valid.
	 */
	private final ArrayList<Entry> entries = new ArrayList<Entry>();
	private ListView listView;
	private TextView empty;
	/**
	 * While true, rows show their checkboxes and tapping a row plays nothing.
	 */
	private boolean editing;
	private final BaseAdapter adapter = new BaseAdapter() {
		public int getCount() {
			return entries.size();
		}

		public Object getItem(int position) {
			return entries.get(position);
		}

		public long getItemId(int position) {
			// The position doubles as the id, so an id points to a different entry after a reload.
			return position;
		}

		public View getView(final int position, View view, ViewGroup parent) {
			// A recycled row view is reused as it is; every field below is set again so no stale
			// text or check state remains.
			if (view == null) {
				view = LayoutInflater.from(getActivity()).inflate(R.layout.item_remote_care, parent, false);
			}
			final Entry e = entries.get(position);
			// Any type other than record_manifest is labelled as a position entry.
			boolean record = "record_manifest".equals(e.type);
			((TextView) view.findViewById(R.id.textView1)).setText(record ? "远程监听录音" : "定位");
			((TextView) view.findViewById(R.id.textView2)).setText(e.address == null ? "" : e.address);
			((TextView) view.findViewById(R.id.tv_clock)).setText(ConvertUtil.convertToDate(e.ts) + " " + ConvertUtil.convertToTime(e.ts));
			CheckBox box = (CheckBox) view.findViewById(R.id.cb_delete);
			box.setVisibility(editing ? View.VISIBLE : View.GONE);
			// A recycled checkbox still carries the listener of the entry it showed before.
			// Without this line, setChecked would fire that listener and write this entry's state
			// into the other entry.
			box.setOnCheckedChangeListener(null);
			box.setChecked(e.checked);
			box.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(android.widget.CompoundButton b, boolean isChecked) {
					e.checked = isChecked;
				}
			});
			return view;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_remote_care, container, false);
		listView = (ListView) view.findViewById(R.id.listView1);
		empty = (TextView) view.findViewById(R.id.tv_empty_prompt);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Entry e = entries.get(position);
				// Plays only outside edit mode and only for recording rows that have a file name.
				// That name is appended to ConstantParams.recordPath.
				if (!editing && "record_manifest".equals(e.type) && e.fn != null) {
					AudioUtils.newIntance().playAudio(getActivity(), ConstantParams.recordPath + e.fn);
				}
			}
		});
		load();
		return view;
	}

	private void load() {
		// Clearing first means each call replaces the list and does not append to it. New entries
		// start unticked, so any ticks are dropped.
		entries.clear();
		// Rows are filtered by DemoApplication.deviceId as it is at call time and sorted by ts
		// descending, which gives newest first.
		Cursor c = SQLiteDBHelper.getInstance(getActivity()).rawQuery(
				"select * from monitor_log_table where did = ? order by ts desc", new String[] { DemoApplication.deviceId });
		while (c.moveToNext()) {
			Entry e = new Entry();
			// Columns are looked up by name, so the code does not depend on the column order of
			// select *.
			e.ts = c.getLong(c.getColumnIndex("ts"));
			e.type = c.getString(c.getColumnIndex("type"));
			e.address = c.getString(c.getColumnIndex("address"));
			e.fn = c.getString(c.getColumnIndex("fn"));
			entries.add(e);
		}
		// The cursor is closed only after a loop that runs to the end; an exception while reading
		// would skip this close.
		c.close();
		adapter.notifyDataSetChanged();
		// The prompt is shown exactly when the query returned no rows.
		empty.setVisibility(entries.isEmpty() ? View.VISIBLE : View.GONE);
	}

	public boolean hasInfo() {
		return !entries.isEmpty();
	}

	public void setEditShow() {
		editing = true;
		adapter.notifyDataSetChanged();
	}

	public void setEditHide() {
		editing = false;
		adapter.notifyDataSetChanged();
	}

	public void setAllBoxCheck(boolean checked) {
		for (Entry e : entries) {
			e.checked = checked;
		}
		adapter.notifyDataSetChanged();
	}

	/** Deletes the ticked rows. */
	public void setDelete() {
		// Sum of the row counts that SQLiteDatabase.delete returns, so it counts database rows,
		// not ticked entries.
		int deleted = 0;
		for (Entry e : entries) {
			if (e.checked) {
				// A ticked entry is matched by device, ts and type. Every row sharing those three
				// values goes, and each one adds to deleted.
				deleted += SQLiteDBHelper.getInstance(getActivity()).getWritableDatabase().delete("monitor_log_table",
						"did = ? and ts = ? and type = ?", new String[] { DemoApplication.deviceId, String.valueOf(e.ts), e.type });
			}
		}
		// The "nothing selected" message also appears when entries were ticked but no rows
		// matched.
		ToastUtil.show(getActivity(), deleted == 0 ? "您未选择任何信息" : "删除成功");
		// Reloading rebuilds the list from the database, which drops the deleted rows and clears
		// all ticks.
		load();
	}

	/** Unticks every row (on leaving edit mode). */
	public void cleanList() {
		setAllBoxCheck(false);
	}

	/** Stops a recording being played, and when the page is left, its playback too. */
	public void stopAnimation$Record(boolean leavingPage) {
		// The record animation stops on every call.
		MessageWindow.stopRecordAnim();
		if (leavingPage) {
			// The media player is released only when leavingPage is true; otherwise only the
			// animation stops.
			AudioUtils.newIntance().MediaplayerRelease();
		}
	}
}
