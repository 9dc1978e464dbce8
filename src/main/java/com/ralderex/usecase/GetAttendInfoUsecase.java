/*
 * Sends a signed user.getAttendInfo query built from a date and a student id, and turns the JSON
 * reply into calls on one UseCaseListener. Set the listener and request id before parseProtocol
 * runs, because it reads only those two and the response.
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

public class GetAttendInfoUsecase extends UrlBaseUsecase {

	private Context context;
	private UseCaseListener useCaseListener;
	private int requestId;

	/**
	 * Sent via + "", so a null date goes out as the text null.
	 */
	private String date;
	private int studentId;

	public GetAttendInfoUsecase(final Context context, String date, int studentId) {
		this.context = context;

		this.date = date;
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
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", "user.getAttendInfo");
		params.put("v", "2.0");

		params.put("date", date + "");
		params.put("studentId", studentId + "");

		// The signature covers method, v, date and studentId; sign is added only afterwards, so it
		// never covers itself.
		String strSign = RopUtils.sign(params, secret);
		params.put("sign", strSign);
		Log.e("考勤查询详情请求", "参数=" + RopUtils.getParams(params));
		return RopUtils.getParams(params);
	}

	@Override
	public boolean parseProtocol(String strResponse) {
		Log.e("考勤查询详情请求解析：", "===参数===" + strResponse);
		if (strResponse != null) {
			try {
				JSONObject _joResult = new JSONObject(strResponse);
				int code = _joResult.getInt("code");
				// Code 0 hands the raw reply text to onSuccess, and the listener does its own
				// parsing.
				if (code == 0) {
					if (useCaseListener != null) {
						useCaseListener.onSuccess(strResponse, requestId);
					}
				} else if (code == 9) {
					JSONArray errors = _joResult.getJSONArray("subErrors");
					// Sends one onFailed per subErrors entry, so several callbacks can follow one
					// reply, and an empty array yields none.
					for (int i = 0; i < errors.length(); i++) {
						JSONObject error = errors.getJSONObject(i);
						String _strMsg = error.getString("message");
						if (useCaseListener != null) {
							useCaseListener.onFailed(_strMsg, requestId);
						}
					}
				} else {
					String _strMsg = _joResult.getString("msg");
					if (useCaseListener != null) {
						useCaseListener.onFailed(_strMsg, requestId);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
				if (useCaseListener != null) {
					useCaseListener.onFailed("网络请求失败！", requestId);
				}
			}
		} else {
			if (useCaseListener != null) {
				useCaseListener.onFailed("网络请求失败！", requestId);
			}
		}
		return false;
	}
}
