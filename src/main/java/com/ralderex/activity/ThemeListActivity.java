/*
 * Shows either a child's theme list (intent type 1) or the parent's favourites (type 2) in one
 * ListView; any other type loads nothing. initView picks the header from the type and sends the
 * matching request through Network, with requestId 0 for themes and 1 for favourites. onSuccess
 * parses the reply into themes and posts a message to handler, which dismisses the progress dialog
 * and binds the adapter as type 1 or 2. Failures and parse errors post message 1 instead, and the
 * handler shows failed as a toast.
 */
package com.ralderex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralderex.adapter.ThemeListAdapter;
import com.ralderex.dialog.CustomProgressDialog;
import com.ralderex.model.GetStudentInfoModel;
import com.ralderex.model.ThemeListModel;
import com.ralderex.url.Network;
import com.ralderex.url.UseCaseListener;
import com.ralderex.utils.ConnectivityManagerUtil;
import com.ralderex.utils.ToastUtil;
import com.ralderex.view.CircleImageView;
import com.ralderex.zhiyuusecase.CollectlistUsecase;
import com.ralderex.zhiyuusecase.ThemeListUsecase;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renletor.kidwatchparents.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class ThemeListActivity extends Activity implements OnClickListener,
		UseCaseListener {
	private ListView month_lv;
	private ThemeListAdapter themeListAdapter;
	private ArrayList<ThemeListModel> themes;
	private ImageView back;// 返回
	private CircleImageView iv_focusbaby; // 宝宝头像
	private TextView txt_focusbaby; // 宝宝姓名
	private TextView txt_baby; // 宝宝班级
	/**
	 * Latest failure text, set by onFailed just before message 1 so the handler can show it.
	 */
	private String failed;// 失败返回值
	private ImageView scan_btn; // 扫一扫
	private CustomProgressDialog customProgressDialog;
	private ThemeListUsecase themeListUsecase;
	private CollectlistUsecase collectlistUsecase;
	private Network network;
	private boolean isNet;// 判断网络是否可用
	private RelativeLayout rl_jb, rl_hd, rl_title;
	private GetStudentInfoModel getStudentInfoModel;
	/**
	 * studentId and parentId are read from separate preference files in onCreate and are 0 when
	 * nothing was stored.
	 */
	private int studentId;
	private int parentId;

	/**
	 * Message codes are 0 for theme list ready, 1 for failure and 2 for favourites ready. Both
	 * success cases bind the list that onSuccess has just replaced.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// 主题列表信息成功
				customProgressDialog.dismiss();
				themeListAdapter.setType(1);
				themeListAdapter.setData(themes);
				themeListAdapter.setStudent(getStudentInfoModel);
				month_lv.setAdapter(themeListAdapter);
				break;
			case 1:
				// 失败
				customProgressDialog.dismiss();
				ToastUtil.show(ThemeListActivity.this, failed);
				break;
			case 2:
				// 收藏列表信息成功
				customProgressDialog.dismiss();
				themeListAdapter.setType(2);
				themeListAdapter.setData(themes);
				themeListAdapter.setStudent(getStudentInfoModel);
				month_lv.setAdapter(themeListAdapter);
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_theme_list);
		network = new Network();
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		customProgressDialog = new CustomProgressDialog(this, "", R.anim.anim_dialog);
		studentId = getSharedPreferences("studentId", MODE_PRIVATE).getInt(
				"studentId", 0);
		parentId = getSharedPreferences("parentId", MODE_PRIVATE)
				.getInt("parentId", 0);
		initView();
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		iv_focusbaby = (CircleImageView) findViewById(R.id.iv_focusbaby);
		txt_focusbaby = (TextView) findViewById(R.id.txt_focusbaby);
		txt_baby = (TextView) findViewById(R.id.txt_baby);
		scan_btn = (ImageView) findViewById(R.id.scan_btn);
		month_lv = (ListView) findViewById(R.id.month_lv);
		rl_jb = (RelativeLayout) findViewById(R.id.rl_jb);
		rl_hd = (RelativeLayout) findViewById(R.id.rl_hd);
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		back.setOnClickListener(this);
		themeListAdapter = new ThemeListAdapter();
		themeListAdapter.setContent(this);
		month_lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
		});
		// 类型判断
		if (getIntent().getIntExtra("type", 0) == 1) {
			// 主题列表
			rl_jb.setVisibility(View.VISIBLE);
			rl_hd.setVisibility(View.VISIBLE);
			rl_title.setVisibility(View.GONE);
			// Type 1 expects a GetStudentInfoModel under studentInfo, and its image, name and
			// class fill the child header.
			getStudentInfoModel = (GetStudentInfoModel) getIntent()
					.getSerializableExtra("studentInfo");
			ImageLoader.getInstance().displayImage(
					getStudentInfoModel.getStudentHeadimg(), iv_focusbaby);
			txt_focusbaby.setText(getStudentInfoModel.getStudentName());
			txt_baby.setText(getStudentInfoModel.getStudentClassName());
			themeListUsecase();

		} else if (getIntent().getIntExtra("type", 0) == 2) {
			// 我的收藏
			rl_jb.setVisibility(View.GONE);
			rl_hd.setVisibility(View.GONE);
			rl_title.setVisibility(View.VISIBLE);
			// The favourites view uses a plain title bar, so getStudentInfoModel stays null and
			// the handler passes null to the adapter.
			TextView tit = (TextView) findViewById(R.id.tvBarTitle);
			ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
			tit.setText("我的收藏");
			ivBack.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
			collectlistUsecase();
		}
	}

	// 主题列表
	private void themeListUsecase() {
		// Connectivity is checked again at request time. With no network only a toast appears, and
		// the dialog never opens.
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		if (isNet) {
			customProgressDialog.show();
			themeListUsecase = new ThemeListUsecase(this, studentId);
			// requestId 0 tells onSuccess to treat the reply as the theme list and send message 0.
			themeListUsecase.setRequestId(0);
			network.send(themeListUsecase, 1);
			themeListUsecase.addListener(this);
		} else {
			ToastUtil.show(this, "当前网络连接失败，请检查网络");
		}
	}

	// 收藏列表
	private void collectlistUsecase() {
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		if (isNet) {
			customProgressDialog.show();
			collectlistUsecase = new CollectlistUsecase(this, parentId,
					studentId);
			// requestId 1 sends the reply to the favourites branch, which posts message 2.
			collectlistUsecase.setRequestId(1);
			network.send(collectlistUsecase, 1);
			collectlistUsecase.addListener(this);
		} else {
			ToastUtil.show(this, "当前网络连接失败，请检查网络");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	public void onSuccess(String success, int requestId) {
		// 主题列表
		try {
			// A missing key or wrong type throws JSONException and drops the whole response. It is
			// then reported through onFailed.
			JSONObject result = new JSONObject(success);
			// Both branches read the same fields from a "themes" array; only the message code
			// differs, which tells the adapter which list it holds.
			if (requestId == 0) {
				JSONArray jsArray = result.getJSONArray("themes");
				themes = new ArrayList<ThemeListModel>();
				for (int i = 0; i < jsArray.length(); i++) {
					JSONObject jsOdj = jsArray.getJSONObject(i);
					ThemeListModel theme = new ThemeListModel();
					theme.setBeginDate(jsOdj.getString("startDate"));
					theme.setEndDate(jsOdj.getString("endDate"));
					// JSONObject.getInt accepts numbers or numeric strings for termId and id; any
					// other value throws.
					theme.setTermId(jsOdj.getInt("termId"));
					theme.setThemeDe(jsOdj.getString("description"));
					theme.setThemeId(jsOdj.getInt("id"));
					theme.setThemeName(jsOdj.getString("name"));
					// getString throws when the key is absent, so every entry must carry
					// themeRelatePicPath, even if it is empty.
					if (!jsOdj.getString("themeRelatePicPath").isEmpty()) {
						theme.setThemeRelatePicPath(jsOdj
								.getString("themeRelatePicPath"));
					} else {
						theme.setThemeRelatePicPath("");
					}
					themes.add(theme);
				}
				handler.sendEmptyMessage(0);
			} else if (requestId == 1) {
				// 收藏列表
				JSONArray jsArray = result.getJSONArray("themes");
				themes = new ArrayList<ThemeListModel>();
				for (int i = 0; i < jsArray.length(); i++) {
					JSONObject jsOdj = jsArray.getJSONObject(i);
					ThemeListModel theme = new ThemeListModel();
					theme.setBeginDate(jsOdj.getString("startDate"));
					theme.setEndDate(jsOdj.getString("endDate"));
					theme.setTermId(jsOdj.getInt("termId"));
					theme.setThemeDe(jsOdj.getString("description"));
					theme.setThemeId(jsOdj.getInt("id"));
					theme.setThemeName(jsOdj.getString("name"));
					if (!jsOdj.getString("themeRelatePicPath").isEmpty()) {
						theme.setThemeRelatePicPath(jsOdj
								.getString("themeRelatePicPath"));
					} else {
						theme.setThemeRelatePicPath("");
					}
					themes.add(theme);
				}
				handler.sendEmptyMessage(2);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			onFailed("数据解析失败", requestId);
		}
	}

	@Override
	public void onFailed(String failed, int requestId) {
		// The handler was created on the main thread when the activity was built, so message 1
		// shows the toast there.
		this.failed = failed;
		handler.sendEmptyMessage(1);
	}
}
