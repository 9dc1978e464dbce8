/*
 * Handles the password step of parent login for a phone number passed in the "number" extra. A
 * click on the login button checks the password and sends a login request with request id 1. A
 * successful reply saves the account details and then asks for the student list with request id 0.
 * The network callbacks onSuccess and onFailed parse the replies and post numbered messages to
 * mHandler, which runs the steps that touch the UI and opens MainTabActivity. The fields user,
 * psw, userId, failed and getStudentListModels carry state between the callbacks and the handler.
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
import android.text.TextUtils;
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
import com.ralderex.zhiyuusecase.GetStudentListUsecase;
import com.ralderex.zhiyuusecase.LoginUseCase;
import com.zendatro.secrets.HttpUtils_2;
import com.renletor.kidwatchparents.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogoinActivity extends Activity implements View.OnClickListener, UseCaseListener {
    private TextView text_nep;
    private EditText edit_nep_password;
    private CheckBox cbDisplayPassword;
    private String psw;
    private Button btn_nep_forgot;
    private Button btn_nep_loin;
    private String user;
    private Network network;
    private boolean isNet;
    private CustomProgressDialog customProgressDialog;
    private LoginUseCase loginUseCase;
    private String username;
    private int reportcode = 0;

    /**
     * Text for the toast in handler case 3; onFailed copies it from the server, and onSuccess sets
     * a fixed message when the login reply reports failure or cannot be parsed.
     */
    private String failed;
    private int requestId;
    private int userId;
    /**
     * True only when the start intent had "resn" equal to "fpw"; after a successful login it makes
     * handler case 1 clear the saved lock flags once.
     */
    private boolean isFromLokerActivity;
    /**
     * Broadcast action that PushBindReceiver is registered for in onCreate; the sender puts the
     * outcome in the "bind_state" extra.
     */
    public static final String BINDPUSH_REQUEST = "bindpush_request";
    private PushBindReceiver pushBindReceiver;
    private GetStudentListUsecase getStudentListUsecase;
    private boolean logoinissuccessful;
    /**
     * Filled in onSuccess for request id 0 before message 0 is sent, so handler case 0 always sees
     * a non-null list.
     */
    private ArrayList<GetStudentListModel> getStudentListModels;
    private int studentId;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    //获取学生列表
                    customProgressDialog.dismiss();


                    // The last student in the reply becomes the saved current student; with three
                    // students, index 2 is stored, and an empty list stores nothing and keeps any
                    // earlier value.
                    if (getStudentListModels.size() > 0) {
                        SharedPreferences shared = LogoinActivity.this.getSharedPreferences("studentId", 0);
                        SharedPreferences.Editor editor = shared.edit();
                        editor.putInt("studentId",getStudentListModels.get(getStudentListModels.size()-1).getStudentId());
                        editor.commit();
                    }

                    Intent intent1 = new Intent(LogoinActivity.this, MainTabActivity.class);
                    startActivity(intent1);
                    finish();
                    ToastUtil.show(getBaseContext(), "登录成功！");


                    break;

                case 1:
                    //登录成功，保存账号信息后获取学生列表
                    customProgressDialog.dismiss();


                    // Saves the server's parent id, the phone number, the typed password and the
                    // suffixed username into separate preference files, then goes on to the
                    // student list request.
                    SharedPreferences shared5 = LogoinActivity.this.getSharedPreferences("parentId", 0);
                    SharedPreferences.Editor editorss = shared5.edit();
                    editorss.putInt("parentId",userId);
                    editorss.commit();

                    SharedPreferences sp1 = LogoinActivity.this.getSharedPreferences("key", 0);
                    SharedPreferences.Editor edit1 = sp1.edit();
                    edit1.putString("parentName", user);
                    edit1.commit();
                    SharedPreferences shared1 = LogoinActivity.this.getSharedPreferences("password", 0);
                    SharedPreferences.Editor editors = shared1.edit();
                    editors.putString("password", psw);
                    editors.commit();

                    SharedConfigUtil configUtil = new SharedConfigUtil(
                            LogoinActivity.this);
                    SharedPreferences shared2 = configUtil.GetConfig();
                    SharedPreferences.Editor editor21 = shared2.edit();
                    editor21.putString("UserI",
                            username);
                    editor21.commit();
                    if (isFromLokerActivity) {


                        isFromLokerActivity = false;
                        // Added to the "key" editor after its first commit, so it is saved only by
                        // the second commit below.
                        edit1.putBoolean(username + "key", false);
                        SharedPreferences sp2 = LogoinActivity.this.getSharedPreferences(username + "system_setting", 0);
                        SharedPreferences.Editor edit2 = sp2.edit();
                        edit2.putBoolean("lock", false);
                        edit2.commit();
                    }

                    // Writes the pending username+"key" flag from the branch above; when that
                    // branch did not run, nothing is pending and this commit has no effect.
                    edit1.commit();

                    // Starts the second request, using the same phone number and transformed
                    // password as the login; its reply comes back with request id 0.
                    getStudentCoursesUsecase(user, MD5Util.string2MD5(psw));

                    break;

                case 2:
                    //跳过
                    customProgressDialog.dismiss();

                    // Reached when the student list request fails or its JSON cannot be parsed;
                    // the login still counts as a success, and no student id is stored.
                    Intent intent = new Intent(LogoinActivity.this, MainTabActivity.class);
                    startActivity(intent);
                    finish();
                    ToastUtil.show(getBaseContext(), "登录成功！");

                    break;
                case 3:
                    //登录失败
                    customProgressDialog.dismiss();
                    ToastUtil.show(LogoinActivity.this, failed);

                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newactivity_enter_password);
        // Phone number used as the login name and shown in the prompt; initView also builds
        // username from it.
        user = getIntent().getStringExtra("number");
        String str = getIntent().getStringExtra("resn");
        if (str != null && "fpw".equals(str)) {
            isFromLokerActivity = true;
            ToastUtil.show(getBaseContext(), "登录成功后，请在设置中重置图形锁");
        }

        initView();
        network = new Network();
        // Network state is checked once here and reused by every later login click;
        // getStudentCoursesUsecase checks again for itself.
        isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
        customProgressDialog = new CustomProgressDialog(this, "", R.anim.anim_dialog);
        pushBindReceiver = new PushBindReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BINDPUSH_REQUEST);
        // Paired with unregisterReceiver in onDestroy; the receiver lives as long as the activity.
        registerReceiver(pushBindReceiver, filter);

    }


    /**
     * Sends the login with request id 1, which onSuccess and onFailed use to tell its reply apart
     * from the student list reply. Exceptions while building or sending the request are ignored,
     * so nothing is shown when they happen.
     */
    private void getLoginUseCase(String parentName, String passWord) {
        if (isNet) {
            try {
                loginUseCase = new LoginUseCase(this, parentName, passWord);
                loginUseCase.setRequestId(1);
                network.send(loginUseCase, 1);
                loginUseCase.addListener(this);

            } catch (Exception e) {
            }
        } else {
            ToastUtil.show(this, "当前网络连接失败，请检查网络");
        }
    }

    /**
     * Shows the progress dialog and requests the student list with request id 0; handler cases 0
     * and 2 dismiss the dialog again.
     */
    private void getStudentCoursesUsecase(String parentName, String passWord) {
        isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
        if (isNet) {
            try {
                customProgressDialog.show();

                getStudentListUsecase = new GetStudentListUsecase(this, parentName, passWord);
                getStudentListUsecase.setRequestId(0);
                network.send(getStudentListUsecase, 1);
                getStudentListUsecase.addListener(this);

            } catch (Exception e) {
            }
        } else {
            ToastUtil.show(this, "当前网络连接失败，请检查网络");
        }
    }

    private void initView() {
        View include_nrl = findViewById(R.id.include_sms_enter_password);
        TextView titlebar_title = (TextView) include_nrl.findViewById(R.id.titlebar_title);
        titlebar_title.setText(getString(R.string.sms_loginactivity_login_title_str));
        ImageView titlebar_back = (ImageView) include_nrl.findViewById(R.id.titlebar_back);
        titlebar_back.setVisibility(View.VISIBLE);
        text_nep = (TextView) findViewById(R.id.text_nep);
        edit_nep_password = (EditText) findViewById(R.id.edit_nep_password);
        btn_nep_loin = (Button) findViewById(R.id.btn_nep_loin);
        btn_nep_forgot = (Button) findViewById(R.id.btn_nep_forgot);
        cbDisplayPassword = (CheckBox) findViewById(R.id.cbDisplayPassword);
        cbDisplayPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                Log.e("onCheckedChanged:", "onCheckedChanged: " + isChecked);
                if (isChecked) {

                    // Switches the field between plain text and masked text and then moves the
                    // cursor back to the end, so the caret stays after the last character when the
                    // input type changes.
                    edit_nep_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

                    Editable textpassword = edit_nep_password.getText();

                    Selection.setSelection(textpassword, textpassword.length());
                } else {

                    edit_nep_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                    Editable textpassword = edit_nep_password.getText();

                    Selection.setSelection(textpassword, textpassword.length());

                }
            }
        });
        titlebar_back.setOnClickListener(this);
        btn_nep_forgot.setOnClickListener(this);
        btn_nep_loin.setOnClickListener(this);
        text_nep.setText("您的手机号（" + user + "）已关联帐号，请直接登录：");

        // Account name with a fixed domain suffix; it is stored as "UserI" and is used as the
        // prefix of the lock-related preference keys.
        username = user + "@vendor.example";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_back:
                finish();
                break;
            case R.id.btn_nep_loin:
                // The password is trimmed before checking, so leading and trailing spaces neither
                // count toward its length nor go to the server.
                psw = edit_nep_password.getText().toString().trim();
                if (!TextUtils.isEmpty(psw)) {
                    // Accepts 6 to 20 characters inclusive; for example "abc12" (5) and a
                    // 21-character entry both get the length toast, while "abc123" is sent.
                    if (psw.length() >= 6 && psw.length() <= 20) {
                        getLoginUseCase(user, MD5Util.string2MD5(psw));
                    } else {
                        if (psw.length() < 6 || psw.length() > 20) {
                            ToastUtil.show(getBaseContext(), "请输入6 ~ 20位的密码");
                            break;
                        }

                    }

                } else {
                    ToastUtil.show(getBaseContext(), "密码不能为空");
                }

                break;
            case R.id.btn_nep_forgot:
                //忘记密码
                Intent intent = new Intent(this,
                        ResetPasswordActivity.class);
                // Passes the phone number on so the reset screen knows the account; this screen
                // then closes.
                intent.putExtra("number", user);
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * Replaces the suffixed name built in initView; it affects later writes of "UserI" in handler
     * case 1 and in PushBindReceiver.
     */
    public void setusername(String username) {
        this.username = username;
    }

    /**
     * Handles the outcome of the push binding sent as BINDPUSH_REQUEST: on success it saves
     * "UserI" and opens MainTabActivity, and on any other outcome it shows a failure toast.
     */
    class PushBindReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String state = intent.getStringExtra("bind_state");
            Log.e("state ", state + "");
            // A missing extra counts as a failure; it is logged as "null" and then goes to the
            // else branch.
            if (state != null && state.equals("success")) {
                SharedConfigUtil configUtil = new SharedConfigUtil(LogoinActivity.this);
                SharedPreferences shared2 = configUtil.GetConfig();
                SharedPreferences.Editor editor2 = shared2.edit();
                editor2.putString("UserI", username);
                editor2.commit();

                if (customProgressDialog != null)
                    customProgressDialog.dismiss();

                Intent intent1 = new Intent(LogoinActivity.this, MainTabActivity.class);
                startActivity(intent1);
                finish();
            } else {
                // Calls nullCssApi on the HttpUtils_2 instance for the base context before showing
                // the failure toast.
                HttpUtils_2.newInstance(getBaseContext()).nullCssApi();
                ToastUtil.show(getBaseContext(), "登录失败， 请重新登录...");
            }

        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(pushBindReceiver);
    }

    @Override
    public void onSuccess(String success, int requestId) {
        JSONObject _joResult;

        try {
            _joResult = new JSONObject(success);
            // The requestId parameter hides the field of the same name, so the decision here uses
            // the id from this reply.
            if (requestId == 0) {

                // Each object in "data" must have all seven fields; one missing key throws
                // JSONException, and the list request is then handled as skipped (message 2).
                JSONArray getStudentListModelArray = _joResult.getJSONArray("data");
                getStudentListModels = new ArrayList<GetStudentListModel>();

                for (int i = 0; i < getStudentListModelArray.length(); i++) {
                    JSONObject getStudentListModelObj = getStudentListModelArray.getJSONObject(i);
                    GetStudentListModel getStudentListModel = new GetStudentListModel();
                    getStudentListModel.setStudentClassId(getStudentListModelObj.getInt("studentClassId"));
                    getStudentListModel.setStudentClassName(getStudentListModelObj.getString("studentClassName"));
                    getStudentListModel.setStudentHeadimg(getStudentListModelObj.getString("studentHeadimg"));
                    getStudentListModel.setStudentId(getStudentListModelObj.getInt("studentId"));
                    getStudentListModel.setStudentName(getStudentListModelObj.getString("studentName"));
                    getStudentListModel.setStudentSchoolId(getStudentListModelObj.getInt("studentSchoolId"));
                    getStudentListModel.setStudentSchoolName(getStudentListModelObj.getString("studentSchoolName"));
                    getStudentListModels.add(getStudentListModel);

                }
                // Sent only after the full list is built, so the handler never reads a list that
                // is only partly filled.
                mHandler.sendEmptyMessage(0);


            } else if (requestId == 1) {

                int code = _joResult.getInt("code");
                // Code 1 means rejected and code 0 means accepted; any other code sends no
                // message, and the progress dialog and screen stay as they are.
                if (code == 1) {

                    failed = "登录失败， 请重新登录...";
                    mHandler.sendEmptyMessage(3);
                } else if (code == 0) {
                    JSONObject data = _joResult.getJSONObject("data");
                    // Kept in a field because handler case 1 saves it under "parentId" after the
                    // message is handled.
                    userId = data.getInt("id");
                    mHandler.sendEmptyMessage(1);

                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A parse failure for the student list still lets the user in through message 2, while
            // for the login it is reported as a failure.
            if (requestId == 0) {
                mHandler.sendEmptyMessage(2);
            } else {
                failed = "登录失败， 请重新登录...";
                mHandler.sendEmptyMessage(3);
            }
        }
    }

    @Override
    public void onFailed(String failed, int requestId) {
        // Both values are stored before the message is sent, so handler case 3 can read the
        // server's text from the field.
        this.failed = failed;
        this.requestId = requestId;
        if (requestId == 0) {
            mHandler.sendEmptyMessage(2);
        } else if (requestId == 1) {
            mHandler.sendEmptyMessage(3);
        }
    }
}
