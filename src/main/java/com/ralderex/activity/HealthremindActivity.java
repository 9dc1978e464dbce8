/*
 * Lists a watch's health reminders, lets the user switch each one on or off, and opens the add or
 * edit screen. onCreate reads "deviceInfoId" and loads the list as request id 0. A checkbox change
 * in the adapter sends request id 1 with the row's id and an open flag. When that succeeds,
 * handler case 3 shows a toast and reloads the list. Returning from the add or edit screen also
 * triggers a reload, through onActivityResult. A failed list load brings up a retry popup; a
 * failed toggle only shows a toast.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralderex.adapter.HealthremindAdapter;
import com.ralderex.dialog.CustomProgressDialog;
import com.ralderex.model.HealthremindModel;
import com.ralderex.url.Network;
import com.ralderex.url.UseCaseListener;
import com.ralderex.utils.ConnectivityManagerUtil;
import com.ralderex.utils.ToastUtil;
import com.ralderex.znusecase.GetHealthInfoListUsecase;
import com.ralderex.znusecase.UpdateHealthInfoIsOpenUsecase;
import com.renletor.kidwatchparents.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 健康提醒
 */
public class HealthremindActivity extends Activity implements View.OnClickListener,UseCaseListener {

	private ImageView img_add,iv_backs;
	private HealthremindAdapter healthremindAdapter;
	private CustomProgressDialog customProgressDialog;
	private GetHealthInfoListUsecase getHealthInfoListUsecase;
	private boolean isNet;
	private Network network;
	private String failed;
	/**
	 * Null until the first successful load; each load replaces it with a new list. Row clicks and
	 * toggles index it by adapter position, which works because this list has no header rows.
	 */
	private ArrayList<HealthremindModel> healthremindModels;
	private UpdateHealthInfoIsOpenUsecase updateHealthInfoIsOpenUsecase;
	/**
	 * Set by the checkbox callback and read again in handler case 3 to pick the toast text.
	 */
	private int isOpen; //0-选中，1-不选中
	private int deviceId;
	private ListView alarms_list;
	/**
	 * Id of the row last toggled, taken from healthremindModels at the callback's position.
	 */
	private int healthId;
	private PopupWindow popupWindow;
	private int studentId;
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The single adapter from initView is reused, given the new list and reattached.
			case 0:
				customProgressDialog.dismiss();
				healthremindAdapter.setData(healthremindModels);
				alarms_list.setAdapter(healthremindAdapter);
				break;
			case 1:
				customProgressDialog.dismiss();
				// The empty list is shown, as case 0 shows a full one.
				healthremindAdapter.setData(healthremindModels);
				alarms_list.setAdapter(healthremindAdapter);
				break;
			case 2:
				customProgressDialog.dismiss();
				ToastUtil.show(HealthremindActivity.this, failed);
				break;
			case 3:
				// The progress dialog is left up for the list reload that follows, and that load's
				// result case dismisses it.
				if(isOpen==0){
					ToastUtil.show(HealthremindActivity.this, "健康提醒已开启");
				}else if(isOpen==1){
					ToastUtil.show(HealthremindActivity.this, "健康提醒已关闭");
				}
				// The old rows are cleared before the reload assigns a fresh list.
				healthremindModels.clear();
				getHealthInfoListUsecase();
				break;
			case 4:
				customProgressDialog.dismiss();
				ToastUtil.show(HealthremindActivity.this, failed);
				// Only list-load failures reach here, through request id 0; the popup's OK button
				// retries the load.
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
		setContentView(R.layout.activity_healthremind);
		network = new Network();
		// 判断网络连接状况
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		// 进度条
		customProgressDialog = new CustomProgressDialog(this, "",
				R.anim.anim_dialog);
		// Defaults to 0 when the extra is absent; it is sent with list loads and forwarded by the
		// add button.
		deviceId=getIntent().getIntExtra("deviceInfoId", 0);
		initView();
		// The load starts after initView, so the adapter already exists when handler case 0 or 1
		// runs.
		getHealthInfoListUsecase();
	}

	private void getHealthInfoListUsecase() {
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		if (isNet) {
			customProgressDialog.show();
			getHealthInfoListUsecase = new GetHealthInfoListUsecase(
					HealthremindActivity.this, deviceId);
			getHealthInfoListUsecase.setRequestId(0);
			network.send(getHealthInfoListUsecase, 1);
			getHealthInfoListUsecase.addListener(HealthremindActivity.this);
		} else {
			ToastUtil.show(HealthremindActivity.this, "当前网络连接失败，请检查网络");
		}
	}
	
	
	/**
	 * Request id 1 makes onSuccess post code 3 and onFailed post code 2.
	 */
	private void updateHealthInfoIsOpenUsecase(int healthId,int isOpen) {
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		if (isNet) {
			customProgressDialog.show();
			updateHealthInfoIsOpenUsecase = new UpdateHealthInfoIsOpenUsecase(
					HealthremindActivity.this, healthId, isOpen, studentId);
			updateHealthInfoIsOpenUsecase.setRequestId(1);
			network.send(updateHealthInfoIsOpenUsecase, 1);
			updateHealthInfoIsOpenUsecase.addListener(HealthremindActivity.this);
		} else {
			ToastUtil.show(HealthremindActivity.this, "当前网络连接失败，请检查网络");
		}
	}


	private void initView() {
		img_add=(ImageView) findViewById(R.id.image_smallbars);
		iv_backs=(ImageView) findViewById(R.id.iv_backs);
		alarms_list=(ListView) findViewById(R.id.alarms_list);
		iv_backs.setOnClickListener(this);
		img_add.setOnClickListener(this);
		// A tapped row opens the add/edit screen with "isadd" set to "1", the row's healthId and
		// request code 1. The add button instead sends "0", deviceInfoId and request code 0.
		alarms_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(HealthremindActivity.this,
						AddremindActivity.class);
				intent.putExtra("isadd", "1");
				intent.putExtra("healthId", healthremindModels.get(position).getHealthId());
				startActivityForResult(intent, 1);
				
			}
			
		});
		healthremindAdapter=new HealthremindAdapter();
		healthremindAdapter.setContent(this);
		healthremindAdapter.setOnSelectedListener(new HealthremindAdapter.OnSelectedListener() {
			
			@Override
			public void onSelectedListener(boolean isChecked, int position) {
				// A checked box sends 0 and an unchecked one sends 1, matching the open flag
				// mapping on the isOpen field.
				if(isChecked){
					isOpen=0;
				}else{
					isOpen=1;
				}
				healthId=healthremindModels.get(position).getHealthId();
				updateHealthInfoIsOpenUsecase(healthId,isOpen);
				
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_backs:
			finish();
			break;
		case R.id.image_smallbars:
			Intent intent = new Intent(HealthremindActivity.this,
					AddremindActivity.class);
			intent.putExtra("isadd", "0");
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
			if(requestId==0){
				JSONArray healthremindModelArray = _joResult
						.getJSONArray("data");
				healthremindModels=new ArrayList<HealthremindModel>();
				for (int i = 0; i < healthremindModelArray.length(); i++) {
					JSONObject healthremindModelObj = healthremindModelArray
							.getJSONObject(i);
					HealthremindModel healthremindModel=new HealthremindModel();
					healthremindModel.setHealthContent(healthremindModelObj.getString("content"));
					healthremindModel.setHealthDate(healthremindModelObj.getString("alertDay"));
					healthremindModel.setHealthHour(healthremindModelObj.getString("alertHour"));
					healthremindModel.setHealthMin(healthremindModelObj.getString("alertMin"));
					// The server's "openFlg" integer is stored as is for the adapter to show; any
					// missing field throws JSONException, which leads to onFailed and the retry
					// popup.
					healthremindModel.setIsopen(healthremindModelObj.getInt("openFlg"));
					healthremindModel.setHealthId(healthremindModelObj.getInt("id"));
					healthremindModel.setDeviceInfoId(healthremindModelObj.getInt("deviceId"));
					healthremindModels.add(healthremindModel);
				}
				if(healthremindModels.size()>0){
					handler.sendEmptyMessage(0);
				}else{
					handler.sendEmptyMessage(1);
				}
					
					
			}else if(requestId==1){
				// For the toggle, only a response that parses as a JSON object counts as success;
				// its fields are not read.
				handler.sendEmptyMessage(3);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			onFailed("数据解析失败", requestId);
		}
	}

	@Override
	public void onFailed(String failed, int requestId) {
		this.failed=failed;
		// A failed list load (id 0) posts code 4, which shows the retry popup; any other id posts
		// code 2, which only shows a toast.
		if(requestId==0){
			handler.sendEmptyMessage(4);
		}else{
			handler.sendEmptyMessage(2);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both request codes reload the list whatever resultCode is. The null check covers a
		// return before any load has succeeded.
		if (requestCode == 0) {
			if (healthremindModels != null) {
				healthremindModels.clear();
			}
			getHealthInfoListUsecase();
		} else if (requestCode == 1) {
			if (healthremindModels != null) {
				healthremindModels.clear();
			}
			getHealthInfoListUsecase();
		}

	}
	
	
	/**
	 * Same full-screen popup as on the health screen, but OK clears the rows and reloads the
	 * reminder list.
	 */
	private void showPopuwindow() {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.popupwindow_http, null);
		popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(iv_backs, Gravity.CENTER, 0,0);
		TextView txt_ok = (TextView) popupView.findViewById(R.id.txt_ok);

		txt_ok.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				popupWindow.dismiss();  
				if(healthremindModels!=null){
					healthremindModels.clear();
				}
				getHealthInfoListUsecase(); 
			}
		});
		
	}
}
