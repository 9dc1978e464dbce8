/*
 * Fetches a student's data for a term, optionally narrowed by largeId, and forwards the reply to
 * the listener. jsonObject builds the body from studentId and termId, and it adds largeId only
 * when the value is not -1. parseProtocol then handles the response.
 */
package com.ralderex.moralusecase;

import android.content.Context;
import android.util.Log;

import com.ralderex.url.UrlBaseUsecase;
import com.ralderex.url.UseCaseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MonthyDataUsecase extends UrlBaseUsecase {
    private Context context;
    private UseCaseListener useCaseListener;
    private int requestId;
    
    private int studentId;
    private int termId;
    /**
     * -1 marks "no largeId"; any other value, including 0, is sent.
     */
    private int largeId;

    public MonthyDataUsecase(Context context,int studentId,int termId,int largeId) {
        this.context = context;
        this.studentId = studentId;
        this.termId = termId;
        this.largeId = largeId;
    }

    public void addListener(UseCaseListener useCaseListener) {
        this.useCaseListener = useCaseListener;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    @Override
    public String getUrl() {
        return "https://www.schoolapp.example/moral/parentApp/monthyData";
    }

    @Override
    public JSONObject jsonObject() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("studentId", studentId);
            obj.put("termId", termId);
            // For example, studentId 5, termId 2 and largeId -1 give {"studentId":5,"termId":2}.
            // With largeId 4, the body also has "largeId":4.
            if(largeId!=-1)
            {
            	obj.put("largeId", largeId);
            }
        } catch (JSONException e) {
            // A put failure is only printed, so the body may lack the later keys but is still
            // returned.
            e.printStackTrace();
        }
        return obj;
    }


    @Override
    public String packageProtocol() {
    	return "";
    }

    @Override
    public boolean parseProtocol(String strResponse) {
        Log.e("德育积分折线统计请求解析：", "===参数===" + strResponse);

        if (strResponse != null) {
            try {
                final JSONObject _joResult = new JSONObject(strResponse);
                int code = _joResult.getInt("code");
                if (code == 0) {
                    if (useCaseListener != null) {
                        useCaseListener.onSuccess(strResponse, requestId);
                    }
                } else if (code == 9) {
                    // Each sub-error becomes its own onFailed call, in array order.
                    JSONArray array = _joResult.getJSONArray("subErrors");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jo = array.getJSONObject(i);
                        String msg = jo.getString("message");
                        if (useCaseListener != null) {
                            useCaseListener.onFailed(msg, requestId);
                        }
                    }
                } else {
                    String error = _joResult.getString("msg");
                    if (useCaseListener != null) {
                        useCaseListener.onFailed(error, requestId);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (useCaseListener != null) {
                    useCaseListener.onFailed("网络请求失败！", requestId);
                }
            }
        } else {
            // Reached only when strResponse is null; the listener gets a single failure with the
            // fixed text.
            if (useCaseListener != null) {
                useCaseListener.onFailed("网络请求失败！", requestId);
            }
        }

        return false;
    }

}
