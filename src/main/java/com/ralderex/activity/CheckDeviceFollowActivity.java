/*
 * Lets a user type a four-digit verification code from the device's admin to link a device, and
 * lets them ask for the code again. onCreate reads intent extras and stored login values, then
 * initView wires two buttons. The confirm button sends a CheckDeviceFollowUsecase with request id
 * 0. The resend button sends a DeviceFollowUsecase with request id 1 and restarts a 120-second
 * countdown. Replies come to onSuccess or onFailed, which store any text in fields and post a
 * message number to the handler, whose cases close the progress dialog, show toasts and, once
 * linked, save the ids and close the screen.
 */
package com.ralderex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.push.DemoApplication;
import com.ralderex.dialog.CustomProgressDialog;
import com.ralderex.slidr.Slidr;
import com.ralderex.url.Network;
import com.ralderex.url.UseCaseListener;
import com.ralderex.utils.ConnectivityManagerUtil;
import com.ralderex.utils.ToastUtil;
import com.ralderex.znusecase.CheckDeviceFollowUsecase;
import com.ralderex.znusecase.DeviceFollowUsecase;
import com.renletor.kidwatchparents.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckDeviceFollowActivity extends Activity implements UseCaseListener{
	private int deviceInfoId;
	private String deviceId;
	private int studentId;
	private int brandId;
	private String familyRelation;
	private String mainAccount;
	private String verifyCode;
	private String status;
	private String errorMessage;
	private String failed;
	private String mobile;
	/**
	 * Seconds left on the resend countdown; each tick lowers it by one, and at 0 it is set back to
	 * 120.
	 */
	private int currentTime = 120;
	private Button btn2;
	private Runnable resendTick;// 倒计时任务
	private CustomProgressDialog customProgressDialog;// 自定义进度对话框
	private CheckDeviceFollowUsecase checkDeviceFollowUsecase;// 验证码验证
	private boolean isNet;// 判断网络是否连接
	private DeviceFollowUsecase deviceFollowUsecase;// 重新发送验证码
	private String devicePassword, deviceQrcode, followType;// 手动输入、二维码
	private int parentId;
	private Network network;
	private String parentName, parentPassword;// 主帐号和密码
	private TextView tv;// 主账号
	private TextView title;// 标题
	/**
	 * Runs on the main thread: 0 means linked, 1 means a code was resent, 2 shows the text in
	 * failed, and 4 shows the text in errorMessage.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:// 设备验证成功
				customProgressDialog.dismiss();
				ToastUtil.show(CheckDeviceFollowActivity.this, "设备关联成功");
				// 判断根据学生id判断
				SharedPreferences sp = getSharedPreferences("studentId", 0);
				// The default is 0 when nothing is stored, so the first link with a nonzero
				// studentId takes the else branch and stores that student.
				int sID = sp.getInt("studentId", 0);
				// Both branches save deviceId; only the else branch also overwrites the stored
				// studentId.
				if (sID == studentId) {
					// 储存deviceId
					SharedPreferences shared = getSharedPreferences("deviceId",
							MODE_PRIVATE);
					SharedPreferences.Editor editors = shared.edit();
					editors.putString("deviceId", deviceId);
					editors.commit();
					DemoApplication.getInstance();
					// The static field is set as well as the preference, so the running app sees
					// the new device without reading preferences again.
					DemoApplication.deviceId = deviceId;
				} else {
					// 储存deviceId
					SharedPreferences shared = getSharedPreferences("deviceId",
							MODE_PRIVATE);
					SharedPreferences.Editor editors = shared.edit();
					editors.putString("deviceId", deviceId);
					editors.commit();
					// 储存studentId
					SharedPreferences shared1 = getSharedPreferences(
							"studentId", MODE_PRIVATE);
					SharedPreferences.Editor editors1 = shared1.edit();
					editors1.putInt("studentId", studentId);
					editors1.commit();

					DemoApplication.getInstance();
					DemoApplication.deviceId = deviceId;
				}
				// The screen closes only after the ids are written.
				finish();
				break;
			case 1:// 重新获取验证码
				customProgressDialog.dismiss();
				ToastUtil.show(CheckDeviceFollowActivity.this, "验证码发送成功");
				break;
			case 2:
				customProgressDialog.dismiss();
				ToastUtil.show(CheckDeviceFollowActivity.this, failed);
				break;
			case 3:
				Intent intent = new Intent(CheckDeviceFollowActivity.this,
						ManageBabyActivity.class);
				intent.putExtra("studentId", studentId);
				startActivity(intent);
				break;
			case 4:
				customProgressDialog.dismiss();
				// errorMessage holds the server's rejection text.
				ToastUtil.show(CheckDeviceFollowActivity.this, errorMessage);
				break;
			default:
				break;
			}
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newactivity_verification_code);
		network = new Network();
		// Connectivity is read here and read again before each request.
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		customProgressDialog = new CustomProgressDialog(this, "",
				R.anim.anim_dialog);
		// Both values default to empty strings when nothing has been stored.
		SharedPreferences sp = getSharedPreferences("key", 0);
		parentName = sp.getString("parentName", "");
		SharedPreferences spa = getSharedPreferences("password", 0);
		parentPassword = spa.getString("parentPassword", "");
		// Both calls look up views, so they must come after setContentView or findViewById returns
		// null.
		initIntent();
		initView();
		Slidr.attach(this);
	}

	// 验证码验证
	private void checkDeviceFollowUsecase() {
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		if (isNet) {
			customProgressDialog.show();
			checkDeviceFollowUsecase = new CheckDeviceFollowUsecase(this,
					deviceInfoId, mainAccount, parentId, studentId, verifyCode);
			// Request id 0 makes onSuccess read the top-level msg field of the reply.
			checkDeviceFollowUsecase.setRequestId(0);
			network.send(checkDeviceFollowUsecase,
					1);
			checkDeviceFollowUsecase.addListener(this);
		} else {
			ToastUtil.show(this, "当前网络连接失败，请检查网络");
		}
	}

	// 重新发送验证码
	private void deviceFollowUsecase() {
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		if (isNet) {
			customProgressDialog.show();
			deviceFollowUsecase = new DeviceFollowUsecase(this, deviceId,
					devicePassword, deviceQrcode, followType, parentId,
					studentId);
			// Request id 1 makes onSuccess read data.status and data.errorMessage instead.
			deviceFollowUsecase.setRequestId(1);
			network.send(deviceFollowUsecase, 1);
			deviceFollowUsecase.addListener(this);
			// This disables the button again and schedules a new countdown tick.
			setResendButton();
		} else {
			ToastUtil.show(this, "当前网络连接失败，请检查网络");
		}
	}

	// 接受信息
	private void initIntent() {
		 // Missing int extras become 0 and missing strings become null; a null mobile is shown as
		 // the text null in the prompt.
		 deviceInfoId = getIntent().getIntExtra("deviceInfoId", 0);
		deviceId = getIntent().getStringExtra("deviceId");
		studentId = getIntent().getIntExtra("studentId", 0);
		parentId = getIntent().getIntExtra("parentId", 0);
		brandId = getIntent().getIntExtra("brandId", 0);
		familyRelation = getIntent().getStringExtra("familyRelation");
		mainAccount = getIntent().getStringExtra("account");
		mobile = getIntent().getStringExtra("mobile");
		devicePassword = getIntent().getStringExtra("devicePassword");
		deviceQrcode = getIntent().getStringExtra("deviceQrcode");
		followType = getIntent().getStringExtra("followType");

		tv = (TextView) findViewById(R.id.textView2);
		tv.setText("请向管理员（" + mobile + "）索取验证码：");
		title = (TextView) findViewById(R.id.titlebar_title);
		title.setText("验证码输入");
	}

	// 初始化控件
	private void initView() {
		final EditText et = (EditText) findViewById(R.id.editText1);// 验证码输入框
		Button btn1 = (Button) findViewById(R.id.button1);
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				verifyCode = et.getText().toString().trim();
				// The trimmed text is checked and sent.
				if (verifyCode.trim().length() == 4) {

					checkDeviceFollowUsecase();
				} else {
					ToastUtil.show(CheckDeviceFollowActivity.this, "验证码必须为四位数！");
				}

			}
		});
		btn2 = (Button) findViewById(R.id.button2);// 重新获取验证码
		// The countdown starts here, when the screen opens, and again after each resend request.
		setResendButton();
		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				deviceFollowUsecase();
			}
		});
	}

	/**
	 * 重新发送按钮倒计时120秒
	 */
	private void setResendButton() {
		btn2.setEnabled(false);
		resendTick = new Runnable() {
			public void run() {
				// For example, starting from 120 the first tick after one second shows 120秒 and
				// leaves 119. About 121 seconds in, the value reaches 0, the button is enabled
				// again and the value is reset to 120.
				if (currentTime == 0) {
					btn2.setClickable(true);
					btn2.setEnabled(true);
					currentTime = 120;
					btn2.setText("重新获取");
				} else {
					btn2.setClickable(false);
					btn2.setText(currentTime + "秒");
					// The tick reposts itself, so exactly one tick chain runs per call unless it
					// is removed.
					btn2.postDelayed(this, 1000);
					currentTime--;
				}
			}
		};
		btn2.postDelayed(resendTick, 1000);

	}

	@Override
	protected void onDestroy() {
		// Removing the pending tick stops it from touching the button after the activity is gone.
		btn2.removeCallbacks(resendTick);
		super.onDestroy();
	}

	@Override
	public void onSuccess(String success, int requestId) {
		JSONObject joResult;
		try {
			joResult = new JSONObject(success);
			// The parsing path is chosen by the id that was set before the request was sent.
			if (requestId == 0) {
				String info = joResult.getString("msg");
				// Only this exact server text counts as linked; any other msg is shown to the user
				// as an error.
				if (info.equals("设备关注成功")) {
					handler.sendEmptyMessage(0);
				} else {
					errorMessage = info;
					handler.sendEmptyMessage(4);
				}
			} else if (requestId == 1) {
				JSONObject jsonObject = joResult.getJSONObject("data");
				errorMessage = jsonObject.getString("errorMessage");
				status = jsonObject.getString("status");
				// A status of "0" means the code was sent; any other status shows the errorMessage
				// read above.
				if (status.equals("0")) {
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(4);
				}
			}
		} catch (JSONException e) {
			// A malformed reply is reported as a failed request, which closes the progress dialog.
			e.printStackTrace();
			failed = "数据解析失败";
			handler.sendEmptyMessage(2);
		}
	}

	@Override
	public void onFailed(String failed, int requestId) {
		// The parameter shadows the field, so this.failed is needed to pass the text on to handler
		// case 2.
		this.failed = failed;
		handler.sendEmptyMessage(2);
	}
}
