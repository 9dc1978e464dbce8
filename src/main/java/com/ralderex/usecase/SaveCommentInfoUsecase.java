/*
 * Submits a feedback entry with content, parent name, score text and student id, then reports the
 * outcome to a listener. The constructor stores the values. packageProtocol turns them into a
 * signed parameter string with method name and version 2.0 and logs it. parseProtocol reads the
 * JSON reply and calls onSuccess with the raw text, or onFailed once per error message.
 * addListener and setRequestId only affect replies parsed after they are called.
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

/**
 * 新增反馈详情
 */
public class SaveCommentInfoUsecase extends UrlBaseUsecase{

    private Context context;
    private UseCaseListener useCaseListener;
    private int requestId;

    private String content,parentName,scoreStr;
    /**
     * Kept as an int here and only turned into text when the form is built.
     */
    private int studentId;

    public SaveCommentInfoUsecase(Context context, String content, String parentName,String scoreStr,int studentId) {
        this.context = context;
        this.content = content;
        this.parentName = parentName;
        this.scoreStr = scoreStr;
        this.studentId = studentId;
    }    
    public void addListener(UseCaseListener listener) {
        useCaseListener = listener;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }
    @Override
    public String getUrl() {
        return "https://203.0.113.10/router";
    }

    @Override
    public String packageProtocol() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("method", "user.saveCommentInfo");
        map.put("v", "2.0");
        map.put("content",content);
        map.put("parentName",parentName);
        map.put("scoreStr",scoreStr);
        // Concatenating with an empty string turns the int into its decimal text, for example 37
        // becomes "37" and a negative id keeps its minus sign.
        map.put("studentId",""+studentId);

        String sign = RopUtils.sign(map, secret);
        map.put("sign", sign);

        // Builds the encoded string once for the log; the return line encodes the same unchanged
        // map again.
        Log.e("新增反馈详情", "参数="+RopUtils.getParams(map));
        return RopUtils.getParams(map);
    }

    @Override
    public boolean parseProtocol(String strResponse) {
        Log.e("新增反馈详情解析：", "===参数===" + strResponse);
        if (strResponse != null) {
            try {
                JSONObject jsonResult = new JSONObject(strResponse);
                int code = jsonResult.getInt("code");
                String msg;
                if (code == 0) {
                    if (useCaseListener != null) {
                        useCaseListener.onSuccess(strResponse, requestId);
                    }
                } else if (code == 9) {
                    // Each subErrors entry yields its own onFailed call with that entry's message,
                    // so the listener may be called several times for one reply.
                    JSONArray array = jsonResult.getJSONArray("subErrors");
                    for (int i = 0; i < array.length(); i++) {
                        String message = array.getJSONObject(i).getString("message");
                        if (useCaseListener != null) {
                            useCaseListener.onFailed(message, requestId);
                        }
                    }
                } else {
                    msg = jsonResult.getString("msg");
                    if (useCaseListener != null) {
                        useCaseListener.onFailed(msg, requestId);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (useCaseListener != null) {
                    useCaseListener.onFailed("网络请求失败！", requestId);
                }
            }
        } else {
            // A null reply uses the same failure text as a parse error, so the listener cannot
            // tell the two apart.
            if (useCaseListener != null) {
                useCaseListener.onFailed("网络请求失败！", requestId);
            }
        }
        // Always false; the outcome is only delivered through the listener.
        return false;
    }
}
