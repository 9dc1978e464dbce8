/*
 * Builds a paged list request scoped to a school, optionally a class, a student, an option value
 * and an optional post name, and relays the JSON reply to a listener. The constructor captures all
 * filters once, jsonObject decides which of them go into the body, and parseProtocol maps the
 * reply's code to onSuccess with the raw text or to one or more onFailed messages. Listener and
 * request id are read only while a reply is parsed, so they can be set any time before then.
 */
package com.ralderex.moralusecase;

import android.content.Context;
import android.util.Log;

import com.ralderex.url.UrlBaseUsecase;
import com.ralderex.url.UseCaseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoralTvListUsecsae extends UrlBaseUsecase {
    private UseCaseListener useCaseListener;
    private int requestId;

    private Context context;

    //参数
    private int schoolId;
    private int classId;
    private int studentId;
    private int pageNo;
    private int optionValue;
    /**
     * Must be non-null, because jsonObject calls equals on it and catches only JSONException; an
     * empty string leaves postName out of the body.
     */
    private String postName;

    /**
     * 构造传值初始化
     */
    public MoralTvListUsecsae(Context context,int schoolId,int classId,int studentId,int pageNo,int optionValue,String postName) {
        this.context = context;
        this.schoolId=schoolId;
        this.classId=classId;
        this.studentId=studentId;
        this.pageNo=pageNo;
        this.optionValue=optionValue;
        this.postName=postName;

    }

    public void addListener(UseCaseListener useCaseListener) {
        this.useCaseListener = useCaseListener;
    }

    public void setRequestId(int id) {
        this.requestId = id;
    }

    @Override
    public String getUrl() {
        return "https://www.school-service.example/moral-terminal/moralTvApp/data/list";
    }

    @Override
    public JSONObject jsonObject() {

        JSONObject obj = new JSONObject();

        try {
            // With schoolId 4, classId 0, studentId 9, pageNo 1, optionValue 2 and an empty
            // postName the body is {"schoolId":4,"studentId":9,"pageNo":1,"optionValue":2}.
            obj.put("schoolId",schoolId);
            // classId and postName are only sent when set
            if(classId!=0){
                obj.put("classId",classId);
            }
            obj.put("studentId",studentId);
            // pageNo and optionValue are sent exactly as given; no range check happens here.
            obj.put("pageNo",pageNo);
            obj.put("optionValue",optionValue);
            if(!postName.equals("")) {
                obj.put("postName", postName);
            }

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
        // The raw reply is logged first, before null or code checks.
        Log.e("德育电台列表请求解析：", "===参数===" + strResponse);
        if (strResponse != null) {
            try {
                JSONObject _joResult = new JSONObject(strResponse);

                int code = _joResult.getInt("code");

                // Code 0 passes the unparsed reply string to onSuccess; the listener reads the
                // list from it.
                if (code == 0) {

                    if (useCaseListener != null) {
                        useCaseListener.onSuccess(strResponse, requestId);
                    }
                } else if (code == 9) {
                    // Code 9 carries a subErrors array and each entry's message becomes a separate
                    // onFailed call; an empty array produces no callback.
                    JSONArray array = _joResult.getJSONArray("subErrors");
                    for (int i = 0; i < array.length(); i++) {
                        String msg = array.getJSONObject(i).getString("message");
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
            // No reply text is handled like unreadable text, with the same failure message.
            if (useCaseListener != null) {
                useCaseListener.onFailed("网络请求失败！", requestId);
            }
        }
        // The result is false on every path; success is signalled only by onSuccess.
        return false;
    }
}
