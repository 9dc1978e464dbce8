/*
 * Requests the list of device brands and passes the server's JSON reply to a listener. The request
 * takes no inputs: jsonObject returns an empty object. parseProtocol hands either the whole
 * response string to onSuccess or a message to onFailed, tagged with the id from setRequestId, or
 * 0 if it was never set.
 */
package com.ralderex.znusecase;

import android.content.Context;
import android.util.Log;

import com.ralderex.url.UrlBaseUsecase;
import com.ralderex.url.UseCaseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDeviceBrandListUsecase extends UrlBaseUsecase {

    private Context context;
    private UseCaseListener useCaseListener;
    private int requestId;

    public GetDeviceBrandListUsecase(Context context){
        this.context = context;
    }

    /**
     * A later call replaces the earlier listener; without one, results are silently dropped.
     */
    public void addListener(UseCaseListener useCaseListener){
        this.useCaseListener = useCaseListener;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    @Override
    public String getUrl() {
        return "https://www.api-host.example/smart-wearable-web/parentApp/zn/getBrandList";
    }

    @Override
    public JSONObject jsonObject() {
        // A new empty object is returned on each call, since this endpoint needs no parameters.
        JSONObject obj = new JSONObject();
        return obj;
    }

    @Override
    public String packageProtocol() {
        return "";
    }

    @Override
    public boolean parseProtocol(String strResponse) {
        // The raw reply is logged before parsing, so even a null reply shows up in the log.
        Log.e(" 手表品牌列表请求解析：","===参数==="+strResponse);
        // code 0: success; code 9: errors listed in subErrors; otherwise the error is in msg
        if (strResponse != null) {
            try {
                JSONObject _joResult = new JSONObject(strResponse);
                // If code is missing or not a number, getInt throws and the catch reports the
                // fixed failure message.
                int code = _joResult.getInt("code");
                if (code == 0) {
                    if (useCaseListener != null) {
                        useCaseListener.onSuccess(strResponse, requestId);
                    }
                } else if (code == 9) {
                    // Each subErrors entry gets a separate onFailed call with the same requestId;
                    // an empty array yields no callback.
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
                // Reached for malformed JSON or a missing subErrors, message or msg key, possibly
                // after some sub-error callbacks have already fired.
                e.printStackTrace();
                if (useCaseListener != null) {
                    useCaseListener.onFailed("网络请求失败！", requestId);
                }
            }
        } else {
            // A null reply is treated the same way as an unparseable one.
            if (useCaseListener != null) {
                useCaseListener.onFailed("网络请求失败！", requestId);
            }
        }
        // False on every path; the listener carries the result.
        return false;
    }
}
