/*
 * Builds an upload request whose JSON body carries a date-directory flag, a school id, a file
 * suffix and an encoded file string, and turns the server's JSON reply into listener callbacks.
 * The caller passes the payload to the constructor, then sets a listener and a request id; getUrl
 * and jsonObject supply the endpoint and the body, and parseProtocol reports the outcome tagged
 * with that request id.
 */
package com.ralderex.moralusecase;

import android.content.Context;
import android.util.Log;

import com.ralderex.url.UrlBaseUsecase;
import com.ralderex.url.UseCaseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 德育电台上传帖子视频或图片请求
 *
 */
public class UploadByAppUsecase extends UrlBaseUsecase {

	private Context context;
	private UseCaseListener useCaseListener;
	private int requestId;

	private boolean useDateDirectory;
	private int schoolId;
	private String suffix;
	private String imgStr;

	public UploadByAppUsecase(Context context, boolean useDateDirectory,
			int schoolId, String suffix, String imgStr) {
		this.context = context;
		this.useDateDirectory = useDateDirectory;
		this.schoolId = schoolId;
		this.suffix = suffix;
		this.imgStr = imgStr;
	}

	/**
	 * The listener may stay unset, because every callback below checks it for null; replies are
	 * then parsed and dropped.
	 */
	public void addListener(UseCaseListener useCaseListener) {
		this.useCaseListener = useCaseListener;
	}

	public void setRequestId(int requestId) {
		this.requestId = requestId;
	}

	@Override
	public String getUrl() {
		return "https://api.example/moral-terminal/moralTvApp/uploadByApp";
	}

	@Override
	public JSONObject jsonObject() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("useDateDirectory", useDateDirectory);
			obj.put("schoolId", schoolId);
			obj.put("suffix", suffix);
			obj.put("imgStr", imgStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	@Override
	public String packageProtocol() {
		return "";
	}

	@Override
	public boolean parseProtocol(String strResponse) {
		Log.e("德育电台上传帖子视频或图片请求解析：", "===参数===" + strResponse);
		if (strResponse != null) {
			try {
				JSONObject _joResult = new JSONObject(strResponse);
				int code = _joResult.getInt("code");
				if (code == 0) {
					if (useCaseListener != null) {
						useCaseListener.onSuccess(strResponse, requestId);
					}
				} else {
					if (code == 9) {
						JSONArray array = _joResult.getJSONArray("subErrors");
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							String msg = obj.getString("message");
							if (useCaseListener != null) {
								useCaseListener.onFailed(msg, requestId);
							}
						}
					} else {
						String error = _joResult.getString("msg");
						if (useCaseListener != null) {
							useCaseListener.onFailed(error, requestId);
						}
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
