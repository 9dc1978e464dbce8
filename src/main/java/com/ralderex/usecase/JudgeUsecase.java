/*
 * Sends user.judge with the full set of device-binding inputs, including the parent's credentials
 * and the device password, and relays the JSON reply to a listener. packageProtocol signs the
 * complete parameter map, logs a copy with the two password entries removed, and returns the
 * encoded form of the complete map. parseProtocol then reads the reply and calls onSuccess or
 * onFailed tagged with the request id. The listener and id must be set before the reply is parsed.
 */
package com.ralderex.usecase;

import android.content.Context;
import android.util.Log;

import com.ralderex.url.UrlBaseUsecase;
import com.ralderex.url.UseCaseListener;
import com.ralderex.utils.RopUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JudgeUsecase extends UrlBaseUsecase {
    private Context context;
    private UseCaseListener useCaseListener;
    private int requestId;
    private String bindType;
    private int brandId;
    private String deviceId;
    private String devicePassword;
    private String deviceQrcode;
    private String parentName;
    private String parentPassword;
    private int studentId;
    /**
     * All eight request values are stored as given; the two ints are turned into text only in
     * packageProtocol.
     */
    public JudgeUsecase(Context context,String bindType,int brandId,String deviceId,String devicePassword,
                        String deviceQrcode,String parentName,String parentPassword,int studentId){
        this.context = context;
        this.bindType = bindType;
        this.brandId = brandId;
        this.deviceId = deviceId;
        this.devicePassword = devicePassword;
        this.deviceQrcode = deviceQrcode;
        this.parentName = parentName;
        this.parentPassword = parentPassword;
        this.studentId = studentId;
    }
    public void addListener(UseCaseListener useCaseListener){
        this.useCaseListener = useCaseListener;
    }
    public void setRequestId(int requestId){
        this.requestId = requestId;
    }
    @Override
    public String getUrl() {
        return "https://203.0.113.10/router";
    }

    @Override
    public String packageProtocol() {
        Map<String, String> requestData = new HashMap<String, String>();
        requestData.put("method", "user.judge");
        requestData.put("v", "2.0");
        requestData.put("bindType", bindType);//绑定方式
        requestData.put("brandId",brandId+"");//设备品牌id
        requestData.put("deviceId",deviceId);//设备号
        requestData.put("devicePassword",devicePassword);//设备密码
        requestData.put("deviceQrcode",deviceQrcode);//二维码绑定的值
        requestData.put("parentName",parentName);//家长用户名(电话)
        requestData.put("parentPassword",parentPassword);//家长密码
        requestData.put("studentId",studentId+"");//学生主键id
        // The signature covers all ten entries, passwords included, so both must be present when
        // sign is computed.
        String sign = RopUtils.sign(requestData, secret);
        requestData.put("sign", sign);
        // 日志中不输出密码
        Map<String, String> logData = new HashMap<String, String>(requestData);
        logData.remove("devicePassword");
        logData.remove("parentPassword");
        Log.e(" 判断是否为插卡设备", "参数=" + RopUtils.getParams(logData));
        // The returned parameters come from requestData, so the server still receives both
        // passwords.
        return RopUtils.getParams(requestData);
    }

    @Override
    public boolean parseProtocol(String strResponse) {
        Log.e(" 判断是否为插卡设备解析：", "===参数===" + strResponse);
        if (null != strResponse) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(strResponse);
                int code = jsonObject.getInt("code");
                // Only code 0 counts as success; the full reply text goes to onSuccess unparsed.
                if (code==0) {
                    if (useCaseListener != null) {
                        useCaseListener.onSuccess(strResponse, requestId);
                    }
                }else if(code==9){    //错误
                    // Code 9 replies carry a subErrors list; each entry's message becomes its own
                    // onFailed call.
                    JSONArray errArry = jsonObject.getJSONArray("subErrors");
                    for (int i = 0;i<errArry.length();i++){
                        JSONObject object = errArry.getJSONObject(i);
                        String msg = object.getString("message");
                        if (useCaseListener != null) {
                            useCaseListener.onFailed(msg, requestId);
                        }
                    }
                }else{
                    String strMsg = jsonObject.getString("msg");
                    if (useCaseListener != null) {
                        useCaseListener.onFailed(strMsg, requestId);
                    }
                }
            } catch (JSONException e) {
                // Reached when code, subErrors, message or msg is missing or of the wrong type.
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
        return false;
    }
}
