/*
 * Lets a parent bind a watch to a student: it loads device brands, lets the user pick a brand and
 * a binding mode, gets device details from a QR scan or a manual-entry screen, then runs a server
 * check, an optional watch-number step and the bind request. Each call is a use case sent through
 * Network under a request id (0 brands, 1 bind, 2 student info, 3 check, 4 watch number).
 * onSuccess and onFailed parse replies by that id and post messages that the handler acts on. The
 * device fields, bind type and failure text are shared fields, so judge must set them before the
 * later requests run.
 */
package com.ralderex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.push.DemoApplication;
import com.ralderex.adapter.DeviceBrandListAdapter;
import com.ralderex.dialog.CustomProgressDialog;
import com.ralderex.dialog.InsertWatchNumAlertDialog;
import com.ralderex.model.GetDeviceBrandListModel;
import com.ralderex.model.GetStudentInfoModel;
import com.ralderex.url.Network;
import com.ralderex.url.UseCaseListener;
import com.ralderex.utils.ConnectivityManagerUtil;
import com.ralderex.utils.ToastUtil;
import com.ralderex.zhiyuusecase.GetStudentInfoUsecase;
import com.ralderex.znusecase.DeviceBindUsecase;
import com.ralderex.znusecase.GetDeviceBrandListUsecase;
import com.ralderex.znusecase.JudgeUsecase;
import com.ralderex.znusecase.SendWatchNumUsecase;
import com.renletor.kidwatchparents.R;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备品牌列表+//学生ID+设备编号（可选）+设备密码（可选）+设备龙还是二维码
 * 
 */
