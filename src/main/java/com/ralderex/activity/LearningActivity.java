/*
 * Parent-child English screen that hosts LearninglFragment and lets the user push words to the
 * watch. The title bar has two modes held in isPushEdit. The first push tap enters edit mode,
 * swapping back for cancel and asking the fragment to show its edit UI. A later tap calls
 * pushWordsToWatch. cancelPush returns to the normal mode. Push is only allowed when the current
 * device's support type is 2 or 3.
 */
package com.ralderex.activity;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.push.DemoApplication;
import com.ralderex.dialog.Message2AlertDialog;
import com.ralderex.fragment.LearninglFragment;
import com.ralderex.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renletor.kidwatchparents.R;

//亲子英语
public class LearningActivity extends FragmentActivity implements
		View.OnClickListener {

	/**
	 * True from the first accepted push tap until cancelPush. It decides whether a push tap enters
	 * edit mode or sends.
	 */
	private boolean isPushEdit;
	private TextView tvCancel;
	private TextView tvPush;
	private ImageView ivBack;
	private LearninglFragment learninglFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_learning);
		initTitleBar();
		FragmentManager fm = getSupportFragmentManager();
		// After recreation the fragment manager already holds the fragment, so it is reused
		// instead of a second copy being added to the same container.
		learninglFragment = (LearninglFragment) fm.findFragmentById(R.id.fl_fragment);
		if (learninglFragment == null) {
			FragmentTransaction ft = fm.beginTransaction();
			learninglFragment = new LearninglFragment();
			ft.add(R.id.fl_fragment, learninglFragment);
			ft.commit();
		}
	}

	private void initTitleBar() {
		tvCancel = (TextView) findViewById(R.id.titlebar_cancel);
		TextView tvTtile = (TextView) findViewById(R.id.titlebar_title);
		tvPush = (TextView) findViewById(R.id.titlebar_push);
		ivBack = (ImageView) findViewById(R.id.titlebar_back);
		tvTtile.setText("亲子英语");
		ivBack.setImageResource(R.drawable.icon_back);
		ivBack.setOnClickListener(this);
		tvCancel.setOnClickListener(this);
		tvPush.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE); 
		// Only the media stream volume is read, since that is the stream English audio plays on. A
		// value of 0 means muted.
		int currentVolume = audio.getStreamVolume (AudioManager.STREAM_MUSIC);
		if(currentVolume == 0)
		{
			final Message2AlertDialog dialog = new Message2AlertDialog(this);
			dialog.setTitle(R.string.hint);
			dialog.setMessage("检测到您的手机当前媒体音量为静音，建议提高音量以更好地和孩子一起学习英语！");
			dialog.setPositiveButton("我知道了", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.learning, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_cancel:
			cancelPush();
			break;

		case R.id.titlebar_back:
			finish();
			break;

		case R.id.titlebar_push:
			// 手表当前的设备
			int deviceSupport = DemoApplication.getInstance()
					.getDeviceSupport(DemoApplication.deviceId);
			// 只有类型 2 和 3 的手表支持推送
			if (deviceSupport == 2
					|| deviceSupport == 3) {
				// In edit mode a second tap sends the fragment's selection. Edit mode stays on
				// until cancel is pressed.
				if (isPushEdit) {
					learninglFragment.pushWordsToWatch();
				} else {
					isPushEdit = true;
					ivBack.setVisibility(View.GONE);
					tvCancel.setVisibility(View.VISIBLE);
					tvPush.setText("确定");
					learninglFragment.showEdit();
				}
			} else {
				ToastUtil.show(getBaseContext(), "当前手表不支持该功能");
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Undoes what the first push tap changed in the title bar and fragment. Resetting isPushEdit
	 * makes the next push tap enter edit mode again.
	 */
	public void cancelPush() {
		ivBack.setVisibility(View.VISIBLE);
		tvCancel.setVisibility(View.GONE);
		tvPush.setText("推送");
		isPushEdit = false;
		learninglFragment.hideEdit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The ImageLoader instance is shared, so this clears cached images for every screen, not
		// only this one.
		ImageLoader.getInstance().clearMemoryCache(); /**清空内存缓存*/
		// 取消toast
		ToastUtil.cancelToast();
	}
}
