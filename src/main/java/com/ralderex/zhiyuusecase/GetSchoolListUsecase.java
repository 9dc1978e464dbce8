/*
 * Builds a signed parameter string that asks for the school list and turns the server's JSON reply
 * into listener callbacks. packageProtocol signs the method name and version with the inherited
 * secret through RopUtils, and jsonObject supplies no JSON body. parseProtocol branches on the
 * reply's "code" and reports to the listener from addListener, tagged with the id from
 * setRequestId. Both setters therefore need to run before a reply is parsed.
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

public class GetSchoolListUsecase extends UrlBaseUsecase {

    private int requestId;
    /**
     * This stays null until addListener is called, and while it is null every outcome of
     * parseProtocol is dropped silently.
     */
    private UseCaseListener useCaseListener;
    private Context context;

    public GetSchoolListUsecase(Context context) {
        this.context = context;
    }

    public void addListener(UseCaseListener listener) {
        this.useCaseListener = listener;
    }

    public void setRequestId(int id) {
        this.requestId = id;
    }

    public String getUrl() {
        return "https://api.server.example/zhiyu-baseplatform-web/parentApp";
    }

    ///协议组装
    public String packageProtocol() {
        String param = "";
        Map<String, String> map = new HashMap<String, String>();
        map.put("method", "user.getSchoolList");
        map.put("v", "1.0");
        // The signature is computed before "sign" is put into the map, so it covers only method
        // and v. Moving the put above this line would make the signature sign itself.
        String sign = RopUtils.sign(map, secret);
        map.put("sign", sign);
        param = RopUtils.getParams(map);
        Log.e(" 获取学校列表请求", "参数=" + RopUtils.getParams(map));
        return param;
    }

    //协议解析
    public boolean parseProtocol(String strResponse) {
        Log.e(" 获取学校列表请求解析：", "===参数===" + strResponse);
        // A null reply takes the else branch with the generic network-failure text, as does any
        // JSONException from a non-JSON body or a missing key.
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
        // The only return gives false, so results reach callers solely through the listener.
        return false;
    }

    @Override
    public JSONObject jsonObject() {
        // No JSON body is built for this request; its data is the signed string from
        // packageProtocol.
        return null;
    }

}
