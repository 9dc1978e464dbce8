/*
 * Builds the request for binding a wearable device to a parent and student, using either a typed
 * device id and password or a scanned QR code, and turns the server's JSON reply into listener
 * callbacks. The constructor supplies every value. addListener registers the receiver and
 * setRequestId optionally tags the request. getUrl and jsonObject supply the endpoint and the
 * body, and parseProtocol reports the result to the listener with the request id attached.
 */
package com.ralderex.znusecase;

import android.content.Context;
import android.util.Log;

import com.ralderex.url.UrlBaseUsecase;
import com.ralderex.url.UseCaseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceBindUsecase extends UrlBaseUsecase {

    private Context context;
    private UseCaseListener useCaseListener;
    /**
     * Passed unchanged into every callback so the listener can match a reply to this request; it
     * stays 0 unless setRequestId is called.
     */
    private int requestId;
    private String deviceId;
    private String devicePassword;
    private String deviceQrcode;
    private int parentId;
    private int studentId;
    private String bindType;
    private int brandId;

    public DeviceBindUsecase(Context context, String bindType, String deviceId, String devicePassword, String deviceQrcode, int parentId, int studentId, int brandId){
        this.context = context;
        this.bindType = bindType;
        this.brandId = brandId;
        this.deviceId = deviceId;
        this.devicePassword = devicePassword;
        this.deviceQrcode = deviceQrcode;
        this.parentId = parentId;
        this.studentId = studentId;
    }

    /**
     * Only one listener is kept, so a second call replaces the first; with none set, parseProtocol
     * still parses but every outcome is dropped.
     */
    public void addListener(UseCaseListener useCaseListener){
        this.useCaseListener = useCaseListener;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    @Override
    public String getUrl() {
        return "https://www.api-host.example/smart-wearable-web/parentApp/zn/deviceBind";
    }

    @Override
    public JSONObject jsonObject() {
        // A new object is built on each call, so repeated calls give the same body as long as the
        // fields are unchanged.
        JSONObject obj = new JSONObject();
        try {
            /*bindType =0 （手动添加）1 （扫码添加）*/
            obj.put("bindType",bindType);
            // bindType is sent as the original string but parsed as an integer to pick fields: "0"
            // adds deviceIdStr and devicePassword, "1" adds deviceQrcode, and any other number
            // adds neither; a null or non-numeric value throws NumberFormatException, which the
            // JSONException catch below does not take.
            if(Integer.valueOf(bindType) == 0){
                obj.put("deviceIdStr",deviceId);
                obj.put("devicePassword",devicePassword);
            }else if(Integer.valueOf(bindType) == 1){
                obj.put("deviceQrcode",deviceQrcode);
            }
            // These three ids are added for every bind type, after the type-specific fields.
            obj.put("parentId",parentId);
            obj.put("studentId",studentId);
            obj.put("brandId",brandId);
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
        // Logs the raw reply at error level before any check, so a null reply is logged as the
        // text null.
        Log.e(" 设备绑定解析：","===参数==="+strResponse);
        // code 0: success; code 9: errors listed in subErrors; otherwise the error is in msg
        if (strResponse != null) {
            try {
                JSONObject _joResult = new JSONObject(strResponse);
                // A missing or non-numeric code makes getInt throw JSONException, which lands in
                // the catch below and reports the fixed failure message.
                int code = _joResult.getInt("code");
                if (code == 0) {
                    if (useCaseListener != null) {
                        useCaseListener.onSuccess(strResponse, requestId);
                    }
                } else if (code == 9) {
                    // Each subErrors entry produces its own onFailed call, so three entries give
                    // three callbacks with the same requestId, and an empty array gives none.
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
                // Reached for a reply that is not JSON or lacks code, subErrors, message or msg;
                // in the sub-error case, onFailed may already have been called for earlier entries
                // before this extra call.
                e.printStackTrace();
                if (useCaseListener != null) {
                    useCaseListener.onFailed("网络请求失败！", requestId);
                }
            }
        } else {
            // A null reply gets the same fixed message as a parse failure, so the listener cannot
            // tell the two apart.
            if (useCaseListener != null) {
                useCaseListener.onFailed("网络请求失败！", requestId);
            }
        }
        // False is returned on every path; the outcome reaches callers only through the listener.
        return false;
    }
}
