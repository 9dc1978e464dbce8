/*
 * Shows one post passed in the intent extra "auditInfo", read as one of two model shapes chosen by
 * the int extra "type" (1 or 2). It fills the text views, shows either a still image or a playing
 * video, and sets the thumb-up icon. Tapping that icon sends an add or delete thumb-up request
 * through Network, with this activity as the listener. The onSuccess and onFailed callbacks store
 * a message in the shared field failed and post to the handler, which dismisses the progress
 * dialog and shows a toast; the success path also closes the screen.
 */
package com.ralderex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.ralderex.dialog.CustomProgressDialog;
import com.ralderex.model.TvIndexModel;
import com.ralderex.moralusecase.AddDyTvThumbUpDetailUsecase;
import com.ralderex.moralusecase.DelDyTvThumbUpDetailUsecase;
import com.ralderex.url.Network;
import com.ralderex.url.UseCaseListener;
import com.ralderex.utils.ConnectivityManagerUtil;
import com.ralderex.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renletor.kidwatchparents.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  电台详情
 */
public class DiantaiMediaDetailInfoActivity extends Activity implements View.OnClickListener, UseCaseListener {

	//标题
	private TextView tvBarTitle;
	//返回
	private ImageView ivBack;
	/**
	 * Only one of these two is set: diantaiIndexModel when type is 1, auditListModel when type is
	 * 2. If type is any other value, both stay null, the views keep their layout defaults, and
	 * tapping the thumb icon does nothing.
	 */
	private TvIndexModel.Data diantaiIndexModel;
	private TvIndexModel.WeekRecommendFlags auditListModel;
	private VideoView videoView;
	private TextView txt_more,tv_dianzannums,tv_itemtitlesss,desc,tv_daoyanname,txt_date;
	private ImageView iv_mediainfo,iv_dianzannums;
	private AddDyTvThumbUpDetailUsecase addDyTvThumbUpDetailUsecase;
	private DelDyTvThumbUpDetailUsecase delDyTvThumbUpDetailUsecase;
	private Network network;
	private boolean isNet;
	//加载框
	private CustomProgressDialog customProgressDialog;
	/**
	 * Message handed from the callbacks to the handler; it is written before the handler message
	 * is posted, so handleMessage reads the current text.
	 */
	private String failed;

	/**
	 * studentId is read once in onCreate; postId is set in onClick just before each thumb request
	 * is built.
	 */
	private int studentId,postId;

