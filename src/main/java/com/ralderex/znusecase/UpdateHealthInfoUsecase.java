/*
 * Sends the full set of fields for one health alert as a JSON body, and reports the server's reply
 * to a listener. The fields are device, alert id, day, hour, minute, text and on/off flag. The
 * constructor fixes every value that is sent. addListener and setRequestId only set fields that
 * parseProtocol reads when the reply arrives, so they must be called before then. packageProtocol
 * yields an empty string; all request data is in jsonObject.
 */
package com.ralderex.znusecase;

import android.content.Context;
import android.util.Log;

import com.ralderex.url.UrlBaseUsecase;
import com.ralderex.url.UseCaseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateHealthInfoUsecase extends UrlBaseUsecase {

    private Context context;
    private String healthContent;
    private String healthDate;
    private String healthHour;
    private int healthId;
    private String healthMin;
    private int isOpen;
    private int deviceId;
    private int requestId;
    private UseCaseListener useCaseListener;

    /**
     * The argument order is not the JSON key order: healthId comes between healthHour and
     * healthMin, and deviceId comes last. Callers must follow this signature, not the body layout.
     */
    public UpdateHealthInfoUsecase(Context context,String healthContent,String healthDate,String healthHour,
                                int healthId,String healthMin,int isOpen,int deviceId){
        this.context = context;
        this.healthContent = healthContent;
        this.healthDate = healthDate;
        this.healthHour = healthHour;
        this.healthId = healthId;
        this.healthMin = healthMin;
        this.isOpen = isOpen;
        this.deviceId = deviceId;
    }

    public void addListener(UseCaseListener useCaseListener){
        this.useCaseListener=useCaseListener;
    }

    public void setRequestId(int requestId){
        this.requestId=requestId;
    }
    @Override
    public String getUrl(){
        String url="https://www.wearable-service.example/smart-wearable-web/parentApp/zn/updateHealthAlert";
        return url;
    }
    @Override
    public JSONObject jsonObject(){
        JSONObject obj=new JSONObject();
        try {
            // Day, hour and minute go out as the strings the caller passed, not as numbers, so a
            // caller passing "08" sends "08" rather than 8.
            obj.put("deviceId",deviceId);
            obj.put("id",healthId);
            obj.put("alertDay",healthDate); //提醒日期
            obj.put("alertHour",healthHour);
            obj.put("alertMin",healthMin);
            obj.put("content",healthContent);
            obj.put("openFlg",isOpen);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
    @Override
    public String packageProtocol(){
        return "";
    }
    @Override
    public boolean parseProtocol(String strResponse) {
        Log.e("更新健康提醒解析：","==="+"参数"+"==="+strResponse);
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
