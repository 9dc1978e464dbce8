/*
 * Screen for creating a new health reminder for a device or viewing, editing and deleting an
 * existing one; the mode comes from the "isadd" intent extra ("0" new, "1" existing). In existing
 * mode it loads the reminder by id, and the response fills the hour and minute wheels, the seven
 * weekday toggles and the content box. Saving and deleting go through use case objects sent on
 * Network with request ids 0 (query), 1 (update) and 2 (delete). onSuccess and onFailed turn each
 * result into a message code for the Handler, which updates the views, shows toasts, sets a result
 * code and finishes the screen.
 */
package com.ralderex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralderex.dialog.CustomProgressDialog;
import com.ralderex.model.HealthremindModel;
import com.ralderex.url.Network;
import com.ralderex.url.UseCaseListener;
import com.ralderex.utils.ConnectivityManagerUtil;
import com.ralderex.utils.ToastUtil;
import com.ralderex.view.WheelView;
import com.ralderex.znusecase.DeleteHealthInfoUsecase;
import com.ralderex.znusecase.GetHealthInfoUsecase;
import com.ralderex.znusecase.UpdateHealthInfoUsecase;
import com.renletor.kidwatchparents.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**健康提醒**/
public class AddremindActivity extends Activity implements View.OnClickListener,UseCaseListener{
	/**标题**/
	private TextView titlebar_date;
	/**保存按钮**/
	private TextView txt_smallbars;
	/**返回按钮**/
	private ImageView iv_backss;
	/***提醒时间-时**/
	private WheelView wheel_class3;
	/***提醒时间-分**/
	private WheelView wheel_class4;
	/**提醒内容**/
	private EditText edt_remindcontent;
	/**计数**/
	private TextView tv_etnum;
	/***是否点击-星期日**/
	private TextView txt_zhouri;
	/***是否点击-星期一**/
	private TextView txt_zhouyi;
	/***是否点击-星期二**/
	private TextView txt_zhouer;
	/***是否点击-星期三**/
	private TextView txt_zhousan;
	/***是否点击-星期四**/
	private TextView txt_zhousi;
	/***是否点击-星期五**/
	private TextView txt_zhouwu;
	/***是否点击-星期六**/
	private TextView txt_zhouliu;
	/**删除**/
	private TextView txt_submits;
	
	/**时间颜色**/
	private boolean iszhouri = true;
	/**时间颜色**/
	private boolean iszhouyi = true;
	/**时间颜色**/
	private boolean iszhouer = true;
	/**时间颜色**/
	private boolean iszhousan = true;
	/**时间颜色**/
	private boolean iszhousi = true;
	/**时间颜色**/
	private boolean iszhouwu = true;
	/**时间颜色**/
	private boolean iszhouliu = true;
	/**提交重复**/
	private String healthDate;
	/**健康提醒ID**/
	private int healthId = 0;
	/**设备ID**/
	private int deviceId;
	/**健康提醒小时**/
	private String healthHour = "";
	/**健康提醒分钟**/
	private String healthMin = "";
	/**健康提醒开关**/
	private int isOpen;
	
	/**健康提醒内容**/
	private String healthContent;
	/**时钟**/
	private ArrayList<String> times1;
	/**分钟**/
	private ArrayList<String> times2;
	/**是否有网**/
	private boolean isNet;
	/** network**/
	private Network network;
	/**新增**/
	private String isadd;
	/**失败原因**/
	private String failed;
	/**学生ID**/
	private int studentId;
	/**家长姓名**/
	private String parentName;
	/**健康提醒model**/
	private HealthremindModel HealthremindModel;
	/**usecase**/
	private GetHealthInfoUsecase getHealthInfoUsecase;
	/**usecase**/
	private UpdateHealthInfoUsecase updateHealthInfoUsecase;
	/** usecase**/
	private DeleteHealthInfoUsecase deleteHealthInfoUsecase;
	/** 加载Dialog**/
	private CustomProgressDialog customProgressDialog;

