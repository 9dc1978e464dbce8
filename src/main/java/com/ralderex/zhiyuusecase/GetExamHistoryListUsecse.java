/*
 * Requests a student's history of exam results for one term as a JSON body and reports the reply
 * through a UseCaseListener. jsonObject sends studentId and termId from the constructor,
 * packageProtocol returns an empty string, and parseProtocol maps the reply's code to onSuccess or
 * onFailed. Results are delivered only when addListener was called first, and each callback
 * carries the id passed to setRequestId.
 */
package com.ralderex.zhiyuusecase;

import android.content.Context;
import android.util.Log;

import com.ralderex.url.UrlBaseUsecase;
import com.ralderex.url.UseCaseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取历史成绩列表Usecase
 */
public class GetExamHistoryListUsecse extends UrlBaseUsecase{
	private Context context;
	private int requestId;
	private UseCaseListener useCaseListener;
	private int studentId;
	private String termId;

	public GetExamHistoryListUsecse(Context context, int studentId, String termId) {
		this.context = context;
		this.studentId=studentId;
		this.termId=termId;
	}

	public void addListener(UseCaseListener useCaseListener) {
		this.useCaseListener = useCaseListener;
	}

	public void setRequestId(int requestId) {
		this.requestId = requestId;
	}

	@Override
	public String getUrl() {
		return "https://www.school-platform.example/zhiyu-baseplatform-web/parentApp/getResultHistory";
	}

	@Override
	public JSONObject jsonObject() {
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.put("studentId",studentId);
			// termId is added as given, with no check for null or "0".
			jsonObject.put("termId",termId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	@Override
	public String packageProtocol() {
		return "";
	}

	@Override
	public boolean parseProtocol(String strResponse) {
		Log.e("历史成绩请求解析：", "===参数===" + strResponse);
		// A null reply and an unparseable one both report the same request-failed message.
		if (strResponse != null) {
			try {
				JSONObject _joResult = new JSONObject(strResponse);
				int code = _joResult.getInt("code");
				if (code==0){//成功
					if (useCaseListener!=null){
						useCaseListener.onSuccess(strResponse,requestId);
					}
				}else if (code==9){//参数验证错误
					JSONArray subErrors = _joResult.getJSONArray("subErrors");
					for (int i=0;i<subErrors.length();i++){
						JSONObject jsonObject = subErrors.getJSONObject(i);
						String message = jsonObject.getString("message");
						if (useCaseListener!=null){
							useCaseListener.onFailed(message,requestId);
						}
					}
				}else{//其它错误
					// Any code other than 0 or 9 needs a msg field; without it, JSONException
					// leads to the generic failure.
					String message = _joResult.getString("msg");
					if (useCaseListener!=null){
						useCaseListener.onFailed(message,requestId);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if (useCaseListener!=null){
				useCaseListener.onFailed("网络请求失败！",requestId);
				}
			}
		}else{
			if (useCaseListener!=null){
               useCaseListener.onFailed("网络请求失败！",requestId);
				}
			}
		return false;
	}

}
