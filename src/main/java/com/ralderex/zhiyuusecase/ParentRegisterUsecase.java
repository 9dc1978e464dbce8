/*
 * Registers a parent through a signed, method-based call on the shared parentApp endpoint, sending
 * a code, device id, name and password, and passes the reply to a listener. packageProtocol puts
 * the five values plus method and version into a map, signs it with the inherited secret through
 * RopUtils, then adds the signature and turns the map into the form string. jsonObject returns
 * null, so no JSON body is built. parseProtocol sends code 0 to onSuccess, code 9 to one onFailed
 * per sub-error, other codes to msg, and null or malformed replies to a fixed failure text.
 */
package com.ralderex.zhiyuusecase;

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

//家长的注册接口
public class ParentRegisterUsecase extends UrlBaseUsecase {
    private UseCaseListener useCaseListener;
    private int requestId;
    private Context context;
    private String deviceId;
    private String code;
    private String name;
    private String parentPwd;

    /**
     * The parameter order is code then deviceId, while the assignments below handle deviceId
     * first; callers must follow the parameter list.
     */
    public ParentRegisterUsecase(Context context, String code,String deviceId, String name, String parentPwd) {
        this.context = context;
        this.deviceId = deviceId;
        this.code = code;
        this.name = name;
        this.parentPwd = parentPwd;
    }

    public void addListener(UseCaseListener useCaseListener) {
        this.useCaseListener = useCaseListener;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    @Override
    public String getUrl() {
        return "https://www.server.example/zhiyu-baseplatform-web/parentApp";
    }

    @Override
    public String packageProtocol() {
        // A HashMap keeps no insertion order, so the order of these put calls has no meaning.
        Map<String, String> from = new HashMap<>();
        String sign;
        from.put("method", "user.parentRegister");
        // Version 1.0 here, while the performance-list call uses 2.0; each method is paired with
        // its own version value.
        from.put("v", "1.0");
        from.put("code", code);
        from.put("deviceId", deviceId);
        from.put("name", name);
        from.put("parentPwd", parentPwd);
        // The signature covers every entry put so far and is added last, so it never signs itself.
        // Parameters added after this line would be unsigned.
        sign = RopUtils.sign(from, secret);
        from.put("sign", sign);
        return RopUtils.getParams(from);
    }

    @Override
    public boolean parseProtocol(String strResponse) {
        Log.e("家长注册请求解析：", "===参数===" +strResponse);
        if (strResponse != null) {
            try {
                JSONObject _joResult = new JSONObject(strResponse);
                // This local int hides the registration code field inside parseProtocol; here it
                // holds the reply status.
                int code = _joResult.getInt("code");
                if (code == 0) {
                    if (null != useCaseListener) {
                        useCaseListener.onSuccess(strResponse, requestId);
                    }
                    return false;
                } else if (code == 9) {
                    // getJSONArray throws if a code 9 reply has no subErrors, which sends the
                    // generic failure text instead.
                    JSONArray array = _joResult.getJSONArray("subErrors");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        String msg = obj.getString("message");

                        if (null != useCaseListener) {
                            useCaseListener.onFailed(msg, requestId);
                        }
                    }

                    return false;
                }
                else {
                    String error = _joResult.getString("msg");

                    if (null != useCaseListener) {
                        useCaseListener.onFailed(error, requestId);
                    }
                    return false;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                if (null != useCaseListener) {
                    useCaseListener.onFailed("网络请求失败！", requestId);
                }
                return false;
            }
        }
        else {
            if (null != useCaseListener) {
                useCaseListener.onFailed("网络请求失败！", requestId);
            }
            return false;
        }
    }

    @Override
    public JSONObject jsonObject() {
        // Returns null because registration sends only the signed form string.
        return null;
    }


}
