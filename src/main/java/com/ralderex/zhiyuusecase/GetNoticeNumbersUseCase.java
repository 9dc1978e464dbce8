/*
 * Requests the unread notice count for one parent and student and reports the reply through a
 * listener. The parameters go out as a JSON object built in jsonObject, and packageProtocol
 * returns an empty string. parseProtocol dispatches on the reply's code field: 0 passes the raw
 * reply to onSuccess, 9 reports each sub-error message, and anything else reports msg.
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
 * 未读通知数请求
 */

public class GetNoticeNumbersUseCase extends UrlBaseUsecase {

    private Context context;

    /**
     * Only one listener is kept; addListener overwrites it, and with none set every result is
     * dropped without notice.
     */
    private UseCaseListener useCaseListener;

    /**
     * Passed back unchanged in every callback so a shared listener can match replies to requests;
     * it is 0 until setRequestId is called.
     */
    private int requestId;

    private int parentId;
    private int studentId;

    public GetNoticeNumbersUseCase(Context context, int parentId, int studentId) {
        this.context = context;
        this.parentId = parentId;
        this.studentId = studentId;
    }

    public void addListener(UseCaseListener listener) {
        this.useCaseListener = listener;
    }

    public void setRequestId(int requestId){
        this.requestId = requestId;
    }

    @Override
    public String getUrl() {
        return "https://www.schoolplatform.example/zhiyu-baseplatform-web/parentApp/getNoticeLog";
    }

    @Override
    public String packageProtocol() {
        return "";
    }

    @Override
    public boolean parseProtocol(String strResponse) {

        Log.e("未读通知数请求解析：", "===参数===" + strResponse);
        if (strResponse != null){
            try {
                JSONObject jsonObject = new JSONObject(strResponse);
                int code = jsonObject.getInt("code");
                if (code == 0){
                    if (useCaseListener != null){
                        // The whole reply string is forwarded, so the listener parses the count
                        // itself.
                        useCaseListener.onSuccess(strResponse, requestId);
                    }
                }else if (code == 9){
                    //数据校验错误

                    JSONArray subErrors = jsonObject.getJSONArray("subErrors");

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
                // A null reply uses a different message from the parse-failure case above, so the
                // listener can tell the two apart.
                useCaseListener.onFailed("网络连接超时！", requestId);
            }
        }



        return false;
    }

    @Override
    public JSONObject jsonObject() {
        JSONObject jsonObject = new JSONObject();

        try {
            // Both ids go in as JSON numbers, e.g. {"parentId":5,"studentId":8}.
            jsonObject.put("parentId", parentId);
            jsonObject.put("studentId", studentId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }
}
