/*
 * Runs the app's main screen: two fragment tabs, a check for a newer app version, and a few
 * per-user setup steps. onCreate reads the stored parent name, student id and device id, sends the
 * installed version code to the server, and builds the tabs. The server's reply arrives in
 * onSuccess, which passes it to the handler; the handler asks UpdateInfoService whether an update
 * is needed and, if so, shows a dialog. Confirming the dialog downloads the APK on a background
 * thread and opens the installer only when the file's signatures equal the installed app's.
 * onResume reloads the stored ids and, for a logged-in parent, refreshes the static alert flags,
 * binds the push id and registers with DemoHXSDKHelper; onStop unregisters.
 */
package com.ralderex.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.example.push.DemoApplication;
import com.ralderex.fragment.HomeFragment;
import com.ralderex.fragment.MeFragment;
import com.ralderex.model.UpdateInfoModel;
import com.ralderex.url.Network;
import com.ralderex.url.UseCaseListener;
import com.ralderex.utils.AudioUtils;
import com.ralderex.utils.FilePreferenceStoreUtil;
import com.ralderex.utils.SharedConfigUtil;
import com.ralderex.utils.ToastUtil;
import com.ralderex.utils.UpdateInfoService;
import com.ralderex.utils.VibratorUtil;
import com.ralderex.utils.VoiceUtil;
import com.ralderex.zhiyuusecase.GetVersionCodeUsecase;
import com.zendatro.API.CSSResult;
import com.zendatro.secrets.HttpUtils_2;
import com.renletor.kidwatchparents.DemoHXSDKHelper;
import com.renletor.kidwatchparents.R;

