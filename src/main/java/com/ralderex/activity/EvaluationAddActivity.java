/*
 * Shows one evaluation as a three-level tree of items in an expandable list and sends the user's
 * item scores back to the server. The intent's "type" picks the mode. Types 1 and 2 load a blank
 * form, where each leaf starts at its maxNum. Types 3 and 4 load saved results, start each leaf at
 * its SELF or PARENT score, and enable editing only when today falls inside the evaluation's date
 * range. Network replies are parsed into mDatas in onSuccess, and messages to the handler then
 * update the views. The submit click collects every InfoCommitModel held in mDatas and sends them;
 * the reply is shown and the screen closes.
 */
package com.ralderex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralderex.adapter.EvaluationAddAdapter;
import com.ralderex.dialog.CustomProgressDialog;
import com.ralderex.evaluateusecase.ReportDisplayUsecase;
import com.ralderex.evaluateusecase.StudentEvaluateCommitUsecase;
import com.ralderex.evaluateusecase.StudentEvaluateDisplayUsecase;
import com.ralderex.model.EvaluationStatementModel;
import com.ralderex.model.FirstBean;
import com.ralderex.model.InfoCommitModel;
import com.ralderex.model.SecondBean;
import com.ralderex.model.ThirdBean;
import com.ralderex.url.Network;
import com.ralderex.url.UseCaseListener;
import com.ralderex.utils.ConnectivityManagerUtil;
import com.ralderex.utils.ToastUtil;
import com.ralderex.view.CustomExpandableListView;
import com.renletor.kidwatchparents.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replies to all three requests arrive through the UseCaseListener callbacks, which tell them
 * apart by requestId: 0 is the blank form, 1 is the submission and 2 is the saved results.
 */
public class EvaluationAddActivity extends Activity implements View.OnClickListener, UseCaseListener {

	private ImageView ivBack;
	private TextView txtTitle;

	private TextView txt_meupdate;
	private CustomExpandableListView mList;
	/** 标题 */
	private TextView eName;
	/** 学生姓名 */
	private TextView studentName;
	/** 日期 */
	private TextView eDate;

	private StudentEvaluateDisplayUsecase studentEvaluateDisplayUsecase;

	private StudentEvaluateCommitUsecase infoCommitUsecase;
	private ReportDisplayUsecase reportDisplayUsecase;

	/**
	 * Top-level groups of the tree. Each successful load replaces this list; the handler wraps the
	 * new list in a new adapter, and onClick walks it to build the submission.
	 */
	private ArrayList<FirstBean> mDatas = new ArrayList<>();
	/**
	 * Rebuilt on each submit click. It holds the same InfoCommitModel objects stored inside the
	 * SecondBeans of mDatas, so their current values are what gets sent.
	 */
	private ArrayList<InfoCommitModel> infoCommitModel;

	private Network network;
	private boolean isNet;
	private EvaluationAddAdapter mAdapter;

	private CustomProgressDialog customProgressDialog;
	private EvaluationStatementModel.EvaluateList evaluate;
	/**
	 * Carries an error or server message from the callbacks to handler cases 1 and 2.
	 */
	private String failed, student_name;

	private int evaluateId;

	/**
	 * Set to "SELF" or "PARENT" in initView before any request is made, and passed to every use
	 * case. For a type outside 1–4 it stays null and no request is sent.
	 */
	private String method;
	private int type;

	// 操作人id
	private int operaterId;
	/**
	 * Read from the same preferences key as operaterId, so the two always hold the same value.
	 */
	private int studentId;
	private int classId;
	private int schoolId;

