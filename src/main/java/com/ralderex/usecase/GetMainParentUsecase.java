/*
 * Sends user.getMainParent, version 1.0, for one deviceId as a signed parameter string, and relays
 * the server's JSON reply to a UseCaseListener. The listener and requestId are read only inside
 * parseProtocol, so both should be set before it runs. With no listener, every outcome is dropped
 * without notice.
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
 * 获取主家长账号 user.getMainParent
 */
public class GetMainParentUsecase extends UrlBaseUsecase {
    private Context context;

    private UseCaseListener useCaseListener;
    private int requestId;
    /**
     * Sent as the deviceId parameter exactly as passed to the constructor, with no conversion.
     */
    private String deviceId;

    public GetMainParentUsecase(Context context,String deviceId) {
        this.context = context;
        this.deviceId=deviceId;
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
        // The three entries are signed first, and sign is added as a fourth only after
        // RopUtils.sign returns. getParams is then called on the full map, both for the log line
        // and for the return value.
        Map<String, String> _mapParam = new HashMap<>();
        _mapParam.put("method", "user.getMainParent");
        _mapParam.put("v", "1.0");
        _mapParam.put("deviceId", deviceId);
        //用RopUtils对参数进行签名
        String _strSign = RopUtils.sign(_mapParam, secret);
        //把sign添加进param中
        _mapParam.put("sign", _strSign);
        Log.e("获取主账号", "参数=" + RopUtils.getParams(_mapParam));
        return RopUtils.getParams(_mapParam);
    }

    @Override
    public boolean parseProtocol(String strResponse) {
        Log.e("获取主账号解析：", "===参数===" + strResponse);
        if (strResponse != null) {
            try {
                JSONObject _joResult = new JSONObject(strResponse);
                // A missing or non-numeric code throws JSONException and falls to the catch, which
                // gives the generic failure text.
                int code = _joResult.getInt("code");

                if (code == 0) {
                    if (useCaseListener != null) {
                        useCaseListener.onSuccess(strResponse, requestId);
                    }
                } else if (code == 9) {
                    // getJSONArray throws if subErrors is absent, so a code-9 reply without it
                    // becomes one generic failure. Otherwise each message triggers its own
                    // onFailed call.
                    JSONArray array = _joResult.getJSONArray("subErrors");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        String msg = obj.getString("message");
                        if (useCaseListener != null) {
                            useCaseListener.onFailed(msg, requestId);
                        }
                    }
                } else {
                    // Any other nonzero code, e.g. 1, reports the top-level msg text instead.
                    String error = _joResult.getString("msg");
                    if (useCaseListener != null) {
                        useCaseListener.onFailed(error, requestId);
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
        return false;
    }
}
