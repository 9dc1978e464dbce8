/*
 * Sends a signed user.startRecord request naming a device, a recording length in seconds, a parent
 * and a student, and reports the reply to a listener. Unlike the other requests, the constructor
 * takes numeric ids, converts them to text, and fills the password from local storage instead of
 * taking it as an argument. packageProtocol signs and encodes the fields. parseProtocol turns the
 * reply code into callbacks tagged with the id from setRequestId.
 */
package com.ralderex.znusecase;

import android.content.Context;
import android.util.Log;

import com.ralderex.url.UrlBaseUsecase;
import com.ralderex.url.UseCaseListener;
import com.ralderex.utils.MD5Util;
import com.ralderex.utils.RopUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartRecordUsecase extends UrlBaseUsecase {
	
	private Context context;
	private UseCaseListener useCaseListener;
	
	private int requestId;
	
	private String deviceId;//    Y 	设备id
	private int len;//    Y 	录音秒数
	private String parentName;//    Y 	家长账号
	private String parentPassword;//    Y 	登陆密码
	private int studentId;//    Y 	学生id
	
	/**
	 * The numeric parentId fills the parentName field, e.g. 57 is sent as parentName "57". A null
	 * context throws NullPointerException here, because it is read during construction.
	 */
	public StartRecordUsecase(Context context,int deviceId,int parentId,int studentId,int len) {
		this.context = context;
		// Stored as text so that packageProtocol can put it into the map directly.
		this.deviceId = deviceId + "";
		this.len = len;
		this.parentName = parentId + "";
		// The callers give no password: it is the one stored at login, sent as MD5 like the
		// other signed forms.
		this.parentPassword = MD5Util.string2MD5(context.getSharedPreferences("password", Context.MODE_PRIVATE)
				.getString("password", ""));
		// The stored password falls back to the empty string when nothing is saved under that key.
		this.studentId = studentId;
	}
	
	/**
	 * Holds one listener; a later call replaces the earlier one.
	 */
	public void addListener(UseCaseListener useCaseListener) {
		this.useCaseListener = useCaseListener;
	}
	
	/**
	 * Passed back in callbacks; 0 if never set.
	 */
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
		
		paramsMap.put("method", "user.startRecord");//API接口名  
		paramsMap.put("v", "2.0");//API版本号  
		
		paramsMap.put("deviceId", deviceId);
		// The length goes out as decimal text, e.g. 15 becomes "15".
		paramsMap.put("len", ""+len);
		paramsMap.put("parentName", parentName);
		paramsMap.put("parentPassword", parentPassword);
		paramsMap.put("studentId", ""+studentId);
		
		// The signature covers the map as it stands here, including the hashed password.
		String sign = RopUtils.sign(paramsMap,secret);
		paramsMap.put("sign",sign);
		//请求参数（日志中不含密码）
		Map<String, String> logMap = new HashMap<String, String>(paramsMap);
		// The hashed password is left out of the logged copy only; the returned body keeps it.
		logMap.remove("parentPassword");
		Log.e(" 远程监听", "参数="+RopUtils.getParams(logMap));
		return RopUtils.getParams(paramsMap);
	}

	@Override
	public boolean parseProtocol(String strResponse) {
		Log.e(" 远程监听解析：", "===参数==="+strResponse);
		if (strResponse != null) {
			try {
				JSONObject _joResult = new JSONObject(strResponse);
				// A reply without an integer code throws and is reported as the generic failure.
				int code = _joResult.getInt("code");
				if(0 == code){//成功
					if (useCaseListener != null) {
						useCaseListener.onSuccess(strResponse, requestId);
					}
				}else if(9 == code){//调用组件抛异常
					// Each sub-error calls onFailed separately; if a later entry throws, the catch
					// adds the generic failure after the earlier messages.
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
		// Always false; outcomes are delivered only through the listener.
		return false;
	}

}