	/**
	 * Message codes: 0 means the blank form is parsed, 3 means saved results are parsed, 1 shows
	 * an error and keeps the screen, and 2 shows the submission reply and closes it. Every case
	 * dismisses the progress dialog that the request methods show.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				customProgressDialog.dismiss();
				eName.setText(evaluate.getEvaluateName());
				studentName.setText("学生姓名：" + student_name);
				eDate.setText("评价时间：" + evaluate.getBeginDate() + "至" + evaluate.getEndDate());

				mAdapter = new EvaluationAddAdapter(EvaluationAddActivity.this, mDatas);
				mList.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();

				// Every group is expanded, and the click listener returns true to consume group
				// clicks, so groups can never be collapsed and all leaves stay visible.
				for (int i = 0; i < mDatas.size(); i++) {
					mList.expandGroup(i);
				}
				mList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
						return true;
					}
				});

				break;
			case 1:
				customProgressDialog.dismiss();
				ToastUtil.show(EvaluationAddActivity.this, failed);
				break;
			case 2:
				customProgressDialog.dismiss();
				ToastUtil.show(EvaluationAddActivity.this, failed);
				finish();
				break;
			case 3:
				customProgressDialog.dismiss();
				eName.setText(evaluate.getEvaluateName());
				studentName.setText("学生姓名：" + student_name);
				eDate.setText("评价时间：" + evaluate.getBeginDate() + "至" + evaluate.getEndDate());

				mAdapter = new EvaluationAddAdapter(EvaluationAddActivity.this, mDatas);
				mList.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();

				for (int i = 0; i < mDatas.size(); i++) {
					mList.expandGroup(i);
				}
				mList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
						return true;
					}
				});
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluation_add);

		network = new Network();
		// Connectivity is checked here and again before every later request and submission.
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		customProgressDialog = new CustomProgressDialog(this, "", R.anim.anim_dialog);

		// The preference reads fall back to 0 when a value was never stored.
		SharedPreferences shared = getSharedPreferences("studentId", 0);
		operaterId = shared.getInt("studentId", 0);
		studentId = shared.getInt("studentId", 0);

		SharedPreferences shared2 = getSharedPreferences("classId", 0);
		classId = shared2.getInt("classId", 0);

		SharedPreferences shared3 = getSharedPreferences("schoolId", 0);
		schoolId = shared3.getInt("tbsmpid", 0);

		// The intent must carry this extra, because the next line dereferences it without a check.
		evaluate = (EvaluationStatementModel.EvaluateList) getIntent().getSerializableExtra("evaluate");
		evaluateId = evaluate.getEvaluateId();

		SharedPreferences shared4 = getSharedPreferences("student", 0);
		student_name = shared4.getString("studentName", "");
		type = getIntent().getIntExtra("type", 0);
		// initView branches on type and compares evaluate's dates, so it must run after both are
		// set.
		initView();
	}

	/**
	 * 学生评价详情展示
	 **/
	private void studentEvaluateInfoUsecase() {
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		if (isNet) {
			customProgressDialog.show();
			// Request id 0 sends the reply to the blank-form branch of onSuccess.
			studentEvaluateDisplayUsecase = new StudentEvaluateDisplayUsecase(this, schoolId, classId, operaterId, method, studentId, evaluateId);
			studentEvaluateDisplayUsecase.setRequestId(0);
			network.send(studentEvaluateDisplayUsecase, 1);
			studentEvaluateDisplayUsecase.addListener(this);
		} else {
			ToastUtil.show(this, "当前网络连接失败，请检查网络");
		}
	}

	/**
	 * 评价子项提交
	 **/
	private void infoCommitUsecase() {
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		if (isNet) {
			customProgressDialog.show();
			// Sends the list flattened in onClick. Request id 1 makes onSuccess show the reply's
			// msg and close the screen.
			infoCommitUsecase = new StudentEvaluateCommitUsecase(this, schoolId, classId, operaterId, method, evaluateId, studentId, infoCommitModel);
			infoCommitUsecase.setRequestId(1);
			network.send(infoCommitUsecase, 1);
			infoCommitUsecase.addListener(this);
		} else {
			ToastUtil.show(this, "当前网络连接失败，请检查网络");
		}
	}

	/**
	 * 家长、自评评价详情展示
	 **/
	private void reportDisplayUsecase() {
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		if (isNet) {
			customProgressDialog.show();
			// This constructor takes method before operaterId, unlike the display use case, so
			// keep the argument order when editing.
			reportDisplayUsecase = new ReportDisplayUsecase(this, schoolId, classId, method, operaterId, studentId, evaluateId);
			reportDisplayUsecase.setRequestId(2);
			network.send(reportDisplayUsecase, 1);
			reportDisplayUsecase.addListener(this);
		} else {
			ToastUtil.show(this, "当前网络连接失败，请检查网络");
		}
	}

