/*
 * Requests the class moral-education information for one student and reports the reply to a
 * UseCaseListener. getUrl gives the fixed endpoint, jsonObject a body holding only studentId, and
 * packageProtocol an empty string. parseProtocol reads the reply's code field to choose the
 * callback, passing back the requestId, which is 0 unless setRequestId was called.
 */
package com.ralderex.zhiyuusecase;

import android.content.Context;
import android.util.Log;

import com.ralderex.url.UrlBaseUsecase;
import com.ralderex.url.UseCaseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassMoralInfoUsecase extends UrlBaseUsecase {
    private UseCaseListener useCaseListener;
    private int requestId;
    private Context context;
    private int studentId;

    public ClassMoralInfoUsecase(Context context, int studentId) {
        this.context = context;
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
        return "https://www.server.example/moral/parentApp/app/classMoralInfo";
    }

    @Override
    public JSONObject jsonObject() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("studentId", studentId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
    @Override
    public String packageProtocol() {
        return "";
    }

    /**
     * Returns false on every path; the outcome reaches the caller only through the listener.
     */
    @Override
    public boolean parseProtocol(String strResponse) {
        Log.e("班级德育排行请求解析：", "===参数===" +strResponse);
        if (strResponse != null) {
            try {
                JSONObject _joResult = new JSONObject(strResponse);
                // A missing code, or one that cannot be read as an integer, throws JSONException
                // and is reported by the catch below.
                int code = _joResult.getInt("code");
                if (code == 0) {
                    if (null != useCaseListener) {
                        // The listener gets the whole raw reply string and must parse it itself.
                        useCaseListener.onSuccess(strResponse, requestId);
                    }
                    return false;
                } else if (code == 9) {
                    // Code 9 carries a subErrors array: the listener gets one onFailed per entry,
                    // so three entries give three calls and an empty array gives none.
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
                    // Any other code reports the top-level msg text; if msg is missing, the catch
                    // reports the generic failure instead.
                    String error = _joResult.getString("msg");

                    if (null != useCaseListener) {
                        useCaseListener.onFailed(error, requestId);
                    }
                    return false;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // The fixed text means the network request failed; a JSON error midway through
                // subErrors lands here after earlier entries were already reported.
                if (null != useCaseListener) {
                    useCaseListener.onFailed("网络请求失败！", requestId);
                }
                return false;
            }
        }
        else {
            // A null reply is reported with fixed text saying the connection timed out.
            if (null != useCaseListener) {
                useCaseListener.onFailed("网络连接超时！", requestId);
            }
            return false;
        }
    }
}
