/*
 * Shows the details of one safe zone taken from intent extras: its alias, its entry and exit times
 * stored as HHMM integers, and a days value that ConvertUtil.num2day turns into text. initView
 * must run before initGetIntentValue, because the latter writes into the views the former looks
 * up. Slidr adds swipe-to-go-back, and onDestroy cancels any pending toast.
 */
package com.ralderex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralderex.slidr.Slidr;
import com.ralderex.utils.ConvertUtil;
import com.ralderex.utils.ToastUtil;
import com.renletor.kidwatchparents.R;

public class SafeZoneDetailActivity extends Activity{

	private TextView tv_zoneName;
	private TextView tv_inZoneTime;
	private TextView tv_outZoneTime;
	private TextView tv_availDate;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_safezone_detail);
		//添加侧滑返回
		Slidr.attach(this, 0, 0);
		initTitle();
		initView();
		initGetIntentValue();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ToastUtil.cancelToast();
	}

	private void initTitle(){
		//初始化标题栏
		View include=findViewById(R.id.titleBar_detail);
		TextView title=(TextView) include.findViewById(R.id.titlebar_title);
		ImageView back=(ImageView) include.findViewById(R.id.titlebar_back);
		back.setVisibility(View.VISIBLE);
		title.setText("安全区域详情");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initGetIntentValue() {
		//获取参数
		String zoneName=getIntent().getStringExtra("alias");
		// Times arrive as integers with the hour in the hundreds, for example 930 for 09:30; a
		// missing extra defaults to -1.
		int inzoneTime=getIntent().getIntExtra("in_ts", -1);
		int outZoneTime=getIntent().getIntExtra("out_ts", -1);
		int availTime=getIntent().getIntExtra("days", -1);
		tv_zoneName.setText(zoneName);
		tv_outZoneTime.setText(formatTime(outZoneTime));
		tv_inZoneTime.setText(formatTime(inzoneTime));
		tv_availDate.setText(ConvertUtil.num2day(availTime));
	}

	private void initView() {
		tv_zoneName=(TextView) findViewById(R.id.ground_name);
		tv_inZoneTime=(TextView) findViewById(R.id.into_time);
		tv_outZoneTime=(TextView) findViewById(R.id.out_time);
		tv_availDate=(TextView) findViewById(R.id.avail_time);
	}

	private String formatTime(int time){
		//格式化时间
		int hour=time/100;
		int minute=time-(hour*100);
		return formatDate(hour, minute);
	}

	private String formatDate(int hour,int minute){
		//格式化时间 补0
		String hour1;
		String min1;
		// Pads single-digit values with a leading zero so both parts are two characters wide.
		if(hour<10){
			hour1="0"+hour;
		}else {
			hour1=String.valueOf(hour);
		}
		if(minute<10){
			min1="0"+minute;
		}else {
			min1=String.valueOf(minute);
		}
		return hour1+":"+min1;
	}
}
