/*
 * Fetches a list of small categories for a student and a QR code string, and reports the reply
 * through a UseCaseListener. jsonObject sends studentId as a number and qrCode as given.
 * parseProtocol maps the reply's code to onSuccess, or to one or more onFailed calls, each
 * carrying requestId.
 */
package com.ralderex.zhiyuusecase;

import android.content.Context;
import android.util.Log;

import com.ralderex.url.UrlBaseUsecase;
import com.ralderex.url.UseCaseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmallTypeListUsecase extends UrlBaseUsecase{
	private Context context;
	private UseCaseListener useCaseListener;
	private int requestId;

	private int studentId;
	private String qrCode;
	
	public SmallTypeListUsecase(Context _context,int studentId,String qrCode) {
		context=_context;
		this.studentId=studentId;
		this.qrCode=qrCode;
	}
	
	public void addListener(UseCaseListener _useCaseListener) {
		useCaseListener=_useCaseListener;
	}
	
	public void setRequestId(int _requestId) {
		requestId = _requestId;
	}
	
	@Override
	public String getUrl() {
		return "https://www.watch-platform.example/moral/parentApp/app/smallTypeList";
	}

	@Override
	public JSONObject jsonObject() {
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.put("studentId", studentId);
			// If qrCode is null, JSONObject.put removes the key instead of storing null, so the
			// body then holds only studentId.
			jsonObject.put("qrCode", qrCode);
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
		Log.e("查询小分类列表请求解析：",
				"===参数===" + strResponse);
		if (strResponse!=null) {
			try {
				JSONObject _joResult = new JSONObject(strResponse);
				int code = _joResult.getInt("code");
				// Only code 0 counts as success; any other code, including 9, ends in failure
				// callbacks.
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
				e.printStackTrace();
				if (useCaseListener!=null) {
					useCaseListener.onFailed("网络请求失败！", requestId);
				}
			}
		} else {
			// A null reply is reported as a connection timeout.
			if (useCaseListener!=null) {
				useCaseListener.onFailed("网络连接超时！", requestId);
			}
		}
		return false;
	}
	
}
