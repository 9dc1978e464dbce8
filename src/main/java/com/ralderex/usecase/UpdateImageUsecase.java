/*
 * Uploads a student's head image through a signed user.updateImage router request and reports the
 * server's answer to a listener. The constructor takes the student id and the image string.
 * packageProtocol percent-encodes the image and signs the parameters, and parseProtocol turns the
 * reply code into onSuccess or onFailed. Set the listener and request id before a reply is parsed,
 * or callbacks are skipped and the id reads as 0.
 */
package com.ralderex.usecase;

import android.content.Context;
import android.util.Log;

import com.ralderex.url.UrlBaseUsecase;
import com.ralderex.url.UseCaseListener;
import com.ralderex.utils.RopUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateImageUsecase extends UrlBaseUsecase {
    private Context context;
    private int studentId;
    private String headimg;
    private UseCaseListener useCaseListener;
    private int requestId;
    public UpdateImageUsecase(Context context,int studentId,String headimg){
        this.context=context;
        this.studentId=studentId;
        this.headimg=headimg;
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
        bizParams.put("studentId",  studentId+"");
        try {
            // Only a non-null image is percent-encoded as UTF-8, and this happens before signing,
            // so the signature input holds the encoded form. For example, "a b+c" becomes
            // "a+b%2Bc". A null image is put under the image key as null.
            if(headimg!=null){
                bizParams.put("image",  URLEncoder.encode(headimg,"UTF-8"));
            }else {
                bizParams.put("image",  headimg);
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        bizParams.put("method",  "user.updateImage");
        bizParams.put("v",  "2.0");
        // The signature is computed before the sign key is put, from the studentId, image, method
        // and v entries present at this point.
        String sign=RopUtils.sign(bizParams, secret);
        bizParams.put("sign",sign);
        Log.e("修改头像请求","参数="+ RopUtils.getParams(bizParams));
        return  RopUtils.getParams(bizParams);
    }

    @Override
    public boolean parseProtocol(String strResponse) {
        Log.e("修改头像请求解析：","==="+"参数==="+strResponse);
        if (strResponse != null) {
            try {
                JSONObject _joResult = new JSONObject(strResponse);
                int ret = _joResult
                        .getInt("code");
                // Code 0 forwards the raw reply to onSuccess. Code 9 reports each subErrors
                // message separately, and nothing at all for an empty array. Any other code
                // reports msg.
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
        // Always false; callers learn the outcome from the listener only.
        return false;
    }
}
