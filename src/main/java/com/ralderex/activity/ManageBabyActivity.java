/*
 * Shows a child's profile from the server, lets the parent edit it, and manages the child's watch:
 * linking, unlinking, following, QR code, remote power off, time format and volume by SMS.
 * onCreate reads the child id from the intent and the parent's id, name and password from shared
 * preferences, then requests the profile and the watch link state. Each request helper checks
 * connectivity, shows the shared progress dialog and sends a usecase tagged with a request id.
 * onSuccess and onFailed parse the reply by that id and post codes to mHandler, which updates the
 * views. The field mainAccount2 comes from the link reply and decides which watch rows show and
 * what the link and unfollow buttons do.
 */
package com.ralderex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratro.db.BabyRunDBManager;
import com.belratro.db.Device;
import com.belratro.db.SQLiteDBHelper;
import com.belratro.db.TimeLineDBManager;
import com.belratro.runnable.DownloadImageRunnable;
import com.belratro.runnable.GetProfileRunnable;
import com.belratro.runnable.UploadDevInfoRunnable;
import com.belratro.runnable.UploadImageRunnable;
import com.example.push.DemoApplication;
import com.ralderex.dialog.BabyHeadimageChooseDialog;
import com.ralderex.dialog.BarcodeDialog;
import com.ralderex.dialog.CustomProgressDialog;
import com.ralderex.dialog.MessageAlertDialog;
import com.ralderex.dialog.RemotePoweroffDialog;
import com.ralderex.dialog.SelectTimeFormatAlertDialog;
import com.ralderex.model.GetStudentInfoModel;
import com.ralderex.slidr.Slidr;
import com.ralderex.url.Network;
import com.ralderex.url.UseCaseListener;
import com.ralderex.utils.ConnectivityManagerUtil;
import com.ralderex.utils.ConstantParams;
import com.ralderex.utils.EventHandlingPoolUtils;
import com.ralderex.utils.FilePreferenceStoreUtil;
import com.ralderex.utils.MD5Util;
import com.ralderex.utils.PidJudgeUtils;
import com.ralderex.utils.ProfileBean;
import com.ralderex.utils.SharedConfigUtil;
import com.ralderex.utils.ToastUtil;
import com.ralderex.view.BottomeWindow;
import com.ralderex.view.RoundImageView;
import com.ralderex.view.WheelView;
import com.ralderex.view.WheelView.OnWheelViewListener;
import com.ralderex.zhiyuusecase.GetStudentInfoUsecase;
import com.ralderex.zhiyuusecase.UnFollowStudentUsecase;
import com.ralderex.zhiyuusecase.UpdateImageUsecase;
import com.ralderex.zhiyuusecase.UpdateStudentInfoUsecase;
import com.ralderex.znusecase.DeviceFollowUsecase;
import com.ralderex.znusecase.GetDeviceInfoUsecase;
import com.ralderex.znusecase.SetTimeFormatUsecase;
import com.ralderex.znusecase.StudentisHaveDeviceUsecase;
import com.ralderex.znusecase.UnBindDeviceUsecase;
import com.zendatro.API.CSSResult;
import com.zendatro.secrets.HttpUtils_2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renletor.kidwatchparents.R;
import com.renletor.kidwatchparents.broadcast.SendSmsResultReceiver;
import com.zxing.activity.CaptureActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 孩子的个人信息
 */

