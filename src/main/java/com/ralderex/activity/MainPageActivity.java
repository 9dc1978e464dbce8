/*
 * Hosts the parent app's four-tab main screen and routes push notifications and in-app broadcasts
 * to the right tab. onCreate builds the tabs, starts a background thread that sends the push
 * registration ID, replaces each tab indicator's click handling and registers a receiver. The
 * launching intent, later intents from onNewIntent and "mainPage" broadcasts all pass through
 * initIntent, which stores a new device ID, shows red dots, switches tabs or forwards broadcasts.
 * An edit mode, switched by "takecaredaily" broadcasts, holds the user on tab 2 and remembers the
 * requested tab so a later "tab.change" broadcast can return to it. onResume reloads the per-user
 * sound and vibration flags that setVoiceVibrator reads.
 */
package com.ralderex.activity;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.example.push.DemoApplication;
import com.ralderex.dialog.MessageAlertDialog;
import com.ralderex.utils.AudioUtils;
import com.ralderex.utils.ConvertUtil;
import com.ralderex.utils.FilePreferenceStoreUtil;
import com.ralderex.utils.SharedConfigUtil;
import com.ralderex.utils.ToastUtil;
import com.ralderex.utils.VibratorUtil;
import com.ralderex.utils.VoiceUtil;
import com.ralderex.view.DeviceSize;
import com.ralderex.view.MessageWindow;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.zendatro.API.CSSResult;
import com.zendatro.secrets.HttpUtils_2;
import com.renletor.kidwatchparents.LocBean;
import com.renletor.kidwatchparents.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MainPageActivity extends TabActivity implements TabHost.OnTabChangeListener {
	private TabHost tabHost;
	/**
	 * Index of the tab last chosen through the indicator handlers or initIntent; it is static so
	 * other screens can read it, and it is not updated when the receiver or onTabChanged switch
	 * tabs.
	 */
	public static int currentTab = 0;
	/**
	 * True while the tab-2 screen reports edit mode through a "takecaredaily" broadcast; it blocks
	 * the tab-0 panel toggle and makes onTabChanged force tab 2.
	 */
	boolean isEdit;

	/**
	 * Counts clicks on the tab-0 indicator; its parity decides whether the panel is hidden or
	 * shown, and it is reset to 1 whenever the click comes from another tab.
	 */
	private int clickCount = 1;

	/**
	 * Both are cached on the first tab-0 click and reused, so the panel view is looked up only
	 * once.
	 */
	private ConstantlymonitorActivity currentActivity = null;
	private View view = null;
	/**
	 * Tag of the tab the user tried to open during edit mode; the "tab.change" handler switches to
	 * it.
	 */
	private String tabName;
	/**
	 * Maps each tab tag ("tab" plus its label) to its index, so tabName can be turned back into a
	 * tab number.
	 */
	private HashMap<String, Integer> tabNamesMap = new HashMap<String, Integer>();

	/**
	 * Loaded from per-user settings in onResume and read by setVoiceVibrator; both start false
	 * until then.
	 */
	private static boolean isVoice;
	private static boolean isVibrate;
	public static int viewHeight;

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_mainpage);
		// 沉浸式标题
		final SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.blue);

		DemoApplication.getInstance().activities.add(this);
		// Read on the main thread before the thread starts; final so the Runnable can capture it.
		final String registrationID = JPushInterface.getRegistrationID(getBaseContext());
		HttpUtils_2.newInstance(getBaseContext()).newCSSApi();
		// 注册推送ID
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.e("sendPushPara --", " excuting ");
				// The network call runs off the UI thread; a non-null result is taken as success
				// and stored as the push-bound flag, null as failure.
				CSSResult<Integer, String> sendPushPara = HttpUtils_2.newInstance(getBaseContext()).sendPushPara(registrationID);
				if (sendPushPara != null) {
					FilePreferenceStoreUtil.getInstance(getBaseContext()).setBindPushBoolean(true);
				} else {
					FilePreferenceStoreUtil.getInstance(getBaseContext()).setBindPushBoolean(false);
				}
				if (sendPushPara != null) {
					Log.e("sendPushPara --" + String.valueOf(sendPushPara.getStatus()), "sendPushPara_resp: " + sendPushPara.getResp());
				}
			}
		}).start();
		tabHost = getTabHost();
		tabHost.setOnTabChangedListener(this);

		// Builds the four tabs and fills indicator; initIntent and the click handlers below index
		// into indicator and the TabWidget children, so this must run first.
		setTabs();
		Log.wtf("MainPage", "onCreat");
		initIntent(getIntent());

		// 获取TabWidget,将实时路线的TabIndicator拦截
		getTabWidget().getChildAt(0).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// While InteractiveBabyActivity reports a touch in progress, clicks on all four
				// indicators are ignored.
				if (InteractiveBabyActivity.isTouch) {
					return;
				} else {
					clickCount++;
					// Clicking from another tab resets the count to 1 and switches back: coming
					// from tab 1 the count goes to 2, resets to 1 and the panel shows; the next
					// tab-0 click makes 2 and hides it; the one after makes 3 and shows it again.
					if (!getCurrentActivity().getClass().getName().contains("ConstantlymonitorActivity")) {
						clickCount = 1;
						Log.e("onClick", "onClick:" + getCurrentActivity().getClass().getName());
						tabHost.setCurrentTab(0);
					}
					// In edit mode the toggle is skipped, though the count still advances.
					if (!isEdit) {
						if (currentActivity == null) {
							currentActivity = (ConstantlymonitorActivity) getCurrentActivity();
						}
						if (view == null) {
							view = (View) currentActivity.findViewById(R.id.co);
						}
						if (clickCount % 2 == 0) {
							Log.e("1", "1");
							Animation animation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.close_lrl);
							view.setAnimation(animation);
							animation.start();
							view.setVisibility(View.GONE);
						}
						// Odd counts above 1 reopen the panel with the open animation; a count of
						// 1, a fresh arrival, shows it without animation.
						if (clickCount % 2 != 0 && clickCount != 1) {
							Log.e("2", "2");
							Animation animation2 = AnimationUtils.loadAnimation(getBaseContext(), R.anim.ope_lrl);
							view.setAnimation(animation2);
							animation2.start();
							view.setVisibility(View.VISIBLE);
						}
						if (clickCount == 1) {
							view.setVisibility(View.VISIBLE);
						}
						tabHost.setCurrentTab(0);
						currentTab = 0;
					}
				}
			}

		});
		// 获取TabWidget,将消息中心的TabIndicator拦截
		getTabWidget().getChildAt(2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (InteractiveBabyActivity.isTouch) {
					return;
				} else {
					// indicator.get(2) is the tab-2 indicator; its imageView2 is the new-message
					// dot.
					View view = indicator.get(2);
					Intent intent = new Intent();
					ImageView tv = (ImageView) view.findViewById(R.id.imageView2);
					// A visible dot means new messages, so the dot is cleared and the screen is
					// asked to fetch from the service; otherwise it is asked to reload from the
					// local database.
					if (tv.getVisibility() == View.VISIBLE) {
						tv.setVisibility(View.GONE);
						intent.setAction("refreshNewMessage");
						intent.putExtra("refresh", "getFromService");
						sendBroadcast(intent);// 这里发广播刷新消息中心的界面
					} else {
						intent.setAction("refreshNewMessage");
						intent.putExtra("refresh", "getFromDatabase");
						sendBroadcast(intent);// 这里发广播刷新消息中心的界面
					}
					tabHost.setCurrentTab(2);
					currentTab = 2;
				}

			}
		});
		// 获取TabWidget,将宝贝互动的TabIndicator拦截
		getTabWidget().getChildAt(1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (InteractiveBabyActivity.isTouch) {
					return;
				} else {
					ImageView tv = (ImageView) indicator.get(1).findViewById(R.id.imageView2);
					// 如果有新信息，发广播通知刷新
					Intent intent = new Intent();
					intent.setAction("com.NewInteractiveBaby.getFromDatabase");
					intent.putExtra("from", "mainPage");
					// When the new-item dot shows it is hidden, and this branch adds
					// "how"="onRefresh"; with no dot the request is "refresh". The broadcast goes
					// out before the tab switch.
					if (tv.getVisibility() == android.view.View.VISIBLE) {
						if ("ShowPoint".equals(intent.getStringExtra("NewInteractiveBaby"))) {
							tv.setVisibility(View.GONE);
						} else {
							// 下拉刷新
							tv.setVisibility(View.GONE);
							intent.putExtra("how", "onRefresh");
						}
					} else {
						// 点击标签栏刷新
						intent.putExtra("how", "refresh");
					}
					sendBroadcast(intent);// 这里发广播刷新互动宝贝界面
					// 再设置当前tab
					tabHost.setCurrentTab(1);
					currentTab = 1;
				}
			}
		});
		// 获取TabWidget,将更多设置的TabIndicator拦截
		getTabWidget().getChildAt(3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (InteractiveBabyActivity.isTouch) {
					return;
				} else {
					tabHost.setCurrentTab(3);
					currentTab = 3;
				}
			}
		});
		// 获取菜单高度
		View performanceView = findViewById(R.id.viewTabs);
		// Static so other screens can read the tab-bar height.
		viewHeight = DeviceSize.getViewHeight(performanceView);
		currentTab = 0;

		IntentFilter filter = new IntentFilter("mainPage");
		filter.addAction("mainPage");
		filter.addAction("takecaredaily");
		filter.addAction("tab.change");
		filter.addAction("message_center");
		// Unregistered in onDestroy; the receiver handles the four actions added above.
		registerReceiver(receiver, filter);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.wtf("MainPage", "onNewIntent");
		// Intents delivered to the running activity get the same handling as the launching one.
		initIntent(intent);
	}

	private void initIntent(Intent intent) {
		// 处理intent
		if (intent != null) {
			String deviceId = intent.getStringExtra("devid");
			Log.e("deviceid  ", "  " + deviceId);
			// A device ID carried by the intent becomes the current device for the stored
			// username, in file storage and in DemoApplication.
			if (deviceId != null && deviceId != DemoApplication.deviceId) {
				// 把新设备ID加入sp中
				String username = FilePreferenceStoreUtil.getInstance(getBaseContext()).getUsername();
				FilePreferenceStoreUtil.getInstance(getBaseContext()).storeCurrentDeviceId(username, deviceId);
				DemoApplication.deviceId = deviceId;
			}
			// A "NewInteractiveBaby"="ShowPoint" extra only lights the tab-1 dot and skips the
			// "to"/"how" routing.
			if ("ShowPoint".equals(intent.getStringExtra("NewInteractiveBaby"))) {// 判断是否有新信息
				ImageView tv = (ImageView) indicator.get(1).findViewById(R.id.imageView2);
				tv.setVisibility(View.VISIBLE);
			} else {
				String startToActivity = intent.getStringExtra("to");
				String how = intent.getStringExtra("how");
				String type = intent.getStringExtra("type");
				if (startToActivity == null) {
					Log.e("initIntnet", "intent为空");
				}
				if (startToActivity != null && how != null)
					Log.e("startToActivity", startToActivity + " " + how);
				// Routing by "to" and "how": "showPoint" lights a tab dot, "startActivity"
				// switches tab, and "constant" with "reflashactivity" switches to tab 0 and
				// forwards the LocBean as a "com.constant" broadcast.
				if ("messageCenter".equals(startToActivity)) {
					if ("showPoint".equals(how)) {// 判断消息中心是否有新信息
						ImageView tv = (ImageView) indicator.get(2).findViewById(R.id.imageView2);
						tv.setVisibility(View.VISIBLE);
					} else if ("startActivity".equals(how)) {
						Log.e("当前tab", "tab");
						tabHost.setCurrentTab(2);
						currentTab = 2;
					}
				} else if ("interactiveBaby".equals(startToActivity)) {
					if ("showPoint".equals(how)) {// 判断互动宝贝是否有新信息
						Log.e("", "showPoint");
						ImageView tv = (ImageView) indicator.get(1).findViewById(R.id.imageView2);
						tv.setVisibility(View.VISIBLE);
						// Record messages also open the playback window, and each interactive-baby
						// showPoint plays the sound or vibration the settings allow.
						if (type.equals("record")) {
							showMessageWindow(intent, tv);
						}
						setVoiceVibrator(this);
					} else if ("startActivity".equals(how)) {
						// Switches to tab 1 and asks it, with "how"="notification", to reload from
						// the database.
						tabHost.setCurrentTab(1);
						Intent intent1 = new Intent();
						intent1.setAction("com.NewInteractiveBaby.getFromDatabase");
						intent1.putExtra("from", "mainPage");
						intent1.putExtra("how", "notification");
						Log.e("", "startActivity");
						sendBroadcast(intent1);
						currentTab = 1;
					}
				} else if ("constant".equals(startToActivity)) {
					if ("reflashactivity".equals(how)) {
						tabHost.setCurrentTab(0);
						currentTab = 0;
						LocBean bean = (LocBean) intent.getSerializableExtra("bean");
						Log.e("mainpage", "constant" + bean);
						Intent reflash = new Intent();
						reflash.setAction("com.constant");
						reflash.putExtra("bean", bean);
						sendBroadcast(reflash);
					}
				}
			}
		}
	}

	private void showMessageWindow(Intent intent, ImageView point) {
		// Stops any playing audio and record animation before the new window takes over.
		AudioUtils.newIntance().MediaplayerRelease();
		MessageWindow.stopRecordAnim();
		MessageWindow msgWindow = new MessageWindow(this);
		String title = "";
		String time = "";
		String message = "";
		// The intent action chooses the window: "mainPage" builds a recording alert (style 0),
		// "message_center" a location message (style 1); any other action shows an empty title,
		// time and message.
		if (intent.getAction().equals("mainPage")) {
			msgWindow.setWindowStyle(0);
			String name = intent.getStringExtra("babyname");
			String ts = intent.getStringExtra("ts");
			String fn = intent.getStringExtra("fn");
			String tk = intent.getStringExtra("tk");
			String cmd = intent.getStringExtra("cmd");
			msgWindow.setRecordListenner(fn, tk, point);
			title = "录音提醒";
			// Here ts arrives as a string of seconds; when it is absent or empty the current time
			// in seconds is used, e.g. 1700000000000 ms becomes 1700000000.
			if (!"".equals(ts) && ts != null)
				time = ConvertUtil.convertToTime(Long.valueOf(ts));
			else {
				time = ConvertUtil.convertToTime(System.currentTimeMillis() / 1000);
			}
			// The message text already begins with the word this name would repeat, so that
			// default name is dropped.
			if ("宝贝".equals(name)) {
				name = "";
			}
			// cmd selects the text; "sos_record" also switches the window to its SOS look, and any
			// other cmd leaves the message empty.
			if ("hello_record".equals(cmd)) {
				message = "您的宝贝" + name + "发来一段最新录音。";
			} else if ("sos_record".equals(cmd)) {
				message = "您的宝贝" + name + "发来紧急求救录音。";
				msgWindow.showSOS();
			}

		} else if (intent.getAction().equals("message_center")) {
			String pMsgTitle = intent.getStringExtra("pMsgTitle");
			String des = intent.getStringExtra("des");
			// In this branch ts is a long extra defaulting to 0, as are the coordinates and
			// radius.
			long ts = intent.getLongExtra("ts", 0);
			double lat = intent.getDoubleExtra("latitude", 0);
			double lng = intent.getDoubleExtra("longitude", 0);
			int range = intent.getIntExtra("radius", 0);
			msgWindow.setWindowStyle(1);
			msgWindow.setLookClickListenner(lat, lng, range, ts, pMsgTitle, des);
			title = pMsgTitle;
			time = ConvertUtil.convertToTime(ts);
			message = des;
		}
		msgWindow.showMessageWindow(title, time, message);
	}

	/**
	 * Static so it can be called with any Context; it uses the flags loaded by the latest
	 * onResume.
	 */
	public static void setVoiceVibrator(Context context) {
		if (isVoice) {
			VoiceUtil.voice(context);
		}
		if (isVibrate) {
			long[] pattern = { 100, 200, 100, 200 };
			VibratorUtil.Vibrate(context, pattern, false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Tells any open message window to close and releases audio before the screen goes away.
		sendBroadcast(new Intent("window_close"));
		AudioUtils.newIntance().MediaplayerRelease();
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(receiver);
		ToastUtil.cancelToast();
		DemoApplication.getInstance().activities.remove(this);
	}

	private void setTabs() {

		// 为每一个Tab按钮设置图标、文字和内容
		addTab(getString(R.string.real_time_route), R.drawable.selector_message, ConstantlymonitorActivity.class);
		addTab(getString(R.string.baby_interaction), R.drawable.selector_interactive, InteractiveBabyActivity.class);
		addTab(getString(R.string.monitor_log), R.drawable.selector_constant, TakeCareDailyActivity.class);
		addTab(getString(R.string.more), R.drawable.selector_more, SystemSettingActivity.class);
		// Keys repeat the "tab" + label tags that addTab gives each spec, so the tag onTabChanged
		// stores matches them.
		tabNamesMap.put("tab" + getString(R.string.real_time_route), 0);
		tabNamesMap.put("tab" + getString(R.string.baby_interaction), 1);
		tabNamesMap.put("tab" + getString(R.string.monitor_log), 2);
		tabNamesMap.put("tab" + getString(R.string.more), 3);
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("mainPage")) {
				Log.wtf("MainPage", "BroadcastReceiver");
				initIntent(intent);
			}
			if (action.equals("takecaredaily")) {
				isEdit = intent.getBooleanExtra("isEdit", false);
			}
			if (action.equals("tab.change")) {
				int tabIndex = intent.getIntExtra("change", -1);
				// An explicit "change" index is used unless tab 0 is showing; otherwise (no index,
				// or on tab 0) it returns to the tab saved in tabName during edit mode, or does
				// nothing if none was saved.
				if (tabIndex != -1 && tabHost.getCurrentTab() != 0) {
					tabHost.setCurrentTab(tabIndex);
				} else {
					if (TextUtils.isEmpty(tabName)) {
						return;
					}
					tabIndex = tabNamesMap.get(tabName);
					tabHost.setCurrentTab(tabIndex);
				}
			}
			if (action.equals("message_center")) {
				showMessageWindow(intent, null);
			}
		}
	};

	/**
	 * Indicator views in tab order, filled by addTab, so index i holds the indicator of tab i.
	 */
	ArrayList<View> indicator = new ArrayList<View>();

	// 添加一个标签页
	private void addTab(String labelId, int drawableId, Class<?> c) {
		Intent intent = new Intent(this, c);
		// The tag is "tab" plus the label, matching the tabNamesMap keys.
		TabHost.TabSpec spec = tabHost.newTabSpec("tab" + labelId);

		// Inflated with the TabWidget as parent for layout params but not attached; TabHost
		// attaches it through the spec.
		View tabIndicator = LayoutInflater.from(this).inflate(R.layout.tabindicator, getTabWidget(), false);
		ImageView icon = (ImageView) tabIndicator.findViewById(R.id.imageView1);
		TextView title = (TextView) tabIndicator.findViewById(R.id.textView1);
		title.setText("" + labelId);
		icon.setImageResource(drawableId);
		spec.setIndicator(tabIndicator);
		spec.setContent(intent);
		indicator.add(tabIndicator);
		tabHost.addTab(spec);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("mainpage", "onResume");
		SharedPreferences res_sp = new SharedConfigUtil(this).GetConfig();
		String usernames = res_sp.getString("UserI", null);
		// Makes the stored username carry the "zbx_" prefix once and saves it back; the prefixed
		// name is what the settings file and the device lookup below use.
		if (usernames != null && !usernames.contains("zbx_")) {
			usernames = "zbx_" + usernames;
			res_sp.edit().putString("UserI", usernames).apply();
		}

		// Per-user settings file; both flags default to true when unset.
		SharedPreferences sp = getSharedPreferences(usernames + "system_setting", Context.MODE_PRIVATE);
		isVibrate = sp.getBoolean("vibrate", true);
		isVoice = sp.getBoolean("voice", true);

		// Reloads the current device and its SIM code for this user into DemoApplication on every
		// resume.
		String deviceid = FilePreferenceStoreUtil.getInstance(this).getCurrentDeviceId(usernames);
		DemoApplication.deviceId = deviceid;

		DemoApplication.simCode = FilePreferenceStoreUtil.getInstance(this).getCurrentDeviceSimCode(deviceid);
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.e("mainpage", "onStart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.e("mainpage", "onStop");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e("mainpage", "onPause");
	}

	@Override
	protected void onRestart() {
		Log.e("mainpage", "onRestart");
		super.onRestart();
	}

	@Override
	public void onTabChanged(String tabname) {
		// Outside edit mode tab changes pass through untouched. In edit mode a change to any other
		// tab is remembered in tabName and undone by switching back to tab 2; TabHost fires this
		// listener again for that switch, now with tab 2 current, which builds the exit-edit
		// confirmation.
		if (isEdit) {
			if (tabHost.getCurrentTab() != 2) {
				tabName = tabname;
				tabHost.setCurrentTab(2);
			} else {
				final MessageAlertDialog diaMsg = new MessageAlertDialog(this);
				diaMsg.setTitle("提示");
				diaMsg.setMessage("确定要退出编辑吗？");
				diaMsg.setCanceledOnTouchOutside(false);
				// Confirming broadcasts "cancel.edit"; cancelling only dismisses and leaves edit
				// mode on.
				diaMsg.setPositiveButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent("cancel.edit");
						sendBroadcast(intent);
						diaMsg.dismiss();
					}
				});
				diaMsg.setNegativeButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						diaMsg.dismiss();
					}
				});
			}
		}
	}
}
