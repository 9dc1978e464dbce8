/*
 * Sends one signed request for the comment history tied to a device, nwId and type, and reports
 * the reply through a listener. A caller sets the listener and request id. getUrl and
 * packageProtocol describe the outgoing request, and parseProtocol consumes the reply text. Every
 * outcome reaches the caller only through the listener, tagged with the request id.
 */
package com.ralderex.zhiyuusecase;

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
 * 说明：
 * 我的点评历史记录请求
 */

public class GetMyCommentHistoryUsecase extends UrlBaseUsecase {

    private Context context;

    private UseCaseListener useCaseListener;

    private int requestId;

    private String deviceId;
    private int nwId;
    private int type;

    public GetMyCommentHistoryUsecase(Context context, String deviceId, int nwId, int type) {
        this.context = context;
        this.deviceId = deviceId;
        this.nwId = nwId;
        this.type = type;
    }

    public void addListener(UseCaseListener listener) {
        this.useCaseListener = listener;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }


    @Override
    public String getUrl() {
        return "https://www.schoolplatform.example/zhiyu-baseplatform-web/parentApp";

    }

    @Override
    public JSONObject jsonObject() {
        return null;
    }

    @Override
    public String packageProtocol() {
        Map<String, String> map = new HashMap<>();
        map.put("method", "user.getMyCommentHistory");
        map.put("v", "1.0");
        map.put("deviceId", deviceId);
        // Ints go in as decimal strings, e.g. nwId 12 becomes "12", since the map holds only
        // strings.
        map.put("nwId", nwId + "");
        map.put("type", type + "");
        // The signature is computed before the sign entry is added, so the map passed to
        // RopUtils.sign holds only the method, version and request fields; secret is inherited
        // from UrlBaseUsecase.
        String sign = RopUtils.sign(map, secret);
        map.put("sign", sign);

        Log.e(" 表现反馈请求", "参数=" + RopUtils.getParams(map));

        return RopUtils.getParams(map);
    }

    @Override
    public boolean parseProtocol(String strResponse) {

        Log.e(" 表现反馈请求解析：", "===参数===" + strResponse);

        if (strResponse != null){
            try {
                JSONObject jsonObject = new JSONObject(strResponse);
                int code = jsonObject.getInt("code");
                if (code == 0){
                    if (useCaseListener != null){
                        useCaseListener.onSuccess(strResponse, requestId);
                    }
                }else if (code == 9){
                    //数据校验错误

                    JSONArray subErrors = jsonObject.getJSONArray("subErrors");

                    // Code 9 means one onFailed call per subErrors entry, so the listener may fire
                    // several times, or not at all for an empty array.
                    for (int i = 0; i < subErrors.length(); i++) {
                        JSONObject jsonObject1 = subErrors.getJSONObject(i);
                        String message = jsonObject1.getString("message");
                        if (useCaseListener != null){
                            useCaseListener.onFailed(message, requestId);
                        }
                    }

                }else {
                    String msg = jsonObject.getString("msg");
                    if (useCaseListener != null){
                        useCaseListener.onFailed(msg, requestId);
                    }
                }
            } catch (JSONException e) {
                // Non-JSON text or a missing code, subErrors, message or msg ends here with one
                // generic failure, possibly after earlier sub-error callbacks.
                e.printStackTrace();

                if (useCaseListener != null){
                    useCaseListener.onFailed("网络请求失败！", requestId);
                }
            }

        }else {
            if (useCaseListener != null){
                useCaseListener.onFailed("网络请求失败！", requestId);
            }
        }

        // Always false; results reach the caller only through the listener.
        return false;
    }
}
