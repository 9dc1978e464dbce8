/*
 * Shows a student's moral-education record: a list of the student's own class ranking rows, and in
 * the list footer a line chart of monthly scores that can be filtered by term and by dimension.
 * onCreate starts two requests: the ranking list (request 0) and the term list (request 1). The
 * term list then chains to the dimension list (request 3), which chains to the chart data (request
 * 2). Every response arrives in onSuccess, which parses the JSON into model lists and posts a code
 * to handler, where the dialog is closed and views are built. The two footer pickers rewrite
 * termId or largeId, drop the current chart and request chart data again.
 */
package com.ralderex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralderex.adapter.ClassEducationAdapter;
import com.ralderex.adapter.ClassEducationAdapter.UserSearchAdapterDelegate;
import com.ralderex.dialog.CustomProgressDialog;
import com.ralderex.model.ClassEducationModel;
import com.ralderex.model.GetStudentEducationModel;
import com.ralderex.model.GetTermListModel;
import com.ralderex.model.GradeLargeClassModel;
import com.ralderex.url.Network;
import com.ralderex.url.UseCaseListener;
import com.ralderex.utils.ConnectivityManagerUtil;
import com.ralderex.utils.ToastUtil;
import com.ralderex.view.WheelView;
import com.ralderex.zhiyuusecase.ClassMoralInfoUsecase;
import com.ralderex.zhiyuusecase.GetDeyuChartDataUseCase;
import com.ralderex.zhiyuusecase.GetTermListUsecase;
import com.ralderex.zhiyuusecase.GetgradeLargeClassUseCase;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renletor.kidwatchparents.R;

import java.util.ArrayList;
import java.util.HashMap;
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
 * Acts as its own click listener, adapter delegate and use-case listener, so all three kinds of
 * callback land in the methods below.
 */
