/*
 * Shows a student's weekly line chart for one of three indices (活力, 情际 or 阅读) and lets the user
 * switch index and pick a week. onCreate reads the student's name and id from SharedPreferences,
 * then sends the week-list request and the 活力 request. Results come back through the
 * UseCaseListener callbacks onSuccess and onFailed, which parse the JSON into fields and post a
 * message code to the handler; the handler updates the views and builds the chart. The chartnum
 * field picks the tab, and the model, colour and titles each chart uses. Two popups reuse that
 * state: the week picker sets nwId and resends the current tab's request, and the failure popup
 * resends the request that failed.
 */
package com.ralderex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint.Align;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralderex.dialog.CustomProgressDialog;
import com.ralderex.model.GetNwModel;
import com.ralderex.model.GettodayperformanceModel;
import com.ralderex.url.Network;
import com.ralderex.url.UseCaseListener;
import com.ralderex.utils.ConnectivityManagerUtil;
import com.ralderex.utils.ToastUtil;
import com.ralderex.view.WheelView;
import com.ralderex.zhiyuusecase.GetNwListUsecase;
import com.ralderex.zhiyuusecase.GetReadPerformanceListUsecase;
import com.ralderex.zhiyuusecase.GetSportPerformanceListUsecase;
import com.ralderex.zhiyuusecase.GetWithPerformanceListUsecase;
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

