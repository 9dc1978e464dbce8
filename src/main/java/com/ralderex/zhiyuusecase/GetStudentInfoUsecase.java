/*
 * Fetches one student's details by posting studentId as a JSON body, then reports the reply
 * through the listener from addListener with the id from setRequestId. Replies are handled by
 * "code": 0 succeeds, 9 lists sub-errors and other codes report "msg". Unlike the region and
 * course requests, a null reply reports a connection-timeout message rather than the
 * request-failure text used for JSON errors.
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
 * 查询宝贝信息详情
 */
public class GetStudentInfoUsecase extends UrlBaseUsecase {

    private int requestId;
    private UseCaseListener useCaseListener;
    private Context context;
    private int studentId;

    public GetStudentInfoUsecase(Context context, int studentId) {
        this.context = context;
        this.studentId=studentId;
    }

    public void addListener(UseCaseListener listener) {
        this.useCaseListener = listener;
    }

    public void setRequestId(int id) {
        this.requestId = id;
    }

    public String getUrl() {
        return "https://api.server.example/zhiyu-baseplatform-web/parentApp/getStudentInfo";
    }

    ///协议组装
    public String packageProtocol() {
        // This stays empty because the request data is supplied by jsonObject.
        String param = "";
        return param;
    }

    @Override
    public JSONObject jsonObject() {
        // A new body is built per call with the single key "studentId".
        JSONObject object = new JSONObject();
        try {
            object.put("studentId", studentId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
    //协议解析
    public boolean parseProtocol(String strResponse) {
        Log.e("获取宝贝信息详情解析：", "===参数===" + strResponse);
        // The two failure texts differ here: a null reply gives the timeout message, while an
        // unparsable reply or a missing key gives the request-failure message.
        if (strResponse != null) {
            JSONObject _joResult = null;
            try {
                _joResult = new JSONObject(strResponse);
                int code = _joResult.getInt("code");
                if (code == 0) {
                    if (useCaseListener != null) {
                        useCaseListener.onSuccess(strResponse, requestId);
                    }
                } else if (code == 9) {
                    // Each "subErrors" entry triggers its own onFailed, so three entries mean
                    // three calls with the same requestId.
                    JSONArray array = _joResult.getJSONArray("subErrors");
                    for (int i = 0; i < array.length(); i++) {
                        String msg = array.getJSONObject(i).getString("message");
                        if (useCaseListener != null) {
                            useCaseListener.onFailed(msg, requestId);
                        }
                    }
                } else {
                    String msg = _joResult.getString("msg");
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
            if (useCaseListener != null) {
                useCaseListener.onFailed("网络连接超时！", requestId);
            }
        }
        // Returns false on its single return; the listener carries the outcome.
        return false;
    }

}
