/*
 * Builds a signed form-style request for the user.getCommentList method and turns the server's
 * JSON reply into listener callbacks. The constructor fixes nwId, studentId and type.
 * packageProtocol puts them, with the method name and version, into a map, signs it with the
 * inherited secret through RopUtils.sign and returns RopUtils.getParams of the signed map.
 * parseProtocol reads the listener and requestId, so addListener and setRequestId should run
 * before a reply is parsed; an unset requestId stays 0.
 */
package com.ralderex.zhiyuusecase;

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

/**
 * 获取表现反馈列表Usecase
 */
public class GetCommentListUsecase extends UrlBaseUsecase{
	private Context context;
	private int requestId;
	private UseCaseListener useCaseListener;
	private int nwId;
	private int studentId;
	private int type;

	public GetCommentListUsecase(Context context, int nwId, int studentId, int type) {
		this.context = context;
		this.nwId = nwId;
		this.studentId = studentId;
		this.type = type;
	}

	public void addListener(UseCaseListener useCaseListener) {
		this.useCaseListener = useCaseListener;
	}

	public void setRequestId(int requestId) {
		this.requestId = requestId;
	}

	@Override
	public String getUrl() {
		return "https://www.school-platform.example/zhiyu-baseplatform-web/parentApp";
	}

	@Override
	public String packageProtocol() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("method", "user.getCommentList");
		map.put("v", "2.0");
		// The ints become strings by concatenation, so a studentId of 42 is sent as "42", matching
		// the String values the map holds.
		map.put("nwId", "" + nwId);
		map.put("studentId", "" + studentId);
		map.put("type", "" + type);
		// The sign entry is added only after signing, so the signature covers method, v, nwId,
		// studentId and type but not itself.
		String sign = RopUtils.sign(map, secret);
		map.put("sign", sign);
		Log.e("表现反馈列表","参数="+RopUtils.getParams(map));
		return RopUtils.getParams(map);
	}

	@Override
	public JSONObject jsonObject() {
		return null;
	}

	@Override
	public boolean parseProtocol(String strResponse) {
		Log.e("表现反馈列表解析：", "===参数===" + strResponse);
		if (strResponse != null) {
			try {
				JSONObject _joResult = new JSONObject(strResponse);
				// A reply with no numeric code throws JSONException and lands in the generic
				// failure branch.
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
		// Every path that completes returns false; the outcome reaches callers only through the
		// listener.
		return false;
	}
}
