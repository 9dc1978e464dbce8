/*
 * Verifies a device-follow code by posting a JSON body of device, account, parent, student and
 * code, then reports the reply to a listener. jsonObject builds the body and packageProtocol
 * returns an empty string. parseProtocol reads the reply's code: 0 gives onSuccess with the raw
 * reply, 9 gives one onFailed per sub-error message, and any other value gives onFailed with
 * "msg". A null input or a JSON error ends in a fixed failure message. The listener and request id
 * are set on the instance before the reply is parsed.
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
 * 类描述：检验关联设备验证码接口
 */
public class CheckDeviceFollowUsecase extends UrlBaseUsecase {

    private Context context;

    private  int deviceId;
    private String mainAccount;
    private int parentId;
    private int studentId;
    private String verifyCode;

    /**
     * Stores the inputs as given. The three ids are ints, so they appear in the body as JSON
     * numbers rather than strings.
     */
    public CheckDeviceFollowUsecase(Context context, int deviceId, String mainAccount, int parentId, int studentId, String verifyCode) {
        this.context = context;
        this.deviceId = deviceId;
        this.mainAccount = mainAccount;
        this.parentId = parentId;
        this.studentId = studentId;
        this.verifyCode = verifyCode;
    }

    private UseCaseListener useCaseListener;
    /**
     * Holds one listener. Calling again replaces it, and with none set every result is silently
     * dropped.
     */
    public void addListener(UseCaseListener useCaseListener) {
        this.useCaseListener = useCaseListener;
    }
    private int requestId;
    /**
     * Echoed in each callback. It defaults to 0.
     */
    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    @Override
    public String getUrl() {
        return "https://server.example/smart-wearable-web/parentApp/zn/checkDeviceFollow";
    }

    @Override
    public JSONObject jsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("deviceId", deviceId);
            // The mainAccount field is sent under the key "mainAccountMail". A null value leaves
            // the key out, since org.json's put removes null-valued keys.
            jsonObject.put("mainAccountMail", mainAccount);
            jsonObject.put("parentId", parentId);
            jsonObject.put("studentId", studentId);
            jsonObject.put("verifyCode", verifyCode);
        } catch (JSONException e) {
            // Only logged. The object with whatever keys were added is still returned.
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
        Log.e("检验关联设备验证码请求解析：", "===参数===" + strResponse);
        if(strResponse!=null){
            try {
                JSONObject _joResult = new JSONObject(strResponse);
                // A reply without an integer-readable "code" throws here and is reported as the
                // generic failure.
                int _code = _joResult.getInt("code");
                if (_code == 0) {//成功
                    if(useCaseListener!=null){
                        useCaseListener.onSuccess(strResponse, requestId);
                    }
                } else if (_code==9) {
                    // Each entry's "message" becomes its own onFailed. An entry without "message"
                    // throws mid-loop, after earlier entries were already reported.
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
        // The result reaches callers only through the listener. This returns false whenever it
        // completes.
        return false;
    }
}
