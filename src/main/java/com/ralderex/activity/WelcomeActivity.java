/*
 * Shows the splash layout, plays a fade animation, and then opens either the first-run screen or
 * the main tabs. into reads the stored flags and starts the animation; when it ends,
 * leaveWelcomeAct schedules the switch unless stopThere is set. The host-check thread, the handler
 * and the animation listener share checkingHost, stopThere and animationEnd to decide which event
 * triggers leaving. The static isWelcomAtyFinished is cleared in onCreate and set in onDestroy, so
 * the thread can tell whether the screen is gone.
 */
package com.ralderex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.ralderex.utils.SharedConfigUtil;
import com.ralderex.utils.ToastUtil;
import com.ralderex.utils.UpdateStr;
import com.zendatro.API.CSSApi;
import com.zendatro.secrets.UpgradeManager;
import com.renletor.kidwatchparents.R;

import java.lang.ref.WeakReference;

@SuppressLint("HandlerLeak")
public class WelcomeActivity extends Activity {
	private boolean first;
	private Animation animation;
	private Context context;
	private View view;
	private boolean logoin = false;
	private String value;
	private SharedPreferences shared;
	private boolean checkExpireTime;
	private WeakReference<Context> bcontxt;
	/**
	 * Delay in milliseconds between deciding to leave and starting the next activity.
	 */
	private static int TIME = 40;
	protected java.lang.Process process;
	public static boolean isWelcomAtyFinished = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = View.inflate(this, R.layout.welcome, null);
		setContentView(view);
		isWelcomAtyFinished = false;
		context = this;
		shared = (new SharedConfigUtil(context)).GetConfig();
		into();// 动画结束后进入主界面
	}

	boolean checkingHost = true;
	boolean stopThere = false;
	boolean animationEnd = false;
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Message 0 keeps the screen here if it arrives before the animation ends. Message 2
			// leaves only once the host check has finished; until then it asks the user to wait.
			if (msg.what == 0 && !animationEnd) {
				stopThere = true;
			} else if (msg.what == 2) {
				if (!checkingHost) {
					leaveWelcomeAct();
				} else {
					ToastUtil.show(getApplicationContext(), "正在检测网络状况， 请稍后");
				}
			}
		};
	};

	/** 检查主机与端口的代理线程 */
	private void getHost$Ports() {
		new Thread(new Runnable() {
			public void run() {
				bcontxt = new WeakReference<Context>(getBaseContext());
				// Set before the check so that an animation ending during the check does not
				// leave. After a successful check the UI runnable leaves if the animation has
				// already ended and clears stopThere, so an animation ending later leaves on its
				// own. A failed check keeps stopThere set and only shows a toast.
				stopThere = true;
				if (bcontxt.get() != null) {
					checkExpireTime = CSSApi.checkHostports(bcontxt.get());
					checkingHost = false;
					if (!isWelcomAtyFinished) {
						runOnUiThread(new Runnable() {
							public void run() {
								if (checkExpireTime == true) {
									if (animationEnd == true) {
										leaveWelcomeAct();
									}
									stopThere = false;
								} else {
									if (bcontxt.get() != null) {
										Toast.makeText(bcontxt.get(),
												"网络出错， 请检查您的网络", Toast.LENGTH_SHORT)
												.show();
									}
								}
							}
						});
					}
				}
			}

		}).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	public void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
		// The handler is nulled after its queue is cleared, and the static flag set next stops the
		// host-check thread from posting UI work.
		handler = null;
		isWelcomAtyFinished = true;
		ToastUtil.cancelToast();
	}

	@SuppressWarnings("unused")
	private void updateMYAPP() {
		if (!isFinishing()) {
			UpgradeManager.autoUpgrade(this, UpdateStr.start().uri, handler);
		}
	}

	private void into() {
		// "First" defaults to true, so a missing preference leads to the first-run screen. The
		// login flag is stored per user under the saved "UserI" value plus "logoin", and it is
		// false when no user id is saved.
		first = shared.getBoolean("First", true);
		value = shared.getString("UserI", null);
		Log.e("WelcomeActivity", "value:" + value);
		if (value != null) {
			logoin = shared.getBoolean(value + "logoin", false);
		} else {
			logoin = false;
		}
		Log.e("WelcomeActivity", "logoin:" + logoin);
		animation = AnimationUtils.loadAnimation(this, R.anim.alpha);
		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				animationEnd = true;
				if (stopThere == false) {
					leaveWelcomeAct();
				}
			}
		});
		view.startAnimation(animation);
	}

	private void leaveWelcomeAct() {
		// A fresh main-thread Handler posts this runnable, so the handler cleanup in onDestroy
		// does not cancel it.
		new Handler().postDelayed(new Runnable() {
			private Intent intent;

			public void run() {
				// When first is true the next screen is SpanlishActivity, otherwise
				// MainTabActivity; finish keeps this screen off the back stack.
				if (first) {
					intent = new Intent(WelcomeActivity.this,
							SpanlishActivity.class);
				} else {
					intent = new Intent(WelcomeActivity.this,
							MainTabActivity.class);
				}
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
				finish();
			}
		}, TIME);
	}

}
