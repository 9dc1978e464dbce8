/*
 * Shows a student's moral-education scores for the current term in one of three modes: a pie chart
 * with a detail list, a monthly line chart, or a grouped list, each filtered by one top-level
 * dimension. onCreate sends two requests, one for the term list and one for the dimension list.
 * Each request carries a request id, and onSuccess uses it to pick a parser that fills fields and
 * posts a handler message; the handler case for that message then builds the views. The term reply
 * picks the active term and then requests the pie data, so the pie view is the first one shown.
 * Later choices from the two popups clear the previous mode's data and send the request again,
 * using the mode held in isShow and the dimension id held in largeId.
 */
package com.ralderex.moralactivity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chartview.PieChart01View;
import com.ralderex.adapter.EducationInfoAdapter;
import com.ralderex.dialog.CustomProgressDialog;
import com.ralderex.model.EducationInfoModel;
import com.ralderex.model.GetStudentEducationModel;
import com.ralderex.model.GetTermListModel;
import com.ralderex.moraladapter.MoralAnalsisRadarCharAdapter;
import com.ralderex.moralmodel.GetGradeLargeClassModel;
import com.ralderex.moralmodel.GetPieAndRadarCharModel;
import com.ralderex.moralusecase.GradeLargeClassUsecase;
import com.ralderex.moralusecase.MonthyDataUsecase;
import com.ralderex.moralusecase.MoralScoreDetailUsecase;
import com.ralderex.moralusecase.StudentMoralAnalyzeDataUsecase;
import com.ralderex.url.Network;
import com.ralderex.url.UseCaseListener;
import com.ralderex.utils.ConnectivityManagerUtil;
import com.ralderex.utils.ToastUtil;
import com.ralderex.view.WheelView;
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
import org.json.JSONObject;

/***
 * 德育分析：采用饼状图、折线图、列表形式
 * 
 */
