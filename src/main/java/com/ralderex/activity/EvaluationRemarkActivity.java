/*
 * Shows a read-only final evaluation report for one student, class and term. initView reads the
 * school and student ids from preferences and the class and term ids from the launching intent,
 * then sends the report request with request id 0. onSuccess parses the reply into fields and the
 * three-level mDatas tree, then posts to handler, which makes every view change. Message 0 fills
 * the header, list and text boxes; 1 shows an error toast; 2 shows the server message and closes
 * the screen. Each of these messages dismisses the progress dialog shown before the request.
 */
package com.ralderex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralderex.adapter.EvaluationRemarkAdapter;
import com.ralderex.dialog.CustomProgressDialog;
import com.ralderex.evaluateusecase.ReportEventualUsecase;
import com.ralderex.model.FirstBean;
import com.ralderex.model.InfoCommitModel;
import com.ralderex.model.SecondBean;
import com.ralderex.model.ThirdBean;
import com.ralderex.url.Network;
import com.ralderex.url.UseCaseListener;
import com.ralderex.utils.ConnectivityManagerUtil;
import com.ralderex.utils.ToastUtil;
import com.ralderex.view.CustomExpandableListView;
import com.renletor.kidwatchparents.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EvaluationRemarkActivity extends Activity implements OnClickListener,UseCaseListener{	
	private ImageView ivBack;//返回
	private TextView txtTitle;//标题
	private EditText  edit_praise;//表扬项
	private EditText  edit_criticize;//批评项
	private TextView  txt_meupdate;//更改按钮
	
	private TextView bgName;//报告单名称(表彰)
	private TextView studentName;//学生姓名
	private TextView totalNum;//学生的要素合计
	private TextView level;//学生评定等级
	
	private CustomExpandableListView mList;
	private ArrayList<FirstBean> mDatas =new ArrayList<FirstBean>();
	private EvaluationRemarkAdapter mAdapter;
	
	private int schoolId;
	private int studentId;
	private int classId;
	private int termId;
	
	private boolean isNet;
	private String failed;
	private Network network;	
	private CustomProgressDialog customProgressDialog;
	private ReportEventualUsecase reportEventualUsecase;
	private String student_name;
	private String bagName;
	private int totalSecondValue;
	private String levelName;
	private String prize;
	private String feedback;
	
	@SuppressLint("HandlerLeak")
	Handler handler =new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				customProgressDialog.dismiss();
				bgName.setText(bagName);
				totalNum.setText("要素合计："+totalSecondValue);
				level.setText("等级："+levelName);
				// A new adapter is built over the current mDatas for each success message. This is
				// needed because onSuccess replaces mDatas with a fresh list instead of filling
				// the old one.
				mAdapter =new EvaluationRemarkAdapter(EvaluationRemarkActivity.this, mDatas);
				mList.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				// Expands every group once the adapter is set, so all three levels show at once.
				for (int i = 0; i < mDatas.size(); i++) {  
					mList.expandGroup(i); 
					}
				// 分组始终展开，拦截点击以防收起
				mList.setOnGroupClickListener(new OnGroupClickListener() {
					
					@Override
					public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
						return true;
					}
				});
				edit_praise.setText(prize);
				edit_criticize.setText(feedback);
				
				break;
			case 1:
				customProgressDialog.dismiss();
				ToastUtil.show(EvaluationRemarkActivity.this, failed);
				break;
			// Used for a reply with request id 1: the server's message is shown and the screen
			// closes. Case 1 shows a toast but keeps the screen open.
			case 2:
				customProgressDialog.dismiss();
				ToastUtil.show(EvaluationRemarkActivity.this, failed);
				finish();
				break;

			default:
				break;
			}
		}
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluation_remark);
		// The keyboard stays hidden, and initView also disables both text boxes, so the remarks
		// can only be read here.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		network = new Network();
		// isNet is checked once here; reportEventualUsecase uses this value and does not check
		// again.
		isNet=ConnectivityManagerUtil.connectivityManagerUtil(EvaluationRemarkActivity.this);
		customProgressDialog=new CustomProgressDialog(EvaluationRemarkActivity.this, "", R.anim.anim_dialog);
		SharedPreferences share_Preferences=getSharedPreferences("student", 0);
		student_name=share_Preferences.getString("studentName", ""); 
		initView();
	}
	
	/**
	 * The use case is built from schoolId, classId, studentId and termId, so initView must read
	 * all four first. When offline, only a toast is shown, the dialog never appears and the list
	 * stays empty.
	 */
	private void reportEventualUsecase() {
		if(isNet){	
			customProgressDialog.show();
			reportEventualUsecase =new ReportEventualUsecase(EvaluationRemarkActivity.this,schoolId,classId,studentId,termId);
			reportEventualUsecase.setRequestId(0);
			network.send(reportEventualUsecase, 1);
			reportEventualUsecase.addListener(this);
		}else{
			ToastUtil.show(EvaluationRemarkActivity.this, "当前网络连接失败，请检查网络");
		}
	}

	private void initView() {
		txtTitle=(TextView)findViewById(R.id.tvBarTitle);
		ivBack=(ImageView)findViewById(R.id.ivBack);
		edit_praise=(EditText)findViewById(R.id.edit_praise);
		edit_criticize=(EditText)findViewById(R.id.edit_criticize);
		txt_meupdate=(TextView)findViewById(R.id.txt_meupdate);
		bgName=(TextView)findViewById(R.id.bgName);
		studentName=(TextView)findViewById(R.id.studentName);
		totalNum=(TextView)findViewById(R.id.totalNum);
		level=(TextView)findViewById(R.id.level);
		
		ivBack.setOnClickListener(this);
		// These listeners are set, but onClick acts only on ivBack.
		edit_praise.setOnClickListener(this);
		edit_criticize.setOnClickListener(this);
		txt_meupdate.setOnClickListener(this);
		
		txtTitle.setText("终评报告");
		edit_praise.setEnabled(false);
		edit_criticize.setEnabled(false);
		txt_meupdate.setVisibility(View.GONE);
		ivBack.setVisibility(View.VISIBLE);
		mList = (CustomExpandableListView)findViewById(R.id.expand_list);
		studentName.setText("学生姓名："+student_name);
		// The school id is stored under the key "tbsmpid" in the "schoolId" file. Missing ids and
		// intent extras all read as 0 and are sent as they are.
		SharedPreferences sharePreferences=getSharedPreferences("schoolId", 0);
		schoolId=sharePreferences.getInt("tbsmpid", 0);
		SharedPreferences shares_Preferences=getSharedPreferences("studentId", 0); 
		studentId=shares_Preferences.getInt("studentId", 0);
		classId=getIntent().getIntExtra("classId", 0);
		termId=getIntent().getIntExtra("termId", 0);
		reportEventualUsecase();
		
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack://标题返回
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onSuccess(String success, int requestId) {
		try {
			JSONObject jsonResult =new JSONObject(success);
			if(requestId==0){//终评报告
				// mDatas is replaced before parsing, so an earlier tree is never mixed in. If a
				// JSONException stops the parse midway, the partial tree stays in mDatas, but only
				// message 1 is posted.
				mDatas =new ArrayList<FirstBean>();
				JSONObject resultObj =jsonResult.getJSONObject("data");
				bagName=resultObj.getString("bagName");
				JSONObject mDatasObj =resultObj.getJSONObject("evaluateResult");
				totalSecondValue=mDatasObj.getInt("totalSecondValue");
				levelName=mDatasObj.getString("level");
				prize=mDatasObj.getString("prize");
				feedback=mDatasObj.getString("feedback");
				// degreeInfos holds the first level (FirstBean). Each entry has items of
				// SecondBean, and each of those has items of ThirdBean. getString and getInt throw
				// on a missing key, so one absent field ends the whole parse.
				JSONArray firstBeanArray =mDatasObj.getJSONArray("degreeInfos");
				for (int i = 0; i < firstBeanArray.length(); i++) {
					JSONObject firstBeanObj=firstBeanArray.getJSONObject(i);
					FirstBean firstBean =new FirstBean();
					firstBean.setDegreeColor(firstBeanObj.getString("degreeColor"));
					firstBean.setDegreeId(firstBeanObj.getInt("degreeId"));
					firstBean.setDegreeName(firstBeanObj.getString("degreeName"));
					firstBean.setDegreePicUrl(firstBeanObj.getString("degreePicUrl"));
					firstBean.setDegreePicId(firstBeanObj.getInt("degreePicId"));
					ArrayList<SecondBean> firstData =new ArrayList<SecondBean>();
					JSONArray secondBeanArray =firstBeanObj.getJSONArray("items");
					for (int j = 0; j < secondBeanArray.length(); j++) {
						JSONObject secondBeanObj =secondBeanArray.getJSONObject(j);
						SecondBean secondBean =new SecondBean();
						secondBean.setDegreeId(secondBeanObj.getInt("degreeId"));
						secondBean.setDegreeName(secondBeanObj.getString("degreeName"));
						secondBean.setDegreeEvaluateTotalNum(secondBeanObj.getInt("degreeEvaluateTotalNum"));
						ArrayList<ThirdBean> secondData =new ArrayList<ThirdBean>();
						ArrayList<InfoCommitModel> infoCommitModels =new ArrayList<InfoCommitModel>();
						JSONArray secondDataArray =secondBeanObj.getJSONArray("items");
						for (int k = 0; k < secondDataArray.length(); k++) {
							JSONObject secondDataObj =secondDataArray.getJSONObject(k);
							ThirdBean thirdBean =new ThirdBean();
							thirdBean.setDegreeId(secondDataObj.getInt("degreeId"));
							thirdBean.setDegreeName(secondDataObj.getString("degreeName"));
							thirdBean.setMaxNum(secondDataObj.getInt("maxNum"));
							secondData.add(thirdBean);
							// Each ThirdBean gets a matching InfoCommitModel with the same
							// degreeId and value 1, so both lists keep the same length and order.
							// For example, a second-level item with 3 entries gets 3 ThirdBeans
							// and 3 models, each with value 1.
							InfoCommitModel infoCommit =new InfoCommitModel();
							infoCommit.setDegreeId(thirdBean.getDegreeId());
							infoCommit.setValue(1); 
							infoCommitModels.add(infoCommit);	
						}
						secondBean.setInfoCommitModel(infoCommitModels);
						secondBean.setSecondBean(secondData);
						firstData.add(secondBean);
					}
					firstBean.setFirstData(firstData);		
					mDatas.add(firstBean);
				}
				// Posted only after the whole tree is parsed. A JSONException prints the trace
				// and posts the failure message instead.
				handler.sendEmptyMessage(0);
			}else if(requestId==1){//错误信息反馈
				failed=jsonResult.getString("msg");
				handler.sendEmptyMessage(2);
			}
		}catch (JSONException e) {
			e.printStackTrace();
			failed="数据解析失败";
			handler.sendEmptyMessage(1);
		}
	}

	@Override
	public void onFailed(String failed, int requestId) {
		// Stores the caller's message in the field this parameter shadows, so that message 1 can
		// show it in a toast.
		this.failed=failed;
		handler.sendEmptyMessage(1);
	}	
}
