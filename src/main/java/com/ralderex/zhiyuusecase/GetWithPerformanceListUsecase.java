/*
 * Fetches a performance list for one student under an nwId through a signed call to a shared
 * parentApp endpoint, where a method parameter selects the operation, and passes the reply to a
 * listener. packageProtocol puts the parameters into a map, signs them with the inherited secret
 * through RopUtils, adds the signature and turns the map into the form string. jsonObject returns
 * null, so the form string is the only payload built here. parseProtocol sends code 0 to onSuccess
 * with the raw text, code 9 to one onFailed per sub-error, other codes to the msg field, and null
 * or malformed text to a fixed failure message.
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

public class GetWithPerformanceListUsecase extends UrlBaseUsecase {
    private UseCaseListener useCaseListener;
    private int requestId;
    private Context context;
    private int nwId;
    private int studentId;

    public GetWithPerformanceListUsecase(Context context, int nwId, int studentId) {
        this.context = context;
        this.nwId = nwId;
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
        // The path names no operation; the method entry in packageProtocol chooses it.
        return "https://www.server.example/zhiyu-baseplatform-web/parentApp";
    }

    @Override
    public String packageProtocol() {
        Map<String, String> from = new HashMap<>();
        String sign;
        from.put("method", "user.getWithPerformanceList");
        from.put("v", "2.0");
        // The ids become strings by concatenation because the map holds only String values; for
        // example, nwId 12 becomes "12".
        from.put("nwId", nwId+"");
        from.put("studentId",studentId+ "");
        // The signature is computed before sign is added to the map, so it covers method, v, nwId
        // and studentId but not itself. Any parameter put after this line would go out unsigned.
        sign = RopUtils.sign(from, secret);
        from.put("sign", sign);
        Log.e("合群指数请求请求", "参数=" + RopUtils.getParams(from));
        // getParams runs a second time on the same finished map, so the logged string and the
        // returned string match.
        return RopUtils.getParams(from);
    }

    @Override
    public boolean parseProtocol(String strResponse) {
        Log.e("合群指数请求解析：", "===参数===" +strResponse);
        if (strResponse != null) {
            try {
                JSONObject _joResult = new JSONObject(strResponse);
                int code = _joResult.getInt("code");
                if (code == 0) {
                    if (null != useCaseListener) {
                        useCaseListener.onSuccess(strResponse, requestId);
                    }
                    return false;
                } else if (code == 9) {
                    // getJSONArray throws if subErrors is missing, so a code 9 reply without it
                    // goes to the generic failure in the catch.
                    JSONArray array = _joResult.getJSONArray("subErrors");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        String msg = obj.getString("message");

                        if (null != useCaseListener) {
                            useCaseListener.onFailed(msg, requestId);
                        }
                    }

                    return false;
                }
                else {
                    String error = _joResult.getString("msg");

                    if (null != useCaseListener) {
                        useCaseListener.onFailed(error, requestId);
                    }
                    return false;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                if (null != useCaseListener) {
                    useCaseListener.onFailed("网络请求失败！", requestId);
                }
                return false;
            }
        }
        else {
            if (null != useCaseListener) {
                useCaseListener.onFailed("网络请求失败！", requestId);
            }
            return false;
        }
    }

    @Override
    public JSONObject jsonObject() {
        // Returns null rather than an empty object because this request has no JSON body.
        return null;
    }


}
