/*
 * Targets the updateNoticeLog endpoint with a JSON body that holds only the notice id, then turns
 * the server's reply into UseCaseListener callbacks. Unlike the signed parameter requests,
 * packageProtocol returns an empty string and no signature or method name is added. addListener
 * and setRequestId should be called before the reply arrives, because parseProtocol reads both
 * fields and returns false on every path.
 */
package com.ralderex.zhiyuusecase;

import android.content.Context;
import android.util.Log;

import com.ralderex.url.UrlBaseUsecase;
import com.ralderex.url.UseCaseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateNoticeInfoUsecase extends UrlBaseUsecase {

    private Context context;
    private UseCaseListener useCaseListener;
    private int requestId;
    private int tbsnoticeId;

    public UpdateNoticeInfoUsecase(Context context,int tbsnoticeId) {
        this.context = context;
        this.tbsnoticeId = tbsnoticeId;

    }

    public void addListener(UseCaseListener useCaseListener) {

        this.useCaseListener = useCaseListener;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    @Override
    public String getUrl() {
        return "https://platform.example/baseplatform-web/parentApp/updateNoticeLog";
    }

    // The notice id is sent as "id" in the request body
    @Override
    public JSONObject jsonObject() {
        JSONObject object = new JSONObject();
        try {
            object.put("id",tbsnoticeId);

        } catch (JSONException e) {
            // Putting an int under a literal key cannot throw, so the returned object always holds
            // id.
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public String packageProtocol() {
        // Nothing is packed as parameters; the notice id travels only through jsonObject.
        return "";
    }

    @Override
    public boolean parseProtocol(String strResponse) {
        Log.e("（ 修改校方通知消息状态请求）解析：","===参数==="+strResponse);

        if(strResponse != null) {
            JSONObject _joResult = null;
            try {
                _joResult = new JSONObject(strResponse);
                // A missing or non-integer code throws and falls through to the generic
                // network-failure message.
                int  code = _joResult.getInt("code");
                if(code == 0) {
                    if (useCaseListener !=null){
                        useCaseListener.onSuccess(strResponse,requestId);
                    }

                } else if(code == 9) {
                    // code 9 carries a list of sub errors, each reported separately
                    JSONArray array = _joResult.getJSONArray("subErrors");
                    // With an empty subErrors array no callback fires, so the caller hears nothing
                    // for that reply.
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
