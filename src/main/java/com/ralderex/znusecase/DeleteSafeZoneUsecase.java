/*
 * Builds a signed form request that deletes one safe zone of a student's device, and reports the
 * server's reply to a listener. The constructor stores the fields. packageProtocol adds the method
 * name and version, signs the map with the inherited secret, logs a copy without the password and
 * returns the encoded parameters. jsonObject returns null. parseProtocol maps code 0 to onSuccess,
 * 9 to one onFailed per sub-error and other codes to onFailed with "msg". Null or unparseable
 * replies get a generic failure.
 */
package com.ralderex.znusecase;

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
 * 类描述：删除安全区域
 */
public class DeleteSafeZoneUsecase extends UrlBaseUsecase {

    private Context context;

    private String action;
    private String deviceId;
    private int id;
    private String parentName;
    private String parentPassword;
    private int studentId;

    /**
     * Stores the arguments unchecked. A null string becomes a null map value in packageProtocol.
     */
    public DeleteSafeZoneUsecase(Context context, String action, String deviceId, int id, String parentName, String parentPassword, int studentId) {
        this.context = context;
        this.action = action;
        this.deviceId = deviceId;
        this.id = id;
        this.parentName = parentName;
        this.parentPassword = parentPassword;
        this.studentId = studentId;
    }

    private UseCaseListener useCaseListener;
    /**
     * One listener slot. A later call replaces it, and without one every outcome is dropped.
     */
    public void addListener(UseCaseListener useCaseListener) {
        this.useCaseListener = useCaseListener;
    }
    private int requestId;
    /**
     * Passed back in each callback. It stays 0 unless set.
     */
    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    @Override
    public String getUrl() {
        return "https://server.example/smart-wearable-web/parentApp/zn";
    }

    @Override
    public String packageProtocol() {
        Map<String, String> params = new HashMap<>();
        params.put("method", "user.deleteSafeZone");
        params.put("v", "2.0");

        params.put("action", action);
        params.put("deviceId", deviceId);
        // Integer fields become decimal strings; for example, id 7 becomes "7".
        params.put("id", id+"");
        params.put("parentName", parentName);
        params.put("parentPassword", parentPassword);
        params.put("studentId", studentId+"");

        // The signature is computed over all entries above, including parentPassword. "sign" is
        // put only afterwards and so is not part of its own input.
        String sign = RopUtils.sign(params, secret);
        params.put("sign", sign);
        // 日志中不输出密码
        Map<String, String> logged = new HashMap<>(params);
        // Removing the key from this separate copy keeps the password in params and in the
        // returned string.
        logged.remove("parentPassword");
        Log.e("删除安全区域", "参数="+RopUtils.getParams(logged));
        return  RopUtils.getParams(params);
    }

    @Override
    public boolean parseProtocol(String strResponse) {
        Log.e("删除安全区域解析：", "===参数===" + strResponse);
        if(strResponse!=null){
            try {
                JSONObject _joResult = new JSONObject(strResponse);
                // A reply without a readable "code", or text that is not JSON, throws and ends in
                // the generic failure.
                int _code = _joResult.getInt("code");
                if (_code == 0) {//成功
                    if(useCaseListener!=null){
                        useCaseListener.onSuccess(strResponse, requestId);
                    }
                } else if (_code==9) {
                    // Each sub-error gets its own onFailed call, so one reply can yield several
                    // failures, or none for an empty array.
                    JSONArray subErrors = _joResult.getJSONArray("subErrors");
                    for (int i = 0;i<subErrors.length();i++){
                        JSONObject object = subErrors.getJSONObject(i);
                        String message = object.getString("message");
                        if(useCaseListener!=null){
                            useCaseListener.onFailed(message, requestId);
                        }
                    }
                }else {
                    String msg = _joResult.getString("msg");
                    if(useCaseListener!=null){
                        useCaseListener.onFailed(msg, requestId);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if(useCaseListener!=null){
                    useCaseListener.onFailed("网络请求失败！", requestId);
                }
            }
        } else {
            if(useCaseListener!=null){
                useCaseListener.onFailed("网络请求失败！", requestId);
            }
        }
        // The outcome is delivered only via the listener. The return is false on every path that
        // completes.
        return false;
    }

    @Override
    public JSONObject jsonObject() {
        return null;
    }
}
