/*
 * Builds one signed router request that switches the open flag of a single health entry for a
 * student, then maps the JSON reply onto the listener. The constructor fixes the three ids.
 * addListener and setRequestId supply the callback target and the tag passed back with each
 * callback. packageProtocol turns the fields into the parameter string, and parseProtocol reads
 * the reply. Both setters must run before a reply is parsed: with no listener, every outcome is
 * dropped, and an unset requestId is reported as 0.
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

public class UpdateHealthInfoIsOpenUsecase extends UrlBaseUsecase {
    private int healthId;
    private int isOpen;
    private int studentId;
    private Context context;
    private UseCaseListener useCaseListener;
    private int requestId;
    public UpdateHealthInfoIsOpenUsecase(Context context,int healthId,int isOpen,int studentId){
        this.context=context;
        this.healthId=healthId;
        this.isOpen=isOpen;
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
        bizParams.put("method", "user.updateHealthInfoIsOpen");
        bizParams.put("v",  "2.0");
        bizParams.put("healthId",  healthId+"");
        bizParams.put("isOpen",  isOpen+"");
        bizParams.put("studentId",  studentId+"");
        // The signature is taken from the map before the sign key exists, so RopUtils.sign sees
        // method, v and the three ids; a parameter put after this line would not be part of its
        // input.
        String sign=RopUtils.sign(bizParams, secret);
        bizParams.put("sign",sign);
        Log.e("修改健康提醒状态","参数="+ RopUtils.getParams(bizParams));
        return  RopUtils.getParams(bizParams);
    }

    @Override
    public boolean parseProtocol(String strResponse) {
        Log.e("修改健康提醒状态解析：","==="+"参数==="+strResponse);
        if (strResponse != null) {
            try {
                JSONObject _joResult = new JSONObject(strResponse);
                int ret = _joResult
                        .getInt("code");
                // Code 0 hands the whole raw reply to onSuccess. Code 9 fires onFailed once per
                // subErrors entry, so three entries give three callbacks and an empty array gives
                // none. Any other code reports the top-level msg.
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
        // Returns false on every path, so the outcome reaches the caller only through the
        // listener.
        return false;
    }
}
