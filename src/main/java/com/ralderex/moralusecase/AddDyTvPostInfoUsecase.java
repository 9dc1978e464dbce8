/*
 * Builds the request that creates a post from an uploader, school, theme, class, participator
 * text, media link, description and media value, and reports the server's reply. The constructor
 * captures every value, jsonObject turns them into a flat JSON body, and getUrl returns a fixed
 * endpoint. parseProtocol reads the reply and routes it to the single registered UseCaseListener,
 * tagged with requestId. Call addListener and setRequestId before the reply is parsed; otherwise
 * the outcome is not reported, or it carries the default id 0.
 */
package com.ralderex.moralusecase;

import android.content.Context;
import android.util.Log;

import com.ralderex.url.UrlBaseUsecase;
import com.ralderex.url.UseCaseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddDyTvPostInfoUsecase extends UrlBaseUsecase {
    private Context context;
    /**
     * Holds a single listener. addListener overwrites it, so only the most recently added listener
     * hears results.
     */
    private UseCaseListener useCaseListener;
    private int requestId;
    
    private int uploaderId;
    private int schoolId;
    private int themeId;
    private int classId;
    private String participators;
    private String mediaUrl;
    private String description;
    private int mediaValue;

    public AddDyTvPostInfoUsecase(Context context,int uploaderId,int schoolId,int themeId,
    						int classId,String participators,String mediaUrl,String description,
    						int mediaValue) {
        this.context = context;
        this.uploaderId = uploaderId;
        this.schoolId = schoolId;
        this.themeId = themeId;
        this.classId = classId;
        this.participators = participators;
        this.mediaUrl  = mediaUrl;
        this.description = description;
        this.mediaValue = mediaValue;
    }

    public void addListener(UseCaseListener useCaseListener) {
        this.useCaseListener = useCaseListener;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    @Override
    public String getUrl() {
        return "https://www.schoolapp.example/moral-terminal/moralTvApp/addDyTvPostInfo";
    }

    @Override
    public JSONObject jsonObject() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("uploaderId", uploaderId);
            obj.put("schoolId", schoolId);
            obj.put("themeId", themeId);
            obj.put("classId", classId);
            obj.put("participators", participators);
            obj.put("mediaUrl", mediaUrl);
            obj.put("description", description);
            obj.put("mediaValue", mediaValue);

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
        Log.e("德育电台发帖请求解析：", "===参数===" + strResponse);

        // A null response and a reply that cannot be read as JSON both end in the same fixed
        // failure text, so the listener cannot tell them apart.
        if (strResponse != null) {
            try {
                final JSONObject _joResult = new JSONObject(strResponse);
                int code = _joResult.getInt("code");
                if (code == 0) {
                    if (useCaseListener != null) {
                        useCaseListener.onSuccess(strResponse, requestId);
                    }
                } else if (code == 9) {
                    // Code 9 sends one onFailed per subErrors entry. Two entries mean two
                    // callbacks, and an empty array means no callback at all.
                    JSONArray array = _joResult.getJSONArray("subErrors");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jo = array.getJSONObject(i);
                        String msg = jo.getString("message");
                        if (useCaseListener != null) {
                            useCaseListener.onFailed(msg, requestId);
                        }
                    }
                } else {
                    String error = _joResult.getString("msg");
                    if (useCaseListener != null) {
                        useCaseListener.onFailed(error, requestId);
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

        // The result is false on every path, so outcomes reach callers only through the listener.
        return false;
    }

}
