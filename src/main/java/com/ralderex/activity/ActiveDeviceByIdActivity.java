/*
 * Collects a device ID and security code, each of which must be exactly 8 characters, and returns
 * them to the caller as a two-element String array under "deviceInfo" with RESULT_OK. The activity
 * also carries a server binding flow. getIotResult reacts to a JudgePidTask result and may ask for
 * the watch's SIM number, which UploadWatchNumTask uploads. runnableForSafeCodeCheck then calls
 * bindDeviceByid. Success arrives either as a "BIND_SUCCESS" broadcast or through
 * runnableCheckDevice finding mPid in the device list. Both paths check the shared isBind and
 * hasFailed flags, so the success steps (store the device, reset award data, open
 * BabyRelationShipActivity) run for the first path only.
 */
package com.ralderex.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belratro.runnable.GetProfileRunnable;
import com.belratro.runnable.JudgePidTask;
import com.example.push.DemoApplication;
import com.ralderex.dialog.EnterMessageAlertDialog;
import com.ralderex.dialog.InsertWatchNumAlertDialog;
import com.ralderex.slidr.Slidr;
import com.ralderex.utils.EventHandlingPoolUtils;
import com.ralderex.utils.FilePreferenceStoreUtil;
import com.ralderex.utils.PidJudgeUtils;
import com.ralderex.utils.ToastUtil;
import com.zendatro.API.CSSResult;
import com.zendatro.secrets.HttpUtils_2;
import com.renletor.kidwatchparents.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ActiveDeviceByIdActivity extends Activity implements JudgePidTask.OnJugeIotResult {
    private EditText edit_pid;
    private EditText edit_akey;
    private Button btn_nr_ms;
    private String mPid;
    private String mAkey;
    /**
     * Stays empty unless the user enters a SIM number in the insert dialog; it is forwarded as the
     * "simcode" extra.
     */
    private String simCode = "";
    /**
     * Set to true by whichever success path runs first; both paths check it so success handling is
     * not repeated.
     */
    private boolean isBind;
    /**
     * Compared with 10 in runnableCheckDevice to decide when binding is declared failed.
     */
    private int reBindIndex = 0;
    private BindProgressBroadcast broadcast;
    private ImageView helpIv;
    private LinearLayout lt_help;
    private TextView tv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_bind_dev);
        Slidr.attach(this, 0, 0);
        tv= (TextView) findViewById(R.id.textView2);
        edit_pid = (EditText) findViewById(R.id.edit_pid);
        edit_akey = (EditText) findViewById(R.id.edit_akey);
        btn_nr_ms = (Button) findViewById(R.id.btn_nr_ms);
        helpIv = (ImageView) findViewById(R.id.helpIv);
        lt_help = (LinearLayout) findViewById(R.id.lt_help);
        edit_pid.setHint("请输入设备ID");
        tv.setText("请输入手表的设备ID和安全码");
        // The value seeded from the "pid" extra is replaced by the edit-text contents when the
        // confirm button is pressed.
        mPid=getIntent().getStringExtra("pid");
        initTitleBar();
        helpIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lt_help.setVisibility(View.VISIBLE);

            }
        });
        btn_nr_ms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPid = edit_pid.getText().toString();
                mAkey = edit_akey.getText().toString();
                // Only the character count is checked, so any 8 characters pass, for example
                // "1234567a".
                if (!(mPid.length() == 8)) {
                    ToastUtil.show(getBaseContext(), "设备ID应为8位数");
                } else {
                    if (!(mAkey.length() == 8)) {
                        ToastUtil.show(getBaseContext(), "安全码应为位8位数");
                    }else {
                        // Index 0 holds the device ID and index 1 the security code; the caller
                        // receives them in the result Intent.
                        String[] deviceInfo = {mPid,mAkey};
                        Intent intents = new Intent();
                        intents.putExtra("deviceInfo",deviceInfo );
                        setResult(Activity.RESULT_OK,intents);
                        finish();
                    }
                }
            }
        });
        // The receiver is registered without a handler, so onReceive runs on the main thread
        // alongside the other code that touches isBind and the views; onDestroy unregisters it.
        broadcast=new BindProgressBroadcast();
        IntentFilter filter=new IntentFilter();
        filter.addAction("BIND_SUCCESS");
        registerReceiver(broadcast, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending handler callbacks so nothing posted earlier runs after the activity is
        // gone.
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(broadcast);
        ToastUtil.cancelToast();
    }

    class BindProgressBroadcast extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores the broadcast once failure has been declared or once success has already
            // been handled.
            if (!hasFailed && !isBind) {
                // Also closes the add-device screen through its static instance, so going back
                // does not return to it.
                if(StartAddNewDeviceActivity.instance!=null)
                    StartAddNewDeviceActivity.instance.finish();
                isBind = true;
                dismissProgressDialog();
                setDeviceid(mPid);
                cleanAwardInfo(mPid);

                ToastUtil.show(ActiveDeviceByIdActivity.this, "绑定成功");
                Intent intentAddRelation = new Intent(ActiveDeviceByIdActivity.this, BabyRelationShipActivity.class);
                intentAddRelation.putExtra("simcode", simCode);
                startActivity(intentAddRelation);
                finish();
            }
        }
    }


    /**
     * Makes deviceid the app-wide current device: it sets the DemoApplication fields, records
     * support flags from PidJudgeUtils, stores it as the current device for the logged-in user,
     * and fetches its profile on the EventHandlingPoolUtils pool.
     */
    private void setDeviceid(String deviceid) {
        DemoApplication.getInstance().deviceId = deviceid;
        DemoApplication.getInstance().simCode = simCode;

        int support = PidJudgeUtils.getSupport(deviceid);
        DemoApplication.getInstance().setDeviceSupport(deviceid, support);

        String username = FilePreferenceStoreUtil.getInstance(getBaseContext()).getUsername();
        FilePreferenceStoreUtil.getInstance(getBaseContext()).storeCurrentDeviceId(username, deviceid);
        GetProfileRunnable runnable = new GetProfileRunnable(getBaseContext(), deviceid);
        EventHandlingPoolUtils.newInstance().execute(runnable);
    }
    private void initTitleBar() {
        View include_nr=findViewById(R.id.include_nr);

        TextView title=(TextView) include_nr.findViewById(R.id.titlebar_title);
        title.setText("输入设备信息");//主题

        ImageView back=(ImageView) include_nr.findViewById(R.id.titlebar_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void getIotResult(int status, int iotSate) {
        // Only status 200 is handled: iotSate 0 asks for the SIM number, 2 reports bad parameters,
        // and 3 goes straight to the bind call; any other value does nothing.
        if (status == 200) {
            switch (iotSate) {
                case 0:
                    dismissProgressDialog();
                    showInsertNumDialog();
                    break;
                case 2:
                    dismissProgressDialog();
                    ToastUtil.show(getBaseContext(), "输入的参数有误");
                    break;
                case 3:
                    new Thread(runnableForSafeCodeCheck).start();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Kept as a field so UploadWatchNumTask can dismiss it after a successful upload.
     */
    private InsertWatchNumAlertDialog adInsert;

    private void showInsertNumDialog() {
        adInsert = new InsertWatchNumAlertDialog(this);
        adInsert.setPositiveButton("确定", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                simCode = adInsert.getInserNum();
                showProgressDialog("上传手表号码...");
                // The dialog stays open during the upload and is dismissed only on status 200, so
                // after a failure the user can enter another number.
                new UploadWatchNumTask(simCode, mPid, mAkey).execute();
            }
        });
        adInsert.setNegativeButton("取消", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancelling only reports failure and closes the dialog; no bind request is sent.
                ToastUtil.show(getBaseContext(), "绑定失败");
                adInsert.dismiss();
            }
        });
    }

    private Handler handler = new Handler();
    /**
     * Runs on a plain Thread because bindDeviceByid is a blocking network call. If the response
     * carries "id", that value replaces mPid. "state" is kept in this runnable's own field, which
     * starts at "-1" and keeps its last value between runs because the same instance is reused.
     */
    private Runnable runnableForSafeCodeCheck = new Runnable() {
        private CSSResult<Integer, String> bindDeviceByid;
        private String state="-1";
        @Override
        public void run() {
            bindDeviceByid = HttpUtils_2.newInstance(getBaseContext()).bindDeviceByid(mPid, mAkey);
            String resp = bindDeviceByid.getResp();
            Log.e("resp ", "" + resp);
            if (resp != null) {
                try {
                    JSONObject jsonObject = new JSONObject(resp);
                    if (jsonObject.has("id")) {
                        mPid = jsonObject.getString("id");
                    }
                    if (jsonObject.has("state")) {
                        state = jsonObject.getString("state");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * One shared non-cancelable dialog whose message changes as the flow moves from uploading to
     * waiting for confirmation.
     */
    protected ProgressDialog mProgressDialog;
    /**
     * Set once runnableCheckDevice gives up; after that, BIND_SUCCESS broadcasts are ignored.
     */
    private boolean hasFailed=false;

    /**
     * The SIM number, ID and key are captured through the constructor, so execute() is called with
     * no parameters.
     */
    class UploadWatchNumTask extends AsyncTask<String, Void, CSSResult<Integer, String>> {

        private String no;
        private String pid;
        private String ak;

        public UploadWatchNumTask(String no, String pid, String ak) {
            this.no = no;
            this.pid = pid;
            this.ak = ak;
        }

        @Override
        protected CSSResult<Integer, String> doInBackground(String... params) {
            return HttpUtils_2.newInstance(getApplicationContext()).sendWatchNum(no, pid, ak);
        }

        @Override
        protected void onPostExecute(CSSResult<Integer, String> result) {
            super.onPostExecute(result);
            Log.e("result", "status:" + result.getStatus() + "---resp:" + (String) result.getResp());
            // Status 200 moves on to the bind call while the progress dialog stays up with a new
            // message; -1 is reported as a network problem, and any other status asks the user to
            // retry.
            switch (result.getStatus()) {
                case 200:
                    showProgressDialog("绑定中, 请等待设备确认");

                    adInsert.dismiss();
                    new Thread(runnableForSafeCodeCheck).start();
                    break;
                case -1:
                    dismissProgressDialog();
                    ToastUtil.show(getBaseContext(), "提交失败,请检查网络连接");
                    break;
                default:
                    dismissProgressDialog();
                    ToastUtil.show(getBaseContext(), "提交失败,请重试");
                    break;
            }
        }
    }

    private void showProgressDialog(String msg) {
        // The dialog is created lazily once and made non-cancelable so the back key cannot hide it
        // mid-request; later calls only change its text.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(false);
        }


        mProgressDialog.setMessage(msg);

        // The show call is skipped when the dialog is already visible, so repeated calls only
        // update the message.
        if (!mProgressDialog.isShowing())
            mProgressDialog.show();
    }

    private void dismissProgressDialog() {
        // The null check lets this run before any dialog has been created.
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
    }

    /**
     * Fetches the device list synchronously on the calling thread, then moves to the UI thread to
     * act on it.
     */
    Runnable runnableCheckDevice = new Runnable() {
        private CSSResult<Integer, String> deviceList;

        @Override
        public void run() {
            deviceList = HttpUtils_2.newInstance(getBaseContext()).deviceListSync();
            showDataOnUi();
        }

        private void showDataOnUi() {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Success is a plain substring test of mPid against the raw response text, not
                    // a JSON lookup.
                    if (((String) deviceList.getResp()).contains(mPid)) {
                        if (!isBind) {
                            if(StartAddNewDeviceActivity.instance!=null)
                                StartAddNewDeviceActivity.instance.finish();
                            isBind = true;
                            setDeviceid(mPid);
                            cleanAwardInfo(mPid);

                            ToastUtil.show(ActiveDeviceByIdActivity.this, "绑定成功");
                            dismissProgressDialog();
                            Intent intent=new Intent(ActiveDeviceByIdActivity.this, BabyRelationShipActivity.class);
                            intent.putExtra("simcode", simCode);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        Log.e("bindstate", "failer***************"+"reBindIndex:"+reBindIndex);
                        // Failure is declared only when reBindIndex equals exactly 10; any other
                        // value only logs.
                        if(reBindIndex==10){



                            // For IDs that PidJudgeUtils.isAnHuiTel accepts, this clears the prefs
                            // of the app-wide DemoApplication.deviceId, not those of mPid.
                            if(PidJudgeUtils.isAnHuiTel(mPid)){
                                SharedPreferences sp = getSharedPreferences("heart" + DemoApplication.deviceId, MODE_PRIVATE);
                                sp.edit().clear().commit();
                            }
                            hasFailed=true;
                            dismissProgressDialog();
                            ToastUtil.show(ActiveDeviceByIdActivity.this, "绑定失败， 请稍后重试...");
                        }
                    }
                }
            });
        }
    };
    // 清除奖励信息
    private void cleanAwardInfo(final String deviceId) {
        // Resets the local "heart"+deviceId totals to zero with a synchronous commit, then sends
        // the same zeros to the server on a background thread.
        SharedPreferences sp = getSharedPreferences("heart" + deviceId, MODE_PRIVATE);

        SharedPreferences.Editor edit = sp.edit();
        edit.putFloat("hearttotal", 0);
        edit.putString("award", "");
        edit.putFloat("counted", 0);
        edit.commit();

        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpUtils_2.newInstance(getBaseContext()).setAwardInfo(deviceId, 0f, 0f, "");
            }
        }).start();
    }
    /**
     * Builds the follow-request dialog. Confirming sends follow_req in the background and turns
     * the result into a string: the body on 200, "-1" on status -1, and "400" otherwise. For
     * example, status 500 becomes "400", which shows the resend message.
     */
    public void showDialog() {
        final EnterMessageAlertDialog avail=new EnterMessageAlertDialog(ActiveDeviceByIdActivity.this);
        avail.setPositiveButton("", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                avail.dismiss();
                new AsyncTask<String, Void, String>() {

                    @Override
                    protected String doInBackground(String... params) {
                        CSSResult<Integer, String> followApply = HttpUtils_2.newInstance(getBaseContext()).follow_req(mPid, mAkey);
                        return (followApply.getStatus() == 200) ? (followApply.getResp()) : (followApply.getStatus() == -1 ? "-1" : "400");

                    }

                    protected void onPostExecute(String result) {
                        super.onPostExecute(result);
                        if ("-1".equals(result)) {
                            ToastUtil.show(getBaseContext(), "网络连接错误，请检查网络连接");
                        } else if ("400".equals(result)) {
                            ToastUtil.show(getBaseContext(), "信息发送失败请重新发送");
                        } else {

                            try {
                                JSONObject json = new JSONObject(result);

                                String state = json.optString("state");
                                // State "0" opens InputVerifyNumberActivity with id, account, ak
                                // and simcode, then finishes this activity; states 1 to 8 show a
                                // message, and any other state does nothing.
                                if ("0".equals(state)) {
                                    Intent intent = new Intent(getApplicationContext(), InputVerifyNumberActivity.class);

                                    String id = json.optString("id");
                                    String account = json.optString("account");

                                    intent.putExtra("id", id);
                                    intent.putExtra("account", account);
                                    intent.putExtra("ak", mAkey);
                                    intent.putExtra("simcode", simCode);
                                    startActivity(intent);
                                    finish();

                                } else if ("1".equals(state)) {
                                    ToastUtil.show(getApplicationContext(), "邮箱格式");
                                } else if ("2".equals(state)) {
                                    ToastUtil.show(getApplicationContext(), "qr码解析失败");
                                } else if ("3".equals(state)) {
                                    ToastUtil.show(getApplicationContext(), "设备未被主帐号绑定");
                                } else if ("4".equals(state)) {
                                    ToastUtil.show(getApplicationContext(), "已是主帐号");
                                } else if ("5".equals(state)) {
                                    ToastUtil.show(getApplicationContext(), "子帐号数量已到上限");
                                } else if ("6".equals(state)) {
                                    ToastUtil.show(getApplicationContext(), "子帐号电话号码格式不对");
                                } else if ("7".equals(state)) {
                                    ToastUtil.show(getApplicationContext(), "主帐号电话号码格式不对");
                                } else if ("8".equals(state)) {
                                    ToastUtil.show(getApplicationContext(), "你已关注该设备");
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }.execute();
            }
        });
        avail.setNegativeButton("", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                avail.dismiss();
            }
        });
    }
}
