/*
 * Sends a phone-number registration with a password and verification code, and reports the reply
 * through a UseCaseListener. The constructor fixes the values, jsonObject builds the request body,
 * and parseProtocol maps the reply to callbacks using the listener and request id set beforehand.
 * With no listener, every outcome is dropped.
 */
package com.ralderex.zhiyuusecase;

import android.content.Context;
import android.util.Log;

import com.ralderex.url.UrlBaseUsecase;
import com.ralderex.url.UseCaseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterTelUsecase extends UrlBaseUsecase {
	private Context context;
	private UseCaseListener useCaseListener;
	private int requestId;
	
	private String verifyCode;		//验证码
	private String registerTel;	//注册手机号
	private String password;	//密码
	
	/**
	 * The password comes before the phone number here, unlike the field order; swapped strings
	 * still compile.
	 */
	public RegisterTelUsecase(Context _context,String password,String registerTel,String verifyCode) {
		context=_context;
		this.password=password;
		this.registerTel=registerTel;
		this.verifyCode=verifyCode;
	}
	
	public void addListener(UseCaseListener _useCaseListener) {
		useCaseListener=_useCaseListener;
	}
	
	public void setRequestId(int _requestId) {
		requestId = _requestId;
	}
	
	@Override
	public String getUrl() {
		return "https://www.watch-platform.example/zhiyu-baseplatform-web/parentApp/telRegister";
	}

	@Override
	public JSONObject jsonObject() {
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.put("parentName", registerTel);
			jsonObject.put("parentPassword",password);
			jsonObject.put("verfyCode", verifyCode);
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
		Log.e(" 手机注册请求解析：", "===参数===" + strResponse);
		if (strResponse!=null) {
			try {
				JSONObject _joResult = new JSONObject(strResponse);
				// Code 0 hands the raw reply to onSuccess. Code 9 fires onFailed once per
				// subErrors entry, so two entries mean two calls and an empty array means none.
				// Any other code reports msg.
				int code = _joResult.getInt("code");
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
				// Unparseable JSON, or a missing code, subErrors or msg field, ends here as a
				// generic failure.
				e.printStackTrace();
				if (useCaseListener!=null) {
					useCaseListener.onFailed("网络请求失败！", requestId);
				}
			}
		} else {
			if (useCaseListener!=null) {
				useCaseListener.onFailed("网络连接超时！", requestId);
			}
		}
		// Returns false on every path; the outcome reaches callers only through the listener.
		return false;
	}

}
