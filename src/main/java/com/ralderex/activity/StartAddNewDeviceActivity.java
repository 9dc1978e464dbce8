/*
 * Runs the screen for adding a watch. The add button opens a QR scanner unless six devices are
 * already listed, and hands the scanned code back to the caller with result code 1. A second
 * button opens ActiveDeviceByIdActivity, and its deviceInfo goes back with result code 2. The
 * class also holds a binding flow: JudgeIotTask checks a QR code, may collect a SIM number through
 * UploadWatchNumTask, then bindDevice asks the server to bind. A pending bind is confirmed by
 * polling the device list through runnableCheckDevice, either on a timer or on a BIND_SUCCESS
 * broadcast. Success makes the device current and opens BabyRelationShipActivity.
 */
package com.ralderex.activity;

import android.annotation.SuppressLint;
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
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratro.runnable.GetProfileRunnable;
import com.example.push.DemoApplication;
import com.ralderex.dialog.EnterMessageAlertDialog;
import com.ralderex.dialog.InsertWatchNumAlertDialog;
import com.ralderex.slidr.Slidr;
import com.ralderex.utils.EventHandlingPoolUtils;
import com.ralderex.utils.FilePreferenceStoreUtil;
import com.ralderex.utils.LogoutAccount;
import com.ralderex.utils.PidJudgeUtils;
import com.ralderex.utils.ToastUtil;
import com.zendatro.API.CSSResult;
import com.zendatro.secrets.HttpUtils_2;
import com.renletor.kidwatchparents.R;
import com.zxing.activity.CaptureActivity;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加新设备.
 */

@SuppressLint("HandlerLeak")
public class StartAddNewDeviceActivity extends Activity
{