import java.io.File;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class MainTabActivity extends FragmentActivity implements
	View.OnClickListener,UseCaseListener{
	/**
	 * Each index i becomes both the tab tag and the indicator text String.valueOf(i), so index 0
	 * is the Home tab and index 1 is the Me tab.
	 */
	private Class[] fragmentArray = {HomeFragment.class,MeFragment.class};
	 //选择到哪个页卡
	public static int currentTab = 0; 
	
	private FragmentTabHost mTabHost;
	private RadioButton mainTabHome;
	private RadioButton mainTabMe;
	private String parentName,deviceId;
	private int studentId;
	

	// 记录用户首次按下返回键的时间
	private long firstTime = 0;
	
	private ProgressDialog progressDialog;
	private GetVersionCodeUsecase getVersionCodeUsecase;
	
	private Network network;
	/**
	 * These are static so that setVoiceVibrator can be called without an instance. Both stay false
	 * until an onResume runs with a non-empty parentName.
	 */
	private static boolean isVibrate,isVoice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉Activity上面的标题栏
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_maintab);
		// Joining the application's activity list lets finishActivities, called on a double back
		// press, close this screen as well; onDestroy removes it again.
		DemoApplication.getInstance().activities.add(this);
		
		parentName = this.getSharedPreferences("key",
				Context.MODE_PRIVATE).getString("parentName", "");
		studentId = this.getSharedPreferences("studentId",
				Context.MODE_PRIVATE).getInt("studentId",0);
		deviceId = this.getSharedPreferences("deviceId",
				Context.MODE_PRIVATE).getString("deviceId", "");
		
		network = new Network();
		try {
			PackageManager pm = getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
			// The version code is sent as a string, and the reply comes back through onSuccess.
			getVersionCodeUsecase(packageInfo.versionCode + "");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		initView();

	}
	
	private void getVersionCodeUsecase(String code) {
		getVersionCodeUsecase = new GetVersionCodeUsecase(this, 0, code);
		// onSuccess parses the version data only for request id 0, so this id must match the check
		// there.
		getVersionCodeUsecase.setRequestId(0);
		network.send(getVersionCodeUsecase, 1);
		getVersionCodeUsecase.addListener(this);
	}

	
	private void initView() {
		
		mainTabHome = (RadioButton) this.findViewById(R.id.mainTabHome);
		mainTabMe = (RadioButton) this.findViewById(R.id.mainTabMe);
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must run before any addTab call; each tab's fragment is shown in the frag_maintab
		// container.
		mTabHost.setup(this, this.getSupportFragmentManager(),R.id.frag_maintab);
		
		int count = fragmentArray.length;	
		for(int i = 0; i < count; i++){	
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(String.valueOf(i)).setIndicator(String.valueOf(i));
	        mTabHost.addTab(tabSpec, fragmentArray[i], null);
		}
		
		mTabHost.setCurrentTab(0);
		currentTab = 0;
		
		mainTabHome.setOnClickListener(this);
		mainTabMe.setOnClickListener(this);
		
	}
	
	//震动和声音提醒
	public static void setVoiceVibrator(Context context){
		// The flags hold whatever the most recent onResume loaded from the per-user settings.
		if (isVoice) {
			VoiceUtil.voice(context);
		}
		if (isVibrate) {
			// Vibrator patterns alternate off and on times in milliseconds: wait 100, vibrate 200,
			// wait 100, vibrate 200.
			long[] pattern = {100, 200, 100, 200 };
			VibratorUtil.Vibrate(context, pattern, false);
		}
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// The values are read again on every resume so that changes made on other screens are
		// picked up.
		parentName = this.getSharedPreferences("key",
				Context.MODE_PRIVATE).getString("parentName", "");
		studentId = this.getSharedPreferences("studentId",
				Context.MODE_PRIVATE).getInt("studentId",0);
		deviceId = this.getSharedPreferences("deviceId",
				Context.MODE_PRIVATE).getString("deviceId", "");
		// Without a stored parent name, the settings load, push binding and helper registration
		// are all skipped, and only the radio buttons are synced.
		if (!parentName.equals("")) {
			SharedPreferences shared1 = new SharedConfigUtil(MainTabActivity.this)
					.GetConfig();
			String usernames = shared1.getString("UserI", null);
			// The prefix makes the settings file name take the form "zbx_" + user +
			// "system_setting", for example user "abc" reads "zbx_abcsystem_setting".
			if(!usernames.contains("zbx_")){
				usernames = "zbx_" + usernames;
				shared1.edit().putString("UserI", usernames);
			}
			
			SharedPreferences sp = getSharedPreferences(usernames + "system_setting", Context.MODE_PRIVATE);
			// Both default to true, so a user who has never saved settings gets both sound and
			// vibration.
			isVibrate = sp.getBoolean("vibrate", true);
			isVoice = sp.getBoolean("voice", true);

			
			
			// 推送绑定
			final String registrationID = JPushInterface
					.getRegistrationID(MainTabActivity.this.getBaseContext());

			HttpUtils_2.newInstance(MainTabActivity.this.getBaseContext())
					.newCSSApi();
			// The push binding request runs off the main thread. A non-null result stores the bind
			// flag as true, and null stores false.
			new Thread(new Runnable() {
				public void run() {
					Log.e("sendPushPara --", " excuting ");
					CSSResult<Integer, String> sendPushPara = HttpUtils_2
							.newInstance(MainTabActivity.this.getBaseContext())
							.sendPushPara(registrationID);
					if (sendPushPara != null) {
						FilePreferenceStoreUtil.getInstance(
								MainTabActivity.this.getBaseContext())
								.setBindPushBoolean(true);
					} else {
						FilePreferenceStoreUtil.getInstance(
								MainTabActivity.this.getBaseContext())
								.setBindPushBoolean(false);
					}
					if (sendPushPara != null) {
						Log.e("sendPushPara --"
								+ String.valueOf(sendPushPara.getStatus()),
								"sendPushPara_resp: " + sendPushPara.getResp());
					}
				}
			}).start();// 进行网络请求，保存userid

			
			
			DemoHXSDKHelper sdkHelper=(DemoHXSDKHelper) DemoHXSDKHelper.getInstance();
			// This pairs with popActivity in onStop. onStop pops even when this push was skipped
			// because no parent name was stored.
			sdkHelper.pushActivity(MainTabActivity.this);
			
		}
		
		// The radio buttons are set from the tab host's actual tab, since the tab may have changed
		// while the screen was away.
		if (mTabHost.getCurrentTab() == 0) {
			mainTabHome.setChecked(true);
			mainTabMe.setChecked(false);
			currentTab = 0; 
		} else if(mTabHost.getCurrentTab() == 1){
			
			mainTabHome.setChecked(false);
			mainTabMe.setChecked(true);
			// currentTab uses 3 for the Me tab and 0 for Home, not the tab index; onClick uses the
			// same mapping.
			currentTab = 3;	
		} 
		
	
	}
	
	@Override
	public void onStop(){
	    super.onStop();
	    DemoHXSDKHelper sdkHelper=(DemoHXSDKHelper) DemoHXSDKHelper.getInstance();
	    sdkHelper.popActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any receiver registered for the "window_close" action is told that this screen is being
		// destroyed.
		sendBroadcast(new Intent("window_close"));
		AudioUtils.newIntance().MediaplayerRelease();
		ToastUtil.cancelToast();
		DemoApplication.getInstance().activities.remove(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mainTabHome:
			// 第一个底部按钮
			mTabHost.setCurrentTab(0);
			mainTabHome.setChecked(true);
			mainTabMe.setChecked(false);
			currentTab = 0;
			break;
		case R.id.mainTabMe:
			// 第二个底部按钮
			mTabHost.setCurrentTab(1);
			mainTabHome.setChecked(false);
			mainTabMe.setChecked(true);
			currentTab = 3;
			break;
		} 
	}
	/**
	 * 监听按键事件，点两次返回退出程序
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			long secondTime = System.currentTimeMillis();
			// Example: with firstTime at 0, a press at 10000 ms gives a gap over 2000, so the
			// toast shows, firstTime becomes 10000 and the key is consumed. A second press at
			// 11500 gives a gap of 1500, so every tracked activity is finished and the event falls
			// through to super.
			if (secondTime - firstTime > 2000) { // 如果两次按键时间间隔大于2秒，则不退出
				ToastUtil.show(MainTabActivity.this,
						getString(R.string.press_again_to_quit_app));// 提示用户退出提示
				firstTime = secondTime;// 更新firstTime
				return true;
			} else { // 两次按键小于2秒时，退出应用
				DemoApplication.getInstance().finishActivities();
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onSuccess(String success, int requestId) {
		try {
			JSONObject _joResult = new JSONObject(success);
			if (requestId == 0) {
				// The reply must contain a data object with descrs, path, versionNo and size. If
				// any key is missing, a JSONException is caught and logged, and no dialog appears.
				JSONObject jsonObject = _joResult.getJSONObject("data");
				updateInfoModel = new UpdateInfoModel();
				updateInfoModel.setUpdateMsg(jsonObject.getString("descrs"));
				updateInfoModel.setUrl(jsonObject.getString("path"));
				updateInfoModel.setVersion(jsonObject.getString("versionNo"));
				updateInfoModel.setSize(jsonObject.getString("size"));
				// The dialog is built inside handleMessage, not here.
				handler.sendEmptyMessage(0);
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailed(String failed, int requestId) {

	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// what 0 means the version info is ready; what 1 means the download threw an exception
			// or the signature check failed.
			switch (msg.what) {
				case 0:
					updateInfoService = new UpdateInfoService(MainTabActivity.this, updateInfoModel);
					if (updateInfoService.isNeedUpdate()) {
						showUpdateDialog();
					}
					break;
				case 1:
					Toast.makeText(getApplicationContext(), "下载新版本失败", Toast.LENGTH_LONG).show();
					break;
			}
		}
	};
	
	private UpdateInfoService updateInfoService;
	private UpdateInfoModel updateInfoModel;
	
	private void showUpdateDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle("家校一掌通新的体验");
		builder.setMessage(updateInfoModel.getUpdateMsg());
		// 当点确定按钮时从服务器上下载新的apk然后安装
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// 如果有sd卡开始下载新版本
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					// 当手机有外接存储卡（sd卡）的时候
					downLoadApk();
				} else {
					Toast.makeText(MainTabActivity.this, "SD卡不可用，请插入SD卡",
							Toast.LENGTH_SHORT).show();
					return;
				}
			}

		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();

	}
	
	/**
	 * 下载新的apk
	 */
	protected void downLoadApk() {
		final ProgressDialog pd; // 进度条对话框
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		pd.show();
		new Thread() {
			@Override
			public void run() {
				try {
					File file = UpdateInfoService.getFileFromServer(
							updateInfoModel.getUrl(), pd,Integer.valueOf(updateInfoModel.getSize()));
					sleep(3000);
					// A file whose signatures differ from the installed app's is never installed;
					// it triggers the failure toast instead.
					if (hasMatchingSignature(file)) {
						installApk(file);
					} else {
						handler.sendEmptyMessage(1);
					}
					pd.dismiss(); // 结束掉进度条对话框
				} catch (Exception e) {
					pd.dismiss();
					handler.sendEmptyMessage(1);
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * Returns true only when the archive can be parsed, has at least one signature, and its
	 * signature array equals the installed app's element by element and in the same order. A null
	 * file, an unreadable archive or a missing own package all return false.
	 */
	private boolean hasMatchingSignature(File file) {
		if (file == null) {
			return false;
		}
		PackageManager pm = getPackageManager();
		PackageInfo archiveInfo = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
		if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo ownInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return ownInfo.signatures != null && Arrays.equals(ownInfo.signatures, archiveInfo.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	protected void installApk(File file) {
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		startActivity(intent);
	}
}
