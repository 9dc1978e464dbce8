/*
 * Requests a list for one student and reports the server's reply to the listener. The constructor
 * stores the student id, jsonObject sends it as the only field, and parseProtocol handles the
 * response. The id is sent as provided, with no check for zero or negative values.
 */
package com.ralderex.moralusecase;

import android.content.Context;
import android.util.Log;

import com.ralderex.url.UrlBaseUsecase;
import com.ralderex.url.UseCaseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GradeLargeClassUsecase extends UrlBaseUsecase {
    private Context context;
    private UseCaseListener useCaseListener;
    private int requestId;
    
    /**
     * The only request parameter. It is set once in the constructor and has no setter, so a
     * different student needs a new instance.
     */
    private int studentId;

    public GradeLargeClassUsecase(Context context,int studentId) {
        this.context = context;
        this.studentId = studentId;
    }

    public void addListener(UseCaseListener useCaseListener) {
        this.useCaseListener = useCaseListener;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    @Override
    public String getUrl() {
        return "https://www.schoolapp.example/moral/parentApp/gradeLargeClass";
    }

    @Override
    public JSONObject jsonObject() {
        JSONObject obj = new JSONObject();
        try {
            // The only key in the body. If put throws, the exception is printed and an empty
            // object is returned.
            obj.put("studentId", studentId);
        } catch (JSONException e) {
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
        Log.e("大维度列表请求解析：", "===参数===" + strResponse);

        if (strResponse != null) {
            // Any text that is not a JSON object, such as a bare array, throws in the JSONObject
            // constructor and goes to the catch branch.
            try {
                final JSONObject _joResult = new JSONObject(strResponse);
                int code = _joResult.getInt("code");
                if (code == 0) {
                    if (useCaseListener != null) {
                        useCaseListener.onSuccess(strResponse, requestId);
                    }
                } else if (code == 9) {
                    JSONArray array = _joResult.getJSONArray("subErrors");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jo = array.getJSONObject(i);
                        String msg = jo.getString("message");
                        if (useCaseListener != null) {
                            // One reply can yield several onFailed calls, one per sub-error, all
                            // with the same requestId.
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
                    // Uses the same fixed text as the null branch below.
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
