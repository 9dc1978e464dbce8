/*
 * Reads timeline entries for the device from the local database, using the current list size as
 * the offset. It drops entries with one fixed text, places the rest before the caller's existing
 * entries, and notifies the Handler. setList must be called before execute, because doInBackground
 * reads mList.size().
 */
package com.ralderex.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.belratro.db.TimeLineDBManager;
import com.example.push.DemoApplication;
import com.ralderex.model.TimeLineBeanModel;

import java.util.ArrayList;

/**
 * 数据库取时间轴信息数据并在界面上显示，
 * 步骤：1、将代表bean实体数组放到容器；
 * 	 2、启动异步任务
 *  
 *
 */
public class TimeLineDbTask extends AsyncTask<String, Void, ArrayList<TimeLineBeanModel>> {
	
	public static final int DB_LIST_EMPTY = 43;	
	public static final int UPDATE_LIST = 44;
	
	/**
	 * On a first load an empty result sends nothing. On later loads it sends DB_LIST_EMPTY. The
	 * flag is also passed to the Handler in msg.obj with UPDATE_LIST.
	 */
	private boolean firstGetDb;
	private Context mContext;
	private Handler mHandler;
	private ArrayList<TimeLineBeanModel> mList;
	
	
	public void setList(ArrayList<TimeLineBeanModel> list,boolean firstGetDb) {
		this.mList = list;
		this.firstGetDb = firstGetDb;
	}

	public TimeLineDbTask(Context contxt,Handler handler) {
		mContext = contxt;
		mHandler = handler;
	}
	
	@Override
	protected ArrayList<TimeLineBeanModel> doInBackground(String... params) {
		TimeLineDBManager manager = TimeLineDBManager.getInstance(mContext);
		ArrayList<TimeLineBeanModel> list = manager.query(DemoApplication.getInstance().deviceId, mList.size());
		return list;
	}

	@Override
	protected void onPostExecute(ArrayList<TimeLineBeanModel> result) {
		super.onPostExecute(result);
		
		//直接过滤删除：
		for(int i = 0; i < result.size(); i++){
			TimeLineBeanModel timeLineBeanModel = result.get(i);
			String msg = timeLineBeanModel.getText().toString();
			if(msg.equals("启动单次定位")) {
				// Stepping i back makes the element shifted into slot i get checked too. Without
				// it, the second of two adjacent matches would be skipped.
				result.remove(i);
				i--;
			}
		}
		
		if(result.size() == 0){
			if(!firstGetDb)			
				mHandler.sendEmptyMessage(DB_LIST_EMPTY);
		}else{
			// On an empty list both branches give the same order. Otherwise the new rows go in
			// front of the existing ones.
			if(mList.size() != 0)
				mList.addAll(0, result);
			else
				mList.addAll(result);
			Message msg = Message.obtain(mHandler, UPDATE_LIST);
			// arg1 carries the count left after filtering; for example, five rows with one
			// filtered out give arg1 = 4.
			msg.arg1 = result.size();
			msg.obj = firstGetDb;
			mHandler.sendMessage(msg);
		}
	
	}
}
