/*
 * Shows the electronic badge (RFID) bound to the student whose id is stored in preferences, and
 * lets the user bind or unbind it. Each request helper checks connectivity, shows the progress
 * dialog and sends a use case tagged with a request id: 0 for lookup, 1 for bind, 2 for unbind.
 * onSuccess and onFailed route replies by that id, leave their data in studentRfidModel and
 * failed, then post a code to mHandler, which updates the views. The action button's label doubles
 * as the screen's mode, and a successful bind or unbind reply triggers a fresh lookup.
 */
package com.ralderex.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralderex.dialog.CustomProgressDialog;
import com.ralderex.model.StudentRfidModel;
import com.ralderex.url.Network;
import com.ralderex.url.UseCaseListener;
import com.ralderex.utils.ConnectivityManagerUtil;
import com.ralderex.utils.ToastUtil;
import com.ralderex.znusecase.AddStudentRfidUsecase;
import com.ralderex.znusecase.DelStudentRfidUsecase;
import com.ralderex.znusecase.GetStudentRfidUsecase;
import com.renletor.kidwatchparents.R;

import org.json.JSONException;
import org.json.JSONObject;

public class StudentRfidActivity extends Activity implements View.OnClickListener, UseCaseListener {

	private TextView txtTitle;
	private ImageView ivBack;
	private Network network;
	private boolean isNet;
	private CustomProgressDialog customProgressDialog;
	private TextView student_name;
	private EditText edt_rfid;
	private TextView txt_meupdate;

	/**
	 * Read from the "studentId" preferences file in onCreate, 0 when nothing is stored, and sent
	 * unchanged with the lookup and bind requests.
	 */
	private int studentId;
	private GetStudentRfidUsecase getStudentRfidUsecase;
	private AddStudentRfidUsecase addStudentRfidUsecase;
	private DelStudentRfidUsecase delStudentRfidUsecase;
	/**
	 * Set only when a lookup reply parses; unbinding reads its id, and message 2 clears it before
	 * reloading.
	 */
	private StudentRfidModel studentRfidModel;
	/**
	 * Carries message text from the callbacks to the handler; it is assigned before the message is
	 * posted because the handler reads this field, not the Message.
	 */
	private String failed;

	/**
	 * Created while the activity is constructed, so it runs on the main thread: code 0 shows a
	 * found badge, 1 shows a failure, and 2 reports a bind or unbind reply and reloads.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				customProgressDialog.dismiss();
				student_name.setText("姓名：" + studentRfidModel.getStudentName());
				edt_rfid.setText(studentRfidModel.getRfidContent());
				// A bound badge is read-only here; the only change offered is unbinding through
				// the button.
				edt_rfid.setEnabled(false);
				txt_meupdate.setText("解绑校徽");
				break;
			case 1:
				customProgressDialog.dismiss();
				ToastUtil.show(StudentRfidActivity.this, failed);
				// Only this exact not-yet-bound text switches to bind mode, taking the name from
				// the launching intent because no model was loaded; any other failure, including a
				// parse failure, hides the name and the button.
				if (failed.equals("获取失败,该学生还未电子校徽")) {
					student_name.setText("姓名：" + getIntent().getStringExtra("studentName"));
					edt_rfid.setEnabled(true);
					edt_rfid.setText("");
					txt_meupdate.setText("绑定校徽");
					
					txt_meupdate.setVisibility(View.VISIBLE);
					student_name.setVisibility(View.VISIBLE);
					break; 
				}
				txt_meupdate.setVisibility(View.GONE);
				student_name.setVisibility(View.GONE);
				
				break;
			case 2:
				customProgressDialog.dismiss();
				ToastUtil.show(StudentRfidActivity.this, failed);
				if (studentRfidModel != null) {
					studentRfidModel = null;
				}
				// Reloading sets the new mode: a found badge arrives as message 0 in unbind mode,
				// and a not-bound failure arrives as message 1 in bind mode.
				getStudentRfidUsecase();
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_studentrfid);
		network = new Network();
		// Connectivity is checked here and again before every later request.
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		customProgressDialog = new CustomProgressDialog(this, "", R.anim.anim_dialog);
		SharedPreferences sp = getSharedPreferences("studentId", MODE_PRIVATE);
		studentId = sp.getInt("studentId", 0);

		initView();
		getStudentRfidUsecase();
	}

	private void initView() {
		txtTitle = (TextView) findViewById(R.id.tvBarTitle);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		student_name = (TextView) findViewById(R.id.student_name);
		edt_rfid = (EditText) findViewById(R.id.edt_rfid);
		txt_meupdate = (TextView) findViewById(R.id.txt_meupdate);

		txtTitle.setText("我的校徽");
		ivBack.setVisibility(View.VISIBLE);

		ivBack.setOnClickListener(this);
		txt_meupdate.setOnClickListener(this);
	}

	/**
	 * Each call builds a new use case and replaces the field; request id 0 is what makes onSuccess
	 * parse the reply as badge data.
	 */
	private void getStudentRfidUsecase() {
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		if (isNet) {
			customProgressDialog.show();
			getStudentRfidUsecase = new GetStudentRfidUsecase(this, studentId);
			getStudentRfidUsecase.setRequestId(0);
			network.send(getStudentRfidUsecase, 1);
			getStudentRfidUsecase.addListener(this);
		} else {
			ToastUtil.show(this, "当前网络连接失败，请检查网络");
		}
	}

