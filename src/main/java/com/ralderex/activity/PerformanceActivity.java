/*
 * Shows a student's exam results in two tabs: the current tab lists per-subject scores for one
 * exam plan, and the history tab draws a line chart of each course's scores across the plans of
 * one term. Four requests go out through Network, each tagged with a request id: 0 for the term
 * list, 1 for exam plans, 2 for results of planId, and 3 for history of termId. onSuccess parses
 * the JSON, stores models in fields and posts a message code to handler, which updates the views.
 * The plan list reply selects its first plan and chains straight into the results request, while
 * the term list reply takes the term whose state is 1 as termId. Picker popups change planId or
 * termId and reissue requests, and failed result or history requests open a retry popup that
 * replays the id kept in requestId.
 */
package com.ralderex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint.Align;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralderex.adapter.ResultsAdapter;
import com.ralderex.dialog.CustomProgressDialog;
import com.ralderex.model.GetTermListModel;
import com.ralderex.model.GetexamPlanlistModel;
import com.ralderex.model.GetresultHistoryModel;
import com.ralderex.model.ResultsModel;
import com.ralderex.url.Network;
import com.ralderex.url.UseCaseListener;
import com.ralderex.utils.ConnectivityManagerUtil;
import com.ralderex.utils.ToastUtil;
import com.ralderex.view.NoScrollListView;
import com.ralderex.view.WheelView;
import com.ralderex.view.WheelView.OnWheelViewListener;
import com.ralderex.zhiyuusecase.GetExamHistoryListUsecse;
import com.ralderex.zhiyuusecase.GetExamPlanListsUsecase;
import com.ralderex.zhiyuusecase.GetExamResultListUsecase;
import com.ralderex.zhiyuusecase.GetTermListUsecase;
import com.renletor.kidwatchparents.R;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 成绩管理主页面
 */