public class ClassEducationActivity extends Activity implements OnClickListener, UserSearchAdapterDelegate, UseCaseListener{
	private TextView txtTitle;
	private ImageView ivBack;
	private ListView lv_babyrun;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private TextView session_resultss;
	private TextView dimension_resultss;
	/**
	 * Rows from request 0 whose me flag is true; only these are handed to the adapter.
	 */
	private ArrayList<ClassEducationModel> classEducationModels;
	/**
	 * Every row from request 0, kept so the rank-1 score can be found.
	 */
	private ArrayList<ClassEducationModel> list;
	private ArrayList<ClassEducationModel.UserPoints> points;
	/**
	 * Chart series from request 2, each with all its monthly points, whether arrived or not.
	 */
	private ArrayList<GetStudentEducationModel> getresultHistoryModels;
	/**
	 * Working copies rebuilt on each chart build, holding only the arrived points of each series.
	 */
	ArrayList<GetStudentEducationModel> getresultHistoryModels0;
	GetStudentEducationModel analyzeModel;
	private ArrayList<GetStudentEducationModel.list> lists;
	ArrayList<GetStudentEducationModel.list> lists0;
	private PopupWindow popupWindow;
	private PopupWindow popupWindow2;
	/**
	 * Term names for the term picker, in server order; null until the term list has loaded.
	 */
	private ArrayList<String> classstr3s;
	/**
	 * Dimension names for the dimension picker; null until the dimension list has loaded.
	 */
	private ArrayList<String> classstr2s;
	private ArrayList<GradeLargeClassModel> gradeLargeClassModels;
	private ArrayList<GetTermListModel> getTermListModels;
	private ArrayList<String> classstr1s;
	private ClassEducationAdapter classEducationAdapter;
	/**
	 * Map from row index to flag, shared with the adapter; setAdapter sets every row to false and
	 * getMapShow rewrites it.
	 */
	private HashMap<Integer, Boolean> chWhatMap = new HashMap<Integer, Boolean>();
	/**
	 * Row positions reported through getMapShow since the last click on this screen.
	 */
	private ArrayList<Integer> listPosition = new ArrayList<Integer>();
	private String classstr1;
	private String classstr2;
	private String classstr3;
	private String studentclassname;
	private TextView txt_class;
	private int studentId;
	/**
	 * Y-axis range of the chart, read from the chart response.
	 */
	private double max;
	private double min;
	private LinearLayout activity_classeducation;
	private int tbsmpId;
	private Network network;
	private boolean isNet;
	private GetgradeLargeClassUseCase getgradeLargeClassUseCase;
	private GetTermListUsecase getTermListUsecase;
	/**
	 * Term sent with chart requests; "0" on first load, then overwritten by the termId the chart
	 * response returns or by the term picker.
	 */
	private String termId = "0";
	private GetDeyuChartDataUseCase getDeyuChartDataUseCase;
	private CustomProgressDialog customProgressDialog;
	private ClassMoralInfoUsecase classMoralInfoUsecase;
	/**
	 * Message shown by handler case 1, set by onFailed before it posts.
	 */
	private String failed;
	/**
	 * Dimension sent with chart requests; 0 on first load and whenever the 全部 entry is picked.
	 */
	private int largeId = 0;
	/**
	 * Chart view currently in the footer panel; set to null once it is removed for a new request.
	 */
	private GraphicalView chart;
	private LinearLayout panelLnChart;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classeducation);
		network = new Network();
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(ClassEducationActivity.this);
		customProgressDialog = new CustomProgressDialog(ClassEducationActivity.this, "", R.anim.anim_dialog);
		// Both ids come from preferences and fall back to 0 when missing.
		SharedPreferences share = getSharedPreferences("studentId", Activity.MODE_PRIVATE);
		studentId = share.getInt("studentId", 0);
		studentclassname = getIntent().getStringExtra("studentclassname");
		SharedPreferences schoolIdshare = getSharedPreferences("schoolId", Activity.MODE_PRIVATE);
		tbsmpId = schoolIdshare.getInt("tbsmpid", 0);
		// initView must run before the requests, because the handler fills the views it looks up.
		initView();
		// The ranking request and the term list request go out together; each response is handled
		// under its own request id, so they may arrive in either order.
		getClassMoralInfoUsecase();
		getTermListUsecase();
	};
	
	private void initView() {
		txtTitle = (TextView)findViewById(R.id.tvBarTitle);
		ivBack = (ImageView)findViewById(R.id.ivBack);
		lv_babyrun = (ListView)findViewById(R.id.lv_babyrun);
		// The class-name header and the footer holding both pickers and the chart panel are list
		// header and footer views, so they scroll with the rows.
		View headLayout = getLayoutInflater().inflate(R.layout.babyrun_head, null);
		txt_class = (TextView)headLayout.findViewById(R.id.txt_class);
		activity_classeducation = (LinearLayout)findViewById(R.id.activity_classeducation);
		txt_class.setText(studentclassname);
		lv_babyrun.addHeaderView(headLayout);
		View footLayout = getLayoutInflater().inflate(R.layout.classducation_foot, null);
		session_resultss = (TextView)footLayout.findViewById(R.id.session_resultss);
		dimension_resultss = (TextView)footLayout.findViewById(R.id.dimension_resultss);
		panelLnChart = (LinearLayout)footLayout.findViewById(R.id.scoreCharts);
		session_resultss.setOnClickListener(ClassEducationActivity.this);
		dimension_resultss.setOnClickListener(ClassEducationActivity.this);
		lv_babyrun.addFooterView(footLayout);
		ivBack.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(ClassEducationActivity.this);
		txtTitle.setText("德育记录");
	}
	
	private void getClassMoralInfoUsecase() {
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(ClassEducationActivity.this);
		if (isNet) {
			customProgressDialog.show();
			classMoralInfoUsecase = new ClassMoralInfoUsecase(this, studentId);
			// The request id routes the response to its branch in onSuccess; handler case 0 or
			// case 1 closes the dialog shown above.
			classMoralInfoUsecase.setRequestId(0);
			network.send(classMoralInfoUsecase, 1);
			classMoralInfoUsecase.addListener(this);
		}else {
			ToastUtil.show(ClassEducationActivity.this, "当前网络连接失败，请检查网络");
		}
	};
	
	/**
	 * Sends request 1 for the terms of the school id; unlike the other requests, it neither checks
	 * connectivity nor shows the dialog.
	 */
	private void getTermListUsecase() {
		getTermListUsecase = new GetTermListUsecase(this, tbsmpId);
		getTermListUsecase.setRequestId(1);
		network.send(getTermListUsecase, 1);
		getTermListUsecase.addListener(this);
	}

	/**
	 * Sends request 2 for chart data with the current studentId, termId and largeId; every picker
	 * confirm and handler case 4 go through here.
	 */
	private void getDeyuChartDataUseCase() {
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(ClassEducationActivity.this);
		if (isNet) {
			customProgressDialog.show();
			getDeyuChartDataUseCase = new GetDeyuChartDataUseCase(this, studentId, termId, largeId);
			getDeyuChartDataUseCase.setRequestId(2);
			network.send(getDeyuChartDataUseCase, 1);
			getDeyuChartDataUseCase.addListener(this);
		}else {
			ToastUtil.show(ClassEducationActivity.this, "当前网络连接失败，请检查网络");
		}
	}
	
	/**
	 * Sends request 3 for the dimension list; reached only from handler case 2, after the terms
	 * have loaded.
	 */
	private void getgradeLargeClassUseCase() {
		customProgressDialog.show();
		getgradeLargeClassUseCase = new GetgradeLargeClassUseCase(this, studentId);
		getgradeLargeClassUseCase.setRequestId(3);
		network.send(getgradeLargeClassUseCase, 1);
		getgradeLargeClassUseCase.addListener(this);
	};
	
	private void setAdapter() {
		// Every row starts with the flag false, keyed by its index in classEducationModels.
		for (int i = 0; i < classEducationModels.size(); i++) {
			chWhatMap.put(i, false);
		}
		classEducationAdapter = new ClassEducationAdapter().setDelegate(ClassEducationActivity.this);
		classEducationAdapter.setParent(ClassEducationActivity.this);
		imageLoader = ImageLoader.getInstance();
		// Avatars show img_head while loading and on failure, are cached in memory and on disk,
		// and decode as RGB_565.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_head)// loading图片
				.showImageOnFail(R.drawable.img_head)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		classEducationAdapter.setData(classEducationModels);
		classEducationAdapter.setMap(chWhatMap);
		classEducationAdapter.setImageLoader(imageLoader);
		classEducationAdapter.setOptions(options);
		lv_babyrun.setAdapter(classEducationAdapter);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		// Each picker opens only once its list has loaded.
		case R.id.session_resultss:
			if (classstr3s != null) {
				showPopuwindow();
			}
			break;
		case R.id.dimension_resultss:
			if (classstr2s != null) {
				showPopuwindow2();
			}
			break;
		default:
			break;
		}
		// Any click here also forgets the positions collected by getMapShow, so the next report
		// starts a fresh set.
		listPosition.clear();
	}
	
	/**
	 * onSuccess parses the responses, and all view work is posted here by code: 0 rows ready, 1
	 * failure, 2 terms ready, 3 chart data ready, 4 dimensions ready. Chart request 2 posts code
	 * 3, and dimension request 3 posts code 4. The Handler is created with the activity, so
	 * messages run on that thread's looper.
	 */
	@SuppressLint("HandlerLeak") private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					customProgressDialog.dismiss();
					setAdapter();
					break;
					
				case 1:
					customProgressDialog.dismiss();
					ToastUtil.show(ClassEducationActivity.this, failed);
					break;
					
				case 2:
					// The term names are built before the chain moves on, so the term picker can
					// open as soon as this case has run.
					classstr3s = new ArrayList<String>();
					for (int i = 0; i < getTermListModels.size(); i++) {
						String classstr = getTermListModels.get(i).getTermName();
						classstr3s.add(classstr);
					}
					// The dialog stays open here because the dimension request shows it again and
					// its own case closes it.
					getgradeLargeClassUseCase();
					break;
					
				case 3:
					customProgressDialog.dismiss();
					// The chart is built from getresultHistoryModels as just parsed; the pickers
					// remove the previous chart before asking again.
					chart = ChartFactory.getLineChartView(ClassEducationActivity.this,
							getDateDemoDataset(), getDemoRenderer());
					chart.setBackgroundResource(R.drawable.img_moral_education_background);
					panelLnChart.setBackgroundResource(R.drawable.img_moral_education_background);
					panelLnChart.addView(chart);
					// The term label follows termId as returned by the chart response, so on first
					// load it names whichever term id came back for the request sent with "0".
					for (int i = 0; i < getTermListModels.size(); i++) {
						if (termId.equals(getTermListModels.get(i).getTermId())) {
							session_resultss.setText(getTermListModels.get(i).getTermName());
						}
					}
					break;
					
				case 4:
					customProgressDialog.dismiss();
					classstr2s = new ArrayList<String>();
					for (int i = 0; i < gradeLargeClassModels.size(); i++) {
						String classstr1 = gradeLargeClassModels.get(i).getMoralClassLName();
						classstr2s.add(classstr1);
					}
					// The label shows the first dimension, while the chart request that follows
					// still sends the current largeId, which is 0 on first load.
					dimension_resultss.setText(classstr2s.get(0));
					getDeyuChartDataUseCase();
					break;

				default:
					break;
				}
		}
	};
	
	@Override
	public void getMapShow(int position) {
		// Example: reports for positions 0 and then 2 leave {0=true, 1=false, 2=true} for three
		// rows; a repeated position changes nothing, and a position past the row count is kept but
		// never set.
		listPosition.add(position);
		for (int i = 0; i < classEducationModels.size(); i++) {
			if (listPosition.contains(i)) {
				chWhatMap.put(i, true);
			}else {
				chWhatMap.put(i, false);
			}
		}
		classEducationAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onSuccess(String success, int requestId) {
		JSONArray allDatasArray;
		JSONObject allDatasObj;
		try {
			// Each branch parses the data field for one request id; a missing key or wrong type
			// throws JSONException, which becomes onFailed and so handler case 1.
			JSONObject jsonResult = new JSONObject(success);
			if(requestId == 0){
				 allDatasArray = jsonResult.getJSONArray("data");
				 classEducationModels = new ArrayList<ClassEducationModel>();
				 list = new ArrayList<>();
					for(int i=0;i<allDatasArray.length();i++){
					allDatasObj = allDatasArray.getJSONObject(i);
					ClassEducationModel classEducationModel = new ClassEducationModel();
					classEducationModel.setAvatar(allDatasObj.getString("avatar"));
					classEducationModel.setMe(allDatasObj.getBoolean("me"));
					classEducationModel.setName(allDatasObj.getString("name"));
					classEducationModel.setRank(allDatasObj.getInt("rank"));
					classEducationModel.setRestScore(allDatasObj.getInt("restScore"));
					classEducationModel.setScore(allDatasObj.getInt("score"));
					classEducationModel.setStudentId(allDatasObj.getInt("studentId"));
					JSONArray allArray = allDatasObj.getJSONArray("degreeInfoList");
					points = new ArrayList<ClassEducationModel.UserPoints>();
					for(int j=0;j<allArray.length();j++){
						JSONObject allObj = allArray.getJSONObject(j);
						ClassEducationModel.UserPoints userPoints = new ClassEducationModel.UserPoints();
						userPoints.setDegreeName(allObj.getString("degreeName"));
						userPoints.setScore(allObj.getInt("score"));
						userPoints.setStudentId(allObj.getInt("studentId"));
						userPoints.setColour(allObj.getInt("degreeColorType"));
						userPoints.setLargeDegreeId(allObj.getInt("degreeId"));
						points.add(userPoints);
					}
					classEducationModel.setUserPoints(points);
					list.add(classEducationModel);
					// Every row goes into list, but only rows flagged me are kept for display.
					if(classEducationModel.isMe()){
						classEducationModels.add(classEducationModel);
					}
					}
					// Each displayed row gets max set to the rank-1 score; a rank-1 score of 95
					// gives max 95. If several rows have rank 1, the last one read wins, and with
					// none, max is left unset.
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).getRank() == 1) {
							for (int j = 0; j < classEducationModels.size(); j++) {
								classEducationModels.get(j).setMax(list.get(i).getScore());
							}
						}
					}
					// classEducationModels was just created, so case 0 is always posted, even for
					// an empty list.
					if (classEducationModels != null) {
						handler.sendEmptyMessage(0);
					}
			}else if(requestId == 1){
				JSONArray getTermListModelArray;
				JSONObject getTermListModelObj;
				getTermListModels = new ArrayList<GetTermListModel>();
				getTermListModelArray = jsonResult.getJSONArray("data");
				for (int i = 0; i < getTermListModelArray.length(); i++) {
					getTermListModelObj = getTermListModelArray.getJSONObject(i);
					GetTermListModel getTermListModel = new GetTermListModel();
					getTermListModel.setTermId(getTermListModelObj.getString("id"));
					getTermListModel.setTermName(getTermListModelObj.getString("name"));
					getTermListModel.setState(getTermListModelObj.getInt("state"));
					getTermListModels.add(getTermListModel);
				}
				// An empty term list stops the chain, so the dimension list and chart are never
				// requested and classstr3s stays null.
				if (getTermListModels.size() > 0) {
					handler.sendEmptyMessage(2);
				}
			}else if (requestId == 2) {
				JSONObject jsonObject = jsonResult.getJSONObject("data");
				 // termId is replaced by the server's value, which handler case 3 uses to label
				 // the term picker.
				 termId = jsonObject.getString("termId");
				 max = jsonObject.getDouble("max");
				 min = jsonObject.getDouble("min");
				JSONArray jsonArray = jsonObject.getJSONArray("dataList");
				JSONObject getresultHistoryModelObj;
				getresultHistoryModels = new ArrayList<GetStudentEducationModel>();
				for (int i = 0; i < jsonArray.length(); i++) {
					getresultHistoryModelObj = jsonArray.getJSONObject(i);
					GetStudentEducationModel getStudentEducationModel = new GetStudentEducationModel();
					getStudentEducationModel.setName(getresultHistoryModelObj.getString("name"));
					JSONArray listsArray = getresultHistoryModelObj.getJSONArray("list");
					JSONObject listssObj;
					lists = new ArrayList<GetStudentEducationModel.list>();
					for (int j = 0; j < listsArray.length(); j++) {
						listssObj = listsArray.getJSONObject(j);
						GetStudentEducationModel.list listss = new GetStudentEducationModel.list();
						listss.setScore(listssObj.getDouble("score"));
						listss.setMonth(listssObj.getString("month"));
						listss.setArrive(listssObj.getBoolean("arrive"));
						lists.add(listss);
					}
					getStudentEducationModel.setLists(lists);
					getresultHistoryModels.add(getStudentEducationModel);
				}
				// An empty data list never reaches the chart builder. This protects the get(0)
				// calls there; the progress dialog is still closed.
				if (getresultHistoryModels.size() > 0) {
					handler.sendEmptyMessage(3);
				} else {
					customProgressDialog.dismiss();
				}
			}else if (requestId == 3) {
				 allDatasArray = jsonResult.getJSONArray("data");
				 gradeLargeClassModels = new ArrayList<GradeLargeClassModel>();
					for(int i=0;i<allDatasArray.length();i++){
					allDatasObj = allDatasArray.getJSONObject(i);
					GradeLargeClassModel gradeLargeClassModel = new GradeLargeClassModel();
					gradeLargeClassModel.setMoralClassLName(allDatasObj.getString("moralClassLName"));
					gradeLargeClassModel.setMoralClassSName(allDatasObj.getString("moralClassSName"));
					gradeLargeClassModel.setMoralClassSIdentify(allDatasObj.getString("moralClassSIdentify"));
					gradeLargeClassModel.setRegUser(allDatasObj.getString("regUser"));
					gradeLargeClassModel.setRegDate(allDatasObj.getString("regDate"));
					gradeLargeClassModel.setUpdUser(allDatasObj.getString("updUser"));
					gradeLargeClassModel.setUpdDate(allDatasObj.getString("updDate"));
					gradeLargeClassModel.setMstMoralClassLID(allDatasObj.getInt("mstMoralClassLID"));
					gradeLargeClassModels.add(gradeLargeClassModel);
					}
					// An empty dimension list ends the chain here without a chart, and the
					// dimension picker stays closed because classstr2s stays null.
					if (gradeLargeClassModels.size() > 0) {
						handler.sendEmptyMessage(4);
					} else {
						customProgressDialog.dismiss();
					}
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
			onFailed("数据解析失败", requestId);
		}
	}

	@Override
	public void onFailed(String failed, int requestId) {
		// The message is kept in a field because the handler message carries only the code; a
		// second failure before the first is handled overwrites it.
		this.failed = failed;
		handler.sendEmptyMessage(1);
	}
	
	private void showPopuwindow() {
		// Cleared so that OK without scrolling falls back to the first term.
		classstr3 = "";
		LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(
        		R.layout.popuppwindow_class, null);
        // A fresh full-screen focusable popup is built on each open; the background drawable set
        // below lets a touch outside close it.
        popupWindow = new PopupWindow(popupView,
        		LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(activity_classeducation, Gravity.CENTER, 0, 0);
        WheelView wv1 = (WheelView) popupView.findViewById(R.id.wheel_class1);
		TextView txt_dialogtitle = (TextView)popupView.findViewById(R.id.txt_dialogtitle);
		TextView txt_ok = (TextView)popupView.findViewById(R.id.txt_ok);
		TextView txt_no = (TextView)popupView.findViewById(R.id.txt_no);
		txt_dialogtitle.setText("学期");
		wv1.setOffset(2);
		// The wheel lists all term names and starts at the first entry.
		wv1.setItems(classstr3s);
		wv1.setSeletion(0);
		wv1.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				Log.e("====WheelView======", "[Dialog]selectedIndex: " + selectedIndex
						+ ", item: " + item);
				classstr3 = item;
			}
		});
		txt_ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (classstr3.equals("")) {
					classstr3 = classstr3s.get(0);
				}
				// The chosen name maps back to its termId; if several terms share the name the
				// last one wins, and with no match termId stays as it was.
				for (int i = 0; i < getTermListModels.size(); i++) {
					if (classstr3.equals(getTermListModels.get(i).getTermName())) {
						termId = getTermListModels.get(i).getTermId();
					}
				}
				// The old chart and series are dropped before the new request, so handler case 3
				// builds only from fresh data.
				if (chart != null) {
					panelLnChart.removeView(chart);
					chart = null;
				}
				if (getresultHistoryModels != null) {
					getresultHistoryModels.clear();
				}
				getDeyuChartDataUseCase();
				// The label set here may be replaced by handler case 3 with the name of the termId
				// the response returns.
				session_resultss.setText(classstr3);
				popupWindow.dismiss();
			}
		});
		txt_no.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	};
	
	private void showPopuwindow2() {
		// Same flow as the term picker, working on the dimension list and largeId.
		classstr2 = "";
		LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(
        		R.layout.popuppwindow_class, null);
        // Stored in the same popupWindow field the term picker uses.
        popupWindow = new PopupWindow(popupView,
        		LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(activity_classeducation, Gravity.CENTER, 0, 0);
        WheelView wv1 = (WheelView) popupView.findViewById(R.id.wheel_class1);
		TextView txt_dialogtitle = (TextView)popupView.findViewById(R.id.txt_dialogtitle);
		TextView txt_ok = (TextView)popupView.findViewById(R.id.txt_ok);
		TextView txt_no = (TextView)popupView.findViewById(R.id.txt_no);
		txt_dialogtitle.setText("维度");
		wv1.setOffset(2);
		wv1.setItems(classstr2s);
		wv1.setSeletion(0);
		wv1.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				Log.e("====WheelView======", "[Dialog]selectedIndex: " + selectedIndex
						+ ", item: " + item);
				classstr2 = item;
			}
		});
		txt_ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (classstr2.equals("")) {
					classstr2 = classstr2s.get(0);
				}
				// Name-to-id lookup as for terms; the 全部 entry then forces largeId to 0 whatever
				// id it matched.
				for (int i = 0; i < gradeLargeClassModels.size(); i++) {
					if (classstr2.equals(gradeLargeClassModels.get(i).getMoralClassLName())) {
						largeId = gradeLargeClassModels.get(i).getMstMoralClassLID();
					}
				}
				if (classstr2.equals("全部")) {
					largeId = 0;
				}
				if (chart != null) {
					panelLnChart.removeView(chart);
					chart = null;
				}
				if (getresultHistoryModels != null) {
					getresultHistoryModels.clear();
				}
				getDeyuChartDataUseCase();
				dimension_resultss.setText(classstr2);
				popupWindow.dismiss();
			}
		});
		txt_no.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}
	
	/**
	 * Builds one chart series per entry of getresultHistoryModels, titled by its name and keeping
	 * only points whose arrive flag is set; series order matches the colors and styles from
	 * getDemoRenderer.
	 */
	private XYMultipleSeriesDataset getDateDemoDataset() {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		String[]titles = new String[getresultHistoryModels.size()];
		for (int i = 0; i < getresultHistoryModels.size(); i++) {
			titles[i] = getresultHistoryModels.get(i).getName();
			
		}
		// The filtered copies are rebuilt from scratch on every chart build.
		if (getresultHistoryModels0 != null) {
			getresultHistoryModels0.clear();
		}
		if (analyzeModel != null) {
			analyzeModel = null;
		}
		getresultHistoryModels0 = new ArrayList<GetStudentEducationModel>();
		// keep only the points that have arrived for each series
		for (int j = 0; j < getresultHistoryModels.size(); j++) {
			analyzeModel = new GetStudentEducationModel();
			lists0 = new ArrayList<GetStudentEducationModel.list>();
			for (int i = 0; i < getresultHistoryModels.get(j).getLists().size(); i++) {
				if (getresultHistoryModels.get(j).getLists().get(i).isArrive()) {
					lists0.add(getresultHistoryModels.get(j).getLists().get(i));
				}
			}
			analyzeModel.setLists(lists0);
			getresultHistoryModels0.add(analyzeModel);
		}
		// The x positions 1..n come from the first series' arrived-point count and are shared by
		// every series. addXYSeries walks each series only as far as both its x and y go, so a
		// series with fewer arrived points ends early. For example, three arrived points in the
		// first series give x = {1, 2, 3}.
		double x[] = new double[getresultHistoryModels0.get(0).getLists().size()];
		for (int j = 0; j < getresultHistoryModels0.get(0).getLists().size(); j++) {
			x[j] = j+1;
		}
		List<double[]> xValues = new ArrayList<double[]>();
		for (int i = 0; i < titles.length; i++) {
			xValues.add(x);
		}
		// Each y array holds the arrived scores of one series, in server order.
		List<double[]> yValues = new ArrayList<double[]>();
		for (int i = 0; i < getresultHistoryModels0.size(); i++) {
			double y[] = new double[getresultHistoryModels0.get(i).getLists().size()];
			for (int j = 0; j < getresultHistoryModels0.get(i).getLists().size(); j++) {
				y[j] = getresultHistoryModels0.get(i).getLists().get(j).getScore();
			}
			yValues.add(y);
		}
		// Scale 0 is passed for every series.
		addXYSeries(dataset, titles, xValues, yValues, 0);
		return dataset;
	};
	
	/**
	 * 获得图表数据
	 * @param titles 图例标题
	 * @param xValues X方向数据
	 * @param yValues Y方向数据
	 * @param scale 图表批注信息放大比例
	 */
	public void addXYSeries(XYMultipleSeriesDataset dataset,String[]titles,
			List<double[]>xValues,List<double[]>yValues,int scale){
		// xValues and yValues must have at least as many entries as titles. A series stops at the
		// shorter of its x and y arrays.
		int length = titles.length;
		for (int i = 0; i < length; i++) {
			XYSeries series = new XYSeries(titles[i], scale);
			double[] xV = xValues.get(i);
			double[] yV = yValues.get(i);
			int seriesLength = Math.min(xV.length, yV.length);
			for (int k = 0; k < seriesLength; k++) {
				series.add(xV[k], yV[k]);
			}
			// Series are added in title order, so series i pairs with renderer i from
			// getDemoRenderer.
			dataset.addSeries(series);
		}
	}
	
	/**
	 * Styles the chart: one color and point style per series, taken by index from fixed palettes,
	 * plus large text, filled points and month labels along X.
	 */
	private XYMultipleSeriesRenderer getDemoRenderer() {
		int[] colorss = new int[] { getResources().getColor(R.color.performance_1), getResources().getColor(R.color.performance_2),
				getResources().getColor(R.color.performance_15), getResources().getColor(R.color.performance_4), getResources().getColor(R.color.performance_5),
				getResources().getColor(R.color.performance_6), getResources().getColor(R.color.performance_7), getResources().getColor(R.color.performance_8),
				getResources().getColor(R.color.performance_9), getResources().getColor(R.color.performance_10), getResources().getColor(R.color.performance_11),
				getResources().getColor(R.color.performance_12), getResources().getColor(R.color.performance_13), getResources().getColor(R.color.performance_14) };
		// Series i takes palette entry i, so the first series gets performance_1 and the second
		// performance_2.
		int[] colors = new int[getresultHistoryModels.size()];
		for (int i = 0; i < getresultHistoryModels.size(); i++) {
			colors[i] = colorss[i];
			
		}
		PointStyle[] styless = new PointStyle[] { PointStyle.CIRCLE, PointStyle.DIAMOND,
				PointStyle.X, PointStyle.SQUARE,
				PointStyle.TRIANGLE, PointStyle.POINT, 
				PointStyle.CIRCLE, PointStyle.DIAMOND,
				PointStyle.POINT, PointStyle.SQUARE,
				PointStyle.TRIANGLE, PointStyle.X,
				PointStyle.CIRCLE, PointStyle.DIAMOND,
				PointStyle.POINT, PointStyle.SQUARE,
				PointStyle.TRIANGLE, PointStyle.X
				};
		PointStyle[] styles = new PointStyle[getresultHistoryModels.size()];
		for (int i = 0; i < getresultHistoryModels.size(); i++) {
			styles[i] = styless[i];
			
		}
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		renderer.setAxisTitleTextSize(30);
		renderer.setChartTitleTextSize(30);
		renderer.setLabelsTextSize(25);
		renderer.setLegendTextSize(25);
		renderer.setPointSize(6f);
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
		// Alpha 0 makes the margin area transparent, so the background drawable shows through.
		renderer.setMarginsColor(Color.argb(0, 243, 243, 243));
		renderer.setMargins(new int[] { 50, 50, 50, 50 });
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();//取屏幕宽度
        wm.getDefaultDisplay().getHeight();
        // On screens narrower than 500 pixels, the legend height is set to 150.
        if (width < 500) {
        	renderer.setLegendHeight(150);
			
		}
		renderer.setXLabelsColor(Color.GRAY);
		renderer.setYLabelsColor(0, Color.GRAY);
		// X runs from 0.5 to n + 0.5, where n is the full point count of the first series, arrived
		// or not, so points at 1..n sit half a step inside the edges; Y runs from the response's
		// min to max. For 12 months with 8 arrived, the axis spans 0.5 to 12.5 while the points
		// reach only x = 8.
		setChartSettings(renderer, "德育分析表", "月份", "分数", 0.5d,
				getresultHistoryModels.get(0).getLists().size() + 0.5, min, max, Color.GRAY,
				getResources().getColor(R.color.green_color));
		// Numeric X labels are turned off; the month text labels added below take their place.
		renderer.setXLabels(0);
		renderer.setYLabels(10);
		renderer.setShowGrid(true);
		renderer.setClickEnabled(true);
		renderer.setXLabelsAlign(Align.CENTER);
		renderer.setYLabelsAlign(Align.CENTER);
		// Month names of the first series label x = 1..n; the leading newlines push each label
		// down below the axis.
		for (int i = 0; i < getresultHistoryModels.get(0).getLists().size(); i++) {
			renderer.addXTextLabel(i + 1, "\n\n\n" + getresultHistoryModels.get(0).getLists().get(i).getMonth());
			
		}
		return renderer;
	};
	
	/**
	 * 根据项目需求定制相应的属性 
	 */
	protected void setChartSettings(XYMultipleSeriesRenderer renderer, String title, String xTitle,
			String yTitle, double xMin, double xMax, double yMin, double yMax, int axesColor,
			int labelsColor) {
		// Applies the titles, both axis ranges and the axis and label colors to the given
		// renderer; nothing else is changed.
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
