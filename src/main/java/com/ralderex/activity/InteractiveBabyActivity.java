/*
 * Runs the parent-side chat timeline for one watch device: a RecyclerView over the shared list
 * beanList, filled from the local database, refreshed by a server poll every 20 seconds, and fed
 * by text, emoji and press-to-talk voice input. Background work (TimeLineDbTask,
 * TimeLineServerTask, SendMsgTask, UploadFileRunnable, DownLoadFnRTask, the database manager)
 * reports back through integer message codes on mHandler, which change beanList and notify the
 * adapter. Broadcasts handled by mReceiver add pushed entries, update read feedback, apply SMS
 * send and delivery results and insert chosen emoji. Recording goes touch listener, then handler
 * messages RECORD_START, RECORD_STOP and RECORD_SHOW, then upload; a ten-tick chronometer caps it
 * and an upward swipe discards it. Text goes over the network, or by SMS when the device check or
 * profile command 0 says so.
 */
package com.ralderex.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Chronometer;
import android.widget.Chronometer.OnChronometerTickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belratro.db.TimeLineDBManager;
import com.belratro.runnable.DownLoadFnRTask;
import com.belratro.runnable.SendMsgTask;
import com.belratro.runnable.UploadFileRunnable;
import com.example.push.DemoApplication;
import com.ralderex.adapter.InteractiveAdapter;
import com.ralderex.adapter.InteractiveAdapter.OnGetRecyclerPosition;
import com.ralderex.dialog.MessageAlertDialog;
import com.ralderex.model.TimeLineBeanModel;
import com.ralderex.task.TimeLineDbTask;
import com.ralderex.task.TimeLineServerTask;
import com.ralderex.utils.ConstantParams;
import com.ralderex.utils.EventHandlingPoolUtils;
import com.ralderex.utils.KeyBoardUtils;
import com.ralderex.utils.PidJudgeUtils;
import com.ralderex.utils.ProfileBean;
import com.ralderex.utils.SDcardTools;
import com.ralderex.utils.SharedConfigUtil;
import com.ralderex.utils.ToastUtil;
import com.ralderex.view.MySwipeRefreshLayout;
import com.renletor.kidwatchparents.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 宝贝互动页面（活动记录）
 * 
 */
