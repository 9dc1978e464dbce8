/*
 * Sends a signed user.unbind request with version 1.0 that carries only a device id and a code,
 * with no parent credentials, and reports the reply to a listener. packageProtocol signs and
 * encodes the two fields with the method and version. parseProtocol turns the reply code into
 * success or failure callbacks tagged with the id from setRequestId.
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

public class UnbindUsecase extends UrlBaseUsecase {
	
	private Context context;
	private UseCaseListener useCaseListener;
	
	private int requestId;
	private String deviceId;
	/**
	 * The local int named code in parseProtocol hides this field; inside that method, code means
	 * the reply's status.
	 */
	private String code;
	
	public UnbindUsecase(Context context,String deviceId,String code) {
		this.context = context;
		this.deviceId = deviceId;
		this.code = code;
	}
	
	/**
	 * Holds one listener; a later call replaces the earlier one.
	 */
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
		Map<String, String> paramsMap = new HashMap<String, String>();
		
		paramsMap.put("method", "user.unbind");//API接口名  
		// This request uses version 1.0, where the other requests here send 2.0.
		paramsMap.put("v", "1.0");//API版本号  
		
		paramsMap.put("deviceId", deviceId);
		paramsMap.put("code", code);//0-家长解绑手表； 1-取消关注； 
		
		
		// Only deviceId, code, method and version are in the map when the signature is taken.
		String sign = RopUtils.sign(paramsMap,secret);
		paramsMap.put("sign",sign);
		//请求参数 
		Log.e("取消关注请求", "参数="+RopUtils.getParams(paramsMap));
		return RopUtils.getParams(paramsMap);
	}

	@Override
	public boolean parseProtocol(String strResponse) {
		Log.e("取消关注请求解析：", "===参数==="+strResponse);
		if (strResponse != null) {
			try {
				JSONObject _joResult = new JSONObject(strResponse);
				// This local shadows the request field code.
				int code = _joResult.getInt("code");
				if(0 == code){//成功
					if (useCaseListener != null) {
						useCaseListener.onSuccess(strResponse, requestId);
					}
				}else if(9 == code){//调用组件抛异常
					// Each sub-error triggers a separate onFailed; none fire for an empty array.
					JSONArray jsonArray = _joResult.getJSONArray("subErrors");
					String subErrors = "";
					for(int i=0;i<jsonArray.length();i++){
						JSONObject subObject = jsonArray.getJSONObject(i);
						subErrors = subObject.getString("message");
						
						if (useCaseListener != null) {
							useCaseListener.onFailed(subErrors, requestId);
						}
					}
					
				}else{//顶层业务异常错误
					String msg = _joResult.getString("msg");
					if (useCaseListener != null) {
						useCaseListener.onFailed(msg, requestId);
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
		// Always false; the listener carries the result.
		return false;
	}

}
