/*
 * Builds the request that links a parent and student to a device, either by typed id and password
 * or by scanned QR code, and maps the server's JSON reply onto listener callbacks. Values come in
 * through the constructor, then addListener and setRequestId. getUrl and jsonObject give the
 * endpoint and the body, and parseProtocol reports the outcome with the request id attached.
 * jsonObject can rewrite the followType field, so that change carries into later calls on the same
 * instance.
 */
package com.ralderex.znusecase;

import android.content.Context;
import android.util.Log;

import com.ralderex.url.UrlBaseUsecase;
import com.ralderex.url.UseCaseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceFollowUsecase extends UrlBaseUsecase {

    private Context context;
    private UseCaseListener useCaseListener;
    /**
     * Echoed in every callback; defaults to 0 when setRequestId is never called.
     */
    private int requestId;
    private String deviceId;
    private String devicePassword;
    private String deviceQrcode;
    private int parentId;
    private int studentId;
    /**
     * Held as a numeric string; jsonObject turns "2" into "0" and keeps that value in this field.
     */
    private String followType;
    public DeviceFollowUsecase(Context context,String deviceId,String devicePassword,String deviceQrcode,String followType,int parentId,int studentId){
        this.context = context;
        this.deviceId = deviceId;
        this.devicePassword = devicePassword;
        this.deviceQrcode = deviceQrcode;
        this.followType = followType;
        this.parentId = parentId;
        this.studentId = studentId;
    }

    /**
     * Replaces any earlier listener; only the latest one receives callbacks.
     */
    public void addListener(UseCaseListener useCaseListener){
        this.useCaseListener = useCaseListener;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    @Override
    public String getUrl() {
        return "https://www.api-host.example/smart-wearable-web/parentApp/zn/deviceFollow";
    }

    @Override
    public String packageProtocol() {
        return "";
    }

    @Override
    public boolean parseProtocol(String strResponse) {
        // The raw reply is logged before the null check, so a null reply appears as the text null.
        Log.e(" 设备关联解析：","===参数==="+strResponse);
        // code 0: success; code 9: errors listed in subErrors; otherwise the error is in msg
        if (strResponse != null) {
            try {
                JSONObject _joResult = new JSONObject(strResponse);
                // getInt throws JSONException if code is absent or not numeric, which routes to
                // the catch and the fixed failure message.
                int code = _joResult.getInt("code");
                if (code == 0) {
                    if (useCaseListener != null) {
                        useCaseListener.onSuccess(strResponse, requestId);
                    }
                } else if (code == 9) {
                    // One onFailed call is made per entry, in array order, so the listener may be
                    // called several times for one reply.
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
                // Also covers a subErrors entry without message, which can follow onFailed calls
                // already made for earlier entries.
                if (useCaseListener != null) {
                    useCaseListener.onFailed("网络请求失败！", requestId);
                }
            }
        } else {
            if (useCaseListener != null) {
                // A null reply and an unparseable reply both produce this same message.
                useCaseListener.onFailed("网络请求失败！", requestId);
            }
        }
        // The return value is false whatever the outcome; only the listener learns the result.
        return false;
    }

    @Override
    public JSONObject jsonObject() {
        JSONObject obj = new JSONObject();
        try {
            /**parentId
             studentId
             followType (0:手输，非0:扫码)
             deviceIdStr
             devicePassword
             deviceQrcode*/
            obj.put("parentId",parentId);
            obj.put("studentId",studentId);
            // Input "2" is written back to the field as "0" and sent as followType "0", while
            // input "1" is sent unchanged; a null or non-numeric value throws
            // NumberFormatException, which the JSONException catch does not handle.
            if(Integer.valueOf(followType) == 2){
                followType = "0";
                obj.put("followType",followType);
            }else  if(Integer.valueOf(followType) == 1){
                obj.put("followType",followType);
            }

            // This reads the possibly rewritten field: a value of 0, whether the input was "2" or
            // "0", sends deviceIdStr and devicePassword, and any other number, such as 1, sends
            // deviceQrcode.
            if(Integer.valueOf(followType) == 0){
                obj.put("deviceIdStr",deviceId);
                obj.put("devicePassword",devicePassword);
            }else{
                obj.put("deviceQrcode",deviceQrcode);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
