/*
 * Fetches word metadata for the app's device id from the server, rebuilds the caller's list from
 * the JSON array in the reply, and stores words the local database lacks. It then posts STATE_OK
 * or STATE_FAILER to the Handler. doResult runs inside onPostExecute, so its parsing and database
 * inserts happen on the UI thread. It reports failure through the parseFailed flag, which is read
 * right after it returns.
 */
package com.ralderex.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.belratro.db.EnglishWordDBManager;
import com.example.push.DemoApplication;
import com.ralderex.model.LearningBeanModel;
import com.zendatro.API.CSSResult;
import com.zendatro.secrets.HttpUtils_2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LearningNetTask extends
		AsyncTask<String, Void, CSSResult<Integer, String>> {

	public static final int STATE_OK = 200;
	public static final int STATE_FAILER = 50;

	private Context mContext;
	private String deviceId;
	private ArrayList<LearningBeanModel> beanList;
	private Handler mHandler;
	/**
	 * Set only by doResult and never reset; an AsyncTask instance can execute once, so one flag
	 * per run is enough.
	 */
	private boolean parseFailed;

	public LearningNetTask(Context context,
			ArrayList<LearningBeanModel> list, Handler handler) {
		mContext = context;
		beanList = list;
		mHandler = handler;
		deviceId = DemoApplication.getInstance().deviceId;
	}

	@Override
	protected CSSResult<Integer, String> doInBackground(String... params) {
		HttpUtils_2 utils = HttpUtils_2.newInstance(mContext);
		CSSResult<Integer, String> result = utils.voc_metas(deviceId, null);
		return result;
	}

	@Override
	protected void onPostExecute(CSSResult<Integer, String> result) {
		super.onPostExecute(result);

		// Any status other than 200 leaves the list untouched and reports STATE_FAILER.
		int status = result.getStatus();
		Message msg = new Message();
		switch (status) {
			case STATE_OK:
				msg.what = STATE_OK;
				String resp = result.getResp();
				// 清空list
				beanList.clear();
				doResult(resp);
				// A parse failure overrides the STATE_OK set above.
				if (parseFailed) {
					msg.what = STATE_FAILER;
				}
				break;

			default:
				msg.what = STATE_FAILER;
				break;
		}

		// With a null Handler the result is dropped silently.
		if(mHandler != null){
			mHandler.sendMessage(msg);
		}
	
	}

	private void doResult(String resp) {
		try {
			// If parsing fails part way, words read so far stay in the list and STATE_FAILER is
			// sent.
			JSONArray jsonArr = new JSONArray(resp);
			int length = jsonArr.length();

			for (int i = 0; i < length; i++) {
				JSONObject jsonObj = jsonArr.getJSONObject(i);
				// The opt getters turn missing fields into 0 or an empty string instead of
				// throwing. Only a reply that is not an array, or an element that is not an
				// object, ends the loop with a failure.
				int id = jsonObj.optInt("id");
				String engWord = jsonObj.optString("en");
				String chsMeans = jsonObj.optString("chs");
				String symbol = jsonObj.optString("sym");
				String thumb_ref = jsonObj.optString("thumb_ref");
				String thumb_fn = jsonObj.optString("thumb_fn");

				String org_ref = jsonObj.optString("org_ref");
				String org_fn = jsonObj.optString("org_fn");

				String sound_ref = jsonObj.optString("sound_ref");
				String sound_fn = jsonObj.optString("sound_fn");

				LearningBeanModel.Builder builder = new LearningBeanModel.Builder();
				final LearningBeanModel bean = builder.setChoice(false)
						.setId(id).setEngWord(engWord).setChsMeans(chsMeans)
						.setSymbol(symbol).setThumb_ref(thumb_ref)
						.setThumb_fn(thumb_fn).setOrg_ref(org_ref)
						.setOrg_fn(org_fn).setSound_ref(sound_ref)
						.setSound_fn(sound_fn).build();

				// A word whose id already exists is not inserted again but is still added to the
				// list, so the list mirrors the whole reply.
				boolean isExist = EnglishWordDBManager.getInstance(mContext).checkWordExist(id);
				if(!isExist){
					//保存到本地
					EnglishWordDBManager.getInstance(mContext).insert(bean);
				}
				beanList.add(bean);
			}

		} catch (JSONException e) {
			parseFailed = true;
			e.printStackTrace();
		}
	}

}
