/*
 * Builds a signed user.checkDeviceFollow request from eight values fixed at construction and turns
 * the JSON reply into listener callbacks. packageProtocol fills one map with those values, the
 * method name and the version, signs it with the inherited secret and serialises it through
 * RopUtils. parseProtocol reads the reply's code and reports success or failure messages. The
 * listener and request id sit in fields, so addListener and setRequestId must run before a reply
 * is parsed.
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

public class CheckDeviceFollowUsecase extends UrlBaseUsecase {

	private Context context;
	private UseCaseListener useCaseListener;
	/**
	 * Passed unchanged to every callback; stays 0 unless setRequestId is called.
	 */
	private int requestId;

	private int brandId;
	private String deviceId;
	private String familyRelation;
	private String mainAccount;
	private String parentName;
	private String parentPassword;
	private int studentId;
	private String verifyCode;
	
	public CheckDeviceFollowUsecase(Context context, int brandId,
			String deviceId, String familyRelation, String mainAccount,
			String parentName, String parentPassword, int studentId,
			String verifyCode) {
		this.context = context;
		this.brandId = brandId;
		this.deviceId = deviceId;
		this.familyRelation = familyRelation;
		this.mainAccount = mainAccount;
		this.parentName = parentName;
		this.parentPassword = parentPassword;
		this.studentId = studentId;
		this.verifyCode = verifyCode;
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
		map.put("method", "user.checkDeviceFollow");
		map.put("v", "2.0");
		map.put("brandId", brandId+"");
		map.put("deviceId", deviceId);
		map.put("familyRelation", familyRelation);
		map.put("mainAccount", mainAccount);
		map.put("parentName", parentName);
		map.put("parentPassword", parentPassword);
		map.put("studentId", studentId+"");
		map.put("verifyCode", verifyCode);
		// Signed before the sign entry is added, so the signature covers every other parameter but
		// not itself.
		String sign = RopUtils.sign(map, secret);
		map.put("sign", sign);
		// the password is kept out of the log
		Map<String, String> logged = new HashMap<String, String>(map);
		// Only the copy loses the entry, so the returned string still carries the password and the
		// same signature.
		logged.remove("parentPassword");
		Log.e("检验关联设备验证码请求", "参数="+ RopUtils.getParams(logged));
		return RopUtils.getParams(map);
	}

	@Override
	public boolean parseProtocol(String strResponse) {
		Log.e("检验关联设备验证码请求解析：", "===参数===" + strResponse);
		if (strResponse != null) {
			try {
				JSONObject _joResult = new JSONObject(strResponse);
				int code = _joResult.getInt("code");
				if(code==0) {
					if (useCaseListener != null) {
						useCaseListener.onSuccess(strResponse,requestId);
					}
				}else if(code==9){
					// Code 9 carries a subErrors array: each entry fires its own onFailed, so one
					// reply can fail several times, and an empty array fires nothing.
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
				// Also reached midway through the subErrors loop, for example when an entry lacks
				// message, so earlier onFailed calls are followed by this one.
				if (useCaseListener != null) {
					useCaseListener.onFailed("网络请求失败！",requestId);
				}
			}
		}else {
			if (useCaseListener != null) {
				useCaseListener.onFailed("网络请求失败！",requestId);
			}
		}
		return false;
	}

}
