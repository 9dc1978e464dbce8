/*
 * Removes the link between a parent account and a student. It sends the parent name and password
 * with the student id, and reports the reply through a UseCaseListener. Values are fixed at
 * construction. jsonObject builds the body, and parseProtocol turns the reply into callbacks using
 * the listener and requestId, so both must be set before a reply is parsed to take effect.
 */
package com.ralderex.zhiyuusecase;

import android.content.Context;
import android.util.Log;

import com.ralderex.url.UrlBaseUsecase;
import com.ralderex.url.UseCaseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnFollowStudentUsecase extends UrlBaseUsecase {
	private Context context;
	private UseCaseListener useCaseListener;
	private int requestId;
	
	private String parentName;			//电话
	private String parentPassword;	//密码
	private int studentId;
	
	public UnFollowStudentUsecase(Context _context,String _parentName,String _parentPassword
			,int _studentId) {
		context=_context;
		parentName=_parentName;
		parentPassword=_parentPassword;
		studentId=_studentId;
	}

	public void addListener(UseCaseListener _useCaseListener) {
		useCaseListener=_useCaseListener;
	}
	
	public void setRequestId(int _requestId) {
		requestId = _requestId;
	}
	@Override
	public String getUrl() {
		return "https://www.watch-platform.example/zhiyu-baseplatform-web/parentApp/unFollowStudent";
	}

	@Override
	public JSONObject jsonObject() {
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.put("parentName", parentName);
			jsonObject.put("parentPassword",parentPassword);
			// The student is identified by a numeric id here, unlike StudentFollowUsecase, which
			// uses a school id and student number.
			jsonObject.put("studentId", studentId);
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
		Log.e("取消关注宝贝请求解析：",
				"===参数===" + strResponse);
		if (strResponse!=null) {
			try {
				JSONObject _joResult = new JSONObject(strResponse);
				int code = _joResult.getInt("code");
				// Success forwards the raw reply string; failures deliver the server's msg or each
				// subErrors message.
				if (code == 0) {
					if (useCaseListener!=null) {
						useCaseListener.onSuccess(strResponse, requestId);
					}
				} else if (code == 9) {
					JSONArray array = _joResult.getJSONArray("subErrors");
					for (int i = 0; i < array.length(); i++) {
						String msg = array.getJSONObject(i).getString("message");
						if (useCaseListener!=null) {
							useCaseListener.onFailed(msg, requestId);
						}
					}
				} else {
					String error = _joResult.getString("msg");
					if (useCaseListener!=null) {
						useCaseListener.onFailed(error, requestId);
					}
				}				
			} catch (JSONException e) {
				// Reached both for malformed replies and for replies missing an expected field.
				e.printStackTrace();
				if (useCaseListener!=null) {
					useCaseListener.onFailed("网络请求失败！", requestId);
				}
			}
		} else {
			// A null reply reports the generic request-failure message rather than a timeout.
			if (useCaseListener!=null) {
				useCaseListener.onFailed("网络请求失败！", requestId);
			}
		}
		return false;
	}

	
}
