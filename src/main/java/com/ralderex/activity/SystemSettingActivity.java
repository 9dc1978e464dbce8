/*
 * Settings screen that shows the stored user name, offers logout and two offline-map screens, and
 * keeps three switches (trajectory line, vibration, sound) in a preferences file named after that
 * user. onCreate loads each switch from that file before registering the listener, so restoring
 * the saved state fires no callbacks. After that, every change goes through onCheckedChanged,
 * which writes the new value and runs the matching side effect. The trajectory switch is also
 * mirrored into a separate "drawline" file under a per-user key.
 */
package com.ralderex.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.push.DemoApplication;
import com.ralderex.slidr.Slidr;
import com.ralderex.utils.LogoutAccount;
import com.ralderex.utils.SharedConfigUtil;
import com.ralderex.utils.ToastUtil;
import com.ralderex.utils.VibratorUtil;
import com.ralderex.utils.VoiceUtil;
import com.ralderex.view.SwitchButton;
import com.zendatro.oauth.MiscUtil;
import com.zendatro.secrets.HttpUtils_2;
import com.renletor.kidwatchparents.R;

public class SystemSettingActivity extends Activity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private SwitchButton cbLock;
	private int requestCode1 = 9;

	private boolean mySetBoolean = true;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_more_setting1);

		Slidr.attach(this,0,0);

		SharedPreferences shared = new SharedConfigUtil(this).GetConfig();

		TextView tv_userName = (TextView) findViewById(R.id.tv_userName);
		// When "UserI" is absent the label keeps its layout text, and the string concatenation
		// below then puts the text "null" into the settings file name.
		String username = shared.getString("UserI", null);
		if (username != null) {
			tv_userName.setText(MiscUtil.getNumber(username));
			Log.e("username", username);
		}
		
		// The file name is built from the stored user name with the "zbx_" prefix that the alert
		// readers (MainTabActivity, InteractiveBabyActivity) add.
		sp = getSharedPreferences("zbx_"+username+"system_setting", MODE_PRIVATE);

		initTitleBar();

		// Logout is handed to LogoutAccount; the two map rows only open their screens.
		findViewById(R.id.systemsetting_cancel).setOnClickListener(this);
		findViewById(R.id.rl_offlineMap).setOnClickListener(this);
		findViewById(R.id.rl_downloadMap).setOnClickListener(this);

		SwitchButton cbTrajectory = (SwitchButton) findViewById(R.id.cb_trajectory);
		SwitchButton cbVibrate = (SwitchButton) findViewById(R.id.cb_vibrate);
		SwitchButton cbVoice = (SwitchButton) findViewById(R.id.cb_voice);

		// 得到本地存储信息开关状态
		boolean isTrajectory = sp.getBoolean("trajectory", true);
		// All three switches default to true, so a user with no saved settings starts with
		// trajectory, vibration and sound on.
		boolean isVibrate = sp.getBoolean("vibrate", true);
		boolean isVoice = sp.getBoolean("voice", true);
		sp.getBoolean("lock", false);

		cbTrajectory.setChecked(isTrajectory);
		cbVibrate.setChecked(isVibrate);
		cbVoice.setChecked(isVoice);

		// Listeners are attached only after setChecked, so loading saved states neither rewrites
		// the file nor plays the vibration and sound previews.
		cbTrajectory.setOnCheckedChangeListener(this);
		cbVibrate.setOnCheckedChangeListener(this);
		cbVoice.setOnCheckedChangeListener(this);

	}

	private void initTitleBar() {
		View titleBar = findViewById(R.id.titlebar_sys_setting);
		((TextView) titleBar.findViewById(R.id.titlebar_title)).setText("系统设置");
		ImageView ivBack = (ImageView) titleBar
				.findViewById(R.id.titlebar_back);
		ivBack.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_back:
			finish();
			break;

		case R.id.systemsetting_cancel:
			LogoutAccount.logoutAccount(this);
			break;

		case R.id.rl_offlineMap:
			startActivity(new Intent(this, OoutOfLineMapActivity.class));
			break;
		case R.id.rl_downloadMap:
			startActivity(new Intent(this, DownloadMapListActivity.class));
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// One editor per change; each key written matches the one onCreate reads, and commit
		// writes synchronously, while an unknown switch id commits an empty edit.
		SharedPreferences.Editor edit = sp.edit();
		switch (buttonView.getId()) {
		// 轨迹连线
		case R.id.cb_trajectory:
			edit.putBoolean("trajectory", isChecked);
			setTrajectory(isChecked);
			break;
		// 振动
		case R.id.cb_vibrate:
			edit.putBoolean("vibrate", isChecked);
			setVibrate(isChecked);
			break;
		// 声音
		case R.id.cb_voice:
			edit.putBoolean("voice", isChecked);
			setVoice(isChecked);
			break;
		default:
			break;
		}

		edit.commit();
	}

	/**
	 * Reads the user name again and stores the flag in the shared "drawline" file under the name
	 * plus "line", e.g. user "alice" gives key "aliceline" and a missing name gives "nullline".
	 */
	private void setTrajectory(boolean isChecked) {
		SharedConfigUtil config = new SharedConfigUtil(this);
		SharedPreferences shared = config.GetConfig();
		String username = shared.getString("UserI", null);

		SharedPreferences sp = getSharedPreferences("drawline", MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		if (isChecked) {
			openDrawLine(edit, username);
			ToastUtil.show(SystemSettingActivity.this, "轨迹连线已开启");
		} else {
			closeDrawLine(edit, username);
			ToastUtil.show(SystemSettingActivity.this, "轨迹连线已关闭");
		}
		edit.commit();
	}

	private void openDrawLine(SharedPreferences.Editor edit, String phoneNum) {
		edit.putBoolean(phoneNum + "line", true);
	}

	private void closeDrawLine(SharedPreferences.Editor edit, String phoneNum) {
		edit.putBoolean(phoneNum + "line", false);
	}

	private void setVibrate(boolean isChecked) {
		if (isChecked) {
			// Vibration and sound give feedback only when switched on; switching off only shows a
			// toast.
			long[] pattern = { 100, 200, 100, 200 };
			VibratorUtil.Vibrate(SystemSettingActivity.this, pattern, false);
			ToastUtil.show(SystemSettingActivity.this, "振动已开启");
		} else {
			ToastUtil.show(SystemSettingActivity.this, "振动已关闭");
		}
	}

	private void setVoice(boolean isChecked) {
		if (isChecked) {
			VoiceUtil.voice(SystemSettingActivity.this);
			ToastUtil.show(SystemSettingActivity.this, "声音已开启");
		} else {
			ToastUtil.show(SystemSettingActivity.this, "声音已关闭");
		}
	}

	/**
	 * For request code 9, result 19 copies the "setsec" extra (default false) into the lock
	 * switch, 18 copies "clearsec" (default true), and 20 flips its current state; other codes are
	 * ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == requestCode1) {
			boolean setsec;
			boolean clearsec;

			if (resultCode == 19) {
				setsec = data.getBooleanExtra("setsec", false);
				cbLock.setChecked(setsec);
				mySetBoolean = true;
			} else if (resultCode == 18) {
				clearsec = data.getBooleanExtra("clearsec", true);
				cbLock.setChecked(clearsec);
				mySetBoolean = true;
			} else if (resultCode == 20) {
				cbLock.setChecked(cbLock.isChecked() ? false : true);
				mySetBoolean = true;
			}
		}
	}
	/**
	 * 请求更新当前设备的区域
	 * @param view
	 */
	public void update_attend(View view) {
		// Public with a single View parameter, the signature Android calls from a layout's onClick
		// attribute; the device id is read from a static field on DemoApplication.
		HttpUtils_2 utils_ = HttpUtils_2.newInstance(getBaseContext());
		DemoApplication.getInstance();
		utils_.updateZone(DemoApplication.deviceId);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any toast still held by ToastUtil when this screen is destroyed.
		ToastUtil.cancelToast();
	}
}
