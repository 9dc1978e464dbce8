/*
 * Builds a signed user.getSportPerformanceList request for an nwId and a student id and hands the
 * server's answer to a listener. packageProtocol signs the four-field map with the inherited
 * secret, adds the signature and returns the map as a string. parseProtocol reads the reply's code
 * and calls onSuccess or onFailed. Every callback carries requestId, so set it and the listener
 * before the reply is parsed.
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

//个性指数－活力
public class GetSportPerformanceListUsecase extends UrlBaseUsecase {
    private int nwId;
    private int studentId;

    private Context context;
    private UseCaseListener useCaseListener;
    //请求id 回调时原样返回 用于区分是谁发起的请求
    private int requestId;

    public GetSportPerformanceListUsecase(Context context, int nwId, int studentId) {
        this.context = context;
        this.nwId = nwId;
        this.studentId = studentId;
    }

    public void addListener(UseCaseListener useCaseListener) {
        this.useCaseListener = useCaseListener;
    }

    //设置请求id
    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    @Override
    public String getUrl() {
        return "https://203.0.113.10/router";
    }

    @Override
    public String packageProtocol() {
        //拼装请求参数
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "user.getSportPerformanceList");
        params.put("v", "2.0");
        // Both ids go out as decimal strings, e.g. nwId 3 becomes "3".
        params.put("nwId", nwId+"");
        params.put("studentId", studentId+"");
        //签名
        String sign = RopUtils.sign(params, secret);
        // The signature is computed before it is put in the map, so it covers only the other four
        // entries.
        params.put("sign", sign);
        Log.e("个性指数－活力请求","参数="+ RopUtils.getParams(params) );
        return RopUtils.getParams(params);
    }

    @Override
    public boolean parseProtocol(String strResponse) {
        Log.e("个性指数－活力请求解析：","===参数==="+strResponse);
        if (strResponse != null) {
            try {
                JSONObject _joResult = new JSONObject(strResponse);
                int code = _joResult.getInt("code");

                // Code 0 passes the whole reply text to onSuccess; this class extracts nothing
                // from it.
                if (code == 0) {
                    if (useCaseListener != null)
                        useCaseListener.onSuccess(strResponse, requestId);
                } else if(code == 9){
                    JSONArray array=_joResult.getJSONArray("subErrors");
                    // Each subErrors message triggers its own onFailed, and an empty array
                    // produces no callback.
                    for(int i=0;i<array.length();i++){
                        JSONObject object=array.getJSONObject(i);
                        String msg=object.getString("message");
                        if (useCaseListener != null)
                            useCaseListener.onFailed(msg, requestId);
                    }
                }else {
                    String error = _joResult.getString("msg");
                    if (useCaseListener != null)
                        useCaseListener.onFailed(error, requestId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (useCaseListener != null)
                    useCaseListener.onFailed("网络请求失败！", requestId);
            }
        } else {
            // A null reply is reported with the same generic text as a parse error.
            if (useCaseListener != null)
                useCaseListener.onFailed("网络请求失败！", requestId);
        }
        // No path returns true.
        return false;
    }
}
