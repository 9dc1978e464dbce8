/*
 * Requests the location history of one device on a given date and reports the server's JSON reply
 * through a listener. The constructor turns the numeric ids into text and loads the password
 * stored at login. packageProtocol signs these values with the method name and version; the logged
 * copy leaves the password out. parseProtocol maps the reply to success, one failure per
 * sub-error, or one general failure. It reads the listener and request id when it runs.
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
 * 类描述：设备地址记录
 */
public class GetGPSHistoryUsecase  extends UrlBaseUsecase {

    private Context context;

    private UseCaseListener useCaseListener;

    private int requestId;

    private String deviceId;
    /**
     * Holds the parent id as text, not a name, and is sent under the parentName key.
     */
    private String parentName;
    private String parentPassword;
    private String searchDate;
    private int studentId;

    /**
     * Needs a Context because the password is read from the "password" preferences at
     * construction. A password saved after this point is not picked up by this instance.
     */
    public GetGPSHistoryUsecase(Context context, int deviceId, int parentId, String searchDate, int studentId) {
        this.context = context;
        // deviceId 8 and parentId 21 are stored as "8" and "21", ready for the string map.
        this.deviceId = deviceId + "";
        this.parentName = parentId + "";
        // The callers give no password: it is the one stored at login, sent as MD5 like the
        // other signed forms.
        this.parentPassword = MD5Util.string2MD5(context.getSharedPreferences("password", Context.MODE_PRIVATE)
                .getString("password", ""));
        // Passed through exactly as the caller formats it; the date is not checked here.
        this.searchDate = searchDate;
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
        Map<String, String> params = new HashMap<>();
        params.put("method", "user.getGPSHistory");
        params.put("v", "2.0");
        params.put("deviceId", deviceId);
        params.put("parentName", parentName);
        params.put("parentPassword", parentPassword);
        params.put("searchDate", searchDate);
        params.put("studentId", studentId + "");

        // The signature covers the hashed password, the date and all ids, and is computed before
        // "sign" is added.
        String strSign = RopUtils.sign(params, secret);
        params.put("sign", strSign);

        // 日志中不输出密码
        Map<String, String> logParams = new HashMap<>(params);
        // Only the logging copy loses the password; the returned form still carries it.
        logParams.remove("parentPassword");
        Log.e( " 获取设备历史位置", "参数=" + RopUtils.getParams(logParams));
        return RopUtils.getParams(params);
    }

    @Override
    public boolean parseProtocol(String strResponse) {
        Log.e( " 获取设备历史位置解析：", "===参数===" + strResponse);
        // A null reply is reported as a network failure.
        if(strResponse == null) {
            if (useCaseListener != null)
                useCaseListener.onFailed("网络请求失败！", requestId);
            return false;
        }
        try {
            JSONObject _joResult = new JSONObject(strResponse);
            int _nCode = _joResult.getInt("code");
            //响应正常
            if(_nCode == 0) {
                if (useCaseListener != null)
                    useCaseListener.onSuccess(strResponse, requestId);
            }
            else {
                // Under code 9, each subErrors entry fires its own onFailed with its message; an
                // empty array fires none.
                if(_nCode == 9) {
                    JSONArray _jsonArrExts = _joResult.getJSONArray("subErrors");
                    for(int _nIdx = 0; _nIdx < _jsonArrExts.length(); _nIdx++) {
                        JSONObject _joSubResult = _jsonArrExts.getJSONObject(_nIdx);
                        String _strMsg = _joSubResult.getString("message");

                        if (useCaseListener != null)
                            useCaseListener.onFailed(_strMsg, requestId);
                    }
                }
                //公共错误
                else {
                    String _strMsg = _joResult.getString("msg");
                    if (useCaseListener != null)
                        useCaseListener.onFailed(_strMsg, requestId);
                }
            }
        } catch (JSONException e) {
            // Non-JSON or a missing field falls back to the generic failure message. Sub-error
            // callbacks already sent are not undone.
            e.printStackTrace();
            if(useCaseListener != null)
                useCaseListener.onFailed("网络请求失败！", requestId);
        }
        // Always false; callers get the outcome only through the listener.
        return false;
    }

}
