/*
 * Takes an 11-character phone number, asks the server whether it is registered, and opens the
 * matching next screen. A button press reads the field, checks its length, checks connectivity
 * again, shows the progress dialog and sends a CheckRegisterUsecase with request id 0. The reply
 * arrives through onSuccess or onFailed, and both post messages to the handler. The handler then
 * dismisses the dialog and either navigates or shows a toast. Tapping the question text fades the
 * answer text in or out.
 */
package com.ralderex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralderex.dialog.CustomProgressDialog;
import com.ralderex.url.Network;
import com.ralderex.url.UseCaseListener;
import com.ralderex.utils.ConnectivityManagerUtil;
import com.ralderex.utils.ToastUtil;
import com.ralderex.zhiyuusecase.CheckRegisterUsecase;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.renletor.kidwatchparents.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册手机号Activity
 *
 */
public class UserNumActivity extends Activity implements View.OnClickListener,
		UseCaseListener {
	// /////////////////////////////////////////////////////手机号注册//////////////////////////////////
	private Button btn_nr_ms;
	private EditText edit_nr_number;
	private boolean isNet;
	private CustomProgressDialog customProgressDialog;
	private Network network;
	private CheckRegisterUsecase checkRegisterUsecase;
	/**
	 * registerTel is read from the field on each button press and is both the number sent to the
	 * server and the "number" extra passed on; failed holds the latest error text that message 2
	 * displays.
	 */
	private String registerTel, failed;
	private TextView tvQuePhoneNum;
	private TextView tvAnswerPhoneNum;
	private String passwordnum;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Posted by onSuccess when the server status is 1; this opens RegisterTelActivity.
			case 0:
				customProgressDialog.dismiss();
				Intent intent = new Intent(UserNumActivity.this,
						RegisterTelActivity.class);
				intent.putExtra("number", registerTel);
				startActivity(intent);
				finish();

				break;
			// Posted when the status is 0; this opens LogoinActivity.
			case 1:
				customProgressDialog.dismiss();
				Intent intents = new Intent(UserNumActivity.this,
						LogoinActivity.class);
				intents.putExtra("number", registerTel);
				startActivity(intents);
				finish();

				break;
			case 2:// 错误提示
				customProgressDialog.dismiss();
				ToastUtil.show(getBaseContext(), failed);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newactivity_register);
		network = new Network();
		// Connectivity is sampled here and again when the button is pressed.
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		customProgressDialog = new CustomProgressDialog(this, "",
				R.anim.anim_dialog);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops messages already queued, so a reply that was just posted does not start another
		// screen after this one is destroyed.
		handler.removeCallbacksAndMessages(null);
	}

	private void initView() {
		View view=findViewById(R.id.include_nr);
		TextView title = (TextView) view.findViewById(R.id.titlebar_title);
		ImageView back = (ImageView) view.findViewById(R.id.titlebar_back);
		back.setVisibility(View.VISIBLE);
		title.setText(org.xclcharts.chart.R.string.app_name);

		edit_nr_number = (EditText) this.findViewById(R.id.edit_nr_number);
		btn_nr_ms = (Button) this.findViewById(R.id.btn_nr_ms);
		tvQuePhoneNum = (TextView) this.findViewById(R.id.tv_aty_phone);
		tvAnswerPhoneNum = (TextView) this
				.findViewById(R.id.tv_aty_phone_answer);
		// Prefills the field with "parentName" from the "key" preferences file, which is an empty
		// string when nothing is stored, and puts the cursor at the end of the text.
		SharedPreferences preferences=getSharedPreferences("key", 0);
		String parentName=preferences.getString("parentName", "");
		if (parentName!=null) {
			edit_nr_number.setText(parentName);
			edit_nr_number.setSelection(parentName.length());
		}
		back.setOnClickListener(this);
		btn_nr_ms.setOnClickListener(this);
		edit_nr_number.setOnClickListener(this);
		tvQuePhoneNum.setOnClickListener(this);
	}

	private void checkRegisterUsecase() {
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		if (isNet) {
			customProgressDialog.show();
			// Each press builds a new use case that carries the current registerTel; request id 0
			// is the id that onSuccess matches before it reads the status.
			checkRegisterUsecase = new CheckRegisterUsecase(this, registerTel);
			checkRegisterUsecase.setRequestId(0);
			// 发送请求
			network.send(checkRegisterUsecase, 1);
			checkRegisterUsecase.addListener(this);
		} else {
			ToastUtil.show(this, "当前网络连接失败，请检查网络");
		}
	}

	// 事件监听
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_nr_ms:
			registerTel = edit_nr_number.getText().toString().trim();
			// Only the trimmed length is checked, so any 11-character entry is sent; any other
			// length shows a toast and sends nothing.
			if (registerTel.length()==11) {
				checkRegisterUsecase();
			}else{
				ToastUtil.show(this, "您输入的号码于11位");
			}
			break;
		case R.id.titlebar_back:
			finish();
			break;
		case R.id.tv_aty_phone:
			// The answer's current visibility sets the direction: a shown answer fades out and is
			// then hidden, and a hidden one is made visible while its fade-in starts from alpha 0.
			if (tvAnswerPhoneNum.isShown()) {
				animateTvAnswer(tvAnswerPhoneNum, true);
			} else {
				animateTvAnswer(tvAnswerPhoneNum, false);
				tvAnswerPhoneNum.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	/**
	 * isShow true fades the view from alpha 1 to 0 over 500 ms and sets it GONE when the animation
	 * ends; false fades it from 0 to 1 over 500 ms and leaves visibility to the caller.
	 */
	private void animateTvAnswer(final View view, boolean isShow) {
		if (!isShow) {
			ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view,
					"alpha", 0, 1);
			objectAnimator.setDuration(500).start();
		} else {
			ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view,
					"alpha", 1, 0);
			objectAnimator.setDuration(500);
			objectAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					view.setVisibility(View.GONE);
				}
			});
			objectAnimator.start();
		}

	}

	// 成功
	@Override
	public void onSuccess(String success, int requestid) {
		// A status other than 0 or 1 or another request id sends no message, so the progress
		// dialog stays up; unparsable JSON is reported as a failure.
		try {
			// The response must parse as a JSON object with an integer "status"; a missing or
			// non-integer status also throws and is reported through onFailed.
			JSONObject _joResult = new JSONObject(success);
			if (requestid == 0) {
				int status = _joResult.getInt("status");
				if (status == 1) {
					handler.sendEmptyMessage(0);
				} else if (status == 0) {
					handler.sendEmptyMessage(1);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			onFailed("数据解析失败", requestid);
		}
	}

	// 失败
	@Override
	public void onFailed(String failed, int requestId) {
		// The text is stored before the message is posted so the handler can read it; a later
		// failure overwrites it.
		this.failed = failed;
		handler.sendEmptyMessage(2);
	}
}
