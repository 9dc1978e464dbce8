/*
 * Builds a signed user.deleteHealthInfo request naming a health record id and a student id, and
 * maps the JSON reply onto listener callbacks. packageProtocol turns both ints into strings, signs
 * the map with the inherited secret and serialises it. parseProtocol branches on the reply's code.
 * Callbacks use whatever listener and request id are stored when the reply arrives.
 */
package com.ralderex.usecase;

import android.content.Context;
import android.util.Log;

import com.ralderex.url.UrlBaseUsecase;
import com.ralderex.url.UseCaseListener;
import com.ralderex.utils.RopUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteHealthInfoUsecase extends UrlBaseUsecase {

	private Context context;
	/**
	 * Holds one listener, and addListener replaces it; while it is null, replies are still parsed
	 * but no callback fires.
	 */
	private UseCaseListener useCaseListener;
	private int requestId;

	private int healthId;
	private int studentId;
	public DeleteHealthInfoUsecase(Context context, int healthId, int studentId) {
		this.context = context;
		this.healthId = healthId;
		this.studentId = studentId;
	}
	public void addListener(UseCaseListener useCaseListener) {
		this.useCaseListener = useCaseListener;
	}
	public void setRequestId(int requestId) {
		this.requestId = requestId;
	}
	@Override
	public String getUrl() {
		return "https://203.0.113.10/router";
	}

	@Override
	public String packageProtocol() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("method", "user.deleteHealthInfo");
		map.put("v", "2.0");
		// A healthId of 12 becomes "12" by string concatenation.
		map.put("healthId", healthId+"");
		map.put("studentId", studentId+"");
		String sign = RopUtils.sign(map, secret);
		map.put("sign", sign);
		// Logs the full parameter set, including the sign computed above.
		Log.e(" 删除健康提醒", "参数="+ RopUtils.getParams(map));
		return RopUtils.getParams(map);
	}

	@Override
	public boolean parseProtocol(String strResponse) {
		Log.e(" 删除健康提醒解析：", "===参数===" + strResponse);
		if (strResponse != null) {
			try {
				JSONObject _joResult = new JSONObject(strResponse);
				// A missing or non-numeric code throws JSONException and is reported with the
				// fixed failure text in the catch.
				int code = _joResult.getInt("code");
				if(code==0) {
					if (useCaseListener != null) {
						useCaseListener.onSuccess(strResponse,requestId);
					}
				}else if(code==9){
					JSONArray array = _joResult.getJSONArray("subErrors");
					for(int i=0;i<array.length();i++) {
						JSONObject obj =array.getJSONObject(i);
						String message = obj.getString("message");
						if (useCaseListener != null) {
							useCaseListener.onFailed(message,requestId);
						}
					}
				}else {
					String msg = _joResult.getString("msg");
					if (useCaseListener != null) {
						useCaseListener.onFailed(msg,requestId);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if (useCaseListener != null) {
					useCaseListener.onFailed("网络请求失败！",requestId);
				}
			}
		}else {
			if (useCaseListener != null) {
				useCaseListener.onFailed("网络请求失败！",requestId);
			}
		}
		// Always false; the result reaches callers only through the listener.
		return false;
	}

}