	private void addStudentRfidUsecase(String rfidContent) {
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		if (isNet) {
			customProgressDialog.show();
			addStudentRfidUsecase = new AddStudentRfidUsecase(this, studentId, rfidContent);
			addStudentRfidUsecase.setRequestId(1);
			network.send(addStudentRfidUsecase, 1);
			addStudentRfidUsecase.addListener(this);
		} else {
			ToastUtil.show(this, "当前网络连接失败，请检查网络");
		}
	}

	private void delStudentRfidUsecase() {
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		if (isNet) {
			customProgressDialog.show();
			// Sends the record id from the loaded model, not studentId.
			delStudentRfidUsecase = new DelStudentRfidUsecase(this, studentRfidModel.getId());
			delStudentRfidUsecase.setRequestId(2);
			network.send(delStudentRfidUsecase, 1);
			delStudentRfidUsecase.addListener(this);
		} else {
			ToastUtil.show(this, "当前网络连接失败，请检查网络");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.txt_meupdate:
			// The mode comes from the button's current label, so these strings must match the ones
			// the handler sets; an empty badge number is rejected before any request.
			if (txt_meupdate.getText().toString().equals("绑定校徽")) {
				if (edt_rfid.getText().toString().equals("")) {
					ToastUtil.show(this, "请输入设备号");
					break;
				}
				addStudentRfidUsecase(edt_rfid.getText().toString());
			} else if (txt_meupdate.getText().toString().equals("解绑校徽")) {
				delStudentRfidUsecase();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onSuccess(String success, int requestId) {
		JSONObject joResult;
		try {
			joResult = new JSONObject(success);
			// A lookup reply must hold a data object with id, studentId, rfidContent and
			// studentName; a missing key throws JSONException and ends in message 1.
			if (requestId == 0) {
				JSONObject jsonObject = joResult.getJSONObject("data");
				studentRfidModel = new StudentRfidModel();
				studentRfidModel.setId(jsonObject.getInt("id"));
				studentRfidModel.setStudentId(jsonObject.getInt("studentId"));
				studentRfidModel.setRfidContent(jsonObject.getString("rfidContent"));
				studentRfidModel.setStudentName(jsonObject.getString("studentName"));
				mHandler.sendEmptyMessage(0);
			} else if (requestId == 1) {
				failed = joResult.getString("msg");
				mHandler.sendEmptyMessage(2);
			} else if (requestId == 2) {
				failed = joResult.getString("msg");
				mHandler.sendEmptyMessage(2);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// Routing a parse error through onFailed reuses the failure path, so the dialog is
			// dismissed and the message shown.
			onFailed("数据解析失败", requestId);
		}
	}

	@Override
	public void onFailed(String string, int requestId) {
		failed = string;
		mHandler.sendEmptyMessage(1);
	}

}
