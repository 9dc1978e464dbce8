/*
 * An AsyncTask that sends a batch of whitelist edits for one pid. setParams builds the request
 * string and setOnCallBackResult sets the listener; both must be done before execute, because
 * doInBackground and onPostExecute use them directly.
 */
package com.belratro.runnable;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ralderex.utils.MemberBean;
import com.zendatro.API.CSSResult;
import com.zendatro.secrets.HttpUtils_2;

import java.util.ArrayList;

public class EditWhiteListTask extends AsyncTask<String, Void, CSSResult<Integer,String>>{
	/**删除*/
	public static final int ACTION_DELETE = 1;
	/**修改*/
	public static final int ACTION_UPDATE = 2;
	
	private Context mContxt;
	private String mPid;
	private String mMemberParams;
	private OnCallBackResult mCallBackResult;
	

	public EditWhiteListTask(Context contxt, String pid) {
		super();
		this.mContxt = contxt;
		this.mPid = pid;
	}
	
	public void setParams(ArrayList<MemberBean> memberParams){
		StringBuffer sBuffer = new StringBuffer();
		int size = memberParams.size();
		for (int i = 0; i < size; i++) {
			MemberBean bean = memberParams.get(i);
			// Example: two members give "1,a,r1|2,b,r2" once the trailing "|" is cut. An empty
			// list makes substring(0, -1) throw.
			sBuffer.append(bean.getAction()).append(",")
				   .append(bean.getAccount()).append(",")
				   .append(bean.getRelation()).append("|");
		}
		String tmp = sBuffer.toString();
		mMemberParams = tmp.substring(0, tmp.length() - 1);
		Log.wtf("mMemberParams" ,"" + mMemberParams);
	}
	@Override
	protected CSSResult<Integer,String> doInBackground(String... params) {
		return HttpUtils_2.newInstance(mContxt).editWhiteListMulti(mPid, mMemberParams);
	}
	
	
	@Override
	protected void onPostExecute(CSSResult<Integer,String> result) {
		super.onPostExecute(result);
		// result is used without a null check before the status and reply are passed to the
		// listener.
		int code = result.getStatus();
		String resp = result.getResp();
		
		mCallBackResult.editResult(code, resp);
	}
	
	public void setOnCallBackResult(OnCallBackResult callBackResult){
		this.mCallBackResult = callBackResult;
	}
	
	public interface OnCallBackResult{
		void editResult(final int code,final String resp);
	}

}
