/*
 * Requests a student's sport performance list through a signed parameter string and reports the
 * parsed reply to a listener. packageProtocol puts method, version 2.0, nwId and studentId into a
 * map, signs it with the inherited secret and encodes it through RopUtils, while jsonObject gives
 * no body. parseProtocol maps the reply's "code" onto onSuccess or onFailed calls carrying the id
 * from setRequestId.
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

public class GetSportPerformanceListUsecase extends UrlBaseUsecase {

    private int studentId;
    private int nwId;
    private int requestId;
    private UseCaseListener useCaseListener;
    private Context context;

    public GetSportPerformanceListUsecase(Context context, int nwId, int studentId) {
        this.context = context;
        this.nwId = nwId;
        this.studentId = studentId;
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

    @Override
    public JSONObject jsonObject() {
        // No JSON body is built here; every request value travels in the signed parameters.
        return null;
    }

    ///协议组装
    public String packageProtocol() {
        String param = "";
        Map<String, String> map = new HashMap<String, String>();
        map.put("method", "user.getSportPerformanceList");
        map.put("v", "2.0");
        // Both ids are sent as decimal text, so nwId 12 becomes "12". Because they are added
        // before signing, they are covered by the signature.
        map.put("nwId", nwId+"");
        map.put("studentId", studentId+"");
        // The signature covers every key present at this point, so any parameter added after this
        // line would go out unsigned.
        String sign = RopUtils.sign(map, secret);
        map.put("sign", sign);
        param = RopUtils.getParams(map);
        // The logged text is the full encoded parameter set, signature included.
        Log.e("个性指数－活力请求", "参数=" + RopUtils.getParams(map));
        return param;
    }

    //协议解析
    public boolean parseProtocol(String strResponse) {
        Log.e("个性指数－活力请求解析：", "===参数===" + strResponse);
        // A null reply and any JSONException both report the generic network-failure text.
        if (strResponse != null) {
            JSONObject _joResult = null;
            try {
                _joResult = new JSONObject(strResponse);
                int code = _joResult.getInt("code");
                if (code == 0) {
                    if (useCaseListener != null) {
                        // onSuccess receives the raw reply string rather than the parsed object.
                        useCaseListener.onSuccess(strResponse, requestId);
                    }
                } else if (code == 9) {
                    // Code 9 produces one onFailed per "subErrors" entry, and an empty array
                    // produces no callback at all.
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
        // Returns false on its single return; outcomes reach callers only through the listener.
        return false;
    }

}
