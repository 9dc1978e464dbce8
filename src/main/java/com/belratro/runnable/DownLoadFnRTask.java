/*
 * Fetches, on a background thread, the fn, r and len values for one timeline bean's token from the
 * server. On the UI thread it then stores those values on the bean and in the timeline database.
 * It also builds one DownloadParam and hands it to a DownLoadMultiFilesRunnable run on the shared
 * event pool. setHandler must be called before execute, because onPostExecute and the chained
 * runnable report through that handler; a "{}" response or a JSON parse failure sends
 * MULTIFILES_DOWNLOAD_EMPTY.
 */
package com.belratro.runnable;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.belratro.db.TimeLineDBManager;
import com.ralderex.model.TimeLineBeanModel;
import com.ralderex.utils.ConstantParams;
import com.ralderex.utils.EventHandlingPoolUtils;
import com.zendatro.API.CSSResult;
import com.zendatro.requestParam.DownloadParam;
import com.zendatro.requestParam.FileEnum;
import com.zendatro.secrets.HttpUtils_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 说明 下载record文件的fn和r,再去下载真正的record文件
 */
public class DownLoadFnRTask extends AsyncTask<String,Void,CSSResult<Integer, String>> {
	/**
	 * Gets MULTIFILES_DOWNLOAD_EMPTY from this task directly and is passed on so the multi-file
	 * runnable can post its own result messages.
	 */
	private Handler mHandler;

	private Context mContext;
	// 获取录音文件列表参数
	private String deviceId;
	/**
	 * Supplies the token used both as a request argument and as the response key, plus the cmd
	 * that picks the source code; it receives fn, r and len once the response is parsed.
	 */
	private TimeLineBeanModel mBean;

	public DownLoadFnRTask(Context context, String deviceId,
			TimeLineBeanModel bean) {
		super();
		mContext = context;
		this.deviceId = deviceId;
		mBean = bean;
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	@Override 
	protected CSSResult<Integer, String> doInBackground(String... params) {
		// Any strings passed to execute are ignored; the request depends only on deviceId and the
		// bean's token.
		CSSResult<Integer, String> getResult = HttpUtils_2.newInstance(mContext).getRecordFileInfos(deviceId, mBean.getToken());
		return getResult;
	}

	@Override
	protected void onPostExecute(CSSResult<Integer, String> result) {
		super.onPostExecute(result);
		// A status other than 200 posts no message at all, so the handler hears nothing in that
		// case.
		if (result.getStatus() == 200) {
			String resp = result.getResp();
			Log.wtf("DownLoadFnRTask", "DownLoadFnRTask:" + resp);
			if ("{}".equals(resp)) {
				mHandler.sendEmptyMessage(DownLoadMultiFilesRunnable.MULTIFILES_DOWNLOAD_EMPTY);
			} else {
				try {
					// 获取resp参数，
					JSONObject jsonObj = new JSONObject(resp);
					// The response is keyed by token, e.g. {"<token>":{"fn":..,"r":..,"len":..}};
					// if the key is absent, nothing is sent and no download starts.
					if (jsonObj.has(mBean.getToken())) {
						// 构建audio文件参数，做下层多文件下载用
						HashMap<String, DownloadParam> map = new HashMap<String, DownloadParam>();
						List<DownloadParam> paramList = new ArrayList<DownloadParam>();
							String tokenInfo = jsonObj.optString(mBean.getToken());
							// The token's value is re-parsed as its own JSON object; optString
							// yields "" for any missing fn, r or len.
							JSONObject jo = new JSONObject(tokenInfo);
							String fn = jo.optString("fn");
							String ref = jo.optString("r");
							
							String len = jo.optString("len");
							DownloadParam param = new DownloadParam();
							param.fn = fn;
							param.r = ref;
							param.share = FileEnum.SHAREDFILE;
							param.deviId = deviceId;
							param.devType = "pt30";
							// A cmd of "voice" selects src "4" and every other cmd selects "16";
							// getCmd must not return null here.
							if (mBean.getCmd().equals("voice")) {
								param.src = "4";
							} else {
								param.src = "16";
							}
							paramList.add(param);
							// Keyed by r because the multi-file runnable matches both the token
							// reply items and each saved entry's name back to their param by r.
							map.put(param.r, param);
							
							if (mBean != null) {
								mBean.setFn(fn);
								mBean.setRef(ref);
								mBean.setLen(len);
							    // The record's fn, ref and len are persisted before the file
							    // itself is downloaded.
							    TimeLineDBManager.getInstance(mContext).updateDownloadRcordMessage(deviceId, mBean);
							}
						
						
						DownLoadMultiFilesRunnable filesRunnable = new DownLoadMultiFilesRunnable(
								mContext, mHandler);
						filesRunnable.setRefMap(map);
						filesRunnable.setParamsList(paramList);
						// Downloaded content is written to recordPath followed by fn.
						filesRunnable.setPrifixPath(ConstantParams.recordPath);
						EventHandlingPoolUtils.newInstance().execute(filesRunnable);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A parse failure is reported to the handler the same way as an empty
					// response.
					mHandler.sendEmptyMessage(DownLoadMultiFilesRunnable.MULTIFILES_DOWNLOAD_EMPTY);
				}
			}
		}
	}
}
