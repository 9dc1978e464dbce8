/*
 * Updates a student's profile through a signed user.updateStudentInfo router request. The profile
 * covers height, weight, sex, constellation, head image, family relation and the parent's name.
 * The reply is reported to a listener. Fields are fixed at construction. packageProtocol
 * percent-encodes only the head image before signing, and parseProtocol turns the reply's code
 * into onSuccess or onFailed. addListener and setRequestId must run before a reply is parsed,
 * because a null listener drops every result and requestId otherwise reports 0.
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

public class UpdateStudentInfoUsecase extends UrlBaseUsecase {
    private Context context;
    private String familyRelation;
    private String parentName;
    private String studentConstellation,studentHeadimg,studentHeight;
    private int studentId;
    private String studentSex;
    private String studentWeight;
    private UseCaseListener useCaseListener;
    private int requestId;
    /**
     * Every argument except context and studentId is a String. Swapping any two of the seven
     * string arguments, such as height and weight, compiles and is sent without complaint. Height
     * and weight are passed through as text with no numeric check.
     */
    public UpdateStudentInfoUsecase(Context context,
                                    String familyRelation,
                                    String parentName,
                                    String studentConstellation,
                                    String studentHeadimg,
                                    String studentHeight,
                                    int studentId,
                                    String studentSex,
                                    String studentWeight){
        this.context=context;
        this.familyRelation=familyRelation;
        this.parentName=parentName;
        this.studentConstellation=studentConstellation;
        this.studentHeadimg=studentHeadimg;
        this.studentHeight=studentHeight;
        this.studentId=studentId;
        this.studentSex=studentSex;
        this.studentWeight=studentWeight;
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
        bizParams.put("method", "user.updateStudentInfo");
        bizParams.put("v",  "2.0");
        bizParams.put("parentName",  parentName);
        bizParams.put("studentId",  studentId+"");
        bizParams.put("studentHeight",  studentHeight);
        bizParams.put("studentConstellation",  studentConstellation);
        bizParams.put("studentSex",  studentSex);
        bizParams.put("studentWeight",  studentWeight);
        // A null head image is stored as null under its key. Any other value is percent-encoded as
        // UTF-8 before signing, so "x/y z" is sent and signed as "x%2Fy+z".
        if(studentHeadimg==null){
            bizParams.put("studentHeadimg",  studentHeadimg);
        }else {
            try {
                bizParams.put("studentHeadimg",  URLEncoder.encode(studentHeadimg,"UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // familyRelation is put after the image branch but still before signing, so it is part of
        // the signature input.
        bizParams.put("familyRelation",  familyRelation);
        // The signature is computed before the sign key is put, from the nine entries present at
        // this point.
        String sign=RopUtils.sign(bizParams, secret);
        bizParams.put("sign",sign);
        Log.e("修改宝贝信息详情","参数="+ RopUtils.getParams(bizParams));
        return  RopUtils.getParams(bizParams);
    }

    @Override
    public boolean parseProtocol(String strResponse) {
        Log.e("修改宝贝信息详情解析：","==="+"参数==="+strResponse);
        if (strResponse != null) {
            try {
                JSONObject _joResult = new JSONObject(strResponse);
                int ret = _joResult
                        .getInt("code");
                // Code 0 passes the raw reply to onSuccess. Code 9 reports each subErrors message
                // through its own onFailed call, and none for an empty array. Any other code
                // reports the top-level msg.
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
        // False is returned on every path; the outcome is only delivered through the listener.
        return false;
    }
}
