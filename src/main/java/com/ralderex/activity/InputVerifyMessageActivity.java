/*
 * Takes the code passed in as "qr_code" and, when the next button is tapped, sends a follow
 * request for it on a background AsyncTask. doInBackground turns the response into a string: the
 * body on status 200, "-1" on status -1, and "400" otherwise. onPostExecute shows a toast for each
 * error string. If the body is JSON with state "0", it opens InputVerifyNumberActivity with the
 * id, the account and the code, then closes this screen.
 */
package com.ralderex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralderex.slidr.Slidr;
import com.ralderex.utils.ToastUtil;
import com.zendatro.API.CSSResult;
import com.zendatro.secrets.HttpUtils_2;
import com.renletor.kidwatchparents.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InputVerifyMessageActivity extends Activity {

    /**
     * The scanned code; it is both the request argument and an extra for the next screen.
     */
    private String strBarCode;
    /**
     * Latest task started; the click handler checks its status to decide whether a new request may
     * start.
     */
    private MyAsyncTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity__input_verify_message);
        Slidr.attach(this, 0, 0);
        strBarCode=getIntent().getStringExtra("qr_code");
        RelativeLayout btn= (RelativeLayout) findViewById(R.id.rl_next);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap starts a new request task only when no earlier one is still running.
                if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
                    return;
                }
                task = new MyAsyncTask();
                task.execute();
            }
        });
        findViewById(R.id.rl_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputVerifyMessageActivity.this.finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ToastUtil.cancelToast();
    }

    class MyAsyncTask extends AsyncTask<String, Void, String>{
        @Override
        protected String doInBackground(String... params) {
            HashMap<String,String> dict=new HashMap<String,String>();
            dict.put("code",strBarCode);
            // Runs off the main thread. For example, status 500 maps to "400", and onPostExecute
            // then shows the send-failed toast.
            CSSResult<Integer, String> followApply = HttpUtils_2.newInstance(
                    InputVerifyMessageActivity.this).follow_req(strBarCode);
            Log.e("followApply.getStatus() ","followApply  " + String.valueOf(followApply.getStatus()) + " " + followApply.getResp());
            if (followApply.getStatus() == 200) {
                return followApply.getResp();
            } else if (followApply.getStatus() == (-1)) {
                return "-1";
            } else {
                return "400";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if ("-1".equals(result)) {
                ToastUtil.show(InputVerifyMessageActivity.this,"网络连接错误，请检查网络连接");
            } else if("400".equals(result)){
                ToastUtil.show(InputVerifyMessageActivity.this,"信息发送失败请重新发送");
            } else {
                // Any state other than "0" leaves this screen as it is. A 200 body that isn't JSON
                // only prints the stack trace.
                try {
                    JSONObject json=new JSONObject(result);
                    String state=json.optString("state");
                    if ("0".equals(state)){
                        Intent intent = new Intent(getApplicationContext(),
                                InputVerifyNumberActivity.class);
                        // optString gives an empty string when "id" or "account" is absent, so the
                        // extras are never null.
                        String  id=json.optString("id");
                        String  account=json.optString("account");
                        intent.putExtra("id", id);
                        intent.putExtra("account", account);
                        intent.putExtra("code",strBarCode);
                        startActivity(intent);
                        // This screen is closed so that Back from the number screen does not
                        // return here.
                        InputVerifyMessageActivity.this.finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
