/*
 * Sends a device's watch number with binding details to the server and reports the outcome to a
 * listener. The constructor stores the form values, derives parentName from the numeric parent id,
 * and reads and hashes the parent password from shared preferences. Because of that read, context
 * must be non-null when the object is created. packageProtocol signs and encodes the nine form
 * fields plus method name and version. parseProtocol maps the JSON reply to onSuccess or onFailed.
 */
package com.ralderex.znusecase;

import android.content.Context;
import android.util.Log;

import com.ralderex.url.UrlBaseUsecase;
import com.ralderex.url.UseCaseListener;
import com.ralderex.utils.MD5Util;
import com.ralderex.utils.RopUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 判断是否为插卡设备
 */
public class SendWatchNumUsecase extends UrlBaseUsecase{

    private Context context;
    private UseCaseListener useCaseListener;
    private int requestId;

    private String bindType,deviceId,devicePassword,deviceQrcode,parentName,parentPassword,watchNum;
    /**
     * brandId is never assigned in the shown code, so it keeps the int default 0.
     */
    private int brandId,studentId;

    public SendWatchNumUsecase(Context context, String bindType, String deviceId, String devicePassword, String deviceQrcode, int parentId, int studentId, String watchNum) {
        this.context = context;
        this.bindType = bindType;
                this.deviceId = deviceId;
        this.devicePassword = devicePassword;
        this.deviceQrcode = deviceQrcode;
        // The numeric parent id is stored as text in parentName, for example 42 becomes "42", and
        // is sent under that key.
        this.parentName = parentId + "";
        // The callers give no password: it is the one stored at login, sent as MD5 like the
        // other signed forms.
        this.parentPassword = MD5Util.string2MD5(context.getSharedPreferences("password", Context.MODE_PRIVATE)
                .getString("password", ""));
        // Stored as an int and converted to decimal text only when the form is built.
        this.studentId = studentId;
        this.watchNum = watchNum;
    }
    
    public void addListener(UseCaseListener listener) {
        useCaseListener = listener;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }
    @Override
    public String getUrl() {
        return "https://203.0.113.10/router";
    }

    @Override
    public String packageProtocol() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("method", "user.sendWatchNum");
        map.put("v", "2.0");
        map.put("bindType",bindType);
        // With brandId still at its default, this entry is sent as "0".
        map.put("brandId",""+brandId);
        map.put("deviceId",deviceId);
        map.put("devicePassword",devicePassword);
        map.put("deviceQrcode",deviceQrcode);
        map.put("parentName",parentName);
        map.put("parentPassword",parentPassword);
        map.put("studentId",""+studentId);
        map.put("watchNum",watchNum);

        // The signature is computed over all eleven entries put above; sign is added after it and
        // is not covered.
        String sign = RopUtils.sign(map, secret);
        map.put("sign", sign);

        return RopUtils.getParams(map);
    }

    @Override
    public boolean parseProtocol(String strResponse) {
        Log.e(" 判断是否为插卡设备解析：", "===参数===" + strResponse);
        if (strResponse != null) {
            try {
                JSONObject jsonResult = new JSONObject(strResponse);
                int code = jsonResult.getInt("code");
                String msg;
                if (code == 0) {
                    if (useCaseListener != null) {
                        useCaseListener.onSuccess(strResponse, requestId);
                    }
                } else if (code == 9) {
                    JSONArray array = jsonResult.getJSONArray("subErrors");
                    for (int i = 0; i < array.length(); i++) {
                        String message = array.getJSONObject(i).getString("message");
                        if (useCaseListener != null) {
                            useCaseListener.onFailed(message, requestId);
                        }
                    }
                } else {
                    msg = jsonResult.getString("msg");
                    if (useCaseListener != null) {
                        useCaseListener.onFailed(msg, requestId);
                    }
                }
            } catch (JSONException e) {
                // Covers text that is not JSON and any missing code, subErrors, message or msg
                // key, reporting one generic failure.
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
        // Always false, whether the reply meant success or failure.
        return false;
    }
}
