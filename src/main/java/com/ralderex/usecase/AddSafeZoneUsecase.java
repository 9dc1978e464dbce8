package com.ralderex.usecase;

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

public class AddSafeZoneUsecase extends UrlBaseUsecase{

    private Context context;
    private UseCaseListener useCaseListener;

    private String action,addr,alias,deviceId,parentName,parentPassword;
    /**
     * The int fields are turned into decimal strings in packageProtocol, for example a radius of
     * 500 goes out as "500". requestId keeps Java's default of 0 until setRequestId is called.
     */
    private int studentId,days,in_ts,latitude,longitude,out_ts,radius,safe_level,requestId;

    public AddSafeZoneUsecase(Context context,String action,String addr,String alias,int days,String deviceId,int in_ts,
                              int latitude,int longitude,int out_ts,String parentName,String parentPassword,int radius,
                              int safe_level,int studentId) {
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

    /**
     * Only one listener is held, and a second call replaces the first. With none set,
     * parseProtocol still runs but reports to no one.
     */
    public void addListener(UseCaseListener useCaseListener) {
        this.useCaseListener = useCaseListener;
    }

    /**
     * The id is passed back unchanged with every onSuccess or onFailed call, so a caller running
     * several requests can tell the replies apart.
     */
    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    @Override
    public String getUrl() {
        return "https://203.0.113.10/router";
    }

    @Override
    public String packageProtocol() {
        // A new map is built on each call, so calling packageProtocol twice gives two separate
        // forms from the same stored fields.
        Map<String, String> params = new HashMap<>();
        params.put("method", "user.addSafeZone");
        params.put("v", "2.0");
        params.put("action", action);
        params.put("addr", addr);
        params.put("alias", alias);
        params.put("days", days + "");
        params.put("deviceId", deviceId);
        params.put("in_ts", in_ts + "");
        params.put("latitude", latitude + "");
        params.put("longitude", longitude + "");
        params.put("out_ts", out_ts + "");
        params.put("parentName", parentName);
        params.put("parentPassword", parentPassword);
        params.put("radius", radius + "");
        params.put("safe_level", safe_level + "");
        params.put("studentId", studentId + "");
        // The signature is computed over every entry before "sign" is added, so the signature does
        // not cover itself; adding a parameter after this line would leave it unsigned.
        String sign = RopUtils.sign(params, secret);
        params.put("sign", sign);
        return RopUtils.getParams(params);
    }

    @Override
    public boolean parseProtocol(String strResponse) {
        // The raw reply, including a null one, is logged before parsing.
        Log.e("添加安全区域解析：", "===参数===" + strResponse);
        if (strResponse != null) {
            try {
                // A body that is not JSON, or one without an int "code", throws JSONException and
                // ends in the catch below with the fixed failure text.
                JSONObject jObjRsp = new JSONObject(strResponse);
                int code = jObjRsp.getInt("code");
                if (code == 0) {
                    if (useCaseListener != null) {
                        useCaseListener.onSuccess(strResponse, requestId);
                    }
                } else if (code == 9) {
                    // Each sub-error produces its own onFailed call. With two entries the listener
                    // is called twice with the same requestId, and with an empty array it is not
                    // called at all.
                    JSONArray array = jObjRsp.getJSONArray("subErrors");
                    for (int a = 0; a < array.length(); a++) {
                        JSONObject obj = array.getJSONObject(a);
                        String msg = obj.getString("message");
                        if (useCaseListener != null){
                            useCaseListener.onFailed(msg, requestId);
                        }
                    }
                } else {
                    // For codes other than 0 and 9 the top-level "msg" is required; if it is
                    // missing, getString throws and the catch reports the fixed text instead.
                    String msg = jObjRsp.getString("msg");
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
        } else {
            if (useCaseListener != null){
                useCaseListener.onFailed("网络请求失败！", requestId);
            }
        }
        // Every path returns false; results reach the caller only through the listener.
        return false;
    }

}
