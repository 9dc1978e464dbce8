/*
 * Requests the contact list for a parent and student, optionally narrowed by a name search, from
 * the moral service's parent-app endpoint. Constructor arguments are turned into a JSON body by
 * jsonObject, with the string type converted to an integer imType. parseProtocol reports the reply
 * through the single listener using the request id set beforehand.
 */
package com.ralderex.zhiyuusecase;

import android.content.Context;
import android.util.Log;

import com.ralderex.url.UrlBaseUsecase;
import com.ralderex.url.UseCaseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：
 * 获取通讯录列表
 */

public class GetPhoneListUsecase extends UrlBaseUsecase {

    private UseCaseListener useCaseListener;
    private Context context;

    private int requestId;

    private int parentId;
    private int studentId;
    /**
     * Held as a string but must parse as an int, since jsonObject converts it with
     * Integer.valueOf.
     */
    private String type;
    private String whereStr;

    public GetPhoneListUsecase(Context context, int parentId, int studentId, String type, String whereStr) {
        this.context = context;
        this.parentId = parentId;
        this.studentId = studentId;
        this.type = type;
        this.whereStr = whereStr;
    }

    public void addListener(UseCaseListener listener) {
        this.useCaseListener = listener;
    }

    public void setRequestId(int requestId){
        this.requestId = requestId;
    }

    @Override
    public String getUrl() {
        return "https://www.schoolplatform.example/moral/parentApp/phoneList";

    }

    @Override
    public JSONObject jsonObject() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("parentId", parentId);
            jsonObject.put("studentId", studentId);
            // Integer.valueOf throws NumberFormatException for a null or non-numeric type, e.g.
            // "2a"; that is not a JSONException, so the catch below does not stop it and it
            // propagates out of jsonObject.
            jsonObject.put("imType", Integer.valueOf(type));
            // An empty search string omits the name key entirely; "Li" would add "name":"Li".
            if (!"".equals(whereStr)){
                jsonObject.put("name", whereStr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }



    @Override
    public String packageProtocol() {

        // Empty, as this request's data is assembled in jsonObject instead of a signed parameter
        // string.
        return "";
    }

    @Override
    public boolean parseProtocol(String strResponse) {

        Log.e("获取通讯录列表解析：", "===参数===" + strResponse);
        if (strResponse != null){
            try {
                JSONObject jsonObject = new JSONObject(strResponse);
                int code = jsonObject.getInt("code");
                // Only code 0 counts as success; the untouched reply string goes to the listener.
                if (code == 0){
                    if (useCaseListener != null){
                        useCaseListener.onSuccess(strResponse, requestId);
                    }
                }else if (code == 9){
                    //数据校验错误

                    JSONArray subErrors = jsonObject.getJSONArray("subErrors");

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

        // False on every path; callers must rely on the listener.
        return false;
    }
}
