/*
 * Sends a signed user.updateSafeZone request describing one zone for a device, with position,
 * radius, timing values, level and parent credentials, and hands the reply to a listener. The
 * constructor stores sixteen values. packageProtocol puts all of them into a map, signs it, logs a
 * copy with the password masked, and returns the string built from the unmasked map. parseProtocol
 * then maps the reply code onto onSuccess or onFailed. The listener and request id must be set
 * before the reply is parsed, or results are dropped and the id is 0.
 */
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

public class UpdateSafeZoneUsecase extends UrlBaseUsecase {
    private Context context;
    private String action;
    private String addr;
    private String alias;
    private int days;
    private String deviceId;
    private int id;
    private int in_ts;
    /**
     * latitude and longitude are ints and go out as plain decimal text, for example -12 becomes
     * "-12"; no scaling happens in this class.
     */
    private int latitude;
    private int longitude;
    private int out_ts;
    private String parentName;
    private String parentPassword;
    private int radius;
    private int safe_level;
    private int studentId;
    private UseCaseListener useCaseListener;
    private int requestId;
    /**
     * in_ts, latitude, longitude and out_ts are four consecutive int parameters, so passing them
     * in the wrong order still compiles and is sent unnoticed. The same holds for the neighbouring
     * String parameters.
     */
    public UpdateSafeZoneUsecase(Context context,String action,String addr,String alias,int days,String deviceId,
                                 int id,
                                 int in_ts,int latitude,int longitude,int out_ts,
       String parentName,String parentPassword,int radius,
                                 int safe_level,
       int studentId){
        this.context=context;
        this.action=action;
        this.addr=addr;
        this.alias=alias;
        this.days=days;
        this.deviceId=deviceId;
        this.id=id;
        this.in_ts=in_ts;
        this.latitude=latitude;
        this.longitude=longitude;
        this.out_ts=out_ts;
        this.parentName=parentName;
        this.parentPassword=parentPassword;
        this.radius=radius;
        this.safe_level=safe_level;
        this.studentId=studentId;
    }

    public void addListener(UseCaseListener useCaseListener) {
        this.useCaseListener=useCaseListener;
    }

    public void setRequestId(int requestId) {
        this.requestId=requestId;
    }

    @Override
    public String getUrl() {
        return "https://203.0.113.10/router";
    }

    @Override
    public String packageProtocol() {
        Map<String, String>  bizParams = new HashMap<String, String>();
        bizParams.put("method", "user.updateSafeZone");
        bizParams.put("v",  "2.0");
        // String fields such as action, addr, alias and deviceId are put as given; a null becomes
        // a null map value under its key.
        bizParams.put("action",  action);
        bizParams.put("addr",  addr);
        bizParams.put("alias",  alias);
        bizParams.put("days",  days+"");
        bizParams.put("deviceId",  deviceId);
        bizParams.put("id",  id+"");
        bizParams.put("in_ts",  in_ts+"");
        bizParams.put("latitude",  latitude+"");
        bizParams.put("longitude",  longitude+"");
        bizParams.put("out_ts",  out_ts+"");
        bizParams.put("parentName", parentName);
        bizParams.put("parentPassword",  parentPassword);
        bizParams.put("radius",  radius+"");
        bizParams.put("safe_level",  safe_level+"");
        bizParams.put("studentId",  studentId+"");
        // The signature is taken from the map before the sign key exists, so it covers the inputs
        // present here, including the real parentPassword.
        String sign=RopUtils.sign(bizParams, secret);
        bizParams.put("sign",sign);
        // keep the password out of the log
        Map<String, String>  logParams = new HashMap<String, String>(bizParams);
        logParams.put("parentPassword",  "***");
        Log.e("修改安全区域","参数="+ RopUtils.getParams(logParams));
        // The returned string is built from bizParams, not the masked copy, so the actual password
        // is what goes out.
        return  RopUtils.getParams(bizParams);
    }

    @Override
    public boolean parseProtocol(String strResponse) {
        Log.e("修改安全区域解析：","==="+"参数==="+strResponse);
        if (strResponse != null) {
            try {
                JSONObject _joResult = new JSONObject(strResponse);
                int ret = _joResult
                        .getInt("code");
                // Code 0 forwards the raw reply to onSuccess. Code 9 fires onFailed once per
                // subErrors message, with no callback at all for an empty array. Other codes
                // report msg.
                if (ret == 0) {
                    if(useCaseListener!=null)
                    {
                        useCaseListener.onSuccess(strResponse,requestId);
                    }
                }else if (ret==9){
                    JSONArray jsonArray=_joResult.getJSONArray("subErrors");
                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject jsonObject=jsonArray.getJSONObject(i);
                        String msg=jsonObject.getString("message");
                        if(useCaseListener!=null){
                            useCaseListener.onFailed(msg,requestId);
                        }
                    }
                }else {
                    String msg=_joResult.getString("msg");
                    if(useCaseListener!=null)
                    {
                        useCaseListener.onFailed(msg,requestId);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if(useCaseListener!=null)
                {
                    useCaseListener.onFailed("网络请求失败！",requestId);
                }
            }
        } else {
            if(useCaseListener!=null)
            {
                useCaseListener.onFailed("网络请求失败！",requestId);
            }

        }
        // Returns false for every reply; only the listener carries the result.
        return false;
    }
}