	private void initView() {
		txtTitle = (TextView) findViewById(R.id.tvBarTitle);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		ivBack.setOnClickListener(this);

		mList = (CustomExpandableListView) findViewById(R.id.expand_list);
		ivBack.setVisibility(View.VISIBLE);
		eName = (TextView) findViewById(R.id.eName);
		studentName = (TextView) findViewById(R.id.studentName);
		eDate = (TextView) findViewById(R.id.eDate);

		txt_meupdate = (TextView) findViewById(R.id.txt_meupdate);

		// Types 1 and 2 always allow submission. Types 3 and 4 show saved results, and the edit
		// button becomes active only inside the date range.
		if (type == 1) {
			method = "SELF";
			txtTitle.setText("学生自评");
			txt_meupdate.setText("提交");
			txt_meupdate.setOnClickListener(this);
			studentEvaluateInfoUsecase();
		} else if (type == 2) {
			method = "PARENT";
			txtTitle.setText("家长评价");
			txt_meupdate.setText("提交");
			txt_meupdate.setOnClickListener(this);
			studentEvaluateInfoUsecase();
		} else if (type == 3) {
			method = "SELF";
			txtTitle.setText("学生自评");
			// Today is formatted with the same yyyy-MM-dd pattern that compareDate parses with, so
			// both ends of the comparison are whole days.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			String date = df.format(new Date());
			// If compareDate returns 0 because a date failed to parse, neither branch runs: the
			// button keeps its layout text and gets no click listener.
			int time = compareDate(evaluate.getBeginDate(), date, evaluate.getEndDate());
			if (time == 1) {
				txt_meupdate.setText("修改");
				txt_meupdate.setOnClickListener(this);
			} else if (time == -1) {
				txt_meupdate.setText("不在评价区间内，无法修改");
			}

			// The saved results load whatever the date check returns; only the button's state
			// depends on it.
			reportDisplayUsecase();
		} else if (type == 4) {
			method = "PARENT";
			txtTitle.setText("家长评价");
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			String date = df.format(new Date());
			int time = compareDate(evaluate.getBeginDate(), date, evaluate.getEndDate());
			if (time == 1) {
				txt_meupdate.setText("修改");
				txt_meupdate.setOnClickListener(this);
			} else if (time == -1) {
				txt_meupdate.setText("不在评价区间内，无法修改");
			}

			reportDisplayUsecase();
		}
	}

	/** 判断当前日期是否在开始和结束日期之间：在区间内返回1，不在返回-1，解析失败返回0 */
	public int compareDate(String DATE1, String toDATE, String DATE2) {
		int i = 0;
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date dt1 = df.parse(DATE1);
			Date dt = df.parse(toDATE);
			Date dt2 = df.parse(DATE2);
			// Both bounds are inclusive, so a day equal to the begin or end date counts as inside.
			// The else-if is the exact opposite of this test, which is why a successful parse
			// never leaves i at 0.
			if (dt1.getTime() <= dt.getTime() && dt.getTime() <= dt2.getTime()) {
				i = 1;
			} else if (dt1.getTime() > dt.getTime() || dt.getTime() > dt2.getTime()) {
				i = -1;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return i;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.txt_meupdate:
			// A new list on each click keeps repeated clicks from adding duplicate entries. The
			// loops go group, then second-level item, then its commit models, in display order.
			// For example, 2 groups with 3 items each and 4 leaves per item give 24 entries. If
			// nothing has loaded yet, an empty list is submitted.
			infoCommitModel = new ArrayList<>();
			for (int i = 0; i < mDatas.size(); i++) {
				for (int j = 0; j < mDatas.get(i).getFirstData().size(); j++) {
					for (int j1 = 0; j1 < mDatas.get(i).getFirstData().get(j).getInfoCommitModel().size(); j1++) {
						infoCommitModel.add(mDatas.get(i).getFirstData().get(j).getInfoCommitModel().get(j1));
					}
				}
			}
			infoCommitUsecase();
			break;
		}
	}

