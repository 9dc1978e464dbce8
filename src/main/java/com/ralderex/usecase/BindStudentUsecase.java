/*
 * Builds the "user.bindStudent" request from a device id, a number and an int id, and reports the
 * parsed reply to a single listener. packageProtocol signs the three values with the method name
 * and version, logs the encoded form, and returns it. parseProtocol sends code 0 replies to
 * onSuccess as raw text, code 9 sub-errors one by one to onFailed, and other codes' "msg" to
 * onFailed. Set the listener and request id before the reply arrives.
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

/**
 * Description : 绑定学生
 */
public class BindStudentUsecase extends UrlBaseUsecase {

    private Context context;
    private UseCaseListener useCaseListener;

    private String deviceId,number;
    /**
     * tbscmpId is sent as its decimal string, for example 7 becomes "7". requestId is 0 until
     * setRequestId is called.
     */
    private int tbscmpId,requestId;

    public BindStudentUsecase(Context context, String deviceId,String number,int tbscmpId) {
        this.context = context;
        this.deviceId = deviceId;
        this.number = number;
        this.tbscmpId = tbscmpId;

    }

    /**
     * The listener is replaced rather than added to, so only the last one registered gets
     * callbacks.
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
        params.put("method", "user.bindStudent");
        params.put("v", "2.0");
        params.put("deviceId", deviceId);
        params.put("number", number);
        params.put("tbscmpId", tbscmpId + "");
        // The signature is taken before "sign" is put in the map, so every other key must already
        // be present at this point.
        String sign = RopUtils.sign(params, secret);
        params.put("sign", sign);
        // getParams is run twice, once for this log line and once for the return value, on the
        // same map, so what is logged matches what is returned.
        Log.e("学生绑定请求", "参数=" +
                RopUtils.getParams(params));
        return RopUtils.getParams(params);
    }

    @Override
    public boolean parseProtocol(String strResponse) {
        Log.e("学生绑定请求解析：", "===参数===" + strResponse);
        if (strResponse != null) {
            try {
                JSONObject jObjRsp = new JSONObject(strResponse);
                int code = jObjRsp.getInt("code");
                if (code == 0) {
                    if (useCaseListener != null) {
                        // onSuccess gets the whole raw reply text, not a parsed object, so callers
                        // parse the payload themselves.
                        useCaseListener.onSuccess(strResponse, requestId);
                    }
                } else if (code == 9) {
                    // Each sub-error causes a separate onFailed call; an empty array gives no
                    // callback at all.
                    JSONArray array = jObjRsp.getJSONArray("subErrors");
                    for (int a = 0; a < array.length(); a++) {
                        JSONObject obj = array.getJSONObject(a);
                        String msg = obj.getString("message");
                        if (useCaseListener != null){
                            useCaseListener.onFailed(msg, requestId);
                        }
                    }
                } else {
                    // A reply whose code is neither 0 nor 9 and that has no "msg" throws here and
                    // falls into the catch below.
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