	/**
	 * The handler is created with the activity, so dialog and toast work runs on the main looper.
	 * what 0 (failure) keeps the screen open, while what 1 (success) finishes it, so the icon and
	 * count are never updated in place.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 0:
					customProgressDialog.dismiss();
					ToastUtil.show(DiantaiMediaDetailInfoActivity.this, failed);
					break;
				case 1:
					customProgressDialog.dismiss();
					ToastUtil.show(DiantaiMediaDetailInfoActivity.this, failed);
					finish();
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before setContentView, which is why this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_diantaimediadetailinfo);
		network = new Network();
		// Connectivity is checked at creation and again on later taps.
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		customProgressDialog = new CustomProgressDialog(DiantaiMediaDetailInfoActivity.this, "", R.anim.anim_dialog);
		// Prefs file "studentId", key "studentId"; 0 is used if nothing was stored.
		studentId = getSharedPreferences("studentId", Context.MODE_PRIVATE).getInt("studentId", 0);
		//初始化界面
		initView();
	}

	/*
	 * 初始化界面
	 */
	private void initView() {
		ivBack = (ImageView) findViewById(R.id.ivBack);
		tvBarTitle = (TextView) findViewById(R.id.tvBarTitle);

		tv_dianzannums = (TextView) findViewById(R.id.tv_dianzannums);
		tv_itemtitlesss = (TextView) findViewById(R.id.tv_itemtitlesss);
		desc = (TextView) findViewById(R.id.desc);
		tv_daoyanname = (TextView) findViewById(R.id.tv_daoyanname);
		txt_more = (TextView) findViewById(R.id.txt_more);
		txt_date = (TextView) findViewById(R.id.txt_date);
		iv_mediainfo = (ImageView) findViewById(R.id.iv_mediainfo);
		videoView = (VideoView) findViewById(R.id.videoView);
		iv_dianzannums = (ImageView) findViewById(R.id.iv_dianzannums);
		// With no "type" extra the default 0 matches neither branch.
		if (getIntent().getIntExtra("type", 0) == 1) {
			diantaiIndexModel = (TvIndexModel.Data) getIntent()
					.getSerializableExtra("auditInfo");
			tv_dianzannums.setText(diantaiIndexModel.getThumb().getThumbUpNum()+"");
			tv_itemtitlesss.setText(diantaiIndexModel.getThemeName());
			desc.setText("简介：" + diantaiIndexModel.getDesc());
			tv_daoyanname.setText(diantaiIndexModel.getUploaderName());

			// Joins participant names with commas and none after the last: ["A","B","C"] gives
			// "A,B,C", and an empty list gives "", leaving only the label.
			String names = "";
			for (int i = 0; i < diantaiIndexModel.getParticipatorNames().size(); i++) {
				if (i == diantaiIndexModel.getParticipatorNames().size() - 1) {
					names += diantaiIndexModel.getParticipatorNames().get(i);
				} else {
					names += diantaiIndexModel.getParticipatorNames().get(i) + ",";
				}
			}
			txt_more.setText("参与者：" + names);
			txt_date.setText(diantaiIndexModel.getUploadTime());
			// Only the exact value "PIC" is shown as an image; every other media type is treated
			// as a video URL.
			if (diantaiIndexModel.getMediaType().equals("PIC")) {
				iv_mediainfo.setVisibility(View.VISIBLE);
				videoView.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(diantaiIndexModel.getMediaUrl(), iv_mediainfo);
			} else {
				iv_mediainfo.setVisibility(View.GONE);
				videoView.setVisibility(View.VISIBLE);
				Uri uri = Uri.parse(diantaiIndexModel.getMediaUrl());
				// The MediaController adds playback controls, and the completion listener toasts
				// when playback ends; start() is called after the URI is set.
				videoView.setMediaController(new MediaController(this));
				videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());
				videoView.setVideoURI(uri);
				videoView.start();
			}
			// The icon reflects the thumbed state at load time only.
			if (diantaiIndexModel.getThumb().isThumbed()) {
				iv_dianzannums.setBackground(getResources().getDrawable(R.drawable.dianz_true));
			} else {
				iv_dianzannums.setBackground(getResources().getDrawable(R.drawable.dianz_false));
			}
		} else if (getIntent().getIntExtra("type", 0) == 2) {
			// Same screen fields, read through the nested base, thumbInfo and participateInfo
			// objects.
			auditListModel = (TvIndexModel.WeekRecommendFlags) getIntent()
					.getSerializableExtra("auditInfo");
			tv_dianzannums.setText(auditListModel.getThumbInfo().getThumbUpNum()+"");
			tv_itemtitlesss.setText(auditListModel.getBase().getThemeName());
			desc.setText("简介：" + auditListModel.getBase().getDesc());
			tv_daoyanname.setText(auditListModel.getBase().getUploaderName());


			String names = "";
			for (int i = 0; i < auditListModel.getParticipateInfo().getParticipatorNames().size(); i++) {
				if (i == auditListModel.getParticipateInfo().getParticipatorNames().size() - 1) {
					names += auditListModel.getParticipateInfo().getParticipatorNames().get(i);
				} else {
					names += auditListModel.getParticipateInfo().getParticipatorNames().get(i) + ",";
				}
			}
			txt_more.setText("参与者：" + names);
			txt_date.setText(auditListModel.getBase().getUploadTime());
			if (auditListModel.getBase().getMediaType().equals("PIC")) {
				iv_mediainfo.setVisibility(View.VISIBLE);
				videoView.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(auditListModel.getBase().getMediaUrl(), iv_mediainfo);
			} else {
				iv_mediainfo.setVisibility(View.GONE);
				videoView.setVisibility(View.VISIBLE);

				Uri uri = Uri.parse(auditListModel.getBase().getMediaUrl());
				videoView.setMediaController(new MediaController(this));
				videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());
				videoView.setVideoURI(uri);
				videoView.start();
			}