    /**
     * A result for this request code only finishes the activity.
     */
    private static final int VERFIER_CODE = 2;
    /**
     * The add button compares this with the size of ConstantlymonitorActivity.listDevid, so once
     * six ids are listed the scanner is not opened.
     */
    private static final int DEVICE_QUANTITY_MAX = 6;// 设备总数最大为六个
    /**
     * Request code for the QR scanner that the add button starts, matched in onActivityResult.
     */
    private int SCAN_BARCODE = 100;
    /**
     * Set from the "nodevice" extra and false when the extra is absent. When true, both the title
     * back arrow and the Back key log the account out instead of just finishing.
     */
    private boolean booleanExtra;
    /**
     * Filled from the "id" field of the bind response on a background thread. It is then read on
     * the UI thread by the success path, the list check and the broadcast receiver.
     */
    protected String deviceid;
    protected boolean binding;
    /**
     * Created by showInsertNumDialog and dismissed by UploadWatchNumTask once the number is
     * accepted.
     */
    private InsertWatchNumAlertDialog adInsert;
    /**
     * Scanned QR text; sent as "code" in the bind and follow requests and passed on to the next
     * screens.
     */
    private String strBarCode;
    /**
     * Watch card number, taken from the "no" field when JudgeIotTask gets state 1 or typed into
     * the input dialog. It stays empty unless one of those sets it and is forwarded as "simcode".
     */
    private String simCode = "";
    /**
     * Created by the JudgeIotTask constructor and reused by bindDevice, the upload and the list
     * check. It stays showing while a bind is pending, which the broadcast receiver tests.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Registered in onResume and unregistered in onPause, so BIND_SUCCESS is only handled while
     * this screen is in the foreground.
     */
    private BindProgressBroadcast broadcast;
    private String deviceBrand;
    /**
     * Counts poll rounds. The posted runnable raises it to at most 10, and the list check reports
     * failure only when it reads 10.
     */
    private int reBindIndex = 0;
    /**
     * Created on the main thread with the activity, so posted runnables run on the UI thread;
     * onDestroy clears it.
     */
    private Handler handler = new Handler();
    /**
     * Guards the success path so the toast, navigation and finish run once even if both a poll and
     * a broadcast find the device. Each tap on add resets it.
     */
    private boolean isBind = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Static reference set here and cleared in onDestroy, so other code can reach the live
        // screen.
        instance = this;
        setContentView(R.layout.layout_add_new_device);
        Slidr.attach(this, 0, 0);
        Intent intent = getIntent();
        deviceBrand = intent.getStringExtra("deviceBrand");
        RelativeLayout addNewDevice = (RelativeLayout) findViewById(R.id.rl_addNewDevice);
        addNewDevice.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                List<String> listDevid = ConstantlymonitorActivity.listDevid;
                // A null list counts as empty, so a missing list never blocks adding.
                if (listDevid != null && listDevid.size() >= DEVICE_QUANTITY_MAX)
                {
                    ToastUtil.show(getBaseContext(), "设备列表已满");
                } else
                {
                    isBind = false;
                    Intent intent = new Intent();
                    intent.setClass(StartAddNewDeviceActivity.this, CaptureActivity.class);
                    // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing CaptureActivity
                    // instead of stacking a new one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intent, SCAN_BARCODE);
                }
            }
        });
        if (intent.hasExtra("nodevice"))
        {
            booleanExtra = intent.getBooleanExtra("nodevice", false);
        }
        broadcast = new BindProgressBroadcast();

        initTitle();

        findViewById(R.id.switchAccount).setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent intent=new Intent(StartAddNewDeviceActivity.this, ActiveDeviceByIdActivity.class);
                // Request code 3 matches the branch in onActivityResult that returns deviceInfo.
                StartAddNewDeviceActivity.this.startActivityForResult(intent, 3);
            }
        });
    }

    private void initTitle()
    {
        View titleBar = (View) findViewById(R.id.titleBar_addDevice);
        TextView title = (TextView) titleBar.findViewById(R.id.titlebar_title);
        ImageView back = (ImageView) titleBar.findViewById(R.id.titlebar_back);
        title.setText(deviceBrand);

        back.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                if (booleanExtra)
                {
                    LogoutAccount.logoutAccount(StartAddNewDeviceActivity.this);
                }
                else
                {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        IntentFilter filter=new IntentFilter();
        // The receiver only reacts to this action name.
        filter.addAction("BIND_SUCCESS");
        registerReceiver(broadcast, filter);
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        unregisterReceiver(broadcast);
    }
    
    
    
    @Override
    protected void onDestroy()
    {
        // Dropping pending callbacks stops the poll runnable from reposting itself after the
        // screen is gone.
        handler.removeCallbacksAndMessages(null);
        instance=null;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored and the screen stays open.
        if (resultCode == RESULT_OK)
        {

            if (requestCode == SCAN_BARCODE)
            {
                // The scanned text is not bound here: it goes back to the caller under
                // "strBarCode" with result code 1, and this screen closes.
                strBarCode = data.getStringExtra("result");
                
                Intent intents = new Intent();
                intents.putExtra("strBarCode", strBarCode);
                setResult(1, intents);
                finish();
            } else if (requestCode == VERFIER_CODE)
            {
                finish();
            } else if (requestCode == 3)
            {
                // The array from ActiveDeviceByIdActivity is forwarded unchanged. Result code 2
                // lets the caller tell it apart from a scanned code (1).
                String[] deviceInfo = data.getStringArrayExtra("deviceInfo");
                Intent intents = new Intent();
                intents.putExtra("deviceInfo", deviceInfo);
                setResult(2, intents);
                finish();
            }
        }
    }

    /**
     * 判断是否是智能硬件----QR码.
     */
    class JudgeIotTask extends AsyncTask<String, Void, CSSResult<Integer, String>>
    {
        private String qrCode;

        /**
         * Shows a non-cancelable progress dialog at construction, so the task must be created on
         * the UI thread. The same dialog then stays up through bindDevice.
         */
        public JudgeIotTask(String qr)
        {
            qrCode = qr;
            mProgressDialog = new ProgressDialog(StartAddNewDeviceActivity.this);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage("确认二维码...");
            mProgressDialog.show();
        }

        @Override
        protected CSSResult<Integer, String> doInBackground(String... params)
        {
            HttpUtils_2 httpUtils = HttpUtils_2.newInstance(getApplicationContext());
            CSSResult<Integer, String> judgeSettingIOT = httpUtils.judgeSettingIOT(qrCode);
            return judgeSettingIOT;
        }

        @Override
        protected void onPostExecute(CSSResult<Integer, String> result)
        {
            super.onPostExecute(result);
            // Only status 200 is parsed. A status of -1 is shown as a network problem, and any
            // other status as a fetch failure.
            int status = result.getStatus();
            if (status == 200)
            {
                try
                {
                    JSONObject jsonObj = new JSONObject(result.getResp());
                    Log.wtf("jsonObj", "jsonObj:" + jsonObj);
                    int state = jsonObj.getInt("state");
                    // State 0 means the server needs the SIM number, so the input dialog opens.
                    // State 1 carries the number in "no" before binding, 2 means a wrong QR code,
                    // and 3 binds without a number.
                    switch (state)
                    {
                        case 0:
                        	// Dismissed first because the input dialog takes over until the user
                        	// confirms.
                        	mProgressDialog.dismiss();
                            showInsertNumDialog(qrCode);
                            break;
                        case 1:
                            simCode = jsonObj.getString("no");
                            bindDevice();
                            break;
                        case 2:
                            mProgressDialog.dismiss();
                            ToastUtil.show(StartAddNewDeviceActivity.this, "二维码错误");
                            break;
                        case 3:
                            bindDevice();
                            break;
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            } else if (status == -1)
            {
                mProgressDialog.dismiss();
                ToastUtil.show(StartAddNewDeviceActivity.this, "请检查网络连接");
            } else
            {
                mProgressDialog.dismiss();
                ToastUtil.show(StartAddNewDeviceActivity.this, "数据获取失败");
            }
        }
    }

    /**
     * 绑定设备.
     */
    private void bindDevice()
    {
        // Requires mProgressDialog to exist already. It is shown again if an earlier step
        // dismissed it.
        mProgressDialog.setMessage("绑定中，等待手表确认！");
        if (!mProgressDialog.isShowing())
        {
        	mProgressDialog.show();
        }
        final HashMap<String, String> dict = new HashMap<String, String>();

        // Only the scanned code is sent; the server returns the device id and a bind state.
        dict.put("code", strBarCode);

        new AsyncTask<String, Void, int[]>()
        {
            @Override
            protected int[] doInBackground(String... arg0)
            {
                final CSSResult<Integer, String> result = HttpUtils_2.newInstance(StartAddNewDeviceActivity.this).newCSSApi()
                        .bindDevice(dict);
                // Slot 0 holds the HTTP status and slot 1 the bind state. The state defaults to
                // "-1" when the body is null or lacks "state", so with status 200 that case lands
                // in the "already bound" branch.
                int resultArray[] = new int[2];
                String state = "-1";
                if (result.getResp() != null)
                {
                    try
                    {
                        JSONObject jsonObject = new JSONObject(result.getResp());
                        if (jsonObject.has("id"))
                        {
                            deviceid = jsonObject.getString("id");
                        }
                        if (jsonObject.has("state"))
                        {
                            state = jsonObject.getString("state");
                        }
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                resultArray[0] = result.getStatus();
                resultArray[1] = Integer.valueOf(state);
                return resultArray;
            }

            @Override
            protected void onPostExecute(final int[] result)
            {
                // Bind states: 0 bound, -1 already bound, 1 waiting for the watch to confirm
                // (polling), 2 device must be registered, 3 offer a follow request. Any other
                // value is reported as a wrong QR code.
                if (result[0] == 200)
                {
                    if (result[1] == 0)
                    {
                        // Makes the new device current before its reward data is reset and the
                        // relationship screen opens with qrcode and simcode.
                        setDeviceid(deviceid);
                        ToastUtil.show(StartAddNewDeviceActivity.this, "绑定成功");
                        cleanAwardInfo(deviceid);
                        mProgressDialog.dismiss();
                        Intent intent = new Intent(StartAddNewDeviceActivity.this, BabyRelationShipActivity.class);
                        intent.putExtra("qrcode", strBarCode);
                        intent.putExtra("simcode", simCode);
                        startActivity(intent);
                        finish();
                    } else if (result[1] == -1)
                    {
                        ToastUtil.show(StartAddNewDeviceActivity.this, "您已绑定该手表");
                        mProgressDialog.dismiss();
                        finish();
                    } else if (result[1] == 1)
                    {
                        // 20秒后开始轮询设备列表，每10秒一次，最多10次
                        handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								// Trace: the first run at 20 s raises the count to 1 and submits a
								// check, then reposts every 10 s. The tenth check goes out at 110
								// s with the count at 10. The run at 120 s sees 10, resets it to 0
								// and stops. The progress dialog stays showing throughout.
								if (reBindIndex == 10) {
									reBindIndex = 0;
								} else {
									reBindIndex++;
									// The check does a network call, so it runs on the pool thread
									// and pushes its UI work back with runOnUiThread.
									EventHandlingPoolUtils.newInstance().execute(runnableCheckDevice);
									handler.postDelayed(this, 10 * 1000);
								}
							}
						}, 20 * 1000);
                    }
                    else if (result[1] == 2)
                    {
                        mProgressDialog.dismiss();
                        ToastUtil.show(StartAddNewDeviceActivity.this, "请登记您的设备");
                    }
                    else if (result[1] == 3)
                    {
                        mProgressDialog.dismiss();
                        showDialog();
                    }else
                    {
                        mProgressDialog.dismiss();
                        ToastUtil.show(StartAddNewDeviceActivity.this, "二维码错误");
                    }
                } else
                {
                    mProgressDialog.dismiss();
                    ToastUtil.show(StartAddNewDeviceActivity.this, "绑定失败");
                }
            }

        }.execute();

    }

    /**
     * Shared by the timed poll and the broadcast receiver. It fetches the device list off the UI
     * thread, then decides on the UI thread.
     */
    Runnable runnableCheckDevice = new Runnable()
    {

        // Written on the pool thread and read inside the UI runnable that run posts.
        private CSSResult<Integer, String> deviceList;

        @Override
        public void run()
        {
            deviceList = (CSSResult<Integer, String>) HttpUtils_2.newInstance(getBaseContext()).deviceListSync();
            showDataOnUi();
        }

        private void showDataOnUi()
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // A match is a substring search of deviceid in the raw response text; the JSON
                    // is not parsed.
                    if (deviceList.getResp() != null && deviceList.getResp().contains(deviceid))
                    {
                        // Whichever check sees the device first runs the success path; later
                        // matches do nothing.
                        if (!isBind) {
                            isBind = true;
                            setDeviceid(deviceid);
                            ToastUtil.show(StartAddNewDeviceActivity.this, "绑定成功");
                            cleanAwardInfo(deviceid);
                            mProgressDialog.dismiss();
                            Intent intent = new Intent(StartAddNewDeviceActivity.this, BabyRelationShipActivity.class);
                            intent.putExtra("qrcode", strBarCode);
                            intent.putExtra("simcode", simCode);
                            startActivity(intent);
                            finish();
						}
                    } else
                    {
                        Log.e("bindstate", "failer***************reBindIndex:" + reBindIndex);
                        // Misses before the tenth poll round stay silent and wait for the next
                        // round. A miss at count 10 ends the wait with a failure toast.
                        if (reBindIndex == 10)
                        {

                            // For ids that PidJudgeUtils.isAnHuiTel accepts, this clears the
                            // "heart" preferences of deviceid.
                            if (PidJudgeUtils.isAnHuiTel(deviceid))
                            {
                                SharedPreferences sp = getSharedPreferences("heart" + deviceid, Activity.MODE_PRIVATE);
                                sp.edit().clear().commit();
                            }
                            mProgressDialog.dismiss();

                            ToastUtil.show(StartAddNewDeviceActivity.this, "绑定失败， 请稍后重试...");
                        }
                    }
                }
            });

        }
    };

    /**
     * 上传手表卡号.
     * 
     */
    class UploadWatchNumTask extends AsyncTask<String, Void, CSSResult<Integer, String>>
    {
        private String no;
        private String qr;

        /**
         * Does not show the progress dialog itself; the input dialog's OK handler shows it before
         * starting this task.
         */
        public UploadWatchNumTask(String no, String qr)
        {
            this.no = no;
            this.qr = qr;
        }

        @Override
        protected CSSResult<Integer, String> doInBackground(String... params)
        {
            HttpUtils_2 httpUtils = HttpUtils_2.newInstance(getApplicationContext());
            CSSResult<Integer, String> sendWatchNum = httpUtils.sendWatchNum(no, qr);
            return sendWatchNum;
        }

        @Override
        protected void onPostExecute(CSSResult<Integer, String> result)
        {
            super.onPostExecute(result);
            Log.e("result", "status:" + String.valueOf(result.getStatus()) + "---resp:" + result.getResp());
            // On -1 or any non-200 status the input dialog is left open, so the user can press OK
            // again. On 200 it closes and binding proceeds with the same progress dialog.
            switch (result.getStatus())
            {
                case -1:
                    mProgressDialog.dismiss();
                    ToastUtil.show(StartAddNewDeviceActivity.this, "提交失败,请检查网络连接");
                    break;
                case 200:
                    adInsert.dismiss();
                    // 调用绑定设备接口
                    bindDevice();
                    break;
                default:
                	mProgressDialog.dismiss();
                    ToastUtil.show(StartAddNewDeviceActivity.this, "提交失败,请重试");
            }
        }
    }

    /**
     * 显示输入卡号的窗口
     */
    private void showInsertNumDialog(final String qr)
    {
        adInsert = new InsertWatchNumAlertDialog(this);
        adInsert.setPositiveButton("确定", new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Stored before the upload so the typed number is also forwarded to later screens.
                simCode = adInsert.getInserNum();
                mProgressDialog.setMessage("上传手表号码...");
                mProgressDialog.show();
                // The qr value comes from JudgeIotTask's code.
                new UploadWatchNumTask(simCode, qr).execute();
            }
        });
        adInsert.setNegativeButton("取消", new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Cancelling the input is reported as a failed bind.
                ToastUtil.show(StartAddNewDeviceActivity.this, "绑定失败");
                adInsert.dismiss();
            }
        });
    }

    /**
     * Makes the device current. It sets the static DemoApplication.deviceId, records its support
     * flags from PidJudgeUtils, stores it as the current device for the logged-in username, and
     * fetches its profile on the pool.
     */
    private void
            setDeviceid(String deviceid)
    {
        DemoApplication.deviceId = deviceid;
        int support = PidJudgeUtils.getSupport(deviceid);
        DemoApplication.getInstance().setDeviceSupport(deviceid, support);
        String username = FilePreferenceStoreUtil.getInstance(getBaseContext()).getUsername();
        FilePreferenceStoreUtil.getInstance(getBaseContext()).storeCurrentDeviceId(username, deviceid);
        GetProfileRunnable runnable = new GetProfileRunnable(getBaseContext(), deviceid);
        EventHandlingPoolUtils.newInstance().execute(runnable);
    }

    public static StartAddNewDeviceActivity instance = null;

    class BindProgressBroadcast extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Acts only while a bind is pending: not yet bound, the progress dialog showing, and a
            // device id received. Even then it checks the server's device list rather than
            // trusting the broadcast.
            if (!isBind && mProgressDialog != null && mProgressDialog.isShowing() && deviceid != null)
            {
                // 收到绑定通知后向服务器确认设备列表
                EventHandlingPoolUtils.newInstance().execute(runnableCheckDevice);
            }
        }

    }

    /**
     * Reached from bind state 3. The positive button sends a follow request for the scanned code;
     * the negative one just closes the dialog.
     */
    public void showDialog()
    {
        final EnterMessageAlertDialog avail = new EnterMessageAlertDialog(this);
        avail.setPositiveButton("", new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                avail.dismiss();
                new AsyncTask<String, Void, String>()
                {
                    @Override
                    protected String doInBackground(String... params)
                    {
                        CSSResult<Integer, String> followApply = HttpUtils_2.newInstance(
                                StartAddNewDeviceActivity.this).follow_req(strBarCode);
                        // Folds the outcome into one string: the body on 200, "-1" on a network
                        // failure, "400" for any other status.
                        if (followApply.getStatus() == 200)
                        {
                            return followApply.getResp();
                        } else if (followApply.getStatus() == -1)
                        {
                            return "-1";
                        } else
                        {
                            return "400";
                        }
                    }

                    @Override
                    protected void onPostExecute(String result)
                    {
                        super.onPostExecute(result);
                        if ("-1".equals(result))
                        {
                            ToastUtil.show(StartAddNewDeviceActivity.this, "网络连接错误，请检查网络连接");
                        } else if ("400".equals(result))
                        {
                            ToastUtil.show(StartAddNewDeviceActivity.this, "信息发送失败请重新发送");
                        } else
                        {
                            try {
								JSONObject json = new JSONObject(result);
								String state = json.optString("state");
								// State "0" means the request was accepted, so the verify screen
								// opens with id, account, code and simcode while this screen stays
								// open. States 1 to 8 each show a reason, and other values show
								// nothing.
								if("0".equals(state)) {
		                            Intent intent = new Intent(getApplicationContext(),
		                                    InputVerifyNumberActivity.class);
		                            String id = json.optString("id");
		                            String account = json.optString("account");
		                            intent.putExtra("id", id);
		                            intent.putExtra("account", account);
		                            intent.putExtra("code", strBarCode);
		                            intent.putExtra("simcode", simCode);
		                            startActivity(intent);
								}else if("1".equals(state)){
		                            ToastUtil.show(getApplicationContext(), "邮箱格式");
		                        } else if("2".equals(state)){
		                            ToastUtil.show(getApplicationContext(), "qr码解析失败");
		                        } else if("3".equals(state)){
		                            ToastUtil.show(getApplicationContext(), "设备未被主帐号绑定");
		                        } else if("4".equals(state)){
		                            ToastUtil.show(getApplicationContext(), "已是主帐号");
		                        } else if("5".equals(state)){
		                            ToastUtil.show(getApplicationContext(), "子帐号数量已到上限");
		                        } else if("6".equals(state)){
		                            ToastUtil.show(getApplicationContext(), "子帐号电话号码格式不对");
		                        } else if("7".equals(state)){
		                            ToastUtil.show(getApplicationContext(), "主帐号电话号码格式不对");
		                        } else if("8".equals(state)){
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

        avail.setNegativeButton("", new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                avail.dismiss();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                if (booleanExtra)
                {
                    LogoutAccount.logoutAccount(StartAddNewDeviceActivity.this);
                }
                else
                {
                    finish();
                }

                break;

            default:
                return super.onKeyDown(keyCode, event);
        }
        // Back is reported as handled and decided by the nodevice flag. Other keys go to the
        // default handling.
        return true;
    }

    private void cleanAwardInfo(final String deviceId)
    {
        // Resets this device's local reward counters in its "heart" preferences; commit writes
        // them synchronously.
        SharedPreferences sp = getSharedPreferences("heart" + deviceId, Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putFloat("hearttotal", 0);
        edit.putString("award", "");
        edit.putFloat("counted", 0);
        edit.commit();
        // The server copy is zeroed on a plain background thread, and its result is not checked.
        new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                HttpUtils_2.newInstance(getBaseContext()).setAwardInfo(deviceId, 0, 0, "");
            }
        }).start();
    }



}
