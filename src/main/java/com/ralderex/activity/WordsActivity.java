/*
 * Shows one swipeable page per learning item, opens at the item the caller chose, and downloads
 * missing images in the background. getData builds a WordsFragment for each entry of
 * LearninglFragment.beanList, marks only the chosen one to animate, and queues a download for each
 * image file not yet under WORDS_IMAGE_PATH. The download runnable reports through mHandler, whose
 * message 71 tells every fragment to show its image. Selecting a page or receiving the
 * "refresh_or_stop_record" broadcast stops animation on all fragments, and a page transformer
 * tilts pages as they slide.
 */
package com.ralderex.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratro.runnable.DownLoadMultiFilesRunnable;
import com.example.push.DemoApplication;
import com.ralderex.fragment.LearninglFragment;
import com.ralderex.fragment.WordsFragment;
import com.ralderex.model.LearningBeanModel;
import com.ralderex.utils.ConstantParams;
import com.ralderex.utils.ToastUtil;
import com.zendatro.requestParam.DownloadParam;
import com.zendatro.requestParam.FileEnum;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renletor.kidwatchparents.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("HandlerLeak")
public class WordsActivity extends FragmentActivity implements
		ViewPager.OnPageChangeListener {

	private int position;
	private PagerAdapter mAdapter;
	private ArrayList<Fragment> fragmentList;
	private ArrayList<LearningBeanModel> beanList;
	/**
	 * Message 71 refreshes every fragment, not only those whose image arrived, and casts each list
	 * entry to WordsFragment.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 71:// 图片下载完成
				for (int i = 0; i < fragmentList.size(); i++) {
					WordsFragment fragment = (WordsFragment) fragmentList
							.get(i);
					fragment.showImage();
				}
				break;

			default:
				break;
			}
		}
	};
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			stopFragmentAnim();

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_words);
		initTitleBar();
		// getData must run before the adapter is created, because it fills fragmentList and sets
		// position.
		getData();
		// 获取ViewPgaer控件
		ViewPager mViewPager = (ViewPager) findViewById(R.id.viewPager);
		FragmentManager fm = getSupportFragmentManager();
		// 创建ViewPager适配器
		mAdapter = new PagerAdapter(fm, fragmentList);
		// 给ViewPager设置适配器
		mViewPager.setAdapter(mAdapter);

		/*		
		 * **************** 以下是给ViewPage设置切换动画的代码****************************
		 */

		mViewPager.setPageTransformer(true, new RotateDownPageTransformer());// 切换时的旋转动画效果
		mViewPager.setOffscreenPageLimit(1);// 设置预加载页面，以造成切换时没有空白的感觉
		mViewPager.setPageMargin(20);// 设置每一页之间的间距
		// position is -1 when the caller passes no extra; ViewPager clamps a negative index to the
		// first page, and in that case no fragment was marked to animate.
		mViewPager.setCurrentItem(position);
		mViewPager.setOnPageChangeListener(this);// 设置滑动监听，在滑动时停止动画
		/*		
		 * ************ 切换动画End。 *****************************************************
		 */
		IntentFilter filter = new IntentFilter();
		filter.addAction("refresh_or_stop_record");
		// Registered here and unregistered in onDestroy, so the receiver stays active for the
		// whole life of the activity.
		registerReceiver(mReceiver, filter);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void initTitleBar() {
		TextView tvTitle = (TextView) findViewById(R.id.titlebar_title);
		tvTitle.setText("陪孩子学习");
		ImageView ivBack = (ImageView) findViewById(R.id.titlebar_back);
		ivBack.setImageResource(R.drawable.icon_back);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void getData() {
		Intent intent = getIntent();
		position = intent.getIntExtra("position", -1);
		// The list comes from LearninglFragment's static field, so it must be filled before this
		// activity starts. Its order sets both the page order and the index that is compared with
		// position.
		beanList = LearninglFragment.beanList;

		fragmentList = new ArrayList<Fragment>();
		List<DownloadParam> imgParamList = new ArrayList<DownloadParam>();

		HashMap<String, DownloadParam> imgRefMap = new HashMap<String, DownloadParam>();
		int size = beanList.size();

		for (int i = 0; i < size; i++) {
			LearningBeanModel bean = beanList.get(i);
			boolean showAnim = false;
			if (i == position) {
				showAnim = true;
			}
			WordsFragment fragment = new WordsFragment(bean, showAnim);
			fragmentList.add(fragment);
			String orgFn = bean.getOrg_fn();
			String orgRef = bean.getOrg_ref();

			String path = ConstantParams.WORDS_IMAGE_PATH + orgFn;
			File file = new File(path);
			// Only files missing on disk are queued; a file that already exists is never
			// downloaded again.
			if (!file.exists()) {
				DownloadParam param = new DownloadParam();
				param.fn = orgFn;
				param.r = orgRef;
				param.share = FileEnum.SHAREDFILE;
				// Every request carries the shared-file flag, the application's device id, and the
				// fixed devType and src values.
				param.deviId = DemoApplication.getInstance().deviceId;
				param.devType = "pt30";
				param.src = "0";
				imgParamList.add(param);
				// The map is keyed by ref, so two beans with the same ref leave one map entry (the
				// later one) while both stay in the request list.
				imgRefMap.put(param.r, param);
			}
		}

		// When every image is already on disk no pool is created, so message 71 is never sent.
		if (imgParamList.size() != 0) {
			// Each call creates a new cached pool and gives it the single download runnable.
			ExecutorService pool = Executors.newCachedThreadPool();
			DownLoadMultiFilesRunnable multiImageFilesRunnable = new DownLoadMultiFilesRunnable(
					this, mHandler);
			multiImageFilesRunnable.setPrifixPath(ConstantParams.WORDS_IMAGE_PATH);
			multiImageFilesRunnable.setParamsList(imgParamList);
			multiImageFilesRunnable.setRefMap(imgRefMap);
			pool.execute(multiImageFilesRunnable);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared ImageLoader memory cache, then unregisters the receiver that was
		// registered in onCreate.
		ImageLoader.getInstance().clearMemoryCache();
		unregisterReceiver(mReceiver);
		ToastUtil.cancelToast();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.words, menu);
		return true;
	}

	// viewpager适配器，顾名思义
	class PagerAdapter extends FragmentPagerAdapter {

		/**
		 * Pages come straight from the list built in getData, so page i holds the fragment for
		 * bean i.
		 */
		private ArrayList<Fragment> list;

		public PagerAdapter(FragmentManager fm, ArrayList<Fragment> list) {
			super(fm);
			this.list = list;
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}
	}

	public class RotateDownPageTransformer implements ViewPager.PageTransformer {
		private static final float ROT_MAX = 20.0f;
		private float mRot;

		/**
		 * Rotates a page about its bottom centre by 20 degrees times its offset. For example, -0.5
		 * gives -10 degrees and 0.25 gives 5 degrees. Pages more than one width away on either
		 * side are reset to 0.
		 */
		public void transformPage(View view, float position) {
			if (position < -1) { // [-Infinity,-1)
				// This page is way off-screen to the left.
				ViewHelper.setRotation(view, 0);

			} else if (position <= 1) {
				if (position < 0) {// [0，-1]
					mRot = (ROT_MAX * position);
					ViewHelper.setPivotX(view, view.getMeasuredWidth() * 0.5f);
					ViewHelper.setPivotY(view, view.getMeasuredHeight());
					ViewHelper.setRotation(view, mRot);
				} else {// (1,0]
					mRot = (ROT_MAX * position);

					ViewHelper.setPivotX(view, view.getMeasuredWidth() * 0.5f);
					ViewHelper.setPivotY(view, view.getMeasuredHeight());
					ViewHelper.setRotation(view, mRot);
				}
			} else {
				ViewHelper.setRotation(view, 0);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Any page change stops every animation, including the one on the newly selected page.
		stopFragmentAnim();
	}

	private void stopFragmentAnim() {
		// Calls stopAnim on every fragment in the list, whether or not its page is currently
		// shown.
		int size = fragmentList.size();
		for (int i = 0; i < size; i++) {
			WordsFragment fragment = (WordsFragment) fragmentList.get(i);
			fragment.stopAnim();
		}
	}

}
