/*
 * Fetches user.getWithPerformanceList for an nwId and a student id and reports the outcome to one
 * listener. packageProtocol puts both ids into the parameter map as decimal text, signs it with
 * the inherited secret and returns the encoded string; parseProtocol later takes the reply and
 * selects a callback from its code field. The request id given through setRequestId is attached to
 * every callback.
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

public  class GetWithPerformanceListUsecase extends UrlBaseUsecase{
    private Context context;
    private UseCaseListener useCaseListener;
    private int requestId;
    private int nwId;
    private int studentId;
    /**
     * Both ids are held as ints and are turned into strings only when the request is built.
     */
    public GetWithPerformanceListUsecase(Context context,int nwId,int studentId){
        this.context = context;
        this.nwId = nwId;
        this.studentId = studentId;
    }
    /**
     * Without a listener the reply is still parsed and logged, but no callback fires.
     */
    public void addListener(UseCaseListener useCaseListener){
            this.useCaseListener = useCaseListener;
    }
    public void setRequestId(int requestId){
            this.requestId = requestId;
    }
    @Override
    public String getUrl() {
        return "https://203.0.113.10/router";
    }

    @Override
    public String packageProtocol() {
        Map<String, String> requestData = new HashMap<String, String>();
        requestData.put("method", "user.getWithPerformanceList");
        requestData.put("v","2.0");
        // For example, nwId 7 and studentId 42 become "7" and "42" in the map.
        requestData.put("nwId",nwId+"");
        requestData.put("studentId",studentId+"");//宝贝id
        // Signing happens after every data key is in place; a key added later would not be
        // covered.
        String sign = RopUtils.sign(requestData, secret);
        requestData.put("sign", sign);
        Log.e("合群指数请求请求", "参数=" + RopUtils.getParams(requestData));
        return RopUtils.getParams(requestData);
    }

    @Override
    public boolean parseProtocol(String strResponse) {
        Log.e("合群指数请求解析：", "===参数===" + strResponse);
        if (null != strResponse) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(strResponse);
                int code = jsonObject.getInt("code");
                // Success is decided by code alone; other fields are not checked here.
                if (code==0) {
                    if (useCaseListener != null) {
                        useCaseListener.onSuccess(strResponse, requestId);
                    }
                }else if(code==9){    //错误
                    JSONArray errArry = jsonObject.getJSONArray("subErrors");
                    for (int i = 0;i<errArry.length();i++){
                        JSONObject object = errArry.getJSONObject(i);
                        String msg = object.getString("message");
                        if (useCaseListener != null) {
                            useCaseListener.onFailed(msg, requestId);
                        }
                    }
                }else{
                    // If msg is absent, getString throws and the generic failure text from the
                    // catch block is used instead.
                    String strMsg = jsonObject.getString("msg");
                    if (useCaseListener != null) {
                        useCaseListener.onFailed(strMsg, requestId);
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
                useCaseListener.onFailed("网络请求失败！", requestId);
            }
        }
        return false;
    }
}