//个性指数
public class IndicesActivity extends Activity implements
		OnClickListener,UseCaseListener {

	private TextView txtTitle,txt_huoli,txt_hequn,txt_yuedu,txt_baby_attendancesituation,txt_babyweek,txt_week_date;
	private ImageView ivBack,btn_zhifu;
	private LinearLayout indicesChart;
	private RelativeLayout zhifu;
	private GraphicalView chart;
	private GetNwListUsecase getNwListUsecase;//周列表
	private GetSportPerformanceListUsecase getSportPerformanceUsecase;//活力指数列表
	private GetWithPerformanceListUsecase	getWithPerformanceUsecase;//情际指数列表
	private GetReadPerformanceListUsecase getrReadPerformanceUsecase;//阅读指数列表
	private Network network;
	/**
	 * One model per tab, matched by chartnum (0, 1, 2). Each is set to null before its request is
	 * resent and filled by onSuccess, so null means "not loaded yet" to the week picker and to the
	 * OK fallback.
	 */
	private GettodayperformanceModel gettodayperformanceModel0;
	private GettodayperformanceModel gettodayperformanceModel1;
	private GettodayperformanceModel gettodayperformanceModel2;
	private ArrayList<GetNwModel> getNwModels;//周列表models
	/**
	 * Stays null until a non-empty week list has been turned into names by handler case 0; tapping
	 * the week label opens the picker only when this is non-null. Names are in the same order as
	 * getNwModels.
	 */
	private ArrayList<String> nwlLists;//存储周数列表
	private boolean isNet;
	/**
	 * babyweek holds the week name picked in the wheel; the empty string means nothing was picked
	 * since the picker opened.
	 */
	private String username,babyweek;
	private int studentId,chartnum;//0活力指数,1情际指数，2阅读指数
	/**
	 * Week id sent with every index request. It starts at the int default of 0 and changes only
	 * when OK in the week picker finds a matching week name.
	 */
	private int nwId;
	private PopupWindow popupWindow,popupWindow1;
	private CustomProgressDialog customProgressDialog;
	/**
	 * Error text from the last onFailed call, read later by handler cases 2 and 5 to show in a
	 * toast.
	 */
	private String failed;
	private int requestId;//0周列表，1活力指数列表，2情际指数列表，3阅读指数列表
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_indices);
		network = new Network();
		// Connectivity is checked here and again before each index request below.
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		customProgressDialog = new CustomProgressDialog(IndicesActivity.this,"", R.anim.anim_dialog);
		SharedPreferences shp = this.getSharedPreferences("student", 0);
		// Falls back to an empty name if nothing is stored, so the heading reads just " 的个性情况：".
		username = shp.getString("studentName", "");
		SharedPreferences shp1=getSharedPreferences("studentId", 0);
		// Defaults to 0 when no id is stored; this value is sent unchanged in every index request.
		studentId=shp1.getInt("studentId", 0);
		// Starts on the 活力 tab. It must be 0 before the first 活力 response arrives, because handler
		// case 1 drops that response for any other tab.
		chartnum=0;
		initView();
		// Both requests go out back to back; onSuccess tells their responses apart by requestId,
		// not by arrival order.
		getNwListUsecase();
		getSportPerformanceUsecase();
	}
	//获取周数列表
	private void getNwListUsecase() {
		// A fresh use case is built for each request; request id 0 sends its response to the
		// week-list branch of onSuccess and its failure to handler case 2.
		getNwListUsecase = new GetNwListUsecase(this);
		getNwListUsecase.setRequestId(0);
		network.send(getNwListUsecase,1);
		getNwListUsecase.addListener(this);
	}
	//活力列表
	private void getSportPerformanceUsecase() {
		// The three index requests follow the same pattern. Each checks connectivity, shows the
		// progress dialog, and sends with its own request id (1, 2 or 3) plus the current nwId and
		// studentId. The handler dismisses the dialog when the chart is drawn or the request
		// fails. When offline, only a toast is shown and no dialog appears.
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		if (isNet==true) {
			customProgressDialog.show();
			getSportPerformanceUsecase = new GetSportPerformanceListUsecase(this,nwId,studentId);
			getSportPerformanceUsecase.setRequestId(1);
			network.send(getSportPerformanceUsecase,1);
			getSportPerformanceUsecase.addListener(this);
		}else {
			ToastUtil.show(IndicesActivity.this, "当前网络连接失败，请检查网络");
		}
	}
	//情际列表
	private void getWithPerformanceUsecase() {
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		if (isNet==true) {
			customProgressDialog.show();
			getWithPerformanceUsecase = new GetWithPerformanceListUsecase(this,nwId,studentId);
			getWithPerformanceUsecase.setRequestId(2);
			network.send(getWithPerformanceUsecase,1);
			getWithPerformanceUsecase.addListener(this);
		}else {
			ToastUtil.show(IndicesActivity.this, "当前网络连接失败，请检查网络");
		}
	}
	//阅读列表
	private void getrReadPerformanceUsecase() {
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		if (isNet==true) {
			customProgressDialog.show();
			getrReadPerformanceUsecase = new GetReadPerformanceListUsecase(this,nwId,studentId);
			getrReadPerformanceUsecase.setRequestId(3);
			network.send(getrReadPerformanceUsecase,1);
			getrReadPerformanceUsecase.addListener(this);
		}else {
			ToastUtil.show(IndicesActivity.this, "当前网络连接失败，请检查网络");
		}
	}

	/**
	 * Looks up every view and registers this activity as the click listener, so all clicks go
	 * through the switch in onClick. The chart container starts visible and the zhifu section
	 * hidden.
	 */
	private void initView() {
		txtTitle = (TextView) findViewById(R.id.tvBarTitle);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		txt_huoli = (TextView) findViewById(R.id.txt_huoli);
		txt_hequn = (TextView) findViewById(R.id.txt_hequn);
		txt_yuedu = (TextView) findViewById(R.id.txt_yuedu);
		indicesChart = (LinearLayout) findViewById(R.id.indicesChart);
		txt_baby_attendancesituation = (TextView) findViewById(R.id.txt_baby_attendancesituation);
		txt_babyweek = (TextView) findViewById(R.id.txt_babyweek);
		txt_week_date = (TextView) findViewById(R.id.txt_week_date);
		btn_zhifu = (ImageView) findViewById(R.id.btn_zhifu);
		zhifu = (RelativeLayout) findViewById(R.id.zhifu);
		txtTitle.setText("个性指数");
		txt_baby_attendancesituation.setText(username+" "+"的个性情况："); 
		ivBack.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(this);
		txt_babyweek.setOnClickListener(this);
		txt_huoli.setOnClickListener(this);
		txt_hequn.setOnClickListener(this);
		txt_yuedu.setOnClickListener(this);
		btn_zhifu.setOnClickListener(this);
		indicesChart.setVisibility(View.VISIBLE);
		zhifu.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_babyweek:
			// Before the week list has loaded, a tap sends the list request again instead of
			// opening the picker, so the user has to tap again once the list arrives.
			if (nwlLists!=null) {
				showPopuwindow();
			}else {
				getNwListUsecase();
			}
			break;
		case R.id.ivBack://退出按钮
			finish();
			break;
		case R.id.txt_huoli://活力
			// Tab switch: the chosen label turns green and the others gray. Then chartnum is set,
			// the tab's model and the chart are cleared, and the index is requested again for the
			// current nwId.
			txt_huoli.setTextColor(getResources().getColor(R.color.green_color));
			txt_hequn.setTextColor(getResources().getColor(R.color.gray_color));
			txt_yuedu.setTextColor(getResources().getColor(R.color.gray_color));
			// removeAllViews already takes the chart off the container; the chart check below
			// exists so the chart field is also reset to null.
			indicesChart.removeAllViews();
			chartnum=0;
			if (gettodayperformanceModel0!=null) {
				// Clearing the model means the picker and the OK fallback ignore this tab's old
				// week until the new response has been parsed.
				gettodayperformanceModel0=null;
			}
			if (chart!=null) {
				indicesChart.removeView(chart);
				chart = null;
			}
			getSportPerformanceUsecase();
			break;
		case R.id.txt_hequn://情际
			txt_huoli.setTextColor(getResources().getColor(R.color.gray_color));
			txt_hequn.setTextColor(getResources().getColor(R.color.green_color));
			txt_yuedu.setTextColor(getResources().getColor(R.color.gray_color));
			indicesChart.removeAllViews();
			chartnum=1;
			if (gettodayperformanceModel1!=null) {
				gettodayperformanceModel1=null;
			}
			if (chart!=null) {
				indicesChart.removeView(chart);
				chart = null;
			}
			getWithPerformanceUsecase();
			break;
		case R.id.txt_yuedu://阅读
			txt_huoli.setTextColor(getResources().getColor(R.color.gray_color));
			txt_hequn.setTextColor(getResources().getColor(R.color.gray_color));
			txt_yuedu.setTextColor(getResources().getColor(R.color.green_color));
			indicesChart.removeAllViews();
			chartnum=2;
			if (chart!=null) {
				indicesChart.removeView(chart);
				chart = null;
			}
			if (gettodayperformanceModel2!=null) {
				gettodayperformanceModel2=null;
			}
			getrReadPerformanceUsecase();
			break;
		default:
			break;
		}
	}
	private void showPopuwindow() {
		// Reset on each open so that pressing OK without scrolling the wheel falls back to the
		// week of the chart now shown.
		babyweek="";
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = (View) inflater.inflate(
				R.layout.popuppwindow_dialog, null);
		// -1 by -1 is MATCH_PARENT in both directions, so the popup covers the whole window;
		// txt_babyweek only supplies the window to attach to.
		popupWindow = new PopupWindow(popupView, -1,
				-1);
		// 必须设置否则获取获取焦点无效
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// 设置背景，否则点击返回键的时候无法隐藏popupWindow
		popupWindow.setBackgroundDrawable(new BitmapDrawable()); 
		//点击空白区域弹框消失
		//将popupWindow显示在界面中间
		popupWindow.showAtLocation(txt_babyweek, Gravity.CENTER, 0, 0);
		final WheelView wv1 = (WheelView) popupView.findViewById(R.id.wheel_class1);
		TextView txt_dialogtitle = (TextView) popupView.findViewById(R.id.txt_dialogtitle);
		TextView txt_ok = (TextView) popupView.findViewById(R.id.txt_ok);
		TextView txt_no = (TextView) popupView.findViewById(R.id.txt_no);
		txt_dialogtitle.setText("第几周");
		wv1.setOffset(2);
		wv1.setItems(nwlLists);
		// Preselects the wheel row whose name equals the shown chart's week. If two names are
		// equal the last one wins, and no row is preselected when the current tab's model is null.
		if (chartnum==0) {
			if (gettodayperformanceModel0!=null) {
				for (int j = 0; j < nwlLists.size(); j++) {
					if (gettodayperformanceModel0.getNw().equals(nwlLists.get(j))) {
						wv1.setSeletion(j);
					}
				}
			}
		}else if(chartnum==1) {
			if (gettodayperformanceModel1!=null) {
				for (int j = 0; j < nwlLists.size(); j++) {
					if (gettodayperformanceModel1.getNw().equals(nwlLists.get(j))) {
						wv1.setSeletion(j);
					}
				}
			}	
		}else if (chartnum==2) {
			if (gettodayperformanceModel2!=null) {
				for (int j = 0; j < nwlLists.size(); j++) {
					if (gettodayperformanceModel2.getNw().equals(nwlLists.get(j))) {
						wv1.setSeletion(j);
					}
				}
			}
		}
		wv1.setOnWheelViewListener(new WheelView.OnWheelViewListener() {

			@Override
			public void onSelected(int selectedIndex, String item) {
				Log.d("====WheelView======", "[Dialog]selectedIndex: "
						+ selectedIndex + ", item: " + item);
				// Only the name is kept; it is turned back into an id by the lookup in the OK
				// handler.
				babyweek=item;
			}
		});
		txt_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The fallback reads the model of the current chartnum when that model has
				// loaded.
				if (babyweek.equals("")) {
					if (chartnum==0 && gettodayperformanceModel0!=null) {
						babyweek=gettodayperformanceModel0.getNw();
					}else if(chartnum==1 && gettodayperformanceModel1!=null) {
						babyweek=gettodayperformanceModel1.getNw();
					}else if (chartnum==2 && gettodayperformanceModel2!=null) {
						babyweek=gettodayperformanceModel2.getNw();
					}
				}
				// Finds the id for the chosen name by linear search; the last equal name wins. If
				// no name matches, for example when babyweek is still empty because no model was
				// loaded, nwId keeps its previous value.
				for (int i = 0; i < getNwModels.size(); i++) {
					if (babyweek.equals(getNwModels.get(i).getNwName())) {
						nwId=getNwModels.get(i).getNwId();
					}
				}
				// Resends only the current tab's request, clearing its model and chart first so
				// the handler draws a fresh chart for the new nwId.
				if (chartnum==0) {
					if (gettodayperformanceModel0!=null) {
						gettodayperformanceModel0=null;
					}
					if (chart!=null) {
						indicesChart.removeView(chart);
						chart = null;
					}
					getSportPerformanceUsecase();
				}else if(chartnum==1) {
					if (gettodayperformanceModel1!=null) {
						gettodayperformanceModel1=null;
					}
					if (chart!=null) {
						indicesChart.removeView(chart);
						chart = null;
					}
					getWithPerformanceUsecase();
				}else if (chartnum==2) {
					if (gettodayperformanceModel2!=null) {
						gettodayperformanceModel2=null;
					}
					if (chart!=null) {
						indicesChart.removeView(chart);
						chart = null;
					}
					getrReadPerformanceUsecase();
				}
				// The popup is dismissed after the request is sent; Cancel below dismisses it
				// without changing nwId.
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
	 * Created on the thread that builds the activity, so every message is handled on that thread's
	 * looper and may touch views. Codes: 0 week list ready, 1/3/4 chart data ready for tab 0/1/2,
	 * 2 week-list failure, 5 index failure.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what)
			{
			case 0:
				// The name list is rebuilt in full each time, so a second week-list response
				// replaces the first.
				nwlLists=new ArrayList<String>();
				for (int i = 0; i < getNwModels.size(); i++) {
					String nwName=getNwModels.get(i).getNwName();
					nwlLists.add(nwName);
				}
				break;
			case 1:
				// A response for a tab the user has already left is dropped here, before it
				// reaches the view; the chart is built only when chartnum still matches.
				if (chartnum!=0) {
					break;
				}
				customProgressDialog.dismiss();
				// The week range and week name come from the same model the chart is built from,
				// so the label and the chart always show the same week.
				txt_week_date.setText("本周日期："+gettodayperformanceModel0.getBegindate()+"~"+gettodayperformanceModel0.getEnddate());
				txt_babyweek	.setText(gettodayperformanceModel0.getNw());
				// Both getDateDemoDataset and getDemoRenderer branch on chartnum, which the guard
				// above has pinned to 0.
				chart = ChartFactory.getLineChartView(IndicesActivity.this,
						getDateDemoDataset(), getDemoRenderer());
				indicesChart.addView(chart);
				// View.setBackground exists from API 16 (JELLY_BEAN); older devices use the
				// deprecated setBackgroundDrawable for the same result.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					chart.setBackground(getResources().getDrawable(R.drawable.img_huoli));
				}else {
					chart.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_huoli));
				}
				break;
			case 2:
				// A failed week list only shows a toast; the user can retry by tapping the week
				// label, since nwlLists stays null.
				customProgressDialog.dismiss();
				ToastUtil.show(IndicesActivity.this,failed);
				break;
			case 3:
				if (chartnum!=1) {
					break;
				}
				customProgressDialog.dismiss();
				txt_week_date.setText("本周日期："+gettodayperformanceModel1.getBegindate()+"~"+gettodayperformanceModel1.getEnddate());
				txt_babyweek.setText(gettodayperformanceModel1.getNw());
				chart = ChartFactory.getLineChartView(IndicesActivity.this,
						getDateDemoDataset(), getDemoRenderer());
				indicesChart.addView(chart);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					chart.setBackground(getResources().getDrawable(R.drawable.img_hequan));
				}else {
					chart.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_hequan));
				}
				break;
			case 4:
				if (chartnum!=2) {
					break;
				}
				customProgressDialog.dismiss();
				txt_week_date.setText("本周日期："+gettodayperformanceModel2.getBegindate()+"~"+gettodayperformanceModel2.getEnddate());
				txt_babyweek.setText(gettodayperformanceModel2.getNw());
				chart = ChartFactory.getLineChartView(IndicesActivity.this,
						getDateDemoDataset(), getDemoRenderer());
				indicesChart.addView(chart);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					chart.setBackground(getResources().getDrawable(R.drawable.img_yuedu));
				}else {
					chart.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_yuedu));
				}
				break;
			case 5:
				// Index failures also open the retry popup, which reads the requestId stored by
				// onFailed to decide what to resend.
				customProgressDialog.dismiss();
				ToastUtil.show(IndicesActivity.this,failed);
				showPopuwindows();
				break;
			}
		};
	};

	/**
	 * Parses the response into fields by request id and posts the matching handler code. The
	 * week-list branch posts only when the list is non-empty. Each index branch fills a new model
	 * with the week name, the date range and five daily values, then posts 1, 3 or 4.
	 */
	@Override
	public void onSuccess(String success,int requestId) {
		try {
			// Every response is read from its "data" object. A missing key throws JSONException,
			// which is logged and then reported like a failed request.
			JSONObject jsonObject = new JSONObject(success).getJSONObject("data");
			if (requestId==0) {//周列表
				JSONArray nwArray = jsonObject.getJSONArray("nwList");
				getNwModels = new ArrayList<GetNwModel>();
				for (int i = 0; i < nwArray.length(); i++) {
					JSONObject getNwModelObj = nwArray.getJSONObject(i);
					GetNwModel getNwModel = new GetNwModel();
					getNwModel.setNwId(getNwModelObj.getInt("nwId"));
					getNwModel.setNwName(getNwModelObj.getString("nwName"));
					getNwModels.add(getNwModel);
				}
				// An empty week list posts nothing, so nwlLists stays null and the week label
				// keeps re-requesting the list.
				if (getNwModels.size()>0) {
					handler.sendEmptyMessage(0);
				}
			}else if(requestId==1){//活力指数
				gettodayperformanceModel0 = new GettodayperformanceModel();
				gettodayperformanceModel0.setNw(jsonObject.getString("nw"));
				gettodayperformanceModel0.setBegindate(jsonObject.getString("beginDate"));
				gettodayperformanceModel0.setEnddate(jsonObject.getString("endDate"));
				// The daily values are read as doubles; -1 is the marker getDateDemoDataset uses
				// to cut the series off at that day.
				gettodayperformanceModel0.setFridayPm(jsonObject.getDouble("fridayPm"));
				gettodayperformanceModel0.setMondayPm(jsonObject.getDouble("mondayPm"));
				gettodayperformanceModel0.setThursdayPm(jsonObject.getDouble("thursdayPm"));
				gettodayperformanceModel0.setTuesdayPm(jsonObject.getDouble("tuesdayPm"));
				gettodayperformanceModel0.setWednesdayPm(jsonObject.getDouble("wednesdayPm"));
				handler.sendEmptyMessage(1);
			}else if (requestId==2) {//情际指数
				gettodayperformanceModel1=new GettodayperformanceModel();
				gettodayperformanceModel1.setNw(jsonObject.getString("nw"));
				gettodayperformanceModel1.setBegindate(jsonObject.getString("beginDate"));
				gettodayperformanceModel1.setEnddate(jsonObject.getString("endDate"));
				gettodayperformanceModel1.setFridayPm(jsonObject.getDouble("fridayPm"));
				gettodayperformanceModel1.setMondayPm(jsonObject.getDouble("mondayPm"));
				gettodayperformanceModel1.setThursdayPm(jsonObject.getDouble("thursdayPm"));
				gettodayperformanceModel1.setTuesdayPm(jsonObject.getDouble("tuesdayPm"));
				gettodayperformanceModel1.setWednesdayPm(jsonObject.getDouble("wednesdayPm"));
				handler.sendEmptyMessage(3);
			}else if (requestId==3) {//阅读指数
				gettodayperformanceModel2=new GettodayperformanceModel();
				gettodayperformanceModel2.setNw(jsonObject.getString("nw"));
				gettodayperformanceModel2.setBegindate(jsonObject.getString("beginDate"));
				gettodayperformanceModel2.setEnddate(jsonObject.getString("endDate"));
				gettodayperformanceModel2.setFridayPm(jsonObject.getDouble("fridayPm"));
				gettodayperformanceModel2.setMondayPm(jsonObject.getDouble("mondayPm"));
				gettodayperformanceModel2.setThursdayPm(jsonObject.getDouble("thursdayPm"));
				gettodayperformanceModel2.setTuesdayPm(jsonObject.getDouble("tuesdayPm"));
				gettodayperformanceModel2.setWednesdayPm(jsonObject.getDouble("wednesdayPm"));
				handler.sendEmptyMessage(4);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			onFailed(e.getMessage(), requestId);
		}
	}

	@Override
	public void onFailed(String failed,int requestId) {
		this.failed=failed;
		this.requestId=requestId;
		if (requestId==0) {
			handler.sendEmptyMessage(2);
		}else if (requestId==1) {
			handler.sendEmptyMessage(5);
		}else if (requestId==2) {
			handler.sendEmptyMessage(5);
		}else if (requestId==3) {
			handler.sendEmptyMessage(5);
		}
	}
	/**
	 * Builds the full-screen retry popup, anchored to the title view only for its window. Its OK
	 * button dismisses the popup and resends the failed index request.
	 */
	private void showPopuwindows() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = (View) inflater.inflate(
				R.layout.popupwindow_http, null);
		popupWindow1 = new PopupWindow(popupView, -1,
				-1);
		// 必须设置否则获取获取焦点无效
		popupWindow1.setFocusable(true);
		popupWindow1.setOutsideTouchable(true);
		// 设置背景，否则点击返回键的时候无法隐藏popupWindow
		popupWindow1.setBackgroundDrawable(new BitmapDrawable()); 
		//点击空白区域弹框消失
		//将popupWindow显示在界面中间
		popupWindow1.showAtLocation(txtTitle, Gravity.CENTER, 0, 0);
		TextView txt_ok = (TextView) popupView.findViewById(R.id.txt_ok);
		txt_ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow1.dismiss();
				// chartnum is set to match the failed request (1→0, 2→1, 3→2) so that the
				// handler's tab guard accepts the retried response.
				if (requestId==1) {
					indicesChart.removeAllViews();
					chartnum=0;
					if (gettodayperformanceModel0!=null) {
						gettodayperformanceModel0=null;
					}
					if (chart!=null) {
						indicesChart.removeView(chart);
						chart = null;
					}
					getSportPerformanceUsecase();
				}else if (requestId==2) {
					indicesChart.removeAllViews();
					chartnum=1;
					if (gettodayperformanceModel1!=null) {
						gettodayperformanceModel1=null;
					}
					if (chart!=null) {
						indicesChart.removeView(chart);
						chart = null;
					}
					getWithPerformanceUsecase();
				}else if (requestId==3) {
					indicesChart.removeAllViews();
					chartnum=2;
					if (chart!=null) {
						indicesChart.removeView(chart);
						chart = null;
					}
					if (gettodayperformanceModel2!=null) {
						gettodayperformanceModel2=null;
					}
					getrReadPerformanceUsecase();
				}
			}
		});
	}



	/**
	 * Turns the current tab's model into one series titled by tab. Points run Monday to Friday at
	 * x = 1 to 5 and stop before the first day whose value is -1. Example: Monday 80, Tuesday 70,
	 * Wednesday -1 gives x {1, 2} and y {80, 70}; Thursday and Friday are not read even if set. A
	 * -1 on Monday gives an empty series. The model for chartnum must be non-null here.
	 */
	private XYMultipleSeriesDataset getDateDemoDataset() {
		final XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		if (chartnum==0) {
			final String[] titles = new String[] { "活力" };
			if (gettodayperformanceModel0.getMondayPm()==-1) {//如果数值为-1表示没有数据
				// One empty x array per title, paired with one empty y array, so addXYSeries adds
				// a series with no points and the chart shows only axes.
				List<double[]> x = new ArrayList<double[]>();
				for (int i = 0; i < titles.length; i++) {
					x.add(new double[] {  });
				}
				List<double[]> values = new ArrayList<double[]>();
				values.add(new double[] {  });
				addXYSeries(dataset, titles, x, values, 0);
				return dataset;
			}else if (gettodayperformanceModel0.getTuesdayPm()==-1) {
				List<double[]> x = new ArrayList<double[]>();
				for (int i = 0; i < titles.length; i++) {
					x.add(new double[] { 1d });
				}
				List<double[]> values = new ArrayList<double[]>();
				values.add(new double[] { gettodayperformanceModel0.getMondayPm()});
				addXYSeries(dataset, titles, x, values, 0);
				return dataset;
			}else if (gettodayperformanceModel0.getWednesdayPm()==-1) {
				List<double[]> x = new ArrayList<double[]>();
				for (int i = 0; i < titles.length; i++) {
					x.add(new double[] { 1d,2d});
				}
				List<double[]> values = new ArrayList<double[]>();
				values.add(new double[] { gettodayperformanceModel0.getMondayPm(),gettodayperformanceModel0.getTuesdayPm()});
				addXYSeries(dataset, titles, x, values, 0);
				return dataset;
			}else if (gettodayperformanceModel0.getThursdayPm()==-1) {
				List<double[]> x = new ArrayList<double[]>();
				for (int i = 0; i < titles.length; i++) {
					x.add(new double[] { 1d,2d,3d });
				}
				List<double[]> values = new ArrayList<double[]>();
				values.add(new double[] { gettodayperformanceModel0.getMondayPm(),gettodayperformanceModel0.getTuesdayPm(),gettodayperformanceModel0.getWednesdayPm()});
				addXYSeries(dataset, titles, x, values, 0);
				return dataset;
			}else if (gettodayperformanceModel0.getFridayPm()==-1) {
				List<double[]> x = new ArrayList<double[]>();
				for (int i = 0; i < titles.length; i++) {
					x.add(new double[] { 1d,2d,3d,4d });
				}
				List<double[]> values = new ArrayList<double[]>();
				values.add(new double[] { gettodayperformanceModel0.getMondayPm(),gettodayperformanceModel0.getTuesdayPm(),gettodayperformanceModel0.getWednesdayPm(),gettodayperformanceModel0.getThursdayPm()});
				addXYSeries(dataset, titles, x, values, 0);
				return dataset;
			}else {
				// No -1 was found on any weekday, so all five days are plotted.
				List<double[]> x = new ArrayList<double[]>();
				for (int i = 0; i < titles.length; i++) {
					x.add(new double[] { 1d,2d,3d,4d,5d });
				}
				List<double[]> values = new ArrayList<double[]>();
				values.add(new double[] { gettodayperformanceModel0.getMondayPm(),gettodayperformanceModel0.getTuesdayPm(),gettodayperformanceModel0.getWednesdayPm(),gettodayperformanceModel0.getThursdayPm(),gettodayperformanceModel0.getFridayPm()});
				addXYSeries(dataset, titles, x, values, 0);
				return dataset;
			}
		}else if (chartnum==1) {
			final String[] titles = new String[] { "情际" };
			if (gettodayperformanceModel1.getMondayPm()==-1) {
				List<double[]> x = new ArrayList<double[]>();
				for (int i = 0; i < titles.length; i++) {
					x.add(new double[] {  });
				}
				List<double[]> values = new ArrayList<double[]>();
				values.add(new double[] {});
				addXYSeries(dataset, titles, x, values, 0);
				return dataset;
			}else if (gettodayperformanceModel1.getTuesdayPm()==-1) {
				List<double[]> x = new ArrayList<double[]>();
				for (int i = 0; i < titles.length; i++) {
					x.add(new double[] { 1d });
				}
				List<double[]> values = new ArrayList<double[]>();
				values.add(new double[] { gettodayperformanceModel1.getMondayPm()});
				addXYSeries(dataset, titles, x, values, 0);
				return dataset;
			}else if (gettodayperformanceModel1.getWednesdayPm()==-1) {
				List<double[]> x = new ArrayList<double[]>();
				for (int i = 0; i < titles.length; i++) {
					x.add(new double[] { 1d,2d});
				}
				List<double[]> values = new ArrayList<double[]>();
				values.add(new double[] { gettodayperformanceModel1.getMondayPm(),gettodayperformanceModel1.getTuesdayPm()});
				addXYSeries(dataset, titles, x, values, 0);
				return dataset;
			}else if (gettodayperformanceModel1.getThursdayPm()==-1) {
				List<double[]> x = new ArrayList<double[]>();
				for (int i = 0; i < titles.length; i++) {
					x.add(new double[] { 1d,2d,3d });
				}
				List<double[]> values = new ArrayList<double[]>();
				values.add(new double[] { gettodayperformanceModel1.getMondayPm(),gettodayperformanceModel1.getTuesdayPm(),gettodayperformanceModel1.getWednesdayPm()});
				addXYSeries(dataset, titles, x, values, 0);
				return dataset;
			}else if (gettodayperformanceModel1.getFridayPm()==-1) {
				List<double[]> x = new ArrayList<double[]>();
				for (int i = 0; i < titles.length; i++) {
					x.add(new double[] { 1d,2d,3d,4d });
				}
				List<double[]> values = new ArrayList<double[]>();
				values.add(new double[] { gettodayperformanceModel1.getMondayPm(),gettodayperformanceModel1.getTuesdayPm(),gettodayperformanceModel1.getWednesdayPm(),gettodayperformanceModel1.getThursdayPm()});
				addXYSeries(dataset, titles, x, values, 0);
				return dataset;
			}else {
				List<double[]> x = new ArrayList<double[]>();
				for (int i = 0; i < titles.length; i++) {
					x.add(new double[] { 1d,2d,3d,4d,5d });
				}
				List<double[]> values = new ArrayList<double[]>();
				values.add(new double[] { gettodayperformanceModel1.getMondayPm(),gettodayperformanceModel1.getTuesdayPm(),gettodayperformanceModel1.getWednesdayPm(),gettodayperformanceModel1.getThursdayPm(),gettodayperformanceModel1.getFridayPm()});
				addXYSeries(dataset, titles, x, values, 0);
				return dataset;
			}
		}else if(chartnum==2){
			final String[] titles = new String[] { "阅读" };
			if (gettodayperformanceModel2.getMondayPm()==-1) {
				List<double[]> x = new ArrayList<double[]>();
				for (int i = 0; i < titles.length; i++) {
					x.add(new double[] {  });
				}
				List<double[]> values = new ArrayList<double[]>();
				values.add(new double[] {});
				addXYSeries(dataset, titles, x, values, 0);
				return dataset;
			}else if (gettodayperformanceModel2.getTuesdayPm()==-1) {
				List<double[]> x = new ArrayList<double[]>();
				for (int i = 0; i < titles.length; i++) {
					x.add(new double[] { 1d });
				}
				List<double[]> values = new ArrayList<double[]>();
				values.add(new double[] { gettodayperformanceModel2.getMondayPm()});
				addXYSeries(dataset, titles, x, values, 0);
				return dataset;
			}else if (gettodayperformanceModel2.getWednesdayPm()==-1) {
				List<double[]> x = new ArrayList<double[]>();
				for (int i = 0; i < titles.length; i++) {
					x.add(new double[] { 1d,2d});
				}
				List<double[]> values = new ArrayList<double[]>();
				values.add(new double[] { gettodayperformanceModel2.getMondayPm(),gettodayperformanceModel2.getTuesdayPm()});
				addXYSeries(dataset, titles, x, values, 0);
				return dataset;
			}else if (gettodayperformanceModel2.getThursdayPm()==-1) {
				List<double[]> x = new ArrayList<double[]>();
				for (int i = 0; i < titles.length; i++) {
					x.add(new double[] { 1d,2d,3d });
				}
				List<double[]> values = new ArrayList<double[]>();
				values.add(new double[] { gettodayperformanceModel2.getMondayPm(),gettodayperformanceModel2.getTuesdayPm(),gettodayperformanceModel2.getWednesdayPm()});
				addXYSeries(dataset, titles, x, values, 0);
				return dataset;
			}else if (gettodayperformanceModel2.getFridayPm()==-1) {
				List<double[]> x = new ArrayList<double[]>();
				for (int i = 0; i < titles.length; i++) {
					x.add(new double[] { 1d,2d,3d,4d });
				}
				List<double[]> values = new ArrayList<double[]>();
				values.add(new double[] { gettodayperformanceModel2.getMondayPm(),gettodayperformanceModel2.getTuesdayPm(),gettodayperformanceModel2.getWednesdayPm(),gettodayperformanceModel2.getThursdayPm()});
				addXYSeries(dataset, titles, x, values, 0);
				return dataset;
			}else {
				List<double[]> x = new ArrayList<double[]>();
				for (int i = 0; i < titles.length; i++) {
					x.add(new double[] { 1d,2d,3d,4d,5d });
				}
				List<double[]> values = new ArrayList<double[]>();
				values.add(new double[] { gettodayperformanceModel2.getMondayPm(),gettodayperformanceModel2.getTuesdayPm(),gettodayperformanceModel2.getWednesdayPm(),gettodayperformanceModel2.getThursdayPm(),gettodayperformanceModel2.getFridayPm()});
				addXYSeries(dataset, titles, x, values, 0);
				return dataset;
			}
		}

		// Reached only when chartnum is outside 0 to 2, returning a dataset with no series.
		return dataset;
	}

	/**
	 * Builds one XYSeries per title, pairing xValues.get(i) with yValues.get(i) point by point.
	 * The point count is taken from the x array, so each y array must be at least as long as its x
	 * array. Both lists need at least titles.length entries.
	 */
	public void addXYSeries(XYMultipleSeriesDataset dataset, String[] titles,
			List<double[]> xValues, List<double[]> yValues, int scale) {
		int length = titles.length;
		for (int i = 0; i < length; i++) {
			// scale is passed straight to XYSeries; every call in this class passes 0.
			XYSeries series = new XYSeries(titles[i], scale);
			double[] xV = xValues.get(i);
			double[] yV = yValues.get(i);
			int seriesLength = xV.length;
			for (int k = 0; k < seriesLength; k++) {
				series.add(xV[k], yV[k]);
			}
			dataset.addSeries(series);
		}
	}

	/**
	 * Builds the line renderer for the current tab: the series colour and chart title depend on
	 * chartnum, and the axes and labels are shared. chartnum must be 0 to 2, because colors stays
	 * null otherwise.
	 */
	private XYMultipleSeriesRenderer getDemoRenderer() {
		int[] colors = null;
		if (chartnum==0) {
			colors = new int[] {getResources().getColor(R.color.green_litile_color)  };
		}else if (chartnum==1) {
			colors = new int[] { getResources().getColor(R.color.red_color) };
		}else if (chartnum==2) {
			colors = new int[] { getResources().getColor(R.color.orange_color) };
		}
	
		// styles has a single entry, matched by index to colors, so colors may hold at most one
		// colour.
		PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE };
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
			r.setLineWidth(5f);
			renderer.addSeriesRenderer(r);
		}
		// Fills every circle marker; the loop covers all series renderers added above.
		int lengths = renderer.getSeriesRendererCount();
		for (int i = 0; i < lengths; i++) {
			((XYSeriesRenderer) renderer.getSeriesRendererAt(i))
					.setFillPoints(true);
		}
		// The chart and margin backgrounds are fully transparent (alpha 0), so the drawable the
		// handler sets on the chart view shows through behind the plot.
		renderer.setBackgroundColor(Color.parseColor("#00000000"));  
        renderer.setApplyBackgroundColor(true);
        renderer.setMarginsColor(Color.argb(0x00, 0xF3,0xF3, 0XF3)); //这里是设置背景颜色的  
        renderer.setMargins(new int[] { 50, 50 , 50,50});
		renderer.setXLabelsColor(Color.GRAY);
		renderer.setYLabelsColor(0,Color.GRAY); //表的x y轴已经标注字体的颜色
		// The x range 0.5 to 5.5 leaves half a unit on each side of days 1 to 5; y runs 0 to 100
		// with a ％ axis title.
		if (chartnum==0) {
			setChartSettings(renderer, "一周活力指数", "", "％", 0.5, 5.5, 0,
					100, Color.GRAY, getResources().getColor(R.color.green_color)); //表体字颜色
		}else if(chartnum==1) {
			setChartSettings(renderer, "一周情际指数", "", "％", 0.5, 5.5, 0,
					100, Color.GRAY, getResources().getColor(R.color.green_color)); //表体字颜色
		}else if (chartnum==2) {
			setChartSettings(renderer, "一周阅读指数", "", "％", 0.5, 5.5, 0,
					100, Color.GRAY, getResources().getColor(R.color.green_color)); //表体字颜色
		}
		// Passing 0 turns off numeric x labels, so only the five weekday text labels added below
		// appear, at x = 1 to 5 to match the dataset. The y axis asks for about 10 labels over 0
		// to 100.
		renderer.setXLabels(0);  
		renderer.setYLabels(10); 
		renderer.setShowGrid(true); 
		renderer.setClickEnabled(true);
		renderer.setXLabelsAlign(Align.CENTER);  
		renderer.setYLabelsAlign(Align.CENTER);
		renderer.addXTextLabel(1.0, "周一");  
		renderer.addXTextLabel(2.0, "周二");  
		renderer.addXTextLabel(3.0, "周三");
		renderer.addXTextLabel(4.0, "周四");  
		renderer.addXTextLabel(5.0, "周五");
		return renderer;
	}

	/**
	 * Applies the title, axis titles, axis ranges and colours to the renderer in one call;
	 * getDemoRenderer uses it with the same ranges for every tab.
	 */
	protected void setChartSettings(XYMultipleSeriesRenderer renderer,
			String title, String xTitle, String yTitle, double xMin,
			double xMax, double yMin, double yMax, int axesColor,
			int labelsColor) {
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
