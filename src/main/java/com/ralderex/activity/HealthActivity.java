/*
 * Shows a child's step ranking and whether the watch has any health reminders, after checking from
 * the launching intent whether a watch is bound. When a device id string is present, initView
 * fires two requests: request id 0 fetches the reminder list, and request id 1 fetches the step
 * list. Both results come back through onSuccess or onFailed, which store data in fields and post
 * a message code to the handler, so list and visibility changes run on the main thread. When the
 * step request fails, a full-screen popup appears, and its OK button sends the step request again.
 */
package com.ralderex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralderex.adapter.BabyRunnerAdapter;
import com.ralderex.dialog.CustomProgressDialog;
import com.ralderex.model.GetstudentStepsModel;
import com.ralderex.url.Network;
import com.ralderex.url.UseCaseListener;
import com.ralderex.utils.ConnectivityManagerUtil;
import com.ralderex.utils.ToastUtil;
import com.ralderex.zhiyuusecase.GetStudentStepUsecase;
import com.ralderex.znusecase.GetHealthInfoIsOpenUsecase;
import com.renletor.kidwatchparents.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 健康管理
 */
public class HealthActivity extends Activity implements View.OnClickListener,
		UseCaseListener {
	private int studentId;
	private ImageView ivBack,image_smallbar,image_dian,iv_sportshow;
	/**查询是否有健康走的提醒消息**/
	private GetHealthInfoIsOpenUsecase getHealthInfoIsOpenUsecase;
	/**获取宝贝运动量**/
	private GetStudentStepUsecase getStudentStepUsecase;
	private CustomProgressDialog customProgressDialog;
	/**
	 * Count of entries in the reminder response's "data" array; handler case 0 shows the dot image
	 * only when it is above zero.
	 */
	private int number;
	private boolean isNet;
	private Network network;
	private ListView lv_babyrun;
	private BabyRunnerAdapter babyRunnerAdapter;
	private ArrayList<GetstudentStepsModel> getstudentStepsModels;
	private String deviceid; //宝贝有没有绑定过手表
	/**
	 * Int extra "deviceInfoId", defaulting to 0; it is sent with both requests and passed on to
	 * the reminder screen.
	 */
	private int deviceId;
	/**
	 * Message from the latest onFailed call, read by handler cases 1 and 4; both requests share
	 * it, so the toast shows whichever failure was stored last.
	 */
	private String failed;
	private PopupWindow popupWindow;
	private int parentId;
	/**
	 * Built during activity construction on the main thread, so handleMessage runs there. Codes: 0
	 * means the reminder count is ready, 1 a reminder failure, 2 a non-empty step list, 3 an empty
	 * one, 4 a step failure.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				customProgressDialog.dismiss();
				// For example, a "data" array of 2 reminders shows the dot, and an empty array
				// hides it.
				if(number>0){
					image_dian.setVisibility(View.VISIBLE);
				}else{
					image_dian.setVisibility(View.GONE);
				}
				break;
			case 1:
				customProgressDialog.dismiss();
				ToastUtil.show(HealthActivity.this, failed);
				break;
				
			case 2:
				customProgressDialog.dismiss();
				// A new adapter is built for each non-empty load over the freshly parsed list.
				babyRunnerAdapter=new BabyRunnerAdapter();
				babyRunnerAdapter.setContent(HealthActivity.this);
				babyRunnerAdapter.setData(getstudentStepsModels);
				lv_babyrun.setAdapter(babyRunnerAdapter);
				break;
			// An empty step list only closes the dialog, so the list keeps whatever it showed
			// before, which at first is just the header.
			case 3:
				customProgressDialog.dismiss();
				break;
			case 4:
				customProgressDialog.dismiss();
				ToastUtil.show(HealthActivity.this, failed);
				showPopuwindow();
				break;
			default:
				break;
			}
			
		}
		
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health);
		network = new Network();
		// 判断网络连接状况
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		// 进度条
		customProgressDialog = new CustomProgressDialog(this, "",
				R.anim.anim_dialog);
		studentId=getIntent().getIntExtra("studentId", 0);
		// initView calls equals on this value, so callers must supply the "deviceId" string extra.
		deviceid=getIntent().getStringExtra("deviceId");
		deviceId=getIntent().getIntExtra("deviceInfoId", 0);
		parentId=getIntent().getIntExtra("parentId", 0);
		// Runs last because it reads deviceid and may start both requests, which need network, the
		// dialog and the ids set above.
		initView();
	}



	/**
	 * Connectivity is checked again on every call rather than trusting the value from onCreate.
	 * Request id 0 routes the reply to the reminder-count branch of onSuccess.
	 */
	private void getHealthUsecase() {
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		if (isNet) {
			customProgressDialog.show();
			getHealthInfoIsOpenUsecase = new GetHealthInfoIsOpenUsecase(
					HealthActivity.this, deviceId, 0);
			getHealthInfoIsOpenUsecase.setRequestId(0);
			network.send(getHealthInfoIsOpenUsecase, 1);
			getHealthInfoIsOpenUsecase.addListener(HealthActivity.this);
		} else {
			ToastUtil.show(HealthActivity.this, "当前网络连接失败，请检查网络");
		}
	}
	
	
	/**
	 * Request id 1 routes the reply to the step-list branch. The retry popup also calls this
	 * method.
	 */
	private void getStudentStepUsecase() {
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		if (isNet) {
			customProgressDialog.show();
			getStudentStepUsecase = new GetStudentStepUsecase(
					HealthActivity.this, studentId, parentId, deviceId);
			getStudentStepUsecase.setRequestId(1);
			network.send(getStudentStepUsecase, 1);
			getStudentStepUsecase.addListener(HealthActivity.this);
		} else {
			ToastUtil.show(HealthActivity.this, "当前网络连接失败，请检查网络");
		}
	}
	private void initView() {
		lv_babyrun=(ListView) findViewById(R.id.lv_babyrun);
		ivBack=(ImageView) findViewById(R.id.iv_back);
		image_smallbar=(ImageView) findViewById(R.id.image_smallbar);
		image_dian=(ImageView) findViewById(R.id.image_dian);
		iv_sportshow=(ImageView) findViewById(R.id.iv_sportshow);
		ivBack.setOnClickListener(this);
		image_smallbar.setOnClickListener(this);
		View headLayout = getLayoutInflater().inflate(
				R.layout.babyrun_head, null);
		// The header goes in before any adapter is set in handler case 2; older ListView versions
		// accept headers only before setAdapter.
		lv_babyrun.addHeaderView(headLayout);
		if(deviceid.equals("")){
			iv_sportshow.setVisibility(View.VISIBLE);
			image_smallbar.setVisibility(View.GONE);
			image_dian.setVisibility(View.GONE);
		}else{
			iv_sportshow.setVisibility(View.GONE);
			image_smallbar.setVisibility(View.VISIBLE);
			image_dian.setVisibility(View.VISIBLE);
			// Both requests go out back to back and share one progress dialog, so the first reply
			// to arrive dismisses it.
			getHealthUsecase(); //判断是否有提醒更新
			getStudentStepUsecase();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.image_smallbar:
			Intent intent=new Intent(HealthActivity.this,HealthremindActivity.class);
			intent.putExtra("deviceInfoId", deviceId);
			startActivityForResult(intent, 0);
			break;
		default:
			break;
		}
	}


	@Override
	public void onSuccess(String success, int requestId) {
		try {
			JSONObject _joResult = new JSONObject(success);
			JSONArray getstudentStepsArray;
			if(requestId==0){
				getstudentStepsArray = _joResult.getJSONArray("data");
				number=getstudentStepsArray.length();
				handler.sendEmptyMessage(0);
			}else if(requestId==1){
				getstudentStepsArray = _joResult
						.getJSONArray("data");
				getstudentStepsModels=new ArrayList<GetstudentStepsModel>();
				for (int i = 0; i < getstudentStepsArray.length(); i++) {
					JSONObject getstudentStepsArrayObj = getstudentStepsArray
							.getJSONObject(i);
					GetstudentStepsModel getstudentStepsModel=new GetstudentStepsModel();
					getstudentStepsModel.setFlag(getstudentStepsArrayObj.getString("flag"));
					// Rank is the 1-based position in server order; the third array entry gets
					// sort 3.
					getstudentStepsModel.setSort(i+1);
					getstudentStepsModel.setStudentImageUrl(getstudentStepsArrayObj.getString("studentImageUrl"));
					getstudentStepsModel.setStudentName(getstudentStepsArrayObj.getString("studentName"));
					// A missing field or a non-integer step count throws JSONException, which ends
					// in onFailed with the same request id.
					getstudentStepsModel.setStudentStep(getstudentStepsArrayObj.getInt("studentStep"));
					getstudentStepsModels.add(getstudentStepsModel);
				}
				if(getstudentStepsModels.size()>0){
					handler.sendEmptyMessage(2);
				}else{
					handler.sendEmptyMessage(3);
				}
				
			}
			
			
			
		} catch (JSONException e) {
			e.printStackTrace();
			// Parse errors take the same path as network failures, so a bad step response also
			// brings up the retry popup.
			onFailed("数据解析失败", requestId);
		}
		
	}


	@Override
	public void onFailed(String failed, int requestId) {
		// Stored before posting so the handler reads this message and not an older one.
		this.failed=failed;
		if(requestId==1){
			handler.sendEmptyMessage(4);
		}else{
			handler.sendEmptyMessage(1);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {


	}

	/**
	 * Each call inflates a new full-screen popup and replaces the field. Setting a background
	 * drawable lets outside touches and Back close it. ivBack only supplies the window token for
	 * showAtLocation.
	 */
	private void showPopuwindow() {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.popupwindow_http, null);
		popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(ivBack, Gravity.CENTER, 0,0);
		TextView txt_ok = (TextView) popupView.findViewById(R.id.txt_ok);

		txt_ok.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				popupWindow.dismiss();  
				getStudentStepUsecase();
			}
		});
		
	}
}