	/**
	 * The caller must pass "isadd" as "0" or "1", because initView and later handlers call equals
	 * on it directly; "deviceInfoId" defaults to 0 when absent and is sent with every update.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addremind);
		isadd = getIntent().getStringExtra("isadd");
		network = new Network();
		// Connectivity is checked here and again before the query, update and delete calls.
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		customProgressDialog = new CustomProgressDialog(this, "",R.anim.anim_dialog);
		deviceId = getIntent().getIntExtra("deviceInfoId", 0);
		initView();
	}
	/**查询健康提醒**/
	private void getHealthInfoUsecase(int healthId){
		// isNet here is the value read in onCreate, unlike update and delete, which re-read
		// connectivity at call time.
		if(isNet){
			customProgressDialog.show();
			// Request id 0 makes onSuccess take the query branch and parse a full reminder into
			// HealthremindModel.
			getHealthInfoUsecase = new GetHealthInfoUsecase(this, healthId);
			getHealthInfoUsecase.setRequestId(0);
			network.send(getHealthInfoUsecase,1);
			getHealthInfoUsecase.addListener(this);
		}else{
			ToastUtil.show(this,"当前网络连接失败，请检查网络");
		}
	}
	/**更新健康提醒**/
	private void updateHealthInfoUsecase(int healthId,String healthContent,String healthDate,String healthHour,String healthMin,int isOpen){
		// Both new and edited reminders are saved through this update call; in new mode healthId
		// is still its initial 0, so only isadd separates the two cases.
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		if(isNet){
			customProgressDialog.show();
			// Request id 1 makes onSuccess post message 3, which shows the add or edit toast
			// depending on isadd.
			updateHealthInfoUsecase = new UpdateHealthInfoUsecase(this, healthContent, healthDate, healthHour, healthId, healthMin, isOpen,deviceId);
			updateHealthInfoUsecase.setRequestId(1);
			network.send(updateHealthInfoUsecase,1);
			updateHealthInfoUsecase.addListener(this);
		}else{
			ToastUtil.show(this,"当前网络连接失败，请检查网络");
		}
	}
	/**删除健康提醒**/
	private void deleteHealthInfoUsecase(int healthId){
		// Request id 2 makes onSuccess post message 4, which reports the deletion and finishes
		// with result 1.
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		if(isNet){
			customProgressDialog.show();
			deleteHealthInfoUsecase = new DeleteHealthInfoUsecase(this, healthId);
			deleteHealthInfoUsecase.setRequestId(2);
			network.send(deleteHealthInfoUsecase,1);
			deleteHealthInfoUsecase.addListener(this);
		}else{
			ToastUtil.show(this,"当前网络连接失败，请检查网络");
		}
	}
	/**
	 * Binds the views, sends every click to onClick, picks the title and delete-button visibility
	 * by mode, and fills both wheels with zero-padded labels so a label string can be matched back
	 * to its index.
	 */
	private void initView() {
		titlebar_date = (TextView) findViewById(R.id.titlebar_date);
		txt_smallbars = (TextView) findViewById(R.id.txt_smallbars);
		iv_backss = (ImageView) findViewById(R.id.iv_backss);
		wheel_class3 = (WheelView) findViewById(R.id.wheel_class3);
		wheel_class4 = (WheelView) findViewById(R.id.wheel_class4);
		edt_remindcontent = (EditText) findViewById(R.id.edt_remindcontent);
		txt_submits = (TextView) findViewById(R.id.txt_submits);
		tv_etnum = (TextView) findViewById(R.id.tv_edittextnum);
		txt_zhouri = (TextView) findViewById(R.id.txt_zhouri);
		txt_zhouyi = (TextView) findViewById(R.id.txt_zhouyi);
		txt_zhouer = (TextView) findViewById(R.id.txt_zhouer);
		txt_zhousan = (TextView) findViewById(R.id.txt_zhousan);
		txt_zhousi = (TextView) findViewById(R.id.txt_zhousi);
		txt_zhouwu = (TextView) findViewById(R.id.txt_zhouwu);
		txt_zhouliu = (TextView) findViewById(R.id.txt_zhouliu);
		//设置点击
		iv_backss.setOnClickListener(this);
		txt_submits.setOnClickListener(this);
		txt_smallbars.setOnClickListener(this);
		txt_zhouri.setOnClickListener(this);
		txt_zhouyi.setOnClickListener(this);
		txt_zhouer.setOnClickListener(this);
		txt_zhousan.setOnClickListener(this);
		txt_zhousi.setOnClickListener(this);
		txt_zhouwu.setOnClickListener(this);
		txt_zhouliu.setOnClickListener(this);
		// Only the counter text is updated here; the watcher itself does not enforce the
		// 200-character limit.
		edt_remindcontent.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// After each edit the counter shows the current length, e.g. twelve characters
				// give "12/200"; setting the text from a loaded reminder also fires this.
				int number =s.length();
				tv_etnum.setText(number+"/200");
			}
		});
		// New mode hides the delete button, since there is no stored reminder to delete yet.
		if(isadd.equals("0")){
			titlebar_date.setText("新增健康提醒");
			txt_submits.setVisibility(View.GONE);
		
		}else if(isadd.equals("1")){
			titlebar_date.setText("健康提醒详情");
			txt_submits.setVisibility(View.VISIBLE);
			// The query is sent before the wheel lists exist, but its result is applied in the
			// Handler, which is created on the main thread and runs only after onCreate returns,
			// so times1 and times2 are filled by then.
			healthId = getIntent().getIntExtra("healthId", 0);
			getHealthInfoUsecase(healthId);
		}
		//小时
		times1 = new ArrayList<String>();
		// Builds 24 hour labels "00" to "23", zero-padded below 10, so a list index equals its
		// hour, e.g. index 17 is "17".
		for (int i = 0; i < 24; i++) {
			// Numbers 10 and up need no padding, so they fall through with their plain decimal
			// string.
			String s = ""+i;
			if(i==0){
				s="00";
			}
			if(i==1){
				s="01";
			}
			if(i==2){
				s="02";
			}
			if(i==3){
				s="03";
			}
			if(i==4){
				s="04";
			}
			if(i==5){
				s="05";
			}
			if(i==6){
				s="06";
			}
			if(i==7){
				s="07";
			}
			if(i==8){
				s="08";
			}
			if(i==9){
				s="09";
			}
			times1.add(s);
		}
		wheel_class3.setOffset(1);
		wheel_class3.setItems(times1);
		if(isadd.equals("0")){
			// Index 17 is the label "17"; the save path uses "17" when the user never moves this
			// wheel, so the shown and submitted hour agree.
			wheel_class3.setSeletion(17);
		}
		wheel_class3.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				Log.d("====WheelView======", "[Dialog]selectedIndex: " + selectedIndex + ", item: " + item);
				// healthHour stays "" until this listener fires; onClick treats "" as "not chosen"
				// and fills in a default or the loaded value.
				healthHour = item;
			}
		});
		//分钟
		times2 = new ArrayList<String>();
		// Builds 60 minute labels "00" to "59" with the same padding, so index 30 is "30".
		for (int i = 0; i < 60; i++) {
			String s = ""+i;
			if(i==0){
				s="00";
			}
			if(i==1){
				s="01";
			}
			if(i==2){
				s="02";
			}
			if(i==3){
				s="03";
			}
			if(i==4){
				s="04";
			}
			if(i==5){
				s="05";
			}
			if(i==6){
				s="06";
			}
			if(i==7){
				s="07";
			}
			if(i==8){
				s="08";
			}
			if(i==9){
				s="09";
			}
			times2.add(s);
		}
		wheel_class4.setOffset(1);
		wheel_class4.setItems(times2);
		if(isadd.equals("0")){
			// Index 30 is "30", which matches the minute default used in onClick when healthMin is
			// still empty.
			wheel_class4.setSeletion(30);
		}
		wheel_class4.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				Log.d("====WheelView======", "[Dialog]selectedIndex: " + selectedIndex + ", item: " + item);
				// Like healthHour, healthMin is only set on a wheel selection, so an untouched
				// wheel leaves it "".
				healthMin = item;
			}
		});
	}

	/**
	 * The delete, back and save buttons act on the reminder; the seven weekday views each flip
	 * their own flag and colors.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_submits://删除
			// The model exists only after a successful query, so tapping delete before the detail
			// has loaded does nothing.
			if(HealthremindModel != null){
				healthId = HealthremindModel.getHealthId();
				deleteHealthInfoUsecase(healthId);
			}
			break;
		case R.id.iv_backss:
			finish();
			break;
		case R.id.txt_smallbars://提交到服务器
			// When the wheels were not moved, new mode uses 17:30 and existing mode keeps the
			// loaded hour and minute; a value the user did pick is kept in both modes.
			if(isadd.equals("0")){
				if(healthHour.equals("")){
					healthHour = "17"; 
				}
				if(healthMin.equals("")){
					healthMin = "30";
				}
			}else if(isadd.equals("1")){
				if(HealthremindModel != null && healthHour.equals("")){
					healthHour = HealthremindModel.getHealthHour(); 
				}
				if(HealthremindModel != null && healthMin.equals("")){
					healthMin = HealthremindModel.getHealthMin();
				}
			}
			// Content is trimmed first, so text of only spaces counts as empty and is rejected.
			healthContent = edt_remindcontent.getText().toString().trim();
			if(healthContent.equals("")){
				ToastUtil.show(this, "提醒内容不能为空");
			}else{
				String s1="";
				String s2="";
				String s3="";
				String s4="";
				String s5="";
				String s6="";
				String s7="";
				
				// A false flag means that day is selected (orange); Sunday is sent as "7" and
				// Monday to Saturday as "1" to "6".
				if(iszhouri == false){
					s1 = "7";
				}
				if(iszhouyi == false){
					s2 = "1";
				}
				if(iszhouer == false){
					s3 = "2";
				}
				if(iszhousan == false){
					s4 = "3";
				}
				if(iszhousi == false){
					s5 = "4";
				}
				if(iszhouwu == false){
					s6 = "5";
				}
				if(iszhouliu == false){
					s7 = "6";
				}
				// Days are gathered in Sunday-first order, so with Sunday and Wednesday selected
				// the list is [7, 3].
				ArrayList<String> strs = new ArrayList<String>();
				if(!s1.equals("")){
					strs.add(s1);
				}
				if(!s2.equals("")){
					strs.add(s2);
				}
				if(!s3.equals("")){
					strs.add(s3);
				}
				if(!s4.equals("")){
					strs.add(s4);
				}
				if(!s5.equals("")){
					strs.add(s5);
				}
				if(!s6.equals("")){
					strs.add(s6);
				}
				if(!s7.equals("")){
					strs.add(s7);
				}
				// The list's bracketed form loses its brackets, giving the comma-space string the
				// server receives, e.g. "7, 3"; no selected day gives "".
				healthDate = strs.toString().replace("[", "").replace("]", "").trim();
				Log.e("===================", "每周重复"+healthDate);
				// A reminder must repeat on at least one day, so an empty day string stops the
				// save with a toast.
				if(healthDate.equals("")){
					ToastUtil.show(this, "请选择重复时间");
				}else{
					if(isadd.equals("0")){
						isOpen = 0;
					}else if(isadd.equals("1")){
						// In existing mode the save waits for the loaded model, since the id and
						// the on/off flag come from it; without it the tap is ignored.
						if(HealthremindModel == null){
							return;
						}
						healthId = HealthremindModel.getHealthId();
						// Editing keeps the reminder's current on/off state, while a new reminder
						// is sent with isOpen 0.
						isOpen = HealthremindModel.getIsopen();
					}
					updateHealthInfoUsecase(healthId, healthContent, healthDate, healthHour, healthMin, isOpen);
				}
			}
			break;
		// Each weekday view toggles: from unselected (true) to orange and false, and back to gray
		// and true on the next tap.
		case R.id.txt_zhouri:
			if(iszhouri == true){
				// setBackground exists from API 16; older devices use setBackgroundDrawable with
				// the same color drawable.
				if (Build.VERSION.SDK_INT >= 16) {
					txt_zhouri.setBackground(getResources().getDrawable(R.color.orang_litile_color));
				} else {
					txt_zhouri.setBackgroundDrawable(getResources().getDrawable(R.color.orang_litile_color));
				}
				txt_zhouri.setTextColor(getResources().getColor(R.color.orange_color));
				iszhouri = false;
			}else{
				if (Build.VERSION.SDK_INT >= 16) {
					txt_zhouri.setBackground(getResources().getDrawable(R.color.gray_line_color));
				} else {
					txt_zhouri.setBackgroundDrawable(getResources().getDrawable(R.color.gray_line_color));
				}
				txt_zhouri.setTextColor(getResources().getColor(R.color.gray_color));
				iszhouri = true;
			}
			break;
		case R.id.txt_zhouyi:
			if(iszhouyi == true){
				if (Build.VERSION.SDK_INT >= 16) {
					txt_zhouyi.setBackground(getResources().getDrawable(R.color.orang_litile_color));
				} else {
					txt_zhouyi.setBackgroundDrawable(getResources().getDrawable(R.color.orang_litile_color));
				}
				txt_zhouyi.setTextColor(getResources().getColor(R.color.orange_color));
				iszhouyi = false;
			}else{
				if (Build.VERSION.SDK_INT >= 16) {
					txt_zhouyi.setBackground(getResources().getDrawable(R.color.gray_line_color));
				} else {
					txt_zhouyi.setBackgroundDrawable(getResources().getDrawable(R.color.gray_line_color));
				}
				txt_zhouyi.setTextColor(getResources().getColor(R.color.gray_color));
				iszhouyi = true;
			}
			break;
		case R.id.txt_zhouer:
			if(iszhouer == true){
				if (Build.VERSION.SDK_INT >= 16) {
					txt_zhouer.setBackground(getResources().getDrawable(R.color.orang_litile_color));
				} else {
					txt_zhouer.setBackgroundDrawable(getResources().getDrawable(R.color.orang_litile_color));
				}
				txt_zhouer.setTextColor(getResources().getColor(R.color.orange_color));
				iszhouer = false;
			}else{
				if (Build.VERSION.SDK_INT >= 16) {
					txt_zhouer.setBackground(getResources().getDrawable(R.color.gray_line_color));
				} else {
					txt_zhouer.setBackgroundDrawable(getResources().getDrawable(R.color.gray_line_color));
				}
				txt_zhouer.setTextColor(getResources().getColor(R.color.gray_color));
				iszhouer = true;
			}
			break;
		case R.id.txt_zhousan:
			if(iszhousan == true){
				if (Build.VERSION.SDK_INT >= 16) {
					txt_zhousan.setBackground(getResources().getDrawable(R.color.orang_litile_color));
				} else {
					txt_zhousan.setBackgroundDrawable(getResources().getDrawable(R.color.orang_litile_color));
				}
				txt_zhousan.setTextColor(getResources().getColor(R.color.orange_color));
				iszhousan = false;
			}else{
				if (Build.VERSION.SDK_INT >= 16) {
					txt_zhousan.setBackground(getResources().getDrawable(R.color.gray_line_color));
				} else {
					txt_zhousan.setBackgroundDrawable(getResources().getDrawable(R.color.gray_line_color));
				}
				txt_zhousan.setTextColor(getResources().getColor(R.color.gray_color));
				iszhousan = true;
			}
			break;
		case R.id.txt_zhousi:
			if(iszhousi == true){
				if (Build.VERSION.SDK_INT >= 16) {
					txt_zhousi.setBackground(getResources().getDrawable(R.color.orang_litile_color));
				} else {
					txt_zhousi.setBackgroundDrawable(getResources().getDrawable(R.color.orang_litile_color));
				}
				txt_zhousi.setTextColor(getResources().getColor(R.color.orange_color));
				iszhousi = false;
			}else{
				if (Build.VERSION.SDK_INT >= 16) {
					txt_zhousi.setBackground(getResources().getDrawable(R.color.gray_line_color));
				} else {
					txt_zhousi.setBackgroundDrawable(getResources().getDrawable(R.color.gray_line_color));
				}
				txt_zhousi.setTextColor(getResources().getColor(R.color.gray_color));
				iszhousi = true;
			}
			break;
		case R.id.txt_zhouwu:
			if(iszhouwu == true){
				if (Build.VERSION.SDK_INT >= 16) {
					txt_zhouwu.setBackground(getResources().getDrawable(R.color.orang_litile_color));
				} else {
					txt_zhouwu.setBackgroundDrawable(getResources().getDrawable(R.color.orang_litile_color));
				}
				txt_zhouwu.setTextColor(getResources().getColor(R.color.orange_color));
				iszhouwu = false;
			}else{
				if (Build.VERSION.SDK_INT >= 16) {
					txt_zhouwu.setBackground(getResources().getDrawable(R.color.gray_line_color));
				} else {
					txt_zhouwu.setBackgroundDrawable(getResources().getDrawable(R.color.gray_line_color));
				}
				txt_zhouwu.setTextColor(getResources().getColor(R.color.gray_color));
				iszhouwu = true;
			}
			break;
		case R.id.txt_zhouliu:
			if(iszhouliu == true){
				if (Build.VERSION.SDK_INT >= 16) {
					txt_zhouliu.setBackground(getResources().getDrawable(R.color.orang_litile_color));
				} else {
					txt_zhouliu.setBackgroundDrawable(getResources().getDrawable(R.color.orang_litile_color));
				}
				txt_zhouliu.setTextColor(getResources().getColor(R.color.orange_color));
				iszhouliu = false;
			}else{
				if (Build.VERSION.SDK_INT >= 16) {
					txt_zhouliu.setBackground(getResources().getDrawable(R.color.gray_line_color));
				} else {
					txt_zhouliu.setBackgroundDrawable(getResources().getDrawable(R.color.gray_line_color));
				}
				txt_zhouliu.setTextColor(getResources().getColor(R.color.gray_color));
				iszhouliu = true;
			}
			break;

		default:
			break;
		}

	}
	/**
	 * The requestId set on each use case decides how the response is read; only the query response
	 * is parsed beyond being valid JSON.
	 */
	@Override
	public void onSuccess(String success, int requestId) {
		try {
			JSONObject _joResult = new JSONObject(success);
			// Reads the fields the model needs; a missing key throws JSONException, and in that
			// case the failure message is posted.
			if (requestId == 0) {//查询
				// Any missing key in "data" throws JSONException, so a partial reply never leaves
				// a half-filled model behind a success message.
				JSONObject jsonObject = _joResult.getJSONObject("data");
				HealthremindModel = new HealthremindModel();
				HealthremindModel.setHealthContent(jsonObject.getString("content"));
				HealthremindModel.setHealthDate(jsonObject.getString("alertDay"));
				HealthremindModel.setHealthHour(jsonObject.getString("alertHour"));
				HealthremindModel.setHealthMin(jsonObject.getString("alertMin"));
				HealthremindModel.setIsopen(jsonObject.getInt("openFlg"));
				HealthremindModel.setHealthId(jsonObject.getInt("id"));
				HealthremindModel.setDeviceInfoId(jsonObject.getInt("deviceId"));
				handler.sendEmptyMessage(0); //查询成功
			}else if (requestId == 1) {// 更新
				// Update and delete responses only need to parse as JSON; their content is not
				// inspected before success is reported.
				handler.sendEmptyMessage(3); 
			}else if (requestId == 2) {// 删除
				handler.sendEmptyMessage(4); 
			}
		} catch (JSONException e) {
			e.printStackTrace();
			this.failed = "数据解析失败";
			handler.sendEmptyMessage(2); // 请求失败
		}
	}

	@Override
	public void onFailed(String failed, int requestId) {
		// The server's failure text is kept in a field so the Handler can show it in message 2.
		this.failed = failed;
		handler.sendEmptyMessage(2); // 请求失败
	}
	/** 接收Hander消息 处理事件逻辑 **/
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Message codes: 0 loaded, 1 done, 2 failed with the text in failed, 3 saved, 4 deleted;
		// every code first dismisses the progress dialog.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					//查询成功
					customProgressDialog.dismiss();
					// Loaded values are applied only in existing mode, the only mode that sends a
					// query.
					if(isadd.equals("1")){
						// The wheel is moved to the index whose label equals the stored hour, e.g.
						// "08" selects index 8; a value with no matching label such as "8" leaves
						// the wheel where it is.
						for (int i = 0; i < times1.size(); i++) {
							if (HealthremindModel.getHealthHour().equals(times1.get(i).toString())) {
								wheel_class3.setSeletion(i);
							}
						}
						for (int i = 0; i < times2.size(); i++) {
							if (HealthremindModel.getHealthMin().equals(times2.get(i).toString())) {
								wheel_class4.setSeletion(i);
							}
						}
						
						// Each weekday is marked by a substring test on the stored day string, so
						// "7, 3" selects Sunday and Wednesday; days not found keep their initial
						// unselected state.
						if(HealthremindModel.getHealthDate().contains("7")){
							if (Build.VERSION.SDK_INT >= 16) {
								txt_zhouri.setBackground(getResources().getDrawable(R.color.orang_litile_color));
							} else {
								txt_zhouri.setBackgroundDrawable(getResources().getDrawable(R.color.orang_litile_color));
							}
							txt_zhouri.setTextColor(getResources().getColor(R.color.orange_color));
							iszhouri = false;
						}
						if(HealthremindModel.getHealthDate().contains("1")){
							if (Build.VERSION.SDK_INT >= 16) {
								txt_zhouyi.setBackground(getResources().getDrawable(R.color.orang_litile_color));
							} else {
								txt_zhouyi.setBackgroundDrawable(getResources().getDrawable(R.color.orang_litile_color));
							}
							txt_zhouyi.setTextColor(getResources().getColor(R.color.orange_color));
							iszhouyi = false;
						}
						if(HealthremindModel.getHealthDate().contains("2")){
							if (Build.VERSION.SDK_INT >= 16) {
								txt_zhouer.setBackground(getResources().getDrawable(R.color.orang_litile_color));
							} else {
								txt_zhouer.setBackgroundDrawable(getResources().getDrawable(R.color.orang_litile_color));
							}
							txt_zhouer.setTextColor(getResources().getColor(R.color.orange_color));
							iszhouer = false;
						}
						if(HealthremindModel.getHealthDate().contains("3")){
							if (Build.VERSION.SDK_INT >= 16) {
								txt_zhousan.setBackground(getResources().getDrawable(R.color.orang_litile_color));
							} else {
								txt_zhousan.setBackgroundDrawable(getResources().getDrawable(R.color.orang_litile_color));
							}
							txt_zhousan.setTextColor(getResources().getColor(R.color.orange_color));
							iszhousan = false;
						}
						if(HealthremindModel.getHealthDate().contains("4")){
							if (Build.VERSION.SDK_INT >= 16) {
								txt_zhousi.setBackground(getResources().getDrawable(R.color.orang_litile_color));
							} else {
								txt_zhousi.setBackgroundDrawable(getResources().getDrawable(R.color.orang_litile_color));
							}
							txt_zhousi.setTextColor(getResources().getColor(R.color.orange_color));
							iszhousi = false;
						}
						if(HealthremindModel.getHealthDate().contains("5")){
							if (Build.VERSION.SDK_INT >= 16) {
								txt_zhouwu.setBackground(getResources().getDrawable(R.color.orang_litile_color));
							} else {
								txt_zhouwu.setBackgroundDrawable(getResources().getDrawable(R.color.orang_litile_color));
							}
							txt_zhouwu.setTextColor(getResources().getColor(R.color.orange_color));
							iszhouwu = false;
						}
						if(HealthremindModel.getHealthDate().contains("6")){
							if (Build.VERSION.SDK_INT >= 16) {
								txt_zhouliu.setBackground(getResources().getDrawable(R.color.orang_litile_color));
							} else {
								txt_zhouliu.setBackgroundDrawable(getResources().getDrawable(R.color.orang_litile_color));
							}
							txt_zhouliu.setTextColor(getResources().getColor(R.color.orange_color));
							iszhouliu = false;
						}
						// Filling the content box also runs the text watcher, so the counter shows
						// the loaded length.
						edt_remindcontent.setText(HealthremindModel.getHealthContent());
					}
					break;	
				case 1://请求完成
					customProgressDialog.dismiss();
					break;
				case 2://请求失败
					customProgressDialog.dismiss();
					ToastUtil.show(AddremindActivity.this, failed);
					break;
				case 3://新增或修改成功
					customProgressDialog.dismiss();
					if(isadd.equals("0")){
						ToastUtil.show(AddremindActivity.this, "新增健康提醒成功");
						// The result code tells the caller what happened: 0 after adding, 1 after
						// editing or deleting.
						setResult(0);
						finish();
					}else if(isadd.equals("1")){
						ToastUtil.show(AddremindActivity.this, "修改健康提醒成功");
						setResult(1);
						finish();
					}
					break;
				case 4://删除成功
					customProgressDialog.dismiss();
						ToastUtil.show(AddremindActivity.this, "删除健康提醒成功");
						// Deletion uses the same result code 1 as an edit, so the caller cannot
						// tell the two apart from the code alone.
						setResult(1);
						finish();
					break;
				default:
					break;
			}
		};
	};
}
