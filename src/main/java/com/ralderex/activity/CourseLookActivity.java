/*
 * Shows a student's weekly course timetable and lets the user call a course's teacher. onCreate
 * reads the student id from shared preferences and requests the course list. onSuccess parses the
 * JSON reply into a model and a row list, and onFailed stores the error text; each then posts a
 * message to the handler, so all view changes run on the thread that created the activity. Message
 * 0 fills the title lines, sizes the column header and binds the rows to the list. Message 1 shows
 * a toast and a retry popup. Tapping a filled cell opens a popup that can dial the teacher.
 */
package com.ralderex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralderex.adapter.CourseLookAdapter;
import com.ralderex.dialog.CustomProgressDialog;
import com.ralderex.model.CourseLookModel;
import com.ralderex.url.Network;
import com.ralderex.url.UseCaseListener;
import com.ralderex.utils.ConnectivityManagerUtil;
import com.ralderex.utils.ToastUtil;
import com.ralderex.zhiyuusecase.GetCourseTeacherUsecase;
import com.ralderex.zhiyuusecase.GetStudentCoursesListUsecase;
import com.renletor.kidwatchparents.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看课程
 */
public class CourseLookActivity extends Activity implements OnClickListener,UseCaseListener {
	private TextView txtTitle,txt_babyname,txt_babyclass;
	private ImageView ivBack;
	private Network network;
	private GetStudentCoursesListUsecase getStudentCoursesListUsecase;
	private GetCourseTeacherUsecase getCourseTeacherUsecase;
	private boolean isNet;

	private CustomProgressDialog customProgressDialog;
	private CourseLookModel courseLookModel;
	private CourseLookAdapter courseLookAdapter;
	/**
	 * Timetable rows from the last parsed list reply; rebuilt from scratch on each reply and
	 * handed to the adapter by handler message 0.
	 */
	private ArrayList<CourseLookModel.allCourseData> allCourseDatas;

	/**
	 * Read once in onCreate from the "studentId" preferences file and sent with every course-list
	 * request; 0 when the preference is absent.
	 */
	private int studentId;
	/**
	 * Written by onFailed just before it posts message 1, and read by that message's toast, so a
	 * second failure arriving first overwrites the text.
	 */
	private String failed;
	private ListView lv_courselook;

	/**
	 * Values of the most recently tapped cell, set by the adapter listener and read later by the
	 * teacher popup and its call button.
	 */
	private String course1,teacherTel1,teacherName1;
	/**
	 * Course id of the tapped cell; getCourseTeacherUsecase sends it as a decimal string.
	 */
	private int courseIds;

	/**
	 * popupWindow is the retry popup and popupWindows the teacher popup; each show call replaces
	 * its field with a newly built window.
	 */
	private PopupWindow popupWindow,popupWindows;

	private View view;

