/*
 * Sends an update to a device's whitelist together with the parent and student ids, and turns the
 * server's JSON reply into listener callbacks. The constructor takes the whitelist data as a
 * ready-made string, and jsonObject copies it and the ids into the body unchanged. parseProtocol
 * gives the listener either the full response text on success or one or more failure messages,
 * each tagged with the id set through setRequestId.
 */
package com.ralderex.znusecase;

import android.content.Context;
import android.util.Log;

import com.ralderex.url.UrlBaseUsecase;
import com.ralderex.url.UseCaseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditWhiteListMultiUsecase extends UrlBaseUsecase {

    private Context context;
    private UseCaseListener useCaseListener;
    /**
     * Echoed in each callback and left at 0 unless setRequestId is called.
     */
    private int requestId;
    private String deviceId;
    /**
     * Sent as a JSON string value under whiteListParam, not as a nested object or array;
     * jsonObject neither parses nor checks its content.
     */
    private String params;
    private int parentId;
    private int studentId;
    public EditWhiteListMultiUsecase(Context context,String deviceId,String params,int parentId,int studentId){
        this.context = context;
        this.deviceId = deviceId;
        this.params = params;
        this.parentId = parentId;
        this.studentId = studentId;
    }

    /**
     * Keeps only the latest listener; with none set, replies are parsed and then ignored.
     */
    public void addListener(UseCaseListener useCaseListener){
        this.useCaseListener = useCaseListener;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    @Override
    public String getUrl() {
        return "https://www.api-host.example/smart-wearable-web/parentApp/zn/editWhiteListMulti";
    }

    @Override
    public JSONObject jsonObject() {
        JSONObject obj = new JSONObject();
        try {
            // deviceId is a String in this request, unlike the integer id used by the info and
            // location requests.
            obj.put("deviceId",deviceId);
            obj.put("whiteListParam",params);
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
        // Logs the raw reply before any check, including a null one.
        Log.e("同步手表通讯录解析：","===参数==="+strResponse);
        // code 0: success; code 9: errors listed in subErrors; otherwise the error is in msg
        if (strResponse != null) {
            try {
                JSONObject _joResult = new JSONObject(strResponse);
                // A reply without a numeric code throws JSONException and falls through to the
                // fixed failure message in the catch.
                int code = _joResult.getInt("code");
                if (code == 0) {
                    if (useCaseListener != null) {
                        useCaseListener.onSuccess(strResponse, requestId);
                    }
                } else if (code == 9) {
                    // Each entry triggers its own onFailed call, so an empty subErrors array
                    // produces no callback at all.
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
                // Covers malformed JSON as well as a missing subErrors, message or msg key.
                e.printStackTrace();
                if (useCaseListener != null) {
                    useCaseListener.onFailed("网络请求失败！", requestId);
                }
            }
        } else {
            // A null reply is reported with the same fixed message as a parse failure.
            if (useCaseListener != null) {
                useCaseListener.onFailed("网络请求失败！", requestId);
            }
        }
        // Always false; callers learn the outcome only through the listener.
        return false;
    }
}
