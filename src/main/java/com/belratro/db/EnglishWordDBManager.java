/*
 * Caches learning words in english_word_table, keyed by the integer id, through one shared manager
 * over SQLiteDBHelper. insert writes a LearningBeanModel's fields as columns, checkWordExist tests
 * an id, and query rebuilds models for an array of ids.
 */
package com.belratro.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ralderex.model.LearningBeanModel;

import java.util.ArrayList;

/** The English words already fetched, kept in english_word_table by id. */
public class EnglishWordDBManager {

	private static EnglishWordDBManager instance;
	private final SQLiteDBHelper helper;

	private EnglishWordDBManager(Context context) {
		helper = SQLiteDBHelper.getInstance(context);
	}

	public static synchronized EnglishWordDBManager getInstance(Context context) {
		if (instance == null) {
			instance = new EnglishWordDBManager(context);
		}
		return instance;
	}

	/** The words with the ids, in the order of the ids; ids not stored are left out. */
	public ArrayList<LearningBeanModel> query(int[] ids) {
		ArrayList<LearningBeanModel> list = new ArrayList<LearningBeanModel>();
		for (int id : ids) {
			// One query runs per id, so n ids cost n queries; ids [3, 7] with only 7 stored give a
			// one-element list.
			Cursor c = helper.rawQuery("select * from english_word_table where id = ?", new String[] { String.valueOf(id) });
			if (c.moveToFirst()) {
				LearningBeanModel b = new LearningBeanModel();
				// The id comes from the argument, not from the cursor, since the row already
				// matched it.
				b.setId(id);
				b.setEngWord(c.getString(c.getColumnIndex("engWord")));
				b.setChsMeans(c.getString(c.getColumnIndex("chsMeans")));
				b.setSymbol(c.getString(c.getColumnIndex("symbol")));
				b.setThumb_ref(c.getString(c.getColumnIndex("thumb_ref")));
				b.setThumb_fn(c.getString(c.getColumnIndex("thumb_fn")));
				b.setOrg_ref(c.getString(c.getColumnIndex("org_ref")));
				b.setOrg_fn(c.getString(c.getColumnIndex("org_fn")));
				b.setSound_ref(c.getString(c.getColumnIndex("sound_ref")));
				b.setSound_fn(c.getString(c.getColumnIndex("sound_fn")));
				list.add(b);
			}
			// Each cursor is closed inside the loop before the next query opens another.
			c.close();
		}
		return list;
	}

	public boolean checkWordExist(int id) {
		Cursor c = helper.rawQuery("select id from english_word_table where id = ?", new String[] { String.valueOf(id) });
		boolean exists = c.getCount() > 0;
		c.close();
		return exists;
	}

	public void insert(LearningBeanModel b) {
		ContentValues v = new ContentValues();
		v.put("id", b.getId());
		v.put("engWord", b.getEngWord());
		v.put("chsMeans", b.getChsMeans());
		v.put("symbol", b.getSymbol());
		v.put("thumb_ref", b.getThumb_ref());
		v.put("thumb_fn", b.getThumb_fn());
		v.put("org_ref", b.getOrg_ref());
		v.put("org_fn", b.getOrg_fn());
		v.put("sound_ref", b.getSound_ref());
		v.put("sound_fn", b.getSound_fn());
		// id is the table's primary key, so a second insert of the same id fails and
		// SQLiteDatabase.insert reports -1, which this method discards.
		helper.getWritableDatabase().insert("english_word_table", null, v);
	}
}
