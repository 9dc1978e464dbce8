/*
 * Lets a parent post one picture or video with a text under a school theme, using the school,
 * class, parent and student ids read from preferences. onCreate fetches the theme list (request 0)
 * into the spinner. On publish the chosen file is read whole, Base64-encoded and uploaded (request
 * 1), and the returned address is then posted with the selected theme's id, the text and a media
 * type (request 2). Every step reports through the listener and continues on the handler, which
 * also closes the dialog and shows failures.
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralderex.dialog.CustomProgressDialog;
import com.ralderex.moralusecase.AddDyTvPostInfoUsecase;
import com.ralderex.moralusecase.ThemeListUsecase;
import com.ralderex.moralusecase.UploadByAppUsecase;
import com.ralderex.url.Network;
import com.ralderex.url.UseCaseListener;
import com.ralderex.utils.ConnectivityManagerUtil;
import com.ralderex.utils.ToastUtil;
import com.renletor.kidwatchparents.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布作品: a picture or a video with a text, under one of the school's themes, with the child as
 * participant. The media is uploaded first; its address then goes with the post.
 */
public class DiantaiPublishMediaActivity extends Activity implements View.OnClickListener, UseCaseListener {

	private EditText edt_description;
	private Spinner sp_theme;
	private LinearLayout ll_pics;
	private Network network;
	private boolean isNet;
	private CustomProgressDialog customProgressDialog;
	private int schoolId, classId, parentId, studentId;
	/**
	 * themeIds and themeNames are filled in parallel from the same reply, so one spinner position
	 * indexes both lists.
	 */
	private ArrayList<Integer> themeIds = new ArrayList<Integer>();
	private ArrayList<String> themeNames = new ArrayList<String>();
	private Uri media;
	/**
	 * suffix is "mp4" for video and "png" for anything else; it names the uploaded file's type and
	 * decides the post's media type.
	 */
	private String suffix, mediaUrl, failed;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 主题列表
				customProgressDialog.dismiss();
				sp_theme.setAdapter(new ArrayAdapter<String>(DiantaiPublishMediaActivity.this, android.R.layout.simple_spinner_item, themeNames));
				break;
			case 1:
				customProgressDialog.dismiss();
				ToastUtil.show(DiantaiPublishMediaActivity.this, failed);
				break;
			case 2:// 作品已上传
				// The spinner's selected position is mapped to a theme id; the media type is 2 for
				// mp4 and 1 for png.
				AddDyTvPostInfoUsecase addDyTvPostInfoUsecase = new AddDyTvPostInfoUsecase(DiantaiPublishMediaActivity.this, parentId, schoolId,
						themeIds.get(sp_theme.getSelectedItemPosition()), classId, String.valueOf(studentId), mediaUrl,
						edt_description.getText().toString().trim(), suffix.equals("mp4") ? 2 : 1);
				addDyTvPostInfoUsecase.setRequestId(2);
				network.send(addDyTvPostInfoUsecase, 1);
				addDyTvPostInfoUsecase.addListener(DiantaiPublishMediaActivity.this);
				break;
			case 3:// 发布完成
				customProgressDialog.dismiss();
				ToastUtil.show(DiantaiPublishMediaActivity.this, failed);
				finish();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diantai_publish_media);
		network = new Network();
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		customProgressDialog = new CustomProgressDialog(this, "", R.anim.anim_dialog);
		// schoolId is read from the key tbsmpid in the schoolId preferences; each id falls back to
		// 0 when unset.
		schoolId = getSharedPreferences("schoolId", 0).getInt("tbsmpid", 0);
		classId = getSharedPreferences("classId", 0).getInt("classId", 0);
		parentId = getSharedPreferences("parentId", 0).getInt("parentId", 0);
		studentId = getSharedPreferences("studentId", 0).getInt("studentId", 0);
		((TextView) findViewById(R.id.tvBarTitle)).setText("发布作品");
		edt_description = (EditText) findViewById(R.id.edt_description);
		sp_theme = (Spinner) findViewById(R.id.sp_theme);
		ll_pics = (LinearLayout) findViewById(R.id.ll_pics);
		findViewById(R.id.ivBack).setOnClickListener(this);
		findViewById(R.id.txt_meupdate).setOnClickListener(this);
		findViewById(R.id.txt_add_pic).setOnClickListener(this);
		// isNet holds the network state at creation; a later publish relies on this stored value.
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		if (isNet) {
			customProgressDialog.show();
			ThemeListUsecase themeListUsecase = new ThemeListUsecase(this, schoolId);
			themeListUsecase.setRequestId(0);
			network.send(themeListUsecase, 1);
			themeListUsecase.addListener(this);
		} else {
			ToastUtil.show(this, "当前网络连接失败，请检查网络");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.txt_add_pic:
			startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
					.putExtra(Intent.EXTRA_MIME_TYPES, new String[] { "image/*", "video/*" }), 1);
			break;
		case R.id.txt_meupdate:
			if (edt_description.getText().toString().trim().equals("")) {
				ToastUtil.show(this, "请输入作品描述");
			} else if (media == null) {
				ToastUtil.show(this, "请选择图片或视频");
			} else if (themeIds.isEmpty()) {
				ToastUtil.show(this, "暂无可选主题");
			} else if (isNet) {
				// The file is read fully into a byte array and Base64-encoded as one string
				// without line breaks.
				try {
					InputStream in = getContentResolver().openInputStream(media);
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					try {
						byte[] buf = new byte[4096];
						for (int n; (n = in.read(buf)) > 0;) {
							bytes.write(buf, 0, n);
						}
					} finally {
						// The stream is closed in finally, so a read error still releases it
						// before the catch shows the toast.
						in.close();
					}
					customProgressDialog.show();
					UploadByAppUsecase uploadByAppUsecase = new UploadByAppUsecase(this, true, schoolId, suffix,
							Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
					uploadByAppUsecase.setRequestId(1);
					network.send(uploadByAppUsecase, 1);
					uploadByAppUsecase.addListener(this);
				} catch (Exception e) {
					ToastUtil.show(this, "文件读取失败");
				}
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
			media = data.getData();
			// The MIME type comes from the result intent, else from the content resolver; a video
			// type gives mp4, and any other or unknown type gives png.
			String type = data.getType() != null ? data.getType() : getContentResolver().getType(media);
			suffix = type != null && type.startsWith("video") ? "mp4" : "png";
			// Only one preview is kept: with more than one child, the old preview at index 0 is
			// removed before the new one takes its place.
			if (ll_pics.getChildCount() > 1) {
				ll_pics.removeViewAt(0);
			}
			ImageView picture = new ImageView(this);
			// Videos get no image, only the grey background, as a placeholder of the same size.
			picture.setImageURI(suffix.equals("png") ? media : null);
			picture.setBackgroundColor(0xFF9E9E9E);
			ll_pics.addView(picture, 0, new LinearLayout.LayoutParams(160, 160));
		}
	}

	@Override
	public void onSuccess(String success, int requestId) {
		try {
			JSONObject result = new JSONObject(success);
			// Request 0 fills the theme lists, 1 stores the uploaded file's address and starts the
			// post, and 2 shows the server's msg and closes the screen.
			if (requestId == 0) {
				JSONArray themes = result.getJSONArray("data");
				for (int i = 0; i < themes.length(); i++) {
					themeIds.add(themes.getJSONObject(i).getInt("id"));
					themeNames.add(themes.getJSONObject(i).getString("name"));
				}
				handler.sendEmptyMessage(0);
			} else if (requestId == 1) {
				mediaUrl = result.getString("data");
				handler.sendEmptyMessage(2);
			} else {
				failed = result.getString("msg");
				handler.sendEmptyMessage(3);
			}
		} catch (JSONException e) {
			onFailed("网络请求失败！", requestId);
		}
	}

	@Override
	public void onFailed(String failed, int requestId) {
		// Any failure closes the dialog and shows the text; the screen stays open for another try.
		this.failed = failed;
		handler.sendEmptyMessage(1);
	}
}
