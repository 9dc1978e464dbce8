/*
 * Sends a signed parameter request with method user.updateCommentInfo that carries content, nwId,
 * parentName, scoreStr, studentId and week, then turns the JSON reply into UseCaseListener
 * callbacks. The constructor fixes every request value. addListener and setRequestId must be
 * called before the reply reaches parseProtocol, which reads both. packageProtocol builds the body
 * string while jsonObject returns null, and parseProtocol returns false on every path, so results
 * reach the caller only through the listener.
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

public class UpdateCommentInfoUsecase extends UrlBaseUsecase {

    private Context context;
    private UseCaseListener useCaseListener;
    /**
     * Handed back with every callback so one listener can tell requests apart; it stays 0 if
     * setRequestId is never called.
     */
    private int requestId;


    private String content;

    private int nwId;

    private String parentName;

    private String scoreStr;

    private int studentId;

    private int week;

    public UpdateCommentInfoUsecase(Context context, String content,int nwId,String parentName,String scoreStr,
                                    int studentId,int week){
        this.context = context;
        this.content = content;
        this.nwId = nwId;
        this.parentName = parentName;
        this.scoreStr = scoreStr;
        this.studentId = studentId;
        this.week = week;

    }

    public void addListener(UseCaseListener useCaseListener) {

        this.useCaseListener = useCaseListener;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    @Override
    public String getUrl() {
        return "https://platform.example/baseplatform-web/parentApp";
    }

    @Override
    public JSONObject jsonObject() {
        return null;
    }

    @Override
    public String packageProtocol() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "user.updateCommentInfo"); // 接口
        params.put("v", "2.0");//版本号
        params.put("content", content);
        params.put("nwId", "" + nwId);
        // String concatenation turns a null parentName into the text null, whereas a null content
        // or scoreStr goes into the map as null.
        params.put("parentName", "" + parentName);
        params.put("scoreStr", scoreStr);
        params.put("studentId", ""+studentId);
        params.put("week",week+"");
        // The signature is taken after every request field is in the map and before sign is added,
        // so it never covers itself; a field put after this line would be sent unsigned.
        String sign  = RopUtils.sign(params, secret);
        params.put("sign", sign);
        Log.e(" 修改反馈详情","参数="+RopUtils.getParams(params));




        return RopUtils.getParams(params);
    }

    @Override
    public boolean parseProtocol(String strResponse) {
        Log.e(" 修改反馈详情解析：","===参数==="+strResponse);

        if(strResponse != null) {
            JSONObject _joResult = null;
            try {
                _joResult = new JSONObject(strResponse);
                // A reply without an int code throws JSONException and ends in the generic
                // network-failure callback.
                int  code = _joResult.getInt("code");
                if(code == 0) {
                    if (useCaseListener !=null){
                        useCaseListener.onSuccess(strResponse,requestId);
                    }

                } else if(code == 9) {
                    // code 9 carries a list of sub errors, each reported separately
                    JSONArray array = _joResult.getJSONArray("subErrors");
                    // An empty subErrors array gives no callback at all, and two entries give two
                    // onFailed calls with the same requestId. If an entry lacks message, the
                    // exception comes after earlier entries were already reported and adds one
                    // generic failure.
                    for(int j=0;j<array.length();j++) {
                        JSONObject obj = array.getJSONObject(j);
                        String msg = obj.getString("message");
                        if (useCaseListener !=null){
                            useCaseListener.onFailed(msg,requestId);
                        }
                    }
                } else {
                    String msg = _joResult.getString("msg");
                    if (useCaseListener !=null){
                        useCaseListener.onFailed(msg,requestId);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (useCaseListener !=null){
                    useCaseListener.onFailed("网络请求失败！",requestId);
                }
            }
        } else {
            if (useCaseListener !=null){
                useCaseListener.onFailed("网络请求失败！",requestId);
            }
        }
        return false;
    }
}
