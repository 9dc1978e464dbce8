/*
 * Lets the user enter a four-digit verification code to follow a device, and re-request that code
 * after a countdown. onCreate reads the intent extras first, because the click handlers built in
 * initView use those fields. Submitting runs SendVerifyNum in the background. A reply with state
 * "0" makes the device current through setDeviceid, closes the add-device screen and opens
 * BabyRelationShipActivity. The resend button calls follow_req either with the scanned code or
 * with the id/key pair. Its 120-second countdown is kept in the shared field currentTime.
 */
package com.ralderex.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belratro.runnable.GetProfileRunnable;
import com.example.push.DemoApplication;
import com.ralderex.slidr.Slidr;
import com.ralderex.utils.EventHandlingPoolUtils;
import com.ralderex.utils.FilePreferenceStoreUtil;
import com.ralderex.utils.ToastUtil;
import com.zendatro.API.CSSResult;
import com.zendatro.oauth.MiscUtil;
import com.zendatro.secrets.HttpUtils_2;
import com.renletor.kidwatchparents.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class InputVerifyNumberActivity extends Activity {

	/**
	 * Created anew on each valid submit and not cancelable. Every branch of
	 * SendVerifyNum.onPostExecute dismisses it, including the JSON failure path.
	 */
	private ProgressDialog mProgressDialog;
	private String mPid;
	private String mAkey;
	private String account;
	private TextView tv;
	private String verifyNum;
	private Button btn2;
	/**
	 * Seconds left on the resend countdown. Only the setResendButton runnable changes it: it
	 * counts down once per second and resets to 120 when it reaches 0.
	 */
	int currentTime = 120;
	private String qrCode;
	ArrayList<Fo_Lsper> foLsperList = new ArrayList<Fo_Lsper>();
	private String simCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newactivity_verification_code);
		initIntent();
		initTitle();
		initView();
		
		// 侧滑关闭页面
		Slidr.attach(this, 0, 0);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 取消toast
		ToastUtil.cancelToast();
	}

	private void initIntent() {
		// "id" and "ak" are only used when no "code" extra is present. "account" is sent with the
		// code check and passed on to the relationship page.
		mPid = getIntent().getStringExtra("id");
		mAkey = getIntent().getStringExtra("ak");
		account = getIntent().getStringExtra("account");
		qrCode = getIntent().getStringExtra("code");
		simCode = getIntent().getStringExtra("simcode");
		tv = (TextView) findViewById(R.id.textView2);
		tv.setText("请向管理员（" + MiscUtil.getNumber(account) + "）索取验证码：");

	}

	private void initView() {
		final EditText et = (EditText) findViewById(R.id.editText1);
		findViewById(R.id.button1).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						verifyNum = et.getText().toString().trim();
						// Surrounding spaces are dropped, so the text checked is the text sent.
						if (verifyNum.trim().length() == 4) {
							// The dialog cannot be cancelled, so the user cannot submit again
							// while a check is still running.
							mProgressDialog = new ProgressDialog(InputVerifyNumberActivity.this);
							mProgressDialog.setCancelable(false);
							mProgressDialog.setMessage("验证码确认中...");
							mProgressDialog.show();

							/**
							 * send the verify number
							 */
							new SendVerifyNum().execute();

						} else {
							ToastUtil.show(InputVerifyNumberActivity.this, "验证码必须为四位数！");
						}
					}
				});

		btn2 = (Button) findViewById(R.id.button2);
		// The countdown starts as soon as the screen opens, so resend stays disabled for the first
		// two minutes.
		setResendButton();
		
		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled so only one resend request runs at a time. onPostExecute enables it
				// again whatever the result, and on success setResendButton disables it again.
				btn2.setEnabled(false);
				new AsyncTask<String, Void, String>() {
					@Override
					protected String doInBackground(String... params) {
						String responseType = null;
						CSSResult<Integer, String> followApply;
						// A null or empty qrCode means the screen was not reached by scanning, so
						// the request is made with the device id and key instead.
						if ("".equals(qrCode) || qrCode == null) {
							followApply = HttpUtils_2.newInstance(InputVerifyNumberActivity.this)
									.follow_req(mPid, mAkey);
						} else {
							followApply = HttpUtils_2.newInstance(InputVerifyNumberActivity.this)
									.follow_req(qrCode);
						}
						Log.e("followApply ",followApply.getStatus() + "   " + followApply.getResp());
						// The reply is mapped to a tag: 200 with state "0" gives "ok", 200 with
						// another state gives "false", -1 gives "-1", 400 gives "400". Any other
						// status, or a JSON parse error, leaves null, which shows the generic
						// failure toast.
						if (followApply.getStatus() == 200) {
							String state;
							try {
								JSONObject json = new JSONObject(followApply.getResp());
								state = json.optString("state");
								if ("0".equals(state)) {
									responseType = "ok";
								} else {
									responseType = "false";
								}
							} catch (JSONException e1) {
								e1.printStackTrace();
							}

						} else if (followApply.getStatus() == -1) {
							responseType = "-1";
						} else if (followApply.getStatus() == 400) {
							responseType = "400";
						}
						return responseType;
					}

					@Override
					protected void onPostExecute(String result) {
						btn2.setEnabled(true);
						if ("ok".equals(result)) {
							// Restarts the countdown. This is safe here because the button is only
							// enabled once the previous countdown chain has ended.
							setResendButton();
							ToastUtil.show(getApplicationContext(), "点击重发成功");
						} else if ("false".equals(result)) {
						} else if ("-1".equals(result)) {
							Toast.makeText(getApplicationContext(),
									"网络链接错误请检查网络连接", Toast.LENGTH_SHORT)
									.show();
						} else if ("400".equals(result)) {
							ToastUtil.show(getApplicationContext(), "点击重发失败,请重试!");
						}else{
							ToastUtil.show(getApplicationContext(), "点击重发失败,请重试!");
						}
					}
				}.execute();
			}
		});
	}

	private void setResendButton() {
		btn2.setEnabled(false);
		// The runnable re-posts itself each second. Trace from 120: the first tick shows "120秒"
		// and leaves 119, and tick 120 shows "1秒" and leaves 0. Tick 121 then enables the button
		// and resets to 120. Two chains running together would both decrement the same counter.
		btn2.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (currentTime == 0) {
					btn2.setEnabled(true);
					currentTime = 120;
					btn2.setText("重新获取");
				} else {
					btn2.setText(currentTime + "秒");
					btn2.postDelayed(this, 1000);
					currentTime--;
				}
			}
		}, 1000);
	}

	class SendVerifyNum extends AsyncTask<String, Void, String> {
		String code;

		@Override
		protected String doInBackground(String... params) {
			// A status of 200 returns the raw body for JSON parsing, -1 returns "-1", and every
			// other status collapses to "400".
			CSSResult<Integer, String> check_val_code = HttpUtils_2.newInstance(getApplicationContext())
					.check_val_code(mPid, account, verifyNum);
			if(check_val_code.getStatus()==200)
			{
				return check_val_code.getResp();
			}else if(check_val_code.getStatus()==-1)
			{
				return "-1";
			}
			return "400";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if("-1".equals(result))
			{
				Toast.makeText(getApplicationContext(), "网络链接错误请检查网络连接", Toast.LENGTH_SHORT).show();
				mProgressDialog.dismiss();
			}else if("400".equals(result))
			{
				Toast.makeText(getApplicationContext(), "发送验证码失败，请重新发送", Toast.LENGTH_SHORT).show();
				mProgressDialog.dismiss();
			}else
			{
				// States "0" and "5" get their own handling; any other reply dismisses the
				// progress dialog with a failure message.
				String state;
				try {
					JSONObject json = new JSONObject(result);
					state = json.optString("state");
					if ("0".equals(state)) {
						// 验证码正确，切换到该设备并进入关系设置页
						if (mPid != null) {

							// Skipped when the "id" extra was absent. The follow still counts as
							// successful and navigation continues.
							setDeviceid(mPid);
						}
						ToastUtil.show(InputVerifyNumberActivity.this, "关注成功");
						HttpUtils_2.newInstance(getBaseContext()).deviceList();
						// The add-device screen, if still open, is closed through its static instance
						// before the relationship page opens.
						if (StartAddNewDeviceActivity.instance != null)
							StartAddNewDeviceActivity.instance.finish();
						mProgressDialog.dismiss();

						// "hadBond" marks that the device is already followed, and simcode and
						// account are passed along unchanged. finish() takes this screen off the
						// back stack.
						Intent intent = new Intent(InputVerifyNumberActivity.this,BabyRelationShipActivity.class);
						intent.putExtra("simcode", simCode);
						intent.putExtra("hadBond", "hadBond");
						intent.putExtra("account", account);
						startActivity(intent);
						finish();
					}else if ("5".equals(state)) {
						ToastUtil.show(InputVerifyNumberActivity.this, "验证码输入错误");
						mProgressDialog.dismiss();
					} else {
						Toast.makeText(getApplicationContext(), "发送验证码失败，请重新发送", Toast.LENGTH_SHORT).show();
						mProgressDialog.dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "发送验证码失败，请重新发送", Toast.LENGTH_SHORT).show();
					mProgressDialog.dismiss();
				}
			}

		}
	}

	/**
	 * Makes the device current in three places: the static DemoApplication.deviceId, the
	 * preference store keyed by the stored username, and a profile fetch run on the event pool.
	 */
	private void setDeviceid(String deviceid) {
		DemoApplication.deviceId = deviceid;
		Log.e("DemoApplication.getInstance().deviceId ", "id " + DemoApplication.deviceId);
		
		String username = FilePreferenceStoreUtil.getInstance(getBaseContext()).getUsername();
		FilePreferenceStoreUtil.getInstance(getBaseContext()).storeCurrentDeviceId(username, deviceid);
		GetProfileRunnable mGetProfileRunnable = new GetProfileRunnable(getBaseContext(),deviceid);
		EventHandlingPoolUtils.newInstance().execute(mGetProfileRunnable);
	}
	/**
	 * A parcelable device entry. writeToParcel and the Parcel constructor must keep the same field
	 * order (deviceID, alias, by), or the fields will be read into the wrong slots.
	 */
	public static class Fo_Lsper implements Parcelable {
		String deviceID;
		String alias;
		String by;

		public Fo_Lsper(String deviceID, String alias, String by) {
			super();
			this.deviceID = deviceID;
			this.alias = alias;
			this.by = by;
		}

		private Fo_Lsper(Parcel in) {
			deviceID = in.readString();
			alias = in.readString();
			by = in.readString();
		}

		public static final Parcelable.Creator<Fo_Lsper> CREATOR = new Parcelable.Creator<Fo_Lsper>() {
			@Override
			public Fo_Lsper createFromParcel(Parcel in) {
				return new Fo_Lsper(in);
			}

			@Override
			public Fo_Lsper[] newArray(int size) {
				return new Fo_Lsper[size];
			}
		};

		@Override
		public String toString() {
			return "Fo_Lsper [deviceID=" + deviceID + ", alias=" + alias
					+ ", by=" + by + "]";
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(deviceID);
			dest.writeString(alias);
			dest.writeString(by);
		}
	}

	private void initTitle()
	{
		((TextView)findViewById(R.id.titlebar_title)).setText("验证码输入");
	}
}