public class DeviceBrandListActivity extends Activity implements
		UseCaseListener, View.OnClickListener {

	private Network network;
	private GetDeviceBrandListUsecase getDeviceBrandListUsecase;
	private ArrayList<GetDeviceBrandListModel> getDeviceBrandListModels;
	private TextView tvBarTitle;
	private ImageView ivBack;
	private ListView lv_brand;
	private DeviceBrandListAdapter deviceBrandListAdapter;
	private CustomProgressDialog customProgressDialog;
	/**
	 * studentId comes from the launching intent and parentId from local preferences; brandId is
	 * set by the last brand row tapped and is sent with the bind request.
	 */
	private int studentId, parentId,brandId;
	private boolean isNet;
	private JudgeUsecase judgeUsecase;
	private DeviceBindUsecase deviceBindUsecase;
	private String deviceId, devicePassword, deviceQrcode,brandName;
	private TextView popuppwindow_title, popuppwindow_cancel, popuppwindow_ok;
	private ImageView popuppwindow_erweima, popuppwindow_watch;
	private InsertWatchNumAlertDialog adInsert;
	private CheckBox popuppwindow_radio1, popuppwindow_radio2;
	/**
	 * bindType is 1 for QR scanning, 0 for manual entry and 2 when no mode is chosen; starting at
	 * 2 means pressing OK without a choice only shows a prompt.
	 */
	private int bindType = 2,mBrandId;
	/**
	 * failed holds the text that handler message 3 shows; the reply parsers and onFailed write it
	 * just before sending that message, and mBindType is bindType as a string captured by judge.
	 */
	private String resdatabody,mBindType,errorMessage,failed;
	private String parentName, parentPassword,watchNum;
	private PopupWindow popupWindow;
	private LinearLayout select_brand;
	private SendWatchNumUsecase sendWatchNumUsecase;
	private GetStudentInfoModel getStudentInfoModel;
	private GetStudentInfoUsecase getStudentInfoUsecase;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_brand_list);
		parentName = getSharedPreferences("key", MODE_PRIVATE).getString(
				"parentName", "");// 从本地取出用户名
		// A missing parentId entry falls back to 0, and that value is then sent with the check,
		// watch-number and bind requests.
		parentId = getSharedPreferences("parentId", MODE_PRIVATE).getInt(
				"parentId", 0);// 从本地取出家长的id
		Log.e("parentId", parentId + "");
		parentPassword = getSharedPreferences("password", MODE_PRIVATE)
				.getString("password", "");// 从本地取出密码
		network = new Network();
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		customProgressDialog = new CustomProgressDialog(this, "", R.anim.anim_dialog);
		// getExtras() returns null when the intent carries no extras, so this activity has to be
		// started with a studentId extra or this line throws.
		studentId=this.getIntent().getExtras().getInt("studentId");
		Log.e("studentId",studentId+"");
		initView();
		// The brand list is requested only after initView, because its handler message fills
		// lv_brand.
		getDeviceBrandListUsecase();

	}

	/**
	 * 品牌列表
	 */
	private void getDeviceBrandListUsecase() {
		// Connectivity is checked again on each request instead of reusing the value from
		// onCreate.
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		if (isNet) {
			// This progress dialog is dismissed by handler message 0 on success, or by message 3
			// when the request fails or its reply cannot be parsed.
			customProgressDialog.show();
			getDeviceBrandListUsecase = new GetDeviceBrandListUsecase(this);
			getDeviceBrandListUsecase.setRequestId(0);
			network.send(getDeviceBrandListUsecase, 1);
			getDeviceBrandListUsecase.addListener(this);
		} else {
			ToastUtil.show(this, "当前网络连接失败，请检查网络");
		}
	}

	/**
	 * 绑定
	 */
	private void deviceBindUsecase() {
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		if (isNet) {
			customProgressDialog.show();
			// Reads mBindType, deviceId, devicePassword and deviceQrcode as left by judge, plus
			// brandId from the tapped row.
			deviceBindUsecase = new DeviceBindUsecase(DeviceBrandListActivity.this,
					mBindType, deviceId, devicePassword,
					deviceQrcode, parentId, studentId, brandId);
			deviceBindUsecase.setRequestId(1);
			network.send(deviceBindUsecase, 1);
			deviceBindUsecase.addListener(this);
		} else {
			ToastUtil.show(DeviceBrandListActivity.this, "当前网络连接失败，请检查网络");
		}
	}
	
	
	private void getStudentInfoUsecase(){
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		if(isNet){
			customProgressDialog.show();
			// Called only from the delayed bind-success step; its reply is parsed into
			// getStudentInfoModel under request id 2.
			getStudentInfoUsecase=new GetStudentInfoUsecase(DeviceBrandListActivity.this,studentId);
			getStudentInfoUsecase.setRequestId(2);
			network.send(getStudentInfoUsecase, 1);
			getStudentInfoUsecase.addListener(this);
		}else{
			ToastUtil.show(this, "当前网络连接失败，请检查网络");
		}
	}

	/**
	 * 判断绑定状态 birchType编号/二维码 deviceId设备编号 devicePassword设备密码
	 * duDeviceQrcode设备二维码ID parentId家长学号id studentId学生id
	 * 
	 */
	private void judgeUsecase() {

		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		if (isNet) {
			customProgressDialog.show();
			// mBindType is the chosen mode as text, e.g. "1" after a QR scan; the QR path sends an
			// empty id and password, and the manual path sends an empty QR code.
			judgeUsecase = new JudgeUsecase(DeviceBrandListActivity.this, mBindType,
					deviceId, devicePassword, deviceQrcode, parentId, studentId);
			judgeUsecase.setRequestId(3);
			network.send(judgeUsecase, 1);
			judgeUsecase.addListener(this);
		} else {
			ToastUtil.show(DeviceBrandListActivity.this, "当前网络连接失败，请检查网络");
		}

	}

	private void sendWatchNumUsecase() {
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		if (isNet) {
			customProgressDialog.show();
			// Runs only after the check replied "0" and the user confirmed the number dialog;
			// watchNum holds what was typed there.
			sendWatchNumUsecase = new SendWatchNumUsecase(DeviceBrandListActivity.this,
					mBindType, deviceId, devicePassword,
					deviceQrcode, parentId, studentId, watchNum);
			sendWatchNumUsecase.setRequestId(4);
			network.send(sendWatchNumUsecase, 1);
			sendWatchNumUsecase.addListener(this);

		} else {
			ToastUtil.show(DeviceBrandListActivity.this, "当前网络连接失败，请检查网络");
		}
	}

	private void initView() {
		select_brand = (LinearLayout) findViewById(R.id.select_brand);
		tvBarTitle = (TextView) findViewById(R.id.tvBarTitle);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		lv_brand = (ListView) findViewById(R.id.lv_brand);

		tvBarTitle.setText(getResources().getString(R.string.brand_device));
		ivBack.setVisibility(View.VISIBLE);

		ivBack.setOnClickListener(this);

		// Tapping a row stores that brand's name and id and opens the mode popup;
		// getDeviceBrandListModels is filled by then, since the adapter was built from it.
		lv_brand.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				brandName = getDeviceBrandListModels.get(position)
						.getDeviceBrandName();
				brandId= getDeviceBrandListModels.get(position).getDeviceBrandId();
				showPopuwindow();
				lv_brand.setSelected(true);

			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * Message codes: 0 brand list ready, 1 bind succeeded, 3 show the failed text, 5 ask for a
	 * watch number, 6 start the bind request.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				customProgressDialog.dismiss();
				deviceBrandListAdapter = new DeviceBrandListAdapter();
				deviceBrandListAdapter.setContent(DeviceBrandListActivity.this);
				deviceBrandListAdapter.setData(getDeviceBrandListModels);
				lv_brand.setAdapter(deviceBrandListAdapter);
				break;

			case 1:
				int studentMainId = getSharedPreferences("studentId",
						MODE_PRIVATE).getInt("studentId", 0);
				// The device id is saved locally only for the student stored under the studentId
				// preference (default 0), e.g. stored 12 with intent 12 saves it, but intent 15
				// does not.
				if (studentMainId == studentId) {
					SharedPreferences shared = getSharedPreferences("deviceId",
							MODE_PRIVATE);
					SharedPreferences.Editor editors = shared.edit();
					editors.putString("deviceId", deviceId);
					editors.commit();
					DemoApplication.getInstance().deviceId = deviceId;
				}
				// The student-info refresh, success toast and finish run 20000 ms (20 s) later, so
				// the progress dialog stays visible until then.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						getStudentInfoUsecase();// 绑定成功后更新学生信息
						customProgressDialog.dismiss();
						ToastUtil.show(DeviceBrandListActivity.this, "绑定成功");
						DeviceBrandListActivity.this.finish();
					}
				}, 20000);

				break;

			case 2:
				customProgressDialog.dismiss();
				ToastUtil.show(DeviceBrandListActivity.this, errorMessage);
				break;
			case 3: {
				customProgressDialog.dismiss();
				// One specific server message is replaced with a longer explanation; every other
				// failure text is shown as received.
				if (failed.equals("设备已存在")) {
					ToastUtil.show(DeviceBrandListActivity.this, "设备已被其它用户绑定，请选择别的设备绑定");
				} else {
					ToastUtil.show(DeviceBrandListActivity.this, failed);
				}
			}
				break;
			case 5:
				customProgressDialog.dismiss();
				// A "0" from the check means the device needs a watch number before binding.
				showInsertNumDialog();

				break;

			case 6:
				customProgressDialog.dismiss();
				// Reached from a check reply of "3" or a watch-number code of 0; both lead to the
				// same bind request.
				deviceBindUsecase();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Clears the row highlight from an earlier tap, e.g. when returning from the scan or
		// manual-entry screen.
		lv_brand.setSelected(false);
	}

	@Override
	public void onSuccess(String success, int requestId) {
		try {
			JSONObject json = new JSONObject(success);
			if (requestId == 0) {
				// A new list is built for each brand reply; a missing brandCode, brandName or id
				// throws JSONException and ends in message 3 with the generic failure text.
				getDeviceBrandListModels = new ArrayList<GetDeviceBrandListModel>();
				JSONArray array = json.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					GetDeviceBrandListModel getDeviceBrandListModel = new GetDeviceBrandListModel();
					JSONObject object = array.getJSONObject(i);
					getDeviceBrandListModel.setDeviceBrandCode(object
							.getString("brandCode"));
					getDeviceBrandListModel.setDeviceBrandName(object
							.getString("brandName"));
					getDeviceBrandListModel.setDeviceBrandId(object
							.getInt("id"));
					getDeviceBrandListModels.add(getDeviceBrandListModel);
				}
				// An empty brand list also sends message 0, so the progress dialog is dismissed.
				handler.sendEmptyMessage(0);
			} else if (requestId == 1) {
				// Only the exact msg "设备绑定成功" counts as success; any other msg is shown as a failure.
				if (json.getString("msg").equals("设备绑定成功")) {
					handler.sendEmptyMessage(1);
				} else {
					failed = json.getString("msg");
					handler.sendEmptyMessage(3);
				}
			} else if (requestId == 2) {
				// Each of these keys is required; a missing one throws, and the catch reports a
				// failure instead of sending message 4.
				JSONObject jsonObject = json.getJSONObject("data");
				getStudentInfoModel=new GetStudentInfoModel();
				getStudentInfoModel.setStudentBirthday(jsonObject
						.getString("birthDate"));
				getStudentInfoModel.setStudentClassId(jsonObject
						.getInt("classId"));
				getStudentInfoModel.setStudentClassName(jsonObject
						.getString("className"));
				getStudentInfoModel.setStudentConstellation(jsonObject
						.getString("constellation"));
				getStudentInfoModel.setStudentEntrancedate(jsonObject
						.getString("entranceDate"));
				getStudentInfoModel.setStudentHeadimg(jsonObject
						.getString("heading"));
				getStudentInfoModel.setStudentHeight(jsonObject
						.getString("height"));
				getStudentInfoModel.setStudentHomeaddress(jsonObject
						.getString("homeAddress"));
				getStudentInfoModel.setStudentId(jsonObject.getInt("id"));
				getStudentInfoModel
						.setStudentName(jsonObject.getString("name"));
				getStudentInfoModel.setStudentNativeplace(jsonObject
						.getString("nativePlace"));
				getStudentInfoModel.setStudentNumber(jsonObject
						.getString("number"));
				getStudentInfoModel.setStudentSchoolId(jsonObject
						.getInt("schoolId"));
				getStudentInfoModel.setStudentSchoolName(jsonObject
						.getString("schoolName"));
				getStudentInfoModel.setStudentSex(jsonObject.getInt("sex"));
				getStudentInfoModel.setStudentTel(jsonObject.getString("tel"));
				getStudentInfoModel.setStudentWeight(jsonObject.getString("weight"));
				if(getStudentInfoModel!=null){
					handler.sendEmptyMessage(4);
				}
			} else if (requestId == 3) {
				// The judge reply's data.body picks the next step: "0" asks for the watch number
				// (message 5), "3" goes straight to binding (message 6), and any other value sets a
				// failure text and shows it (message 3).
				resdatabody = json.getJSONObject("data").getString("body");
				if (resdatabody.equals("0")) {
					handler.sendEmptyMessage(5);
				} else if (resdatabody.equals("2")) {
					failed = "参数有误";
					handler.sendEmptyMessage(3);
				} else if (resdatabody.equals("3")) {
					handler.sendEmptyMessage(6);
				} else if (resdatabody.equals("-1")) {
					failed = "获取失败";
					handler.sendEmptyMessage(3);
				} else {
					failed = "获取失败";
					handler.sendEmptyMessage(3);
				}

			} else if (requestId == 4) {
				// Code 0 from the watch-number request moves on to binding through message 6; any
				// other code shows a bind failure.
				int code = json.getInt("code");
				if (code == 0) {
					handler.sendEmptyMessage(6);
				} else {
					failed = "绑定失败";
					handler.sendEmptyMessage(3);
				}
			}

		} catch (JSONException e) {
			// A parse error for any request id ends here and shows the same generic failure text
			// through message 3.
			e.printStackTrace();
			failed = "获取失败";
			handler.sendEmptyMessage(3);
		}
	}

	@Override
	public void onFailed(String failed, int requestId) {
		// Network failures for every request share message 3 and show the text passed in.
		this.failed = failed;
		handler.sendEmptyMessage(3);
	}

	private void showInsertNumDialog() {
		adInsert = new InsertWatchNumAlertDialog(this);
		// The positive button copies the typed number into watchNum and sends request 4; the
		// negative button shows a failure toast and closes the dialog.
		adInsert.setPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				watchNum = adInsert.getInserNum();
				sendWatchNumUsecase();
			}
		});
		adInsert.setNegativeButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToastUtil.show(getBaseContext(), "绑定失败");
				adInsert.dismiss();

			}
		});

	}

	@SuppressWarnings("deprecation")
	private void showPopuwindow() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View popupView = inflater.inflate(R.layout.dialog_bind_mode, null);
		// The popup fills the screen and is focusable, so its check boxes and buttons receive
		// input.
		popupWindow = new PopupWindow(popupView, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		popupWindow.setFocusable(true);
		// 设置点击外部让popuwindow消失，点击popuwindow却不消失
		popupWindow.setOutsideTouchable(true);
		// PopupWindow needs a background drawable for outside touches and the Back key to dismiss
		// it on older Android versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(select_brand, Gravity.CENTER, 0, 0);
		popuppwindow_cancel = (TextView) popupView.findViewById(R.id.cancel);
		popuppwindow_ok = (TextView) popupView.findViewById(R.id.ok);
		popuppwindow_title = (TextView) popupView.findViewById(R.id.title);
		popuppwindow_radio1 = (CheckBox) popupView.findViewById(R.id.radio1);
		popuppwindow_radio2 = (CheckBox) popupView.findViewById(R.id.radio2);
		popuppwindow_erweima = (ImageView) popupView
				.findViewById(R.id.img_erweima);
		popuppwindow_watch = (ImageView) popupView.findViewById(R.id.img_watch);

		popuppwindow_title.setText(brandName);
		// The two boxes act as exclusive choices by unchecking each other; unchecking either box
		// sets bindType back to 2.
		popuppwindow_radio1
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							bindType = 1;
							popuppwindow_erweima.setSelected(true);
							popuppwindow_watch.setSelected(false);
						} else {
							bindType = 2;
							popuppwindow_erweima.setSelected(false);
							popuppwindow_watch.setSelected(false);
						}
						popuppwindow_radio2.setChecked(false);
					}
				});

		popuppwindow_radio2
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							bindType = 0;
							popuppwindow_watch.setSelected(true);
							popuppwindow_erweima.setSelected(false);
						} else {
							bindType = 2;
							popuppwindow_erweima.setSelected(false);
							popuppwindow_watch.setSelected(false);
						}
						popuppwindow_radio1.setChecked(false);
					}
				});

		popuppwindow_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				lv_brand.setSelected(false);
			}
		});

		popuppwindow_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Request code 1 marks a QR result and 2 a manual entry in onActivityResult; the
				// popup closes only when a mode was chosen.
				if (bindType == 1) {//二维码添加设备
					Intent intent = new Intent();
					intent.setClass(DeviceBrandListActivity.this,
							CaptureActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, 1);
					popupWindow.dismiss();
				} else if (bindType == 0) {//手动输入方式添加设备
					Intent intent = new Intent();
					intent.setClass(DeviceBrandListActivity.this,
							ActiveDeviceByIdActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, 2);
					popupWindow.dismiss();
				} else if (bindType == 2) {
					ToastUtil.show(DeviceBrandListActivity.this, "请选择设备添加方式");
				}
			}

		});

	}

	private void judge(String deviceIdString, String devicePasswordString,
			String resultString) {
		// Captures the chosen mode and the device details in shared fields before the check
		// request reads them, e.g. bindType 0 becomes "0".
		mBindType = bindType + "";
		mBrandId = brandId;
		deviceId = deviceIdString;
		devicePassword=devicePasswordString;
		deviceQrcode=resultString;
		judgeUsecase();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null data intent, such as from backing out of either screen, starts no check.
		if (data != null) {
			// 处理扫描结果
			if (requestCode == 1) {
				String resultString = data.getStringExtra("result");
				judge("", "", resultString);
				Log.e("扫描二维码后获取都的信息resultString", resultString + "");

			}

			if (requestCode == 2) {
				// The manual-entry screen has to return at least two strings: index 0 is the
				// device id and index 1 its password.
				String[] resultString = data.getStringArrayExtra("deviceInfo");
				judge(resultString[0], resultString[1], "");
			}
		}
	}
}
