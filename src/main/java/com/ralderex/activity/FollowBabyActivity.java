/*
 * Lets a logged-in parent follow a child by relationship, school and student number, and
 * optionally link a device by scanning a code or typing its id and password. The follow button
 * validates the form and sends a StudentFollowUsecase through Network. A device follow is started
 * from a popup chain, fed by onActivityResult, and sent as a DeviceFollowUsecase. Replies come
 * back through onSuccess or onFailed, keyed by requestId 0 or 1; those callbacks store reply
 * fields and post a message code to the handler. The handler runs on the main thread: it dismisses
 * the progress dialog, shows a toast, saves ids and moves to the next screen.
 */
package com.ralderex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralderex.dialog.CustomProgressDialog;
import com.ralderex.model.GetSchoolsListModel;
import com.ralderex.url.Network;
import com.ralderex.url.UseCaseListener;
import com.ralderex.utils.ConnectivityManagerUtil;
import com.ralderex.utils.MD5Util;
import com.ralderex.utils.ToastUtil;
import com.ralderex.view.WheelView;
import com.ralderex.view.WheelView.OnWheelViewListener;
import com.ralderex.zhiyuusecase.StudentFollowUsecase;
import com.ralderex.znusecase.DeviceFollowUsecase;
import com.renletor.kidwatchparents.R;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowBabyActivity extends Activity implements OnClickListener,
		UseCaseListener {

	private WheelView select;
	private TextView no, sure;
	private ImageView titlebar_back;
	private TextView tvSchool;
	private EditText edt_num;
	private RelativeLayout select_relationShip;
	private RelativeLayout select_school;
	private Button btn_follow_baby;
	private ImageView img1;
	private ImageView img2;
	private LinearLayout follow_baby;
	private TextView tvRelationShip;
	private CustomProgressDialog customProgressDialog;
	/**
	 * Items for the relationship wheel, copied from relation by handler message 0; showPopuwindow
	 * reads it.
	 */
	private ArrayList<String> relationSrr;
	private GetSchoolsListModel getSchoolsListModel;
	private String familyRelation;
	/**
	 * Stays 0 until SelectSchoolActivity returns a school, so getBindDeviceInfo treats 0 as "no
	 * school chosen".
	 */
	private int getSchoolId;// 学校id
	private String studentNumber;
	/**
	 * Shared by every popup here; each show method replaces it, so dismiss always acts on the most
	 * recently shown popup.
	 */
	private PopupWindow popupWindow;
	private TextView popuppwindow_noNeed;
	private TextView popuppwindow_need;
	private RelativeLayout add_device;
	private String[] relation = { "爸爸", "妈妈", "爷爷", "奶奶", "外公", "外婆", "其他" };
	/**
	 * Last wheel pick; showPopuwindow resets it to "" so the OK button can tell the wheel was
	 * never scrolled.
	 */
	private String relationStr;
	private TextView popuppwindow_cancel;
	private TextView popuppwindow_ok;
	private CheckBox popuppwindow_radio1;
	private CheckBox popuppwindow_radio2;
	private String deviceId;
	private String devicePassword;
	private String studentDeviceId;
	private int studentBrandId;
	private String studentBrandName;
	private int schoolId;
	private Network network;
	private String parentName;
	private String parentPassword;
	private int studentId;
	private boolean isNet;
	private int parentId;
	/**
	 * Message shown by handler case 2, written by onFailed before it posts that message.
	 */
	private String failed;
	private StudentFollowUsecase studentFollowUsecase;
	private TextView titlebar_title;
	private TextView popuppwindow_title;
	/**
	 * Device add mode picked in showPopuwindow2: 0 none, 1 scan (radio1), 2 manual entry (radio2);
	 * folloeDevice sends it as followType.
	 */
	private int bindType = 0;
	private String deviceQrcode;
	private DeviceFollowUsecase deviceFollowUsecase;
	private String account;
	private String deviceid;
	private String errorMessage;
	private String mobile;
	private String status;
	private String followType;
	private TextView tvDevice;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:

				// Message 0 is queued from initView, so the list is filled once that message is
				// processed.
				relationSrr = new ArrayList<String>();

				for (int i = 0; i < relation.length; i++) {
					String str = relation[i];
					relationSrr.add(str);
				}

				break;
			// 关注成功
			case 1:
				customProgressDialog.dismiss();
				ToastUtil.show(FollowBabyActivity.this, "关注成功");
				// The two ids go to separate preference files, and commit writes each one
				// synchronously before finish closes the screen.
				SharedPreferences shared1 = getSharedPreferences("studentId",
						MODE_PRIVATE);
				Editor editor = shared1.edit();
				editor.putInt("studentId", studentId);
				editor.commit();
				SharedPreferences shared2 = getSharedPreferences("parentId",
						MODE_PRIVATE);
				Editor editor2 = shared2.edit();
				editor2.putInt("parentId", parentId);
				editor2.commit();
				finish();
				if (studentBrandId == -1 && studentBrandName.equals("")
						&& !studentDeviceId.equals("")) {
				}
				break;
			// 请求失败
			case 2:
				customProgressDialog.dismiss();
				ToastUtil.show(FollowBabyActivity.this, failed);
				break;
			// 关注设备成功，获取验证码
			case 3:
				customProgressDialog.dismiss();
				ToastUtil.show(FollowBabyActivity.this, "验证码发送成功");
				// Forwards the reply fields stored by onSuccess (account, mobile) together with
				// the device fields set by folloeDevice to the verification screen.
				Intent intent = new Intent(FollowBabyActivity.this,
						CheckDeviceFollowActivity.class);
				intent.putExtra("brandId", studentBrandId);
				intent.putExtra("deviceId", studentDeviceId);
				intent.putExtra("familyRelation", familyRelation);
				intent.putExtra("account", account);
				intent.putExtra("studentId", studentId);
				intent.putExtra("mobile", mobile);
				intent.putExtra("devicePassword", devicePassword);
				intent.putExtra("deviceQrcode", deviceQrcode);
				intent.putExtra("followType", followType);
				startActivity(intent);
				finish();
				break;
			// 关注设备失败
			case 4:
				customProgressDialog.dismiss();
				ToastUtil.show(FollowBabyActivity.this, errorMessage);
				break;
			case 5:
				Intent intent1 = new Intent(FollowBabyActivity.this,
						ManageBabyActivity.class);
				intent1.putExtra("studentId", studentId);
				startActivity(intent1);
				finish();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_follow_baby);
		// 读取登录账号和密码
		SharedPreferences shared = getSharedPreferences("key", MODE_PRIVATE);
		parentName = shared.getString("parentName", "");
		SharedPreferences shared1 = getSharedPreferences("password",
				MODE_PRIVATE);
		parentPassword = shared1.getString("password", "");
		network = new Network();
		// Connectivity is sampled here and again before both follow requests.
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		// A single dialog instance is shown before each request and dismissed by handler cases 1
		// to 4.
		customProgressDialog = new CustomProgressDialog(this, "",
				R.anim.anim_dialog);
		initView();
	}

	// 学生关注
	private void studentFollowUsecase() {
		// Rechecks connectivity at send time; when offline, only a toast is shown and nothing is
		// sent.
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		if (isNet == true) {
			customProgressDialog.show();
			studentFollowUsecase = new StudentFollowUsecase(this,
					familyRelation, parentName, MD5Util.string2MD5(parentPassword),
					schoolId, studentNumber);
			// Request id 0 tells onSuccess to parse the reply as a student follow (code plus
			// studentId and parentId).
			studentFollowUsecase.setRequestId(0);
			network.send(studentFollowUsecase, 1);
			studentFollowUsecase.addListener(this);
		} else {
			ToastUtil.show(this, "当前网络连接失败，请检查网络");
		}
	}

	// 设备关注
	private void deviceFollowUsecase() {
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		if (isNet == true) {
			customProgressDialog.show();
			deviceFollowUsecase = new DeviceFollowUsecase(this, deviceId,
					devicePassword, deviceQrcode, followType, parentId,
					studentId);
			// Request id 1 tells onSuccess to parse the reply as a device follow (status plus
			// account, mobile and errorMessage).
			deviceFollowUsecase.setRequestId(1);
			network.send(deviceFollowUsecase, 1);
			deviceFollowUsecase.addListener(this);
		} else {
			ToastUtil.show(this, "当前网络连接失败，请检查网络");
		}
	}

	/**
	 * Binds the form views and click handlers, and queues message 0 so the relationship list is
	 * built.
	 */
	public void initView() {
		follow_baby = (LinearLayout) findViewById(R.id.follow_baby);
		titlebar_back = (ImageView) findViewById(R.id.titlebar_back);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText(getResources().getString(
				R.string.follow_baby_str));
		tvRelationShip = (TextView) findViewById(R.id.relationShip_withBaby);
		tvSchool = (TextView) findViewById(R.id.babys_school);
		edt_num = (EditText) findViewById(R.id.babys_num);
		select_relationShip = (RelativeLayout) findViewById(R.id.select_relationShip_withBaby);
		select_school = (RelativeLayout) findViewById(R.id.select_babys_school);
		btn_follow_baby = (Button) findViewById(R.id.follow_baby_btn);
		img1 = (ImageView) findViewById(R.id.img1);
		img2 = (ImageView) findViewById(R.id.img2);
		select_relationShip.setOnClickListener(this);
		select_school.setOnClickListener(this);
		titlebar_back.setOnClickListener(this);
		titlebar_back.setVisibility(View.VISIBLE);
		btn_follow_baby.setOnClickListener(this);
		handler.sendEmptyMessage(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_back:
			finish();
			break;
		case R.id.select_relationShip_withBaby:
			img1.setVisibility(View.GONE);
			showPopuwindow();
			break;
		case R.id.select_babys_school:
			img2.setVisibility(View.GONE);
			Intent intent = new Intent(this, SelectSchoolActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.follow_baby_btn:
			getBindDeviceInfo();
			break;

		default:
			break;
		}
	}

	// 获取关注孩子的信息
	private void getBindDeviceInfo() {
		familyRelation = tvRelationShip.getText().toString();
		schoolId = getSchoolId;
		studentNumber = edt_num.getText().toString();
		if (parentName == null && parentPassword == null) {
			ToastUtil.show(this, "请先登录，再关注宝贝");
		} else {
			// "请选择" is the placeholder text the relationship field shows until a value is picked.
			if (familyRelation.equals("请选择")) {
				ToastUtil.show(this, "请选择宝贝的关系");
			} else {
				if (schoolId == 0) {
					ToastUtil.show(this, "请选择宝贝的学校");
				} else {
					if (studentNumber.equals("")) {
						ToastUtil.show(this, "请填写宝贝的学号");
					} else {
						// 接口调用
						studentFollowUsecase();
					}
				}
			}
		}
	}

	/**
	 * Stores its arguments in fields because deviceFollowUsecase reads them from there; followType
	 * is bindType as text, so bindType 1 gives "1".
	 */
	private void folloeDevice(String deviceId, String devicePassword,
			String deviceQrcode) {
		this.deviceId = deviceId;// 设备id
		this.devicePassword = devicePassword;// 设备密码
		this.deviceQrcode = deviceQrcode;// 设备二维码
		this.followType = bindType + "";
		deviceFollowUsecase();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null result, for example when the child screen is left without returning data, changes
		// nothing; resultCode is not checked.
		if (data != null) {
			// 学校
			if (requestCode == 0) {
				// Request 0 comes from SelectSchoolActivity; the chosen school's id becomes the
				// value checked against 0 in getBindDeviceInfo.
				getSchoolsListModel = (GetSchoolsListModel) data
						.getSerializableExtra("getSchoolsListModel");
				tvSchool.setText(getSchoolsListModel.getSchoolName());
				getSchoolId = getSchoolsListModel.getSchoolId();
				// 扫描二维码/条形码
			} else if (requestCode == 1) {
				String resultString = data.getStringExtra("result");
				// A scanned code is sent with empty id and password, while manual entry below
				// sends id and password with an empty code.
				folloeDevice("", "", resultString);
				// 手动输入关注设备
			} else if (requestCode == 2) {
				String[] resultString = data.getStringArrayExtra("deviceInfo");
				folloeDevice(resultString[0], resultString[1], "");
			}
		}
	}

	@Override
	public void onSuccess(String success, int requestId) {
		JSONObject _joResult;
		try {
			_joResult = new JSONObject(success);
			// A reply that fails to parse is logged and reported through onFailed.
			if (requestId == 0) {
				// A non-zero code posts message 2 without changing failed, so the toast shows
				// whatever failed last held.
				int code = _joResult.getInt("code");
				if (code == 0) {
					JSONObject jsonObject = _joResult.getJSONObject("data");
					studentId = jsonObject.getInt("studentId");
					parentId = jsonObject.getInt("parentId");
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(2);
				}
			} else if (requestId == 1) {
				// Any of these five keys missing throws JSONException, which ends in message 2.
				JSONObject jsonObject = _joResult.getJSONObject("data");
				account = jsonObject.getString("account");
				deviceid = jsonObject.getString("deviceid");
				errorMessage = jsonObject.getString("errorMessage");
				mobile = jsonObject.getString("mobile");
				status = jsonObject.getString("status");
				// Only status "0" counts as success (message 3); any other value shows the reply's
				// errorMessage through message 4.
				if (status.equals("0")) {
					handler.sendEmptyMessage(3);
				} else {
					handler.sendEmptyMessage(4);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			onFailed("数据解析失败", requestId);
		}
	}

	@Override
	public void onFailed(String failed, int requestId) {
		this.failed = failed;
		handler.sendEmptyMessage(2);
	}

	// 家庭关系筛选
	private void showPopuwindow() {
		// Cleared on each open so a leftover pick from an earlier popup is not applied.
		relationStr = "";
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(
				R.layout.popuppwindow_follow_baby, null);
		popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set so that the outside-touch and back-key dismissal of a
		// focusable PopupWindow take effect.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(follow_baby, Gravity.CENTER, 0, 0);
		select = (WheelView) popupView.findViewById(R.id.wheel_select);
		no = (TextView) popupView.findViewById(R.id.txt_no);
		sure = (TextView) popupView.findViewById(R.id.txt_ok);
		// The wheel is shown with an offset of 2 around the selected item.
		select.setOffset(2);
		select.setItems(relationSrr);
		// Preselects the item equal to the field's current text, or item 0 while the field still
		// shows the placeholder.
		for (int i = 0; i < relationSrr.size(); i++) {
			if (tvRelationShip.getText().equals(relationSrr.get(i))) {
				select.setSeletion(i);
			} else {
				if (tvRelationShip.getText().equals("请选择")) {
					select.setSeletion(0);
				}

			}
		}
		select.setOnWheelViewListener(new OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				super.onSelected(selectedIndex, item);
				relationStr = item;
			}
		});
		no.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the wheel was never scrolled, the placeholder becomes the first item and a
				// set value is kept; for example, a field showing "妈妈" stays "妈妈" after OK.
				if (relationStr.equals("")) {
					if (tvRelationShip.getText().equals("请选择")) {
						relationStr = relationSrr.get(0);
					} else {
						relationStr = tvRelationShip.getText().toString();
					}
				}
				tvRelationShip.setText(relationStr);
				popupWindow.dismiss();
			}
		});
	}

	// 是否添加设备
	private void showPopuwindow1() {
		// Asks whether to add a device; "need" opens DeviceBrandListActivity with the studentId
		// and follow=1, and both answers finish this screen.
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(
				R.layout.dialog_show_add_device, null);
		popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(follow_baby, Gravity.CENTER, 0, 0);

		popuppwindow_noNeed = (TextView) popupView.findViewById(R.id.no_need);
		popuppwindow_need = (TextView) popupView.findViewById(R.id.need);
		popuppwindow_need.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				Intent intent = new Intent(FollowBabyActivity.this,
						DeviceBrandListActivity.class);
				intent.putExtra("studentId", studentId);
				intent.putExtra("follow", 1);
				startActivity(intent);
				finish();
			}
		});
		popuppwindow_noNeed.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				finish();
			}
		});
	}

	// 选择设备添加方式：扫码或手动输入
	private void showPopuwindow2() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.dialog_bind_mode,
				null);
		popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(follow_baby, Gravity.CENTER, 0, 0);
		popuppwindow_cancel = (TextView) popupView.findViewById(R.id.cancel);
		popuppwindow_ok = (TextView) popupView.findViewById(R.id.ok);
		popuppwindow_title = (TextView) popupView.findViewById(R.id.title);
		popuppwindow_radio1 = (CheckBox) popupView.findViewById(R.id.radio1);
		popuppwindow_radio2 = (CheckBox) popupView.findViewById(R.id.radio2);
		popuppwindow_title.setText(studentBrandName);
		// Each box clears the other and writes bindType, 1 for radio1 and 2 for radio2, falling
		// back to 0 when a box is cleared.
		popuppwindow_radio1
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						popuppwindow_radio2.setChecked(false);
						if (isChecked) {
							bindType = 1;
						} else {
							bindType = 0;
						}
					}
				});
		popuppwindow_radio2
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						popuppwindow_radio1.setChecked(false);
						if (isChecked) {
							bindType = 2;
						} else {
							bindType = 0;
						}
					}
				});
		popuppwindow_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				finish();
			}
		});
		popuppwindow_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Scan opens CaptureActivity for request 1 and manual entry opens
				// ActiveDeviceByIdActivity for request 2; onActivityResult then calls
				// folloeDevice. With nothing selected, the popup stays open after the toast.
				if (bindType == 1) {
					Intent intent = new Intent(FollowBabyActivity.this,
							CaptureActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, 1);
					popupWindow.dismiss();
				} else if (bindType == 2) {
					Intent intent = new Intent();
					intent.setClass(FollowBabyActivity.this,
							ActiveDeviceByIdActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, 2);
					popupWindow.dismiss();
				} else if (bindType == 0) {
					ToastUtil.show(FollowBabyActivity.this, "请选择设备添加方式");
				}
			}
		});
	}

	/**
	 * Reuses the add-device layout with its own title and hint; "need" moves on to the bind-mode
	 * popup and "no need" finishes the screen.
	 */
	private void showPopuwindow3() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(
				R.layout.dialog_show_add_device, null);
		popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(follow_baby, Gravity.CENTER, 0, 0);
		TextView popuppwindow_title = (TextView) popupView
				.findViewById(R.id.title);
		TextView popuppwindow_tv_hint = (TextView) popupView
				.findViewById(R.id.tv_hint);
		popuppwindow_title.setText("关联设备");
		popuppwindow_tv_hint.setText("是否需要关联设备");
		popuppwindow_noNeed = (TextView) popupView.findViewById(R.id.no_need);
		popuppwindow_need = (TextView) popupView.findViewById(R.id.need);
		popuppwindow_need.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismiss runs before showPopuwindow2 replaces the shared popupWindow field; in
				// the other order, the new popup would be dismissed instead.
				popupWindow.dismiss();
				showPopuwindow2();
			}
		});

		popuppwindow_noNeed.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				finish();
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only a press-down can hide the keyboard; the press is still passed on through the normal
		// dispatch.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// 获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// For other actions the window's views get the event first, and true is returned if they
		// consume it.
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Returns true only when an EditText has focus and the touch falls outside its bounds in
	 * window coordinates.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			// For example, an EditText at (40,300) sized 200x60 spans x 40 to 240 and y 300 to
			// 360; a touch at (100,330) keeps the keyboard and one at (100,500) hides it. The
			// comparisons are strict, so a touch exactly on an edge counts as outside.
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

}
