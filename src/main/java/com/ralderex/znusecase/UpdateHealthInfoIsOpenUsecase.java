/*
 * Sends a request that turns one health alert on or off, and reports the server's reply to a
 * listener. getUrl gives the endpoint and jsonObject gives the JSON body. packageProtocol gives an
 * empty string, and parseProtocol turns the raw reply into onSuccess or onFailed calls tagged with
 * the request id. The listener and the id are read only when the reply is parsed, so set them
 * before then.
 */
package com.ralderex.znusecase;

import android.content.Context;
import android.util.Log;

import com.ralderex.url.UrlBaseUsecase;
import com.ralderex.url.UseCaseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateHealthInfoIsOpenUsecase extends UrlBaseUsecase {
    private Context context;
    private int healthId;
    private int studentId;
    private int isOpen;
    private int requestId;
    private UseCaseListener useCaseListener;

    public UpdateHealthInfoIsOpenUsecase(Context context,int healthId,int isOpen,int studentId){
        this.context = context;
        this.healthId = healthId;
        this.isOpen = isOpen;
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
        String url="https://www.wearable-service.example/smart-wearable-web/parentApp/zn/updateHealthAlertOpenFlg";
        return url;
    }
    @Override
    public JSONObject jsonObject(){
        JSONObject obj=new JSONObject();
        try {
            // The body holds only the flag and the alert id: isOpen 1 with healthId 42 gives
            // {"openFlg":1,"id":42}, and the int is sent exactly as given to the constructor.
            obj.put("openFlg",isOpen);
            obj.put("id",healthId);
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
        Log.e("修改健康提醒状态解析：","==="+"参数"+"==="+strResponse);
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