public class PerformanceActivity extends Activity implements OnClickListener,
		UseCaseListener {

	// 基础控件
	private TextView txtTitle;
	private ImageView ivBack;
	/**
	 * Tab headers and the two picker labels: txt_babyresults shows the chosen plan name and opens
	 * the plan picker, and txt_babyresults1 shows the chosen term name and opens the term picker.
	 */
	private TextView txt_nowpersformance, txt_historypersformance,
			txt_baby_results, txt_babyresults, txt_babyresults1;
	/**
	 * Containers for the current-results tab and the history tab; onClick shows one and hides the
	 * other.
	 */
	private RelativeLayout rt_nowpersformance, rt_historypersformance;
	private LinearLayout activity_persformance;

	/**
	 * Line chart currently inside panelLnChart, or null when none is shown; every reload path
	 * removes it first so charts do not pile up.
	 */
	private GraphicalView chart;

	// 基础变量
	private CustomProgressDialog customProgressDialog;
	private String username;
	private boolean isNet;
	/**
	 * Request id of the most recent failure, set in onFailed and read by the retry popup to decide
	 * which request to replay.
	 */
	private int requestId;

	// 考试计划名称列表
	private ArrayList<String> classstr1s;
	private ArrayList<String> classstr2s;

	// popupwindow
	private PopupWindow popupWindow, popupWindow2, popupWindow3;

	// popupwindow变量
	private String classstr1, classstr2, classstr3, currentclassstrname;

	// 实体类
	private GetExamPlanListsUsecase getExamPlanListUsecase;
	/**
	 * Plan models from request 1 in server order; index 0 is the default plan and the fallback
	 * when the picker reports no selection.
	 */
	private ArrayList<GetexamPlanlistModel> getexamPlanlistModels;

	/**
	 * Reused as a scratch object while parsing result rows; each row still gets its own new
	 * instance.
	 */
	private ResultsModel resultsModel;
	private ArrayList<ResultsModel> resultsModels;
	private ResultsAdapter resultsAdapter;
	private GetExamResultListUsecase getExamResultUsecase;

	private NoScrollListView lv_results;

	private CustomProgressDialog customProgressDialog1;

	/**
	 * Message for the toast shown by handler cases 5 and 7, set either by onFailed or by onSuccess
	 * when a reply holds no data.
	 */
	private String failed;

	/**
	 * Point list of the course being parsed; a new list is made per course so each
	 * GetresultHistoryModel keeps its own points.
	 */
	private ArrayList<GetresultHistoryModel.list> lists;
	/**
	 * Courses of the history reply; index 0 also supplies the x positions and the x labels of the
	 * chart.
	 */
	private ArrayList<GetresultHistoryModel> getresultHistoryModels;

	private GetExamHistoryListUsecse getResultHistoryUsecse;
	/**
	 * Holder that receives the chart view built in handler case 4.
	 */
	private LinearLayout panelLnChart;
	// 历史成绩比较列表
	private GetTermListUsecase getTermListUsecase;
	/**
	 * Term names in getTermListModels order, used as wheel items; it stays null until the term
	 * list arrives, and onClick uses that to choose between opening the picker and refetching.
	 */
	private ArrayList<String> classstr3s;
	private ArrayList<GetTermListModel> getTermListModels;
	/**
	 * Term sent with request 3, as the string id from the term list; null until a term with state
	 * 1 arrives or the user picks one.
	 */
	private String termId;
	/**
	 * Header row inflated on each results load; kept so it can be removed before the next load,
	 * otherwise each reload would add another header to lv_results.
	 */
	private View view;
	// 网络
	private Network network;

	// 学生id
	private int studentId;
	private int tbsmpId;
	/**
	 * Plan sent with request 2; 0 until the plan list reply or the plan picker sets it.
	 */
	private int planId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Reads the student name and ids from three preference files, getting an empty name and 0
		// ids when they are absent. It then builds the views and fires the term and plan list
		// requests; the results request follows on its own once the plan list arrives.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_persformance);

		username = getSharedPreferences("student", Context.MODE_PRIVATE)
				.getString("studentName", "");
		tbsmpId = getSharedPreferences("schoolId", Context.MODE_PRIVATE)
				.getInt("tbsmpid", 0);
		studentId = getSharedPreferences("studentId", Context.MODE_PRIVATE)
				.getInt("studentId", 0);

		network = new Network();

		// Connectivity is read here and again by getExamResultUsecase and getResultHistoryUsecse,
		// so a connection that returns later is noticed.
		isNet = ConnectivityManagerUtil
				.connectivityManagerUtil(PerformanceActivity.this);
		// One progress dialog serves requests 2 and 3; handler dismisses it in cases 3, 4, 5 and
		// 7. The term and plan list requests do not show it.
		customProgressDialog = new CustomProgressDialog(
				PerformanceActivity.this, "", R.anim.anim_dialog);
		initView();
		getTermListUsecase();
		getExamPlanListUsecase();

	}

	/**
	 * 历史成绩中期末列表
	 */
	private void getTermListUsecase() {
		// Request id 0 makes onSuccess parse the reply as a term list; this request runs without a
		// progress dialog or connectivity check.
		getTermListUsecase = new GetTermListUsecase(PerformanceActivity.this,
				studentId);
		getTermListUsecase.setRequestId(0);
		network.send(getTermListUsecase, 1);
		getTermListUsecase.addListener(PerformanceActivity.this);
	}

	/**
	 * 获取考试列表（测试计划）
	 */
	private void getExamPlanListUsecase() {
		// Request id 1 routes the reply to the plan list branch of onSuccess.
		getExamPlanListUsecase = new GetExamPlanListsUsecase(
				PerformanceActivity.this, studentId);
		getExamPlanListUsecase.setRequestId(1);
		network.send(getExamPlanListUsecase, 1);
		getExamPlanListUsecase.addListener(PerformanceActivity.this);
	}

	/**
	 * 获取考试成绩列表
	 */
	private void getExamResultUsecase() {
		// Without a connection no request goes out and only a toast is shown; planId keeps its
		// value, so a later tap or retry can send it.
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		if (isNet) {
			customProgressDialog.show();
			// A new use case is built on each call so it carries the current planId and studentId;
			// id 2 routes the reply to the results branch.
			getExamResultUsecase = new GetExamResultListUsecase(
					PerformanceActivity.this, planId, studentId);
			getExamResultUsecase.setRequestId(2);
			network.send(getExamResultUsecase, 1);
			getExamResultUsecase.addListener(PerformanceActivity.this);
		} else {
			ToastUtil.show(PerformanceActivity.this, "当前网络连接失败，请检查网络");
		}
	}

	/**
	 * 获取历史成绩列表
	 */
	private void getResultHistoryUsecse() {
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		if (isNet) {
			customProgressDialog.show();
			// Built fresh with the current termId; id 3 routes the reply to the history branch.
			getResultHistoryUsecse = new GetExamHistoryListUsecse(
					PerformanceActivity.this, studentId, termId);
			getResultHistoryUsecse.setRequestId(3);
			network.send(getResultHistoryUsecse, 1);
			getResultHistoryUsecse.addListener(PerformanceActivity.this);
		} else {
			ToastUtil.show(PerformanceActivity.this, "当前网络连接失败，请检查网络");
		}

	}

	/**
	 * 初始化
	 */
	private void initView() {
		// Binds views, sets the fixed title and the name line, and routes the back button, both
		// tab headers and both picker labels to onClick.
		txtTitle = (TextView) findViewById(R.id.tvBarTitle);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		txt_nowpersformance = (TextView) findViewById(R.id.txt_nowpersformance);
		txt_historypersformance = (TextView) findViewById(R.id.txt_historypersformance);

		txt_baby_results = (TextView) findViewById(R.id.txt_baby_results);
		txt_babyresults = (TextView) findViewById(R.id.txt_babyresults);
		txt_babyresults1 = (TextView) findViewById(R.id.txt_babyresults1);
		rt_nowpersformance = (RelativeLayout) findViewById(R.id.rt_nowpersformance);
		rt_historypersformance = (RelativeLayout) findViewById(R.id.rt_historypersformance);

		activity_persformance = (LinearLayout) findViewById(R.id.activity_persformance);
		panelLnChart = (LinearLayout) findViewById(R.id.panelLnChart);
		lv_results = (NoScrollListView) findViewById(R.id.lv_results);

		txtTitle.setText("成绩查询");
		// username is empty when the preference is missing; the line is shown anyway.
		txt_baby_results.setText(username + " " + "的成绩情况：");

		ivBack.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(this);
		txt_nowpersformance.setOnClickListener(this);
		txt_historypersformance.setOnClickListener(this);
		txt_babyresults.setOnClickListener(this);
		txt_babyresults1.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			PerformanceActivity.this.finish();
			break;
		// Switching to the current tab only toggles visibility and colours; loaded results stay
		// and nothing is refetched.
		case R.id.txt_nowpersformance:
			rt_nowpersformance.setVisibility(View.VISIBLE);
			rt_historypersformance.setVisibility(View.GONE);
			txt_nowpersformance.setTextColor(getResources().getColor(
					R.color.green_color));
			txt_historypersformance.setTextColor(getResources().getColor(
					R.color.gray_color));
			txt_babyresults.setVisibility(View.VISIBLE);
			txt_babyresults1.setVisibility(View.GONE);

			break;
		// Switching to the history tab discards any chart and history data, then reloads history
		// for the current termId.
		case R.id.txt_historypersformance:
			rt_nowpersformance.setVisibility(View.GONE);
			rt_historypersformance.setVisibility(View.VISIBLE);
			txt_nowpersformance.setTextColor(getResources().getColor(
					R.color.gray_color));
			txt_historypersformance.setTextColor(getResources().getColor(
					R.color.green_color));
			txt_babyresults1.setVisibility(View.VISIBLE);
			txt_babyresults.setVisibility(View.GONE);
			if (chart != null) {
				panelLnChart.removeView(chart);
				chart = null;
			}
			if (getresultHistoryModels != null) {
				getresultHistoryModels.clear();
			}

			// 已选定学期时才查询历史成绩
			if (termId != null && Integer.valueOf(termId) != -1) {
				getResultHistoryUsecse();
			}

			break;
		// With plan names loaded the picker opens; otherwise the plan list is requested again, and
		// its reply selects the first plan and reloads results.
		case R.id.txt_babyresults:

			if (classstr1s != null) {
				showPopuwindow();
			} else {
				getExamPlanListUsecase();

			}

			break;
		// Same pattern for terms: the picker opens when names exist, otherwise a fresh term list
		// request sets the label and termId but does not open the picker.
		case R.id.txt_babyresults1:

			if (classstr3s != null) {
				showPopuwindow3();
			} else {
				getTermListUsecase();

			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onSuccess(String success, int requestId) {
		// Parses the reply according to requestId and posts a message code to handler. Models are
		// stored in fields before the message is sent, because handler reads them from there. A
		// missing key or bad JSON ends in onFailed with the same requestId, so failures of
		// requests 2 and 3 still get the retry popup.
		try {
			JSONObject _joResult = new JSONObject(success);
			// Term list: each item gives id, name and state. An empty list sends no message, so
			// the label and termId stay unchanged.
			if (requestId == 0) {
				getTermListModels = new ArrayList<GetTermListModel>();
				JSONArray getTermListModelArray = _joResult
						.getJSONArray("data");
				for (int i = 0; i < getTermListModelArray.length(); i++) {
					JSONObject getTermListModelObj = getTermListModelArray
							.getJSONObject(i);
					GetTermListModel getTermListModel = new GetTermListModel();
					getTermListModel.setTermId(getTermListModelObj
							.getString("id"));
					getTermListModel.setTermName(getTermListModelObj
							.getString("name"));
					getTermListModel.setState(getTermListModelObj
							.getInt("state"));

					getTermListModels.add(getTermListModel);
				}
				if (getTermListModels.size() > 0) {
					handler.sendEmptyMessage(0);
				}
			} else if (requestId == 1) {
				// Plan list: each listed key is required, so one plan lacking any of them makes
				// the whole reply fail to parse.
				getexamPlanlistModels = new ArrayList<GetexamPlanlistModel>();
				JSONArray getexamPlanlistModelArray = _joResult
						.getJSONArray("data");
				for (int i = 0; i < getexamPlanlistModelArray.length(); i++) {
					JSONObject getexamPlanlistModelArraObj = getexamPlanlistModelArray
							.getJSONObject(i);
					GetexamPlanlistModel getexamPlanlistModel = new GetexamPlanlistModel();
					getexamPlanlistModel.setPlanId(getexamPlanlistModelArraObj
							.getInt("planId"));
					getexamPlanlistModel
							.setPlanName(getexamPlanlistModelArraObj
									.getString("name"));
					getexamPlanlistModel
							.setExamDate(getexamPlanlistModelArraObj
									.getString("examDate"));
					getexamPlanlistModel.setGradeId(getexamPlanlistModelArraObj
							.getInt("gradeId"));
					getexamPlanlistModel
							.setSchoolId(getexamPlanlistModelArraObj
									.getInt("schoolId"));
					getexamPlanlistModel.setTermId(getexamPlanlistModelArraObj
							.getInt("termId"));
					getexamPlanlistModel.setTerm(getexamPlanlistModelArraObj
							.getString("termName"));
					getexamPlanlistModels.add(getexamPlanlistModel);
				}
				// An empty plan list sends nothing, so no results request follows.
				if (getexamPlanlistModels.size() > 0) {
					handler.sendEmptyMessage(1);
				}

			} else if (requestId == 2) {
				// Results of one plan: average, highest, the student's own score and pm per
				// subject. An empty array sets failed and shows it through case 5 instead of
				// refreshing the list.
				resultsModels = new ArrayList<ResultsModel>();
				JSONArray resultsModelArray = _joResult.getJSONArray("data");
				if (resultsModelArray.length() > 0) {
					for (int i = 0; i < resultsModelArray.length(); i++) {
						JSONObject resultsModelObj = resultsModelArray
								.getJSONObject(i);
						resultsModel = new ResultsModel();
						resultsModel.setAverage(resultsModelObj
								.getDouble("average"));
						resultsModel.setHighest(resultsModelObj
								.getDouble("highest"));
						resultsModel.setMyResult(resultsModelObj
								.getDouble("myResult"));
						resultsModel.setName(resultsModelObj.getString("name"));
						resultsModel.setPm(resultsModelObj.getInt("pm"));
						resultsModels.add(resultsModel);
					}
					if (resultsModels.size() > 0) {
						handler.sendEmptyMessage(3);
					}
				} else {
					failed = "暂无考试成绩数据";
					handler.sendEmptyMessage(5);
				}

			} else if (requestId == 3) {
				// History: data.resultHistoryList holds one entry per course, each with its own
				// resultHistoryDeatil array of plan name and score. For example, two courses with
				// three plans each give two models of three points.
				JSONObject jsonObject = _joResult.getJSONObject("data");
				JSONArray getresultHistoryModelArray = jsonObject
						.getJSONArray("resultHistoryList");
				getresultHistoryModels = new ArrayList<GetresultHistoryModel>();
				for (int i = 0; i < getresultHistoryModelArray.length(); i++) {
					JSONObject getresultHistoryModelObj = getresultHistoryModelArray
							.getJSONObject(i);
					GetresultHistoryModel getresultHistoryModel = new GetresultHistoryModel();
					getresultHistoryModel.setName(getresultHistoryModelObj
							.getString("courseName"));

					JSONArray listsArray = getresultHistoryModelObj
							.getJSONArray("resultHistoryDeatil");
					lists = new ArrayList<GetresultHistoryModel.list>();
					for (int j = 0; j < listsArray.length(); j++) {
						JSONObject listssObj = listsArray.getJSONObject(j);
						GetresultHistoryModel.list listss = new GetresultHistoryModel.list();
						listss.setPeriodIndex(listssObj.getString("planName"));
						listss.setResult(listssObj.getDouble("result"));
						lists.add(listss);
					}
					getresultHistoryModel.setLists(lists);
					getresultHistoryModels.add(getresultHistoryModel);
				}

				// An empty course list shows a toast and draws no chart.
				if (getresultHistoryModels.size() > 0) {
					handler.sendEmptyMessage(4);
				} else {
					failed = "暂无考试成绩数据";
					handler.sendEmptyMessage(5);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			onFailed("数据解析失败", requestId);
		}

	}

	@Override
	public void onFailed(String failed, int requestId) {
		// Keeps the message and id for handler and the retry popup. Result and history failures
		// (ids 2 and 3) also offer a retry, while term and plan list failures only show a toast.
		this.failed = failed;
		this.requestId = requestId;
		if (requestId == 2 || requestId == 3) {
			handler.sendEmptyMessage(7);
		} else {
			handler.sendEmptyMessage(5);
		}
	}

	/**
	 * 成绩查询时根据手机屏幕尺不同变换部分文字显示屏宽度
	 * 
	 * @param width
	 * @param view
	 */
	public void setwidth(int width, View view) {

		// Sets the same width on four header cells of the results header. The cast to
		// LinearLayout.LayoutParams requires each of these TextViews to sit directly inside a
		// LinearLayout; any other parent type would throw ClassCastException.
		TextView txt_subjects = (TextView) view
				.findViewById(R.id.txt_subjects);
		TextView txt_midterm = (TextView) view.findViewById(R.id.txt_midterm);
		TextView txt_end_term = (TextView) view.findViewById(R.id.txt_end_term);
		TextView txt_end_termme = (TextView) view
				.findViewById(R.id.txt_end_termme);
		RelativeLayout layout = (RelativeLayout) view
				.findViewById(R.id.rl_end_termup);

		LayoutParams layoutParams = (LayoutParams) txt_subjects
				.getLayoutParams();
		layoutParams.width = width;
		txt_subjects.setLayoutParams(layoutParams);

		LayoutParams layoutParams1 = (LayoutParams) txt_midterm
				.getLayoutParams();
		layoutParams1.width = width;
		txt_midterm.setLayoutParams(layoutParams1);

		LayoutParams layoutParams2 = (LayoutParams) txt_end_term
				.getLayoutParams();
		layoutParams2.width = width;
		txt_end_term.setLayoutParams(layoutParams2);

		LayoutParams layoutParams3 = (LayoutParams) txt_end_termme
				.getLayoutParams();
		layoutParams3.width = width;
		txt_end_termme.setLayoutParams(layoutParams3);
	}

	/**
	 * Applies parsed data to the views. It is created in a field initializer, so it binds to the
	 * looper of the thread that builds the activity, and every view change below runs there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			/************** 历史成绩中的期末列表刷新 ****************/

			case 0:

				// Rebuilds the term names in list order. Each term with state 1 sets the label and
				// termId; if several have state 1 the last one wins, and if none does, termId
				// keeps its earlier value.
				classstr3s = new ArrayList<String>();
				for (int i = 0; i < getTermListModels.size(); i++) {

					String classstr = getTermListModels.get(i).getTermName();
					classstr3s.add(classstr);
					if (getTermListModels.get(i).getState() == 1) {

						txt_babyresults1.setText(getTermListModels.get(i)
								.getTermName());
						termId = getTermListModels.get(i).getTermId();
					}

				}

				break;
			/************** 测试计划刷新 ****************/
			case 1:
				classstr1s = new ArrayList<String>();
				// The picker title uses the term name of the first plan.
				currentclassstrname = getexamPlanlistModels.get(0).getTerm();
				for (int i = 0; i < getexamPlanlistModels.size(); i++) {
					String classstr = getexamPlanlistModels.get(i)
							.getPlanName();
					classstr1s.add(classstr);
				}
				if (classstr1s == null) {
					ToastUtil.show(PerformanceActivity.this, "暂无考试成绩数据");
				} else {
					// The first plan becomes the default selection and its results are requested
					// at once, so opening the screen loads the first plan's scores without a tap.
					txt_babyresults.setText(getexamPlanlistModels.get(0)
							.getPlanName());
					planId = getexamPlanlistModels.get(0).getPlanId();

					getExamResultUsecase();
				}

				break;
			/************** 考试成绩列表刷新 ****************/
			case 3:
				// Results arrived: a fresh header is inflated and sized before it is added to the
				// list.
				customProgressDialog.dismiss();
				view = PerformanceActivity.this.getLayoutInflater().inflate(
						R.layout.results_head, null);

				// Header cell widths follow the screen width in pixels: below 500 they become 90,
				// above 1400 they become 286, and in between the layout values are kept. A 1080 px
				// wide screen, for example, keeps the layout widths.
				WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				int width = wm.getDefaultDisplay().getWidth();
				int height = wm.getDefaultDisplay().getHeight();

				if (width < 500) {
					setwidth(90, view);
				} else if (width > 1400) {
					setwidth(286, view);
				}

				// A header is added on every load, so each reload path removes the previous one
				// before requesting.
				lv_results.addHeaderView(view);

				// The adapter is created once and reused; later loads only swap its data and
				// notify.
				if (resultsAdapter == null) {
					resultsAdapter = new ResultsAdapter();
					resultsAdapter.setContent(PerformanceActivity.this);
					resultsAdapter.setData(resultsModels);

					lv_results.setAdapter(resultsAdapter);
				} else {
					resultsAdapter.setData(resultsModels);
					resultsAdapter.notifyDataSetChanged();
				}
				break;
			/************** 历史成绩列表图表刷新 ****************/
			case 4:
				// Builds a new chart from getresultHistoryModels; the reload paths remove the old
				// chart before requesting, so it is replaced rather than stacked.
				customProgressDialog.dismiss();
				chart = ChartFactory.getLineChartView(
						PerformanceActivity.this, getDateDemoDataset(),
						getDemoRenderer());
				panelLnChart.addView(chart);

				break;
			/************** 失败刷新 ****************/
			case 5:
				// Plain failure or empty data: only a toast, with no retry offered.
				customProgressDialog.dismiss();
				ToastUtil.show(PerformanceActivity.this, failed);
				break;
			/************** popupwindow提示框 ****************/

			case 7:
				// Failed results or history request: toast plus the retry popup.
				customProgressDialog.dismiss();
				ToastUtil.show(PerformanceActivity.this, failed);
				showPopuwindow4();
				break;

			default:

				break;

			}
		}
	};

	/**
	 * 显示考试列表提示对话框
	 */

	private void showPopuwindow() {
		// Empty means no wheel event since the picker opened; the OK handler then falls back to
		// the first plan name.
		classstr1 = "";

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.popuppwindow_class, null);

		// Full-screen popup; the background drawable lets it respond to outside touches and the
		// back key for dismissal.
		popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(activity_persformance, Gravity.CENTER, 0, 0);

		WheelView wv1 = (WheelView) popupView.findViewById(R.id.wheel_class1);
		TextView txt_dialogtitle = (TextView) popupView
				.findViewById(R.id.txt_dialogtitle);

		TextView txt_ok = (TextView) popupView.findViewById(R.id.txt_ok);
		TextView txt_no = (TextView) popupView.findViewById(R.id.txt_no);

		txt_dialogtitle.setText(currentclassstrname);
		wv1.setOffset(2);
		wv1.setItems(classstr1s);

		// Starts at the first item, then moves to the plan whose name matches the label; with
		// duplicate names the last match is selected.
		wv1.setSeletion(0);
		for (int i = 0; i < classstr1s.size(); i++) {
			if (txt_babyresults.getText().toString().equals(classstr1s.get(i))) {
				wv1.setSeletion(i);
			} 
		}
		wv1.setOnWheelViewListener(new OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				Log.e("====WheelView======", "[Dialog]selectedIndex: "
						+ selectedIndex + ", item: " + item);
				classstr1 = item;
			}
		});

		txt_ok.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (classstr1.equals("")) {
					classstr1 = getexamPlanlistModels.get(0).getPlanName();
				}
				txt_babyresults.setText(classstr1);

				// Maps the plan name back to planId, so with duplicate names the last matching
				// plan wins. The old header and rows are cleared before the new request so the
				// list does not keep showing the previous plan.
				for (int i = 0; i < getexamPlanlistModels.size(); i++) {

					if (classstr1
							.equals(getexamPlanlistModels.get(i).getPlanName())) {
						planId = getexamPlanlistModels.get(i).getPlanId();
					}

				}
				if (view != null) {
					lv_results.removeHeaderView(view);
				}
				if (resultsModels != null) {
					resultsModels.clear();
				}
				getExamResultUsecase();

				popupWindow.dismiss();
			}
		});

		txt_no.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel only closes the picker; planId and the list stay as they were.
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * 显示历史成绩学期PopupWindow
	 */
	private void showPopuwindow3() {
		// The term picker reuses the plan picker layout and the popupWindow field; its wheel
		// always starts at the first term rather than the current one.
		classstr3 = "";
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.popuppwindow_class, null);

		popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(activity_persformance, Gravity.CENTER, 0, 0);

		WheelView wv1 = (WheelView) popupView.findViewById(R.id.wheel_class1);
		TextView txt_dialogtitle = (TextView) popupView
				.findViewById(R.id.txt_dialogtitle);
		TextView txt_ok = (TextView) popupView.findViewById(R.id.txt_ok);
		TextView txt_no = (TextView) popupView.findViewById(R.id.txt_no);

		txt_dialogtitle.setText("学期");
		wv1.setOffset(2);
		wv1.setItems(classstr3s);

		wv1.setSeletion(0);
		wv1.setOnWheelViewListener(new OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				Log.e("====WheelView======", "[Dialog]selectedIndex: "
						+ selectedIndex + ", item: " + item);
				classstr3 = item;
			}
		});

		txt_ok.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// With no wheel event the first term is used.
				if (classstr3.equals("")) {
					classstr3 = classstr3s.get(0);

				}
				// Maps the term name back to termId, with duplicates resolving to the last match;
				// the chart and history are cleared before reloading.
				for (int i = 0; i < getTermListModels.size(); i++) {

					if (classstr3.equals(getTermListModels.get(i)
							.getTermName())) {
						termId = getTermListModels.get(i).getTermId();

					}
				}
				if (chart != null) {
					panelLnChart.removeView(chart);
					chart = null;
				}
				if (getresultHistoryModels != null) {
					getresultHistoryModels.clear();
				}

				getResultHistoryUsecse();

				popupWindow.dismiss();
			}
		});

		txt_no.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}

	private void showPopuwindow4() {
		// Retry prompt shown after a failed results or history request, anchored to the title
		// view.
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View popupView = inflater.inflate(R.layout.popupwindow_http, null);

		popupWindow3 = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		popupWindow3.setFocusable(true);
		popupWindow3.setOutsideTouchable(true);
		popupWindow3.setBackgroundDrawable(new BitmapDrawable());
		popupWindow3.showAtLocation(txtTitle, Gravity.CENTER, 0, 0);

		TextView txt_ok = (TextView) popupView.findViewById(R.id.txt_ok);

		txt_ok.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Replays the request named by requestId, clearing the same stale header or chart
				// as the normal reload paths; any other id just closes the prompt.
				popupWindow3.dismiss();

				if (requestId == 2) {
					if (view != null) {
						lv_results.removeHeaderView(view);
					}
					if (resultsModels != null) {
						resultsModels.clear();
					}
					getExamResultUsecase();
				} else if (requestId == 3) {

					if (chart != null) {
						panelLnChart.removeView(chart);
						chart = null;
					}
					if (getresultHistoryModels != null) {
						getresultHistoryModels.clear();
					}
					getResultHistoryUsecse();

				}
			}
		});
	}

	/**
	 * 设置线
	 * 
	 * @return
	 */
	private XYMultipleSeriesDataset getDateDemoDataset() {

		// Builds one series per course. Every series shares a single x array numbered 1..n, where
		// n is the number of points of the first course, so the first course fixes the x range.
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		final int nr = getresultHistoryModels.size();

		String[] titles = new String[nr];

		for (int i = 0; i < getresultHistoryModels.size(); i++) {
			titles[i] = getresultHistoryModels.get(i).getName();
		}

		// A first course with three plans, for example, gives x = {1, 2, 3}.
		double[] x = new double[getresultHistoryModels.get(0).getLists().size()];

		for (int i = 0; i < getresultHistoryModels.get(0).getLists().size(); i++) {
			x[i] = i + 1;
		}

		List<double[]> xValues = new ArrayList<double[]>();
		for (int i = 0; i < titles.length; i++) {
			xValues.add(x);
		}
		List<double[]> yValues = new ArrayList<double[]>();
		for (int i = 0; i < getresultHistoryModels.size(); i++) {

			double[] y = new double[getresultHistoryModels.get(i).getLists()
					.size()];
			for (int j = 0; j < getresultHistoryModels.get(i).getLists().size(); j++) {

				y[j] = getresultHistoryModels.get(i).getLists().get(j)
						.getResult();
			}
			yValues.add(y);
		}

		// Scale 0 places every series on the first y scale.
		addXYSeries(dataset, titles, xValues, yValues, 0);

		return dataset;
	}

	public void addXYSeries(XYMultipleSeriesDataset dataset, String[] titles,
			List<double[]> xValues, List<double[]> yValues, int scale) {
		// Pairs the i-th title with the i-th x and y arrays and plots only as many points as the
		// shorter one holds. With x = {1, 2, 3}, a course with four scores plots three points and
		// one with two scores plots two.
		int length = titles.length;
		for (int i = 0; i < length; i++) {
			XYSeries series = new XYSeries(titles[i], scale);
			double[] xV = xValues.get(i);
			double[] yV = yValues.get(i);
			int seriesLength = Math.min(xV.length, yV.length);
			for (int k = 0; k < seriesLength; k++) {
				series.add(xV[k], yV[k]);
			}
			dataset.addSeries(series);
		}
	}

	/**
	 * 设置表格背景
	 * 
	 * @return
	 */
	private XYMultipleSeriesRenderer getDemoRenderer() {
		// Fourteen palette colours are assigned by course index modulo 14, so the fifteenth course
		// (index 14) reuses the first colour.
		int[] colorss = new int[] { getResources().getColor(
				R.color.performance_1), getResources().getColor(
				R.color.performance_2), getResources().getColor(
				R.color.performance_3), getResources().getColor(
				R.color.performance_4), getResources().getColor(
				R.color.performance_5), getResources().getColor(
				R.color.performance_6), getResources().getColor(
				R.color.performance_7), getResources().getColor(
				R.color.performance_8), getResources().getColor(
				R.color.performance_9), getResources().getColor(
				R.color.performance_10), getResources().getColor(
				R.color.performance_11), getResources().getColor(
				R.color.performance_12), getResources().getColor(
				R.color.performance_13), getResources().getColor(
				R.color.performance_14) };

		int[] colors = new int[getresultHistoryModels.size()];
		for (int i = 0; i < getresultHistoryModels.size(); i++) {
			colors[i] = colorss[i % colorss.length];
		}
		// Eighteen point styles cycle by index modulo 18; since colours repeat every 14, two
		// courses share both colour and style only when their indices differ by a multiple of 126.
		PointStyle[] styless = new PointStyle[] { PointStyle.CIRCLE,
				PointStyle.DIAMOND, PointStyle.X, PointStyle.SQUARE,
				PointStyle.TRIANGLE, PointStyle.POINT, PointStyle.CIRCLE,
				PointStyle.DIAMOND, PointStyle.POINT, PointStyle.SQUARE,
				PointStyle.TRIANGLE, PointStyle.X, PointStyle.CIRCLE,
				PointStyle.DIAMOND, PointStyle.POINT, PointStyle.SQUARE,
				PointStyle.TRIANGLE, PointStyle.X };

		PointStyle[] styles = new PointStyle[getresultHistoryModels.size()];
		for (int i = 0; i < getresultHistoryModels.size(); i++) {
			styles[i] = styless[i % styless.length];
		}

		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();

		renderer.setAxisTitleTextSize(30);
		renderer.setChartTitleTextSize(30);
		renderer.setLabelsTextSize(25);
		renderer.setLegendTextSize(25);
		renderer.setPointSize(6f);
		// One series renderer per course, added in the same order as the dataset series so index i
		// styles course i.
		int length = colors.length;
		for (int i = 0; i < length; i++) {
			XYSeriesRenderer r = new XYSeriesRenderer();
			r.setColor(colors[i]);
			r.setPointStyle(styles[i]);
			r.setLineWidth(5);
			renderer.addSeriesRenderer(r);
		}

		int lengths = renderer.getSeriesRendererCount();
		for (int i = 0; i < lengths; i++) {
			((XYSeriesRenderer) renderer.getSeriesRendererAt(i))
					.setFillPoints(true);
		}

		renderer.setBackgroundColor(Color.parseColor("#ffffff"));
		renderer.setApplyBackgroundColor(true);
		// Margins get a fully transparent colour, so the area around the plot shows whatever lies
		// behind the chart view.
		renderer.setMarginsColor(Color.argb(0, 243, 243, 243));
		renderer.setMargins(new int[] { 50, 50, 50, 50 });
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// 屏幕分辨率宽度
		int width = wm.getDefaultDisplay().getWidth();
		// 屏幕分辨率高度
		int height = wm.getDefaultDisplay().getHeight();

		// Screens narrower than 500 px reserve a taller legend area of 150.
		if (width < 500) {

			renderer.setLegendHeight(150);

		}
		renderer.setXLabelsColor(Color.GRAY);
		renderer.setYLabelsColor(0, Color.GRAY);
		// The x range runs from 0.5 to n + 0.5 around points 1..n, leaving half a step at each
		// side; with three plans it is 0.5 to 3.5. Scores are drawn on a fixed 0 to 100 y range.
		setChartSettings(renderer, "历史成绩分析表", "", "分数", 0.5,
				getresultHistoryModels.get(0).getLists().size() + 0.5, 0, 100,
				Color.GRAY, getResources().getColor(R.color.green_color));
		// Numeric x labels are turned off and replaced below by the first course's plan names.
		renderer.setXLabels(0);
		renderer.setYLabels(10);
		renderer.setShowGrid(true);
		renderer.setClickEnabled(false);
		renderer.setXLabelsAlign(Align.CENTER);
		renderer.setYLabelsAlign(Align.CENTER);

		for (int i = 0; i < getresultHistoryModels.get(0).getLists().size(); i++) {
			// The three leading newlines push each plan name down below the axis line.
			renderer.addXTextLabel(i + 1, "\n\n\n"
					+ getresultHistoryModels.get(0).getLists().get(i)
							.getPeriodIndex());
		}
		return renderer;
	}

	protected void setChartSettings(XYMultipleSeriesRenderer renderer,
			String title, String xTitle, String yTitle, double xMin,
			double xMax, double yMin, double yMax, int axesColor,
			int labelsColor) {
		// Applies the chart title, axis titles, axis bounds and colours in one call; labelsColor
		// colours the titles and labels.
		renderer.setChartTitle(title);
		renderer.setXTitle(xTitle);
		renderer.setYTitle(yTitle);
		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);
		renderer.setAxesColor(axesColor);
		renderer.setLabelsColor(labelsColor);

	}

}
