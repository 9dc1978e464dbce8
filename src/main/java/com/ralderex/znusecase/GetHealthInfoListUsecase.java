/*
 * Requests the list of health alerts for a single device, identified only by an integer device id,
 * and passes the server's JSON reply to a listener. jsonObject puts that id into the body.
 * parseProtocol sends the whole response text to onSuccess or failure messages to onFailed, each
 * tagged with the request id.
 */
package com.ralderex.znusecase;

import android.content.Context;
import android.util.Log;

import com.ralderex.url.UrlBaseUsecase;
import com.ralderex.url.UseCaseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetHealthInfoListUsecase extends UrlBaseUsecase {

    private Context context;
    private UseCaseListener useCaseListener;
    /**
     * Returned with every callback, and 0 unless setRequestId is called.
     */
    private int requestId;
    private int deviceId;
    public GetHealthInfoListUsecase(Context context,int deviceId){
        this.context = context;
        this.deviceId = deviceId;
    }

    /**
     * A second call replaces the earlier listener; with none set, outcomes are lost.
     */
    public void addListener(UseCaseListener useCaseListener){
        this.useCaseListener = useCaseListener;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    @Override
    public String getUrl() {
        return "https://www.api-host.example/smart-wearable-web/parentApp/zn/getHealthAlertList";
    }

    @Override
    public JSONObject jsonObject() {
        // The body holds only deviceId, with no parent or student id, unlike the location and
        // device-info requests.
        JSONObject obj = new JSONObject();
        try {
            obj.put("deviceId",deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    public String packageProtocol() {
        return "";
    }

    @Override
    public boolean parseProtocol(String strResponse) {
        // The reply is logged before it is checked for null.
        Log.e("健康提醒列表解析：","===参数==="+strResponse);
        // code 0: success; code 9: errors listed in subErrors; otherwise the error is in msg
        if (strResponse != null) {
            try {
                JSONObject _joResult = new JSONObject(strResponse);
                // getInt throws if code is missing or not numeric, which leads to the catch and
                // the fixed message.
                int code = _joResult.getInt("code");
                if (code == 0) {
                    if (useCaseListener != null) {
                        useCaseListener.onSuccess(strResponse, requestId);
                    }
                } else if (code == 9) {
                    // One onFailed call is made per entry, so the listener may hear several
                    // failures for one reply.
                    JSONArray array = _joResult.getJSONArray("subErrors");
                    for (int i = 0; i < array.length(); i++) {
                        String msg = array.getJSONObject(i).getString("message");
                        if (useCaseListener != null) {
                            useCaseListener.onFailed(msg, requestId);
                        }
                    }
                } else {
                    String error = _joResult.getString("msg");
                    if (useCaseListener != null) {
                        useCaseListener.onFailed(error, requestId);
                    }
                }
            } catch (JSONException e) {
                // Also reached for a missing subErrors, message or msg key, after any sub-error
                // callbacks that have already fired.
                e.printStackTrace();
                if (useCaseListener != null) {
                    useCaseListener.onFailed("网络请求失败！", requestId);
                }
            }
        } else {
            // A null reply gives the same message as an unparseable one.
            if (useCaseListener != null) {
                useCaseListener.onFailed("网络请求失败！", requestId);
            }
        }
        // Every path returns false; the listener is the only channel for the result.
        return false;
    }
}
