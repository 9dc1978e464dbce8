/*
 * Lets a parent write a text, attach any number of pictures, and publish it as a practice for the
 * themeId extra. Publishing runs as a chain: upload sends the next picture as Base64 PNG with
 * request id 0; each success adds the returned address to imgList and posts message 0 to the
 * handler, which calls upload again. Once imgList holds as many entries as pictures, the practice
 * goes out with request id 1. All network callbacks funnel into the handler, which closes the
 * dialog on failure or on completion.
 */
package com.ralderex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralderex.dialog.CustomProgressDialog;
import com.ralderex.model.GetStudentInfoModel;
import com.ralderex.url.Network;
import com.ralderex.url.UseCaseListener;
import com.ralderex.utils.ConnectivityManagerUtil;
import com.ralderex.utils.ToastUtil;
import com.ralderex.zhiyuusecase.PracticeUpdateUsecase;
import com.ralderex.zhiyuusecase.PracticeUploadByAppUsecase;
import com.renletor.kidwatchparents.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布实践: a text and pictures for a theme. The pictures are uploaded one by one first; their
 * addresses then go with the text.
 */
public class CreatePracticeActivity extends Activity implements View.OnClickListener, UseCaseListener {

	private EditText edt_description;
	private LinearLayout ll_pics;
	private Network network;
	private boolean isNet;
	private CustomProgressDialog customProgressDialog;
	private GetStudentInfoModel getStudentInfoModel;
	private int themeId;
	/**
	 * Picked pictures in the order chosen; imgList fills in the same order, so imgList.size() is
	 * the index of the next picture to send.
	 */
	private ArrayList<Uri> pictures = new ArrayList<Uri>();
	private ArrayList<String> imgList = new ArrayList<String>();
	/**
	 * Text the handler shows: a failure message, or the server's msg after publishing.
	 */
	private String failed;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Upload results arrive through the listener; handling them here runs the next upload
			// on the handler's thread.
			case 0:// 一张图片上传完成
				upload();
				break;
			case 1:
				customProgressDialog.dismiss();
				ToastUtil.show(CreatePracticeActivity.this, failed);
				break;
			case 2:// 发布完成
				customProgressDialog.dismiss();
				ToastUtil.show(CreatePracticeActivity.this, failed);
				finish();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_practice);
		network = new Network();
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		customProgressDialog = new CustomProgressDialog(this, "", R.anim.anim_dialog);
		getStudentInfoModel = (GetStudentInfoModel) getIntent().getSerializableExtra("studentInfo");
		themeId = getIntent().getIntExtra("themeId", 0);
		((TextView) findViewById(R.id.tvBarTitle)).setText("发布实践");
		edt_description = (EditText) findViewById(R.id.edt_description);
		ll_pics = (LinearLayout) findViewById(R.id.ll_pics);
		findViewById(R.id.ivBack).setOnClickListener(this);
		findViewById(R.id.txt_meupdate).setOnClickListener(this);
		findViewById(R.id.txt_add_pic).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.txt_add_pic:
			startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1);
			break;
		case R.id.txt_meupdate:
			if (edt_description.getText().toString().trim().equals("")) {
				ToastUtil.show(this, "请输入实践内容");
			} else if (isNet) {
				customProgressDialog.show();
				// Clearing imgList restarts the chain from the first picture, so a retry after a
				// failure uploads all of them again.
				imgList.clear();
				upload();
			} else {
				ToastUtil.show(this, "当前网络连接失败，请检查网络");
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK && data != null && data.getData() != null) {
			pictures.add(data.getData());
			ImageView picture = new ImageView(this);
			picture.setImageURI(data.getData());
			// Each thumbnail goes before the layout's last child, so that child stays at the end;
			// thumbnails are 160 by 160 pixels.
			ll_pics.addView(picture, ll_pics.getChildCount() - 1, new LinearLayout.LayoutParams(160, 160));
		}
	}

	/** Uploads the next picture, or, once all are up, sends the practice. */
	private void upload() {
		// With no pictures both sizes are 0 and the practice is sent at once with an empty list;
		// with two, this branch runs for indexes 0 and 1 and the third call sends the practice.
		if (imgList.size() < pictures.size()) {
			InputStream in = null;
			try {
				in = getContentResolver().openInputStream(pictures.get(imgList.size()));
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0;) {
					bytes.write(buf, 0, n);
				}
				in.close();
				PracticeUploadByAppUsecase uploadUsecase = new PracticeUploadByAppUsecase(this, true, "png",
						getStudentInfoModel.getStudentSchoolId(), Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
				uploadUsecase.setRequestId(0);
				network.send(uploadUsecase, 1);
				uploadUsecase.addListener(this);
			} catch (Exception e) {
				if (in != null) {
					try {
						in.close();
					} catch (Exception ignored) {
					}
				}
				// A picture that cannot be read stops the chain and shows the failure; addresses
				// already received stay in imgList until the next publish clears it.
				onFailed("图片读取失败", 0);
			}
			return;
		}
		ArrayList<String> studentIds = new ArrayList<String>();
		studentIds.add(String.valueOf(getStudentInfoModel.getStudentId()));
		PracticeUpdateUsecase practiceUpdateUsecase = new PracticeUpdateUsecase(this, "0", String.valueOf(themeId),
				getSharedPreferences("parentId", 0).getInt("parentId", 0), "PARENT", edt_description.getText().toString().trim(),
				imgList, studentIds);
		practiceUpdateUsecase.setRequestId(1);
		network.send(practiceUpdateUsecase, 1);
		practiceUpdateUsecase.addListener(this);
	}

	@Override
	public void onSuccess(String success, int requestId) {
		try {
			JSONObject result = new JSONObject(success);
			// Request id 0 is a picture upload whose data field is the address; any other id is
			// the publish, whose msg is shown before the screen closes.
			if (requestId == 0) {
				imgList.add(result.getString("data"));
				handler.sendEmptyMessage(0);
			} else {
				failed = result.getString("msg");
				handler.sendEmptyMessage(2);
			}
		} catch (JSONException e) {
			// A reply that is not the expected JSON is reported like a network failure.
			onFailed("网络请求失败！", requestId);
		}
	}

	@Override
	public void onFailed(String failed, int requestId) {
		this.failed = failed;
		handler.sendEmptyMessage(1);
	}
}