public class MoralScareActivity extends Activity implements View.OnClickListener , UseCaseListener{
	private RelativeLayout iv_focusbaby,term,scan_btn;
	private TextView change_txt,selete_txt,scare_txt,name_txt;
	private ImageView change_img,back;
	private LinearLayout scoreCharts,ll_charview;
	private ExpandableListView lv_attendanceanlysis;
	private RelativeLayout activity_classeducation;
	private ListView lv_radarcharview;
	private PopupWindow popupWindow,popupWindow1;// 定义popuwindow
	private String classstr2;
	private EducationInfoAdapter educationInfoAdapter;
	private EducationInfoModel.DayInfoModel dayInfoModel;
	GetStudentEducationModel analyzeModel;
	private GetTermListUsecase getTermListUsecase;//获取学期列表
	private GradeLargeClassUsecase gradeLargeClassUsecase;//年级大类学生表现点
	private MonthyDataUsecase monthyDataUsecase;//德育月度数据
	private MoralScoreDetailUsecase moralScoreDetailUsecase;//德育列表数据
	private StudentMoralAnalyzeDataUsecase getPieAndRadarCharDateUsecase;//德育饼状图
	private boolean isNet;
	private Network network;
	/**
	 * studentId comes from shared preferences. isShow holds the display mode: 0 is the pie, 1 is
	 * the line chart and 2 is the list. The dimension popup reads it to decide which request to
	 * send again.
	 */
	private int studentId,isShow = 0;//孩子id
	/**
	 * termId is set from the term list reply and again from each monthly reply. failed holds the
	 * text the handler shows in a toast for message 1.
	 */
	private String termId,failed; 
	private EducationInfoModel.DetailList detailList;
	private CustomProgressDialog customProgressDialog;
	private int moralScore;
	private ArrayList<EducationInfoModel.DayInfoModel> dayInfoModels;
	private ArrayList<EducationInfoModel.DetailList> detailLists;
	private ArrayList<GetStudentEducationModel> getresultHistoryModels;//教育表现
	private ArrayList<GetStudentEducationModel.list> lists;
	ArrayList<GetStudentEducationModel.list> lists0;
	ArrayList<GetStudentEducationModel> getresultHistoryModels0;
	private GetPieAndRadarCharModel getPieAndRadarCharModel;
	private ArrayList<GetGradeLargeClassModel> getGradeLargeClassModels;//年级大类集合
	private ArrayList<GetTermListModel> getTermListModels;//学期集合
	private ArrayList<GetPieAndRadarCharModel.LList> lListList;
	private ArrayList<GetPieAndRadarCharModel.SList> sListList;
	/**
	 * The selected dimension id, sent with the list, line and pie requests. The screen starts on
	 * the entry whose id is -1.
	 */
	private int largeId;
	/**
	 * Dimension names in reply order, fed to the wheel. The field stays null until the dimension
	 * reply has been handled, and the selector click checks for that.
	 */
	private ArrayList<String> classstr2s;
	private ArrayList<String> classstr3s;
	private String classstr3;
	private GraphicalView chart;
	private Double sumScore;
	private MoralAnalsisRadarCharAdapter moralAnalsisRadarCharAdapter;
	/**
	 * Header view that holds the pie chart. It is kept so it can be removed from the list before a
	 * new pie header is added.
	 */
	private RelativeLayout relativeLayoutss;
	/**
	 * Y axis bounds, taken from the monthly reply and used when the line chart renderer is built.
	 */
	private  double max;
	private  double min;
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moral_scare_activity);
		network = new Network();
		//获取网络状态
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		customProgressDialog = new CustomProgressDialog(this, "",R.anim.anim_dialog);
		// When no student id was saved, 0 is sent instead.
		studentId = getSharedPreferences("studentId", MODE_PRIVATE).getInt("studentId", 0);
		initView();
		// The term reply triggers the first pie request, because that request needs termId. The
		// dimension reply only fills the popup names, the label and largeId.
		getTermListUsecase();
		gradeLargeClassUsecase();//进入到界面加载
	}
	private void initView() {
		// Binds the views and sends clicks on the dimension selector, the mode switcher and the
		// back button to onClick.
		iv_focusbaby = (RelativeLayout)findViewById(R.id.iv_focusbaby);
		term = (RelativeLayout)findViewById(R.id.term);
		scan_btn = (RelativeLayout)findViewById(R.id.scan_btn);
		scare_txt = (TextView)findViewById(R.id.scare_txt);
		name_txt = (TextView)findViewById(R.id.name_txt);
		selete_txt = (TextView)findViewById(R.id.selete_txt);
		change_txt = (TextView)findViewById(R.id.change_txt);
		change_img = (ImageView)findViewById(R.id.change_img);
		scoreCharts = (LinearLayout)findViewById(R.id.scoreCharts);
		lv_attendanceanlysis = (ExpandableListView)findViewById(R.id.lv_attendanceanlysis);
		activity_classeducation = (RelativeLayout)findViewById(R.id.activity_classeducation);
		ll_charview = (LinearLayout)findViewById(R.id.ll_charview);
		lv_radarcharview = (ListView)findViewById(R.id.lv_radarcharview);
		back = (ImageView)findViewById(R.id.back);
		iv_focusbaby.setOnClickListener(this);
		term.setOnClickListener(this);
		scan_btn.setOnClickListener(this);
		back.setOnClickListener(this);
	}
	/***
	 * 获取学期列表
	 */
	private void getTermListUsecase(){
		// Connectivity is checked again on every call. Without a connection only a toast is shown,
		// and no dialog or request is started.
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		if (isNet) {
			customProgressDialog.show();
			// Request id 0 makes onSuccess parse the reply as the term list, which then posts
			// message 0.
			getTermListUsecase = new GetTermListUsecase(this, studentId);
			getTermListUsecase.setRequestId(0);
			network.send(getTermListUsecase, 1);
			getTermListUsecase.addListener(this);
		}else {
			ToastUtil.show(this, "当前网络连接失败，请检查网络");
		}
	}
	/**
	 * 年级大类德育
	 */
	private void gradeLargeClassUsecase(){
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		if (isNet) {
			customProgressDialog.show();
			// Request id 1 selects the dimension parser, which posts message 2.
			gradeLargeClassUsecase = new GradeLargeClassUsecase(this, studentId);
			gradeLargeClassUsecase.setRequestId(1);
			network.send(gradeLargeClassUsecase, 1);
			gradeLargeClassUsecase.addListener(this);
		}else {
			ToastUtil.show(this, "当前网络连接失败，请检查网络");
		}
	}
	/**
	 * 德育列表
	 */
	private void moralScoreDetailUsecase(){
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		if (isNet) {
			customProgressDialog.show();
			// Request id 2 selects the grouped list parser, which posts message 3. The list is
			// filtered by the current largeId.
			moralScoreDetailUsecase = new MoralScoreDetailUsecase(this, studentId,largeId);
			moralScoreDetailUsecase.setRequestId(2);
			network.send(moralScoreDetailUsecase, 1);
			moralScoreDetailUsecase.addListener(this);
		}else {
			ToastUtil.show(this, "当前网络连接失败，请检查网络");
		}
	}	/**
	 * 德育折线图
	 */
	private void monthyDataUsecase(){
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		if (isNet) {
			customProgressDialog.show();
			// termId must hold a numeric string here, because Integer.valueOf throws on null or on
			// non-digits. It holds one once a term reply or an earlier monthly reply has been
			// handled.
			monthyDataUsecase = new MonthyDataUsecase(this, studentId,Integer.valueOf(termId),largeId);
			monthyDataUsecase.setRequestId(3);
			network.send(monthyDataUsecase, 1);
			monthyDataUsecase.addListener(this);
		}else {
			ToastUtil.show(this, "当前网络连接失败，请检查网络");
		}
	}
	/**
	 * 德育饼状图
	 */
	private void getPieAndRadarCharDateUsecase(){
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		if (isNet) {
			customProgressDialog.show();
			// Request id 4 selects the pie and detail parser, which posts message 5. Like the
			// monthly request, it needs a numeric termId.
			getPieAndRadarCharDateUsecase = new StudentMoralAnalyzeDataUsecase(this, studentId,Integer.valueOf(termId),largeId);
			getPieAndRadarCharDateUsecase.setRequestId(4);
			network.send(getPieAndRadarCharDateUsecase, 1);
			getPieAndRadarCharDateUsecase.addListener(this);
		}else {
			ToastUtil.show(this, "当前网络连接失败，请检查网络");
		}
	}
	@SuppressLint("HandlerLeak")
	private 	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:  			//学期列表
				customProgressDialog.dismiss();
				// If several terms have state 1, the last one wins. For example, states {0, 1, 1}
				// take the third term's id.
				for (int i = 0; i < getTermListModels.size(); i++) {
					if (getTermListModels.get(i).getState() == 1) {
						termId = getTermListModels.get(i).getTermId();
					}
				}
				// With no term in state 1 and no earlier termId, no pie request is sent.
				if (termId == null) {
					break;
				}
				// The pie starts on the entry with id -1, the same id the dimension reply looks
				// for when it sets the label.
				largeId = -1;
				getPieAndRadarCharDateUsecase();//进入到界面先加载饼状图 
				break;
			case 1:  //失败
				customProgressDialog.dismiss();
				ToastUtil.show(MoralScareActivity.this, failed);
				break;
			case 2:  			//德育年级大类
				customProgressDialog.dismiss();
				classstr2s = new ArrayList<String>();
				for (int i = 0; i < getGradeLargeClassModels.size(); i++){
					String classstr = getGradeLargeClassModels.get(i).getMoralClassLName();
					classstr2s.add(classstr);
					// The entry with id -1 sets the shown name and largeId. If no entry has that
					// id, both keep their previous values.
					if (getGradeLargeClassModels.get(i).getMoralClassLID() == -1) {
						name_txt.setText(getGradeLargeClassModels.get(i).getMoralClassLName());
						largeId = getGradeLargeClassModels.get(i).getMoralClassLID();
					}
				}
				break;
				
			case 3:  			//德育列表
				customProgressDialog.dismiss();
				// A new adapter is built over dayInfoModels for each reply. moralScore is the
				// total from the same reply.
				educationInfoAdapter = new EducationInfoAdapter();
				educationInfoAdapter.setContent(MoralScareActivity.this);
				educationInfoAdapter.setData(dayInfoModels);
				lv_attendanceanlysis.setAdapter(educationInfoAdapter);
				lv_attendanceanlysis.setGroupIndicator(null); // 设置箭头不显示  
				scare_txt.setText("" + moralScore);
				break;
			case 4:  			//德育折线图
				customProgressDialog.dismiss();
				// A new chart view is created for each reply and added to scoreCharts. The mode
				// menu and the dimension popup remove the previous chart first, so only one chart
				// is shown.
				chart = ChartFactory.getLineChartView(MoralScareActivity.this, getDateDemoDataset(),getDemoRenderer());
				chart.setBackgroundResource(R.drawable.img_moral_education_background);
				scoreCharts.setBackgroundResource(R.drawable.img_moral_education_background);
				scoreCharts.addView(chart);
				// sumScore is the total carried in the monthly reply.
				scare_txt.setText(""+sumScore);
				break;
			case 5:  			//德育饼状图
				// The shown total is recomputed by adding lSumScore across the dimensions and
				// replaces the model's sumScore. For example, 12, 8 and 5 give 25.0.
				Double sum = 0.0;
				for (int i=0; i<lListList.size(); i++) {	
					double s = sum;
					sum  = s + lListList.get(i).getlSumScore();
				}
				getPieAndRadarCharModel.setSumScore(sum);
				scare_txt.setText(""+getPieAndRadarCharModel.getSumScore());
				//饼状图头部
				relativeLayoutss = (RelativeLayout) getLayoutInflater().inflate(R.layout.moral_headrelativelayout, lv_radarcharview, false); 
				PieChart01View pieChart01View = new PieChart01View(MoralScareActivity.this,lListList);
				relativeLayoutss.addView(pieChart01View,new ActionBar.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
				lv_radarcharview.addHeaderView(relativeLayoutss);
				//雷达图详情
				moralAnalsisRadarCharAdapter = new MoralAnalsisRadarCharAdapter();
				moralAnalsisRadarCharAdapter.setContent(MoralScareActivity.this);
				moralAnalsisRadarCharAdapter.setData(sListList);
				lv_radarcharview.setAdapter(moralAnalsisRadarCharAdapter);
				// The dialog is dismissed only after the header and the adapter are in place.
				customProgressDialog.dismiss();
				break;
			}
		}
	};
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// 返回
		case R.id.back:
			// Back closes the screen.
			finish();
			break;
		case R.id.iv_focusbaby://选择一级标准
			// Opens only once the dimensions have loaded.
			if (classstr2s != null) {
				showPopuwindow2();
			}
			break;
		case R.id.scan_btn://切换显示方式
			showPopuwindows();
			break;
		}
	}
	@SuppressLint("InlinedApi")
	private void showPopuwindows() {
        // 利用layoutInflater获得View  
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        // Builds the mode menu under scan_btn. Each of its three options shows its own container,
        // sets isShow, clears the old data and requests again with the current largeId.
        View popupView = layoutInflater.inflate(R.layout.popupwindow_moralscare, null);  
        // 创建PopupWindow实例,宽高均为WRAP_CONTENT  
         popupWindow1 = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);  
        // 点击其他地方消失  
        popupWindow1.setFocusable(true);
		popupWindow1.setOutsideTouchable(true);
		popupWindow1.setBackgroundDrawable(new BitmapDrawable());
		popupWindow1.showAsDropDown(scan_btn, -8, 0);// 设置layout在PopupWindow中显示的位置
		TextView txt_liebiao = (TextView)popupView.findViewById(R.id.txt_liebiao);
		TextView txt_zhexiantu = (TextView)popupView.findViewById(R.id.txt_zhexiantu);
		TextView txt_leidatu = (TextView)popupView.findViewById(R.id.txt_leidatu);
		txt_liebiao.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				change_txt.setText("列表");
				iv_focusbaby.setClickable(true);
				lv_attendanceanlysis.setVisibility(View.VISIBLE);
				scoreCharts.setVisibility(View.GONE);
				ll_charview.setVisibility(View.GONE);
				isShow = 2;
				if (dayInfoModels != null) {
					// Old rows are cleared before the request. The handler replaces the adapter
					// when the new reply arrives.
					dayInfoModels.clear();
				}
				moralScoreDetailUsecase();
				popupWindow1.dismiss();
			}
		});
		txt_zhexiantu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				change_txt.setText("折线图");
				iv_focusbaby.setClickable(true);
				lv_attendanceanlysis.setVisibility(View.GONE);
				scoreCharts.setVisibility(View.VISIBLE);
				ll_charview.setVisibility(View.GONE);
				isShow = 1;
				// Removing the old chart keeps scoreCharts from stacking one chart per request.
				if (chart != null) {
					scoreCharts.removeView(chart);
					chart = null;
				}
				if (getresultHistoryModels != null) {
					getresultHistoryModels.clear();
				}
				monthyDataUsecase();
				popupWindow1.dismiss();
			}
		});
		txt_leidatu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				change_txt.setText("饼状图");
				iv_focusbaby.setClickable(true);
				lv_attendanceanlysis.setVisibility(View.GONE);
				scoreCharts.setVisibility(View.GONE);
				ll_charview.setVisibility(View.VISIBLE);
				isShow = 0;
				// Pie state exists only after a pie reply, so its lists, header and adapter are
				// torn down together before the new request. The adapter is notified before it is
				// dropped so the list shows the cleared data.
				if (getPieAndRadarCharModel != null) {
					getPieAndRadarCharModel = null;
					sListList.clear();
					lListList.clear();
					relativeLayoutss.removeAllViews();
					lv_radarcharview.removeHeaderView(relativeLayoutss);
					moralAnalsisRadarCharAdapter.notifyDataSetChanged();
					moralAnalsisRadarCharAdapter = null;
				}
				getPieAndRadarCharDateUsecase();
				popupWindow1.dismiss();
			}
		});
	}

	/**
	 * 显示popuwindow
	 */
	@SuppressWarnings("deprecation")
	private void showPopuwindow2() {
		// Reset to empty so that pressing OK without moving the wheel falls back to the first
		// name.
		classstr2="";
		// 利用layoutInflater获得View
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(
				R.layout.popuppwindow_class, null);
		popupWindow = new PopupWindow(popupView, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(activity_classeducation, Gravity.CENTER,
				0, 0);// 设置layout在PopupWindow中显示的位置
		WheelView wv1 = (WheelView) popupView.findViewById(R.id.wheel_class1);
		TextView txt_dialogtitle = (TextView) popupView
				.findViewById(R.id.txt_dialogtitle);
		TextView txt_ok = (TextView) popupView.findViewById(R.id.txt_ok);
		TextView txt_no = (TextView) popupView.findViewById(R.id.txt_no);
		txt_dialogtitle.setText("维度");
			wv1.setOffset(2);
			// The wheel shows the dimension names in reply order and starts on the first one.
			// onSelected stores the chosen name in classstr2.
			wv1.setItems(classstr2s);
			wv1.setSeletion(0);
			wv1.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
				@Override
				public void onSelected(int selectedIndex, String item) {
					Log.e("====WheelView======", "[Dialog]selectedIndex: "
							+ selectedIndex + ", item: " + item);
					classstr2 = item;
				}
			});
			txt_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (classstr2s == null) {
						popupWindow.dismiss();
						return;
					}
					if (classstr2.equals("")) {
						classstr2 = classstr2s.get(0);
					}
					// Names map back to ids by a linear search. With duplicate names the last
					// match sets largeId, and a name with no match leaves largeId unchanged.
					for (int i = 0; i < getGradeLargeClassModels.size(); i++) {
						if (classstr2.equals(getGradeLargeClassModels.get(i).getMoralClassLName())) {
							largeId = getGradeLargeClassModels.get(i).getMoralClassLID();
						}
					}
					name_txt.setText(classstr2);
					// Only the request for the current mode is sent again, after that mode's old
					// data is cleared the same way the mode menu clears it.
					if (isShow == 0) {
						if (getPieAndRadarCharModel != null) {
							getPieAndRadarCharModel = null;
							sListList.clear();
							lListList.clear();
							relativeLayoutss.removeAllViews();
							lv_radarcharview.removeHeaderView(relativeLayoutss);
							moralAnalsisRadarCharAdapter.notifyDataSetChanged();
							moralAnalsisRadarCharAdapter = null;
						}
						getPieAndRadarCharDateUsecase();
					}
					if (isShow == 1) {
						if (chart != null) {
							scoreCharts.removeView(chart);
							chart = null;
						}
						if (getresultHistoryModels != null) {
							getresultHistoryModels.clear();
						}
						monthyDataUsecase();
					}
					if (isShow == 2) {
						if (dayInfoModels != null) {
							dayInfoModels.clear();
						}
						moralScoreDetailUsecase();
					}
					popupWindow.dismiss();
				}
			});
		txt_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}
	/**
	 * 德育分析折线
	 * @return
	 */
	private XYMultipleSeriesDataset getDateDemoDataset() {
		// One title per series, in reply order.
		int length = getresultHistoryModels.size();
		String[] titles = new String[length];
		for (int i = 0; i < getresultHistoryModels.size(); i++) {
			titles[i] =  getresultHistoryModels.get(i).getName();
		}
		if (getresultHistoryModels0 != null) {
			getresultHistoryModels0.clear();
		}
		if (analyzeModel != null) {
			analyzeModel = null;
		}
		// Each series is copied with only the months whose arrive flag is true, so the other
		// months are left out of the lines.
		getresultHistoryModels0 = new ArrayList<GetStudentEducationModel>();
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
		// The x positions come from the first filtered series and are shared by all series, e.g. 3
		// arrived months give x = {1, 2, 3}. addXYSeries stops each series at the shorter of its x
		// and y, so a series with fewer arrived months ends early.
		double[] x = new double[getresultHistoryModels0.get(0).getLists().size()];
		for (int i = 0; i < getresultHistoryModels0.get(0).getLists().size(); i++) {
			x[i] = (double) (i + 1);
		}
		List<double[]> xValues = new ArrayList<double[]>();
		for (int i = 0; i < titles.length; i++) {
			xValues.add(x);
		}
		List<double[]> yValues = new ArrayList<double[]>();
		// y holds the filtered scores in order, so y[j] pairs with x = j + 1.
		for (int i = 0; i < getresultHistoryModels0.size(); i++) {
			double[] y = new double[getresultHistoryModels0.get(i).getLists().size()];
			for (int j = 0; j < getresultHistoryModels0.get(i).getLists().size(); j++) {
				y[j] = getresultHistoryModels0.get(i).getLists().get(j).getScore();
			}
			yValues.add(y);
		}
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		// All series go on scale 0, the one y axis the renderer sets up.
		addXYSeries(dataset, titles, xValues, yValues, 0);
		return dataset;
	}
	public void addXYSeries(XYMultipleSeriesDataset dataset, String[] titles,
			List<double[]> xValues, List<double[]> yValues, int scale) {
		// Titles, x arrays and y arrays are paired by index, so both lists need at least
		// titles.length entries.
		int length = titles.length;
		for (int i = 0; i < length; i++) {
			XYSeries series = new XYSeries(titles[i], scale);
			double[] xV = xValues.get(i);
			double[] yV = yValues.get(i);
			// Each series is as long as the shorter of its x and y arrays.
			int seriesLength = Math.min(xV.length, yV.length);
			for (int k = 0; k < seriesLength; k++) {
				series.add(xV[k], yV[k]);
			}
			dataset.addSeries(series);
		}
	}
	@SuppressWarnings("deprecation")
	private XYMultipleSeriesRenderer getDemoRenderer() {
		// Each series takes one color and one point style by index from these fixed tables,
		// matching the series order of the dataset.
		int[] color = { R.color.performance_1, R.color.performance_2,
				R.color.performance_15, R.color.performance_4,
				R.color.performance_5, R.color.performance_6,
				R.color.performance_7, R.color.performance_8,
				R.color.performance_9, R.color.performance_10,
				R.color.performance_11, R.color.performance_12,
				R.color.performance_13, R.color.performance_14 };
		// Color ids are resolved to actual colors, one for each series.
		int[] color1 = new int[getresultHistoryModels.size()];
		for (int i = 0; i < getresultHistoryModels.size(); i++) {
			color1[i] = getResources().getColor(color[i]);
		}
		PointStyle[] style = new PointStyle[] { PointStyle.CIRCLE,
				PointStyle.DIAMOND, PointStyle.X, PointStyle.SQUARE,
				PointStyle.TRIANGLE, PointStyle.POINT, PointStyle.CIRCLE,
				PointStyle.DIAMOND, PointStyle.POINT, PointStyle.SQUARE,
				PointStyle.TRIANGLE, PointStyle.X, PointStyle.CIRCLE,
				PointStyle.DIAMOND, PointStyle.POINT, PointStyle.SQUARE,
				PointStyle.TRIANGLE, PointStyle.X };
		PointStyle[] style1 = new PointStyle[getresultHistoryModels.size()];
		for (int i = 0; i < getresultHistoryModels.size(); i++) {
			style1[i] = style[i];
		}
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		renderer.setAxisTitleTextSize(30);
		renderer.setChartTitleTextSize(30);
		renderer.setLabelsTextSize(25);
		renderer.setLegendTextSize(25);
		renderer.setPointSize(6f);
		int length = color1.length;
		for (int i = 0; i < length; i++) {
			XYSeriesRenderer r = new XYSeriesRenderer();
			r.setColor(color1[i]);
			r.setPointStyle(style1[i]);
			r.setLineWidth(5f);
			renderer.addSeriesRenderer(r);
		}
		/************** 设置显示点为实心 **********************/
		int lengths = renderer.getSeriesRendererCount();
		for (int i = 0; i < lengths; i++) {
			((XYSeriesRenderer) renderer.getSeriesRendererAt(i))
					.setFillPoints(true);
		}
		// 以下是设置 内容与边界的距离
		int top = 50;
		int left = 50;
		int bottom = 50;
		int right = 50;
		// An alpha of 0 makes the margin area transparent.
		renderer.setMarginsColor(Color.argb(0, 243, 243, 243));
		renderer.setMargins(new int[] { top, left, bottom, right });// 第一个参数是上边的距离，第二个是左边的距离，第三个是下边的距离，第四个是右边的距离

		/**************** 小屏幕下调整图例高度 ***************/
		// 获取窗口管理器
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();

		// The width is in pixels. Below 500, the legend gets a fixed height of 150.
		if (width < 500) {
			renderer.setLegendHeight(150);
		}

		/************** 设置标签颜色 **********/
		renderer.setXLabelsColor(Color.GRAY);
		renderer.setYLabelsColor(0, Color.GRAY);
		// The x range runs from 0.5 to n + 0.5, where n is the month count of the first unfiltered
		// series. For example, 5 months give 0.5 to 5.5, so the points at 1 and 5 sit inside the
		// edges. The y range uses min and max from the reply.
		setChartSettings(renderer, "德育分析表", "月份", "分数", 0.5,
				getresultHistoryModels.get(0).getLists().size() + 0.5, min,
				max, Color.GRAY, getResources().getColor(R.color.green_color));
		// Zero numeric x labels leaves only the month text labels added below.
		renderer.setXLabels(0);
		renderer.setYLabels(10);
		renderer.setShowGrid(true);
		renderer.setClickEnabled(true);
		renderer.setXLabelsAlign(Paint.Align.CENTER);
		renderer.setYLabelsAlign(Paint.Align.CENTER);
		for (int i = 0; i < getresultHistoryModels.get(0).getLists().size(); i++) {
			// Month names from the first unfiltered series go at x = 1 to n, and the leading
			// newlines move the text lower. When arrive filtering shortens the lines, these labels
			// still cover every month.
			renderer.addXTextLabel(i + 1, "\n\n\n"
					+ getresultHistoryModels.get(0).getLists().get(i).getMonth());
		}
		return renderer;
	}
	protected void setChartSettings(XYMultipleSeriesRenderer renderer,
			String title, String xTitle, String yTitle, double xMin,
			double xMax, double yMin, double yMax, int axesColor,
			int labelsColor) {
		// Each argument is copied onto the renderer as given, with no check of the ranges.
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
	@Override
	public void onSuccess(String success, int requestId) {
		// Any parse error is caught and posted to the handler as a failure, so the dialog is
		// dismissed and a toast is shown for that reply.
		try {
			JSONObject _joResult = new JSONObject(success);
			// requestId chooses the parser. Each branch fills its fields and then posts its
			// handler code: request 0 posts 0, 1 posts 2, 2 posts 3, 3 posts 4 and 4 posts 5.
			if (requestId == 0) {
				getTermListModels = new ArrayList<GetTermListModel>();
				JSONArray getTermListModelArray = _joResult.getJSONArray("data");
				for (int i = 0; i < getTermListModelArray.length(); i++) {
					JSONObject getTermListModelObj = getTermListModelArray.getJSONObject(i);
					GetTermListModel getTermListModel = new GetTermListModel();
					getTermListModel.setTermId(getTermListModelObj.getString("id"));
					getTermListModel.setTermName(getTermListModelObj.getString("name"));
					getTermListModel.setState(getTermListModelObj.getInt("state"));
					getTermListModels.add(getTermListModel);
				}
				// An empty term list posts nothing, so handler case 0 does not run for it.
				if (getTermListModels.size()>0) {
					handler.sendEmptyMessage(0);
				}
			}else if (requestId == 1) {
				getGradeLargeClassModels = new ArrayList<GetGradeLargeClassModel>();
				JSONArray getGradeLargeClassModelArray = _joResult.getJSONArray("data");
				for (int i = 0; i < getGradeLargeClassModelArray.length(); i++) {
					JSONObject obj = getGradeLargeClassModelArray.getJSONObject(i);
					GetGradeLargeClassModel l = new GetGradeLargeClassModel();
					l.setMoralClassLID(obj.getInt("mstMoralClassLID"));
					l.setMoralClassLName(obj.getString("moralClassLName"));
					getGradeLargeClassModels.add(l);
				}
				handler.sendEmptyMessage(2);
			}else if (requestId == 2) {
				// The list reply holds a total score and one entry per period. Each entry carries
				// a period score and its own list of scored records.
				JSONObject data = _joResult.getJSONObject("data");
				moralScore = data.getInt("moralScore");
				JSONArray list = data.getJSONArray("list");
				dayInfoModels = new ArrayList<EducationInfoModel.DayInfoModel>();
				for (int i = 0; i < list.length(); i++) {
					JSONObject obj = list.getJSONObject(i);
					dayInfoModel = new EducationInfoModel.DayInfoModel();
					dayInfoModel.setDateName(obj.getString("dateName"));
					dayInfoModel.setScore(obj.getDouble("totalMonthyScore"));
					JSONArray studentScoreInfos = obj.getJSONArray("detailList");
					detailLists = new ArrayList<EducationInfoModel.DetailList>();
					for (int j = 0; j < studentScoreInfos.length(); j++) {
						JSONObject js = studentScoreInfos.getJSONObject(j);
						detailList = new EducationInfoModel.DetailList();
						detailList.setMoralCardScore(js.getInt("moralCardScore"));
						detailList.setMoralClassName(js.getString("moralClassName"));
						detailList.setRegDate(js.getString("regDate"));
						detailList.setStudentName(js.getString("studentName"));
						detailLists.add(detailList);
					}
					dayInfoModel.setDetailLists(detailLists);
					dayInfoModels.add(dayInfoModel);
				}
				handler.sendEmptyMessage(3);
			}else if (requestId == 3) {
				JSONObject jsonObject = _joResult.getJSONObject("data");
				// The termId in the reply replaces the stored one and is used by later monthly and
				// pie requests.
				termId = jsonObject.getString("termId");
				max = jsonObject.getDouble("max");
				min = jsonObject.getDouble("min");
				
				sumScore = jsonObject.getDouble("sumScore");
				JSONArray getresultHistoryModelArray = jsonObject.getJSONArray("dataList");
				getresultHistoryModels = new ArrayList<GetStudentEducationModel>();
				for (int i = 0; i < getresultHistoryModelArray.length(); i++) {
					JSONObject getresultHistoryModelObj = getresultHistoryModelArray.getJSONObject(i);
					GetStudentEducationModel getStudentEducationModel = new GetStudentEducationModel();
					getStudentEducationModel.setName(getresultHistoryModelObj.getString("name"));
					JSONArray listsArray = getresultHistoryModelObj.getJSONArray("list");
					lists = new ArrayList<GetStudentEducationModel.list>();
					for (int j = 0; j < listsArray.length(); j++) {
						JSONObject listssObj = listsArray.getJSONObject(j);
						GetStudentEducationModel.list listss = new GetStudentEducationModel.list();
						listss.setMonth(listssObj.getString("month"));
						listss.setScore(listssObj.getDouble("score"));
						listss.setArrive(listssObj.getBoolean("arrive"));
						lists.add(listss);
					}

					getStudentEducationModel.setLists(lists);
					getresultHistoryModels.add(getStudentEducationModel);
				}
				// An empty dataList posts nothing. Message 4 needs at least one series, because
				// the dataset and the renderer read series 0.
				if (getresultHistoryModels.size()>0) {
					handler.sendEmptyMessage(4);
				}
			}else if (requestId == 4) {
				JSONObject jsonObject = _joResult.getJSONObject("data");
				getPieAndRadarCharModel = new GetPieAndRadarCharModel();
				JSONArray lListArray = jsonObject.getJSONArray("lList");
				lListList = new ArrayList<GetPieAndRadarCharModel.LList>();
				for (int i = 0; i < lListArray.length(); i++) {
					JSONObject lListObj = lListArray.getJSONObject(i);
					GetPieAndRadarCharModel.LList lList = new GetPieAndRadarCharModel.LList();
					lList.setlId(lListObj.getInt("lId"));
					lList.setlName(lListObj.getString("lName"));
					// Dimension and sub-item scores are read as integers.
					lList.setlSumScore(lListObj.getInt("lSumScore"));
					lListList.add(lList);
				}
				getPieAndRadarCharModel.setlList(lListList);
				JSONArray sListArray = jsonObject.getJSONArray("sList");
				sListList = new ArrayList<GetPieAndRadarCharModel.SList>();
				for (int i = 0; i < sListArray.length(); i++) {
					JSONObject sListObj = sListArray.getJSONObject(i);
					GetPieAndRadarCharModel.SList sList = new GetPieAndRadarCharModel.SList();
					sList.setlId(sListObj.getInt("lId"));
					sList.setlName(sListObj.getString("lName"));
					JSONArray sDtoArray = sListObj.getJSONArray("sDtoList");
					ArrayList<GetPieAndRadarCharModel.SList.SDtoList> sDtoList = new ArrayList<GetPieAndRadarCharModel.SList.SDtoList>();
					for (int j = 0; j < sDtoArray.length(); j++) {
						JSONObject sDtoObj = sDtoArray.getJSONObject(j);
						GetPieAndRadarCharModel.SList.SDtoList sDtoLists = new GetPieAndRadarCharModel.SList.SDtoList();
						sDtoLists.setsId(sDtoObj.getInt("sId"));
						sDtoLists.setsName(sDtoObj.getString("sName"));
						sDtoLists.setsSumScore(sDtoObj.getInt("sSumScore"));
						sDtoList.add(sDtoLists);
					}
					// 条目不足时补充空条目
					if (sDtoList.size()<=3) {
						for (int x = 0; x < 4; x++) {
							GetPieAndRadarCharModel.SList.SDtoList sDtoLists = new GetPieAndRadarCharModel.SList.SDtoList();
							sDtoLists.setsId(0);
							sDtoLists.setsName("");
							sDtoLists.setsSumScore(0);
							sDtoList.add(sDtoLists);
						}
					}
					sList.setsDtoList(sDtoList);
					sListList.add(sList);
				}
				getPieAndRadarCharModel.setsList(sListList);
				handler.sendEmptyMessage(5);
			}
		} catch (Exception e) {
			this.failed = "数据解析失败";
			handler.sendEmptyMessage(1);
		}
	}
	@Override
	public void onFailed(String failed, int requestId) {
		// The text from the failure callback is shown as given by the handler's message 1 case.
		this.failed = failed;
		handler.sendEmptyMessage(1);
	}
}
