package com.custom.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zendatro.API.CSSResult;
import com.zendatro.secrets.HttpUtils_2;

import org.json.JSONException;
import org.json.JSONObject;

public class WhiteListTask extends AsyncTask<String, Void, CSSResult<Integer, String>>{

    public static final int ORDER_FAILER = -2;
    public static final int ORDER_SUCCESS = 200;

    private String deviceId;
    private Handler mHandler;
    private Context mContext;

    public WhiteListTask(Context context, String deviceId, Handler handler) {
        Log.wtf("**WhiteListTask","Update WhiteList");
        this.mContext = context;
        this.deviceId = deviceId;
        this.mHandler = handler;
    }
    @Override
    protected CSSResult<Integer, String> doInBackground(String... params) {
        return HttpUtils_2.newInstance(mContext)
                .updateWhiteList(deviceId);
    }
    /**
     * Runs on the main thread; when there is no handler, the result is dropped.
     */
    @Override
    protected void onPostExecute(CSSResult<Integer, String> result) {
        super.onPostExecute(result);
        if (mHandler == null) {
            return;
        }
        // The message is bound to mHandler, so sendToTarget delivers it there.
        Message msg = Message.obtain(mHandler);
        // A null result from the request is reported as a failure.
        if(result == null){
            msg.what = ORDER_FAILER;
            msg.sendToTarget();
            return;
        }
        Log.e("WhiteListTask", "WhiteListTask" + result.getStatus() + "---" + result.getResp());
        switch (result.getStatus()){
            case ORDER_SUCCESS:
                // An empty JSON object body counts as failure.
                if(!"{}".equals(result.getResp())){
                    try {
                        JSONObject json = new JSONObject(result.getResp());
                        // Only op "update_zone" reports success. Any other op, or a body that
                        // fails to parse, leaves what at 0, which matches neither constant.
                        if(json.getString("op").equals("update_zone")){
                            msg.what = ORDER_SUCCESS;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    msg.what = ORDER_FAILER;
                }
                break;
            default:
                Log.e("White -- result.getStatus()", result.getStatus() + "");
                msg.what = ORDER_FAILER;
                break;
        }
        msg.sendToTarget();
    }
}
