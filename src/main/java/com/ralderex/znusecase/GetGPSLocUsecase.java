/*
 * Requests the latest position of a device for a given parent and student, and turns the server's
 * JSON reply into listener callbacks. The constructor stores three integer ids, and jsonObject
 * writes them into the body. parseProtocol reports success with the full response string or
 * failure with a message, tagged with the id from setRequestId.
 */
package com.ralderex.znusecase;

import android.content.Context;
import android.util.Log;

import com.ralderex.url.UrlBaseUsecase;
import com.ralderex.url.UseCaseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetGPSLocUsecase extends UrlBaseUsecase {

    private Context context;
    private UseCaseListener useCaseListener;
    /**
     * Echoed back in each callback; stays 0 unless set.
     */
    private int requestId;
    private int deviceId;
    private int parentId;
    private int studentId;
    public GetGPSLocUsecase(Context context,int deviceId,int parentId,int studentId){
        this.context = context;
        this.deviceId = deviceId;
        this.parentId = parentId;
        this.studentId = studentId;
    }

    /**
     * Only the most recently added listener is called; without one, replies are parsed and
     * dropped.
     */
    public void addListener(UseCaseListener useCaseListener){
        this.useCaseListener = useCaseListener;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    @Override
    public String getUrl() {
        return "https://www.api-host.example/smart-wearable-web/parentApp/zn/getGPSLoc";
    }

    @Override
    public String packageProtocol() {
        return "";
    }

    @Override
    public boolean parseProtocol(String strResponse) {
        // The raw reply is logged before any check, so a null reply is logged as the text null.
        Log.e(" 获取设备最新位置解析：","===参数==="+strResponse);
        // code 0: success; code 9: errors listed in subErrors; otherwise the error is in msg
        if (strResponse != null) {
            try {
                JSONObject _joResult = new JSONObject(strResponse);
                // Throws JSONException when code is absent or not numeric, which sends control to
                // the catch and its fixed message.
                int code = _joResult.getInt("code");
                if (code == 0) {
                    if (useCaseListener != null) {
                        useCaseListener.onSuccess(strResponse, requestId);
                    }
                } else if (code == 9) {
                    // Every subErrors entry yields its own onFailed call; an empty array yields
                    // none.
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
                // Covers non-JSON replies and a missing subErrors, message or msg key, which may
                // come after some sub-error callbacks have already been made.
                e.printStackTrace();
                if (useCaseListener != null) {
                    useCaseListener.onFailed("网络请求失败！", requestId);
                }
            }
        } else {
            // A null reply is reported with the same message as a parse failure.
            if (useCaseListener != null) {
                useCaseListener.onFailed("网络请求失败！", requestId);
            }
        }
        // False is returned in every case; results go only to the listener.
        return false;
    }

    @Override
    public JSONObject jsonObject() {
        // Builds a new body on each call, with the studentId, parentId and deviceId fields as JSON
        // numbers.
        JSONObject obj = new JSONObject();
        try {
            obj.put("studentId",studentId);
            obj.put("parentId",parentId);
            obj.put("deviceId",deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
