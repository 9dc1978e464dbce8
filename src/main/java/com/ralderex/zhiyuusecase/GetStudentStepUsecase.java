/*
 * Posts a student, parent and device id as a JSON body to the getStudentStep endpoint, which sits
 * under a different service path from the other requests here, then reports the reply to a
 * listener. jsonObject writes all three ids and packageProtocol returns an empty string.
 * parseProtocol branches on the reply's "code", passing the raw reply to onSuccess or messages to
 * onFailed with the id from setRequestId.
 */
package com.ralderex.zhiyuusecase;

import android.content.Context;
import android.util.Log;

import com.ralderex.url.UrlBaseUsecase;
import com.ralderex.url.UseCaseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetStudentStepUsecase extends UrlBaseUsecase {

    private int studentId;
    private int parentId;
    private int deviceId;
    private int requestId;
    private UseCaseListener useCaseListener;
    private Context context;

    /**
     * The parameter order studentId, parentId, deviceId matches the key order in jsonObject. All
     * three are ints, so a swap would not be caught at compile time.
     */
    public GetStudentStepUsecase(Context context, int studentId, int parentId, int deviceId) {
        this.context = context;
        this.studentId = studentId;
        this.parentId = parentId;
        this.deviceId = deviceId;
    }

    public void addListener(UseCaseListener listener) {
        this.useCaseListener = listener;
    }

    public void setRequestId(int id) {
        this.requestId = id;
    }

    public String getUrl() {
        return "https://api.server.example/smart-wearable-web/parentApp/zn/getStudentStep";
    }

    @Override
    public JSONObject jsonObject() {
        // All three ids are written even when 0, unlike the region ids in GetSchoolsListUsecase,
        // which are dropped at 0.
        JSONObject object = new JSONObject();
        try {
            object.put("studentId", studentId);
            object.put("parentId", parentId);
            object.put("deviceId", deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    ///协议组装
    public String packageProtocol() {
        // This is empty because the ids are sent by jsonObject.
        String param = "";
        return param;
    }

    //协议解析
    public boolean parseProtocol(String strResponse) {
        Log.e("运动计步排名列表解析：", "===参数===" + strResponse);
        // A null reply and a JSONException both report the generic request-failure text.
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
                    // Each "subErrors" entry yields one onFailed, and if an entry lacks "message"
                    // the catch appends a generic failure.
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
                useCaseListener.onFailed("网络请求失败！", requestId);
            }
        }
        // Returns false on its single return; callers learn the outcome only from the listener.
        return false;
    }

}
