/*
 * Deletes a health reminder by id through a JSON body and passes the server's verdict to a single
 * listener with the caller's request id. jsonObject supplies the body and packageProtocol returns
 * an empty string. parseProtocol reports code 0 as success, code 9 as one failure per sub-error
 * and other codes with the reply's "msg". Null replies and JSON errors share one fixed failure
 * text.
 */
package com.ralderex.znusecase;

import android.content.Context;
import android.util.Log;

import com.ralderex.url.UrlBaseUsecase;
import com.ralderex.url.UseCaseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：删除健康提醒接口
 */
public class DeleteHealthInfoUsecase extends UrlBaseUsecase {

    private Context context;

    private int healthId;

    /**
     * Stores the reminder id unchecked for the request body.
     */
    public DeleteHealthInfoUsecase(Context context, int healthId) {
        this.context = context;
        this.healthId = healthId;
    }
    private UseCaseListener useCaseListener;
    /**
     * Single listener. Calling again replaces the previous one.
     */
    public void addListener(UseCaseListener useCaseListener) {
        this.useCaseListener = useCaseListener;
    }
    private int requestId;
    /**
     * Sent back in every callback. It defaults to 0.
     */
    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    @Override
    public String getUrl() {
        return "https://server.example/smart-wearable-web/parentApp/zn/deleteHealthAlert";
    }

    @Override
    public JSONObject jsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            // healthId goes out under the key "id", not "healthId".
            jsonObject.put("id", healthId);
        } catch (JSONException e) {
            // Only logged. The object is still returned.
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public String packageProtocol() {
        return "";
    }

    @Override
    public boolean parseProtocol(String strResponse) {
        Log.e(" 删除健康提醒解析：", "===参数===" + strResponse);
        if(strResponse!=null){
            try {
                JSONObject _joResult = new JSONObject(strResponse);
                // Non-JSON text or a missing "code" throws here and is reported in the catch.
                int _code = _joResult.getInt("code");
                if (_code == 0) {//成功
                    if(useCaseListener!=null){
                        useCaseListener.onSuccess(strResponse, requestId);
                    }
                } else if (_code==9) {
                    // Each sub-error message triggers its own onFailed. None are reported if the
                    // array is empty.
                    JSONArray subErrors = _joResult.getJSONArray("subErrors");
                    for (int i = 0;i<subErrors.length();i++){
                        JSONObject object = subErrors.getJSONObject(i);
                        String message = object.getString("message");
                        if(useCaseListener!=null){
                            useCaseListener.onFailed(message, requestId);
                        }
                    }
                }else {
                    String msg = _joResult.getString("msg");
                    if(useCaseListener!=null){
                        useCaseListener.onFailed(msg, requestId);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if(useCaseListener!=null){
                    useCaseListener.onFailed("网络请求失败！", requestId);
                }
            }
        } else {
            if(useCaseListener!=null){
                useCaseListener.onFailed("网络请求失败！", requestId);
            }
        }
        // Results go only through the listener. This returns false whenever it completes.
        return false;
    }
}
