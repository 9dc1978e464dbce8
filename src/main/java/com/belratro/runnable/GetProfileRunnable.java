/*
 * Fetches profile data for one or more device pids in a single request and stores each parsed
 * ProfileBean on the DemoApplication instance. run joins the pids with commas, calls getProfile
 * once, and expects a JSON object keyed by pid whose values are themselves JSON objects. When only
 * one pid is handled, its tel, or its tid when tel is empty, is also cached through
 * FilePreferenceStoreUtil. The optional listener receives the HTTP status, or 0 when no request
 * was made.
 */
package com.belratro.runnable;

import android.content.Context;
import android.util.Log;

import com.example.push.DemoApplication;
import com.ralderex.utils.FilePreferenceStoreUtil;
import com.ralderex.utils.ProfileBean;
import com.zendatro.API.CSSResult;
import com.zendatro.secrets.HttpUtils_2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取设备的配置信息
 */
public class GetProfileRunnable implements Runnable {

    /**
     * Set by the single-pid constructor, and by run when the list has exactly one entry; it
     * decides whether the number is cached locally.
     */
    private boolean isSingle = false;
    private Context mContext;
    private List<String> mListDevid;
    private OnGetProfileResult profileResult;
    public GetProfileRunnable(Context context ,String pid){
        isSingle = true;
        mListDevid = new ArrayList<String>();
        mListDevid.add(pid);
        mContext  = context;
    }
    public GetProfileRunnable(Context context,List<String> listDevid) {
        // The caller's list is kept by reference and read again in the parse loop, so it should
        // not change while run executes.
        mListDevid = listDevid;
        mContext = context;
    }

    @Override
    public void run() {
        StringBuffer buffer = new StringBuffer();
        int size = mListDevid.size();
        // A one-element list also counts as single, so both constructors cache the number for a
        // lone pid.
        if(size == 1){
            isSingle = true;
        }
        // Example: pids "a" and "b" build "a,b," and the trailing comma is cut to give "a,b". An
        // empty list builds "", which skips the request.
        for (int i = 0; i < size; i++) {
            String pid = mListDevid.get(i);
            buffer.append(pid).append(",");
        }
        String mPidParams = buffer.toString();
        int length = mPidParams.length();
        if (length != 0) {
            mPidParams = mPidParams.substring(0, length - 1);
        } else {
            mPidParams = "";
        }
        // Stays 0 when no request is sent, and the listener then receives 0.
        int status = 0;
        if (!"".equals(mPidParams)) {
            CSSResult<Integer, String> result = HttpUtils_2
                    .newInstance(mContext)
                    .getProfile(mPidParams);
            status = result.getStatus();
            Log.wtf("GetProfileRunnable", "status:"+status);
            if (status == 200) {
                String json = result.getResp();
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    // Walks the requested pids rather than the reply's keys, so keys the reply
                    // adds beyond them are ignored.
                    for (int i = 0; i < size; i++) {
                        String pid = mListDevid.get(i);
                        // optString returns "" for a pid missing from the response, and new
                        // JSONObject("") throws. Such a pid is skipped and the loop goes on.
                        String subJson = jsonObj.optString(pid);
                        JSONObject subJsonObj;
                        try {
                            subJsonObj = new JSONObject(subJson);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            continue;
                        }
                        int vip = subJsonObj.optInt("vip");
                        int iot = subJsonObj.optInt("iot");
                        int cmd = subJsonObj.optInt("cmd_s");
                        String tel = subJsonObj.optString("tel");
                        String tid = subJsonObj.optString("tid");
                        ProfileBean profileBean = new ProfileBean();
                        profileBean.setPid(pid);
                        profileBean.setVip(vip);
                        profileBean.setIot(iot);
                        profileBean.setCmd(cmd);
                        profileBean.setTel(tel);
                        profileBean.setTid(tid);
                        Log.wtf("GetProfileRunnable", "pid:"+pid+"/"+profileBean.toString());

                        // Each profile that parses is handed to the application instance, one call
                        // per pid.
                        DemoApplication.getInstance().setProfile(profileBean);
                        // 存储当前的tid或者tel到本地
                        if (isSingle) {
                            // tel takes priority over tid. For example, tel "" and tid "x" stores
                            // "x" for the pid.
                            if (tel != null && !tel.isEmpty()) {
                                FilePreferenceStoreUtil.getInstance(mContext).StoreDeviceSimCode(
                                        pid, tel);
                            } else if (tid != null && (tel == null || tel.isEmpty())) {// 没有tel的话，将tid作为simCode的缓存
                                FilePreferenceStoreUtil.getInstance(mContext).StoreDeviceSimCode(
                                        pid, tid);
                            }
                        }
                    }


                } catch (JSONException e) {
                    // A reply that is not a JSON object lands here and no profile is stored, yet
                    // the listener still gets 200.
                    e.printStackTrace();
                }
            }
        }
        // The listener is optional and is called on whatever thread ran run.
        if (profileResult != null) {
            profileResult.getResultFinish(status);
        }
    }

    public void setOnGetProfileResult(
            OnGetProfileResult profileResult) {
        this.profileResult = profileResult;
    }

    public interface OnGetProfileResult {
        void getResultFinish(int status);
    }
}
