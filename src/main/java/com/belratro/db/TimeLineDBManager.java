/*
 * Stores chat messages per watch in timeline_table and maps TimeLineBeanModel to and from its
 * columns. values() and key() are shared by insert, delete and the text and upload updates, so a
 * row is found again by pid, timestamp and sender, with a null sender matched as empty. Downloads
 * are matched by token instead, and reads come back in pages of PAGE rows through query. clean
 * removes a watch's whole line and reports the result to a Handler.
 */
package com.belratro.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.text.Editable;

import com.ralderex.model.TimeLineBeanModel;

import java.util.ArrayList;

/** The chat time line with each watch, one row per message keyed by (pid, ts, by). */
public class TimeLineDBManager {

	/**
	 * Page size for query; the offset counts rows from the newest.
	 */
	private static final int PAGE = 20;
	private static TimeLineDBManager instance;
	private final SQLiteDBHelper helper;

	private TimeLineDBManager(Context context) {
		helper = SQLiteDBHelper.getInstance(context);
	}

	public static synchronized TimeLineDBManager getInstance(Context context) {
		if (instance == null) {
			instance = new TimeLineDBManager(context);
		}
		return instance;
	}

	private static ContentValues values(String pid, TimeLineBeanModel b) {
		ContentValues v = new ContentValues();
		v.put("pid", pid);
		// text is an Editable in the model and is stored as its string, or empty when null; query
		// turns it back into an Editable.
		v.put("text", b.getText() == null ? "" : b.getText().toString());
		v.put("cmd", b.getCmd());
		v.put("by", b.getBy());
		v.put("token", b.getToken());
		v.put("fn", b.getFn());
		v.put("ref", b.getRef());
		v.put("len", b.getLen());
		v.put("isRead", b.getIsRead());
		v.put("ts", b.getTs());
		// Booleans are stored as 1 or 0 and read back as equal to 1.
		v.put("isSendFailer", b.isSendFailer() ? 1 : 0);
		v.put("needProgress", b.isNeedProgress() ? 1 : 0);
		return v;
	}

	private static String[] key(String pid, TimeLineBeanModel b) {
		// A null sender becomes empty so it matches ifnull(by,'') in WHERE; for pid "p", ts 1500
		// and by null the args are ["p", "1500", ""].
		return new String[] { pid, String.valueOf(b.getTs()), b.getBy() == null ? "" : b.getBy() };
	}

	private static final String WHERE = "pid=? and ts=? and ifnull(by,'')=?";

	public void insert(String pid, TimeLineBeanModel bean) {
		helper.getWritableDatabase().insert("timeline_table", null, values(pid, bean));
	}

	public void delete(String pid, TimeLineBeanModel bean) {
		helper.getWritableDatabase().delete("timeline_table", WHERE, key(pid, bean));
	}

	/** The page of PAGE messages older than the offset newest ones, oldest first. */
	public ArrayList<TimeLineBeanModel> query(String pid, int offset) {
		ArrayList<TimeLineBeanModel> list = new ArrayList<TimeLineBeanModel>();
		// Reads newest first so limit and offset pick the page, then inserts each row at index 0
		// to return oldest first; offset 0 gives the 20 newest, offset 20 the next 20 older ones.
		Cursor c = helper.getWritableDatabase().rawQuery(
				"select * from timeline_table where pid=? order by ts desc limit ? offset ?",
				new String[] { pid, String.valueOf(PAGE), String.valueOf(offset) });
		while (c.moveToNext()) {
			TimeLineBeanModel b = new TimeLineBeanModel();
			b.setText(Editable.Factory.getInstance().newEditable(c.getString(c.getColumnIndex("text"))));
			b.setCmd(c.getString(c.getColumnIndex("cmd")));
			b.setBy(c.getString(c.getColumnIndex("by")));
			b.setToken(c.getString(c.getColumnIndex("token")));
			b.setFn(c.getString(c.getColumnIndex("fn")));
			b.setRef(c.getString(c.getColumnIndex("ref")));
			b.setLen(c.getString(c.getColumnIndex("len")));
			b.setIsRead(c.getString(c.getColumnIndex("isRead")));
			b.setTs(c.getLong(c.getColumnIndex("ts")));
			b.setSendFailer(c.getInt(c.getColumnIndex("isSendFailer")) == 1);
			b.setNeedProgress(c.getInt(c.getColumnIndex("needProgress")) == 1);
			list.add(0, b);
		}
		c.close();
		return list;
	}

	/** Deletes the device's time line and tells h -200 on success, -201 on failure. */
	public void clean(String pid, Handler h) {
		int what = -200;
		try {
			helper.getWritableDatabase().delete("timeline_table", "pid=?", new String[] { pid });
		} catch (Exception e) {
			what = -201;
		}
		// A null handler skips the report; the delete still happens.
		if (h != null) {
			h.sendEmptyMessage(what);
		}
	}

	public void updateTextMessage(String pid, TimeLineBeanModel bean) {
		update(pid, bean);
	}

	public void updateUploadRcordMessage(String pid, TimeLineBeanModel bean) {
		update(pid, bean);
	}

	/** Sets fn, ref and len of the row with the bean's token. */
	public void updateDownloadRcordMessage(String pid, TimeLineBeanModel bean) {
		ContentValues v = new ContentValues();
		v.put("fn", bean.getFn());
		v.put("ref", bean.getRef());
		v.put("len", bean.getLen());
		helper.getWritableDatabase().update("timeline_table", v, "pid=? and token=?", new String[] { pid, bean.getToken() });
	}

	/**
	 * Overwrites every column of the rows matching the bean's key; since the key comes from the
	 * same bean, a bean whose ts or by was changed finds no row.
	 */
	private void update(String pid, TimeLineBeanModel bean) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.update("timeline_table", values(pid, bean), WHERE, key(pid, bean));
	}
}
