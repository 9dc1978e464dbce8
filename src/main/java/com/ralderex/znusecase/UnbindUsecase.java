/*
 * Sends a "user.unbind" call for a device and code as a signed parameter string rather than a JSON
 * body. packageProtocol fills a map with method, version, deviceId and code, and signs it with
 * RopUtils and the inherited secret. It stores the signature as sign and returns the map rendered
 * by RopUtils.getParams, while jsonObject returns null. parseProtocol uses the same reply handling
 * as the other request classes: code 0 goes to onSuccess, code 9 sends each subErrors message to
 * onFailed, and other codes send msg. The listener and request id must be set before the reply is
 * parsed.
 */
package com.ralderex.znusecase;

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

public class UnbindUsecase extends UrlBaseUsecase {
    private UseCaseListener useCaseListener;
    private Context context;
    private int requestId;
    private String deviceId;//设备ID
    /**
     * Sent as the code request parameter; unrelated to the reply's code, which parseProtocol reads
     * into a local variable.
     */
    private String code;

    public UnbindUsecase(Context context, String deviceId, String code) {
        this.context = context;
        this.deviceId = deviceId;
        this.code = code;
    }

    public void addListener(UseCaseListener useCaseListener) {
        this.useCaseListener = useCaseListener;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    @Override
    public String getUrl() {
        // The operation is named by the method entry in packageProtocol rather than by this path.
        return "https://www.smartwatch.example/smart-wearable-web/parentApp/zn";
    }

    @Override
    public JSONObject jsonObject() {
        // No JSON body is produced here; the request content comes from packageProtocol.
        return null;
    }

    @Override
    public String packageProtocol() {
        Map<String, String> systemParams = new HashMap<String, String>();
        systemParams.put("method", "user.unbind");
        systemParams.put("v", "1.0");
        systemParams.put("deviceId", deviceId);
        systemParams.put("code", code);

        // The signature is computed over the four entries before sign itself is added, so sign
        // never covers its own value.
        String sign = RopUtils.sign(systemParams, secret);
        systemParams.put("sign", sign);
        // getParams runs twice on the same final map, so the logged string matches the returned
        // one.
        Log.e("取消关注请求", "参数=" + RopUtils.getParams(systemParams));
        return RopUtils.getParams(systemParams);
    }

    @Override
    public boolean parseProtocol(String strResponse) {
        Log.e("取消关注请求解析：","===参数==="+strResponse);
        if (strResponse != null) {
            try {
                JSONObject _joResult = new JSONObject(strResponse);
                // This local int shadows the code field; the constructor's code value plays no
                // part in parsing.
                int code = _joResult.getInt("code");
                if (code == 0) {
                    if (useCaseListener != null) {
                        useCaseListener.onSuccess(strResponse, requestId);
                    }
                } else if (code == 9) {
                    // One onFailed per subErrors entry. An entry without message throws, and the
                    // catch adds a generic failure after the earlier calls.
                    JSONArray array = _joResult.getJSONArray("subErrors");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        String message = obj.getString("message");
                        if (useCaseListener != null) {
                            useCaseListener.onFailed(message, requestId);
                        }
                    }
                }  else {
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
                // A null reply gets the same text as a JSON parse failure.
                useCaseListener.onFailed("网络请求失败！", requestId);
            }
        }
        // Always false; the listener receives every outcome.
        return false;
    }
}
