/*
 * Sends the text of one timeline message for the current device id and reports the outcome to a
 * Handler, with the message's list position in arg1. setMessageBean must run before execute, since
 * doInBackground reads the bean and device id it stores. On success the bean gets the returned
 * "tk", the value is saved with savePushTk and the row is updated through TimeLineDBManager;
 * otherwise the bean is marked failed.
 */
package com.belratro.runnable;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belratro.db.TimeLineDBManager;
import com.example.push.DemoApplication;
import com.ralderex.activity.InteractiveBabyActivity;
import com.ralderex.model.TimeLineBeanModel;
import com.zendatro.API.CSSResult;
import com.zendatro.secrets.HttpUtils_2;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMsgTask extends
		AsyncTask<String, Void, CSSResult<Integer, String>> {

	/**
	 * Values put in Message.what for the handler.
	 */
	public static final int SEND_FAILER = 900;
	public static final int SEND_SUCCESS = 901;
	private Context mContext;
	private Handler mHandler;
	private TimeLineBeanModel bean;
	private int position;
	private String deviceId;

	
	public SendMsgTask(Context context,Handler handler) {
		mContext = context;
		mHandler = handler;
	}
	
	public void setMessageBean(TimeLineBeanModel bean,int position){
		this.bean = bean;
		this.position = position;
		// The device id is captured when the bean is set, not when the task runs.
		deviceId = DemoApplication.getInstance().deviceId;
	}

	@Override
	protected CSSResult<Integer, String> doInBackground(String... params) {

		String msg = bean.getText().toString();
		CSSResult<Integer, String> result = HttpUtils_2.newInstance(mContext)
				.babyInteraction(deviceId, msg);

		return result;
	}

	@Override
	protected void onPostExecute(CSSResult<Integer, String> result) {
		super.onPostExecute(result);
		int status = result.getStatus();
		String resp;
		// arg1 carries the position so the handler can find the row that changed.
		Message msg = new Message();
		msg.arg1 = position;
		switch (status) {
		case 200:
			resp = result.getResp();
			Log.wtf("onPostExecute","resp" + resp);
			// If the 200 body fails to parse, the bean is marked as failed and the handler
			// receives SEND_FAILER.
			try {
				JSONObject jsonObject = new JSONObject(resp);
				// A body without "tk" still counts as success, with an empty token.
				String tk = jsonObject.optString("tk");
				bean.setToken(tk);
				bean.setSendFailer(false);
				bean.setNeedProgress(false);
				msg.what = SEND_SUCCESS;
                InteractiveBabyActivity.savePushTk(mContext, deviceId, tk);
                TimeLineDBManager.getInstance(mContext).updateTextMessage(deviceId,bean);
			} catch (JSONException e) {
				e.printStackTrace();
				bean.setNeedProgress(false);
				bean.setSendFailer(true);
				msg.what = SEND_FAILER;
			}
			break;
		// Any status other than 200 marks the bean failed and clears its progress flag.
		default:
			bean.setNeedProgress(false);
			bean.setSendFailer(true);
			msg.what = SEND_FAILER;
			break;
		}
		mHandler.sendMessage(msg);
	}
}
