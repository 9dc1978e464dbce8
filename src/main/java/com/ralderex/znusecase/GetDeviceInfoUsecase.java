/*
 * Asks the server for one device's details, using integer device, parent and student ids, and
 * reports the JSON reply to a listener. The constructor fixes the three ids, and jsonObject places
 * them in the body. parseProtocol passes either the full response text to onSuccess or failure
 * messages to onFailed, each tagged with the request id.
 */
package com.ralderex.znusecase;

import android.content.Context;
import android.util.Log;

import com.ralderex.url.UrlBaseUsecase;
import com.ralderex.url.UseCaseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDeviceInfoUsecase extends UrlBaseUsecase {

    private Context context;
    private UseCaseListener useCaseListener;
    /**
     * Returned with every callback; it is 0 unless setRequestId was called.
     */
    private int requestId;
    /**
     * An integer here, so the body carries deviceId as a JSON number.
     */
    private int deviceId;
    private int studentId;
    private int parentId;
    public GetDeviceInfoUsecase(Context context,int deviceId,int parentId,int studentId){
        this.context = context;
        this.deviceId = deviceId;
        this.parentId = parentId;
        this.studentId = studentId;
    }

    /**
     * Holds one listener at a time; a null listener means every outcome is discarded.
     */
    public void addListener(UseCaseListener useCaseListener){
        this.useCaseListener = useCaseListener;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    @Override
    public String getUrl() {
        return "https://www.api-host.example/smart-wearable-web/parentApp/zn/getDeviceInfo";
    }

    @Override
    public JSONObject jsonObject() {
        // A new object is built on each call from the fields, which do not change after
        // construction.
        JSONObject obj = new JSONObject();
        try {
            obj.put("deviceId",deviceId);
            obj.put("parentId",parentId);
            obj.put("studentId",studentId);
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
        // Logs the raw reply at error level ahead of the null check.
        Log.e(" 获取设备信息解析：","===参数==="+strResponse);
        // code 0: success; code 9: errors listed in subErrors; otherwise the error is in msg
        if (strResponse != null) {
            try {
                JSONObject _joResult = new JSONObject(strResponse);
                // A missing or non-numeric code raises JSONException, handled by the catch with
                // the fixed message.
                int code = _joResult.getInt("code");
                if (code == 0) {
                    if (useCaseListener != null) {
                        useCaseListener.onSuccess(strResponse, requestId);
                    }
                } else if (code == 9) {
                    // The loop makes one onFailed call per sub-error, so a reply with two entries
                    // reports two messages.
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
                // Also reached when a sub-error lacks message, after callbacks for any earlier
                // entries.
                e.printStackTrace();
                if (useCaseListener != null) {
                    useCaseListener.onFailed("网络请求失败！", requestId);
                }
            }
        } else {
            // A null reply produces the same message as a parse failure.
            if (useCaseListener != null) {
                useCaseListener.onFailed("网络请求失败！", requestId);
            }
        }
        // The method returns false regardless of outcome.
        return false;
    }
}
