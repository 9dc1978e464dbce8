/*
 * Lets a parent submit a leave request for a student: pick a date, choose one of three time
 * periods and enter a reason, then send them to the server. Pressing the date text opens a popup
 * with year, month and day wheels, and the chosen date is kept in leavedaystart. Submitting checks
 * the date, reason and period, then sends an AddAttendInfoUsecase through Network with this
 * activity as listener. The success and failure callbacks post messages to a Handler, which closes
 * the progress dialog, shows a toast, and on success closes the screen.
 */
package com.ralderex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.byl.datepicker.wheelview.OnWheelScrollListener;
import com.byl.datepicker.wheelview.WheelView;
import com.byl.datepicker.wheelview.adapter.NumericWheelAdapter;
import com.ralderex.dialog.CustomProgressDialog;
import com.ralderex.url.Network;
import com.ralderex.url.UseCaseListener;
import com.ralderex.utils.ConnectivityManagerUtil;
import com.ralderex.utils.ToastUtil;
import com.ralderex.zhiyuusecase.AddAttendInfoUsecase;
import com.renletor.kidwatchparents.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LeaveActivity extends Activity  implements OnClickListener,UseCaseListener
{
	private ImageView ivBack;
	private TextView txtTitle;
	private TextView txt_submit;
	private TextView txt_leave_starttime;
	private EditText edt_leavewhy;
	private TextView tv_etnum;
	private CheckBox radio3;
	private CheckBox radio4;
	private CheckBox radio5;
	private LayoutInflater inflater = null;
	private WheelView year;
	private WheelView month;
	private WheelView day;
	private PopupWindow popupWindow;//日期自定义dialog
	/**
	 * Neither flag is read in the code shown.
	 */
	boolean isMonthSetted = false;//月份是否改变
	boolean isDaySetted = false;//日期是否改变
	/**
	 * Date as "yyyy-MM-dd". It stays null until the picker is opened, so submit is refused even
	 * though the label already shows today's date.
	 */
	private String leavedaystart;
	/**
	 * 0, 1 or 2 for the checked period box; -1 means none is checked, and submit is refused.
	 */
	private int leavePeriod=-1;
	private Network network;
	//保存是否有网
	private boolean isNet;
	private AddAttendInfoUsecase addAttendInfoUsecase;
	private int studentId;
	private String leaveReason;
	private String leaveDate;
	private CustomProgressDialog customProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leave);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		network = new Network();
		// Connectivity is read at creation and again by addAttendInfoUsecase.
		isNet = ConnectivityManagerUtil
				.connectivityManagerUtil(LeaveActivity.this);
		customProgressDialog=new CustomProgressDialog(this, "正在提交", R.anim.anim_dialog);
		//得到学生ID
		SharedPreferences sharedPreferences=getSharedPreferences("studentId",0);
		// Falls back to 0 when no student ID has been stored.
		studentId = sharedPreferences.getInt("studentId", 0);
		initView();
	}
	/**
	 * 请假接口方法
	 * @param leaveDate 请假日期
	 * @param leavePeriod 请假时间段
	 * @param leaveReason 请假理由
	 */
	private void addAttendInfoUsecase(String leaveDate, int leavePeriod,
			String leaveReason) {
		// Connectivity is checked again here so a request is never started while offline.
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		if(isNet){
			customProgressDialog.show();
			addAttendInfoUsecase = new AddAttendInfoUsecase(this, leaveDate, leavePeriod, leaveReason,studentId);
			// Both the request ID and the value passed to send are fixed numbers whose meaning is
			// not shown here.
			addAttendInfoUsecase.setRequestId(0);
			network.send(addAttendInfoUsecase, 1);
			addAttendInfoUsecase.addListener(this);
		}else {
			ToastUtil.show(this, "当前网络连接失败，请检查网络");
		}
	}
	/**
	 * 初始化布局
	 */
	private void initView()
	{
		txtTitle=(TextView) findViewById(R.id.tvBarTitle);
		ivBack=(ImageView) findViewById(R.id.ivBack);
		txt_leave_starttime=(TextView) findViewById(R.id.txt_leave_starttime);
		edt_leavewhy=(EditText) findViewById(R.id.edt_leavewhy);
		txt_submit=(TextView) findViewById(R.id.txt_submit);
		tv_etnum=(TextView) findViewById(R.id.tv_edittextnum);
		radio3=(CheckBox) findViewById(R.id.radio3);
		radio4=(CheckBox) findViewById(R.id.radio4);
		radio5=(CheckBox) findViewById(R.id.radio5);
		WindowManager wm=(WindowManager) this.getSystemService( Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();

		wm.getDefaultDisplay().getHeight();
		// On displays narrower than 720 pixels, each period box gets a -15 left margin. This cast
		// assumes the boxes sit in a RelativeLayout.
		if(width<720){
			LayoutParams layoutParams=(LayoutParams) radio3.getLayoutParams();  
			layoutParams.setMargins(-15, 0, 0, 0);
			radio3.setLayoutParams(layoutParams);
		
			LayoutParams layoutParams1=(LayoutParams) radio4.getLayoutParams();  
			layoutParams1.setMargins(-15, 5, 0, 0);
			radio4.setLayoutParams(layoutParams1);
		
			LayoutParams layoutParams2=(LayoutParams) radio5.getLayoutParams();  
			layoutParams2.setMargins(-15, 5, 0, 0);
			radio5.setLayoutParams(layoutParams2);
		}
		
		txtTitle.setText("请假");
		ivBack.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(this);
		txt_leave_starttime.setOnClickListener(this);
		txt_submit.setOnClickListener(this);
		// The three boxes act as one radio group. Checking one unchecks the other two, and their
		// listeners then set leavePeriod to -1. This box's value is assigned afterwards, so it
		// wins. For example, checking radio3 while radio4 is checked sets -1 and then 0.
		radio3.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				
				if(isChecked){
					radio4.setChecked(false);
					radio5.setChecked(false);
					leavePeriod=0;
				}else{
					// Unchecking the checked box leaves no period selected.
					leavePeriod=-1;
				}
			}
		});
		radio4.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					radio3.setChecked(false);
					radio5.setChecked(false);
					leavePeriod=1;
				}else{
					leavePeriod=-1;
				}
				
			}
		});
		radio5.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					radio3.setChecked(false);
					radio4.setChecked(false);
					leavePeriod=2;
				}else{
					leavePeriod=-1;
				}
				
			}
		});
		
		//通过TextWatcher来监听EditText中输入的内容;
		edt_leavewhy.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
				
			}
			@Override
			public void afterTextChanged(Editable s)
			{
				/**
				 * 输入的内容发生改变后的回调
				 */
				//1、获取EditText中当前输入的字符数;
				int number = s.length();
				//2、更新TextView中显示的字符数;
				tv_etnum.setText(number + "/" + 200);
				
			}
		});
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); 
		// Today's date is only a display default; leavedaystart is not set here.
		txt_leave_starttime.setText(sdf.format(new Date()));
		
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.txt_submit:
			//判断日期不能为空
			if(TextUtils.isEmpty(leavedaystart)){
				ToastUtil.show(LeaveActivity.this, "时间不能为空");
				return;
			}
			leaveReason=edt_leavewhy.getText().toString();
			if(TextUtils.isEmpty(leaveReason)){
				ToastUtil.show(LeaveActivity.this, "请填写请假原因");
				return ;
			}
			if(leavePeriod==-1){
				ToastUtil.show(LeaveActivity.this, "请选择请假时段");
				return;
			}
			leaveDate=leavedaystart;
			//调提交接口
			addAttendInfoUsecase(leaveDate,leavePeriod,leaveReason);
			break;
		case R.id.ivBack:
			this.finish();
			break;
		case R.id.txt_leave_starttime:
			// Cleared so the OK button can tell whether any wheel was scrolled in this popup.
			// Cancelling leaves it empty, so submit is refused again.
			leavedaystart="";
			getDataPick();
			break;
		default:
			break;

		}
	}
	/** 选择时间 */
	private void getDataPick() {
		Calendar c = Calendar.getInstance();
		int norYear = c.get(Calendar.YEAR);
		int curMonth = c.get(Calendar.MONTH) + 1;// 通过Calendar算出的月数要+1
		int curDate = c.get(Calendar.DATE);
		int curYear = norYear;

		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		View popupView = layoutInflater.inflate(R.layout.wheel_date_picker,null);
		// A full-screen, focusable popup with a background drawable set, so a touch outside it or
		// the back key dismisses it.
		popupWindow = new PopupWindow(popupView,LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(txt_leave_starttime, Gravity.CENTER, 0, 0);

		year = (WheelView) popupView.findViewById(R.id.year);
		TextView txt_dialogtitle = (TextView) popupView.findViewById(R.id.txt_dialogtitle);
		TextView txt_no = (TextView) popupView.findViewById(R.id.txt_no);
		TextView txt_ok = (TextView) popupView.findViewById(R.id.txt_ok);
		txt_dialogtitle.setText("请选择日期及时间");
		txt_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();

			}
		});
		txt_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // With no wheel scrolled, OK falls back to today's date in "yyyy-MM-dd" form.
                if(leavedaystart.equals("")){
                	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); 
                	leavedaystart=sdf.format(new Date());
                }
				txt_leave_starttime.setText(leavedaystart);
				popupWindow.dismiss();
			}
		});

		// 年
		NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(
				this, norYear, 2050);
		numericWheelAdapter1.setLabel("年");
		year.setViewAdapter(numericWheelAdapter1);
		year.setCyclic(true);// 是否可循环滑动
		year.addScrollingListener(scrollListener);

		// 月
		month = (WheelView) popupView.findViewById(R.id.month);
		NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(
				this, 1, 12, "%02d");
		numericWheelAdapter2.setLabel("月");
		month.setViewAdapter(numericWheelAdapter2);
		month.setCyclic(true);
		month.addScrollingListener(scrollListener);

		// 日
		day = (WheelView) popupView.findViewById(R.id.day);
		// The day wheel is sized for the current month at first and resized after each scroll.
		initDay(curYear, curMonth);
		day.setCyclic(true);
		day.addScrollingListener(scrollListener);

		year.setVisibleItems(7);// 设置显示行数
		month.setVisibleItems(7);
		day.setVisibleItems(7);

		// Only i == 0 matches, so the year wheel starts on item 0, which is the current year.
		for (int i = 0; i < 2051 - curYear; i++) {
			if ((i + curYear) == curYear) {
				year.setCurrentItem(i);
			}
		}

		for (int i = 0; i < 12; i++) {
			if (curMonth == (i + 1)) {
				month.setCurrentItem(i);
			}
		}

		// Day items start at 1, so the 15th is index 14.
		day.setCurrentItem(curDate - 1);
	}

	/**
	 * Runs whenever any of the three wheels stops scrolling.
	 */
	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {

		}

		@Override
		public void onScrollingFinished(WheelView wheel) {

			Calendar c = Calendar.getInstance();
			int n_year = year.getCurrentItem() + c.get(Calendar.YEAR);
			int n_month = month.getCurrentItem() + 1;// 通过Calendar算出的月数要+1

			// Refits the day wheel to the selected month's length.
			initDay(n_year, n_month);
			int maxDay = getDay(n_year, n_month);
			// Clamps the day when the month gets shorter. For example, the 31st is index 30; after
			// switching to April (30 days) it becomes index 29, the 30th.
			if (day.getCurrentItem() > maxDay - 1) {
				day.setCurrentItem(maxDay - 1);
			}
			// Builds "yyyy-MM-dd" with zero padding. For example, year item 1, month item 2 and
			// day item 8 in year Y give "(Y+1)-03-09".
			leavedaystart=((year.getCurrentItem() + c.get(Calendar.YEAR))+"-"+(((month
					.getCurrentItem() + 1) < 10) ? ("0" + (month
					.getCurrentItem() + 1))
					: (month.getCurrentItem() + 1))+"-"+(((day
							.getCurrentItem() + 1) < 10) ? ("0" + (day
									.getCurrentItem() + 1))
									: ((day.getCurrentItem() + 1))));
		}
	};
	/**
	 * 添加天
	 * 
	 * @param selectedYear
	 * @param selectedMonth 
	 */
	private void initDay(int selectedYear, int selectedMonth) {
		// Replaces the day adapter with days 1 to the month length, shown as two digits.
		NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(this,
				1, getDay(selectedYear, selectedMonth), "%02d");
		numericWheelAdapter.setLabel("日");
		day.setViewAdapter(numericWheelAdapter);
	}

	/**
	 * 获取当前月的天数
	 * 
	 * @param year
	 * @param month
	 */
	private int getDay(int year, int month) {
		int day = 31;
		boolean flag = false;

		// Any year divisible by 4 is treated as a leap year.
		switch (year % 4) {
		case 0:
			flag = true;
			break;
		default:
			flag = false;
			break;
		}

		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			day = 31;
			break;
		case 2:
			day = flag ? 29 : 28;
			break;
		// Covers months 4, 6, 9 and 11.
		default:
			day = 30;
			break;
		}

		return day;
	}

	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what)
			{
			// 0 is posted by onSuccess and 1 by onFailed.
			case 0:
				customProgressDialog.dismiss();
				ToastUtil.show(LeaveActivity.this, "提交成功");
				LeaveActivity.this.finish();
				break;
			case 1:
				customProgressDialog.dismiss();
				// Shows the message that onFailed stored just before posting.
				ToastUtil.show(LeaveActivity.this, failed);
				break;
			default:
				break;
			}
		}
		
	};
	@Override
	public void onSuccess(String success, int requestId) {
		handler.sendEmptyMessage(0);
	}
	/**
	 * Written by onFailed before message 1 is sent, and read when the handler runs.
	 */
	private String failed;
	@Override
	public void onFailed(String failed, int requestId) {
		this.failed=failed;
		handler.sendEmptyMessage(1);
	}

}