	@Override
	public void onSuccess(String success, int requestId) {
		try {
			// Any missing key or wrong type in the reply throws JSONException. The catch then
			// shows a fixed parse-error text through message 1, and mDatas may be left partly
			// filled.
			JSONObject _joResult = new JSONObject(success);
			if (requestId == 0) {
				// A new list is built instead of clearing the old one, and the handler then gives
				// it its own new adapter.
				mDatas = new ArrayList<>();
				JSONObject mDatasObj = _joResult.getJSONObject("data");
				JSONArray firstBeanArray = mDatasObj.getJSONArray("list");
				for (int i = 0; i < firstBeanArray.length(); i++) {
					JSONObject firstBeanObj = firstBeanArray.getJSONObject(i);
					FirstBean firstBean = new FirstBean();
					firstBean.setDegreeColor(firstBeanObj.getString("degreeColor"));
					firstBean.setDegreeId(firstBeanObj.getInt("degreeId"));
					firstBean.setDegreeName(firstBeanObj.getString("degreeName"));
					firstBean.setDegreePicUrl(firstBeanObj.getString("degreePicUrl"));
					firstBean.setDegreeEvaluateTotalNum(firstBeanObj.getInt("degreeEvaluateTotalNum"));
					firstBean.setDegreePicId(firstBeanObj.getInt("degreePicId"));
					firstBean.setMaxNum(firstBeanObj.getInt("maxNum"));
					ArrayList<SecondBean> firstData = new ArrayList<>();
					JSONArray secondBeanArray = firstBeanObj.getJSONArray("items");
					for (int j = 0; j < secondBeanArray.length(); j++) {
						JSONObject secondBeanObj = secondBeanArray.getJSONObject(j);
						SecondBean secondBean = new SecondBean();
						secondBean.setDegreeId(secondBeanObj.getInt("degreeId"));
						secondBean.setDegreeName(secondBeanObj.getString("degreeName"));
						ArrayList<ThirdBean> secondData = new ArrayList<>();
						ArrayList<InfoCommitModel> infoCommitModels = new ArrayList<>();
						JSONArray secondDataArray = secondBeanObj.getJSONArray("items");
						for (int k = 0; k < secondDataArray.length(); k++) {
							JSONObject secondDataObj = secondDataArray.getJSONObject(k);
							ThirdBean thirdBean = new ThirdBean();
							thirdBean.setDegreeId(secondDataObj.getInt("degreeId"));
							thirdBean.setDegreeName(secondDataObj.getString("degreeName"));
							thirdBean.setMaxNum(secondDataObj.getInt("maxNum"));
							secondData.add(thirdBean);
							InfoCommitModel infoCommit = new InfoCommitModel();
							infoCommit.setDegreeId(thirdBean.getDegreeId());
							// In the blank form each leaf's submitted value starts at its maxNum.
							// For example, a leaf with maxNum 5 is sent as 5 unless its model is
							// changed.
							infoCommit.setValue(secondDataObj.getInt("maxNum"));
							infoCommitModels.add(infoCommit);
						}
						secondBean.setInfoCommitModel(infoCommitModels);
						secondBean.setSecondBean(secondData);
						firstData.add(secondBean);
					}
					firstBean.setFirstData(firstData);
					mDatas.add(firstBean);
				}
				// The message is sent only after the whole tree has parsed, so the list is never
				// rebuilt from partial data.
				handler.sendEmptyMessage(0);
			} else if (requestId == 1) {
				// Every submission reply that reaches onSuccess shows its msg and closes the
				// screen, whatever the msg says.
				failed = _joResult.getString("msg");
				handler.sendEmptyMessage(2);
			} else if (requestId == 2) {
				mDatas = new ArrayList<>();
				JSONObject mDatasObj = _joResult.getJSONObject("data");
				JSONArray firstBeanArray = mDatasObj.getJSONArray("list");
				for (int i = 0; i < firstBeanArray.length(); i++) {
					JSONObject firstBeanObj = firstBeanArray.getJSONObject(i);
					FirstBean firstBean = new FirstBean();
					firstBean.setDegreeColor(firstBeanObj.getString("degreeColor"));
					firstBean.setDegreeId(firstBeanObj.getInt("degreeId"));
					firstBean.setDegreeName(firstBeanObj.getString("degreeName"));
					firstBean.setDegreePicUrl(firstBeanObj.getString("degreePicUrl"));
					firstBean.setDegreeEvaluateTotalNum(firstBeanObj.getInt("degreeEvaluateTotalNum"));
					firstBean.setDegreePicId(firstBeanObj.getInt("degreePicId"));
					firstBean.setMaxNum(firstBeanObj.getInt("maxNum"));
					ArrayList<SecondBean> firstData = new ArrayList<>();
					JSONArray secondBeanArray = firstBeanObj.getJSONArray("items");
					for (int j = 0; j < secondBeanArray.length(); j++) {
						JSONObject secondBeanObj = secondBeanArray.getJSONObject(j);
						SecondBean secondBean = new SecondBean();
						secondBean.setDegreeId(secondBeanObj.getInt("degreeId"));
						secondBean.setDegreeName(secondBeanObj.getString("degreeName"));
						// Only the saved-results reply reads degreeEvaluateTotalNum at this second
						// level.
						secondBean.setDegreeEvaluateTotalNum(secondBeanObj.getInt("degreeEvaluateTotalNum"));
						ArrayList<ThirdBean> secondData = new ArrayList<>();
						ArrayList<InfoCommitModel> infoCommitModels = new ArrayList<>();
						JSONArray secondDataArray = secondBeanObj.getJSONArray("items");
						for (int k = 0; k < secondDataArray.length(); k++) {
							JSONObject secondDataObj = secondDataArray.getJSONObject(k);
							ThirdBean thirdBean = new ThirdBean();
							thirdBean.setDegreeId(secondDataObj.getInt("degreeId"));
							thirdBean.setDegreeName(secondDataObj.getString("degreeName"));
							thirdBean.setMaxNum(secondDataObj.getInt("maxNum"));
							ThirdBean.TimeEvaluateResultMaps timeEvaluateResultMaps = new ThirdBean.TimeEvaluateResultMaps();
							// Each leaf must carry all three of PARENT, SELF and TEACHER, or
							// parsing fails.
							JSONObject mapObj = secondDataObj.getJSONObject("timeEvaluateResultMaps");
							timeEvaluateResultMaps.setPARENT(mapObj.getInt("PARENT"));
							timeEvaluateResultMaps.setSELF(mapObj.getInt("SELF"));
							timeEvaluateResultMaps.setTEACHER(mapObj.getInt("TEACHER"));
							thirdBean.setTimeEvaluateResultMaps(timeEvaluateResultMaps);
							secondData.add(thirdBean);
							InfoCommitModel infoCommit = new InfoCommitModel();
							infoCommit.setDegreeId(thirdBean.getDegreeId());
							// The starting value is the saved score for this screen's role: SELF
							// for type 3, PARENT for type 4. Type is always 3 or 4 here, because
							// only those types send request 2.
							if (type == 3) {
								infoCommit.setValue(mapObj.getInt("SELF"));
							} else if (type == 4) {
								infoCommit.setValue(mapObj.getInt("PARENT"));
							}
							infoCommitModels.add(infoCommit);
						}
						secondBean.setInfoCommitModel(infoCommitModels);
						secondBean.setSecondBean(secondData);
						firstData.add(secondBean);
					}
					firstBean.setFirstData(firstData);
					mDatas.add(firstBean);
				}
				// Case 3 builds the list the same way as case 0, but from the saved scores.
				handler.sendEmptyMessage(3);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			failed = "数据解析失败";
			handler.sendEmptyMessage(1);
		}
	}

	@Override
	public void onFailed(String failed, int requestId) {
		this.failed = failed;
		handler.sendEmptyMessage(1);
	}
}
