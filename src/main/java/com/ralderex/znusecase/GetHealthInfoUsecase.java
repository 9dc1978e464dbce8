/*
 * Fetches one health alert by its integer id and reports the server's JSON reply to a listener.
 * The constructor stores the id, jsonObject sends it under the key id, and parseProtocol passes
 * either the full response text to onSuccess or failure messages to onFailed, tagged with the
 * request id.
 */
package com.ralderex.znusecase;

import android.content.Context;
import android.util.Log;

import com.ralderex.url.UrlBaseUsecase;
import com.ralderex.url.UseCaseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetHealthInfoUsecase extends UrlBaseUsecase {

    private Context context;
    private UseCaseListener useCaseListener;
    /**
     * Echoed in each callback; 0 unless setRequestId is called first.
     */
    private int requestId;
    /**
     * Identifies the alert itself, not a device, and is sent under the key id.
     */
    private int healthId;
    public GetHealthInfoUsecase(Context context,int healthId){
        this.context = context;
        this.healthId = healthId;
    }

    /**
     * Keeps only the newest listener; with none, results are dropped after parsing.
     */
    public void addListener(UseCaseListener useCaseListener){
        this.useCaseListener = useCaseListener;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    @Override
    public String getUrl() {
        return "https://www.api-host.example/smart-wearable-web/parentApp/zn/getHealthAlert";
    }

    @Override
    public JSONObject jsonObject() {
        JSONObject obj = new JSONObject();
        try {
            // The key is id, not healthId, so renaming the field does not change the body.
            obj.put("id",healthId);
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
        // Logs the raw reply before the null check, so null is logged as text.
        Log.e(" 健康提醒详情解析：","===参数==="+strResponse);
        // code 0: success; code 9: errors listed in subErrors; otherwise the error is in msg
        if (strResponse != null) {
            try {
                JSONObject _joResult = new JSONObject(strResponse);
                // A missing or non-numeric code throws JSONException, which the catch turns into
                // the fixed failure message.
                int code = _joResult.getInt("code");
                if (code == 0) {
                    if (useCaseListener != null) {
                        useCaseListener.onSuccess(strResponse, requestId);
                    }
                } else if (code == 9) {
                    // Each entry makes its own onFailed call; an empty array makes none.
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
                // Covers malformed JSON and missing keys, possibly after some sub-error callbacks
                // have already been made.
                e.printStackTrace();
                if (useCaseListener != null) {
                    useCaseListener.onFailed("网络请求失败！", requestId);
                }
            }
        } else {
            if (useCaseListener != null) {
                // A null reply gets the same message as a parse failure.
                useCaseListener.onFailed("网络请求失败！", requestId);
            }
        }
        // The result is always false; the outcome travels only through the listener.
        return false;
    }
}
