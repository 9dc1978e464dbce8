/*
 * Runs the second step of phone-number registration: it takes the number from the "number" intent
 * extra, requests a verification code, registers with that code and a password, then signs the new
 * account in. Each request is a use case sent through Network.send that reports back to onSuccess
 * or onFailed under a request id from 0 to 3. Those callbacks post numbered messages to handler,
 * which does all the dialog, toast, preference and navigation work. A successful registration
 * chains into a login request and a student-list request, and the login reply saves the account
 * and opens MainTabActivity. A Runnable that re-posts itself every second drives the resend
 * countdown, and a broadcast receiver waits for a push-binding result.
 */
package com.ralderex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralderex.dialog.CustomProgressDialog;
import com.ralderex.model.GetStudentListModel;
import com.ralderex.url.Network;
import com.ralderex.url.UseCaseListener;
import com.ralderex.utils.ConnectivityManagerUtil;
import com.ralderex.utils.MD5Util;
import com.ralderex.utils.SharedConfigUtil;
import com.ralderex.utils.ToastUtil;
import com.ralderex.zhiyuusecase.CheckRegisterUsecase;
import com.ralderex.zhiyuusecase.GetStudentListUsecase;
import com.ralderex.zhiyuusecase.LoginUseCase;
import com.ralderex.zhiyuusecase.RegisterTelUsecase;
import com.ralderex.zhiyuusecase.RequestVerifyCodeForResetPwUsecase;
import com.zendatro.secrets.HttpUtils_2;
import com.renletor.kidwatchparents.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterTelActivity extends Activity implements
        View.OnClickListener, UseCaseListener {
    /**
     * Action that the PushBindReceiver registered in onCreate listens for; the bind_state extra on
     * that broadcast decides whether the screen moves on to MainTabActivity.
     */
    public static final String BINDPUSH_REQUEST = "bindpush_request";
    private TextView text_nrl_sn;
    private EditText edit_nrl_wn, edit_nrl_psw_1, edit_nrl_psw_2;
    private Button btn_nrl_gn, btn_nrl_register;

    private CheckBox cbDisplayPassword;
    private CheckBox cbDisplayPasswordsss;


    /**
     * Seconds left before the code can be requested again: handler case 1 lowers it by one per
     * tick and puts it back to 120 when it reaches zero, and each new code request also resets it.
     */
    private int count = 120;

    private String user;
    /**
     * psw holds the password exactly as typed; it is set only once a register request has gone
     * out, and case 2 hashes it again for the login and student-list requests.
     */
    private String psw;
    private String verifyCode;
    private String username;
    /**
     * Text that handler case 3 shows as a toast; onFailed or a JSON parse error fills it just
     * before message 3 is sent.
     */
    private String failed;

    // 请求验证码类型，1为注册
    private String verfyCodeType = "1";

    private Network network;
    private boolean isNet;

    private RegisterTelUsecase registerTelUsecase;
    private RequestVerifyCodeForResetPwUsecase requestVerifyCodeForResetPwUsecase;
    private CheckRegisterUsecase checkRegisterUsecase;
    private CustomProgressDialog customProgressDialog;
    private LoginUseCase loginUseCase;
    private ArrayList<GetStudentListModel> getStudentListModels;
    private GetStudentListUsecase getStudentListUsecase;

    /**
     * Id read from the login reply's data object; handler case 5 writes it to the parentId
     * preference.
     */
    private int userId;
    private PushBindReceiver pushBindReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newactivity_register_layout);

        network = new Network();
        // Each request method reads connectivity again before sending, so this first check only
        // gives the field a starting value.
        isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
        // One progress dialog is shared by all requests; the handler cases dismiss it when a reply
        // or a failure arrives.
        customProgressDialog = new CustomProgressDialog(this, "",
                R.anim.anim_dialog);
        // The phone number from the previous screen: it is shown as the account, sent as the login
        // name, and saved as parentName.
        user = getIntent().getStringExtra("number");
        initView();

        pushBindReceiver = new PushBindReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BINDPUSH_REQUEST);
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        this.registerReceiver(pushBindReceiver, filter);

    }

    private void initView() {
        View include_nrl = (View) this
                .findViewById(R.id.include_nrl);
        TextView titlebar_title = (TextView) include_nrl
                .findViewById(R.id.titlebar_title);
        titlebar_title.setText("注册");

        ImageView titlebar_back = (ImageView) include_nrl
                .findViewById(R.id.titlebar_back);

        titlebar_back.setVisibility(View.VISIBLE);

        text_nrl_sn = (TextView) this.findViewById(R.id.text_nrl_sn);
        text_nrl_sn.setText("申请的账号 " + user);
        edit_nrl_wn = (EditText) this.findViewById(R.id.edit_nrl_wn);
        edit_nrl_psw_1 = (EditText) this.findViewById(R.id.edit_nrl_psw_1);
        edit_nrl_psw_2 = (EditText) this.findViewById(R.id.edit_nrl_psw_2);
        btn_nrl_gn = (Button) this.findViewById(R.id.btn_nrl_gn);
        cbDisplayPassword = (CheckBox) this.findViewById(R.id.cbDisplayPassword);
        cbDisplayPasswordsss = (CheckBox) this.findViewById(R.id.cbDisplayPasswordsss);

        // Each checkbox switches one password field between visible and hidden input types and
        // then puts the cursor back at the end of the text already entered.
        cbDisplayPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.e("onCheckedChanged:","onCheckedChanged: "+isChecked);
                if (isChecked) {
                    // 显示为普通文本
                    edit_nrl_psw_1.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    Editable textpassword = edit_nrl_psw_1.getText();
                    Selection.setSelection(textpassword, textpassword.length());
                } else {
                    // 显示为密码
                    edit_nrl_psw_1.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    Editable textpassword = edit_nrl_psw_1.getText();
                    Selection.setSelection(textpassword, textpassword.length());
                }
            }
        });

        // The same toggle, applied to the confirmation field.
        cbDisplayPasswordsss.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.e("onCheckedChanged:","onCheckedChanged: "+isChecked);
                if (isChecked) {
                    // 显示为普通文本
                    edit_nrl_psw_2.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    Editable passwordText2 = edit_nrl_psw_2.getText();
                    Selection.setSelection(passwordText2, passwordText2.length());
                } else {
                    // 显示为密码
                    edit_nrl_psw_2.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    Editable passwordText2 = edit_nrl_psw_2.getText();
                    Selection.setSelection(passwordText2, passwordText2.length());
                }
            }
        });


        btn_nrl_gn.setOnClickListener(this);
        btn_nrl_register = (Button) this.findViewById(R.id.btn_nrl_register);
        btn_nrl_register.setOnClickListener(this);
        titlebar_back.setOnClickListener(this);

    }

    // 设置按钮，显示秒数
    Runnable thread = new Runnable() {
        @Override
        public void run() {
            // Posting itself again before sending the tick keeps one tick per second until
            // handler.removeCallbacks(thread) cancels the run that is waiting.
            handler.postDelayed(this, 1000);
            handler.sendEmptyMessage(1);
        }
    };

    /**
     * Called only from handler case 0, so the countdown starts only after the server has confirmed
     * that a code was sent.
     */
    private void countDown120Sec() {
        btn_nrl_gn.setText("120秒");

        countTime();
    }

    private void countTime() {
        // 开始倒计时
        handler.postDelayed(thread, 1000);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 0 is sent by onSuccess for request id 1, the verification-code request.
                case 0://验证码发送成功
                    customProgressDialog.dismiss();

                    ToastUtil.show(RegisterTelActivity.this, "验证码已成功发送，请查收");
                    countDown120Sec();
                    break;

                case 1:
                    // Example: count starts at 120, so the first tick shows "119秒". After 120
                    // ticks count is 0: the waiting tick is removed, the button shows the reget
                    // text and becomes clickable, and count returns to 120.
                    count--;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (count > 0) {

                                btn_nrl_gn.setText("" + count + "秒");
                            } else if (count == 0) {
                                handler.removeCallbacks(thread);
                                btn_nrl_gn.setText(R.string.reget);
                                btn_nrl_gn.setClickable(true);
                                count = 120;
                            }
                        }
                    });

                    break;
                case 2:
                    customProgressDialog.dismiss();
                    // Registration succeeded, so two requests go out with the same MD5 hash of
                    // psw: the login request (id 3) and the student-list request (id 2).
                    getLoginUseCase(user, MD5Util.string2MD5(psw));
                    getStudentCoursesUsecase(user, MD5Util.string2MD5(psw));
                    break;
                case 3:
                    customProgressDialog.dismiss();
                    ToastUtil.show(getBaseContext(), failed);
                    // arg1 carries the id of the request that failed. Only a failed code request
                    // (id 1) frees the resend button; a failed login, for example, leaves the
                    // button as it was.
                    if (msg.arg1 == 1) {
                        btn_nrl_gn.setText(R.string.reget);
                        btn_nrl_gn.setClickable(true);
                    }

                    break;
                case 4:
                    customProgressDialog.dismiss();

                    // 保存儿童学号
                    SharedPreferences shared1 = getSharedPreferences("studentId",
                            MODE_PRIVATE);
                    SharedPreferences.Editor editor2 = shared1.edit();

                    // Saves the studentId of the last parsed student; the index size - 1 exists
                    // because onSuccess sends message 4 only for a non-empty list.
                    editor2.putInt(
                            "studentId",
                            getStudentListModels
                                    .get(getStudentListModels.size() - 1)
                                    .getStudentId());
                    editor2.commit();
                    break;
                case 5:
                    customProgressDialog.dismiss();
                    // The login name is the phone number plus a fixed domain suffix, the same
                    // value that PushBindReceiver writes under "UserI".
                    username = user + "@zendatro.com.cn";
                    SharedPreferences shared = new SharedConfigUtil(
                            RegisterTelActivity.this).GetConfig();
                    SharedPreferences.Editor userIPreferences = shared.edit();

                    userIPreferences.putString("UserI", username);
                    userIPreferences.commit();

                    SharedPreferences shared2 = getSharedPreferences("parentId",
                            MODE_PRIVATE);
                    SharedPreferences.Editor editor = shared2.edit();

                    editor.putInt("parentId", userId);
                    editor.commit();

                    SharedPreferences shared5 = getSharedPreferences("key",
                            MODE_PRIVATE);
                    SharedPreferences.Editor editor5 = shared5.edit();
                    editor5.putString("parentName", user);
                    editor5.commit();

                    // 保存账号密码
                    SharedPreferences shared4 = getSharedPreferences("password",
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = shared4.edit();
                    // Stores psw as typed, not its hash, in the "password" file.
                    edit.putString("password", psw);
                    edit.commit();

                    Intent in = new Intent(RegisterTelActivity.this,
                            MainTabActivity.class);

                    startActivity(in);
                    // finish() removes this screen, so pressing back from MainTabActivity does not
                    // return to registration.
                    finish();
                    ToastUtil.show(getBaseContext(), "注册成功！");

                    break;


            }
        }

        ;


    };


    // 注册方法
    private void registerTelUsecase(String setPwd, String username,
                                    String registerVerifyCode) {
        // Without a connection only a toast appears: no dialog and no request.
        isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
        if (isNet) {
            customProgressDialog.show();
            registerTelUsecase = new RegisterTelUsecase(this, setPwd, username,
                    registerVerifyCode);
            // Request id 0 sends the reply to the registration branch of onSuccess; the password
            // passed in is already MD5-hashed by onClick.
            registerTelUsecase.setRequestId(0);
            network.send(registerTelUsecase, 1);
            registerTelUsecase.addListener(this);

        } else {

            ToastUtil.show(this, "当前网络连接失败，请检查网络");
        }

    }

    // 请求注册验证码
    private void requestVerifyCodeForResetPwUsecase() {
        isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
        if (isNet) {
            customProgressDialog.show();
            requestVerifyCodeForResetPwUsecase = new RequestVerifyCodeForResetPwUsecase(
                    this, user, verfyCodeType);
            // Request id 1 marks the code request; verfyCodeType "1" is sent along with the
            // number.
            requestVerifyCodeForResetPwUsecase.setRequestId(1);
            network.send(requestVerifyCodeForResetPwUsecase, 1);
            requestVerifyCodeForResetPwUsecase.addListener(this);

        } else {

            ToastUtil.show(this, "当前网络连接失败，请检查网络");
        }

    }

    private void getLoginUseCase(String parentName, String passWord) {
        isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
        if (isNet) {
            try {

                loginUseCase = new LoginUseCase(this, parentName, passWord);

                // Request id 3 sends the reply to the login branch of onSuccess, which reads code
                // and data.id.
                loginUseCase.setRequestId(3);
                network.send(loginUseCase, 1);
                loginUseCase.addListener(this);
            } catch (Exception e) {

            }
        } else {
            ToastUtil.show(this, "当前网络连接失败，请检查网络");
        }
    }

    private void getStudentCoursesUsecase(String parentName, String passWord) {
        isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
        if (isNet) {
            try {

                customProgressDialog.show();
                getStudentListUsecase = new GetStudentListUsecase(this,
                        parentName, passWord);

                // Request id 2 sends the reply to the branch that parses the student array.
                getStudentListUsecase.setRequestId(2);
                network.send(getStudentListUsecase, 1);
                getStudentListUsecase.addListener(this);
            } catch (Exception e) {

            }
        } else {
            ToastUtil.show(this, "当前网络连接失败，请检查网络");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_back:
                finish();
                break;
            case R.id.btn_nrl_gn:

                // The request goes out first. While online, the button shows "120秒" and becomes
                // unclickable, but it keeps that text until message 0 starts the ticks. Resetting
                // count and removing pending ticks stops any earlier countdown from carrying on.
                requestVerifyCodeForResetPwUsecase();
                isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
                if (isNet) {
                    btn_nrl_gn.setText("120秒");
                    btn_nrl_gn.setClickable(false);
                }
                count = 120;
                handler.removeCallbacks(thread);
                break;

            case R.id.btn_nrl_register:
                String psw1 = edit_nrl_psw_1.getText().toString().trim();
                String psw2 = edit_nrl_psw_2.getText().toString().trim();
                String num = edit_nrl_wn.getText().toString().trim();

                // The three empty checks only show a toast and carry on. The code-length check is
                // the one that stops with break, so an empty code shows two toasts and sends
                // nothing.
                if (psw1 == null || "".equals(psw1)) {
                    ToastUtil.show(this, "请输入密码");
                }
                if (psw2 == null || "".equals(psw2)) {
                    ToastUtil.show(this, "请输入确认密码");
                }
                if (num == null || "".equals(num)) {
                    ToastUtil.show(this, "请输入验证码");
                }
                if (num.length() != 6) {
                    ToastUtil.show(getBaseContext(), "验证码必须为6位");
                    break;

                }

                if (psw1 != null && psw2 != null) {
                    // Example: passwords "abc123" and "abc123" with code "654321" pass and send a
                    // register request; passwords "abc12" and "abc12" stop at the 6 to 20 length
                    // rule, which is checked on the first field only.
                    if (psw1.length() < 6 || psw1.length() > 20) {
                        ToastUtil.show(this, "请输入6~20位的密码");
                    } else if (psw1.equals(psw2)) {
                        registerTelUsecase(MD5Util.string2MD5(psw1),
                                user, num);
                        psw = psw1;
                    } else {
                        ToastUtil.show(this, "输入的密码不一致");

                    }
                }

                break;
        }

    }


    @Override
    public void onSuccess(String result, int requestId) {
        JSONObject joResult;
        try {
            // The body is parsed before branching, so a malformed reply to any request ends in
            // case 3 with that request's id.
            joResult = new JSONObject(result);
            // 注册信息
            if (requestId == 0) {
                handler.sendEmptyMessage(2);

            } else if (requestId == 1) {
                handler.sendEmptyMessage(0);
            } else if (requestId == 2) {
                // Every array element must have all seven keys; a missing key or one of the wrong
                // type throws a JSONException and the whole reply goes to case 3.
                JSONArray getStudentListModelArray = joResult
                        .getJSONArray("data");

                getStudentListModels = new ArrayList<GetStudentListModel>();
                for (int i = 0; i < getStudentListModelArray.length(); i++) {
                    JSONObject getStudentListModelObj = getStudentListModelArray
                            .getJSONObject(i);
                    GetStudentListModel getStudentListModel = new GetStudentListModel();
                    getStudentListModel
                            .setStudentClassId(getStudentListModelObj
                                    .getInt("studentClassId"));
                    getStudentListModel.setStudentClassName(
                            getStudentListModelObj.getString("studentClassName"));
                    getStudentListModel.setStudentHeadimg(
                            getStudentListModelObj.getString("studentHeadimg"));
                    getStudentListModel
                            .setStudentId(getStudentListModelObj.getInt("studentId"));
                    getStudentListModel.setStudentName(
                            getStudentListModelObj.getString("studentName"));
                    getStudentListModel
                            .setStudentSchoolId(getStudentListModelObj
                                    .getInt("studentSchoolId"));
                    getStudentListModel.setStudentSchoolName(
                            getStudentListModelObj.getString("studentSchoolName"));

                    getStudentListModels.add(getStudentListModel);

                }

                // Message 4 is sent only for a non-empty list, while finish() below runs whether
                // or not any students came back.
                if (getStudentListModels.size() > 0) {
                    handler.sendEmptyMessage(4);


                }

                finish();

            } else if (requestId == 3) {
                // Code 1 shows a login failure and code 0 saves the id and sends message 5; any
                // other code posts nothing.
                int code = joResult.getInt("code");
                if (code == 1) {
                    failed = "登录失败， 请重新登录...";
                    handler.sendEmptyMessage(3);
                } else if (code == 0) {
                    JSONObject joData = joResult.getJSONObject("data");

                    userId = joData.getInt("id");

                    handler.sendEmptyMessage(5);


                }

            }

        } catch (JSONException e) {

            e.printStackTrace();
            failed = "数据解析失败";
            // The request id goes into arg1 so that case 3 can tell whether the resend button
            // should be freed.
            handler.obtainMessage(3, requestId, 0).sendToTarget();

        }
    }

    @Override
    public void onFailed(String result, int requestId) {
        // The result text from the failure callback is shown to the user as it is.
        failed = result;
        handler.obtainMessage(3, requestId, 0).sendToTarget();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the waiting tick stops the countdown from posting to a finished activity.
        handler.removeCallbacks(thread);
        unregisterReceiver(pushBindReceiver);
    }

    class PushBindReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // A bind_state of "success" saves the "UserI" login name, closes the dialog and opens
            // MainTabActivity; a missing or different state takes the else branch.
            String state = intent.getStringExtra("bind_state");
            Log.e("state ", "" + state);
            if (state != null && state.equals("success")) {

                SharedPreferences shared = new SharedConfigUtil(RegisterTelActivity.this)
                        .GetConfig();
                SharedPreferences.Editor userIPreferences = shared.edit();

                userIPreferences.putString("UserI", user + "@zendatro.com.cn");
                userIPreferences.commit();

                if (customProgressDialog != null) {
                    customProgressDialog.dismiss();
                }

                Intent in = new Intent(RegisterTelActivity.this, MainTabActivity.class);
                startActivity(in);
                finish();

            } else {
                // Calls nullCssApi on the HttpUtils_2 instance for this context, then shows the
                // login-failure toast; the dialog is not dismissed on this path.
                HttpUtils_2.newInstance(RegisterTelActivity.this.getBaseContext()).nullCssApi();
                ToastUtil.show(RegisterTelActivity.this.getBaseContext(), "登录失败， 请重新登录...");
            }

        }
    }
}
