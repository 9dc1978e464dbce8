/*
 * Builds a signed user.deviceBind request carrying bind type, brand, device id, device password,
 * QR code, parent credentials and student id, and turns the JSON reply into listener callbacks.
 * packageProtocol fills and signs one map with the inherited secret, logs a copy without either
 * password and returns the full serialised map. parseProtocol branches on the reply's code. The
 * listener and request id are read from fields at callback time.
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

public class DeviceBindUsecase extends UrlBaseUsecase {

	private Context context;
	/**
	 * One listener slot: a later addListener overwrites it, and with none set, replies produce no
	 * callback.
	 */
	private UseCaseListener useCaseListener;
	private int requestId;

	private String bindType;
	private int brandId;
	private String deviceId;
	private String devicePassword;
	private String deviceQrcode;
	private String parentName;
	private String parentPassword;
	private int studentId;
	
	public DeviceBindUsecase(Context context, String bindType, int brandId,
			String deviceId, String devicePassword, String deviceQrcode,
			String parentName, String parentPassword, int studentId) {
		this.context = context;
		this.bindType = bindType;
		this.brandId = brandId;
		this.deviceId = deviceId;
		this.devicePassword = devicePassword;
		this.deviceQrcode = deviceQrcode;
		this.parentName = parentName;
		this.parentPassword = parentPassword;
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
		map.put("method", "user.deviceBind");
		map.put("v", "2.0");
		map.put("bindType", bindType);
		// brandId and studentId go out as decimal strings, so 3 becomes "3".
		map.put("brandId", brandId+"");
		map.put("deviceId", deviceId);
		map.put("devicePassword", devicePassword);
		map.put("deviceQrcode", deviceQrcode);
		map.put("parentName", parentName);
		map.put("parentPassword", parentPassword);
		map.put("studentId", studentId+"");
		// Computed over all eight field parameters plus method and v; sign is added only
		// afterwards.
		String sign = RopUtils.sign(map, secret);
		map.put("sign", sign);
		// the passwords are kept out of the log
		Map<String, String> logged = new HashMap<String, String>(map);
		// Both removals touch only the copy; the returned request still holds both passwords and
		// the signature made over them.
		logged.remove("devicePassword");
		logged.remove("parentPassword");
		Log.e(" 设备绑定", "参数="+ RopUtils.getParams(logged));
		return RopUtils.getParams(map);
	}

	@Override
	public boolean parseProtocol(String strResponse) {
		Log.e(" 设备绑定解析：", "===参数===" + strResponse);
		if (strResponse != null) {
			try {
				JSONObject _joResult = new JSONObject(strResponse);
				// Because code is read first, a reply without it fails as a JSONException before
				// any branch runs.
				int code = _joResult.getInt("code");
				if(code==0) {
					if (useCaseListener != null) {
						useCaseListener.onSuccess(strResponse,requestId);
					}
				}else if(code==9){
					JSONArray array = _joResult.getJSONArray("subErrors");
					// One onFailed per sub-error: a reply with two entries calls the listener
					// twice with the same request id.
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
		// Always false, on success as well as on failure.
		return false;
	}

}
