/*
 * Sends a password reset with the new password, the registered phone number and a verification
 * code, then reports the outcome to a listener. The verification code is presumably obtained
 * beforehand through RequestVerifyCodeForResetPwUsecase. The form carries the same three fields as
 * the phone registration request and differs only in the method name. packageProtocol signs the
 * values and encodes them. parseProtocol reads the reply's code to choose between success, a list
 * of sub-errors and a single message.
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

/**
 * 重置密码请求
 */
public class ResetPasswordUsecase extends UrlBaseUsecase{

    private Context context;
    private UseCaseListener useCaseListener;
    private int requestId;

    private String password,registerTel,verifyCode;

    public ResetPasswordUsecase(Context context, String password, String registerTel,String verifyCode) {
        this.context = context;
        this.password = password;
        this.registerTel = registerTel;
        this.verifyCode = verifyCode;
    }
    
    /**
     * Stores the callback target used by parseProtocol; calling it again replaces the earlier
     * listener.
     */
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
        map.put("method", "user.resetPassword");
        map.put("v", "2.0");
        map.put("password",password);
        map.put("registerTel",registerTel);
        map.put("verifyCode",verifyCode);

        // Signs the six entries put so far; sign is added afterwards and is not part of its own
        // input.
        String sign = RopUtils.sign(map, secret);
        map.put("sign", sign);

        return RopUtils.getParams(map);
    }

    @Override
    public boolean parseProtocol(String strResponse) {
        Log.e(" 重置密码请求解析：", "===参数===" + strResponse);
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
                e.printStackTrace();
                if (useCaseListener != null) {
                    useCaseListener.onFailed("网络请求失败！", requestId);
                }
            }
        } else {
            // A null reply is reported with a different text from the parse-failure one.
            if (useCaseListener != null) {
                useCaseListener.onFailed("网络连接超时！", requestId);
            }
        }
        return false;
    }
}
