/*
 * Fetches the zone list served by getSafeZone for a wearable device belonging to a student and
 * parent, from the smart-wearable service. deviceId, parentId and studentId are captured at
 * construction and sent as JSON numbers from jsonObject, while packageProtocol returns an empty
 * string. parseProtocol dispatches on the reply code and reports through the listener with the
 * request id.
 */
package com.ralderex.zhiyuusecase;

import android.content.Context;
import android.util.Log;

import com.ralderex.url.UrlBaseUsecase;
import com.ralderex.url.UseCaseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：
 * 获取安全区域列表
 */

public class GetSafeZoneUsecase extends UrlBaseUsecase {

    private UseCaseListener useCaseListener;
    private Context context;

    private int requestId;
    /**
     * An int here, unlike the String deviceId of the comment history request, so it is sent as a
     * JSON number.
     */
    private int deviceId;
    private int parentId;
    private int studentId;


    public GetSafeZoneUsecase(Context context, int deviceId, int parentId, int studentId) {
        this.context = context;
        this.deviceId = deviceId;
        this.parentId = parentId;
        this.studentId = studentId;
    }

    public void addListener(UseCaseListener listener) {
        this.useCaseListener = listener;
    }

    /**
     * Set this before the reply is parsed; parseProtocol reads the field at callback time, so a
     * later change would tag the callback with the new value.
     */
    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    @Override
    public String getUrl() {
        return "https://www.schoolplatform.example/smart-wearable-web/parentApp/zn/getSafeZone";
    }

    @Override
    public JSONObject jsonObject() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("deviceId", deviceId);
            jsonObject.put("parentId", parentId);
            jsonObject.put("studentId", studentId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Returned even if a put failed, so in that case the body may lack later keys.
        return jsonObject;
    }


    @Override
    public String packageProtocol() {

        return "";
    }

    @Override
    public boolean parseProtocol(String strResponse) {

        Log.e("获取安全区域列表解析：", "===参数===" + strResponse);
        if (strResponse != null){
            try {
                JSONObject jsonObject = new JSONObject(strResponse);
                int code = jsonObject.getInt("code");
                // Success is code 0 only; any other code, including a missing one, is a failure.
                if (code == 0){
                    if (useCaseListener != null){
                        useCaseListener.onSuccess(strResponse, requestId);
                    }
                }else if (code == 9){
                    //数据校验错误

                    JSONArray subErrors = jsonObject.getJSONArray("subErrors");

                    for (int i = 0; i < subErrors.length(); i++) {
                        JSONObject jsonObject1 = subErrors.getJSONObject(i);
                        String message = jsonObject1.getString("message");
                        if (useCaseListener != null){
                            useCaseListener.onFailed(message, requestId);
                        }
                    }

                }else {
                    // getString throws when msg is absent, sending control to the catch block's
                    // generic message.
                    String msg = jsonObject.getString("msg");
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

        }else {
            if (useCaseListener != null){
                useCaseListener.onFailed("网络请求失败！", requestId);
            }
        }

        // False on every path.
        return false;
    }
}
