/*
 * Loads word records for the given ids from a local database on a background thread. On the UI
 * thread it appends them to the list the caller passed in and tells the caller's Handler whether
 * anything was found. The list is shared with the caller and is only filled when the query returns
 * rows.
 */
package com.ralderex.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.belratro.db.EnglishWordDBManager;
import com.ralderex.model.LearningBeanModel;

import java.util.ArrayList;

public class LearningDbTask extends AsyncTask<Void, Void, ArrayList<LearningBeanModel>> {

	public static final int DB_EMPTY = 10;
	public static final int DB_FINISH_LOAD = 11;
	
	private Context mContext;
	private int[] ids;
	private ArrayList<LearningBeanModel> list;
	private Handler mHandler;
	
	public LearningDbTask(Context context,int[] ids,ArrayList<LearningBeanModel> list,Handler handler) {
		mContext = context;
		this.ids = ids;
		this.list = list;
		mHandler = handler;
	}

	@Override
	protected ArrayList<LearningBeanModel> doInBackground(Void... params) {
		ArrayList<LearningBeanModel> listDb = EnglishWordDBManager.getInstance(mContext).query(ids);
		return listDb;
	}

	@Override
	protected void onPostExecute(ArrayList<LearningBeanModel> result) {
		super.onPostExecute(result);
		
		Message msg = new Message();
		// An empty result sends DB_EMPTY and leaves the caller's list untouched.
		if(result.size() == 0){
			msg.what = DB_EMPTY;
		}else{
			msg.what = DB_FINISH_LOAD;
			list.addAll(result);
		}
		mHandler.sendMessage(msg);
	}

	
}
