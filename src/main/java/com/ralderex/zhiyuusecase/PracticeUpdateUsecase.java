/*
 * Saves one activity-practice record: its theme, operator, type, description, image list and
 * student ids are sent as a JSON body to the practice update endpoint. The caller builds it with
 * every field, then sets a listener and a request id. jsonObject turns the two string lists into
 * JSON arrays and includes id only for an existing record. parseProtocol decodes the reply code.
 * Code 0 passes the raw text on, code 9 reports each sub-error, and other codes report msg.
 * Malformed JSON yields a request-failed message, and a null reply yields a timeout message.
 */
package com.ralderex.zhiyuusecase;

import android.content.Context;
import android.util.Log;

import com.ralderex.url.UrlBaseUsecase;
import com.ralderex.url.UseCaseListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//上传活动实践的数据
public class PracticeUpdateUsecase extends UrlBaseUsecase {
    private UseCaseListener useCaseListener;
    private int requestId;
    private Context context;
    /**
     * Kept as text so jsonObject can compare it with "0" to decide whether the body carries it.
     */
    private String id;
    /**
     * Held as a String, so the body sends themeId as a JSON string, unlike operatorId, which goes
     * out as a number.
     */
    private String themeId;
    private int operatorId;
    private String type;
    private String description;
    /**
     * Each entry becomes one element of the imgList array, in list order.
     */
    private ArrayList<String> imgList;
    /**
     * Sent as a JSON array of strings under studentIds, one element per selected student.
     */
    private ArrayList<String> studentIds;

    public PracticeUpdateUsecase(Context context, String id, String themeId, int operatorId, String type, String description, ArrayList<String> imgList, ArrayList<String> studentIds) {
        this.context = context;
        this.id = id;
        this.themeId = themeId;
        this.operatorId = operatorId;
        this.type = type;
        this.description = description;
        this.imgList = imgList;
        this.studentIds = studentIds;
    }

    public void addListener(UseCaseListener useCaseListener) {
        this.useCaseListener = useCaseListener;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    @Override
    public String getUrl() {
        return "https://www.server.example/moral/cs-activity/practice/update";
    }




    @Override
    public JSONObject jsonObject() {
        JSONObject obj = new JSONObject();
        try {
            // an id of "0" means a new record, so no id is sent
            if(!id.equals("0")){
                obj.put("id", id);
            }
            obj.put("themeId", themeId);
            obj.put("operatorId", operatorId);
            obj.put("type", type);
            obj.put("description", description);

            // A JSONArray built from a list has one element per entry, in order. For example,
            // ["a.jpg","b.jpg"] becomes a two-element array, and an empty list becomes [].
            JSONArray arrayImg = new JSONArray(imgList);
            JSONArray arrayStudent = new JSONArray(studentIds);

            // The arrays are nested as values, so the body holds real JSON arrays rather than
            // quoted text.
            obj.put("imgList", arrayImg);
            obj.put("studentIds", arrayStudent);

        } catch (Exception e) {
        }
        return obj;
    }
    @Override
    public String packageProtocol() {
        // The whole record goes in jsonObject, so no form string is built.
        return "";
    }

    @Override
    public boolean parseProtocol(String strResponse) {
        Log.e("上传活动实践请求解析：", "===参数===" +strResponse);
        if (strResponse != null) {
            try {
                JSONObject _joResult = new JSONObject(strResponse);
                // A reply without an integer code throws here and leads to the request-failed
                // text.
                int code = _joResult.getInt("code");
                if (code == 0) {
                    if (null != useCaseListener) {
                        useCaseListener.onSuccess(strResponse, requestId);
                    }
                    return false;
                } else if (code == 9) {
                    // Every sub-error produces one onFailed call, so two validation messages reach
                    // the listener twice.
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
                // A null reply is reported as a connection timeout rather than a parse failure.
                useCaseListener.onFailed("网络连接超时！", requestId);
            }
            return false;
        }
    }
}
