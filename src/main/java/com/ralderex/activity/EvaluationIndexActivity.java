/*
 * Shows the evaluation home screen for the student saved in shared preferences: three carousel
 * images and three rows that open report screens. onCreate reads the student's id, name, class and
 * head image, sends the term-list request and then binds the views. onSuccess later sets termId to
 * the current term's id. The carousel's second and third images pass termId to
 * OfficialNetActivity, so they pass 0 until a reply has set it. The rows and the first carousel
 * image open EvaluationStatementActivity with a type of 1, 2 or 3.
 */
package com.ralderex.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralderex.model.GetTermListModel;
import com.ralderex.url.Network;
import com.ralderex.url.UseCaseListener;
import com.ralderex.utils.ConnectivityManagerUtil;
import com.ralderex.utils.ToastUtil;
import com.ralderex.view.CircleImageView;
import com.ralderex.view.MyAdGallery;
import com.ralderex.view.MyAdGallery.MyOnItemClickListener;
import com.ralderex.zhiyuusecase.GetTermListUsecase;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renletor.kidwatchparents.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EvaluationIndexActivity extends Activity implements OnClickListener,UseCaseListener{
	private CircleImageView iv_focusbaby;//孩子头
	private TextView txt_focusbaby;//孩子姓名
	private TextView txt_baby;//学校班级
	private RelativeLayout moral_scare;//学生行为考核考核现状
	private RelativeLayout teacher_py;//期末老师评语
	private RelativeLayout bg_info;//报告单介绍
	private MyAdGallery mygAdGallery;//轮播图
	private LinearLayout lt_oval;//放点的容器
	private FrameLayout fl_gallery;//点父容器
	/**
	 * The order matters because onItemClick maps carousel index 0, 1 and 2 to these three images
	 * in turn. Reordering the array changes which screen each image opens.
	 */
	private int[] imageId = new int[] { R.drawable.student_report_pic,R.drawable.student_mark, R.drawable.student_stamina };
	private ArrayList<GetTermListModel> getTermListModels;
	private boolean isNet;
	private Network network;
	private String studentName;
	private String studentHeadimg;
	private String className;
	private int operaterId;
	private GetTermListUsecase getTermListUsecase;
	/**
	 * Stays 0 until onSuccess finds a term with state 1. It also keeps its earlier value when the
	 * request fails or no term is marked current.
	 */
	private int termId;//当前学期的id
	private ImageView back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluation_index);
		network=new Network();
		// Connectivity is checked here and again before the term request; the request is not
		// retried if the network comes back later.
		isNet= ConnectivityManagerUtil.connectivityManagerUtil(EvaluationIndexActivity.this);
		// Each value is read from its own preferences file. A missing id reads as 0, and a missing
		// name, class or image reads as an empty string; these are sent or displayed as they are.
		SharedPreferences studentIdPreferences=getSharedPreferences("studentId", 0);
		operaterId=studentIdPreferences.getInt("studentId", 0);
		SharedPreferences studentNamePreferences=getSharedPreferences("student", 0);
		studentName=studentNamePreferences.getString("studentName", "");
		SharedPreferences classNamePreferences=getSharedPreferences("className", 0);
		className=classNamePreferences.getString("className", "");
		SharedPreferences studentImgPreferences = getSharedPreferences("studentHeadimg", 0);
		studentHeadimg = studentImgPreferences.getString("studentHeadimg", "");
		getTermListUsecase();
		initView();
	}
	/**
	 * Request id 0 is the value onSuccess tests before parsing the term list. Without a connection
	 * only a toast is shown and termId stays 0.
	 */
	private void getTermListUsecase() {//获得学期列表（当前正在进行的学期（state=1））
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		if(isNet){
			getTermListUsecase = new GetTermListUsecase(EvaluationIndexActivity.this,operaterId);
			getTermListUsecase.setRequestId(0);
			network.send(getTermListUsecase, 1);
			getTermListUsecase.addListener(this);
		}else{
			ToastUtil.show(EvaluationIndexActivity.this, "当前网络连接失败，请检查网络");
		}
	}
	private void initView() {
		iv_focusbaby=(CircleImageView)findViewById(R.id.iv_focusbaby);
		txt_focusbaby=(TextView)findViewById(R.id.txt_focusbaby);
		txt_baby=(TextView)findViewById(R.id.txt_baby);
		moral_scare=(RelativeLayout)findViewById(R.id.moral_scare);
		mygAdGallery=(MyAdGallery)findViewById(R.id.pager_head);
		fl_gallery=(FrameLayout)findViewById(R.id.fl_gallery);
		lt_oval=(LinearLayout)findViewById(R.id.lt_oval);
		teacher_py=(RelativeLayout)findViewById(R.id.teacher_py);
		bg_info=(RelativeLayout)findViewById(R.id.bg_info);
		back=(ImageView)findViewById(R.id.back);
		moral_scare.setOnClickListener(this);
		teacher_py.setOnClickListener(this);
		bg_info.setOnClickListener(this);
		back.setOnClickListener(this);
		ImageLoader.getInstance().displayImage(studentHeadimg,iv_focusbaby);
		txt_focusbaby.setText(studentName);
		txt_baby.setText(className);
		myGallery();//轮播图
	}
	private void myGallery() {//轮播图
		fl_gallery.setVisibility(View.VISIBLE);
		mygAdGallery.start(this, null, imageId, 3000, lt_oval,R.drawable.img_dian_true, R.drawable.img_dian_false, true);
		mygAdGallery.setMyOnItemClickListener(new MyOnItemClickListener() {
			@Override
			public void onItemClick(int curIndex) {
				// The first image opens the same statement screen as the bg_info row (type 3). The
				// other two open OfficialNetActivity with type 1 or 2 and whatever termId holds at
				// the moment of the tap.
				if(curIndex==0){
					Intent intent1= new Intent(EvaluationIndexActivity.this,EvaluationStatementActivity.class);
					intent1.putExtra("type", 3);
					EvaluationIndexActivity.this.startActivity(intent1);
				}
				else if(curIndex==1){
					Intent intent= new Intent(EvaluationIndexActivity.this,OfficialNetActivity.class);
					intent.putExtra("type", 1);
					intent.putExtra("termId",termId);
					EvaluationIndexActivity.this.startActivity(intent);
				}
				else if(curIndex==2){
					Intent intent= new Intent(EvaluationIndexActivity.this,OfficialNetActivity.class);
					intent.putExtra("type", 2);
					intent.putExtra("termId",termId);
					EvaluationIndexActivity.this.startActivity(intent);
				}
			}
		});
	}
	@Override
	public void onSuccess(String success, int requestId) {
		try {
			JSONObject jsonResult = new JSONObject(success);
			if(requestId==0){//学期列表
				getTermListModels=new ArrayList<GetTermListModel>();
				JSONArray getTermListModelArray = jsonResult.getJSONArray("data");
				for (int i = 0; i < getTermListModelArray.length(); i++) {
					JSONObject getTermListModelObj = getTermListModelArray.getJSONObject(i);
					GetTermListModel getTermListModel=new GetTermListModel();
					getTermListModel.setTermId(getTermListModelObj.getString("id"));//学期id
					getTermListModel.setTermName(getTermListModelObj.getString("name"));//学期name
					getTermListModel.setState(getTermListModelObj.getInt("state"));//是否是当前学期（0不是，1是）
					getTermListModels.add(getTermListModel);
				}
				// Every term is scanned, and each one with state 1 overwrites termId, so the last
				// match wins. For ids "3", "5", "8" with states 0, 1, 1, termId ends as 8.
				if(getTermListModels.size()>0){
					for (int i = 0; i < getTermListModels.size(); i++) {
						if(getTermListModels.get(i).getState()==1){
							termId=Integer.valueOf(getTermListModels.get(i).getTermId());
						}
					}
				}
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * A failed request is ignored: no message is shown and termId keeps its earlier value.
	 */
	@Override
	public void onFailed(String failed, int requestId) {

	}
	/**
	 * The rows moral_scare, teacher_py and bg_info open EvaluationStatementActivity with type 1, 2
	 * and 3; back closes this screen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back://返回键
			finish();
			break;
		case R.id.moral_scare:
			Intent intent1= new Intent(EvaluationIndexActivity.this,EvaluationStatementActivity.class);
			intent1.putExtra("type",1);
			startActivity(intent1);
			break;
		case R.id.teacher_py:
			Intent intent2 = new Intent(EvaluationIndexActivity.this, EvaluationStatementActivity.class);
			intent2.putExtra("type", 2);
			startActivity(intent2);
			break;
		case R.id.bg_info:
			Intent intent3 = new Intent(EvaluationIndexActivity.this, EvaluationStatementActivity.class);
			intent3.putExtra("type", 3);
			startActivity(intent3);
			break;

		default:
			break;
		}

	}
}
