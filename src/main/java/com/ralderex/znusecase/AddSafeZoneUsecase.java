/*
 * Builds a signed form request that adds a safe zone for a student's device, then turns the
 * server's JSON reply into listener callbacks. The constructor captures every request field.
 * packageProtocol puts those fields, the method name and the version into a map, signs the map
 * with the inherited secret, logs a copy without the password and returns the encoded parameters.
 * parseProtocol later reads the reply's code and sends success, or one or more failure messages,
 * to the single listener, tagged with the request id. The listener and the id must be set before
 * the reply is parsed; otherwise callbacks are skipped or carry id 0.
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

/**
 * 类描述：添加安全区域
 */
public class AddSafeZoneUsecase extends UrlBaseUsecase {

    private Context context;

    private String action;
    private String addr;
    private String alias;
    private int days;
    private String deviceId;
    private int in_ts;
    private int latitude;
    private int longitude;
    private int out_ts;
    private String parentName;
    private String parentPassword;
    private int radius;
    private int safe_level;
    private int studentId;

    /**
     * Only stores the arguments. Nothing is checked, so a null string reaches the parameter map as
     * a null value.
     */
    public AddSafeZoneUsecase(Context context, String action, String addr, String alias, int days, String deviceId, int in_ts, int latitude, int longitude, int out_ts, String parentName, String parentPassword, int radius, int safe_level, int studentId) {
        this.context = context;
        this.action = action;
        this.addr = addr;
        this.alias = alias;
        this.days = days;
        this.deviceId = deviceId;
        this.in_ts = in_ts;
        this.latitude = latitude;
        this.longitude = longitude;
        this.out_ts = out_ts;
        this.parentName = parentName;
        this.parentPassword = parentPassword;
        this.radius = radius;
        this.safe_level = safe_level;
        this.studentId = studentId;
    }

    private UseCaseListener useCaseListener;
    /**
     * Holds one listener. A second call replaces the first instead of adding to it.
     */
    public void addListener(UseCaseListener useCaseListener) {
        this.useCaseListener = useCaseListener;
    }
    private int requestId;
    /**
     * Passed back in every callback so one listener can tell replies apart. It stays 0 unless set.
     */
    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    @Override
    public String getUrl() {
        return "https://server.example/smart-wearable-web/parentApp/zn";
    }

    @Override
    public JSONObject jsonObject() {
        return null;
    }

    @Override
    public String packageProtocol() {

        Map<String, String> params = new HashMap<>();
        params.put("method", "user.addSafeZone");
        params.put("v", "2.0");

        params.put("action", action);
        params.put("addr", addr);
        params.put("alias", alias);
        // Integer fields are sent as decimal strings. For example, days 5 becomes "5" and radius
        // 300 becomes "300".
        params.put("days", days+"");
        params.put("deviceId", deviceId);
        params.put("in_ts", in_ts+"");
        params.put("latitude", latitude+"");
        params.put("longitude", longitude+"");
        params.put("out_ts", out_ts+"");
        params.put("parentName", parentName);
        params.put("parentPassword", parentPassword);
        params.put("radius", radius+"");
        params.put("safe_level", safe_level+"");
        params.put("studentId", studentId+"");

        // The signature is computed over every entry put so far, including parentPassword. "sign"
        // is added afterwards, so it is not part of its own input.
        String sign = RopUtils.sign(params, secret);
        params.put("sign", sign);
        // 日志中不输出密码
        Map<String, String> logged = new HashMap<>(params);
        // The copy is separate from params. Removing the password here leaves it in params and in
        // the returned string.
        logged.remove("parentPassword");
        Log.e("添加安全区域", "参数="+RopUtils.getParams(logged));
        return  RopUtils.getParams(params);
    }

    @Override
    public boolean parseProtocol(String strResponse) {
        Log.e("添加安全区域解析：", "===参数===" + strResponse);
        if(strResponse!=null){
            try {
                // Non-JSON text or a missing or non-numeric "code" throws JSONException. Every
                // such case ends in the generic failure callback in the catch.
                JSONObject _joResult = new JSONObject(strResponse);
                int _code = _joResult.getInt("code");
                if (_code == 0) {//成功
                    if(useCaseListener!=null){
                        useCaseListener.onSuccess(strResponse, requestId);
                    }
                } else if (_code==9) {
                    // Code 9 sends one onFailed per sub-error. The listener may therefore get
                    // several failures for one reply, or none if the array is empty. A missing
                    // "subErrors" key throws into the catch.
                    JSONArray subErrors = _joResult.getJSONArray("subErrors");
                    for (int i = 0;i<subErrors.length();i++){
                        JSONObject object = subErrors.getJSONObject(i);
                        String message = object.getString("message");
                        if(useCaseListener!=null){
                            useCaseListener.onFailed(message, requestId);
                        }
                    }
                }else {
                    String msg = _joResult.getString("msg");
                    if(useCaseListener!=null){
                        useCaseListener.onFailed(msg, requestId);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if(useCaseListener!=null){
                    useCaseListener.onFailed("网络请求失败！", requestId);
                }
            }
        } else {
            if(useCaseListener!=null){
                useCaseListener.onFailed("网络请求失败！", requestId);
            }
        }
        // The outcome goes only through the listener. This method returns false on every path that
        // completes.
        return false;
    }
}