	private int nw = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_courselook);

		network = new Network();

		isNet = ConnectivityManagerUtil.connectivityManagerUtil(CourseLookActivity.this);
		// Built once and reused: shown by each request method and dismissed by either handler
		// branch.
		customProgressDialog = new CustomProgressDialog(this, "", R.anim.anim_dialog);

		// Must be read before the first request, because the use case is built with studentId.
		studentId = getSharedPreferences("studentId", Context.MODE_PRIVATE).getInt("studentId", 0);

		// initView runs before the request because both handler branches use the views and the
		// adapter that it sets up.
		initView();
		getStudentCoursesListUsecase();
	}

	/**
	 * isNet is measured again before the request, so a retry sees the current state.
	 * requestId 0 routes the reply to the course-list branch of onSuccess.
	 */
	private void getStudentCoursesListUsecase() {
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(CourseLookActivity.this);
		if(isNet){
			customProgressDialog.show();
			getStudentCoursesListUsecase = new GetStudentCoursesListUsecase(this, studentId);
			getStudentCoursesListUsecase.setRequestId(0);
			network.send(getStudentCoursesListUsecase, 1);
			getStudentCoursesListUsecase.addListener(this);
		}else {
			ToastUtil.show(this, "当前网络连接失败，请检查网络");
		}
	}

	/**
	 * Same flow as the list request, but with requestId 1 and the course id. courseIds therefore
	 * has to be set by a cell tap before this is called.
	 */
	private void getCourseTeacherUsecase(){
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(CourseLookActivity.this);
		if(isNet){
			customProgressDialog.show();
			getCourseTeacherUsecase = new GetCourseTeacherUsecase(this, String.valueOf(courseIds));
			getCourseTeacherUsecase.setRequestId(1);
			network.send(getCourseTeacherUsecase, 1);
			getCourseTeacherUsecase.addListener(this);
		}else {
			ToastUtil.show(this, "当前网络连接失败，请检查网络");
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					customProgressDialog.dismiss();
					txt_babyname.setText(courseLookModel.getStudentName() + " 所在的班级:");
					txt_babyclass.setText(courseLookModel.getStudentClass());

					// The courselook_head layout becomes the list's first row, holding the column
					// titles whose widths setwidth adjusts.
					view = getLayoutInflater().inflate(R.layout.courselook_head, null);
					WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
					int width = wm.getDefaultDisplay().getWidth();
					wm.getDefaultDisplay().getHeight();

					// Width is the display width in pixels. For example, 480 gives every column 78
					// px and 1440 gives 235 px, while any width from 500 to 1400 keeps the
					// layout's own widths.
					if (width < 500) {
						setwidth(78,view);
					}else if (width > 1400){
						setwidth(235, view);
					}

					// The header goes in before setAdapter, because ListView on older platform
					// versions refuses headers added after an adapter is set.
					lv_courselook.addHeaderView(view);

					// Rows must reach the adapter before it is attached, so the first layout pass
					// already has them.
					courseLookAdapter.setData(allCourseDatas);
					lv_courselook.setAdapter(courseLookAdapter);
					break;
				case 1:
					customProgressDialog.dismiss();
					ToastUtil.show(CourseLookActivity.this, failed);
					// A screen that was left while the request was pending has no window to
					// show the popup on.
					if (!isFinishing()) {
						showPopuwindow();
					}
					break;
			}
		}
	};

	/**
	 * Looks up the bar and timetable views, sets the title, shows the back button and makes the
	 * adapter whose cell listener feeds the teacher popup.
	 */
	private void initView() {
		txtTitle = (TextView) findViewById(R.id.tvBarTitle);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		txt_babyname = (TextView) findViewById(R.id.txt_babyname);
		txt_babyclass = (TextView) findViewById(R.id.txt_babyclass);
		lv_courselook = (ListView) findViewById(R.id.lv_courselook);

		txtTitle.setText(getResources().getText(R.string.course_look_tv));
		ivBack.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(this);

		courseLookAdapter = new CourseLookAdapter();
		courseLookAdapter.setContent(this);
		courseLookAdapter.setOnSelectedListener(new CourseLookAdapter.OnSelectedListener() {
			@Override
			public void onSelectedListener(String course, int courseId, String teacherName, String teacherTel) {
				// All four values are stored before the check, so a tap on an incomplete cell
				// still replaces the previous selection. A cell with a course but an empty phone
				// string, for example, opens nothing.
				CourseLookActivity.this.course1 = course;
				CourseLookActivity.this.courseIds = courseId;
				CourseLookActivity.this.teacherName1 = teacherName;
				CourseLookActivity.this.teacherTel1 = teacherTel;
				if(!course1.equals("") && !teacherName1.equals("") && !teacherTel1.equals("")){
					showPopuwindows(course1);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the back icon is handled here; it closes this screen.
		switch (v.getId()) {
			case R.id.ivBack:
				this.finish();
				break;
		}
	}

	/**
	 * Only requestId 0, the course list, is parsed. A reply for requestId 1 is read as JSON but
	 * sends no message. A missing key or wrong type in any row throws JSONException, which drops
	 * the whole result and is reported through onFailed.
	 */
	@Override
	public void onSuccess(String success, int requestId) {
		try {
			JSONObject _joResult = new JSONObject(success);
			if(requestId == 0){
				courseLookModel = new CourseLookModel();

				courseLookModel.setStudentName(_joResult.getString("studentName"));
				courseLookModel.setStudentClass(_joResult.getString("className"));

				// Each element of "data" is one timetable row: weekIndex, begin and end times, and
				// for Monday to Friday a course name, course id, teacher name and teacher phone.
				// An empty array yields no rows, but message 0 still shows the header.
				JSONArray allCourseDatasArray = _joResult.getJSONArray("data");
				allCourseDatas = new ArrayList<>();
				for (int i = 0; i < allCourseDatasArray.length(); i++) {
					JSONObject allCourseDatasObj = allCourseDatasArray.getJSONObject(i);
					CourseLookModel.allCourseData allCourseDatamodel = new CourseLookModel.allCourseData();
					allCourseDatamodel.setCourseBegin(allCourseDatasObj.getString("courseBegin"));
					allCourseDatamodel.setCourseEnd(allCourseDatasObj.getString("courseEnd"));
					allCourseDatamodel.setWeekIndex(allCourseDatasObj.getInt("weekIndex"));
					//星期一
					allCourseDatamodel.setCourseMonday(allCourseDatasObj.getString("courseMonday"));
					allCourseDatamodel.setCourseMondayId(allCourseDatasObj.getInt("courseMondayId"));

					allCourseDatamodel.setTeacherMondayName(allCourseDatasObj.getString("teacherMondayName"));
					allCourseDatamodel.setTeacherMondayTel(allCourseDatasObj.getString("teacherMondayTel"));
					//星期二
					allCourseDatamodel.setCourseTuesday(allCourseDatasObj.getString("courseTuesday"));
					allCourseDatamodel.setCourseTuesdayId(allCourseDatasObj.getInt("courseTuesdayId"));
					allCourseDatamodel.setTeacherTuesdayName(allCourseDatasObj.getString("teacherTuesdayName"));
					allCourseDatamodel.setTeacherTuesdayTel(allCourseDatasObj.getString("teacherTuesdayTel"));
					//星期三
					allCourseDatamodel.setCourseWednesday(allCourseDatasObj.getString("courseWednesday"));
					allCourseDatamodel.setCourseWednesdayId(allCourseDatasObj.getInt("courseWednesdayId"));
					allCourseDatamodel.setTeacherWednesdayName(allCourseDatasObj.getString("teacherWednesdayName"));
					allCourseDatamodel.setTeacherWednesdayTel(allCourseDatasObj.getString("teacherWednesdayTel"));
					//星期四
					allCourseDatamodel.setCourseThursday(allCourseDatasObj.getString("courseThursday"));
					allCourseDatamodel.setCourseThursdayId(allCourseDatasObj.getInt("courseThursdayId"));
					allCourseDatamodel.setTeacherThursdayName(allCourseDatasObj.getString("teacherThursdayName"));
					allCourseDatamodel.setTeacherThursdayTel(allCourseDatasObj.getString("teacherThursdayTel"));
					//星期五
					allCourseDatamodel.setCourseFriday(allCourseDatasObj.getString("courseFriday"));
					allCourseDatamodel.setCourseFridayId(allCourseDatasObj.getInt("courseFridayId"));
					allCourseDatamodel.setTeacherFridayName(allCourseDatasObj.getString("teacherFridayName"));
					allCourseDatamodel.setTeacherFridayTel(allCourseDatasObj.getString("teacherFridayTel"));

					allCourseDatas.add(allCourseDatamodel);
				}

				if(courseLookModel != null){
					handler.sendEmptyMessage(0);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A parse failure takes the same path as a network failure, so the user also gets the
			// retry popup.
			onFailed("数据解析失败", requestId);
		}
	}

	@Override
	public void onFailed(String failed, int requestId) {
		this.failed = failed;
		handler.sendEmptyMessage(1);
	}

	/*设置可变化的宽度*/
	public void setwidth(int width, View view){
		TextView txt_coursetime = (TextView) view.findViewById(R.id.txt_coursetime);
		TextView txt_course_monday = (TextView) view.findViewById(R.id.txt_course_monday);
		TextView txt_course_tuesday = (TextView) view.findViewById(R.id.txt_course_tuesday);
		TextView txt_course_wednesday = (TextView) view.findViewById(R.id.txt_course_wednesday);
		TextView txt_course_thursday = (TextView) view.findViewById(R.id.txt_course_thursday);
		TextView txt_course_friday = (TextView) view.findViewById(R.id.txt_course_friday);

		/*get到LinearLayout的LayoutParams */
		LinearLayout.LayoutParams mpTITany = (LinearLayout.LayoutParams)txt_coursetime.getLayoutParams();
		mpTITany.width = width;
		txt_coursetime.setLayoutParams(mpTITany);

		LinearLayout.LayoutParams mpTITmonday = (LinearLayout.LayoutParams)txt_course_monday.getLayoutParams();
		mpTITmonday.width = width;
		txt_course_monday.setLayoutParams(mpTITmonday);

		LinearLayout.LayoutParams mpTITtuesday = (LinearLayout.LayoutParams)txt_course_tuesday.getLayoutParams();
		mpTITtuesday.width = width;
		txt_course_tuesday.setLayoutParams(mpTITtuesday);

		LinearLayout.LayoutParams mpTITwednesday = (LinearLayout.LayoutParams)txt_course_wednesday.getLayoutParams();
		mpTITwednesday.width = width;
		txt_course_wednesday.setLayoutParams(mpTITwednesday);

		LinearLayout.LayoutParams mpTITthursday = (LinearLayout.LayoutParams)txt_course_thursday.getLayoutParams();
		mpTITthursday.width = width;
		txt_course_thursday.setLayoutParams(mpTITthursday);

		LinearLayout.LayoutParams mpTITfriday = (LinearLayout.LayoutParams)txt_course_friday.getLayoutParams();
		mpTITfriday.width = width;
		txt_course_friday.setLayoutParams(mpTITfriday);
	}

	/*popuwindow 显示 网络请求失败*/
	private void showPopuwindow(){
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);

		View popupView = inflater.inflate(R.layout.popupwindow_http, null);  // 引入弹窗布局

		popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());  //要为popupWindow设置一个背景才有效
		popupWindow.showAtLocation(txtTitle, Gravity.CENTER, 0, 0);  //设置layout在PopupWindow中显示的位置

		TextView txt_ok = (TextView) popupView.findViewById(R.id.txt_ok);
		txt_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				getStudentCoursesListUsecase();
			}
		});
	}

	/*popuwindow 显示 老师联系方式*/
	private void showPopuwindows(String course){
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);

		View popupView = inflater.inflate(R.layout.popupwindow_course, null);  // 引入弹窗布局

		popupWindows = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindows.setFocusable(true);
		popupWindows.setOutsideTouchable(true);
		popupWindows.setBackgroundDrawable(new BitmapDrawable());  //要为popupWindow设置一个背景才有效
		popupWindows.showAtLocation(txtTitle, Gravity.CENTER, 0, 0);  //设置layout在PopupWindow中显示的位置

		TextView txt_dialogtitle = (TextView) popupView.findViewById(R.id.txt_dialogtitle);
		TextView course_teacher = (TextView) popupView.findViewById(R.id.course_teacher);
		TextView course_teacherphone = (TextView) popupView.findViewById(R.id.course_teacherphone);
		TextView course_no = (TextView) popupView.findViewById(R.id.course_no);
		TextView course_ok = (TextView) popupView.findViewById(R.id.course_ok);

		txt_dialogtitle.setText(course);
		course_teacher.setText("科目老师：" + teacherName1);
		course_teacherphone.setText("科目老师电话：" + teacherTel1);

		course_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindows.dismiss();
				//拨打电话
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + teacherTel1));
				startActivity(intent);
			}
		});

		// Cancel only closes the popup; the stored selection fields keep their values until the
		// next tap.
		course_no.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindows.dismiss();
			}
		});
	}
}
