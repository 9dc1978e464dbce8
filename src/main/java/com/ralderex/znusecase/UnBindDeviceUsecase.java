/*
 * Sends a request to unbind a device from a parent and student, and converts the server reply into
 * listener callbacks. The constructor takes the device, parent and student ids, and jsonObject
 * sends all three as numbers; packageProtocol returns an empty string. parseProtocol calls
 * onSuccess with the raw reply when code is 0, and otherwise calls onFailed with subErrors
 * messages, msg or a fixed text. addListener and setRequestId must come before parsing, since
 * parseProtocol reads both.
 */
package com.ralderex.znusecase;

import android.content.Context;
import android.util.Log;

import com.ralderex.url.UrlBaseUsecase;
import com.ralderex.url.UseCaseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnBindDeviceUsecase extends UrlBaseUsecase {
    private UseCaseListener useCaseListener;
    private Context context;
    /**
     * Echoed in every callback; 0 unless setRequestId is called.
     */
    private int requestId;
    private int deviceId;
    private int parentId;//家长ID
    private int studentId;//学生ID

    public UnBindDeviceUsecase(Context context,int deviceId, int parentId, int studentId) {
        this.context = context;
        this.deviceId = deviceId;
        this.parentId = parentId;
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
        return "https://www.smartwatch.example/smart-wearable-web/parentApp/zn/deviceUnbind";
    }

    @Override
    public JSONObject jsonObject() {
        JSONObject obj = new JSONObject();
        try {
            // The body carries three int ids; on JSONException it is returned as far as it was
            // built.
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
        Log.e("解绑/解联设备请求解析：","===参数==="+strResponse);
        if (strResponse != null) {
            try {
                JSONObject _joResult = new JSONObject(strResponse);
                // A missing code key raises JSONException, and the catch reports the generic
                // message.
                int code = _joResult.getInt("code");
                if (code == 0) {
                    if (useCaseListener != null) {
                        useCaseListener.onSuccess(strResponse, requestId);
                    }
                } else if (code == 9) {
                    // Every subErrors entry leads to its own onFailed. For example, one entry
                    // gives one call, three give three, and none gives no callback.
                    JSONArray array = _joResult.getJSONArray("subErrors");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        String message = obj.getString("message");
                        if (useCaseListener != null) {
                            useCaseListener.onFailed(message, requestId);
                        }
                    }
                }  else {
                    // Codes other than 0 and 9 report the server's msg text; if it is absent, the
                    // catch takes over.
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
                // The null-reply case reports the same text as a parse failure.
                useCaseListener.onFailed("网络请求失败！", requestId);
            }
        }
        // Returns false on every path, leaving the listener to carry the result.
        return false;
    }
}
