/*
 * Looks up one theme's favourite details for a parent and student, and reports the reply to a
 * UseCaseListener. All three ids go into the URL path, so jsonObject returns an empty object and
 * packageProtocol an empty string. parseProtocol chooses the callback from the reply's code field
 * and tags each call with the requestId, which is 0 unless setRequestId was called.
 */
package com.ralderex.zhiyuusecase;

import android.content.Context;
import android.util.Log;

import com.ralderex.url.UrlBaseUsecase;
import com.ralderex.url.UseCaseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectDetailUsecase extends UrlBaseUsecase {
    private Context context;
    private UseCaseListener useCaseListener;
    private int requestId;

    private int themeId;
    private int parentId;
    private int studentId;

    public CollectDetailUsecase(Context context, int themeId, int parentId, int studentId) {
        this.context = context;
        this.themeId = themeId;
        this.parentId = parentId;
        this.studentId = studentId;
    }

    public void addListener(UseCaseListener useCaseListener){
        this.useCaseListener = useCaseListener;
    }
    public void setRequestId(int requestId){
        this.requestId = requestId;
    }

    /**
     * 获取地址
     *
     * @return
     */
    @Override
    public String getUrl() {
        // Ids are joined with slashes in the order theme, parent, student: themeId 12, parentId 3
        // and studentId 45 give .../collect/detail/12/3/45.
        return "https://www.service.example/moral/cs-activity/collect/detail/"+themeId+"/"+parentId+"/"
                +studentId;

    }

    /**
     * 获取打包好的json对象
     *
     * @return
     */
    @Override
    public JSONObject jsonObject() {
        // The body stays empty because every parameter already travels in the URL.
        JSONObject obj = new JSONObject();
        return obj;
    }

    /**
     * 封装用于和服务器交互的协议
     *
     * @return 返回封装好的协议
     */
    @Override
    public String packageProtocol() {
        return "";
    }

    /**
     * 将网络请求的结果反馈给客户端
     *
     * @param strResponse 服务器返回的数据结果
     * @return
     */
    @Override
    public boolean parseProtocol(String strResponse) {
        Log.e("查询收藏详情请求解析：","===参数==="+strResponse);
        if (strResponse != null) {
            try {
                JSONObject _joResult = new JSONObject(strResponse);
                // A missing or non-integer code throws and is reported through the catch as a
                // failed request.
                int code = _joResult.getInt("code");
                if (code == 0) {
                    //                    获取返回的数据
                    if (useCaseListener != null) {
                        useCaseListener.onSuccess(strResponse, requestId);
                    }
                } else if (code == 9) {
                    JSONArray array = _joResult.getJSONArray("subErrors");
                    // Each subErrors entry yields its own onFailed, so zero entries yield no
                    // callback at all.
                    for (int i = 0; i < array.length(); i++) {
                        String msg = (String) array.getJSONObject(i).getString("message");
                        if (useCaseListener != null) {
                            useCaseListener.onFailed(msg, requestId);
                        }
                    }
                } else {
                    // A reply without msg throws here and falls through to the catch's generic
                    // failure text.
                    String error = _joResult.getString("msg");
                    if (useCaseListener != null) {
                        useCaseListener.onFailed(error, requestId);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (useCaseListener != null) {
                    // The fixed text means the network request failed; it covers any JSON problem,
                    // including one raised after earlier callbacks.
                    useCaseListener.onFailed("网络请求失败！", requestId);
                }
            }
        } else {
            if (useCaseListener != null) {
                // A null reply is reported as a connection timeout.
                useCaseListener.onFailed("网络连接超时！", requestId);
            }
        }
        // Always false; results reach the caller only through the listener.
        return false;
    }
}
