/*
 * Lets the user pick one small-type entry for a scanned code and then send a record request for
 * it. onCreate reads the code from the "result" extra and the stored student id, then requests the
 * entry list; onSuccess and onFailed parse the replies and post codes 0, 1 or 2 to the handler,
 * which does all the UI work. Tapping a list row stores its id in smallTypeId and opens a
 * confirmation popup, and only confirming sends the second request. The fields schoolsListModels,
 * smallTypeId and failed carry data between the network callbacks and the handler.
 */
package com.ralderex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralderex.adapter.SelectSchoolsAdapter;
import com.ralderex.dialog.CustomProgressDialog;
import com.ralderex.model.GetSchoolsListModel;
import com.ralderex.url.Network;
import com.ralderex.url.UseCaseListener;
import com.ralderex.utils.ConnectivityManagerUtil;
import com.ralderex.utils.ToastUtil;
import com.ralderex.zhiyuusecase.GetRqCodeUseCase;
import com.ralderex.zhiyuusecase.SmallTypeListUsecase;
import com.renletor.kidwatchparents.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述 选则小维度
 * 
 */
public class SmallTypeActivity extends Activity implements UseCaseListener,OnClickListener{
	private TextView popuppwindow_noNeed,popuppwindow_need;
	private Network network;
	private LinearLayout smalltype;
	private boolean isNet;
	private ListView lvSmalltype;
	private ArrayList<GetSchoolsListModel> schoolsListModels;
	private SelectSchoolsAdapter schoolsAdapter;
	/**
	 * Id of the most recently tapped row. It is set before the popup opens and read when the user
	 * confirms.
	 */
	private int smallTypeId;
	private CustomProgressDialog customProgressDialog;
	private SmallTypeListUsecase smallTypeUsecase;
	private int studentId;
	private String qrCode;
	private GetRqCodeUseCase getRqCodeUseCase;
	/**
	 * Text the handler shows in cases 1 and 2. In case 2 it holds the server's "msg", which need
	 * not be an error.
	 */
	private String failed;
	private PopupWindow popupWindow;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smalltype);
		initView();
		// getStringExtra gives null when the extra is absent, so qrCode is then sent as null.
		qrCode=getIntent().getStringExtra("result");
		// Falls back to 0 when no student id was ever stored.
		studentId = getSharedPreferences("studentId", 0).getInt("studentId",
				0);
		network = new Network();
		// Connectivity is checked here and again before both later requests.
		isNet=ConnectivityManagerUtil.connectivityManagerUtil(this);
		customProgressDialog = new CustomProgressDialog(this, "",
				R.anim.anim_dialog);
		// The list is requested as soon as the screen is built, with no user action.
		smallTypeUsecase();
	}
	private TextView txtTitle;
	private ImageView ivBack;
	private void initView(){
		smalltype=(LinearLayout) findViewById(R.id.smalltype);
		txtTitle = (TextView) findViewById(R.id.tvBarTitle);
		ivBack=(ImageView) findViewById(R.id.ivBack);
		txtTitle.setText("选择小维度");
		ivBack.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(this);
		lvSmalltype=(ListView) findViewById(R.id.lv_smalltype);
		lvSmalltype.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				          // The position indexes schoolsListModels, the same list handed to the
				          // adapter, so rows and models line up.
				          smallTypeId = schoolsListModels.get(position)
									.getSchoolId();
							String name = schoolsListModels.get(position)
									.getSchoolName();
							showPopuwindow(smallTypeId,name);
			
			}
		});
	}

	
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0://请求小维度列表成功
				customProgressDialog.dismiss();
				// A fresh adapter is built on each successful load, replacing any earlier one.
				schoolsAdapter = new SelectSchoolsAdapter();
				schoolsAdapter.setContent(SmallTypeActivity.this);
				schoolsAdapter.setData(schoolsListModels);
				lvSmalltype.setAdapter(schoolsAdapter);
				break;
			case 1://获取小维度列表失败
				customProgressDialog.dismiss();
			    ToastUtil.show(SmallTypeActivity.this, failed);
			    break;
			case 2: //记录签到成功
				// The server's "msg" is shown and the screen closes, whatever the message says.
				customProgressDialog.dismiss();
				ToastUtil.show(SmallTypeActivity.this,failed);
				finish();
				break;
			default:
				break;
			}
		};
	};
	
	
	private void getRqCodeUseCase(){
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		if(isNet){
			customProgressDialog.show();
		// Sends the id of the row confirmed in the popup along with the same student id and code
		// as the list request.
		getRqCodeUseCase=new GetRqCodeUseCase(SmallTypeActivity.this,studentId,qrCode,smallTypeId);
		// Request id 1 routes the reply to the record branch of onSuccess.
		getRqCodeUseCase.setRequestId(1);
		network.send(getRqCodeUseCase, 1);
		getRqCodeUseCase.addListener(this);
		}else{
			ToastUtil.show(this, "当前网络连接失败，请检查网络");
		}
	}
	
	
	/**
	 * 
	 * 描述 根据二维数据请求小维度列表
	 */
	private void smallTypeUsecase(){
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		if(isNet){
			customProgressDialog.show();
			smallTypeUsecase=new SmallTypeListUsecase(this,studentId,qrCode);
			// Request id 0 routes the reply to the list-parsing branch of onSuccess.
			smallTypeUsecase.setRequestId(0);
			network.send(smallTypeUsecase, 1);
			smallTypeUsecase.addListener(this);
		}else{
			ToastUtil.show(this, "当前网络连接失败，请检查网络");
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;

		default:
			break;
		}
	}
	
	
	@Override
	public void onSuccess(String success, int requestId) {
		try {
			// Result JSON always arrives here; requestId tells the two calls apart (0 is the
			// small-type list, 1 is the check-in record). Any missing key throws JSONException,
			// which is logged and reported through the failure message.
			JSONObject _joResult = new JSONObject(success);
			if (requestId == 0) {//请求小维度成功
				JSONArray smallarr = _joResult.getJSONArray("data");
				schoolsListModels = new ArrayList<GetSchoolsListModel>();
				// Each element must have both keys. For example,
				// [{"mstMoralClassSID":5,"moralClassSName":"A"}] gives one model with id 5 and
				// name "A". An empty array gives an empty list that is still bound.
				for (int i = 0; i < smallarr.length(); i++) {
					JSONObject smallObj = smallarr.getJSONObject(i);
					GetSchoolsListModel getSchoolsListModel = new GetSchoolsListModel();
					getSchoolsListModel.setSchoolId(smallObj
							.getInt("mstMoralClassSID"));
					getSchoolsListModel.setSchoolName(smallObj
							.getString("moralClassSName"));
					schoolsListModels.add(getSchoolsListModel);
				}
				if (schoolsListModels != null) {
					handler.sendEmptyMessage(0);
				}
			} else if(requestId==1){//记录签到结果
				failed = _joResult.getString("msg");
				handler.sendEmptyMessage(2);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			failed = "数据解析失败";
			handler.sendEmptyMessage(1);
		}
	}

	@Override
	public void onFailed(String failed, int requestId) {
		// The parameter shadows the field, hence this.failed. Failures of both requests land in
		// case 1, which leaves the screen open.
		this.failed = failed;
		handler.sendEmptyMessage(1);
	}

	@SuppressWarnings("deprecation")
	private void showPopuwindow(int id, String name) {
		// 利用layoutInflater获得View
		LayoutInflater layoutInflater = (LayoutInflater)
		this.getSystemService(LAYOUT_INFLATER_SERVICE); 
		View popupView = layoutInflater.inflate(R.layout.dialog_smalltype, null);
		// Both dimensions fill the parent, so the popup covers the whole screen.
		popupWindow = new PopupWindow(popupView,LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);// 指定窗口的大小
		popupWindow.setFocusable(true);// 获得焦点
		popupWindow.setOutsideTouchable(true);// 设置允许在外点击消失
		// A non-null background is what lets outside touches dismiss the popup on older platform
		// versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 显示的位置为:父控件正中间0,0
		popupWindow.showAtLocation(smalltype, Gravity.CENTER, 0, 0);
		
		TextView popuppwindow_title=(TextView) popupView.findViewById(R.id.title);
		TextView popuppwindow_tv_hint = (TextView) popupView
		.findViewById(R.id.tv_hint);
		TextView popuppwindow_tv_hint1 = (TextView) popupView
				.findViewById(R.id.tv_hint1);
		TextView popuppwindow_tv_hint3 = (TextView) popupView
				.findViewById(R.id.tv_hint3);
		popuppwindow_title.setText("温馨提示");
		popuppwindow_tv_hint1.setVisibility(View.VISIBLE);
		popuppwindow_tv_hint3.setVisibility(View.VISIBLE);
		// The spaces pad the tapped row's name inside the hint text.
		popuppwindow_tv_hint.setText("  "+name+"  ");
		// popuppwindow取消按钮
		popuppwindow_noNeed = (TextView) popupView.findViewById(R.id.no_need);
		// popuppwindow确定按钮
		popuppwindow_need = (TextView) popupView.findViewById(R.id.need);
		
		popuppwindow_need.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				// The popup is closed before the request starts, so only the progress dialog
				// remains visible.
				popupWindow.dismiss();
				getRqCodeUseCase();
				
				
			}
		});
		
		popuppwindow_noNeed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			
				// Cancelling only closes the popup. smallTypeId keeps the tapped id, but nothing
				// is sent until a later confirm.
				popupWindow.dismiss();
			
			}
		});
		
	}
	
	
	
	
	

}
