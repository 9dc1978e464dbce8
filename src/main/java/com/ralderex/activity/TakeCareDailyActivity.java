/*
 * Hosts two swipeable pages, a remote-care list and a message-center list, under a pair of tab
 * buttons, and adds an edit mode for selecting and deleting items on the current page. Tab clicks
 * and page-change callbacks keep checkedId in step with the visible page. Every edit, delete and
 * select-all action switches on checkedId to choose which fragment in fragmentList to call.
 * Entering edit mode locks paging, swaps the toolbar buttons with animations and broadcasts
 * "takecaredaily" with isEdit true; setAllCheckDefault or a "cancel.edit" broadcast reverses this.
 */
package com.ralderex.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.example.push.DemoApplication;
import com.ralderex.fragment.MessageCenterFragment;
import com.ralderex.fragment.RemoteCareFragment;
import com.ralderex.utils.SharedConfigUtil;
import com.ralderex.utils.ToastUtil;
import com.ralderex.view.CustomViewPager;
import com.nineoldandroids.view.ViewHelper;
import com.renletor.kidwatchparents.R;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class TakeCareDailyActivity extends FragmentActivity implements
		OnPageChangeListener, OnClickListener {
	/**
	 * Page indexes match the order in which onCreate adds fragments to fragmentList, so 0 is the
	 * remote-care page and 1 the message-center page.
	 */
	private static final int PAGE_REMOTE_CARE = 0;
	private static final int PAGE_MESSAGE_CENTER = 1;
	private ImageView ibBack;
	private LinearLayout mRadioGroup;
	private RadioButton rbRemoteCare;
	private RadioButton rbMessageCenter;
	/**
	 * Resource id of the selected tab, starting on remote care to match page 0; if it held any
	 * other id, the edit, delete and select-all switches would do nothing.
	 */
	protected int checkedId = R.id.rb_remote_care;
	private Button btnEdit, btnDel;
	private CustomViewPager mViewPager;
	/**
	 * Holds the two fragments created once in onCreate; the adapter serves these same instances,
	 * and the casts elsewhere rely on index 0 being RemoteCareFragment and index 1
	 * MessageCenterFragment.
	 */
	private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
	private CheckBox allCheck;
	/**
	 * Created when edit mode is first entered, then reused to broadcast isEdit false when edit
	 * mode ends.
	 */
	private Intent intentBro;
	/**
	 * True while the pager is dragging or settling; the edit button ignores clicks while it is
	 * set.
	 */
	private boolean isPagerScroll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_take_care_daily);
		DemoApplication.getInstance().activities.add(this);
		Fragment fragmentRemoteCare = new RemoteCareFragment();
		Fragment fragmentMessageCenter = new MessageCenterFragment();
		fragmentList.add(fragmentRemoteCare);
		fragmentList.add(fragmentMessageCenter);
		mViewPager = (CustomViewPager) findViewById(R.id.viewPager);
		FragmentManager fm = getSupportFragmentManager();
		PagerAdapter fAdapter = new PagerAdapter(fm);
		mViewPager.setAdapter(fAdapter);
		mViewPager.setPageTransformer(true,new AccordionTransformer());
		// Page changes report back to this activity so the tab buttons, checkedId and
		// isPagerScroll follow swipes as well as clicks.
		mViewPager.setOnPageChangeListener(this);
		initView();
		IntentFilter filter = new IntentFilter();
		filter.addAction("cancel.edit");
		filter.addAction("shielding.edit");
		filter.addAction("refresh_or_stop_record");
		// Registered after initView has found the views, because the receiver touches mRadioGroup,
		// btnDel and the pager. It is unregistered in onDestroy.
		registerReceiver(receiver, filter);
	}

	private void initView() {
		// 滑动模块
		mRadioGroup = (LinearLayout) findViewById(R.id.radioGroup1);
		rbRemoteCare = (RadioButton) findViewById(R.id.rb_remote_care);
		rbMessageCenter = (RadioButton) findViewById(R.id.rb_message_center);

		// 按钮
		ibBack = (ImageView) findViewById(R.id.ib_back);
		btnEdit = (Button) findViewById(R.id.btn_edit);
		btnDel = (Button) findViewById(R.id.btn_del);
		allCheck = (CheckBox) findViewById(R.id.cb_allCheck);

		// 监听
		rbRemoteCare.setOnClickListener(this);
		rbMessageCenter.setOnClickListener(this);

		ibBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnEdit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean hasInfo = false;
				//页面滑动中时编辑按钮暂时无响应
				if(!isPagerScroll){
					// A stored shielding flag blocks editing while a command is running; when the
					// flag is unset it reads as false and editing is allowed.
					boolean isShiedingEdit = new SharedConfigUtil(TakeCareDailyActivity.this).GetConfig().getBoolean(
							"shielding", false);
					Log.e("shielding****", isShiedingEdit +"");
					if(isShiedingEdit){
						ToastUtil.show(TakeCareDailyActivity.this, "命令正在执行，请稍后...");
					}else{
						// 1、判断是否存在要编辑的数据
						switch (checkedId) {
						// Only the fragment for the current tab is asked for data; if checkedId
						// matches neither tab, hasInfo stays false and the no-data toast is shown.
						case R.id.rb_remote_care:
							hasInfo = ((RemoteCareFragment) fragmentList.get(0))
									.hasInfo();
							break;
						case R.id.rb_message_center:
							hasInfo = ((MessageCenterFragment) fragmentList.get(1))
									.hasInfo();
							break;
						}
						// 2、如果存在要编辑的数据，实现编辑效果，如果不存在，显示提示语
						if (hasInfo) {
							editEvent();
						} else {
							ToastUtil.show(TakeCareDailyActivity.this, "列表暂无可编辑的数据");
						}
					}
					
				}
					}
		});

		btnDel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deletion is handed to the fragment of the current tab; the activity only changes
				// button labels.
				switch (checkedId) {
				case R.id.rb_remote_care:
					((RemoteCareFragment) fragmentList.get(0)).setDelete();
					break;
				case R.id.rb_message_center:
					((MessageCenterFragment) fragmentList.get(1)).setDelete();
					break;
				}

			}
		});

		allCheck.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The delete button reads "清空" when the select-all box is ticked and "删除"
				// otherwise, the same labels that allCheckedEvent and notAllCheckedEvent set when
				// the fragment reports its selection.
				boolean isChecked = allCheck.isChecked();
				btnDel.setText(isChecked ? "清空" : "删除");
				switch (checkedId) {
				case R.id.rb_remote_care:
					((RemoteCareFragment) fragmentList.get(0))
							.setAllBoxCheck(isChecked);
					break;
				case R.id.rb_message_center:
					((MessageCenterFragment) fragmentList.get(1))
							.setAllBoxCheck(isChecked);
					break;
				}
			}
		});
	}

	// 编辑效果
	private void editEvent() {
		// Paging is locked so checkedId cannot change while the current fragment shows its
		// checkboxes.
		mViewPager.setCanScroll(false);
		animEditEventShow();
		btnDel.setText("删除");
		allCheck.setChecked(false);
		editEventShow();
		// Tells receivers of "takecaredaily" that edit mode is on; setAllCheckDefault and the
		// cancel.edit handler resend this same intent with false.
		intentBro = new Intent("takecaredaily");
		intentBro.putExtra("isEdit", true);
		sendBroadcast(intentBro);
	}

	// 设置复选框默认状态
	public void setAllCheckDefault() {
		mViewPager.setCanScroll(true);
		animEditEventHide();
		allCheck.setChecked(false);
		editEventHide();
		intentBro.putExtra("isEdit", false);
		sendBroadcast(intentBro);
	}

	private void editEventShow() {
		switch (checkedId) {
		case R.id.rb_remote_care:
			((RemoteCareFragment) fragmentList.get(0)).setEditShow();
			break;
		case R.id.rb_message_center:
			((MessageCenterFragment) fragmentList.get(1)).setEditShow();
			break;
		}
	}

	private void editEventHide() {
		switch (checkedId) {
		case R.id.rb_remote_care:
			RemoteCareFragment remoteCareFragment = ((RemoteCareFragment) fragmentList
					.get(0));
			remoteCareFragment.setEditHide();
			remoteCareFragment.cleanList();
			break;
		case R.id.rb_message_center:
			MessageCenterFragment messageCenterFragment = ((MessageCenterFragment) fragmentList
					.get(1));
			messageCenterFragment.setEditHide();
			messageCenterFragment.cleanList();
			break;
		}
	}

	// 退出编辑时的按钮动画
	private void animEditEventHide() {
		animShow(btnEdit, R.anim.anim_rotate_right_show);
		animHide(allCheck, R.anim.anim_rotate_right_hide);
		animHide(ibBack, R.anim.anim_rotate_left_hide);
		animHide(btnDel, R.anim.anim_translate_bottom_hide);
		animShow(mRadioGroup, R.anim.anim_translate_top_show);
	}

	// 进入编辑时的按钮动画
	private void animEditEventShow() {
		animHide(btnEdit, R.anim.anim_rotate_right_hide);
		animShow(allCheck, R.anim.anim_rotate_right_show);
		animShow(ibBack, R.anim.anim_rotate_left_show);
		animShow(btnDel, R.anim.anim_translate_bottom_show);
		animHide(mRadioGroup, R.anim.anim_translate_top_hide);
	}

	// 不保存实例状态
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * The back key finishes the activity here even while edit mode is on; the event is still
	 * passed to the superclass afterwards.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * cancel.edit restores the normal toolbar at once, without animation, then leaves edit mode in
	 * the same way as setAllCheckDefault and also broadcasts "tab.change". refresh_or_stop_record
	 * asks the remote-care fragment to stop with false.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("cancel.edit")) {
				mRadioGroup.setVisibility(View.VISIBLE);
				btnDel.setVisibility(View.GONE);
				allCheck.setVisibility(View.GONE);
				btnEdit.setVisibility(View.VISIBLE);
				ibBack.setVisibility(View.GONE);
				allCheck.setChecked(false);
				mViewPager.setCanScroll(true);
				editEventHide();
				intentBro.putExtra("isEdit", false);
				sendBroadcast(intentBro);
                Intent intentChangeTab = new Intent("tab.change");
                sendBroadcast(intentChangeTab);
				
			}else if(action.equals("refresh_or_stop_record")){
				RemoteCareFragment mfragmentRemoteCare = (RemoteCareFragment) fragmentList.get(PAGE_REMOTE_CARE);
				// Passes false here, while onPageSelected passes true when the user leaves the
				// remote-care page.
				mfragmentRemoteCare.stopAnimation$Record(false);
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Unregistering first stops broadcasts from reaching views of a finished activity; the
		// removal mirrors the add to the application's activity list in onCreate.
		unregisterReceiver(receiver);
		DemoApplication.getInstance().activities.remove(this);
		super.onDestroy();
	}

	// 未全选时更新全选框和删除按钮
	public void notAllCheckedEvent() {
		allCheck.setChecked(false);
		btnDel.setText("删除");
	}

	// 全选时更新全选框和删除按钮
	public void allCheckedEvent() {
		allCheck.setChecked(true);
		btnDel.setText("清空");
	}

	/**
	 * Visibility changes right after the animation starts, not when it ends.
	 */
	private void animShow(View view, int id) {
		Animation anim = AnimationUtils.loadAnimation(this, id);
		view.setAnimation(anim);
		anim.start();
		view.setVisibility(View.VISIBLE);
	}

	private void animHide(View view, int id) {
		Animation anim = AnimationUtils.loadAnimation(this, id);
		view.setAnimation(anim);
		anim.start();
		view.setVisibility(View.GONE);
	}

	/**
	 * getItem returns the fixed instances from fragmentList instead of creating new ones, so the
	 * activity's casts reach the fragments the pager shows.
	 */
	class PagerAdapter extends FragmentPagerAdapter {
		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = fragmentList.get(position);
			return fragment;
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}
	}

	/**
	 * Shrinks the two pages taking part in a swipe toward their top edges. The outgoing left page
	 * scales about its top-right corner by 1+position, and the incoming right page scales about
	 * its top-left corner by 1-position. For example, at position -0.25 the left page is drawn at
	 * 75% size, and at 0.25 the right page is too. Pages more than one width away are reset to
	 * full size about their centre.
	 */
	public class AccordionTransformer implements ViewPager.PageTransformer {
		public void transformPage(View view, float position) {
			if (position < -1) { // [-Infinity,-1)
				// This page is way off-screen to the left.
				ViewHelper.setPivotX(view, view.getMeasuredWidth() * 0.5f);
				ViewHelper.setPivotY(view, view.getMeasuredHeight() * 0.5f);
				ViewHelper.setScaleX(view, 1);
				ViewHelper.setScaleY(view, 1);
			} else if (position <= 0) { // [-1,0]
				//设置缩放的参照点
				ViewHelper.setPivotX(view, view.getMeasuredWidth());
				ViewHelper.setPivotY(view, 0);
				ViewHelper.setScaleX(view, 1+position);
				ViewHelper.setScaleY(view, 1+position);
			} else if (position <= 1) { // (0,1]
				//设置缩放的参照点
				ViewHelper.setPivotX(view, 0);
				ViewHelper.setPivotY(view, 0);
				ViewHelper.setScaleX(view, 1-position);
				ViewHelper.setScaleY(view, 1-position);
			} else { // (1,+Infinity]
				// This page is way off-screen to the right.
				ViewHelper.setPivotX(view, view.getMeasuredWidth() * 0.5f);
				ViewHelper.setPivotY(view, view.getMeasuredHeight() * 0.5f);
				ViewHelper.setScaleX(view, 1);
				ViewHelper.setScaleY(view, 1);
			}
		}
	}

	/**
	 * Scrolling is tracked only while paging is allowed; state 0 means idle and any other state
	 * means dragging or settling. While edit mode locks the pager, the flag keeps its last value.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
		if(mViewPager.isCanScroll()){
			if(state==0){
				isPagerScroll = false;
			}else{
				isPagerScroll = true;
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}
	
	//同步RadioButton的选中状态
	@Override
	public void onPageSelected(int position) {
		RemoteCareFragment mfragmentRemoteCare;
		// Swipes and tab clicks both end here, so checkedId follows the page even when the user
		// drags instead of clicking.
		switch (position) {
		case PAGE_REMOTE_CARE:
			rbRemoteCare.setChecked(true);
			rbMessageCenter.setChecked(false);
			checkedId = R.id.rb_remote_care;
			break;
		case PAGE_MESSAGE_CENTER:
			mfragmentRemoteCare = (RemoteCareFragment) fragmentList.get(PAGE_REMOTE_CARE);
			//停止录音播放动画
			mfragmentRemoteCare.stopAnimation$Record(true);

			rbRemoteCare.setChecked(false);
			rbMessageCenter.setChecked(true);
			checkedId = R.id.rb_message_center;
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Radio states and checkedId are set directly as well as through the pager, so clicking
		// the tab already shown still leaves both buttons consistent.
		switch (v.getId()) {
		case R.id.rb_remote_care:
			rbRemoteCare.setChecked(true);
			rbMessageCenter.setChecked(false);
			mViewPager.setCurrentItem(PAGE_REMOTE_CARE);
			checkedId = v.getId();
			break;
		case R.id.rb_message_center:
			rbRemoteCare.setChecked(false);
			rbMessageCenter.setChecked(true);
			mViewPager.setCurrentItem(PAGE_MESSAGE_CENTER);
			checkedId = v.getId();
			break;
		}
	}

	private long firstTime = 0;
	

}
