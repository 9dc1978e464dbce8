/*
 * Sends the "user.setTimeFormat" call for one device. The constructor turns the int device and
 * parent ids into strings and loads the password kept under "password" in the private "password"
 * preferences, hashing it with MD5Util. packageProtocol signs these values with the format and
 * student id. parseProtocol turns the JSON reply into listener callbacks: code 0 succeeds, code 9
 * gives one failure per sub-error, and other codes give "msg".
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

/**
 * Description : 设置设备时间格式
 */
public class SetTimeFormatUsecase extends UrlBaseUsecase {
    private Context context;
    private UseCaseListener useCaseListener;

    /**
     * deviceId and parentName are held as strings even though the constructor takes ints, because
     * the request parameters are sent as strings.
     */
    private String deviceId, format, parentName,parentPassword;
    private int studentId, requestId;


    public SetTimeFormatUsecase(Context context, int deviceId, String format, int parentId, int studentId) {
        this.context = context;
        // Appending to an empty string gives the decimal form, so a device id of 42 is sent as
        // "42".
        this.deviceId = deviceId + "";
        this.format = format;
        // The "parentName" parameter carries the parent id, for example 15 becomes "15".
        this.parentName = parentId + "";
        // The callers give no password: it is the one stored at login, sent as MD5 like the
        // other signed forms.
        this.parentPassword = MD5Util.string2MD5(context.getSharedPreferences("password", Context.MODE_PRIVATE)
                .getString("password", ""));
        // studentId stays an int here and is converted only when the form is built.
        this.studentId = studentId;
    }

    /**
     * Only one listener is kept, and without one the parsed outcome is dropped.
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
        Map<String, String> params = new HashMap<>();
        params.put("method", "user.setTimeFormat");
        params.put("v", "2.0");
        params.put("deviceId", deviceId);
        params.put("format", format);
        params.put("parentName", parentName);
        params.put("parentPassword", parentPassword);
        params.put("studentId", studentId + "");
        // The stored hash, rather than the raw password, goes into both the signed input and the
        // sent form, and "sign" is added only after signing.
        String sign = RopUtils.sign(params, secret);
        params.put("sign", sign);
        return RopUtils.getParams(params);
    }

    @Override
    public boolean parseProtocol(String strResponse) {
        Log.e(" 设备时间格式请求解析：", "===参数===" + strResponse);
        if (strResponse != null) {
            try {
                JSONObject jObjRsp = new JSONObject(strResponse);
                int code = jObjRsp.getInt("code");
                if (code == 0) {
                    if (useCaseListener != null) {
                        useCaseListener.onSuccess(strResponse, requestId);
                    }
                } else if (code == 9) {
                    // Each entry in "subErrors" triggers its own onFailed call with the same
                    // requestId.
                    JSONArray array = jObjRsp.getJSONArray("subErrors");
                    for (int a = 0; a < array.length(); a++) {
                        JSONObject obj = array.getJSONObject(a);
                        String msg = obj.getString("message");
                        if (useCaseListener != null){
                            useCaseListener.onFailed(msg, requestId);
                        }
                    }
                } else {
                    // A reply whose code is neither 0 nor 9 and that has no "msg" falls into the
                    // catch with the fixed text.
                    String msg = jObjRsp.getString("msg");
                    if (useCaseListener != null){
                        useCaseListener.onFailed(msg, requestId);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (useCaseListener != null){
                    useCaseListener.onFailed("网络请求失败！", requestId);
                }
            }
        } else {
            if (useCaseListener != null){
                useCaseListener.onFailed("网络请求失败！", requestId);
            }
        }
        // false is returned on every path.
        return false;
    }
}
