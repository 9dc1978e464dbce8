/*
 * Shows one student's attendance for a chosen week. On create it reads the student name and id
 * from shared preferences and requests the week list (request id 0); once that is parsed, the week
 * flagged current is taken and its attendance is requested (request id 1). The network callbacks
 * parse the JSON into fields and post integer messages to a handler created with the activity,
 * which updates the views. Choosing a week in the wheel popup, or coming back from the leave
 * screen, removes the old rows, header and footer and then requests attendance again.
 */
package com.ralderex.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralderex.adapter.AttendanceAdapter;
import com.ralderex.dialog.CustomProgressDialog;
import com.ralderex.model.GetAllAttendModel;
import com.ralderex.model.GetAllAttendModel.weekAttendList;
import com.ralderex.model.GetAllAttendModel.weekAttendList.attendList;
import com.ralderex.model.GetNwModel;
import com.ralderex.url.Network;
import com.ralderex.url.UseCaseListener;
import com.ralderex.utils.ConnectivityManagerUtil;
import com.ralderex.utils.ToastUtil;
import com.ralderex.view.WheelView;
import com.ralderex.zhiyuusecase.GetAttendListUsecase;
import com.ralderex.znusecase.GetWeekListUsecase;
import com.renletor.kidwatchparents.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener, UseCaseListener {

	private ImageView ivBack;
	private TextView txtTitle;
	private TextView txt_baby_attendancesituation, txt_babyweek, txt_week_date,
			txt_leave;
	/**
	 * Each use case carries a request id, which decides how onSuccess parses the reply and which
	 * handler message onFailed sends.
	 */
	private GetWeekListUsecase getNwListUsecase;
	private GetAttendListUsecase getAttendListUsecase;
	private PopupWindow popupWindow;
	private boolean isNet;
	private CustomProgressDialog customProgressDialog;
	private String username;
	private ListView lv_attendance;
	/**
	 * failed holds the latest error text for the handler to toast; babyweek holds the wheel item
	 * text and is reset to an empty string each time the popup opens.
	 */
	private String failed, babyweek;
	private GetAllAttendModel getAllAttendModel;
	private ArrayList<weekAttendList> attendanceModels;
	/**
	 * Reassigned for every day while parsing, so after a load it refers only to the last day's
	 * list.
	 */
	private ArrayList<attendList> attendLists;
	private AttendanceAdapter attendanceAdapter;
	private Network network;
	private ArrayList<GetNwModel> getNwModels;
	private ArrayList<String> nwlLists;
	/**
	 * Stays 0 if no student id was stored.
	 */
	private int studentId;
	/**
	 * Server week id sent with the attendance request; 0 means no week is known, and the handler
	 * then shows a placeholder label instead of requesting.
	 */
	private int weekIndex;
	/**
	 * Header and footer currently on the list, kept so they can be removed before new ones are
	 * added.
	 */
	private View view, view2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attendance);
		network = new Network();
		// Connectivity is checked here and again before each week list request.
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		customProgressDialog = new CustomProgressDialog(this, "",
				R.anim.anim_dialog);
		username = getSharedPreferences("student", Context.MODE_PRIVATE)
				.getString("studentName", "");
		studentId = getSharedPreferences("studentId", Context.MODE_PRIVATE)
				.getInt("studentId", 0);
		initView();
		getNwListUsecase();
	}

	private void getNwListUsecase() {
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		if (isNet) {
			getNwListUsecase = new GetWeekListUsecase(this, studentId);
			getNwListUsecase.setRequestId(0);
			network.send(getNwListUsecase, 1);
			getNwListUsecase.addListener(this);

		} else {
			ToastUtil.show(this, "当前网络连接失败，请检查网络");
		}

	}

	private void getAttendListUsecase() {
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		if (isNet) {
			// The progress dialog is shown only for this request; handler cases 1 to 4 dismiss it.
			customProgressDialog.show();
			getAttendListUsecase = new GetAttendListUsecase(this,
					weekIndex, studentId);
			getAttendListUsecase.setRequestId(1);
			network.send(getAttendListUsecase, 1);
			getAttendListUsecase.addListener(this);
		} else {
			ToastUtil.show(this, "当前网络连接失败，请检查网络");
		}
	}

	private void initView() {
		txtTitle = (TextView) findViewById(R.id.tvBarTitle);
		ivBack = (ImageView) findViewById(R.id.ivBack);
        txt_baby_attendancesituation = (TextView) findViewById(R.id.txt_baby_attendancesituation);
		txt_babyweek = (TextView) findViewById(R.id.txt_babyweek);
		lv_attendance = (ListView) findViewById(R.id.lv_attendance);
		txt_week_date = (TextView) findViewById(R.id.txt_week_date);

		txtTitle.setText("考勤请假");
        txt_baby_attendancesituation.setText(username+" 的考勤情况：");
		ivBack.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(this);
		txt_babyweek.setOnClickListener(this);
		lv_attendance.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_babyweek:
			// Until the week list has loaded, a tap on the week label retries that request instead
			// of opening the popup.
			if (getNwModels != null) {
				babyweek = "";
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View popupView = inflater.inflate(
						R.layout.popuppwindow_dialog, null);
				popupWindow = new PopupWindow(popupView,
						ActionBar.LayoutParams.MATCH_PARENT,
						ActionBar.LayoutParams.MATCH_PARENT);
				popupWindow.setFocusable(true);
				popupWindow.setOutsideTouchable(true);
				// A background drawable is needed for outside touches to dismiss the popup.
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				// 设置popupwindow显示的位置，参数依次是参照View，对齐方式，x轴的偏移量，y轴的偏移量
				popupWindow.showAtLocation(txt_babyweek, Gravity.CENTER, 0, 0);
				final WheelView wv1 = (WheelView) popupView
						.findViewById(R.id.wheel_class1);
				TextView txt_dialogtitle = (TextView) popupView
						.findViewById(R.id.txt_dialogtitle);
				TextView txt_ok = (TextView) popupView
						.findViewById(R.id.txt_ok);
				TextView txt_no = (TextView) popupView.findViewById(R.id.txt_no);
				txt_dialogtitle.setText("第几周");
				wv1.setOffset(2);
				wv1.setItems(nwlLists);
				// Preselects the current week; if several entries carry the flag, the last one
				// wins.
				for (int i = 0; i < getNwModels.size(); i++) {
					if (getNwModels.get(i).getCurrentWeek().equals("1")) {
						wv1.setSeletion(i);
					}
				}
				wv1.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
					@Override
					public void onSelected(int selectedIndex, String item) {
						Log.d("====WheelView======", "[Dialog]selectedIndex: "
								+ selectedIndex + ", item: " + item);
						babyweek = item;
					}
				});
				txt_ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// If no selection was reported, babyweek is still empty and the first week
						// is used.
						if (babyweek.equals("")) {
							babyweek = getNwModels.get(0).getNwName();
						}
						// Matches by display name; with duplicate names the last match's id wins,
						// and with no match weekIndex keeps its old value.
						for (int i = 0; i < getNwModels.size(); i++) {
							if (babyweek.equals(getNwModels.get(i).getNwName())) {
								weekIndex = getNwModels.get(i).getNwId();
							}
						}
						// attendanceModels is null before the first attendance load, so there is
						// then nothing to clear.
						if (attendanceModels != null) {
							attendanceModels.clear();
							attendLists.clear();
							attendanceAdapter.setRemoveView(true);
							attendanceAdapter.notifyDataSetChanged();
							if (view != null) {
								lv_attendance.removeHeaderView(view);
							}
							if (view2 != null) {
								lv_attendance.removeFooterView(view2);
							}
						}
						getAttendListUsecase();
						popupWindow.dismiss();
					}
				});
				txt_no.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
					}
				});
			} else {
				getNwListUsecase();
			}
			break;
		case R.id.ivBack:// 返回
			finish();
			break;
		case R.id.txt_leave:// 请假
			Intent intent = new Intent(this, LeaveActivity.class);
			startActivityForResult(intent, 0);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Request code 0 is the leave screen, and attendance reloads whatever the result code. The
		// leave button exists only in the footer added after a successful load, so the list and
		// adapter are already set here.
		if (requestCode == 0) {
			attendanceModels.clear();
			attendLists.clear();
			attendanceAdapter.setRemoveView(true);
			attendanceAdapter.notifyDataSetChanged();
			if (view != null) {
				lv_attendance.removeHeaderView(view);
			}
			if (view2 != null) {
				lv_attendance.removeFooterView(view2);
			}
			getAttendListUsecase();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the header, so rows are shifted by one; with 7 days the rows sit at
		// positions 1 to 7 and the footer at 8.
		if (position != 0) {
			if (attendanceModels.get(position - 1).getAttendDate() != null) {
				if (position != attendanceModels.size() + 1) {
					Intent intent = new Intent(this, AttendancesActivity.class);
					intent.putExtra("date",
							attendanceModels.get(position - 1).getAttendDate());
					startActivity(intent);
				}
			}
		}
	}

	@Override
	public void onSuccess(String success, int requestId) {
		try {
			JSONObject root = new JSONObject(success);
			// Request id 0 is the week list and 1 is the attendance of one week. Parsed data is
			// passed on through handler messages 0 and 1. An empty week list sends nothing, and an
			// empty attendance list sends 3 so that only the progress dialog is dismissed.
			if (requestId == 0) {
				// Any missing key or wrong type throws JSONException, which is reported through
				// onFailed with the same request id.
				JSONArray nwArray = root.getJSONArray("data");
				getNwModels = new ArrayList<>();
				for (int i = 0; i < nwArray.length(); i++) {
					JSONObject getNwModelObj = nwArray.getJSONObject(i);
					GetNwModel getNwModel = new GetNwModel();
					getNwModel.setNwId(getNwModelObj.getInt("weekIndex"));
					getNwModel.setNwName(getNwModelObj.getString("weekName"));
					getNwModel.setStartYmd(getNwModelObj.getString("startYmd"));
					getNwModel.setEndYmd(getNwModelObj.getString("endYmd"));
					getNwModel.setCurrentWeek(getNwModelObj
							.getString("currentWeek"));
					getNwModels.add(getNwModel);
				}
				if (getNwModels.size() > 0) {
					handler.sendEmptyMessage(0);
				}
			} else if (requestId == 1) {
				// The reply gives the week name and date range plus one entry per day, each with
				// its own list of periods, statuses and times.
				JSONObject jsonObject = root.getJSONObject("data");
				getAllAttendModel = new GetAllAttendModel();
				getAllAttendModel.setNw(jsonObject.getString("nw"));
				getAllAttendModel.setBeginDate(jsonObject
						.getString("beginDate"));
				getAllAttendModel.setEndDate(jsonObject.getString("endDate"));
				JSONArray attendanceModelArray = jsonObject
						.getJSONArray("weekAttendList");
				attendanceModels = new ArrayList<>();
				for (int i = 0; i < attendanceModelArray.length(); i++) {
					JSONObject weekAttendListObj = attendanceModelArray
							.getJSONObject(i);
					weekAttendList weekAttend = new weekAttendList();
					weekAttend.setWeek(weekAttendListObj.getString("week"));
					weekAttend.setAttendDate(weekAttendListObj
							.getString("attendDate"));
					JSONArray attendListArray = weekAttendListObj
							.getJSONArray("attendList");
					attendLists = new ArrayList<>();
					if (attendListArray.length() > 0) {
						for (int j = 0; j < attendListArray.length(); j++) {
							JSONObject attendlistObj = attendListArray
									.getJSONObject(j);
							attendList attendlist = new attendList();
							attendlist.setPeriod(attendlistObj
									.getString("period"));
							attendlist.setStatue(attendlistObj.getInt("statue"));
							attendlist.setTime(attendlistObj.getString("time"));
							attendLists.add(attendlist);
						}
					}
					weekAttend.setAttendLists(attendLists);
					attendanceModels.add(weekAttend);
				}
				getAllAttendModel.setWeekAttendLists(attendanceModels);
				if (attendanceModels.size() > 0) {
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(3);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Passing the request id on sends the error to message 2 for attendance and message 4
			// for the week list.
			onFailed("数据解析失败", requestId);
		}
	}

	@Override
	public void onFailed(String failed, int requestId) {
		// Stored before the message is sent, so the handler toasts this text.
		this.failed = failed;
		if (requestId == 1) {
			handler.sendEmptyMessage(2);
		} else {
			handler.sendEmptyMessage(4);
		}

	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Names are added in the same order as getNwModels, so a wheel index and a model index
			// point to the same week.
			case 0:
				nwlLists = new ArrayList<>();
				for (int i = 0; i < getNwModels.size(); i++) {
					String nwName = getNwModels.get(i).getNwName();
					nwlLists.add(nwName);
					if (getNwModels.get(i).getCurrentWeek().equals("1")) {
						weekIndex = getNwModels.get(i).getNwId();
						txt_babyweek.setText(getNwModels.get(i).getNwName());
					}
				}
				// weekIndex is only set when some week is flagged current; if none is and no week
				// was set earlier, the label shows a prompt and nothing is requested.
				if (weekIndex==0) {
					txt_babyweek.setText("周选择");
				}else {
					getAttendListUsecase();
				}
				break;
			case 1:
				customProgressDialog.dismiss();
				// A new header is inflated on each load; the previous one was removed before the
				// request was sent.
				view = getLayoutInflater().inflate(R.layout.attend_head, null);
				
				// 屏幕宽度
				WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				int width = wm.getDefaultDisplay().getWidth();
				// 屏幕高度
				wm.getDefaultDisplay().getHeight();
				// Widths are in pixels and chosen by screen width. A 480 px screen gives 100 and a
				// 1440 px screen gives 320, while 1080 px keeps the layout's own widths.
				if (width < 500) {
					setwidth(100, view);
				} else if (width > 1400) {
					setwidth(320, view);
				}
				
				lv_attendance.addHeaderView(view);
				view2 = getLayoutInflater().inflate(R.layout.attendance_foot,
						null);
				txt_leave = (TextView) view2.findViewById(R.id.txt_leave);
				txt_leave.setOnClickListener(AttendanceActivity.this);
				// The footer is added as not selectable, so a tap on it does not reach
				// onItemClick.
				lv_attendance.addFooterView(view2, null, false);
				if (attendanceAdapter == null) {
					attendanceAdapter = new AttendanceAdapter();
					attendanceAdapter.setContent(AttendanceActivity.this);
					attendanceAdapter.setData(attendanceModels);
					lv_attendance.setAdapter(attendanceAdapter);
				} else {
					// Turns off the flag that was set when the rows were cleared before this
					// reload.
					attendanceAdapter.setRemoveView(false);
					attendanceAdapter.setData(attendanceModels);
					// Set again so that no row is reused: a reused row keeps its old statuses.
					lv_attendance.setAdapter(attendanceAdapter);
				}
				// The label takes the week name from the attendance reply, not from the wheel.
				txt_babyweek.setText(getAllAttendModel.getNw());
				txt_week_date.setText("本周日期: "
						+ getAllAttendModel.getBeginDate() + "~"
						+ getAllAttendModel.getEndDate());
				break;
			// Attendance request failed.
			case 2:
				customProgressDialog.dismiss();
				ToastUtil.show(AttendanceActivity.this, failed);
				break;
			case 3:
				customProgressDialog.dismiss();
				break;
			// Week list request failed; it is handled the same way as case 2.
			case 4:
				customProgressDialog.dismiss();
				ToastUtil.show(AttendanceActivity.this, failed);
				break;
			}

		};

	};
	/**
	 * Header text views, looked up again on each setwidth call.
	 */
	TextView txt_morning_start, txt_morning_start1, txt_morning_start2,
			txt_morning_start3;

	/**
	 * Gives the same pixel width to four text views in the given header. Their layout params are
	 * cast to LinearLayout params, so the parent must be a LinearLayout or the cast fails.
	 */
	public void setwidth(int width, View view) {
		txt_morning_start = (TextView) view
				.findViewById(R.id.txt_morning_start);
		txt_morning_start1 = (TextView) view
				.findViewById(R.id.txt_morning_start1);
		txt_morning_start2 = (TextView) view
				.findViewById(R.id.txt_morning_start2);
		txt_morning_start3 = (TextView) view
				.findViewById(R.id.txt_morning_start3);
		LayoutParams layoutParams = (LayoutParams) txt_morning_start
				.getLayoutParams();
		layoutParams.width = width;
		txt_morning_start.setLayoutParams(layoutParams);

		layoutParams = (LayoutParams) txt_morning_start1.getLayoutParams();
		layoutParams.width = width;
		txt_morning_start1.setLayoutParams(layoutParams);

		layoutParams = (LayoutParams) txt_morning_start2.getLayoutParams();
		layoutParams.width = width;
		txt_morning_start2.setLayoutParams(layoutParams);

		layoutParams = (LayoutParams) txt_morning_start3.getLayoutParams();
		layoutParams.width = width;
		txt_morning_start3.setLayoutParams(layoutParams);

	}

}
