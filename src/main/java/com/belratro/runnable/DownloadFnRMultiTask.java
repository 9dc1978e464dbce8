/*
 * An AsyncTask that asks the server, for the app's current device id, for the file name (fn),
 * reference (r) and length behind one timeline entry's token or a whole list's tokens.
 * onPostExecute turns a 200 reply into DownloadParam entries, both as a list and as a map keyed by
 * r, and writes fn, r and len back to each bean and to TimeLineDBManager. Beans without an entry
 * are passed on separately. setOnGetDownloadResult must be called before execute, because a 200
 * reply always calls the listener. A null result, a non-200 status or a JSON error produces no
 * callback.
 */
package com.belratro.runnable;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.belratro.db.TimeLineDBManager;
import com.example.push.DemoApplication;
import com.ralderex.model.TimeLineBeanModel;
import com.zendatro.API.CSSResult;
import com.zendatro.requestParam.DownloadParam;
import com.zendatro.requestParam.FileEnum;
import com.zendatro.secrets.HttpUtils_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadFnRMultiTask extends AsyncTask<String, Void, CSSResult<Integer,String>>{
	
	private Context mContext;
	private boolean isMulti = false;
	private String mPid;
	private TimeLineBeanModel mBean;
	private ArrayList<TimeLineBeanModel> mAudioList;
	private OnDownloadResult mDownloadResult;

	public DownloadFnRMultiTask(Context context,TimeLineBeanModel bean) {
		super();
		this.mContext = context;
		this.mPid = DemoApplication.getInstance().deviceId;
		this.mBean = bean;
	}
	
	public DownloadFnRMultiTask(Context context,ArrayList<TimeLineBeanModel> audioList) {
		super();
		this.isMulti = true;
		this.mContext = context;
		this.mPid = DemoApplication.getInstance().deviceId;
		this.mAudioList = audioList;
	}

	@Override
	protected CSSResult<Integer,String> doInBackground(String... params) {
		CSSResult<Integer,String> ms = null;
		if(isMulti){
			// Tokens are joined with a trailing comma, which is then removed. Example: tokens a
			// and b give "a,b," and then "a,b". An empty list leaves ms null, so no callback
			// happens.
			String multiTk = getMultiTk();
			int length = multiTk.length();
			if(length != 0){
				multiTk = multiTk.substring(0, length -1);
				ms = HttpUtils_2.newInstance(mContext)
						.getRecordFileInfos(mPid, multiTk);
			}
		}else{
			ms = HttpUtils_2.newInstance(mContext)
					.getRecordFileInfos(mPid, mBean.getToken());
		}
		return ms;
	}
	
	private String getMultiTk(){
		StringBuffer sb = new StringBuffer();
		int size = mAudioList.size();
		for (int i = 0; i < size; i++) {
			String token = mAudioList.get(i).getToken();
			sb.append(token).append(",");
		}
		return sb.toString();
	}

	@Override
	protected void onPostExecute(CSSResult<Integer,String> result) {
		super.onPostExecute(result);
		if (result != null && result.getStatus() == 200) {
			try {
				String resultPid = result.getResp();
				// "{}" means no token has file info. Every bean goes to noFnRlist, and the
				// listener receives null for both the list and the map.
				if("{}".equals(resultPid)) {
					if (isMulti) {
						noFnRlist.addAll(mAudioList);
					} else {
						noFnRlist.add(mBean);
					}
					mDownloadResult.resultOfFn$R(null, null, noFnRlist);
				}else{
					JSONObject json = new JSONObject(resultPid);
					//=================整理参数=================
					List<DownloadParam> content = new ArrayList<DownloadParam>();
					HashMap<String, DownloadParam> param = new HashMap<String, DownloadParam>();
					if(isMulti){
						doMulti(json,content, param);
					}else{
						doSingle(json,content, param);
					}
					mDownloadResult.resultOfFn$R(content, param, noFnRlist);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void doSingle(JSONObject json,List<DownloadParam> content,HashMap<String,DownloadParam> param) throws JSONException{
		// optString gives "" for a missing token, and new JSONObject("") throws JSONException, so
		// onPostExecute then makes no callback.
		String optString = json.optString(mBean.getToken());
		JSONObject jsonObject = new JSONObject(optString);
		String fn = jsonObject.optString("fn");
		String r = jsonObject.optString("r");
		String  len = jsonObject.optString("len");
		DownloadParam d = new DownloadParam();
		d.fn = fn;
		d.r = r;
		d.share = FileEnum.SHAREDFILE;
		d.deviId = mPid;
		d.devType = "pt30";
		// A "voice" command selects source "4"; every other command selects "16".
		if(mBean.getCmd().equals("voice")){
			d.src = "4";
		}else{
			d.src = "16";
		}
		content.add(d);
		// The map is keyed by r, so a repeated r overwrites the earlier map entry while the list
		// keeps both.
		param.put(d.r, d);
		if(mBean != null){
			mBean.setFn(fn);
			mBean.setRef(r);
			mBean.setLen(len);
			TimeLineDBManager.getInstance(mContext).updateDownloadRcordMessage(mPid, mBean);
		}
	}
	
	/**
	 * Collects beans whose token has no entry in the reply. The same list goes to every callback
	 * and is empty when all tokens were found.
	 */
	private ArrayList<TimeLineBeanModel> noFnRlist = new ArrayList<TimeLineBeanModel>();
	private void doMulti(JSONObject json,List<DownloadParam> content,HashMap<String,DownloadParam> param) throws JSONException{
		int size = mAudioList.size();
		for (int i = 0; i < size; i++) {
			TimeLineBeanModel bean = mAudioList.get(i);
			if(bean != null){
				String token = bean.getToken();
				// A token missing from the reply goes to noFnRlist instead of producing a
				// DownloadParam.
				if(json.has(token)){
					String optString = json.optString(token);
					JSONObject jsonObject = new JSONObject(optString);
					String fn = jsonObject.optString("fn");
					String r = jsonObject.optString("r");
					String  len = jsonObject.optString("len");
					DownloadParam d = new DownloadParam();
					d.fn = fn;
					d.r = r;
					d.share = FileEnum.SHAREDFILE;
					d.deviId = mPid;
					d.devType = "pt30";
					if(bean.getCmd().equals("voice")){
						d.src = "4";
					}else{
						d.src = "16";
					}
					content.add(d);
					param.put(d.r, d);
					Log.wtf("param.r:" + d.r,"param:" + d);
					bean.setFn(fn);
					bean.setRef(r);
					bean.setLen(len);
					TimeLineDBManager.getInstance(mContext).updateDownloadRcordMessage(mPid, bean);
				}else{//无有效FN
					noFnRlist.add(bean);
				}
			}
		}
	}
	
	public void setOnGetDownloadResult(OnDownloadResult callBackResult){
		this.mDownloadResult = callBackResult;
	}
	
	public interface OnDownloadResult{
		/**
		 * list and map are null when the server answered "{}".
		 */
		void resultOfFn$R(List<DownloadParam> list,HashMap<String,DownloadParam> map,ArrayList<TimeLineBeanModel> lists);
	}

}