public class ManageBabyActivity extends Activity implements
		OnClickListener, SendSmsResultReceiver.OnSendSmsResult, UseCaseListener {
	/** 短信发送标识 */
	public static final String SMS_TAG = "managebaby";
	/** 儿童信息 */
	private TextView txt_nickname,txt_gender, txt_baby_birthday, txt_baby_class,txt_baby_school,txt_studentnumber;
	/** 解绑或添加设备 */
	private TextView isDind;
	private RelativeLayout gender_layout, baby_birthday_layout,nickname_title_layout,
			baby_height_layout, baby_weight_layout,rlt_baby_class,babyinfo_headimagelayout,remote_poweroff;
	/** 解除绑定 */
	private Button managebaby_btn_unbind;
	/** 制作二维码界面 */
	private RelativeLayout managebaby_erweima;
	/** 显示管理员 */
	private TextView managebaby_tv_monitorpepole,txt_baby_height,txt_baby_weight;
	/** textview修改之后存放的值 */
	private String string;
	/** 弹出选择框 */
	private ArrayList<String> list = new ArrayList<String>();
	/** 判断修改类型 */
	private int num;
	// 界面跳转
	private int position;
	/**
	 * Created by saveData and extended by uploadDevInfo, so uploadDevInfo needs saveData to have
	 * run first.
	 */
	private Device.Builder builder;
	private DisplayImageOptions options;
	private static final String TAG_POWER_OFF = "power_off";
	private static final String TAG_TIME_FORMAT = "time_format";
	/**
	 * Cropped head image taken from the crop result; when it is set, saveData uploads it before
	 * the device record.
	 */
	private Bitmap rcbBitmap;

	private LinearLayout student_info_linearlayout;
	/**
	 * Receives every result code posted by onSuccess and onFailed, and by the download runnables
	 * it is handed to, and applies it to the views. After any message, the progress dialog is
	 * closed once both download flags are set.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Fills the profile rows from the model that onSuccess built for request 0. Sex 0 and
			// 1 map to the two labels and any other value shows the prompt text; each empty string
			// shows as not set.
			case 0:
				customProgressDialog.dismiss();
				if (getStudentInfoModel.getStudentSex() == 0) {
					txt_gender.setText("男");
				} else if (getStudentInfoModel.getStudentSex() == 1) {
					txt_gender.setText("女");
				} else {
					txt_gender.setText("设置");
				}
				if (getStudentInfoModel.getStudentHeight().equals("")) {
					txt_baby_height.setText("未设置");
				}else {
					txt_baby_height.setText(getStudentInfoModel.getStudentHeight());
				}
				if (getStudentInfoModel.getStudentSchoolName().equals("")) {
					txt_baby_school.setText("未设置");
				}else {
					txt_baby_school.setText(getStudentInfoModel.getStudentSchoolName());
				}
				
				if (getStudentInfoModel.getStudentNumber().equals("")) {
					txt_studentnumber.setText("未设置");
				}else {
					txt_studentnumber.setText(getStudentInfoModel.getStudentNumber());
				}
				
				if (getStudentInfoModel.getStudentConstellation().equals("")) {
					txt_baby_birthday.setText("未设置");
				}else {
					txt_baby_birthday.setText(getStudentInfoModel.getStudentConstellation());
				}
				if (getStudentInfoModel.getStudentWeight().equals("")) {
					txt_baby_weight.setText("未设置");
				}else {
					txt_baby_weight.setText(getStudentInfoModel.getStudentWeight());
				}
				
				if (getStudentInfoModel.getStudentName().equals("")) {
					txt_nickname.setText("未设置");
				}else {
					txt_nickname.setText(getStudentInfoModel.getStudentName());
				}
				if (getStudentInfoModel.getStudentClassName().equals("")) {
					txt_baby_class.setText("未设置");
				}else {
					txt_baby_class.setText(getStudentInfoModel.getStudentClassName());
				}
				// Loads the head image URL with the options from onCreate, so a missing or failed
				// image shows the default head drawable.
				ImageLoader.getInstance().displayImage(getStudentInfoModel.getStudentHeadimg(), babyinfo_image_headimage, options);
				
			
				break;
			// The update was accepted. num still says which popup field was edited (0 sex, 1
			// constellation, 2 height, 3 weight), so only that row takes the picked text. The four
			// rows are recoloured and made clickable again, and the profile is fetched again, so
			// the rows show the server's values once request 0 answers.
			case 1:
				ToastUtil.show(ManageBabyActivity.this, "修改成功");
				customProgressDialog.dismiss();
				if (num == 0) {
					txt_gender.setText(string);
				} else if (num == 1) {
					txt_baby_birthday.setText(string);
				}else if (num == 2) {
					txt_baby_height.setText(string);
				}else if (num == 3) {
					txt_baby_weight.setText(string);
				}
				txt_gender.setTextColor(getResources().getColor(R.color.green_color));
				txt_baby_height.setTextColor(getResources().getColor(R.color.green_color));
				txt_baby_birthday.setTextColor(getResources().getColor(R.color.green_color));
				txt_baby_weight.setTextColor(getResources().getColor(R.color.green_color));
				gender_layout.setClickable(true);
				baby_birthday_layout.setClickable(true);
				baby_weight_layout.setClickable(true);
				baby_height_layout.setClickable(true);
				babyinfo_headimagelayout.setClickable(true);
				getStudentInfoUsecase();
				break;
			// Generic failure from onFailed; failed holds the message that was passed in there.
			case 2:
				customProgressDialog.dismiss();
				ToastUtil.show(ManageBabyActivity.this, failed);
				break;
			case 3:
				ToastUtil.show(ManageBabyActivity.this, "修改成功");
				customProgressDialog.dismiss();
				break;
			case 4:
				customProgressDialog.dismiss();
				ToastUtil.show(getBaseContext(), "修改失败！请重试...");
				break;
			// Expects a Device in obj and an insert flag in the data bundle. It records the admin,
			// QR code and kid name, publishes the SIM code to the application and starts the head
			// image download. It then runs checkQRCode before checkSimCode, because the SIM lookup
			// needs a QR code.
			case 5:
				downloadDeviceInfoExcuted = true;
				Device dev = (Device) msg.obj;
				insert = msg.getData().getBoolean("insert");
				admin = dev.getAdmin();
				qr_code = dev.getQrCode();
				nameOfKid = dev.getNameOfKid();
				DemoApplication.simCode = dev.getSimCode();
				useraccount = FilePreferenceStoreUtil.getInstance(ManageBabyActivity.this).getUsername();
				// 下载儿童头像
				DownloadImageRunnable downloadImg = new DownloadImageRunnable(
						getBaseContext(), mHandler, deviceid);
				downloadImg.setReceipt(dev.getReceipt());
				EventHandlingPoolUtils.newInstance().execute(downloadImg);
				// With no QR code, checkQRCode fetches one on a worker thread and calls
				// checkSimCode itself; the direct call on the next line then does nothing, because
				// qr_code is still null.
				checkQRCode(dev);
				checkSimCode(dev);
				dowloadHeadIcon(dev);
				break;
			// Expects the relation JSON string or null. An empty or missing relation falls back to
			// the elder string, and whatever is shown is stored under the account name and device
			// id.
			case 8:
				//其他监护人关系
				downloadAccInfoExcuted = true;
				String result = (String) msg.obj;
				String relation;
				if (result != null) {
					relation = parseJSON(result);
					if ("".equals(relation) || null == relation) {
						relation = getString(R.string.elder);
					}
					managebaby_tv_monitorpepole.setText(relation);
				} else {
					ToastUtil.show(getBaseContext(), getString(R.string.get_relation_fail));
					relation = getString(R.string.elder);
					managebaby_tv_monitorpepole.setText(relation);
				}
				
				FilePreferenceStoreUtil.getInstance(getBaseContext()).storeUserNDevRelation(
						httpaccountname, deviceid, relation);
				break;
			// The unfollow was accepted. If the child being left is the one saved as current, the
			// saved id is reset to 0 before the screen closes.
			case 10: {
				customProgressDialog.dismiss();
				ToastUtil.show(ManageBabyActivity.this, "取消关注成功");
				studentId = getIntent().getExtras().getInt("studentId");
				SharedPreferences mShare = getSharedPreferences(
						"studentId", 0);
				int studentid = mShare.getInt("studentId", 0);
				if (studentId == studentid) {
					SharedPreferences shared2 = getSharedPreferences(
							"studentId", 0);
					SharedPreferences.Editor editor = shared2.edit();
					editor.putInt("studentId", 0);
					editor.commit();
				}
				finish();
				break;
			}
			// The unlink was accepted. The saved current watch id and the application's id are
			// cleared only when they match this child's watch. Then the profile and the link state
			// are fetched again, so the rows switch to the unlinked layout.
			case 11: {
				customProgressDialog.dismiss();
				ToastUtil.show(ManageBabyActivity.this, "解绑成功");
				studentId = getIntent().getExtras().getInt("studentId");
				SharedPreferences mShare1 = getSharedPreferences(
						"deviceId", 0);
				String deviceids = mShare1.getString("deviceId", "");
				
				if (deviceId.equals(deviceids)) {
					SharedPreferences shared2 = getSharedPreferences(
							"deviceId", 0);
					SharedPreferences.Editor editor = shared2.edit();
					editor.putString("deviceId", "");
					editor.commit();
					DemoApplication.getInstance();
					DemoApplication.deviceId = "";
				}
				getStudentInfoUsecase();
				studentisHaveDeviceUsecase();
				break;
			}
			// The server refused an unfollow or unlink; errorMessage is shown and the profile is
			// reloaded.
			case 13:
				customProgressDialog.dismiss();
				ToastUtil.show(ManageBabyActivity.this, errorMessage);
				getStudentInfoUsecase();
				break;
			// The follow request was accepted. Everything the confirmation screen needs goes into
			// the intent, and activity is set so that onResume reloads when the user returns.
			case 15:
				customProgressDialog.dismiss();
				ToastUtil.show(ManageBabyActivity.this, "验证码发送成功");
				Intent intent = new Intent(ManageBabyActivity.this, CheckDeviceFollowActivity.class);
				intent.putExtra("deviceId", deviceId);
				intent.putExtra("deviceInfoId", deviceInfoId);
				intent.putExtra("parentId", parentId);
				intent.putExtra("studentId", studentId);
				intent.putExtra("familyRelation", getStudentInfoModel.getFamilyRelation());
				intent.putExtra("account", account);
				intent.putExtra("mobile", mobile);
				intent.putExtra("devicePassword", devicePassword);
				intent.putExtra("deviceQrcode", deviceQrcode);
				intent.putExtra("followType", followType);
				activity = true;
				startActivity(intent);
				break;
			case 16:
				customProgressDialog.dismiss();
				ToastUtil.show(ManageBabyActivity.this, "修改失败");
				break;
			case 17:
				ToastUtil.show(ManageBabyActivity.this, "时间格式设置成功");
				if (format.equals("12小时制")) {
					tv_timeShow.setText("12小时制");
					writeTimeFormatToNative("12小时制");
				} else if(format.equals("24小时制")){
					tv_timeShow.setText("24小时制");
					writeTimeFormatToNative("24小时制");
				}
				break;
			case 18:
				customProgressDialog.dismiss();
				ToastUtil.show(ManageBabyActivity.this, "修改成功");
				break;

			// The link reply included a watch, so the watch profile is fetched for the volume row.
			// mainAccount2 values 1 and 0 differ only in the button label: both show the time
			// format, QR and power off rows and fetch the device details used by the QR dialog.
			// With -1 those rows are hidden and the button offers linking.
			case 20://已绑定设备
				customProgressDialog.dismiss();
				getWatchProfile();
				if (mainAccount2==1) {
					isDind.setText("解绑设备");
					rl_timeFormat.setVisibility(View.VISIBLE);
					managebaby_erweima.setVisibility(View.VISIBLE);
					remote_poweroff.setVisibility(View.VISIBLE);
					getDeviceInfoUsecase(deviceInfoId);
				}else if (mainAccount2==0) {
					isDind.setText("解联设备");
					rl_timeFormat.setVisibility(View.VISIBLE);
					managebaby_erweima.setVisibility(View.VISIBLE);
					remote_poweroff.setVisibility(View.VISIBLE);
					getDeviceInfoUsecase(deviceInfoId);
				}else if (mainAccount2==-1) {
					isDind.setText("关联设备");
					rl_timeFormat.setVisibility(View.GONE);
					managebaby_erweima.setVisibility(View.GONE);
					remote_poweroff.setVisibility(View.GONE);
				}
				break;
			// Either there is no watch or the link request failed (mainAccount2 is -2); the watch
			// rows are hidden and the button offers binding.
			case 21:
				customProgressDialog.dismiss();
				rl_timeFormat.setVisibility(View.GONE);
				managebaby_erweima.setVisibility(View.GONE);
				remote_poweroff.setVisibility(View.GONE);
				isDind.setText("绑定设备");
				break;
			case 22://获取设备信息
				customProgressDialog.dismiss();
				break;
			// Time format reply; failed holds the server's msg whatever the code was.
			case 23:
				customProgressDialog.dismiss();
				ToastUtil.show(ManageBabyActivity.this, failed);
				break;
			default:
				break;
			}
			// Only cases 5 and 8 set the two flags, so this closing step waits until both the
			// device download and the relation download have answered.
			if (downloadAccInfoExcuted && downloadDeviceInfoExcuted) {
				if (customProgressDialog.isShowing()) {
					customProgressDialog.dismiss();
				}
			}
		};

		// Runs only when no QR code is known. The request and the JSON parse happen on a new
		// thread. On status 200 the qr value is kept (empty if the key is absent) and checkSimCode
		// runs with it; a null result or another status leaves qr_code null.
		private void checkQRCode(final Device dev) {
			if (qr_code == null) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						CSSResult<Integer, String> qr_view = HttpUtils_2
								.newInstance(getBaseContext()).qr_view(
										deviceid);
						if (qr_view != null
								&& qr_view.getStatus().intValue() == 200) {
							try {
								JSONObject jsonObject = new JSONObject(
										qr_view.getResp());
								qr_code = jsonObject.optString("qr");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							checkSimCode(dev);
						}
					}
				}).start();
			}

		}

		// Acts only for a device id containing c7, when the application has no SIM code and a QR
		// code is known. A non-empty stored code is reused at once. Otherwise a worker thread asks
		// the server with the QR code; on state 1 it stores the returned number and uploads the
		// device record with it, passing no handler, so no result message comes back.
		private void checkSimCode(final Device dev) {
			if (qr_code != null && dev.getDevice_id().contains("c7")
					&& DemoApplication.simCode == null) {
				String simCode = FilePreferenceStoreUtil.getInstance(
						getBaseContext()).getCurrentDeviceSimCode(dev.getDevice_id());
				if (!simCode.equals("")) {
					DemoApplication.simCode = simCode;
				} else {
					new Thread(new Runnable() {
						@Override
						public void run() {
							CSSResult<Integer, String> result = HttpUtils_2
									.newInstance(getBaseContext())
									.judgeSettingIOT(qr_code);
							if (result.getStatus().intValue() == 200) {
								try {
									JSONObject jsonObj = new JSONObject(result
											.getResp());
									int state = jsonObj.getInt("state");
									switch (state) {
									case 1:// 成功
										String simCode = jsonObj
												.getString("no");
										DemoApplication.simCode = simCode;
										FilePreferenceStoreUtil.getInstance(
												getBaseContext())
												.StoreDeviceSimCode(deviceid,
														simCode);
										// The record copies the existing device fields and adds
										// the SIM code and QR code; UploadDevInfoRunnable gets
										// insert false.
										Device device = new Device.Builder(
												getBaseContext(), dev
														.getDevice_id())
												.birthday(dev.getBirthday())
												.nameOfKid(dev.getNameOfKid())
												.grade(dev.getGrade())
												.modeType(1)
												.receipt(dev.getReceipt())
												.admin(dev.getAdmin())
												.simCode(simCode)
												.qrCode(qr_code).build();
										EventHandlingPoolUtils
												.newInstance()
												.execute(
														new UploadDevInfoRunnable(
																getApplicationContext(),
																device, false,
																null));
										break;
									default:
										break;
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}).start();
				}
			}
		}
	};

	/**
	 * Receives the results of the image upload and the device record upload that saveData and
	 * uploadDevInfo start. Code 3 carries the receipt of the uploaded image: the bitmap is saved
	 * and the device record upload follows with that receipt.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				customProgressDialog.dismiss();
				break;
			case 2:
				customProgressDialog.dismiss();
				ToastUtil.show(getBaseContext(), R.string.baby_info_save_fail);
				break;
			case 3:
				receipt = (String) msg.obj;
				Log.e("receipt ", receipt + "");
				EventHandlingPoolUtils.newInstance().saveBitmap(rcbBitmap);
				uploadDevInfo();
				break;
			case 4:
				customProgressDialog.dismiss();
				ToastUtil.show(getBaseContext(), R.string.img_save_fail);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Request id 0. Like every helper below, it checks connectivity each time, shows the shared
	 * progress dialog, sends the usecase and registers this activity as listener. When offline it
	 * only shows a toast and the dialog stays closed.
	 */
	private void getStudentInfoUsecase() {
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		if (isNet) {
			customProgressDialog.show();
			getStudentInfoUsecase = new GetStudentInfoUsecase(this, studentId);
			getStudentInfoUsecase.setRequestId(0);
			network.send(getStudentInfoUsecase, 1);
			getStudentInfoUsecase.addListener(this);
		} else {
			ToastUtil.show(this, "当前网络连接失败，请检查网络");
		}
	}
	/**
	 * Request id 1. Null fields become empty strings, so the usecase never receives null.
	 */
	private void updateStudentInfoUsecase() {
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		if (isNet) {
			customProgressDialog.show();
			if (constellation == null) {
				constellation = "";
			}
			if (studentHeadimg == null) {
				studentHeadimg = "";
			}
			if (studentHeight == null) {
				studentHeight = "";
			}
			if (studentWeight == null) {
				studentWeight = "";
			}
			// Sex is sent as 0 or 1 only when the other four fields are the empty literal, which
			// is how the sex popup and the null checks above leave them. Any other update, such as
			// a constellation or a head image, sends -1. If studentSex matches neither label,
			// studentSexs keeps its previous value.
			if(constellation == "" && studentHeadimg == "" && studentHeight == ""&& studentWeight == ""){
			if ("男".equals(studentSex)) {
				studentSexs = 0;
			}else if ("女".equals(studentSex)) {
				studentSexs = 1;
			}
			}else studentSexs = -1;
			updateStudentInfoUsecase = new UpdateStudentInfoUsecase(this, constellation, studentHeadimg, studentHeight, studentId, studentSexs, studentWeight);
			Log.i("studentHeadimg", studentHeadimg);
			updateStudentInfoUsecase.setRequestId(1);
			network.send(updateStudentInfoUsecase, 1);
			updateStudentInfoUsecase.addListener(this);
		} else {
			ToastUtil.show(this, "当前网络连接失败，请检查网络");
		}
	}
	/**
	 * Request id 2; sends the parent's stored name, the MD5 of the stored password and the child
	 * id.
	 */
	private void unFollowStudentUsecase(){
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		if (isNet) {
			customProgressDialog.show();
			unFollowStudentUsecase = new UnFollowStudentUsecase(this, parentName, MD5Util.string2MD5(parentPassword), studentId);
			unFollowStudentUsecase.setRequestId(2);
			network.send(unFollowStudentUsecase, 1);
			unFollowStudentUsecase.addListener(this);
		} else {
			ToastUtil.show(this, "当前网络连接失败，请检查网络");
		}
	}
	/**
	 * Request id 3; unlinks the watch identified by deviceInfoId, which the link reply (request 7)
	 * sets.
	 */
	private void unBindDeviceUsecase(){
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		if (isNet) {
			customProgressDialog.show();
			unBindDeviceUsecase = new UnBindDeviceUsecase(this, deviceInfoId, parentId, studentId);
			unBindDeviceUsecase.setRequestId(3);
			network.send(unBindDeviceUsecase, 1);
			unBindDeviceUsecase.addListener(this);
		} else {
			ToastUtil.show(this, "当前网络连接失败，请检查网络");
		}
	}
	/**
	 * Request id 4. The id, password and QR code come from folloeDevice: a QR bind leaves the id
	 * and password empty, and an id bind leaves the QR code empty.
	 */
	private void deviceFollowUsecase(){
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		if (isNet) {
			customProgressDialog.show();
			deviceFollowUsecase = new DeviceFollowUsecase(this, deviceId, devicePassword, deviceQrcode, followType, parentId, studentId);
			deviceFollowUsecase.setRequestId(4);
			network.send(deviceFollowUsecase, 1);
			deviceFollowUsecase.addListener(this);
		} else {
			ToastUtil.show(this, "当前网络连接失败，请检查网络");
		}
	}
	/**
	 * Request id 7. Its reply sets mainAccount2 and the watch ids that the watch actions depend
	 * on.
	 */
	private void studentisHaveDeviceUsecase(){
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		if (isNet) {
			customProgressDialog.show();
			studentishaveDeviceUsecase = new StudentisHaveDeviceUsecase(this, parentId, studentId);
			studentishaveDeviceUsecase.setRequestId(7);
			network.send(studentishaveDeviceUsecase, 1);
			studentishaveDeviceUsecase.addListener(this);
		} else {
			ToastUtil.show(this, "当前网络连接失败，请检查网络");
		}
	}
	/**
	 * Request id 8. The reply fills the QR code, phone number and device id that the QR dialog
	 * shows.
	 */
	private void getDeviceInfoUsecase(int deviceInfoId){
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		if (isNet) {
			customProgressDialog.show();
			getDeviceInfoUsecase = new GetDeviceInfoUsecase(this, deviceInfoId, parentId, studentId);
			getDeviceInfoUsecase.setRequestId(8);
			network.send(getDeviceInfoUsecase, 1);
			getDeviceInfoUsecase.addListener(this);
		} else {
			ToastUtil.show(this, "当前网络连接失败，请检查网络");
		}
	}
	/**
	 * Request id 5. format holds only the digits 12 or 24, and the reply handler adds the suffix.
	 */
	private void setTimeFormatUsecase(){
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		if (isNet) {
			customProgressDialog.show();
			setTimeFormatUsecase = new SetTimeFormatUsecase(this, deviceInfoId, format, parentId, studentId);
			setTimeFormatUsecase.setRequestId(5);
			network.send(setTimeFormatUsecase, 1);
			setTimeFormatUsecase.addListener(this);
		} else {
			ToastUtil.show(this, "当前网络连接失败，请检查网络");
		}
	}

	/**
	 * The image options use the default head drawable for every load state, cache in memory and on
	 * disk, and decode as RGB_565 (two bytes per pixel). The extras and preferences are read
	 * before initUI and the first requests, because those use studentId, parentId and the profile
	 * command value.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_baby1);
		//options
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.img_head) // resource or
													// drawable
		.showImageForEmptyUri(R.drawable.img_head) // resource
													// or drawable
		.showImageOnFail(R.drawable.img_head) // resource or
												// drawable
		.cacheInMemory(true)
		// 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true)
		// 设置下载的图片是否缓存在SD卡中
		.bitmapConfig(Config.RGB_565).build();
		Slidr.attach(this, 0, 0);
		// The intent must carry extras; a missing studentId reads as 0.
		studentId = getIntent().getExtras().getInt("studentId");
		relation = getIntent().getExtras().getString("relation", "");
		// The parent id, login name and password come from three separate preference files;
		// missing values read as 0 or an empty string.
		SharedPreferences temple3 = getSharedPreferences("parentId", 0);
		parentId = temple3.getInt("parentId", 0);
		Log.e("parentId", parentId + "");
		SharedPreferences temple4 = getSharedPreferences("key", 0);
		parentName = temple4.getString("parentName", "");
		SharedPreferences temple5 = getSharedPreferences("password", 0);
		parentPassword = temple5.getString("password", "");
		getSharedPreferences("key", 0);
		sp = getSharedPreferences("system_setting", 0);
		// The child's watch is not known yet; getWatchProfile looks its profile up once it is.
		// profi_cmd stays 1, which hides the volume row, unless a profile with cmd 0 is found.
		currProfile = DemoApplication.getInstance().getProfile(deviceId);
		profi_cmd = 1;
		if(null != currProfile){
			profi_cmd = currProfile.getCmd();
		}
		network = new Network();
		// Connectivity is sampled here and again before every usecase call.
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		customProgressDialog = new CustomProgressDialog(this, "", R.anim.anim_dialog);
		initUI();
		getStudentInfoUsecase();
		studentisHaveDeviceUsecase();
		// The account name is the key later used to store the relation text from message 8.
		httpaccountname = new SharedConfigUtil(this).GetConfig().getString("UserI", null);
		// The receiver gets the send and delivery broadcasts for SMS commands and calls
		// sendSmsResult; onDestroy unregisters it.
		mSendSmsResultReceiver = new SendSmsResultReceiver();
		mSendSmsResultReceiver.setOnSendSmsResultListener(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_msm_send");
		filter.addAction("action_msm_delivered");
		registerReceiver(mSendSmsResultReceiver, filter);
		activityCreate = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// activity becomes true only when leaving for the brand list or the link check, and the
		// head image click sets it false. onResume therefore reloads only on return from those
		// screens, not right after onCreate.
		if(activity == true){
		getStudentInfoUsecase();
		studentisHaveDeviceUsecase();
		}
	}
	
	/**
	 * Binds the views and click handlers. The watch rows are hidden at the end whatever the admin
	 * check decided, so they stay hidden until message 20 reports a linked watch.
	 */
	private void initUI() {
		student_info_linearlayout = (LinearLayout) findViewById(R.id.student_info_linearlayout);
		babyinfo_image_headimage = (RoundImageView) findViewById(R.id.babyinfo_image_headimage);//头像
		babyinfo_headimagelayout = (RelativeLayout) findViewById(R.id.babyinfo_headimagelayout);
		txt_nickname = (TextView) findViewById(R.id.txt_nickname);
		nickname_title_layout = (RelativeLayout) findViewById(R.id.nickname_title_layout);//昵称
		txt_gender = (TextView) findViewById(R.id.txt_gender);
		gender_layout = (RelativeLayout) findViewById(R.id.gender_layout);//性别
		
		txt_baby_birthday = (TextView) findViewById(R.id.txt_baby_birthday);
		baby_birthday_layout = (RelativeLayout) findViewById(R.id.baby_birthday_layout);//星座
		txt_baby_height = (TextView) findViewById(R.id.txt_baby_height);
		baby_height_layout = (RelativeLayout) findViewById(R.id.baby_height_layout);//身高
		txt_baby_weight = (TextView) findViewById(R.id.txt_baby_weight);
		baby_weight_layout = (RelativeLayout) findViewById(R.id.baby_weight_layout);//体重
		
		txt_baby_class = (TextView) findViewById(R.id.txt_baby_class);
		rlt_baby_class = (RelativeLayout) findViewById(R.id.rlt_baby_class);//班级
		txt_baby_school = (TextView) findViewById(R.id.txt_baby_school);//学校
		txt_studentnumber = (TextView) findViewById(R.id.txt_studentnumber);//学号
		//解绑或添加设备
		isDind = (TextView) findViewById(R.id.isDind);
		isDind.setVisibility(View.VISIBLE);
		isDind.setOnClickListener(this);
		//头像
		babyinfo_headimagelayout.setOnClickListener(this);
		//性别
		gender_layout.setOnClickListener(this);
		//昵称
		nickname_title_layout.setOnClickListener(this);
		//性别
		gender_layout.setOnClickListener(this);
		//星座
		baby_birthday_layout.setOnClickListener(this);
		//身高
		baby_height_layout.setOnClickListener(this);
		//体重
		baby_weight_layout.setOnClickListener(this);
		//班级
		rlt_baby_class.setOnClickListener(this);
		
		View titleBar = findViewById(R.id.titleBar_manage);
		TextView title = (TextView) titleBar.findViewById(R.id.titlebar_title);
		ImageView back = (ImageView) titleBar.findViewById(R.id.titlebar_back);
		back.setVisibility(View.VISIBLE);
		anchor = findViewById(R.id.anchor);
		managebaby_btn_unbind = (Button) findViewById(R.id.managebaby_btn_unbind);
		img_watch_true = (ImageView) findViewById(R.id.img_watch_true);
		remote_poweroff = (RelativeLayout) findViewById(R.id.remote_poweroff);
		position = getIntent().getIntExtra("position", 0);
		rl_timeFormat = (RelativeLayout) findViewById(R.id.rl_selectTimeFormat);
		managebaby_monitor_layout = (RelativeLayout) findViewById(R.id.managebaby_monitor_layout);
		managebaby_erweima = (RelativeLayout) findViewById(R.id.managebaby_erweima);
		rlChangeVolume = (RelativeLayout) findViewById(R.id.rl_change_watch_volume);
		// profi_cmd still holds the value from onCreate here; getWatchProfile sets this row again
		// later.
		if (profi_cmd == 0) {
			rlChangeVolume.setVisibility(View.VISIBLE);
		} else {
			rlChangeVolume.setVisibility(View.GONE);
		}
		managebaby_tv_monitorpepole = (TextView) findViewById(R.id.managebaby_tv_monitorpepole);
		managebaby_tv_monitorpepole.setText(relation);
		// A non-admin for deviceid gets the unfollow label on the main button.
		if (!FilePreferenceStoreUtil.getInstance(getBaseContext())
				.isAdmin(deviceid)) {
			isUserAdmin = false;
			remote_poweroff.setVisibility(View.GONE);
			rl_timeFormat.setVisibility(View.GONE);
			managebaby_btn_unbind.setText(R.string.cancel_follow);
		}else {
			isUserAdmin = true;
		}
		title.setText(R.string.manage_baby);
		back.setOnClickListener(this);
		rl_timeFormat.setVisibility(View.GONE);
		managebaby_erweima.setVisibility(View.GONE);
		remote_poweroff.setVisibility(View.GONE);
		managebaby_btn_unbind.setOnClickListener(this);
		remote_poweroff.setOnClickListener(this);
		managebaby_monitor_layout.setOnClickListener(this);
		managebaby_erweima.setOnClickListener(this);
		rlChangeVolume.setOnClickListener(this);
		// 手表时间格式
		tv_timeShow = (TextView) findViewById(R.id.tv_timeShow);
		// With no stored format for the current watch, the row shows 24.
		if(getTimeFormatFromNative() == null){
			tv_timeShow.setText("24小时制");
		}else {
			tv_timeShow.setText(getTimeFormatFromNative());
		}
		rl_timeFormat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendTag = TAG_TIME_FORMAT;
				final SelectTimeFormatAlertDialog dialog = new SelectTimeFormatAlertDialog(
						ManageBabyActivity.this);
				dialog.setUI(tv_timeShow.getText().toString());
				// The negative button picks 12 and the positive button picks 24. setUI only
				// updates the dialog before it closes; the row itself changes when the server
				// reply arrives.
				dialog.setNegativeButton("", new  OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.setUI("12小时制");
						format = String.valueOf(12);
						setTimeFormatUsecase();
						dialog.dismiss();

					}
				});
				dialog.setPositiveButton("", new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.setUI("24小时制");
						format = String.valueOf(24);
						setTimeFormatUsecase();
						dialog.dismiss();
					}
				});
			}
		});
	}

	/**
	 * 弹出框
	 * 
	 * @param title
	 *            选取不同的类型
	 */
	@SuppressLint("InflateParams")
	private void showPopuwindow( String title) {
		// Shows a full-screen wheel picker for the field chosen by num, filled from list, which
		// onClick rebuilds before each call.
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.popuppwindow_class, null);
		popupWindow = new PopupWindow(popupView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set so that an outside touch or back can dismiss the focusable
		// popup.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		if(num==0){
		popupWindow.showAtLocation(txt_gender,Gravity.CENTER , 0, 0); 
		}else if(num == 1){
		popupWindow.showAtLocation(txt_baby_birthday, Gravity.CENTER, 0, 0);
		}else if(num == 2){
			popupWindow.showAtLocation(txt_baby_height, Gravity.CENTER, 0, 0);
		}else if(num == 3){
			popupWindow.showAtLocation(txt_baby_weight, Gravity.CENTER, 0, 0);
		}
		WheelView wheelView = (WheelView) popupView.findViewById(R.id.wheel_class1);
		TextView txt_dialogtitle = (TextView) popupView.findViewById(R.id.txt_dialogtitle);
		TextView txt_ok = (TextView) popupView.findViewById(R.id.txt_ok);
		TextView txt_no = (TextView) popupView.findViewById(R.id.txt_no);
		txt_dialogtitle.setText(title);
		wheelView.setOffset(2);
		wheelView.setItems(list);
		// Pre-selects the entry equal to the field's current text, and a not-set field selects
		// index 0. Text that matches no entry leaves the wheel's default selection.
		for (int i = 0; i < list.size(); i++) {
			if (num == 0) {
				if (txt_gender.getText().equals(list.get(i))) {
					wheelView.setSeletion(i);
				} else if (txt_gender.getText().equals("未设置")) {
					wheelView.setSeletion(0);
				}
			} else if (num == 1) {
				if (txt_baby_birthday.getText().equals(list.get(i))) {
					wheelView.setSeletion(i);
				} else if (txt_baby_birthday.getText().equals("未设置")) {
					wheelView.setSeletion(0);
				}
			}else if (num == 2) {
				if (txt_baby_height.getText().equals(list.get(i))) {
					wheelView.setSeletion(i);
				} else if (txt_baby_height.getText().equals("未设置")) {
					wheelView.setSeletion(0);
				}
			}else if (num == 3) {
				if (txt_baby_weight.getText().equals(list.get(i))) {
					wheelView.setSeletion(i);
				} else if (txt_baby_weight.getText().equals("未设置")) {
					wheelView.setSeletion(0);
				}
			}
		}
		// Only a wheel movement fills string; if the user never moves the wheel, string stays
		// empty.
		wheelView.setOnWheelViewListener(new OnWheelViewListener() {
			public void onSelected(int selectedIndex, String item) {
				Log.e("====WheelView======", "[Dialog]selectedIndex: "
						+ selectedIndex + ", item: " + item);
				string = item;
			}
		});
		txt_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An untouched wheel leaves string empty, so the field's current text is sent
				// instead. Only the edited field is then filled and the others are cleared, so
				// each update carries a single change.
				if (num == 0) {
					if (string.equals("")) {
						string = txt_gender.getText().toString();
					}
				} else if (num == 1) {
					if (string.equals("")) {
						string = txt_baby_birthday.getText().toString();
					}
				}else if (num == 2) {
					if (string.equals("")) {
						string = txt_baby_height.getText().toString();
					}
				}else if (num == 3) {
					if (string.equals("")) {
						string = txt_baby_weight.getText().toString();
					}
				}
				if (num == 0) {
					studentHeadimg = "";
					constellation = "";
					studentHeight	= "";
					studentSex = string;
					studentWeight	= "";
				} else if (num == 1) {
					studentHeadimg = "";
					constellation = string;
					studentHeight	= "";
					studentSex = "";
					studentWeight	= "";
				}else if (num == 2) {
					studentHeadimg = "";
					constellation = "";
					// Letters are stripped but the space is not: 120 cm becomes 120 followed by a
					// space.
					string = string.replaceAll("[a-zA-Z]", "");
					studentHeight	= string;
					studentSex = "";
					studentWeight	= "";
				}else if (num == 3) {
					studentHeadimg = "";
					constellation = "";
					studentHeight	= "";
					studentSex = "";
					string = string.replaceAll("[a-zA-Z]", "");
					studentWeight	= string;
				}else if (num == 4) {
					studentHeadimg = "";
					constellation = "";
					studentHeight = "";
					studentSex = "";
					studentWeight = "";
				}
				// The popup closes right after sending; the reply comes back as message 1 or 2.
				updateStudentInfoUsecase();
				popupWindow.dismiss();
			}
		});
		txt_no.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Every profile row clears string and rebuilds list before showing the picker, because
		// both are shared with the popup.
		switch (v.getId()) {
		case R.id.babyinfo_headimagelayout:
			// Clearing activity stops onResume from reloading when the user comes back from the
			// head image choice; the new image arrives through onActivityResult instead.
			activity = false;
			Dialog babyheaddialog = new BabyHeadimageChooseDialog(this, this);
			babyheaddialog.show();
			break;
		case R.id.titlebar_back:
			finish();
			break;
		case R.id.gender_layout:
			string = "";
			list.clear();
			num = 0;
			final String male = "男";
			final String female = "女";
			list.add(male);
			list.add(female);
			showPopuwindow( "性别");
			break;
		case R.id.baby_birthday_layout:
			string = "";
			list.clear();
			num = 1;
			final String aries = "白羊座";
			final String taurus = "金牛座";
			final String gemini = "双子座";
			final String cancer = "巨蟹座";
			final String leo = "狮子座";
			final String virgo = "处女座";
			final String libra = "天秤座";
			final String scorpio = "天蝎座";
			final String sagittarius = "射手座";
			final String capricorn = "摩羯座";
			final String aquarius = "水瓶座";
			final String pisces = "双鱼座";
			list.add(aries);
			list.add(taurus);
			list.add(gemini);
			list.add(cancer);
			list.add(leo);
			list.add(virgo);
			list.add(libra);
			list.add(scorpio);
			list.add(sagittarius);
			list.add(capricorn);
			list.add(aquarius);
			list.add(pisces);
			showPopuwindow("星座");
			break;
		//身高
		case R.id.baby_height_layout:
			num = 2;
			string = "";
			list.clear();
			String height;
			// Heights from 70 to 200 cm, which makes 131 entries.
			for (int i = 70; i < 201; i++) {
				height = i+" cm";
				list.add(height);
			}
			showPopuwindow( "身高");
			break;
		//体重
		case R.id.baby_weight_layout:
			num = 3;
			string = "";
			list.clear();
			// Weights from 10 to 200 kg, which makes 191 entries. The loop reuses the local height
			// declared in the previous case, which stays in scope across the switch block.
			for (int i = 10; i < 201; i++) {
				height = i+" kg";
				list.add(height);
			}
			showPopuwindow( "体重");
			break;
		//二维码
		case R.id.managebaby_erweima:
			// The QR code, phone and device id come from request 8, which only runs for a linked
			// watch.
			Dialog barcodeDialog = new BarcodeDialog(
					this, studentDeviceQrcode, studentDeviceId, studentDeviceTel,
					getStudentInfoModel.getStudentName(), this);
			barcodeDialog.show();
			break;
		//远程关机
		case R.id.remote_poweroff:
			Dialog remotepoweroffDialog = new RemotePoweroffDialog(this, this,deviceInfoId, studentId, parentId);
			remotepoweroffDialog.show();
			break;
		//取消关注
		case R.id.managebaby_btn_unbind:
			// A parent with mainAccount2 1 or 0 must unlink before unfollowing; only other values
			// reach the unfollow request.
			if (mainAccount2 == 1) {
				ToastUtil.show(this, "请先解绑设备");
			}else if (mainAccount2 == 0) {
				ToastUtil.show(this, "请先解联设备");
			}else {
				unFollowStudentUsecase();
			}
			break;
		case R.id.rl_change_watch_volume:
			//调节音量
			showVolumeWindow();
			break;
		case R.id.isDind:
			// 1 and 0 both unlink. -1 (mainAccount null in the reply) opens the bind mode popup.
			// -2 (no watch, or a failed request) opens the brand list with activity set, so
			// onResume reloads on return.
			if (mainAccount2 == 1) {
				unBindDeviceUsecase();
			}else if (mainAccount2 == 0) {
				unBindDeviceUsecase();
			}else if (mainAccount2 == -1) {
				showPopuwindow2();
			}else if (mainAccount2 == -2) {
				activity  = true;
				Intent intent = new Intent(this, DeviceBrandListActivity.class);
				intent.putExtra("studentId", studentId);
				startActivity(intent);
			}
			break;

		default:
			break;
		}
	}
	@Override
	public void onSuccess(String success, int requestId) {
		JSONObject joResult = null;
		try {
			// Responses are turned into mHandler messages so the UI work runs on the thread that
			// built mHandler, the activity's main thread. A JSONException drops the response after
			// a stack trace and is reported through onFailed, which closes the dialog.
			joResult = new JSONObject(success);
			if (requestId == 0) {
				// Every listed key must exist with the right type. A missing key throws and the
				// whole reply goes to onFailed, so the rows keep their old text.
				JSONObject jsonObject = joResult.getJSONObject("data");
				getStudentInfoModel = new GetStudentInfoModel();
				getStudentInfoModel.setStudentBirthday(jsonObject.getString("birthDate"));
				getStudentInfoModel.setStudentClassId(jsonObject.getInt("classId"));
				getStudentInfoModel.setStudentClassName(jsonObject.getString("className"));
				getStudentInfoModel.setStudentConstellation(jsonObject.getString("constellation"));
				getStudentInfoModel.setStudentEntrancedate(jsonObject.getString("entranceDate"));
				getStudentInfoModel.setStudentHeadimg(jsonObject.getString("heading"));
				getStudentInfoModel.setStudentHeight(jsonObject.getString("height"));
				getStudentInfoModel.setStudentHomeaddress(jsonObject.getString("homeAddress"));
				getStudentInfoModel.setStudentId(jsonObject.getInt("id"));
				getStudentInfoModel.setStudentName(jsonObject.getString("name"));
				getStudentInfoModel.setStudentNativeplace(jsonObject.getString("nativePlace"));
				getStudentInfoModel.setStudentNumber(jsonObject.getString("number"));
				getStudentInfoModel.setStudentSchoolId(jsonObject.getInt("schoolId"));
				getStudentInfoModel.setStudentSchoolName(jsonObject.getString("schoolName"));
				getStudentInfoModel.setStudentSex(jsonObject.getInt("sex"));
				getStudentInfoModel.setStudentTel(jsonObject.getString("tel"));
				getStudentInfoModel.setStudentWeight(jsonObject.getString("weight"));
				if(getStudentInfoModel != null){
					mHandler.sendEmptyMessage(0);
				}
			}else if (requestId == 1) {
				mHandler.sendEmptyMessage(1);
			}else if (requestId == 2) {
				// Code 0 means the child was unfollowed; any other code posts 13.
				int i = joResult.getInt("code");
				if (i == 0) {
					mHandler.sendEmptyMessage(10);
				}else {
					mHandler.sendEmptyMessage(13);
				}
			}else if (requestId == 3) {
				// Success is recognised by the exact msg text, not by a code.
				String code = joResult.getString("msg");
				if (code.equals("设备解绑成功")) {
					mHandler.sendEmptyMessage(11);
				}else {
					mHandler.sendEmptyMessage(13);
				}
			}else if (requestId == 4) {
				// State 0 means a verification code was sent; message 15 forwards the account and
				// mobile to the confirmation screen.
				JSONObject jsonObject = joResult.getJSONObject("data");
				String status = jsonObject.getString("state");
				if (status.equals("0")) {
					account = jsonObject.getString("account");
					mobile = jsonObject.getString("mobile");
					mHandler.sendEmptyMessage(15);
				}else {
					errorMessage = jsonObject.getString("errorMessage");
					mHandler.sendEmptyMessage(16);
				}
			}else if (requestId == 5) {
				// Every time-format response posts 23, which shows the server's msg as the toast; a
				// setting that succeeded also sets the row and the stored format.
				failed = joResult.getString("msg");
				if (joResult.optInt("code", -1) == 0) {
					tv_timeShow.setText(format + "小时制");
					writeTimeFormatToNative(format + "小时制");
				}
				mHandler.sendEmptyMessage(23);
			}else if (requestId == 6) {
				mHandler.sendEmptyMessage(18);
			}else if (requestId == 7) {
				// Code 0 with a null mainAccount gives -1. The deviceInfo object is read in both
				// cases, so a reply without it throws, and onFailed turns request 7 into -2 and
				// message 21.
				int i = joResult.getInt("code");
				if (i == 0) {
					JSONObject jsonObject = joResult.getJSONObject("data");
					if (jsonObject.isNull("mainAccount")) {
						mainAccount2 = -1;
					}else {
						mainAccount2 = jsonObject.getInt("mainAccount");
					}
					JSONObject deviceInfoObj = jsonObject.getJSONObject("deviceInfo");
					deviceId = deviceInfoObj.getString("deviceId");
					deviceInfoId = deviceInfoObj.getInt("id");
					// The current child's watch is kept as a bind keeps it.
					if (studentId == getSharedPreferences("studentId", MODE_PRIVATE).getInt("studentId", 0)) {
						getSharedPreferences("deviceId", MODE_PRIVATE).edit().putString("deviceId", deviceId).commit();
						DemoApplication.deviceId = deviceId;
					}
					mHandler.sendEmptyMessage(20);
				}else {
					mainAccount2 = -2;
					mHandler.sendEmptyMessage(21);
				}
			}else if (requestId == 8) {
				// These values feed the QR dialog opened from the QR row.
				JSONObject jsonObject = joResult.getJSONObject("data");
				studentDeviceQrcode = jsonObject.getString("deviceQrCode");
				studentDeviceTel = jsonObject.getString("tel");
				studentDeviceId = jsonObject.getString("deviceId");
				mHandler.sendEmptyMessage(22);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			onFailed("数据解析失败", requestId);
		}
		
	}
	/**
	 * Closes the dialog on the calling thread, not through mHandler. A failed link request is
	 * treated as the child having no watch.
	 */
	@Override
	public void onFailed(String failed, int requestId) {
		customProgressDialog.dismiss();
		if (requestId == 7) {
			mainAccount2 = -2;
			mHandler.sendEmptyMessage(21);
		}else {
			this.failed = failed;
			mHandler.sendEmptyMessage(2);
		}
	}

	/**
	 * 取消关注
	 */
	private void unfollowSuccess() {
		//删除数据库&移除device集合
		String pid = deleteDevInfo();
		// deleteDevInfo returns the device id it cleared, and the admin record is removed under
		// that id. The user's current device is then set empty and the screen closes.
		FilePreferenceStoreUtil.getInstance(getBaseContext()).removeAdminInfo(pid);
		DemoApplication.deviceId = "";
		HttpUtils_2.newInstance(getBaseContext()).deviceList();//更新device
		String username = FilePreferenceStoreUtil.getInstance(getBaseContext()).getUsername();
		FilePreferenceStoreUtil.getInstance(getBaseContext()).storeCurrentDeviceId(username, "");
		ToastUtil.show(getBaseContext(), "成功取消关注");
		finish();
	}

	/**
	 * The same local clean-up as unfollowSuccess, and in addition the white list flag for the
	 * device is cleared.
	 */
	private void unbindDeviceSuccess() {
		//删除数据库&移除device集合
		String pid = deleteDevInfo();
		FilePreferenceStoreUtil.getInstance(getBaseContext()).removeAdminInfo(pid);
		DemoApplication.deviceId = "";
		HttpUtils_2.newInstance(getBaseContext()).deviceList();//更新device
		String username = FilePreferenceStoreUtil.getInstance(getBaseContext()).getUsername();
		FilePreferenceStoreUtil.getInstance(getBaseContext()).storeCurrentDeviceId(username, "");
		//白名单列表改变
		FilePreferenceStoreUtil.getInstance(getBaseContext()).setWhiteList(pid, false);
		ToastUtil.show(getBaseContext(), getString(R.string.unbind_succ));
		finish();
	}
	
	/**
	 * Removes everything stored locally for deviceid: the cached head image file, its rows in the
	 * device, safe zone and location tables, run data, receipt, award and timeline.
	 * sqlEscapeString quotes the id, so a value containing a quote still forms one SQL string
	 * literal. It also sets the application's device id to deviceid, and both callers reset it to
	 * empty right after.
	 */
	private String deleteDevInfo(){
		File file = new File( ConstantParams.imagePath + deviceid);
		Log.e("unbindDeviceSuccess ",ConstantParams.imagePath + deviceid);
		if (file.exists()) {
			boolean delete = file.delete();
			Log.e("delete ",delete+"");
		}
		SQLiteDBHelper.getInstance(getBaseContext())
				.execSQL("delete from device_table" + " where devID=" + DatabaseUtils.sqlEscapeString(deviceid) + ";");
		// 删除安全区域信息
		SQLiteDBHelper.getInstance(getBaseContext())
				.execSQL("delete from safe_zone_table" + " where id_device=" + DatabaseUtils.sqlEscapeString(deviceid) + ";");
		// 删除定位记录
		SQLiteDBHelper.getInstance(getBaseContext())
		.execSQL("delete from loc_his_table" + " where did=" + DatabaseUtils.sqlEscapeString(deviceid) + ";");
		// 删除运动数据
		DemoApplication.deviceId = deviceid;
		String pid = deviceid;
		BabyRunDBManager.getInstance(this).removeDbInfoByPid(pid);
		// 删除对应的单号和奖励
		FilePreferenceStoreUtil.getInstance(getBaseContext()).storeReceipt(pid, null);
		FilePreferenceStoreUtil.getInstance(getBaseContext()).storeAward(pid, "");
		//删除朋友圈
		TimeLineDBManager.getInstance(getBaseContext()).clean(pid, null);
		return pid;
	}

	/**
	 * Only adjusts the buttons. When the primary account from parseJSON differs from the logged-in
	 * user, power off is hidden and the main button becomes unfollow; if either account is null,
	 * the views are left unchanged.
	 */
	private void dowloadHeadIcon(Device dev){
		if(null != dev){
			if(null!=primaryAccount&&null!=useraccount&&!primaryAccount.equals(useraccount)){
				remote_poweroff.setVisibility(View.GONE);
				managebaby_btn_unbind.setText(R.string.cancel_follow);
			}
		}
	}
	
	public void setMonitorPepole(String monitorpepole) {
		managebaby_tv_monitorpepole.setText(monitorpepole);
	}

	/** 短信指令反馈 */
	@Override
	public void sendSmsResult(boolean sendSuccess, String action, Bundle bundle) {
		// Bundles without SMS_TAG come from elsewhere and are ignored; the tag and tf extras are
		// set by sendCodeBySms.
		String tag = bundle.getString("tag");
		if (SMS_TAG.equals(tag)) {
			if (sendSuccess) {
				if ("action_msm_send".equals(action)) {
					// 要展示时间格式的内容时执行本段代码
					if (TAG_TIME_FORMAT.equals(sendTag)) {
						String time = bundle.getString("tf");
						time = time + "小时制";
						tv_timeShow.setText(time);
						writeTimeFormatToNative(time);
						sendTag = "";
					}
					ToastUtil.show(getBaseContext(), "指令发送成功");
				}
				if ("action_msm_delivered".equals(action)) {
					// 远程关机指令送达时执行本段代码
					if (TAG_POWER_OFF.equals(sendTag)) {
						ToastUtil.show(getBaseContext(), "手表关机成功");
						sendTag = "";
					}
					// 要展示时间格式的内容时执行本段代码
					if (TAG_TIME_FORMAT.equals(sendTag)) {
						ToastUtil.show(getBaseContext(), "时间格式设置成功");
					}
				}
			} else {
				ToastUtil.show(getBaseContext(), "指令发送失败");
			}
		}
	}

	/* 通过短信发送指令的方法 */
	public void sendCodeBySms(String msg,String timeFormat) {
		// The bundle travels with the SMS, so sendSmsResult can recognise its own broadcasts and
		// recover the time format.
		Bundle bundle = new Bundle();
		bundle.putString("tag", SMS_TAG);
		bundle.putString("tf", timeFormat);
		String simCode = DemoApplication.simCode;
		// 手机发送短信
		try {
			PidJudgeUtils.sendMsmToWatch(ManageBabyActivity.this, simCode, msg,
					bundle);
		} catch (IllegalArgumentException e) {
			// 号码无效时，改用设备资料中的号码
			simCode = currProfile.getTel();
			if ("".equals(simCode) || null == simCode)
				simCode = currProfile.getTid();
			DemoApplication.simCode = simCode;
			PidJudgeUtils.sendMsmToWatch(ManageBabyActivity.this, simCode, msg,
					bundle);
		}
		ToastUtil.show(getBaseContext(), "指令发送中...");
	}
	/** Fetches the child's watch profile; the volume row shows for a watch that takes SMS commands (cmd 0). */
	private void getWatchProfile() {
		// The task runs on the shared pool. Its callback moves to the UI thread before touching
		// the row, and a missing profile counts as cmd 1, so the row hides.
		GetProfileRunnable profileTask = new GetProfileRunnable(getBaseContext(), deviceId);
		profileTask.setOnGetProfileResult(new GetProfileRunnable.OnGetProfileResult() {
			@Override
			public void getResultFinish(int status) {
				runOnUiThread(new Runnable() {
					public void run() {
						currProfile = DemoApplication.getInstance().getProfile(deviceId);
						profi_cmd = currProfile == null ? 1 : currProfile.getCmd();
						rlChangeVolume.setVisibility(profi_cmd == 0 ? View.VISIBLE : View.GONE);
					}
				});
			}
		});
		EventHandlingPoolUtils.newInstance().execute(profileTask);
	}
	/* 修改手表音量的方法 */
	private void showVolumeWindow() {
		// Both items clear sendTag, so the SMS result shows only the generic send toast.
		final BottomeWindow bottomeWindow = new BottomeWindow(this);
		bottomeWindow.setTitle("调节手表音量");
		bottomeWindow.showPrompt("");
		bottomeWindow.setOneItem("增大音量   +", new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendTag = "";
				sendCodeBySms("Volume:Add",null);
				bottomeWindow.dismiss();
				
			}
		});
		bottomeWindow.setTwoItem("减小音量   -", new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendTag = "";
				sendCodeBySms("Volume:Reduce",null);
				bottomeWindow.dismiss();
				
			}
		});
		// The offset is the real screen height minus the usable height, for example 1920 - 1794 =
		// 126 pixels. If getDpi fails it returns 0 and the offset is negative.
		int height = getWindowManager().getDefaultDisplay().getHeight();
		int mHeight = getDpi() - height;
		bottomeWindow.show(anchor, mHeight);
	}
	/**
	 * Returns the real display height in pixels, not a density: getRealMetrics is called by
	 * reflection and fills dm. Any exception, such as the method being absent on the platform,
	 * gives 0.
	 */
	private int getDpi() {
		int dpi = 0;
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		try {
			@SuppressWarnings("rawtypes")
			Class c = Class.forName("android.view.Display");
			@SuppressWarnings("unchecked")
			Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
			method.invoke(display, dm);
			dpi = dm.heightPixels;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dpi;
	}
	/** 写入时间格式到本地 */
	private void writeTimeFormatToNative(String timeFormat){
		// The file name includes the current watch id, so each watch keeps its own format. Only
		// the two labels change the stored value; any other text commits nothing new.
		SharedPreferences share = getSharedPreferences("timeFormat" + DemoApplication.deviceId, 0);
		SharedPreferences.Editor edit = share.edit();
		if(timeFormat.equals("24小时制")){
			edit.putInt("timeFormat", 24);
		}else if (timeFormat.equals("12小时制")) {
			edit.putInt("timeFormat", 12);
		}
		edit.commit();
	}
	/** 从本地取时间格式 */
	private String getTimeFormatFromNative(){
		// -1 marks an absent value; the null return tells initUI to show the 24 default.
		int timeformat = getSharedPreferences("timeFormat" + DemoApplication.deviceId, 0).getInt("timeFormat", -1);
		if(timeformat == 24){
			return "24小时制";
		}else if (timeformat == 12) {
			return "12小时制";
		}
		return null;
	}
	/**
	 * The camera's output URI, set by sendcameraUri and cropped when the camera returns with code
	 * 1.
	 */
	private Uri fromFile;
	private boolean isUserAdmin = false;
	/**
	 * Separate from deviceId below. This one is used for the admin check, the image path, the
	 * database deletes and the downloads, and it starts empty; deviceId holds the watch id from
	 * the link reply.
	 */
	private String deviceid = "";
	/**
	 * The SMS command awaiting a result; sendSmsResult compares it with TAG_TIME_FORMAT and
	 * TAG_POWER_OFF, and an empty value matches neither.
	 */
	private String sendTag = "";
	private RelativeLayout rl_timeFormat,rlChangeVolume, managebaby_monitor_layout;
	private TextView tv_timeShow;
	private SharedPreferences sp;
	private boolean insert = false;
	private String admin, qr_code;
	protected String httpbirthday,httpgrade,nameOfKid,httpdevices, httpdevicename,httpaccountname;
	protected String receipt;
	/**
	 * Set by messages 8 and 5; mHandler closes the dialog once both are true.
	 */
	public boolean downloadAccInfoExcuted;
	protected boolean downloadDeviceInfoExcuted;
	private ProfileBean currProfile;
	/**
	 * Command value of the watch profile. 0 shows the volume row; anything else, including the
	 * default 1, hides it.
	 */
	private int profi_cmd;
	private Network network;
	private boolean isNet;
	private GetStudentInfoUsecase getStudentInfoUsecase;
	private GetStudentInfoModel getStudentInfoModel;
	private UpdateStudentInfoUsecase updateStudentInfoUsecase;
	private RoundImageView babyinfo_image_headimage;
	private Bitmap bitmap;
	private UnFollowStudentUsecase unFollowStudentUsecase;
	private String failed;
	private CustomProgressDialog customProgressDialog;
	/**
	 * Bind mode from the bind popup: 1 for QR scan, 2 for id entry, 0 for none. folloeDevice sends
	 * it as followType.
	 */
	private int bindType = 0;
	
	private String headimg;
	private String constellation;
	private String height;
	private String sex;
	private String weight;
	private int studentId;
	private int studentSexs;
	private String studentSex;
	private String studentHeadimg;
	private String studentHeight;
	private String studentConstellation;
	private String studentWeight;
	private String parentName;
	private String parentPassword;
	private int parentId;
	private String relation;
	private String mobile;
	private String account;
	private int deviceInfoId;
	private String followType;
	private String deviceId;
	private String devicePassword;
	private String deviceQrcode;
	private UnBindDeviceUsecase unBindDeviceUsecase;
	private String errorMessage;
	private DeviceFollowUsecase deviceFollowUsecase;
	private StudentisHaveDeviceUsecase studentishaveDeviceUsecase;
	private int mainAccount;
	private String babyGrade;
	private String babyBirthday;
	private UpdateImageUsecase updateImageUsecase;
	private String babyNickName;
	private boolean activityCreate;
	/**
	 * The digits 12 or 24 from the time format dialog; the reply to request 5 appends the suffix.
	 */
	private String format;
	private SetTimeFormatUsecase setTimeFormatUsecase;
	private String studentDeviceQrcode;
	private String studentDeviceTel;
	private String unBindType;
	/**
	 * True only after leaving for the brand list or the follow check; onResume reloads when it is
	 * true.
	 */
	private boolean activity= false;
	private String primaryAccount;
	private String useraccount;
	private String studentDeviceId;
	private GetDeviceInfoUsecase getDeviceInfoUsecase;
	/**
	 * Link state from request 7: 1 or 0 for the mainAccount value, -1 when it is null, and -2 when
	 * the child has no watch or the request failed. It picks the label and action of the link
	 * button and blocks unfollowing while it is 1 or 0.
	 */
	private int mainAccount2;
	
	private PopupWindow popupWindow;
	/** 发送短信广播接收器 */
	private SendSmsResultReceiver mSendSmsResultReceiver;
	/** 手表的音量控制 */
	private View anchor;
	private ImageView img_watch_true;
	/**
	 * Encodes the bitmap as PNG and then as Base64 with Base64.DEFAULT, which inserts line breaks.
	 * The result is the head image string that updateStudentInfoUsecase sends. A null bitmap or an
	 * IOException returns null. PNG is lossless, so the quality 100 has no effect.
	 */
	@SuppressWarnings("deprecation")
	public String Bitmap2Byte(Bitmap bitmap) {
		ByteArrayOutputStream baos = null;
		String result = null;
		try {
			if (bitmap != null) {
				baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
				baos.flush();
				baos.close();
				byte[] bitmapBytes = baos.toByteArray();
				result = Base64.encodeToString(bitmapBytes,Base64.DEFAULT); 
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (baos != null) {
					baos.flush();
					baos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}


/**
 * Asks a crop activity for a square 100 by 100 crop, returned as a bitmap in the data extra; the
 * result arrives in onActivityResult with code 3.
 */
public void startPhotoZoom(Uri uri) {

	Intent intent = new Intent("com.android.camera.action.CROP");
	intent.setDataAndType(uri, "image/*");
	intent.putExtra("crop", "true");
	intent.putExtra("aspectX", 1);
	intent.putExtra("aspectY", 1);
	intent.putExtra("outputX", 100);
	intent.putExtra("outputY", 100);
	intent.putExtra("return-data", true);
	startActivityForResult(intent, 3);

}



/**
 * onActivityResult code 1 crops this URI rather than anything in the result intent.
 */
public void sendcameraUri(Uri uri) {

	fromFile = uri;

}
/**
 * Both setters update their row and then save through saveData.
 */
public void setBabyNickName(String babyNickName) {
	txt_nickname.setText(babyNickName);
	saveData();
}

public void setBabyGrade(String babyGrade) {
	txt_baby_class.setText(babyGrade);
	saveData();
}
@Override
protected void onActivityResult(int requestCode, int resultCode,
	Intent data) {
super.onActivityResult(requestCode, resultCode, data);
// Only RESULT_OK is handled. Codes 1 and 2 lead to the crop step, and 3 takes the cropped bitmap.
// Codes 4 and 5 return a scanned QR code or an id and password pair, which are used to follow a
// watch.
if (resultCode == RESULT_OK) {
	if (requestCode == 1) {
		//照片的原始资源地址
		if(fromFile!=null) {
			startPhotoZoom(fromFile);
		}
		
	} else if (requestCode == 2) {//读取相册缩放图片
		
		startPhotoZoom(data.getData());
		
	} else if (requestCode == 3) {//处理结果
		Bundle extras = data.getExtras();
		if (extras != null) {
			// The cropped bitmap is shown, kept for saveData, encoded to Base64 and sent as the
			// head image. Because studentHeadimg is then not empty, the update sends sex -1.
			rcbBitmap = extras.getParcelable("data");
			babyinfo_image_headimage.setImageBitmap(rcbBitmap);
			studentHeadimg = Bitmap2Byte(rcbBitmap);
			updateStudentInfoUsecase();
		}
	}else if (requestCode == 4) {
		String resultString = data.getStringExtra("result");
		folloeDevice("", "", resultString);
	}else if (requestCode == 5) {
		// The array holds the device id and then the password; an array shorter than two throws.
		String[] resultString = data.getStringArrayExtra("deviceInfo");
		folloeDevice(resultString[0], resultString[1], "");
	}
}
}
	/**
	 * Marks the interactive screen for refresh and starts the device record upload. With a cropped
	 * bitmap the image is uploaded first, and handler code 3 continues with its receipt; otherwise
	 * the stored receipt is reused at once. The builder made here is the one uploadDevInfo
	 * extends.
	 */
	private void saveData() {
		InteractiveBabyActivity.needReFresh = true;
		customProgressDialog.show();
		babyGrade = txt_baby_class.getText().toString();
		babyNickName = txt_nickname.getText().toString();

		builder = new Device.Builder(this, deviceid);
		if (rcbBitmap != null) {
			EventHandlingPoolUtils.newInstance().execute(new UploadImageRunnable(getApplicationContext(), rcbBitmap, handler));
		} else {
			receipt = FilePreferenceStoreUtil.getInstance(this).getReceipt(ConstantParams.imagePrefix+deviceid);
			Log.e("receipt",receipt+" receipt ");	
			uploadDevInfo();
		}
	}
	/**
	 * Builds the device record from the builder plus the saved name, grade, birthday, receipt,
	 * admin, SIM code and QR code. The insert flag from message 5 and the handler go to the
	 * runnable, and handler codes 1 and 2 report its outcome.
	 */
	private void uploadDevInfo() {
		Device.Builder builder = this.builder.birthday(babyBirthday).nameOfKid(babyNickName)
				.grade(babyGrade).modeType(1)
				.receipt(receipt).admin(admin);
		DemoApplication.getInstance();
		Device device = builder.simCode(DemoApplication.simCode)
				.qrCode(qr_code).build();
		EventHandlingPoolUtils.newInstance().execute(
				new UploadDevInfoRunnable(getApplicationContext(), device,
						insert, handler));
	}

	/**
	 * Builds a confirmation whose send button sends TIME_FORMAT followed by the format, for
	 * example TIME_FORMAT:12. The format also goes as tf, which the send result uses to update the
	 * row.
	 */
	private void showPromptDialog(final String timeFormat) {
		final MessageAlertDialog dialog_Message = new MessageAlertDialog(this);
		dialog_Message.setTitle(R.string.hint);
		dialog_Message.setMessage("知步侠将调用手机短信功能发送指令，确定发送吗？");
		dialog_Message.setNegativeButton(R.string.cancel,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog_Message.dismiss();
					}
				});
		dialog_Message.setPositiveButton("发送", new OnClickListener() {
			@Override
			public void onClick(View v) {
				String msg = "TIME_FORMAT:" + timeFormat;
				sendCodeBySms(msg, timeFormat);
				dialog_Message.dismiss();
			}
		});
	}
	
	
	/**
	 * Looks up the caller's own entry: me names the key inside list, so
	 * {"me":"a","list":{"a":"x"}} returns x. It also sets primaryAccount for dowloadHeadIcon. If
	 * list is absent or parsing fails, the previous relation field is returned.
	 */
	private String parseJSON(String json){
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(json);
			String state = jsonObject.optString("state");
			Log.e("state ",state + " #####");
			JSONObject list = jsonObject.optJSONObject("list");
			String me = jsonObject.optString("me");
			primaryAccount = jsonObject.optString("primary");
			if(null != list){
				relation = list.optString(me);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return relation;
	}
	
	/**
	 * Pairs with registerReceiver in onCreate; the field bitmap is recycled only if it is set.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ToastUtil.cancelToast();
		if(bitmap !=null){
			bitmap.recycle();
		}
		unregisterReceiver(mSendSmsResultReceiver);
	}
	
	private TextView popuppwindow_cancel, popuppwindow_ok, popuppwindow_title;
	private CheckBox popuppwindow_radio1, popuppwindow_radio2;
	private ImageView popuppwindow_erweima, popuppwindow_watch;
	/**
	 * Bind mode popup. The two check boxes set bindType and highlight the matching picture, and
	 * each one clears the other box. OK starts the QR scanner with code 4 or the id entry screen
	 * with code 5, then closes the popup; with no mode chosen it only shows a toast.
	 */
	private void showPopuwindow2() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.dialog_bind_mode, null);
		popupWindow = new PopupWindow(popupView,LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(student_info_linearlayout,Gravity.CENTER , 0, 0); 
		popuppwindow_cancel = (TextView) popupView.findViewById(R.id.cancel);
		popuppwindow_ok = (TextView) popupView.findViewById(R.id.ok);
		popuppwindow_title = (TextView) popupView.findViewById(R.id.title);
		popuppwindow_radio1 = (CheckBox) popupView.findViewById(R.id.radio1);
		popuppwindow_radio2 = (CheckBox) popupView.findViewById(R.id.radio2);
		popuppwindow_erweima = (ImageView) popupView.findViewById(R.id.img_erweima);
		popuppwindow_watch = (ImageView) popupView.findViewById(R.id.img_watch);
		popuppwindow_title.setText("关联设备");
		popuppwindow_radio1.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					bindType = 1;
					popuppwindow_erweima.setSelected(true);
					popuppwindow_watch.setSelected(false);
				}else {
					bindType = 0;
					popuppwindow_erweima.setSelected(false);
					popuppwindow_watch.setSelected(false);
				}
				popuppwindow_radio2.setChecked(false);
			}
		});
		popuppwindow_radio2.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					bindType = 2;
					popuppwindow_watch.setSelected(true);
					popuppwindow_erweima.setSelected(false);
				}else {
					bindType = 0;
					popuppwindow_erweima.setSelected(false);
					popuppwindow_watch.setSelected(false);
				}
				popuppwindow_radio1.setChecked(false);
			}
		});
		popuppwindow_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		popuppwindow_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(bindType == 1){
					Intent intent = new Intent();
					intent.setClass(ManageBabyActivity.this, CaptureActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
					startActivityForResult(intent, 4);
					popupWindow.dismiss();
				}else if(bindType == 2){
					Intent intent = new Intent();
					intent.setClass(ManageBabyActivity.this, ActiveDeviceByIdActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
					startActivityForResult(intent, 5);
					popupWindow.dismiss();
				}else if(bindType == 0){
					ToastUtil.show(ManageBabyActivity.this, "请选择设备添加方式");
				}
			}
		});
	}
	/**
	 * Stores the bind inputs and sends request 4. A QR bind passes only the scan result, an id
	 * bind passes only the id and password, and the current bindType becomes followType.
	 */
	private void folloeDevice(String deviceid2, String devicePassword2,
			String resultString) {
		deviceId = deviceid2;
		devicePassword = devicePassword2;
		deviceQrcode = resultString;
		followType = bindType + "";
		deviceFollowUsecase();
	}
	
}
