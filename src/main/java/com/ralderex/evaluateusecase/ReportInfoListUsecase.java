/*
 * Asks for the per-evaluation progress list of a term, scoped to a school and optionally to one
 * class, on behalf of an operator and method. The constructor captures the values, jsonObject
 * builds the body, and parseProtocol maps the reply to listener calls using the same code 0, code
 * 9 and other-code branches as the report requests.
 */
package com.ralderex.evaluateusecase;

import android.content.Context;
import android.util.Log;

import com.ralderex.url.UrlBaseUsecase;
import com.ralderex.url.UseCaseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类    名：ReportInfoListUsecase
 * 类 说 明：报表次评进展情况列表
 * <p>
 */
public class ReportInfoListUsecase extends UrlBaseUsecase {



    private Context context;

    private UseCaseListener useCaseListener;
    private int requestId;
    private int schoolId;
    /**
     * Always sent, even when 0, unlike classId.
     */
    private int termId;
    /**
     * Zero means every class: jsonObject then leaves the classId key out.
     */
    private int classId;
    private int operaterId;
    private String method;

    /**
     * The argument order here differs from the other request types: termId comes second, and
     * operaterId and method come last.
     */
    public ReportInfoListUsecase(Context context,int schoolId,int termId,int classId,int operaterId,String method) {
        this.context = context;
        this.schoolId = schoolId;
        this.termId = termId;
        this.classId = classId;
        this.operaterId = operaterId;
        this.method = method;
    }

    public void addListener(UseCaseListener useCaseListener) {
        this.useCaseListener = useCaseListener;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    @Override
    public String getUrl() {
        return "https://www.school-eval.example/zp-web/app/report/info/list";
    }

    @Override
    public JSONObject jsonObject() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("schoolId", schoolId);
            obj.put("termId", termId);
            // With classId 0 the body holds four keys (schoolId, termId, operaterId, method); with
            // any other value it holds five.
            if (classId!=0){
                obj.put("classId", classId);
            }
            obj.put("operaterId", operaterId);
            obj.put("method", method);
        }
        catch (Exception e) {
        }
        // If a put fails, the exception is swallowed and whatever was built so far is returned.
        return obj;
    }

    @Override
    public String packageProtocol() {
        return "";
    }

    @Override
    public boolean parseProtocol(String strResponse) {
        // The unfiltered reply is written to the error log on every call.
        Log.e("报表次评进展情况列表请求解析：", "===参数===" + strResponse);
        if (strResponse != null) {
            try {
                JSONObject _joResult = new JSONObject(strResponse);
                // The code key is mandatory, and its absence routes to the catch branch.
                int code = _joResult.getInt("code");
                if (code == 0) {
                    if (useCaseListener != null) {
                        // Success forwards the raw string, leaving list parsing to the listener.
                        useCaseListener.onSuccess(strResponse, requestId);
                    }
                } else if (code == 9) {
                    // Code 9 can produce several onFailed calls for one request, so a listener
                    // that shows a dialog per call shows one per entry.
                    JSONArray array = _joResult.getJSONArray("subErrors");
                    for (int i = 0; i < array.length(); i++) {
                        String msg = array.getJSONObject(i).getString("message");
                        if (useCaseListener != null) {
                            useCaseListener.onFailed(msg, requestId);
                        }
                    }
                } else {
                    // Other codes surface the server's msg, and without msg the catch supplies the
                    // fixed text.
                    String error = _joResult.getString("msg");
                    if (useCaseListener != null) {
                        useCaseListener.onFailed(error, requestId);
                    }
                }
            }
            catch (JSONException e) {
                // Any JSON read failure above, including one partway through the sub-error loop,
                // ends with one extra onFailed call carrying the fixed text.
                e.printStackTrace();
                if (useCaseListener != null) {
                    useCaseListener.onFailed("网络请求失败！", requestId);
                }
            }
        } else {
            // A null reply takes the same fixed-text failure path as a parse error.
            if (useCaseListener != null) {
                useCaseListener.onFailed("网络请求失败！", requestId);
            }
        }
        // The boolean is always false, so results go only through the listener.
        return false;
    }

}