			if (auditListModel.getThumbInfo().isThumbed()) {
				iv_dianzannums.setBackground(getResources().getDrawable(R.drawable.dianz_true));
			} else {
				iv_dianzannums.setBackground(getResources().getDrawable(R.drawable.dianz_false));
			}
		}

		tvBarTitle.setText("帖子详情");
		ivBack.setOnClickListener(this);
		iv_dianzannums.setOnClickListener(this);
	}


	/*
	 * 电台点赞
	 */
	private void addDyTvThumbUpDetailUsecase() {
		// Connectivity is re-checked on each tap; when offline only a toast is shown and no dialog
		// or request is started.
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		if (isNet) {
			customProgressDialog.show();
			addDyTvThumbUpDetailUsecase = new AddDyTvThumbUpDetailUsecase(DiantaiMediaDetailInfoActivity.this, postId, studentId);
			// Request id 0 marks an add; onSuccess and onFailed receive it back.
			addDyTvThumbUpDetailUsecase.setRequestId(0);
			network.send(addDyTvThumbUpDetailUsecase, 1);
			addDyTvThumbUpDetailUsecase.addListener(this);
		} else {
			ToastUtil.show(DiantaiMediaDetailInfoActivity.this, "当前网络连接失败，请检查网络");
		}
	}

	/*
	 * 取消电台点赞
	 */
	private void delDyTvThumbUpDetailUsecase() {
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		if (isNet) {
			customProgressDialog.show();
			delDyTvThumbUpDetailUsecase = new DelDyTvThumbUpDetailUsecase(DiantaiMediaDetailInfoActivity.this, postId, studentId);
			// Request id 1 marks a delete.
			delDyTvThumbUpDetailUsecase.setRequestId(1);
			network.send(delDyTvThumbUpDetailUsecase, 1);
			delDyTvThumbUpDetailUsecase.addListener(this);
		} else {
			ToastUtil.show(DiantaiMediaDetailInfoActivity.this, "当前网络连接失败，请检查网络");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ivBack://返回
				finish();
				// 0 means no enter animation for the screen underneath; this screen slides out to
				// the right.
				overridePendingTransition(0, R.anim.base_slide_right_out);
				break;
			case R.id.iv_dianzannums:
				// The model's isThumbed flag decides the action: a thumbed post gets a delete, an
				// unthumbed post gets an add. diantaiIndexModel is checked first; in practice only
				// one model is non-null.
				if (diantaiIndexModel != null) {
					postId = diantaiIndexModel.getId();
					if (diantaiIndexModel.getThumb().isThumbed()) {
						delDyTvThumbUpDetailUsecase();
					} else {
						addDyTvThumbUpDetailUsecase();
					}
				} else if (auditListModel != null) {
					postId = auditListModel.getBase().getId();
					if (auditListModel.getThumbInfo().isThumbed()) {
						delDyTvThumbUpDetailUsecase();
					} else {
						addDyTvThumbUpDetailUsecase();
					}
				}

				break;
			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Gives the system back key the same exit slide as the back icon.
		overridePendingTransition(0, R.anim.base_slide_right_out);
	}


	@Override
	public void onSuccess(String success, int requestId) {
		// Both request ids take the same path: read "msg" and post what 1, which finishes the
		// activity. If the body is not JSON or lacks "msg", the JSONException is routed to
		// onFailed, so the dialog closes and the screen stays. Any other requestId posts nothing
		// and leaves the dialog showing.
		try {
			JSONObject _joResult = new JSONObject(success);
			if (requestId == 0) {
				failed = _joResult.getString("msg");
				handler.sendEmptyMessage(1);
			} else if (requestId == 1) {
				failed = _joResult.getString("msg");
				handler.sendEmptyMessage(1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			onFailed("数据解析失败", requestId);
		}
	}


	/**
	 * Only shows a toast when the video reaches its end; it does not restart or close anything.
	 */
	class MyPlayerOnCompletionListener implements MediaPlayer.OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer mp) {
			Toast.makeText(DiantaiMediaDetailInfoActivity.this, "播放完成了", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onFailed(String failed, int requestId) {
		// Stores the message before posting what 0, so the handler toasts this text and keeps the
		// activity open.
		this.failed = failed;
		handler.sendEmptyMessage(0);
	}

}
