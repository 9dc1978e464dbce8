/*
 * Sends one judgePidIOT request for a pid and ak, then hands the HTTP status and the reply's
 * integer "state" field to a listener on the UI thread.
 */
package com.belratro.runnable;

import android.content.Context;
import android.os.AsyncTask;

import com.zendatro.API.CSSResult;
import com.zendatro.secrets.HttpUtils_2;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 判断此设备是否为守护终端
 */
public class JudgePidTask extends AsyncTask<String, Void, CSSResult<Integer, String>> {

    private Context mContext;
    private String mPid;
    private OnJugeIotResult iotResult;
    private String mAk;
    public JudgePidTask(Context context, String pid,String ak) {
        mContext = context;
        mPid = pid;
        this.mAk = ak;
    }

    @Override
    protected CSSResult<Integer, String> doInBackground(String... params) {

        CSSResult<Integer, String> judgePidIOT = HttpUtils_2.newInstance(mContext).judgePidIOT(mPid,mAk);

        return judgePidIOT;
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> result) {
        super.onPostExecute(result);
        // Both stay -1 when there is no result. state also stays -1 for a non-200 status or an
        // unparsable body, and becomes 0 when the body lacks "state", since optInt defaults to 0.
        int status = -1;
        int state = -1;
        if(result != null){
            status = result.getStatus();
            if (status == 200) {
                String resp = result.getResp();
                try {
                    JSONObject jsonObject = new JSONObject(resp);
                    state = jsonObject.optInt("state");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        // Called on every completion, so the listener must be set before execute.
        iotResult.getIotResult(status, state);
    }

    public void setOnJudgeIotResultListener(OnJugeIotResult iotResult){
        this.iotResult = iotResult;
    }
    public interface OnJugeIotResult {
        void getIotResult(int indexStatus, int indexState);
    }
}
