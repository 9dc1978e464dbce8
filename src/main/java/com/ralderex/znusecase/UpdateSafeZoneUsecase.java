/*
 * Updates a watch's safe zone by building a signed form-style parameter string, then reports the
 * server's reply to a listener. jsonObject returns null, and packageProtocol carries the request
 * instead. It collects the method name, version and every zone field into a map, signs that map
 * with RopUtils and the inherited secret, then adds the signature before encoding. parseProtocol
 * maps the reply onto onSuccess or onFailed, tagged with the request id set through setRequestId.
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

public class UpdateSafeZoneUsecase extends UrlBaseUsecase {
    private Context context;
    private String action;
    private String addr;
    private String alias;
    private int days;
    private String deviceId; //手表ID
    private int id;
    private int in_ts; //进入时间（时段方式）
    /**
     * Latitude and longitude are held as int and sent as decimal text, so a fractional value
     * cannot be passed as such.
     */
    private int latitude; //纬度
    private int longitude; //经度
    private int out_ts; //离开时间 （时段方式）
    private String parentName;
    private String parentPassword;
    private int radius; //设置的半径
    private int requestId;
    private int safe_level; //安全等级
    private int studentId;
    private UseCaseListener useCaseListener;

    /**
     * Sixteen positional arguments, with several ints side by side (in_ts, latitude, longitude,
     * out_ts, and later radius, safe_level, studentId). Swapping two of them still compiles, so
     * the order must match this list exactly.
     */
    public UpdateSafeZoneUsecase(Context context, String action, String addr, String alias,
                                 int days, String deviceId, int id, int in_ts,int latitude,
                                 int longitude,int out_ts,String parentName,String parentPassword,
                                 int radius,int safe_level,int studentId){
        this.context = context;
        this.action = action;
        this.addr = addr;
        this.alias = alias;
        this.days = days;
        this.deviceId = deviceId;
        this.id = id;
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

    public void addListener(UseCaseListener useCaseListener){
        this.useCaseListener=useCaseListener;
    }

    public void setRequestId(int requestId){
        this.requestId=requestId;
    }
    @Override
    public String getUrl(){
        String url="https://www.wearable-service.example/smart-wearable-web/parentApp/zn";
        return url;
    }
    @Override
    public JSONObject jsonObject(){
        // No JSON body is built here; all request data comes from packageProtocol.
        return null;
    }
    @Override
    public String packageProtocol(){
        // Each int is made a String with +"" because the map is Map<String,String>; for example,
        // radius 200 becomes "200".
        Map<String,String> map = new HashMap<String, String>();
        // method and v go into the same map as the zone fields, so they are covered by the
        // signature like every other parameter.
        map.put("method","user.updateSafeZone");
        map.put("v", "2.0");

        map.put("action",action);
        map.put("addr",addr);
        map.put("alias",alias);
        map.put("days",days+"");
        map.put("deviceId",deviceId);
        map.put("id",id+"");
        map.put("in_ts",in_ts+"");
        map.put("latitude",latitude+"");
        map.put("longitude",longitude+"");
        map.put("out_ts",out_ts+"");
        map.put("parentName",parentName);
        map.put("parentPassword",parentPassword);
        map.put("radius",radius+"");
        map.put("safe_level",safe_level+"");
        map.put("studentId",studentId+"");

        // The signature is computed before sign is added to the map, so sign itself is not part of
        // the signed data. Any parameter put into the map after this line would go out unsigned.
        String sign = RopUtils.sign(map, secret);
        map.put("sign", sign);
        return RopUtils.getParams(map);
    }
    @Override
    public boolean parseProtocol(String strResponse) {
        Log.e("修改安全区域解析：","==="+"参数"+"==="+strResponse);
        if(strResponse!=null) {
            try {
                JSONObject _joResult = new JSONObject(strResponse);
                int code=_joResult.getInt("code");
                if(code==0){
                    if(useCaseListener!=null){
                        useCaseListener.onSuccess(strResponse,requestId);
                    }
                }else if (code==9){
                    JSONArray array=_joResult.getJSONArray("subErrors");
                    for(int i=0;i<array.length();i++){
                        JSONObject jsonObject=array.getJSONObject(i);
                        String msg=jsonObject.getString("message");
                        if(useCaseListener!=null){
                            useCaseListener.onFailed(msg,requestId);
                        }
                    }
                }else{
                    String msg=_joResult.getString("msg");
                    if(useCaseListener!=null){
                        useCaseListener.onFailed(msg,requestId);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if(useCaseListener!=null){
                    useCaseListener.onFailed("网络请求失败！",requestId);
                }
            }
        }else{
            if(useCaseListener!=null){
                useCaseListener.onFailed("网络请求失败！",requestId);
            }
        }
        return false;
    }

}
