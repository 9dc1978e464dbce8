/*
 * Sends a device-binding check for a parent and student, with the device identified in one of two
 * ways chosen by bindType. jsonObject always includes bindType, parentId and studentId. It adds
 * the device id and password when bindType parses to 0, or the QR code when it parses to 1.
 * parseProtocol then maps the reply to listener callbacks: code 0 goes to onSuccess, and other
 * codes go to onFailed with subErrors messages or msg. addListener and setRequestId must be called
 * before the reply is parsed.
 */
package com.ralderex.znusecase;

import android.content.Context;
import android.util.Log;

import com.ralderex.url.UrlBaseUsecase;
import com.ralderex.url.UseCaseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JudgeUsecase extends UrlBaseUsecase {
    private UseCaseListener useCaseListener;
    private Context context;
    private int requestId;
    /**
     * Kept as a string and sent as a string, but jsonObject must also parse it as an integer to
     * pick which device fields to include.
     */
    private String bindType;//绑定方式 bindType=0时传deviceIdStr、devicePassword，bindType=1时传deviceQrcode

    private String deviceId;//deviceIdStr 设备ID
    private String devicePassword;//devicePassword 设备密码

    private String deviceQrcode;//设备二维码
    private int parentId;//家长ID
    private int studentId;//学生ID

    /**
     * Only the device fields that match bindType reach the body; the others may be null.
     */
    public JudgeUsecase(Context context,String bindType, String deviceId,String devicePassword ,String deviceQrcode,int parentId,int studentId) {
        this.context = context;
        this.bindType = bindType;
        this.deviceId = deviceId;
        this.devicePassword = devicePassword;
        this.deviceQrcode = deviceQrcode;
        this.parentId = parentId;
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
        return "https://www.smartwatch.example/smart-wearable-web/parentApp/zn/judgeSettingIOT";
    }

    @Override
    public JSONObject jsonObject() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("bindType",bindType);
            // bindType "0" adds deviceIdStr and devicePassword, "1" adds deviceQrcode, and "2"
            // adds neither. A null or non-numeric bindType throws NumberFormatException, which the
            // JSONException catch does not handle, so it leaves jsonObject.
            if(Integer.valueOf(bindType)==0){
                obj.put("deviceIdStr",deviceId);
                obj.put("devicePassword",devicePassword);

            }else if(Integer.valueOf(bindType)==1){

                obj.put("deviceQrcode",deviceQrcode);
            }
            // parentId and studentId are added after the branch, so they are present whatever
            // bindType is.
            obj.put("parentId",parentId);
            obj.put("studentId",studentId);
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
        Log.e(" 判断是否为插卡设备解析：","===参数==="+strResponse);
        if (strResponse != null) {
            try {
                JSONObject _joResult = new JSONObject(strResponse);
                // A missing code key throws JSONException and is reported through the catch with
                // the generic text.
                int code = _joResult.getInt("code");
                if (code == 0) {
                    if (useCaseListener != null) {
                        useCaseListener.onSuccess(strResponse, requestId);
                    }
                } else if (code == 9) {
                    // Each subErrors element triggers its own onFailed. An element lacking message
                    // throws midway, adding one more generic onFailed after those already sent.
                    JSONArray array = _joResult.getJSONArray("subErrors");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        String message = obj.getString("message");
                        if (useCaseListener != null) {
                            useCaseListener.onFailed(message, requestId);
                        }
                    }
                }  else {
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
            if (useCaseListener != null) {
                // Here a null reply reports the same text as a parse failure, so the listener
                // cannot tell the two apart.
                useCaseListener.onFailed("网络请求失败！", requestId);
            }
        }
        // Always false; success or failure is signalled only through the listener.
        return false;
    }
}
