/*
 * Submits a scanned code string together with a student id and passes the server's verdict to a
 * listener. jsonObject puts both values in the body, and parseProtocol reads the reply's code: 0
 * hands the raw reply to onSuccess, 9 reports each subErrors message, and anything else reports
 * msg. The listener and request id must be set before the reply is parsed, since both are read
 * only then.
 */
package com.ralderex.moralusecase;

import android.content.Context;
import android.util.Log;

import com.ralderex.url.UrlBaseUsecase;
import com.ralderex.url.UseCaseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScanUsecase extends UrlBaseUsecase {
    /**
     * Callback target for parseProtocol; null means results are discarded.
     */
    private UseCaseListener useCaseListener;
    /**
     * Passed back with every callback; 0 if setRequestId was never called.
     */
    private int requestId;

    private Context context;

    //参数
    private int studentId;
    /**
     * Put into the body exactly as scanned, with no parsing or checks in this class.
     */
    private String qrCode;

    /**
     * 构造传值初始化
     */
    public ScanUsecase(Context context,int studentId,String qrCode) {
        this.context = context;
        this.studentId= studentId;
        this.qrCode= qrCode;
    }

    public void addListener(UseCaseListener useCaseListener) {
        this.useCaseListener = useCaseListener;
    }

    public void setRequestId(int id) {
        this.requestId = id;
    }

    @Override
    public String getUrl() {
        return "https://www.school-service.example/moral/parentApp/scan";
    }

    @Override
    public JSONObject jsonObject() {
        JSONObject obj = new JSONObject();
        try {
            // studentId 9 with scanned text abc gives {"studentId":9,"qrCode":"abc"}.
            obj.put("studentId",studentId);
            obj.put("qrCode",qrCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    public String packageProtocol() {
        return "";
    }

    @Override
    public boolean parseProtocol(String strResponse) {
        // Logs the raw reply before any check.
        Log.e("积分录入请求解析：", "===参数===" + strResponse);
        if (strResponse != null) {
            try {
                JSONObject _joResult = new JSONObject(strResponse);

                int code = _joResult.getInt("code");

                // The listener decides what a successful reply means, as it gets the unparsed
                // string.
                if (code == 0) {

                    if (useCaseListener != null) {
                        useCaseListener.onSuccess(strResponse, requestId);
                    }
                } else if (code == 9) {
                    // One onFailed per subErrors entry, in order; zero entries means no callback
                    // for this reply.
                    JSONArray array = _joResult.getJSONArray("subErrors");
                    for (int i = 0; i < array.length(); i++) {
                        String msg = array.getJSONObject(i).getString("message");
                        if (useCaseListener != null) {
                            useCaseListener.onFailed(msg, requestId);
                        }
                    }
                } else {
                    // Other non-zero codes use the msg text; if that key is absent the catch
                    // handles it.
                    String error = _joResult.getString("msg");
                    if (useCaseListener != null) {
                        useCaseListener.onFailed(error, requestId);
                    }
                }
            } catch (JSONException e) {
                // Covers unreadable text and missing keys with a single generic failure.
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
        // Always false; outcomes travel only through the listener.
        return false;
    }
}