@SuppressLint({ "HandlerLeak", "ClickableViewAccessibility", "Recycle" })
@TargetApi(10)
public class InteractiveBabyActivity extends FragmentActivity implements OnRefreshListener, OnClickListener,
		OnGetRecyclerPosition {

	// Put into every SMS bundle as "tag"; the send and delivery broadcasts are only applied here
	// when their tag equals this value.
	private static final String SMS_TAG = "interactive";
	// True on API 11 and later; the touch handling then reads the Y axis through getAxisValue
	// instead of getY.
	private boolean canUseNewApi;

	// 最多输入的次字数
	private int textLimit = 18;

	// Set from outside to force the next onResume to reload from the database; onResume clears it
	// as soon as that reload starts.
	public static boolean needReFresh;
	// True when onResume found a different device id than last time, which makes it reload the
	// list from the database.
	private boolean needReadDb;
	// Starts empty and takes the application's current device id in onResume; device-specific
	// state is reset whenever the two differ.
	private String currentDeviceId = "";

	// Delay in milliseconds between two server polls run by loopingRunable.
	private static int loopTime = 20 * 1000;

	// Profile of the shown device; profiCmd takes its command, and stays 1 when there is no
	// profile, so a value of 0 only comes from a profile and selects sending text by SMS.
	private ProfileBean currProfile;
	private int profiCmd;

	private RecyclerView rvInteractive;
	private InteractiveAdapter mAdapter;
	private ArrayList<TimeLineBeanModel> beanList;
	private MySwipeRefreshLayout mSwipeRefreshLayout;
	private TimeLineServerTask mTimeLineTask;
	// Guards looping() so only one chain of polling runnables is scheduled; the runnable or
	// onPause sets it back to false to end the chain.
	private boolean isLooping;
	// Debounce flag for handler case 12: while a delayed scan is pending, further case 12 messages
	// return at once.
	protected boolean isChangeProRunning;

	private EditText edit_input;
	private LinearLayout llLayoutInput;
	private TextView sendText;
	private TextView wordsPromise;
	private ImageView iv_back;
	private View layoutSend;
	private ImageView ivExpression;

	// Tracks whether the expression fragment is shown; every branch that hides or shows the
	// fragment also sets this flag and the icon, so the three stay in step.
	private boolean showExPress;

	private Fragment expFragment;
	private ImageView image_animspeek;

	private Chronometer timedown;

	// Event time in milliseconds of the ACTION_DOWN that started recording; ACTION_UP compares
	// against it for the 2000 ms minimum, and record_stop resets it to 0.
	private long mFlagTime = 0;
	// Y position of the last touch event while recording; record_Timer measures each move against
	// it and then replaces it.
	private float mFlagAxi = 0;
	// Ticks left before the chronometer ends the recording; set by initTimer and counted down once
	// per tick.
	private long timeLeftInS;

	private ImageView imageRecord;
	private View btn_press;

	// True from ACTION_DOWN to ACTION_UP on the record button; refresh, cleanList and onClick do
	// nothing while it is set so other input cannot interrupt a recording.
	public static boolean isTouch;

	private View layout_showVoice;
	private View layout_giveup;
	private TextView text_up2gu;

	private MediaRecorder mediaRecorder;
	private String fileAudioName;
	private String record_name;

	// True from the ACTION_DOWN that started a recording until it is stopped; repeated downs do
	// not start a second recorder while it is set.
	private boolean IstartRecord;
	// Message codes handled by mHandler; PAGECHANG is sent from onPause to mark an interrupted
	// recording as discarded.
	public final int RECORD_START = 1000;
	public final int RECORD_STOP = 1001;
	public final int RECORD_SHOW = 1002;
	public final int PAGECHANG = -100;

	private File dir;
	private View showRecord2User;

	private AnimationDrawable animaDrawble;

	// Whether the current recording is to be discarded when it stops; set by a press shorter than
	// 2000 ms, by an upward swipe or by PAGECHANG, and cleared by a downward swipe or the time
	// limit.
	private static boolean isGiveUp;

	// True while an SMS waits for its send result broadcast; the send button refuses new messages
	// meanwhile and both success and failure clear it.
	private boolean isSendSms;

	// List size the view last scrolled for; cases 11 and 44 compare it with the current size so
	// the list only jumps to the bottom when the count changed.
	private int currentListSize;

	private long firstTime;

	// 刷新时如果和服务器交互，关闭刷新指示器交给服务器交互完成后再关闭。
	private boolean isRefreshServer;

	// 返回时记录当前是否显示对话状态
	private boolean showProgress;
	// Created on first use and reused; showProgressDialog only replaces its message.
	private ProgressDialog mProgressDialog;

	// Set in onPause; the polling runnable checks it, ends the chain and clears it again so the
	// next looping() can start a new one.
	private boolean isActivityPause;

	// Builds the screen once: binds the input and recording views, sets the list to stack from the
	// bottom, gives the adapter this activity's handler, and registers the receiver that onDestroy
	// unregisters.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interactive_baby);
		// Decided once here and used by every touch event.
		canUseNewApi = Build.VERSION.SDK_INT >= 11;

		mSwipeRefreshLayout = (MySwipeRefreshLayout) findViewById(R.id.swipeRefresh_interactive);
		rvInteractive = (RecyclerView) findViewById(R.id.recycler_interactive);

		initViewOfRecor();
		// 配置刷新样式
		mSwipeRefreshLayout.setColorSchemeResources(R.color.blue_bright, R.color.green_light, R.color.orange_light,
				R.color.red_light);
		mSwipeRefreshLayout.setOnRefreshListener(this);

		LinearLayoutManager llm = new LinearLayoutManager(this);
		// 当内容填充时靠底层显示
		llm.setStackFromEnd(true);
		// Chronometer whose ticks drive the recording time limit set by initTimer.
		timedown = (Chronometer) findViewById(R.id.timedown);

		llm.setOrientation(LinearLayoutManager.VERTICAL);
		rvInteractive.setLayoutManager(llm);
		rvInteractive.setItemAnimator(new DefaultItemAnimator());
		// With stackFromEnd set above, new items appear at the bottom like a chat.
		rvInteractive.setHasFixedSize(true);

		// RecyclerView的适配器初始化
		beanList = new ArrayList<TimeLineBeanModel>();
		// The adapter receives mHandler so it can post messages that the handler switch below
		// handles, and this activity as position listener for currentNewShowPosition.
		mAdapter = new InteractiveAdapter(this);
		mAdapter.setOnGetRecyclerPosition(this);
		mAdapter.setHandler(mHandler);
		rvInteractive.setAdapter(mAdapter);
		// 设置广播接收
		IntentFilter filter = new IntentFilter();
		filter.addAction("recordMessage");
		filter.addAction("remote_monitor");
		filter.addAction("getImage");

		// 是否发送成功
		filter.addAction("action_msm_send");
		// 消息是否送达到设备
		filter.addAction("action_msm_delivered");
		// 刷新或者停止未完成录音
		filter.addAction("refresh_or_stop_record");
		filter.addAction("stop_record_progress");
		// Registered for every action that mReceiver branches on; it stays registered until
		// onDestroy.
		registerReceiver(mReceiver, filter);
	}

	// On each return to the screen: normalizes the stored user name, resets device-dependent state
	// when the watched device changed, reloads from the database when needed, then makes sure
	// polling runs.
	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences shared = new SharedConfigUtil(this).GetConfig();
		String usernames = shared.getString("UserI", null);
		// Stored user names are expected to carry the prefix; a name without it gets the prefix
		// added before it is used as the settings file prefix.
		if (!usernames.contains("zbx_")) {
			usernames = "zbx_" + usernames;
			shared.edit().putString("UserI", usernames);
		}
		getSharedPreferences(usernames + "system_setting", Context.MODE_PRIVATE);
		// 只要一回到这个页面就添加点击事件
		btn_press.setClickable(true);
		isActivityPause = false;

		String getDeviceId = DemoApplication.deviceId;

		// Same device as before means beanList already holds its timeline, so no database read is
		// needed unless needReFresh is set.
		if (currentDeviceId.equals(getDeviceId)) {
			needReadDb = false;
		} else {
			// New device: show the loading dialog, clear the draft text and the SMS-pending flag,
			// and switch back to text mode before reloading.
			showProgress = true;
			needReadDb = true;
			isSendSms = false;
			currentDeviceId = getDeviceId;
			hideRecordView();
			edit_input.getText().clear();
			// The watcher is removed before it is added again in one of the branches below, so it
			// is attached exactly once per device switch.
			edit_input.removeTextChangedListener(mTextWatcher);
			// 限制文字输入
			int support = DemoApplication.getInstance().getDeviceSupport(currentDeviceId);

			// Support level 2 or 3 allows 32 characters and also enables the voice button in
			// onClick; any other level allows 18. For example, level 3 gives the hint with 32.
			if (support == 3 || support == 2) {
				// 32个字
				textLimit = 32;
				edit_input.addTextChangedListener(mTextWatcher);
			} else {
				// 18个字
				hideRecordView();
				textLimit = 18;
				edit_input.addTextChangedListener(mTextWatcher);
			}
			edit_input.setHint("请最多输入" + textLimit + "个字符");
		}
		// The profile is fetched on every resume, not only on a device change, so a changed send
		// mode is picked up.
		currProfile = DemoApplication.getInstance().getProfile(currentDeviceId);
		// 当前页面的设备模型
		profiCmd = 1;
		if (currProfile != null) {
			profiCmd = currProfile.getCmd();
		}

		// The dialog is shown only after a device switch; a plain needReFresh reload runs
		// silently.
		if (needReadDb || needReFresh) {
			// 当列表重新加载时重置刷新标志
			needReFresh = false;
			// 读取数据时显示等待框
			if (showProgress) {
				showProgressDialog("加载中...");
				showProgress = false;
			}
			readDataFromDB();
		}

		// Polling starts here and is stopped in onPause.
		looping();
	}

	/**
	 * 重新读取数据库
	 */
	private void readDataFromDB() {
		// Resetting the size to 0 makes case 11 scroll to the bottom after the load, e.g. 15
		// loaded items give 0 != 15 and a scroll to position 14.
		currentListSize = 0;
		beanList.clear();
		mAdapter.cleanHeadIconMap();
		mAdapter.setDeviceId(currentDeviceId);
		// The adapter gets the same list object that the task fills, so once the handler notifies
		// it, it shows the loaded rows.
		mAdapter.setList(beanList);
		TimeLineDbTask lineDbTask = new TimeLineDbTask(getBaseContext(), mHandler);
		// The flag is true for this full reload and false for the swipe reload in onRefresh.
		lineDbTask.setList(beanList, true);
		lineDbTask.execute();
	}

	// Starts the poll chain only when none is running; the first server request goes out one
	// second later.
	public void looping() {
		if (!isLooping) {
			isLooping = true;
			mHandler.postDelayed(loopingRunable, 1000);
		}
	}

	// Each run starts a TimeLineServerTask over beanList and schedules itself again after
	// loopTime; results come back to mHandler.
	private Runnable loopingRunable = new Runnable() {

		@Override
		public void run() {
			// onPause also removes this runnable, but a run that still happens afterwards ends the
			// chain here and clears the flag so polling can restart after the next resume.
			if (isActivityPause) {
				Log.e("***********looping", "looping stop, activity pause|");
				isActivityPause = false;
				isLooping = false;
				return;
			}
			if (!isLooping) {
				Log.e("***********looping", "looping stop");
				return;
			}
			// While the adapter plays a recording, the chain ends without rescheduling; handler
			// case -10 calls looping() to start it again.
			if (mAdapter.isPlaying()) {
				// 如果当前正在播放录音,结束
				Log.e("***********looping", "mAdapter isPlaying record");
				isLooping = false;
			} else {
				Log.e("looping***********", "looping one time");
				mTimeLineTask = new TimeLineServerTask(getBaseContext(), beanList, mHandler);
				mTimeLineTask.execute();
				mHandler.postDelayed(this, loopTime);
			}
		}
	};

	// Ends an active recording as discarded, stops playback and stops the poll chain. PAGECHANG
	// and RECORD_STOP are queued while record_stop runs at once, so a queued RECORD_SHOW is
	// handled after PAGECHANG has cleared canrecord and then shows and uploads nothing.
	@Override
	protected void onPause() {
		super.onPause();
		try {
			mHandler.sendEmptyMessage(PAGECHANG);
			// Exceptions from ending the recording are dropped so the rest of onPause still runs.
			record_stop();
		} catch (Exception e) {
		}
		if (mAdapter.isPlaying()) {
			mAdapter.releaseRecord(false, true);
		}
		isLooping = false;
		isActivityPause = true;
		mHandler.removeCallbacks(loopingRunable);
		if (mTimeLineTask != null) {
			// Cancels a server request that may still be running so its result is not applied
			// while the screen is away.
			mTimeLineTask.cancel(true);
		}
	}

	// Unregisters the receiver from onCreate and drops every queued message and runnable of the
	// handler, including the poll runnable and a pending case 12 scan.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}

		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * 输入字数监听
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		// temp keeps the text object given to beforeTextChanged; afterTextChanged measures its
		// length.
		private int editEnd;
		private int editStart;
		private CharSequence temp;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			temp = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The selection is read before any deletion so the cut and the cursor reset below use
			// the position of the typed text.
			editStart = edit_input.getSelectionStart();
			editEnd = edit_input.getSelectionEnd();
			int length = temp.length();
			if (length != 0) {
				// Non-empty text is aligned to the top, empty text shows the hint centered.
				edit_input.setGravity(Gravity.TOP);
			} else {
				edit_input.setGravity(Gravity.CENTER_VERTICAL);
			}
			// 接近上限时提示剩余字数
			if (length >= textLimit - 8) {
				// The counter shows once the text is within 8 of the limit: with 18, a length of
				// 10 shows 8 left and a length of 9 hides it; with 32 it shows from 24.
				String str = "还剩" + (textLimit - length) + "字";
				wordsPromise.setVisibility(View.VISIBLE);
				wordsPromise.setText(str);
			} else {
				wordsPromise.setVisibility(View.GONE);
			}
			// Over the limit, the range from one before the selection start to the selection end
			// is cut, e.g. a cursor at 19 after typing the 19th character removes index 18; the
			// text is then set back and the cursor restored.
			if (length > textLimit) {
				ToastUtil.show(getBaseContext(), "输入的字数超过了限制");
				ToastUtil.reset();
				s.delete(editStart - 1, editEnd);
				int tempSelection = editStart;
				edit_input.setText(s);
				edit_input.setSelection(tempSelection);
			}
		}
	};

	// Registered in onCreate without a handler, so onReceive runs on the main thread, the same
	// thread as mHandler, and both can change beanList without overlap.
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.wtf("onReceive--inter", "action:" + action);
			// "addRecord" turns the extras of a pushed entry into a new row at the end of the
			// list; "changeFeedback" updates the read state of an existing row.
			if (action.equals("recordMessage")) {
				String how = intent.getStringExtra("how");
				if ("addRecord".equals(how)) {
					String fn = intent.getStringExtra("fn");
					String len = intent.getStringExtra("len");
					String ts = intent.getStringExtra("ts");
					String tk = intent.getStringExtra("tk");
					String cmd = intent.getStringExtra("cmd");
					TimeLineBeanModel bean = new TimeLineBeanModel();
					bean.setFn(fn);
					// An empty sender marks the entry as coming from the device; case 11 vibrates
					// when the last row has an empty or null sender.
					bean.setBy("");
					bean.setCmd(cmd);
					bean.setLen(len);
					bean.setToken(tk);
					bean.setSendFailer(false);
					bean.setText(TimeLineServerTask.getTextMsg(cmd));
					// The ts extra must be a decimal number string; Long.valueOf throws on
					// anything else.
					bean.setTs(Long.valueOf(ts));
					// Entries whose text equals the single-location command text are not added,
					// the same rule used by every place that appends to beanList.
					if (!bean.getText().toString().equals("启动单次定位")) {
						beanList.add(bean);
					}

					int size = beanList.size();
					currentListSize = size;
					int position = size - 1;
					mAdapter.notifyItemInserted(position);
					rvInteractive.scrollToPosition(position);
					MainTabActivity.setVoiceVibrator(getBaseContext());
				} else if ("changeFeedback".equals(how)) {
					String token = intent.getStringExtra("token");
					String feedback = intent.getStringExtra("feedback");
					if ("".equals(token) || token == null) {
						return;
					}
					int size = beanList.size();
					for (int i = size - 1; i >= 0; i--) {
						TimeLineBeanModel bean = beanList.get(i);
						String tk = bean.getToken();
						if (!"".equals(tk) && tk != null && tk.equals(token)) {
							bean.setIsRead(feedback);
							mAdapter.notifyItemChanged(i);
							return;
						}
					}
				}
			} else if (action.equals("remote_monitor")) {
				String tk = intent.getStringExtra("tk");
				String fn = intent.getStringExtra("fn");
				String ref = intent.getStringExtra("ref");

				int size = beanList.size();
				for (int i = size - 1; i >= 0; i--) {
					TimeLineBeanModel bean = beanList.get(i);
					String token = bean.getToken();
					if (token.equals(tk)) {
						// 刷新列表，对应token更新fn and ref and len字段
						bean.setFn(fn);
						bean.setRef(ref);
						bean.setLen("10");
						bean.setNeedProgress(false);
						TimeLineDBManager.getInstance(getBaseContext()).updateDownloadRcordMessage(currentDeviceId,
								bean);
						mAdapter.notifyDataSetChanged();
						return;
					}
				}
			} else if (action.equals("getImage")) {
				int drawableId = intent.getIntExtra("image", -1);
				String code = intent.getStringExtra("code");
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), drawableId);
				ImageSpan imageSpan = new ImageSpan(getApplicationContext(), bitmap);
				int selectionStart = edit_input.getSelectionStart();
				Editable editable = edit_input.getText();
				SpannableString spanString = new SpannableString(code);
				spanString.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				editable.insert(selectionStart, spanString);
			} else if (action.equals("action_msm_send") || action.equals("action_msm_delivered")) {
				Log.e("NewInteractiveBaby_MSM", "BroadCast_Action:" + action);
				boolean isAnHuiTel = PidJudgeUtils.isAnHuiTel(currentDeviceId);
				ProfileBean currProfile = DemoApplication.getInstance().getCurrProfile();
				int profi_cmd = 1;
				if (currProfile != null) {
					profi_cmd = currProfile.getCmd();
				}
				if (isAnHuiTel || profi_cmd == 0) {
					Bundle bundle = intent.getExtras();
					// 判断是否是本页面传过来的值
					String tag = bundle.getString("tag");
					if (SMS_TAG.equals(tag)) {
						// pos is the list index recorded when the SMS was sent, so it addresses
						// the row created for that message.
						int pos = bundle.getInt("pos");
						TimeLineBeanModel bean = beanList.get(pos);
						// RESULT_OK on the send action marks the row sent; on the delivery action
						// it sets the row's read text. Any other result code marks the row failed,
						// and both send outcomes clear isSendSms.
						switch (getResultCode()) {
						case Activity.RESULT_OK:
							// 短信发出状态
							if ("action_msm_send".equals(action)) {
								isSendSms = false;
								// 短信发送成功
								Log.wtf("sms_state", "**发送成功");
								ToastUtil.show(getBaseContext(), "信息发送成功");
								// success
								bean.setNeedProgress(false);
								bean.setSendFailer(false);
								TimeLineDBManager.getInstance(getBaseContext()).updateTextMessage(currentDeviceId,
										bean);
								mAdapter.notifyItemChanged(pos);
							} else {// 设备送达状态
								Log.wtf("sms_state", "**已送达");
								// 成功送达手表时，更新为已送达
								bean.setIsRead(getString(R.string.had_reached));
								TimeLineDBManager.getInstance(getBaseContext()).updateTextMessage(currentDeviceId,
										bean);
								mAdapter.notifyItemChanged(pos);
							}
							break;
						default:
							Log.wtf("sms_state", "****failer");
							// 短信发送失败
							isSendSms = false;
							ToastUtil.show(getBaseContext(), "信息发送失败");
							// failer
							bean.setNeedProgress(false);
							bean.setSendFailer(true);
							TimeLineDBManager.getInstance(getBaseContext()).updateTextMessage(currentDeviceId, bean);
							mAdapter.notifyItemChanged(pos);
							break;
						}
					}
				}
			} else if (action.equals("refresh_or_stop_record")) {
				mAdapter.releaseRecord(true, false);
			} else if (action.equals("stop_record_progress")) {
				int size = beanList.size();
				if (size == 0) {
					return;
				}
				for (int i = 0; i < size; i++) {
					TimeLineBeanModel bean = beanList.get(i);
					if (bean.isNeedProgress()) {
						bean.setNeedProgress(false);
					}
				}
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * 初始化聊天输入框及发送按钮
	 */
	private void initViewOfRecor() {
		// Creates the recording directory used by startAudio and canRec when it does not exist
		// yet.
		dir = new File(ConstantParams.recordPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		llLayoutInput = (LinearLayout) findViewById(R.id.ll_layout_input);
		edit_input = (EditText) findViewById(R.id.edit_input);
		ivExpression = (ImageView) findViewById(R.id.iv_expression);
		imageRecord = (ImageView) findViewById(R.id.imageRecord);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		// The expression fragment starts hidden, matching showExPress starting as false.
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		expFragment = fm.findFragmentById(R.id.fragment_expression);
		ft.hide(expFragment);
		ft.commit();
		layoutSend = findViewById(R.id.ll_layout_send);
		sendText = (TextView) findViewById(R.id.send_text);
		wordsPromise = (TextView) findViewById(R.id.tv_words_promise);
		// 录音时候
		btn_press = findViewById(R.id.btn_press);
		// Recording is driven by touch events on this button, not by clicks.
		btn_press.setOnTouchListener(onTouchListener);
		showRecord2User = findViewById(R.id.showRecord2User);
		layout_showVoice = findViewById(R.id.layout_showVoice);
		image_animspeek = (ImageView) findViewById(R.id.animspeek);

		layout_giveup = findViewById(R.id.layout_giveup);
		text_up2gu = (TextView) findViewById(R.id.text_up2gu);

		ivExpression.setOnClickListener(this);
		sendText.setOnClickListener(this);
		edit_input.setOnClickListener(this);
		imageRecord.setOnClickListener(this);
		iv_back.setOnClickListener(this);
	}

	// Switches to text mode: text icon off, record button hidden, input and send views shown; the
	// keyboard opens only when the input already holds non-blank text.
	private void hideRecordView() {
		imageRecord.setImageResource(R.drawable.icon_type_record_msg);
		btn_press.setVisibility(View.GONE);
		llLayoutInput.setVisibility(View.VISIBLE);
		layoutSend.setVisibility(View.VISIBLE);
		if (edit_input.getText().toString() != null && !"".equals(edit_input.getText().toString().trim())) {
			KeyBoardUtils.openKeybord(edit_input, this);
		}
	}

	@SuppressLint("InlinedApi")
	private void showRecordView() {
		if (canRec()) {
			imageRecord.setImageResource(R.drawable.icon_type_text_msg);
			KeyBoardUtils.closeKeybord(edit_input, this);
			llLayoutInput.setVisibility(View.GONE);
			layoutSend.setVisibility(View.GONE);
			btn_press.setVisibility(View.VISIBLE);
		} else {
			// 录音权限被限制
			final MessageAlertDialog dialog_Message = new MessageAlertDialog(this);
			dialog_Message.setTitle("录音权限被限制");
			dialog_Message.setMessage("无法录制,请在'权限管理'下开启录音权限");
			dialog_Message.setPositiveButton("知道了", new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog_Message.dismiss();
				}
			});
		}
	}

	/**
	 * 测试录音权限
	 * 
	 * @return
	 */
	private boolean canRec() {
		// Probes the microphone by preparing, starting and stopping an AMR recorder on a test
		// file; any exception while setting up or starting returns false, while a failing stop
		// only logs.
		boolean canrec = true;
		String testPath = ConstantParams.recordPath + "test";
		try {
			MediaRecorder mediaRecTest = new MediaRecorder();
			mediaRecTest.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecTest.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mediaRecTest.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mediaRecTest.setOutputFile(testPath);
			mediaRecTest.prepare();
			mediaRecTest.start();
			try {
				mediaRecTest.stop();
			} catch (Exception ee) {
				Log.d("1", "fail to stop");
			}
			mediaRecTest.release();
			try {
				File file = new File(testPath);
				// The test file is scheduled for deletion and not deleted at once.
				file.deleteOnExit();
			} catch (Exception ee) {
				Log.d("2", "fail to delete");
			}
		} catch (Exception e) {
			canrec = false;
			Log.d("3", "fail to start :" + e.toString());
		}
		return canrec;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.interactive_baby, menu);
		return true;
	}

	// Fetches from the server while showing the swipe spinner; isRefreshServer makes handler case
	// 10 keep the spinner for two more seconds.
	public void refresh(View v) {
		if (!isTouch) {

			isRefreshServer = true;
			mSwipeRefreshLayout.setRefreshing(true);
			mTimeLineTask = new TimeLineServerTask(this, beanList, mHandler);
			mTimeLineTask.execute();
		}
	}

	// Asks for confirmation, then stops playback and clears the device's stored timeline; the
	// database manager reports back through handler case -200 on success or -201 on failure, which
	// also close the dialog.
	public void cleanList(View v) {
		if (!isTouch) {
			if (beanList.size() == 0) {
				ToastUtil.show(getBaseContext(), "没有可清除的消息");
				return;
			}
			final MessageAlertDialog msgDia = new MessageAlertDialog(this);
			msgDia.setTitle(getString(R.string.comment));
			msgDia.setMessage(getString(R.string.comment_detail_delete_all_message));
			msgDia.setPositiveButton(getString(R.string.ok), new OnClickListener() {

				@Override
				public void onClick(View v) {
					showProgressDialog("清除中...");
					if (mAdapter.isPlaying()) {
						mAdapter.releaseRecord(true, true);
					}
					TimeLineDBManager.getInstance(getBaseContext()).clean(currentDeviceId, mHandler);
					msgDia.dismiss();
				}
			});
			msgDia.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

				@Override
				public void onClick(View v) {
					msgDia.dismiss();
				}
			});
		}
	}

	// Reuses one dialog; touching outside does not cancel it, so handler cases close it.
	private void showProgressDialog(String message) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			// 禁止点击外围取消dialog
			mProgressDialog.setCanceledOnTouchOutside(false);
		}
		mProgressDialog.setMessage(message);
		mProgressDialog.show();
	}

	private void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	// A swipe reloads from the database, not the server; handler cases 11, 43 and 44 stop the
	// spinner.
	@Override
	public void onRefresh() {
		TimeLineDbTask lineDbTask = new TimeLineDbTask(getBaseContext(), mHandler);
		lineDbTask.setList(beanList, false);
		lineDbTask.execute();
	}

	@Override
	public void onClick(View v) {
		// All clicks are ignored while the record button is pressed.
		if (!isTouch) {
			switch (v.getId()) {
			case R.id.iv_back: {
				finish();
			}
				break;

			// 切换按钮
			case R.id.imageRecord: {
				// Voice is only offered for support levels 2 and 3, the same levels that get the
				// 32-character limit.
				int deviceSupport = DemoApplication.getInstance().getDeviceSupport(currentDeviceId);
				if (deviceSupport == 2 || deviceSupport == 3) {
					// Going to voice mode first hides the expression panel so it does not stay
					// open above the record button.
					if (btn_press.isShown() == false && edit_input.isShown()) {
						if (showExPress) {
							showExPress = false;
							ivExpression.setImageResource(R.drawable.icon_expression_off);
							FragmentManager fragmentManager = getSupportFragmentManager();
							FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
							fragmentTransaction.hide(expFragment);
							fragmentTransaction.commit();
						}
						showRecordView();
					} else {
						hideRecordView();
					}
				} else {
					ToastUtil.show(getBaseContext(), "当前手表不支持语音功能");
				}
			}
				break;

			// Tapping the input closes an open expression panel so the keyboard has the space.
			case R.id.edit_input: {
				if (showExPress) {
					showExPress = false;
					ivExpression.setImageResource(R.drawable.icon_expression_off);
					FragmentManager fragmentManager = getSupportFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.hide(expFragment);
					fragmentTransaction.commit();
				}
			}
				break;

			case R.id.iv_expression: {
				// The keyboard is closed before the panel toggles so the two never show together.
				KeyBoardUtils.closeKeybord(edit_input, this);
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				if (showExPress) {
					showExPress = false;
					ivExpression.setImageResource(R.drawable.icon_expression_off);
					ft.hide(expFragment);
				} else {
					showExPress = true;
					ivExpression.setImageResource(R.drawable.icon_expression_on);
					ft.show(expFragment);
				}
				ft.commit();
			}
				break;

			// 发送文字消息
			case R.id.send_text:
				// A second text cannot be sent until the pending SMS has reported a result.
				if (isSendSms) {
					ToastUtil.show(getBaseContext(), "短信息正在发送中，请稍后");
					return;
				}
				sendTextMsg();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 点击发送,发送文字消息
	 */
	private void sendTextMsg() {
		// Rejects blank text and text with characters outside the allowed set, then sends by SMS
		// or network.
		Editable text = edit_input.getText();
		String sendTextMsg = text.toString().trim();
		if (sendTextMsg.length() == 0) {
			ToastUtil.show(getBaseContext(), "发送内容不能为空");
			return;
		}
		if (isCharIllegal(sendTextMsg)) {
			ToastUtil.show(getBaseContext(), "输入的文字包含非法字符");
			return;
		}

		// 判断如果是安徽电信，或者是短信，弹出提示框
		boolean isAnhui = PidJudgeUtils.isAnHuiTel(currentDeviceId);
		// SMS sending also asks for confirmation and only clears the text on confirm; network
		// sending clears it at once.
		if (isAnhui || profiCmd == 0) {
			// 短信服务形式
			sendMsgBySms(text, sendTextMsg);
		} else {
			sendMsgByNet(sendTextMsg);
			text.clear();
		}
	}

	// On confirm: clears the input, adds a row marked failed and in progress until the SMS
	// broadcast reports back, stores it in the database and sends the SMS carrying the row's
	// index.
	private void sendMsgBySms(final Editable text, final String textmsg) {
		final MessageAlertDialog adMsg = new MessageAlertDialog(this);
		adMsg.setTitle("提示");
		adMsg.setMessage("知步侠将以短信形式发送互动信息！");
		adMsg.setPositiveButton("确定", new OnClickListener() {
			@Override
			public void onClick(View v) {
				text.clear();
				// 本地显示
				String username = new SharedConfigUtil(getApplicationContext()).GetConfig().getString("UserI", null);
				TimeLineBeanModel bean = new TimeLineBeanModel();
				bean.setBy(username);
				bean.setText(convertToEmoj(getBaseContext(), textmsg));
				bean.setCmd("hello_lt");
				bean.setTs(System.currentTimeMillis() / 1000);
				// 设置默认发送失败,为了显示发送状态
				bean.setSendFailer(true);
				bean.setNeedProgress(true);
				// 默认的短信互动token为""，查看逻辑留意此处
				bean.setToken("");
				if (!bean.getText().toString().equals("启动单次定位")) {
					beanList.add(bean);
				}
				int size = beanList.size();
				currentListSize = size;
				int position = size - 1;
				mAdapter.notifyItemInserted(position);
				rvInteractive.scrollToPosition(position);
				// 更新数据库
				TimeLineDBManager.getInstance(getBaseContext()).insert(currentDeviceId, bean);
				sendMessageBySms(textmsg, false, position);

				adMsg.dismiss();
			}
		});
		adMsg.setNegativeButton("取消", new OnClickListener() {

			@Override
			public void onClick(View v) {
				adMsg.dismiss();
			}
		});
	}

	// Adds the message as a failed, in-progress row, stores it and starts SendMsgTask with the
	// row's index so the result can be applied to that row through mHandler.
	private void sendMsgByNet(String textmsg) {
		String username = new SharedConfigUtil(this).GetConfig().getString("UserI", null);
		TimeLineBeanModel bean = new TimeLineBeanModel();
		bean.setBy(username);
		bean.setText(convertToEmoj(getBaseContext(), textmsg));
		bean.setCmd("hello_lt");
		bean.setTs(System.currentTimeMillis() / 1000);
		// 设置默认发送失败,为了显示发送状态
		bean.setSendFailer(true);
		bean.setNeedProgress(true);
		if (!bean.getText().toString().equals("启动单次定位")) {
			beanList.add(bean);
		}
		int size = beanList.size();
		currentListSize = size;
		int position = size - 1;
		mAdapter.notifyItemInserted(position);
		rvInteractive.scrollToPosition(position);
		// 更新数据库并上传到服务器
		TimeLineDBManager.getInstance(getBaseContext()).insert(currentDeviceId, bean);
		// 发送
		SendMsgTask sendMsgTask = new SendMsgTask(getBaseContext(), mHandler);
		sendMsgTask.setMessageBean(bean, position);
		sendMsgTask.execute();
	}

	/**
	 * 以短信形式发送消息
	 * 
	 * @param msg
	 */
	private void sendMessageBySms(String msg, boolean isReSend, int pos) {
		// Marks an SMS as pending and packs tag, resend flag, text and list index into the bundle
		// the send and delivery broadcasts return.
		isSendSms = true;
		String currentSimCode = DemoApplication.simCode;
		Bundle bundle = new Bundle();
		// 用以识别是否是本页面发出的广播
		bundle.putString("tag", SMS_TAG);
		bundle.putBoolean("resend", isReSend);
		bundle.putString("msg", msg);
		bundle.putInt("pos", pos);
		try {
			PidJudgeUtils.sendMsmToWatch(this, currentSimCode, msg, bundle);
		} catch (IllegalArgumentException e) {
			currentSimCode = currProfile.getTel();
			if ("".equals(currentSimCode) || currentSimCode == null) {
				currentSimCode = currProfile.getTid();
			}
			DemoApplication.simCode = currentSimCode;
			PidJudgeUtils.sendMsmToWatch(this, currentSimCode, msg, bundle);
		}
	}

	// Back closes the screen, and the key is still passed to the default handling.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// 返回
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 正则表达式判断
	 */
	private boolean isCharIllegal(String text) {
		// Finds any run of characters outside the CJK range, ASCII word characters, the ten emoji
		// symbols of charList, ASCII punctuation and whitespace. For example "你好!" passes, but
		// "你好，" is rejected because the full-width comma is in none of these groups.
		Pattern pattern = Pattern
				.compile("[^\u4E00-\u9FA5\\w\u2615\u273f\u2665\u266b\u2708\u263b\u2605\u2600\u2614\u270c\\p{Punct}\\p{Space}]+");
		Matcher mat = pattern.matcher(text);
		return mat.find();
	}

	/**
	 * 以token标识存储token value
	 * 
	 * @param pid
	 * @param token
	 */
	public static void savePushTk(Context context, String pid, String token) {
		// Keeps the tokens of one day per device id in its own preferences file; when the stored
		// day differs from today's day of the month, or none is stored yet, the file is cleared
		// first. Example: stored day 14, today 15, so the file is emptied, then day 15 and the
		// token are written.
		int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		SharedPreferences share = context.getSharedPreferences("timline_tk_" + pid, Context.MODE_PRIVATE);
		int storeDay = share.getInt("day", -1);
		Editor edit = share.edit();
		if (storeDay == currentDay) {
			edit.putBoolean(token, true);
		} else {
			edit.clear();
			edit.putInt("day", currentDay);
			edit.putBoolean(token, true);
		}
		// commit writes synchronously, so isExistTk sees the token right after this returns.
		edit.commit();
	}

	/**
	 * 判断token是否存在
	 * 
	 * @param pid
	 * @param token
	 * @return
	 */
	public static boolean isExistTk(Context context, String pid, String token) {
		// True only for tokens saved by savePushTk; tokens stay until a save on a different day
		// clears the file.
		SharedPreferences share = context.getSharedPreferences("timline_tk_" + pid, Context.MODE_PRIVATE);
		boolean isContain = share.getBoolean(token, false);
		return isContain;
	}

	// Keys used by showInstalledAppDetails; the two package-name keys differ between API 8 and
	// earlier levels.
	private static final String SCHEME = "package";
	private static final String APP_PKG_NAME_21 = "com.android.settings.ApplicationPkgName";
	private static final String APP_PKG_NAME_22 = "pkg";
	private static final String APP_DETAILS_PACKAGE_NAME = "com.android.settings";
	private static final String APP_DETAILS_CLASS_NAME = "com.android.settings.InstalledAppDetails";

	/**
	 * 调用系统InstalledAppDetails界面显示已安装应用程序的详细信息。 对于Android 2.3
	 * (API 9)和更高版本，使用SDK提供的公共API
	 * android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS 。
	 * 
	 */
	public static void showInstalledAppDetails(Context context, String packageName) {
		// API 9 and later use the public details action with a package: URI; older levels open the
		// settings class directly, passing the package under the key their version expects.
		Intent intent = new Intent();
		final int apiLevel = Build.VERSION.SDK_INT;
		if (apiLevel >= 9) {
			// 2.3（ApiLevel 9）以上，使用SDK提供的接口
			intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			Uri uri = Uri.fromParts(SCHEME, packageName, null);
			intent.setData(uri);
		} else {
			// 2.3以下，使用非公开的接口
			// 2.2和2.1中，InstalledAppDetails使用的APP_PKG_NAME不同。
			final String appPkgName = (apiLevel == 8 ? APP_PKG_NAME_22 : APP_PKG_NAME_21);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName(APP_DETAILS_PACKAGE_NAME, APP_DETAILS_CLASS_NAME);
			intent.putExtra(appPkgName, packageName);
		}
		context.startActivity(intent);
	}

	// Parallel arrays: the symbol at index i is drawn with the drawable at the same index, so both
	// must keep the same length and order.
	private static String[] charList = new String[] { "☕", "✿", "♥", "♫", "✈", "☻", "★", "☀", "☔", "✌" };
	private static int[] drawableList = new int[] { R.drawable.emoj_coffee2615, R.drawable.emoj_flower273f,
			R.drawable.emoj_heart2665, R.drawable.emoj_music_266b, R.drawable.emoj_plane2708,
			R.drawable.emoj_smile263b, R.drawable.emoj_start2605, R.drawable.emoj_sun2600, R.drawable.emoj_umbra2614,
			R.drawable.emoj_ye270c };

	/**
	 * 互动消息显示表情
	 * 
	 * @param context
	 * @param text
	 * @return
	 */
	public static SpannableStringBuilder convertToEmoj(Context context, String text) {
		// Copies the text one UTF-16 unit at a time and puts an image span over every unit equal
		// to one of the ten symbols; null gives null.
		if (text == null) {
			return null;
		}
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		for (int pos = 0; pos < text.length(); pos++) {
			String temp = text.substring(pos, pos + 1);
			ssb.append(temp);
			for (int i = 0; i < charList.length; i++) {
				if (charList[i].equals(temp)) {
					Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableList[i]);
					ImageSpan imageSpan = new ImageSpan(context.getApplicationContext(), bitmap);
					ssb.setSpan(imageSpan, pos, pos + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		return ssb;
	}

	// Each tick counts down once; with a total of 10 the tenth tick reaches 0 and the next tick
	// ends the recording. A new listener replaces the previous one on every call.
	private void initTimer(long total) {
		timeLeftInS = total;
		timedown.setOnChronometerTickListener(new OnChronometerTickListener() {
			@Override
			public void onChronometerTick(Chronometer chronometer) {
				if (timeLeftInS <= 0) {
					ToastUtil.show(getApplicationContext(), "录音时间到");
					timedown.stop();
					// Reaching the limit keeps the recording even if the finger was in the discard
					// area.
					isGiveUp = false;
					record_stop();
					IstartRecord = false;
				} else {
					timeLeftInS -= 1;
				}
			}
		});
	}

	/**
	 * 录音监听
	 */
	private OnTouchListener onTouchListener = new OnTouchListener() {

		// ACTION_DOWN starts recording once and notes the time and Y position; ACTION_UP stops it
		// and discards presses shorter than 2000 ms. Every event while recording is passed to
		// record_Timer for the swipe gesture. Returning false still lets the clickable button
		// handle the events.
		@SuppressLint("NewApi")
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				isTouch = true;
				// Without external storage no recording starts and IstartRecord stays false.
				if (!SDcardTools.isHaveSDcard()) {
					ToastUtil.show(getApplicationContext(), R.string.nosdcard);
					return false;
				}
				if (IstartRecord == false) {
					IstartRecord = true;
					isGiveUp = false;
					if (canUseNewApi) {
						record_start(event.getEventTime(), event.getAxisValue(MotionEvent.AXIS_Y));
					} else {
						record_start(event.getEventTime(), event.getY());
					}
					initTimer(10);
					timedown.start();
				}

			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				isTouch = false;
				if (IstartRecord == true) {
					// Example: down at 5000 ms and up at 6500 ms gives 1500, below 2000, so the
					// recording is discarded.
					if (Math.round(event.getEventTime() - mFlagTime) < 2000) {
						isGiveUp = true;
						ToastUtil.show(getApplicationContext(), "录音时间太短");
					}
					timedown.stop();
					record_stop();
					IstartRecord = false;
				}
			}
			// On the down event this measures against the position just stored, a delta of 0, so
			// only later moves change the give-up state.
			if (IstartRecord) {
				if (canUseNewApi) {
					record_Timer(event.getAxisValue(MotionEvent.AXIS_Y));
				} else {
					record_Timer(event.getY());
				}
			}
			return false;
		}
	};

	/**
	 * 录音启动
	 */
	private void record_start(long time, float y) {
		// Only stores the gesture baseline and shows the overlay; the recorder itself is started
		// by the handler on RECORD_START.
		mFlagTime = time;
		mFlagAxi = y;
		showRecord2User.setVisibility(View.VISIBLE);
		mHandler.sendEmptyMessage(RECORD_START);
		return;

	}

	/**
	 * 录音停止
	 */
	private void record_stop() {
		// Queues RECORD_STOP before any RECORD_SHOW, so the recorder is stopped and released
		// before the file size is checked. A discarded recording is deleted while IstartRecord is
		// still true; callers clear it after this returns.
		Log.wtf("record_stop", "RECORD_STOP1");
		mHandler.sendEmptyMessage(RECORD_STOP);
		showRecord2User.setVisibility(View.GONE);
		mFlagTime = 0;
		if (isGiveUp) {
			dir.deleteOnExit();
			if (IstartRecord && record_name != null) {
				new File(record_name).delete();
			}
		} else {
			// 如果不是放弃状态则显示录音
			if (IstartRecord) {
				mHandler.sendEmptyMessage(RECORD_SHOW);
			}
		}
		// The overlay goes back to the normal hint for the next recording.
		showRecordVoice();
		mFlagAxi = 0;
		Log.wtf("record_stop", "RECORD_STOP2");
		return;

	}

	// Adds the just-recorded file as a voice row marked failed and in progress, stores it, and
	// uploads it on the shared pool with the row's index so the result reaches mHandler.
	private void showRecordList() {
		Log.e("record_stop", "isGiveUp:" + isGiveUp);
		String username = new SharedConfigUtil(this).GetConfig().getString("UserI", null);
		// The length is read from the finished file; it is an empty string when the file cannot be
		// opened as media.
		String len = getRecordLen(getBaseContext(), ConstantParams.recordPath + fileAudioName);
		TimeLineBeanModel bean = new TimeLineBeanModel();
		bean.setBy(username);
		bean.setCmd("voice");
		SpannableStringBuilder textMsg = TimeLineServerTask.getTextMsg(bean.getCmd());
		bean.setText(textMsg);
		bean.setFn(fileAudioName);
		bean.setLen(len);
		bean.setTs(System.currentTimeMillis() / 1000);

		bean.setSendFailer(true);
		bean.setNeedProgress(true);

		// 放到集合
		if (!bean.getText().toString().equals("启动单次定位")) {
			beanList.add(bean);
		}
		int size = beanList.size();
		currentListSize = beanList.size();
		int position = size - 1;
		mAdapter.notifyItemInserted(position);
		rvInteractive.scrollToPosition(position);

		// 更新数据库并上传到服务器
		TimeLineDBManager.getInstance(getBaseContext()).insert(currentDeviceId, bean);

		UploadFileRunnable audioRunnable = new UploadFileRunnable(getBaseContext(), mHandler);
		audioRunnable.setPrifixPath(ConstantParams.recordPath);
		audioRunnable.setParams(DemoApplication.deviceId, fileAudioName, "voice", "4");
		audioRunnable.setBean(bean, position);
		EventHandlingPoolUtils.newInstance().execute(audioRunnable);
		return;
	}

	/**
	 * 该方法获取当前音频时长,当失败时返回空字符串
	 * 
	 * @param context
	 * @param filePath
	 * @return
	 */
	public static String getRecordLen(Context context, String filePath) {
		// Rounds the duration down to whole seconds and adds one, e.g. 3400 ms gives 3 and then
		// "4", and 0 ms gives "1"; returns "" when no player can be created.
		MediaPlayer mp = MediaPlayer.create(context, Uri.parse(filePath));
		String recordLen;
		if (mp != null) {
			int duration = mp.getDuration() / 1000;
			recordLen = String.valueOf(duration + 1);
			mp.release();
		} else {
			recordLen = "";
		}
		return recordLen;
	}

	/**
	 * 开始录音
	 * 
	 * @return
	 */
	private boolean startAudio() {
		// Names the file after the current second and stores the full path in record_name for the
		// size check and deletion; any exception while setting up, preparing or starting returns
		// false.
		boolean canRecord = true;
		fileAudioName = "audio" + System.currentTimeMillis() / 1000;

		try {
			mediaRecorder = new MediaRecorder();
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			record_name = ConstantParams.recordPath + fileAudioName;
			mediaRecorder.setOutputFile(record_name);
			try {
				mediaRecorder.prepare();
				mediaRecorder.start();

			} catch (IllegalStateException e) {
				e.printStackTrace();
				canRecord = false;
			} catch (IOException e) {
				e.printStackTrace();
				canRecord = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			canRecord = false;
		}
		return canRecord;
	}

	/**
	 * 结束录音
	 */
	private void stopAudion() {
		// stop can throw for a very short recording; the exception is dropped, and the recorder is
		// released and cleared so a second call does nothing.
		if (mediaRecorder != null) {

			try {
				mediaRecorder.stop();
			} catch (Exception e) {
			}
			mediaRecorder.release();
			mediaRecorder = null;
		}

	}

	// Reads the size from available() on a fresh stream; a missing or unreadable file counts as 0.
	public long getFileSizes(File f) {
		long size = 0;
		if (f.exists()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(f);
				size = fis.available();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return size;
	}

	// Created on the main thread, so every case runs there in step with mReceiver. size is read
	// before the switch, which lets case -200 remove the rows that existed before the clear.
	private Handler mHandler = new Handler() {

		// Result of the last startAudio; PAGECHANG clears it, and RECORD_SHOW does nothing while
		// it is false.
		private boolean canrecord;

		@Override
		public void handleMessage(Message msg) {
			int size = beanList.size();
			switch (msg.what) {
			// 删除数据库失败
			case -201: {
				dismissProgressDialog();
				ToastUtil.show(getBaseContext(), "数据清除失败,请重试");
			}
				break;
			// Sent from onPause: marks the recording discarded and blocks a queued RECORD_SHOW.
			case PAGECHANG: {
				isGiveUp = true;
				canrecord = false;
			}
				break;
			// The animation is taken from the background just set, and it only runs when the
			// recorder actually started.
			case RECORD_START: {
				image_animspeek.setBackgroundResource(R.drawable.anim_speek);
				animaDrawble = (AnimationDrawable) image_animspeek.getBackground();
				canrecord = startAudio();
				if (canrecord) {
					animaDrawble.start();
				} else {
					ToastUtil.show(getBaseContext(), "录音失败");
				}
			}
				break;
			case RECORD_STOP: {
				Log.wtf("record_stop", "RECORD_STOP3");
				stopAudion();
				if (animaDrawble != null) {
					animaDrawble.stop();
				}
			}
				break;

			// A missing file or one of 100 bytes or less is treated as a blocked microphone and
			// produces the permission dialog instead of an upload.
			case RECORD_SHOW: {
				boolean canShOW = true;
				if (record_name == null) {
					canShOW = false;
				} else if (getFileSizes(new File(record_name)) <= 100) {
					canShOW = false;
				}
				if (canrecord) {
					if (canShOW) {
						// 显示录音列表，发送录音
						showRecordList();
					} else {
						final MessageAlertDialog dialog_Message = new MessageAlertDialog(InteractiveBabyActivity.this);
						dialog_Message.setTitle("录音权限被限制");
						dialog_Message.setMessage("无法录制,请在'权限管理'下开启录音权限");
						dialog_Message.setPositiveButton("知道了", new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog_Message.dismiss();
							}
						});
					}
				}
			}
				break;
			// Fn->R返回
			case 40:
			case 41:
			case 900:
			case 901: {
				mAdapter.notifyItemChangeState(msg.arg1);
			}
				break;

			// 删除数据库成功
			case -200: {
				currentListSize = 0;
				beanList.clear();
				mAdapter.notifyItemRangeRemoved(0, size);
				dismissProgressDialog();
			}
				break;

			// 重发文字消息
			case -12: {
				int position = msg.arg1;
				TimeLineBeanModel beanText = beanList.get(position);
				ProfileBean currProfile = DemoApplication.getInstance().getCurrProfile();
				int profi_cmd = 1;
				if (currProfile != null) {
					profi_cmd = currProfile.getCmd();
				}
				if (PidJudgeUtils.isAnHuiTel(currentDeviceId) || profi_cmd == 0) {
					// 进度条显示
					beanText.setNeedProgress(true);
					mAdapter.notifyItemChanged(position);
					sendMessageBySms(beanText.getText().toString(), true, position);
				} else {
					SendMsgTask sendMsgTask = new SendMsgTask(getBaseContext(), mHandler);
					sendMsgTask.setMessageBean(beanText, position);
					sendMsgTask.execute();
				}
			}
				break;
			// 重新上传录音
			case -11: {
				TimeLineBeanModel beanRecord = beanList.get(msg.arg1);
				UploadFileRunnable audioRunnable = new UploadFileRunnable(getBaseContext(), mHandler);
				audioRunnable.setPrifixPath(ConstantParams.recordPath);
				audioRunnable.setParams(DemoApplication.deviceId, beanRecord.getFn(), "voice", "4");
				audioRunnable.setBean(beanRecord, msg.arg1);
				EventHandlingPoolUtils.newInstance().execute(audioRunnable);
			}
				break;

			// 继续轮询
			case -10: {
				looping();
			}
				break;

			// 服务器数据返回
			case 10: {
				// 判断是由服务器发回的则要停止刷新帧动画
				dismissProgressDialog();
				if (mSwipeRefreshLayout.isRefreshing()) {
					if (isRefreshServer) {
						mHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								mSwipeRefreshLayout.setRefreshing(false);
								isRefreshServer = false;
							}
						}, 2000);
					} else {
						mSwipeRefreshLayout.setRefreshing(false);
					}
				}
				break;
			}

			// 数据库数据返回（关闭刷新帧动画）
			case 11: {
				dismissProgressDialog();
				if (mSwipeRefreshLayout.isRefreshing()) {
					mSwipeRefreshLayout.setRefreshing(false);
				}
				mAdapter.setList(beanList);
				if (size > 0) {
					String by = beanList.get(size - 1).getBy();
					if ("".equals(by) || by == null) {
						MainTabActivity.setVoiceVibrator(getBaseContext());
					}
				}
				if (currentListSize != size) {
					rvInteractive.scrollToPosition(size - 1);
					currentListSize = size;
				}
			}
				break;

			// After a 60-second delay, each row still in progress loses its indicator and gets its
			// own DownLoadFnRTask. Further case 12 messages within that minute are ignored, e.g.
			// three in a row lead to a single scan.
			case 12: {
				if (isChangeProRunning) {
					return;
				}
				isChangeProRunning = true;
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						boolean needNotify = false;
						for (int i = 0; i < beanList.size(); i++) {
							TimeLineBeanModel bean = beanList.get(i);
							if (bean.isNeedProgress()) {
								needNotify = true;
								bean.setNeedProgress(false);
								DownLoadFnRTask fnRTask = new DownLoadFnRTask(getBaseContext(), currentDeviceId, bean);
								fnRTask.setHandler(mHandler);
								fnRTask.execute();
							}
						}
						if (needNotify) {
							mAdapter.setList(beanList);
						}
						isChangeProRunning = false;
					}
				}, 60 * 1000);
			}

				break;

			// No older history: stops the spinner and says so.
			case 43: {
				if (mSwipeRefreshLayout.isRefreshing()) {
					mSwipeRefreshLayout.setRefreshing(false);
				}
				ToastUtil.show(getBaseContext(), "已经没有历史记录了");
			}
				break;

			// arg1 goes to the adapter as its position and obj must be a Boolean; only an
			// ascending load scrolls to the bottom, and only when the count changed.
			case 44: {
				if (mSwipeRefreshLayout.isRefreshing()) {
					mSwipeRefreshLayout.setRefreshing(false);
				}
				mAdapter.setcurrentPosition(msg.arg1);
				mAdapter.setList(beanList);
				boolean isAsc = (Boolean) msg.obj;
				if (isAsc) {
					if (currentListSize != size) {
						rvInteractive.scrollToPosition(size - 1);
					}
				}

				currentListSize = size;

			}
				break;
			// The batch download returned nothing: every progress indicator is turned off.
			case 70: {
				// 批量下载为空
				Log.e("DownLoadMultiFilesRunnable", "批量下载为空");
				ToastUtil.show(getBaseContext(), "录音文件获取失败");
				for (int i = 0; i < size; i++) {
					TimeLineBeanModel bean = beanList.get(i);
					if (bean.isNeedProgress()) {
						bean.setNeedProgress(false);
					}
				}
				mAdapter.setList(beanList);
			}
				break;
			// For voice-type rows whose length is "0", the length is read from the local file and
			// written back to the database; that read can give an empty string.
			case 71: {

				for (int i = 0; i < size; i++) {
					TimeLineBeanModel bean = beanList.get(i);
					String cmd = bean.getCmd();
					if ("hello_record".equals(cmd) || "sos_record".equals(cmd) || "voice".equals(cmd)
							|| "record".equals(cmd)) {
						String len = bean.getLen();
						if ("0".equals(len)) {
							len = getRecordLen(getBaseContext(), ConstantParams.recordPath + bean.getFn());
							bean.setLen(len);
							TimeLineDBManager.getInstance(getBaseContext()).updateUploadRcordMessage(currentDeviceId,
									bean);
						}
					}
				}
				mAdapter.setList(beanList);
			}
				break;

			// arg1 of -1 means a network error and 500 a server error; any other value shows an
			// empty toast text.
			case 201: {
				dismissProgressDialog();
				int arg = msg.arg1;
				// 网络异常 / 服务器异常
				String toastMsg = "";
				if (arg == -1) {
					toastMsg = "网络异常";
				}
				if (arg == 500) {
					toastMsg = "服务器异常";
				}
				ToastUtil.show(getBaseContext(), toastMsg);
			}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 展示录音相关提示消息
	 * 
	 * @param y
	 */
	private void record_Timer(float y) {
		// Compares each event with the previous one, not with the first touch; screen Y grows
		// downward. Example: previous 500 and now 488 gives -12, so the recording is marked
		// discarded; a move down of 12 or more undoes it, and smaller moves change nothing.
		float delta = y - mFlagAxi;
		mFlagAxi = y;
		if (delta <= -10) {
			isGiveUp = true;
			warnningGiveUp();
		} else if (delta >= 12) {
			isGiveUp = false;
			showRecordVoice();
		}
		return;
	}

	// Shows the discard warning in place of the voice animation.
	private void warnningGiveUp() {
		layout_showVoice.setVisibility(View.GONE);
		layout_giveup.setVisibility(View.VISIBLE);
		text_up2gu.setText(R.string.warnningfinishrecord);
		text_up2gu.setBackgroundColor(Color.RED);
		text_up2gu.setTextColor(Color.WHITE);

	}

	private void showRecordVoice() {
		layout_showVoice.setVisibility(View.VISIBLE);
		layout_giveup.setVisibility(View.GONE);
		text_up2gu.setText(R.string.warnningmovefigure);
		// Fully transparent background for the normal hint.
		text_up2gu.setBackgroundColor(Color.parseColor("#00ffffff"));
		text_up2gu.setTextColor(Color.WHITE);
	}

	/**
	 * 当前列表的最初显示位置，当第一个条目可见时才能刷新
	 */
	@Override
	public void currentNewShowPosition(int position) {
		// Pull-to-refresh is enabled only when the first row is the first one visible, so older
		// history is only requested from the top of the list.
		boolean canSwipe = false;
		if (position == 0) {
			canSwipe = true;
		}
		mSwipeRefreshLayout.setCanSwipe(canSwipe);
	}

}
