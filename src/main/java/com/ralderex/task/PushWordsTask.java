/*
 * Sends the id range string given to setIds, with the device id, to the server and posts
 * PUSH_SUCCESS or PUSH_FAILER to the Handler. setIds must be called before execute, because
 * doInBackground reads that field and ignores its own params.
 */
package com.ralderex.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.example.push.DemoApplication;
import com.zendatro.API.CSSResult;
import com.zendatro.secrets.HttpUtils_2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送单词id；
 * 
 *
 */
public class PushWordsTask extends AsyncTask<String, Void, CSSResult<Integer, String>> {

	public static final int PUSH_SUCCESS = 21;
	public static final int PUSH_FAILER = 20;
	
	private Context mContext;
	private String deviceId;
	private Handler mHandler;
	private String ids;
	
	public void setIds(String ids) {
		this.ids = ids;
	}

	public PushWordsTask(Context context,
			Handler handler) {
		mContext = context;
		mHandler = handler;
		deviceId = DemoApplication.getInstance().deviceId;
	}
	
	@Override
	protected CSSResult<Integer, String> doInBackground(String... params) {
		String range = ids;
		HttpUtils_2 utils = HttpUtils_2.newInstance(mContext);
		CSSResult<Integer, String> result = utils.voc_study(deviceId, range);
		return result;
	}

	@Override
	protected void onPostExecute(CSSResult<Integer, String> result) {
		super.onPostExecute(result);
		
		int status = result.getStatus();
		int what = 0;
		switch (status) {
			case 200:
				String resp = result.getResp();
				Log.e("getResp", resp+"");
				int na;
				try {
					JSONObject object = new JSONObject(resp);
					// An "na" of 0 counts as success. Because optInt returns 0 for a missing
					// field, a reply of "{}" also gives PUSH_SUCCESS.
					na = object.optInt("na");
					if(na == 0){
						what = PUSH_SUCCESS;
					}else{
						what = PUSH_FAILER;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					what = PUSH_FAILER;
				}
				break;
			default:
				what = PUSH_FAILER;
			break;
		}
		// The Handler is not null-checked here, unlike in LearningNetTask.
		mHandler.sendEmptyMessage(what);
	}

	
}
