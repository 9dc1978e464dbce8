/*
 * Fetches one page of notices for a student and parent, filtered by type, and reports the reply
 * through a listener. Paging and filter values are fixed at construction and sent as a JSON body
 * from jsonObject, while packageProtocol contributes an empty string. A caller attaches a listener
 * and request id before the reply arrives, because parseProtocol reads both when it dispatches
 * success or failure.
 */
package com.ralderex.zhiyuusecase;

import android.content.Context;
import android.util.Log;

import com.ralderex.url.UrlBaseUsecase;
import com.ralderex.url.UseCaseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：
 * 通知列表请求
 */

public class GetNoticesListUsecase extends UrlBaseUsecase {

    private UseCaseListener useCaseListener;
    private Context context;

    private int requestId;

    /**
     * pageLimit and pageNumber are passed through as given; no range check is made, so zero or
     * negative values reach the server unchanged.
     */
    private int pageLimit;
    private int pageNumber;
    private int studentId;
    private int type;
    private int parentId;

    public GetNoticesListUsecase(Context context, int pageLimit, int pageNumber, int studentId, int type, int parentId) {
        this.context = context;
        this.pageLimit = pageLimit;
        this.pageNumber = pageNumber;
        this.studentId = studentId;
        this.type = type;
        this.parentId = parentId;
    }

    public void addListener(UseCaseListener listener) {
        this.useCaseListener = listener;
    }

    public void setRequestId(int requestId){
        this.requestId = requestId;
    }

    @Override
    public String getUrl() {
        return "https://www.schoolplatform.example/zhiyu-baseplatform-web/parentApp/getNoticeList";
    }

    @Override
    public JSONObject jsonObject() {
        JSONObject jsonObject = new JSONObject();

        try {
            // The studentId value is sent under the key userId, while parentId keeps its own name.
            jsonObject.put("userId", studentId);
            jsonObject.put("pageLimit", pageLimit);
            // Example: pageLimit 10 and pageNumber 2 give "pageLimit":10 and "pageNumber":2
            // alongside the other fields.
            jsonObject.put("pageNumber", pageNumber);
            jsonObject.put("type", type);
            jsonObject.put("parentId", parentId);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return jsonObject;
    }



    @Override
    public String packageProtocol() {
        return "";
    }

    @Override
    public boolean parseProtocol(String strResponse) {
        Log.e("校方通知请求解析：", "===参数===" + strResponse);
        if (strResponse != null){
            try {
                JSONObject jsonObject = new JSONObject(strResponse);
                int code = jsonObject.getInt("code");
                if (code == 0){
                    if (useCaseListener != null){
                        useCaseListener.onSuccess(strResponse, requestId);
                    }
                }else if (code == 9){
                    //数据校验错误

                    JSONArray subErrors = jsonObject.getJSONArray("subErrors");

                    // Each sub-error is reported separately, so a reply with three subErrors calls
                    // onFailed three times with the same request id.
                    for (int i = 0; i < subErrors.length(); i++) {
                        JSONObject jsonObject1 = subErrors.getJSONObject(i);
                        String message = jsonObject1.getString("message");
                        if (useCaseListener != null){
                            useCaseListener.onFailed(message, requestId);
                        }
                    }

                }else {
                    String msg = jsonObject.getString("msg");
                    if (useCaseListener != null){
                        useCaseListener.onFailed(msg, requestId);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();

                if (useCaseListener != null){
                    useCaseListener.onFailed("网络请求失败！", requestId);
                }
            }

        }else {
            if (useCaseListener != null){
                useCaseListener.onFailed("网络请求失败！", requestId);
            }
        }



        // Always false; the listener is the only channel for the result.
        return false;
    }


}
