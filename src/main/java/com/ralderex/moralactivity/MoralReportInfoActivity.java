/*
 * Shows one month's moral-education report for a student and lets a parent submit feedback on it.
 * onCreate reads the student and parent ids from shared preferences and the year and month from
 * the "yearMonth" extra, then requests the report detail. Both network requests answer through
 * onSuccess or onFailed with a request id: 0 for the detail and 1 for the feedback. Those
 * callbacks parse the reply into fields and post a message to the handler, which does all the view
 * updates. A successful feedback submission starts a fresh detail request, so the screen repaints
 * from the server's current data.
 */
package com.ralderex.moralactivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralderex.dialog.CustomProgressDialog;
import com.ralderex.moraladapter.MoralMainAdapter;
import com.ralderex.moralmodel.MoralMainModel;
import com.ralderex.moralmodel.MoralMainModel.performances;
import com.ralderex.moralusecase.AddMoralReportFeedbackUsecase;
import com.ralderex.moralusecase.MoralReportDetailUsecase;
import com.ralderex.url.Network;
import com.ralderex.url.UseCaseListener;
import com.ralderex.utils.ConnectivityManagerUtil;
import com.ralderex.utils.ToastUtil;
import com.renletor.kidwatchparents.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoralReportInfoActivity extends Activity implements
		OnClickListener, UseCaseListener {
	private ListView moralReportInfoLv;
	private ArrayList<performances> monthMoralModelList;
	private MoralMainModel moralMainModel;
	private MoralMainAdapter moralMainAdapter;
	private MoralReportDetailUsecase moralReportDetailUsecase;
	private String failed;
	private Network network;
	private boolean isNet;
	private CustomProgressDialog customProgressDialog;
	private int studentId;
	private int year;
	private int month;
	private TextView teacherBack;
	private EditText edt_parent_back;
	private TextView txt_submit;
	private int parentId;
	private AddMoralReportFeedbackUsecase addMoralReportFeedbackUsecase;
	private String feedbackContent;

	/**
	 * Messages from the network callbacks: 0 fills the list and feedback views from the parsed
	 * report, 1 follows a submitted feedback, and 2 shows the text held in failed. Each case
	 * dismisses the progress dialog that the request methods show.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				customProgressDialog.dismiss();
				moralMainAdapter = new MoralMainAdapter();
				moralMainAdapter.setContent(MoralReportInfoActivity.this);
				moralMainAdapter.setData(monthMoralModelList);
				moralReportInfoLv.setAdapter(moralMainAdapter);
				teacherBack.setText("教师评语："+moralMainModel.getTeacherBack());
				// An empty parent feedback means none has been sent yet, so the submit button is
				// shown and the field stays editable. Otherwise the saved feedback is shown in a
				// disabled field with no submit button.
				if(moralMainModel.getParentBack().equals("")){
					txt_submit.setVisibility(View.VISIBLE);
				}else{
					txt_submit.setVisibility(View.GONE);
					edt_parent_back.setText(moralMainModel.getParentBack());
					edt_parent_back.setEnabled(false);
				}
				break;
			case 1:
				customProgressDialog.dismiss();
				ToastUtil.show(MoralReportInfoActivity.this, "提交成功");
				// Drops the old report and clears the field before requesting the report again. If
				// the server now returns the saved feedback, case 0 of the reload shows it in the
				// locked field.
				if(monthMoralModelList!=null){
					monthMoralModelList.clear();
				}
				if(moralMainModel!=null){
					moralMainModel = null;
				}
				edt_parent_back.setText("");
				moralReportStatisticUsecase();
				break;
			case 2:
				customProgressDialog.dismiss();
				ToastUtil.show(MoralReportInfoActivity.this, failed);
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moral_report_info_activity);
		network = new Network();
		// Connectivity is checked here and again by both request methods.
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		customProgressDialog = new CustomProgressDialog(this, "", R.anim.anim_dialog);
		// Both ids default to 0 when the preference was never written, and they are passed to the
		// requests as they stand.
		SharedPreferences activity_first = getSharedPreferences("studentId",
				MODE_PRIVATE);
		studentId = activity_first.getInt("studentId", 0);
		SharedPreferences parent_first = getSharedPreferences("parentId",
				MODE_PRIVATE);
		parentId = parent_first.getInt("parentId", 0);
		// "yearMonth" must hold at least six characters: four for the year, then two for the
		// month. A shorter or non-numeric value throws here. Month characters "03" take the "03"
		// branch and give 3, while "11" falls through to the final parse and gives 11.
		year = Integer.valueOf(getIntent().getStringExtra("yearMonth").substring(0, 4));
		if(getIntent().getStringExtra("yearMonth").substring(4, 6).equals("01")){
			month = 1;
		}else if(getIntent().getStringExtra("yearMonth").substring(4, 6).equals("02")){
			month = 2;
		}else if(getIntent().getStringExtra("yearMonth").substring(4, 6).equals("03")){
			month = 3;
		}else if(getIntent().getStringExtra("yearMonth").substring(4, 6).equals("04")){
			month = 4;
		}else if(getIntent().getStringExtra("yearMonth").substring(4, 6).equals("05")){
			month = 5;
		}else if(getIntent().getStringExtra("yearMonth").substring(4, 6).equals("06")){
			month = 6;
		}else if(getIntent().getStringExtra("yearMonth").substring(4, 6).equals("07")){
			month = 7;
		}else if(getIntent().getStringExtra("yearMonth").substring(4, 6).equals("08")){
			month = 8;
		}else if(getIntent().getStringExtra("yearMonth").substring(4, 6).equals("09")){
			month = 9;
		}else {
			month = Integer.valueOf(getIntent().getStringExtra("yearMonth").substring(4, 6));
		}
		initView();
		moralReportStatisticUsecase();
	}

	private void initView() {
		moralReportInfoLv = (ListView) findViewById(R.id.moral_report_info_lv);
		teacherBack = (TextView) findViewById(R.id.teacherBack);
		edt_parent_back = (EditText) findViewById(R.id.edt_parent_back);
		txt_submit = (TextView) findViewById(R.id.txt_submit);
		View titleBar= (View) findViewById(R.id.titleBar_about);
		TextView title=(TextView) titleBar.findViewById(R.id.titlebar_title);
		ImageView back=(ImageView) titleBar.findViewById(R.id.titlebar_back);
		back.setVisibility(View.VISIBLE);
		title.setText("德育报告详情");
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		txt_submit.setOnClickListener(this);
	}

	/**
	 * Loads the report for studentId, year and month, and request id 0 routes the reply to the
	 * detail branch of onSuccess. Without a connection only a toast is shown, and the views keep
	 * their current contents.
	 */
	private void moralReportStatisticUsecase() {
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		if (isNet) {
			customProgressDialog.show();
			moralReportDetailUsecase = new MoralReportDetailUsecase(this,
					studentId, year, month);
			moralReportDetailUsecase.setRequestId(0);
			network.send(moralReportDetailUsecase, 1);
			moralReportDetailUsecase.addListener(this);
		} else {
			ToastUtil.show(this, "当前网络连接失败，请检查网络");
		}
	}

	/**
	 * Sends feedbackContent together with the student, parent and month, with no year. Request id
	 * 1 routes the reply to the feedback branch of onSuccess.
	 */
	private void addMoralReportFeedbackUsecase() {
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		if (isNet) {
			customProgressDialog.show();
			addMoralReportFeedbackUsecase = new AddMoralReportFeedbackUsecase(
					this, studentId, parentId, month, feedbackContent);
			addMoralReportFeedbackUsecase.setRequestId(1);
			network.send(addMoralReportFeedbackUsecase, 1);
			addMoralReportFeedbackUsecase.addListener(this);
		} else {
			ToastUtil.show(this, "当前网络连接失败，请检查网络");
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.txt_submit:
			// Empty input only gets a prompt toast. Text made only of spaces is not equal to ""
			// and is sent.
			if (edt_parent_back.getText().toString().equals("")) {
				ToastUtil.show(this, "请输入家长反馈");
			} else {
				feedbackContent = edt_parent_back.getText().toString();
				addMoralReportFeedbackUsecase();
			}
			break;
		}

	}

	@Override
	public void onSuccess(String success, int requestId) {
		try {
			// A response missing any expected key or holding bad JSON logs the exception and is
			// reported to the user as a failure.
			JSONObject _joResult = new JSONObject(success);
			// The detail reply carries the parent and teacher feedback plus a performances array.
			// Each array entry becomes one performances item holding accumulateScore, advice,
			// classAvgScore and largeDegreeName, in array order.
			if (requestId == 0) {
				moralMainModel = new MoralMainModel();
				moralMainModel.setParentBack(_joResult.getString("parentFeedBack"));
				moralMainModel.setTeacherBack(_joResult.getString("tearchFeedBack"));
				JSONArray array=_joResult.getJSONArray("performances");
				monthMoralModelList=new ArrayList<performances>();
				for(int i=0;i<array.length();i++){
					JSONObject obj=array.getJSONObject(i);
					performances p=new performances();
					p.setAccumulateScore(obj.getInt("accumulateScore"));
					p.setAdvice(obj.getString("advice"));
					p.setClassAvgScore(obj.getDouble("classAvgScore"));
					p.setLargeDegreeName(obj.getString("largeDegreeName"));
					monthMoralModelList.add(p);
				}
				// Views are touched only in the handler, after the model and the full list have
				// been built.
				handler.sendEmptyMessage(0);
			}else if(requestId==1){
				// The reply's "msg" string is stored in failed. Handler case 1 then shows its own
				// fixed toast and reloads the report.
				failed=_joResult.getString("msg");
				handler.sendEmptyMessage(1);
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
			failed = "数据解析失败";
			handler.sendEmptyMessage(2);
		}
	}

	@Override
	public void onFailed(String failed, int requestId) {
		// Stores the error text for the handler's case 2 toast. The parameter shadows the field,
		// so the assignment needs this.
		this.failed = failed;
		handler.sendEmptyMessage(2);
	}

}
