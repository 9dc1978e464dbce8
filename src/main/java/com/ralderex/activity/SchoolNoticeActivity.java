/*
 * Shows a paged, pull-to-refresh list of notices for one student, split into two tabs chosen by
 * `type` (1 campus, 0 homework). Lists are requested through `Network` with
 * `GetNoticesListUsecase` (request id 0). Opening a notice sends `UpdateNoticeInfoUsecase`
 * (request id 1). Results return through `onSuccess` and `onFailed`, which parse the JSON into
 * fields and post a numeric message to `handler`, where the list and dialogs are updated. Each
 * parsed page is appended to the accumulated list for the current tab. Any reset (tab switch,
 * pull-down, marking a notice read, the retry popup) clears all lists and sets `pageNumber` to 1
 * before requesting again.
 */
package com.ralderex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralderex.adapter.SchoolnoticeAdapter2;
import com.ralderex.adapter.SchoolnoticeAdapter2.OnSelectedListener;
import com.ralderex.dialog.CustomProgressDialog;
import com.ralderex.model.SchoolNoticeModel;
import com.ralderex.model.SchoolNoticeModel.NoticeLogDtoList;
import com.ralderex.url.Network;
import com.ralderex.url.UseCaseListener;
import com.ralderex.utils.ConnectivityManagerUtil;
import com.ralderex.utils.ToastUtil;
import com.ralderex.zhiyuusecase.GetNoticesListUsecase;
import com.ralderex.zhiyuusecase.UpdateNoticeInfoUsecase;
import com.renletor.kidwatchparents.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolNoticeActivity extends Activity implements OnClickListener, UseCaseListener {
	private TextView txtTitle;
	private ImageView ivBack;
	private RelativeLayout relative_homework, relative_school;
	private TextView txt_homework, tvTab_homework;
	private TextView txt_school, tvTab_school;
	private PullToRefreshListView lv_schoolnotice;
	private SchoolnoticeAdapter2 schoolnoticeAdapter2;
	/**
	 * Holds only the most recently parsed page; `onSuccess` replaces it with a new list on each
	 * list response, so it stays null until the first response arrives.
	 */
	private ArrayList<SchoolNoticeModel> schoolNoticeModels;
	/**
	 * Accumulated pages for type 1; the adapter is bound to this list while that tab is shown.
	 */
	private ArrayList<SchoolNoticeModel> schoolNoticeModels1;
	/**
	 * Accumulated pages for type 0; the adapter is bound to this list while that tab is shown.
	 */
	private ArrayList<SchoolNoticeModel> schoolNoticeModels2;
	private GetNoticesListUsecase getNoticesListUsecase;
	private UpdateNoticeInfoUsecase updateNoticeInfoUsecase;
	private Network network;
	private boolean isNet;
	/**
	 * One-based page number; a pull-up increments it before requesting, and a failed list request
	 * rolls it back while it is above 1.
	 */
	private int pageNumber;
	private PopupWindow popupWindow;
	private int type; // 1，校园 0，家庭作业
	private String parentName; // 家长姓名
	private int studentId;
	private int parentId;
	/**
	 * Scratch list rebuilt for each notice in `onSuccess`; every model keeps a reference to its
	 * own instance.
	 */
	private ArrayList<SchoolNoticeModel.NoticeLogDtoList> noticeList;

	/**
	 * Message stored by `onFailed` just before posting, then shown by handler cases 1 and 4.
	 */
	private String failed;
	private CustomProgressDialog customProgressDialog;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		// Message codes: 0 is a non-empty page, 1 is a failed read update, 2 is a successful read
		// update, 4 is a failed list request, 5 is an empty page. Posting through this handler
		// runs the UI work on the thread that created the activity.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				customProgressDialog.dismiss();
				if (type == 1) {
					// For example, page 2 with 8 items grows `schoolNoticeModels1` from 8 to 16
					// entries; the adapter already holds this list, so a notify is enough.
					schoolNoticeModels1.addAll(schoolNoticeModels);
					if (pageNumber == 1) {
						// On page 1 the adapter is pointed at the accumulated list and reattached
						// to the view.
						schoolnoticeAdapter2.setData(schoolNoticeModels1);
						lv_schoolnotice.setAdapter(schoolnoticeAdapter2);
					} else {
						schoolnoticeAdapter2.notifyDataSetChanged();
					}
				} else if (type == 0) {
					schoolNoticeModels2.addAll(schoolNoticeModels);
					if (pageNumber == 1) {
						schoolnoticeAdapter2.setData(schoolNoticeModels2);
						lv_schoolnotice.setAdapter(schoolnoticeAdapter2);
					} else {
						schoolnoticeAdapter2.notifyDataSetChanged();
					}
				}
				lv_schoolnotice.onRefreshComplete();
				break;
			case 1:
				customProgressDialog.dismiss();
				ToastUtil.show(SchoolNoticeActivity.this, failed);
				break;
			case 2:
				customProgressDialog.dismiss();
				// After a notice is marked read, the whole tab reloads from page 1 so its read
				// state comes back from the server.
				pageNumber = 1;
				if (schoolNoticeModels1 != null) {
					schoolNoticeModels1.clear();
				}
				if (schoolNoticeModels2 != null) {
					schoolNoticeModels2.clear();
				}
				if (schoolNoticeModels != null) {
					schoolNoticeModels.clear();
				}
				getNoticesListUsecase(pageNumber, type);
				if (type == 1) {
					ToastUtil.show(SchoolNoticeActivity.this, "通知已读");
				} else if (type == 0) {
					ToastUtil.show(SchoolNoticeActivity.this, "通知已读");
				}
				break;
			case 3:
				customProgressDialog.dismiss();
				if (pageNumber == 1) {
					schoolnoticeAdapter2.notifyDataSetChanged();
				}
				lv_schoolnotice.onRefreshComplete();
				break;
			case 4:
				customProgressDialog.dismiss();
				ToastUtil.show(SchoolNoticeActivity.this, failed);
				// Undoes the pull-up increment, so the next pull-up asks for the same page again;
				// page 1 stays at 1.
				if (pageNumber > 1) {
					pageNumber--;
				}
				showPopuwindow();
			case 5:
				customProgressDialog.dismiss();
				schoolnoticeAdapter2.notifyDataSetChanged();
				lv_schoolnotice.onRefreshComplete();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schoolnotice);
		network = new Network();
		// Connectivity is checked here, and again before each list request.
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		customProgressDialog = new CustomProgressDialog(this, "", R.anim.anim_dialog);
		// Values come from three separate preference files; if nothing was saved, the defaults ""
		// and 0 are used.
		SharedPreferences sharedPreferences = getSharedPreferences("key",
				Context.MODE_PRIVATE);
		parentName = sharedPreferences.getString("parentName", "");
		SharedPreferences sharedPreference = getSharedPreferences("studentId",
				Context.MODE_PRIVATE);
		studentId = sharedPreference.getInt("studentId", 0);
		SharedPreferences sharedPreferenc = getSharedPreferences("parentId",
				Context.MODE_PRIVATE);
		parentId = sharedPreferenc.getInt("parentId", 0);
		initView();
		pageNumber = 1;
		type = 1;
		// The first load is page 1 of the type 1 tab, matching the tab state that `initView`
		// leaves.
		getNoticesListUsecase(pageNumber, type);
	}

	/**
	 * The parameters shadow the fields of the same names. The request combines them with the
	 * stored student and parent ids. Request id 0 routes the response to list parsing in
	 * `onSuccess`.
	 */
	private void getNoticesListUsecase(int pageNumber, int type) {
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		if (isNet) {
			customProgressDialog.show();
			getNoticesListUsecase = new GetNoticesListUsecase(this, 8, pageNumber, studentId, type, parentId);
			getNoticesListUsecase.setRequestId(0);
			network.send(getNoticesListUsecase, 1);
			getNoticesListUsecase.addListener(this);
		} else {
			ToastUtil.show(this, "当前网络连接失败，请检查网络");
			// When offline, this ends any running refresh animation so a pull gesture does not
			// stay spinning.
			lv_schoolnotice.onRefreshComplete();
		}
	}

	/**
	 * Request id 1 makes a successful response post handler case 2, which reloads the list.
	 */
	private void updateNoticeInfoUsecase(int tbsnoticeId) {
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		if (isNet) {
			customProgressDialog.show();
			updateNoticeInfoUsecase = new UpdateNoticeInfoUsecase(this, tbsnoticeId);
			updateNoticeInfoUsecase.setRequestId(1);
			network.send(updateNoticeInfoUsecase, 1);
			updateNoticeInfoUsecase.addListener(this);
		} else
			ToastUtil.show(this, "当前网络连接失败，请检查网络");
	}

	private void initView() {
		txtTitle = (TextView) findViewById(R.id.tvBarTitle);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		relative_homework = (RelativeLayout) findViewById(R.id.relative_homework);
		relative_school = (RelativeLayout) findViewById(R.id.relative_school);
		txt_homework = (TextView) findViewById(R.id.txt_homework);
		tvTab_homework = (TextView) findViewById(R.id.tvTab_homework);
		txt_school = (TextView) findViewById(R.id.txt_school);
		tvTab_school = (TextView) findViewById(R.id.tvTab_school);
		lv_schoolnotice = (PullToRefreshListView) findViewById(R.id.lv_schoolnotice);
		txtTitle.setText(getResources().getText(R.string.school_notice_tv));
		ivBack.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(this);
		relative_homework.setOnClickListener(this);
		relative_school.setOnClickListener(this);
		schoolnoticeAdapter2 = new SchoolnoticeAdapter2();
		schoolnoticeAdapter2.setContent(this);
		schoolNoticeModels1 = new ArrayList<SchoolNoticeModel>();
		schoolNoticeModels2 = new ArrayList<SchoolNoticeModel>();
		// `BOTH` allows pull-down, which reloads from page 1, and pull-up, which fetches the next
		// page.
		lv_schoolnotice.setMode(Mode.BOTH);
		lv_schoolnotice.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Clearing all three lists before the page-1 request means the handler's page-1
				// branch rebinds the adapter to an empty list and then refills it.
				if (schoolNoticeModels1 != null) {
					schoolNoticeModels1.clear();
				}
				if (schoolNoticeModels2 != null) {
					schoolNoticeModels2.clear();
				}
				if (schoolNoticeModels != null) {
					schoolNoticeModels.clear();
				}
				pageNumber = 1;
				getNoticesListUsecase(pageNumber, type);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The page is incremented before the request; handler case 4 rolls it back if the
				// request fails.
				pageNumber++;
				getNoticesListUsecase(pageNumber, type);
			}
		});
		schoolnoticeAdapter2
				.setOnSelectedListener(new OnSelectedListener() {
					@Override
					public void onSelectedListener(int position) {
						// `position` indexes the list of the current tab. Only the id of the first
						// log entry is sent, and a notice with an empty log list triggers no
						// request.
						if (type == 0
								&& schoolNoticeModels2.get(position)
										.getNoticeLogDtoList().size() > 0) {
							updateNoticeInfoUsecase(schoolNoticeModels2
									.get(position).getNoticeLogDtoList().get(0)
									.getId());
						} else if (type == 1
								&& schoolNoticeModels1.get(position)
										.getNoticeLogDtoList().size() > 0) {
							updateNoticeInfoUsecase(schoolNoticeModels1
									.get(position).getNoticeLogDtoList().get(0)
									.getId());
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		// Switching tabs recolors the labels, moves the underline, sets `type`, and reloads page 1
		// from empty lists.
		case R.id.relative_school:
			txt_homework.setTextColor(getResources().getColor(
					R.color.gray_color));
			txt_school.setTextColor(getResources().getColor(R.color.green_color));
			tvTab_school.setVisibility(View.VISIBLE);
			tvTab_homework.setVisibility(View.GONE);
			type = 1;
			pageNumber = 1;
			if (schoolNoticeModels1 != null) {
				schoolNoticeModels1.clear();
			}
			if (schoolNoticeModels2 != null) {
				schoolNoticeModels2.clear();
			}
			if (schoolNoticeModels != null) {
				schoolNoticeModels.clear();
			}
			getNoticesListUsecase(pageNumber, type);
			break;
		// Same reset as the campus tab, but with `type` 0 and the homework label highlighted.
		case R.id.relative_homework:
			txt_homework.setTextColor(getResources().getColor(R.color.green_color));
			txt_school.setTextColor(getResources().getColor(R.color.gray_color));
			tvTab_homework.setVisibility(View.VISIBLE);
			tvTab_school.setVisibility(View.GONE);
			type = 0;
			pageNumber = 1;
			if (schoolNoticeModels1 != null) {
				schoolNoticeModels1.clear();
			}
			if (schoolNoticeModels2 != null) {
				schoolNoticeModels2.clear();
			}
			if (schoolNoticeModels != null) {
				schoolNoticeModels.clear();
			}
			getNoticesListUsecase(pageNumber, type);
			break;
		default:
			break;
		}
	}

	@Override
	public void onSuccess(String success, int requestId) {
		try {
			// Every `get*` call throws `JSONException` when a key is missing or mistyped; the
			// catch below reports that as a failure with the same request id.
			JSONObject resultJson = new JSONObject(success);
			if (requestId == 0) {
				JSONArray array = resultJson.getJSONArray("data");
				schoolNoticeModels = new ArrayList<SchoolNoticeModel>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject schoolNoticeObj = array.getJSONObject(i);
					SchoolNoticeModel schoolNoticeModel = new SchoolNoticeModel();
					schoolNoticeModel.setContent(schoolNoticeObj.getString("noticeContent"));
					schoolNoticeModel.setTitle(schoolNoticeObj.getString("noticeTitle"));
					schoolNoticeModel.setFrom(schoolNoticeObj.getString("userName"));
					schoolNoticeModel.setType(schoolNoticeObj.getInt("type"));
					schoolNoticeModel.setCreatedate(schoolNoticeObj.getString("noticeTime"));
					schoolNoticeModel.setNoticeImg1(schoolNoticeObj.getString("noticeImg1"));
					schoolNoticeModel.setNoticeImg2(schoolNoticeObj.getString("noticeImg2"));
					schoolNoticeModel.setNoticeImg3(schoolNoticeObj.getString("noticeImg3"));
					ArrayList<String> urls = new ArrayList<String>();
					// Only non-empty image strings are kept, so `urls` holds 0 to 3 entries; for
					// example, images "a", "" and "c" give [a, c].
					if (!schoolNoticeObj.getString("noticeImg1").equals("")) {
						urls.add(schoolNoticeObj.getString("noticeImg1"));
					}
					if (!schoolNoticeObj.getString("noticeImg2").equals("")) {
						urls.add(schoolNoticeObj.getString("noticeImg2"));
					}
					if (!schoolNoticeObj.getString("noticeImg3").equals("")) {
						urls.add(schoolNoticeObj.getString("noticeImg3"));
					}
					schoolNoticeModel.setUrls(urls);
					// Only the `id` of each log entry is read; the first one is later sent when
					// the notice is opened.
					JSONArray noticesArray = schoolNoticeObj.getJSONArray("noticeLogDtoList");
					noticeList = new ArrayList<NoticeLogDtoList>();
					for (int j = 0; j < noticesArray.length(); j++) {
						JSONObject jsonObject = noticesArray.getJSONObject(j);
						NoticeLogDtoList noticeLogDtoList = new NoticeLogDtoList();
						noticeLogDtoList.setId(jsonObject.getInt("id"));
						noticeList.add(noticeLogDtoList);
					}
					
					schoolNoticeModel.setNoticeLogDtoList(noticeList);
					schoolNoticeModels.add(schoolNoticeModel);
				}
				// An empty page posts case 5, which only refreshes the view and stops the refresh
				// animation without appending anything.
				if (schoolNoticeModels.size() > 0) {
					handler.sendEmptyMessage(0);
				} else {
					handler.sendEmptyMessage(5);
				}
			} else if (requestId == 1) {
				handler.sendEmptyMessage(2);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Passing the original request id keeps parse errors on the same path as network
			// errors, so a list parse error also shows the retry popup.
			onFailed("数据解析失败", requestId);
		}
	}

	@Override
	public void onFailed(String failed, int requestId) {
		// The message is stored in the field before posting, because handler messages carry only a
		// code.
		this.failed = failed;
		// A failed list request goes to case 4 (toast and retry popup); any other request id only
		// shows a toast through case 1.
		if (requestId == 0) {
			handler.sendEmptyMessage(4);
		} else {
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * 网络请求失败时弹出的popupwindow
	 */
	private void showPopuwindow() {
		LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.popupwindow_http, null);
		// The popup fills the screen and is centered over the title view.
		popupWindow = new PopupWindow(popupView,
				LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set because `PopupWindow` needs one for outside touches and
		// Back to dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(txtTitle, Gravity.CENTER, 0, 0);
		TextView txt_ok = (TextView) popupView.findViewById(R.id.txt_ok);
		txt_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming dismisses the popup and retries from page 1 of the current tab with
				// all lists cleared.
				popupWindow.dismiss();
				pageNumber = 1;
				if (schoolNoticeModels1 != null) {
					schoolNoticeModels1.clear();
				}
				if (schoolNoticeModels2 != null) {
					schoolNoticeModels2.clear();
				}
				if (schoolNoticeModels != null) {
					schoolNoticeModels.clear();
				}
				getNoticesListUsecase(pageNumber, type);
			}
		});
	}
}
