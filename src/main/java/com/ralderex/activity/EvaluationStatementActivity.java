/*
 * Shows a student's evaluation list in one of three modes chosen by the intent extra "type": 1 for
 * self-evaluation, 2 for parent evaluation and 3 for reports by term. onCreate reads ids and names
 * from SharedPreferences, then initView sets the title and request method and sends the first
 * network request. Each request carries a requestId (0 for evaluation info, 1 for the term list, 2
 * for the report list), and onSuccess uses it to pick a parser. Parsed results go into fields, and
 * a Handler message then updates the views and dismisses the progress dialog. In mode 3 the term
 * list must arrive first, because handling it picks termId and only then requests the report list.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralderex.adapter.EvaluateTeacherAdapter;
import com.ralderex.dialog.CustomProgressDialog;
import com.ralderex.evaluateusecase.ReportInfoListUsecase;
import com.ralderex.evaluateusecase.StudentEvaluateInfoUsecase;
import com.ralderex.model.EvaluationStatementModel;
import com.ralderex.model.EvaluationStatementModel.EvaluateList;
import com.ralderex.model.GetTermListModel;
import com.ralderex.url.Network;
import com.ralderex.url.UseCaseListener;
import com.ralderex.utils.ConnectivityManagerUtil;
import com.ralderex.utils.ToastUtil;
import com.ralderex.view.NoScrollListView;
import com.ralderex.view.WheelView;
import com.ralderex.view.WheelView.OnWheelViewListener;
import com.ralderex.zhiyuusecase.GetTermListUsecase;
import com.renletor.kidwatchparents.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评价报告
 */
public class EvaluationStatementActivity extends Activity implements OnClickListener, UseCaseListener {
	private TextView tv_txtTitle;
	private TextView teacher_name;
	private TextView class_name;
	private RelativeLayout term;
	private TextView evaluation_name;
	private NoScrollListView lv_radarcharview;
	private ImageView ivBack;
	private EvaluationStatementModel evaluationStatementModel;
	private EvaluateTeacherAdapter evaluateTeacherAdapter;
	private TextView txt_meupdate;
	private Network network;
	private CustomProgressDialog customProgressDialog;
	/**
	 * Student id read from preferences and sent as the operator in all three requests.
	 */
	private int operaterId;
	/**
	 * Starts with the value from preferences but is set to 0 when a term is confirmed in the
	 * picker, so later report requests go out with 0.
	 */
	private int classId;
	private boolean isNet;
	private StudentEvaluateInfoUsecase studentEvaluateInfoUsecase;
	/**
	 * Text shown by handler case 1, taken either from onFailed or from the parse-error message in
	 * onSuccess.
	 */
	private String failed;
	private TextView selete_txt;
	private ArrayList<GetTermListModel> getTermListModels;
	/**
	 * Term name picked on the wheel; it is reset to "" each time the picker opens, and "" means
	 * the wheel was not moved.
	 */
	private String classstr3;
	private PopupWindow popupWindow;
	/**
	 * Term names in the same order as getTermListModels, used as wheel items; it stays null until
	 * a non-empty term list is handled, and onClick uses that to decide whether to fetch the list
	 * first.
	 */
	private ArrayList<String> classstr3s;
	private GetTermListUsecase getTermListUsecase;
	private int schoolId;
	private String className;
	private String studentName;
	/**
	 * Request mode sent with the evaluation-info and report requests: SELF for type 1 and PARENT
	 * for types 2 and 3.
	 */
	private String method;
	/**
	 * Mode from the intent extra, default 0; a value other than 1, 2 or 3 leaves the screen
	 * without any request.
	 */
	private Integer type;
	/**
	 * Id of the selected term, parsed from the term's string id; passed to the report request, the
	 * adapter and EvaluationRemarkActivity.
	 */
	private int termId;
	/**
	 * Class id taken from the report response (requestId 2), not from preferences; used with
	 * termId for the adapter and the final-report screen.
	 */
	private int hclassId;
	private ReportInfoListUsecase reportInfoListUsecase;
	/**
	 * True only until the first onResume, which follows onCreate; that resume is skipped so the
	 * request initView already sent is not repeated.
	 */
	private Boolean isFish=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluation_statement);
		network = new Network();
		// Connectivity is checked here and again before every later request, so a network that
		// comes back while the screen is open is seen.
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		customProgressDialog = new CustomProgressDialog(this, "", R.anim.anim_dialog);
		// Each value lives in its own preferences file; a missing entry gives 0 or an empty
		// string, and that default is sent to the server as it is.
		operaterId = this.getSharedPreferences("studentId", 0).getInt("studentId", 0);// studentId
		classId = this.getSharedPreferences("classId", 0).getInt("classId", 0);
		schoolId = this.getSharedPreferences("schoolId", 0).getInt("tbsmpid", 0);
		studentName = this.getSharedPreferences("student", 0).getString("studentName", "");
		className = this.getSharedPreferences("className", 0).getString("className", "");
		type = this.getIntent().getIntExtra("type", 0);
		initView();

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isFish) {
			isFish=false;
		} else {
			// On later resumes, such as returning from an evaluation screen, types 1 and 2 empty
			// the old list, refresh the adapter and request the data again; nothing reloads if no
			// list had arrived yet, and type 3 is never reloaded here.
			if (type == 1) {
				if (evaluationStatementModel != null) {
					evaluationStatementModel.getEvaluateList().clear();
					evaluateTeacherAdapter.notifyDataSetChanged();
					evaluationStatementModel = null;
					evaluateTeacherAdapter = null;
					studentEvaluateInfoUsecase();
				}
			}else if (type==2) {
				if (evaluationStatementModel!=null) {
					evaluationStatementModel.getEvaluateList().clear();
					evaluateTeacherAdapter.notifyDataSetChanged();
					evaluationStatementModel = null;
					evaluateTeacherAdapter = null;
					studentEvaluateInfoUsecase();
				}
			}
		}
	}

	private void initView() {
		tv_txtTitle = (TextView) findViewById(R.id.tv_txtTitle);
		teacher_name = (TextView) findViewById(R.id.teacher_name);
		class_name = (TextView) findViewById(R.id.class_name);
		term = (RelativeLayout) findViewById(R.id.term);
		evaluation_name = (TextView) findViewById(R.id.evaluation_name);
		lv_radarcharview = (NoScrollListView) findViewById(R.id.lv_radarcharview);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		txt_meupdate = (TextView) findViewById(R.id.txt_meupdate);
		ivBack.setOnClickListener(this);
		selete_txt = (TextView) findViewById(R.id.selete_txt); // 修改term
		// The mode decides which views show, the title, the method and the first request; type 3
		// shows the term row and the final-report button and starts with the term list.
		if (type == 1) {
			txt_meupdate.setVisibility(View.GONE);
			term.setVisibility(View.GONE);
			tv_txtTitle.setText("学生自评");
			method = "SELF";
			studentEvaluateInfoUsecase();
		} else if (type == 2) {
			term.setVisibility(View.GONE);
			tv_txtTitle.setText("家长评价");
			txt_meupdate.setVisibility(View.GONE);
			method = "PARENT";
			studentEvaluateInfoUsecase();
		} else if (type == 3) {
			term.setVisibility(View.VISIBLE);
			term.setOnClickListener(this);
			tv_txtTitle.setText("报告查看");
			txt_meupdate.setVisibility(View.VISIBLE);
			txt_meupdate.setText("终评报告");
			txt_meupdate.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// With no list loaded there is nothing to check, so the tap is ignored.
					if (evaluationStatementModel == null) {
						return;
					}
					Boolean isCompleted = true;
					// Any item still marked NOT_EVALUATE blocks the final report; the toast shows
					// once because the loop stops at the first such item.
					for (int i = 0; i < evaluationStatementModel.getEvaluateList().size(); i++) {
						if (evaluationStatementModel.getEvaluateList().get(i).getEvaluateCompletedStatus().equals("NOT_EVALUATE")) {
							isCompleted = false;
							ToastUtil.show(EvaluationStatementActivity.this, "您还有未评价的任务哦！");
							break;
						}
					}
					if (isCompleted) {
						// termId and hclassId come from the last term choice and the last report
						// response.
						Intent intent = new Intent(EvaluationStatementActivity.this, EvaluationRemarkActivity.class);
						intent.putExtra("termId", termId);
						intent.putExtra("classId", hclassId);
						startActivity(intent);
					}
				}
			});
			getTermListUsecase();
		}

	}

	private void studentEvaluateInfoUsecase() {
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		if (isNet) {
			customProgressDialog.show();
			studentEvaluateInfoUsecase = new StudentEvaluateInfoUsecase(this, schoolId, classId, operaterId, method);
			// Request id 0 routes the answer to the evaluation-info branch of onSuccess; the
			// progress dialog is dismissed later by handler case 0 or 1.
			studentEvaluateInfoUsecase.setRequestId(0);
			network.send(studentEvaluateInfoUsecase, 1);
			studentEvaluateInfoUsecase.addListener(this);
		} else {
			ToastUtil.show(this, "当前网络连接失败，请检查网络");
		}
	}

	/**
	 * 学期列表
	 */
	private void getTermListUsecase() {
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		if (isNet) {
			customProgressDialog.show();
			getTermListUsecase = new GetTermListUsecase(this, operaterId);
			getTermListUsecase.setRequestId(1);
			network.send(getTermListUsecase, 1);
			getTermListUsecase.addListener(this);
		} else {
			ToastUtil.show(this, "当前网络连接失败，请检查网络");
		}

	}

	private void reportInfoListUsecase() {
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		if (isNet) {
			customProgressDialog.show();
			// Uses the termId picked from the term list or the wheel, and classId, which is 0
			// after a term change.
			reportInfoListUsecase = new ReportInfoListUsecase(this, schoolId, termId, classId, operaterId, method);
			reportInfoListUsecase.setRequestId(2);
			network.send(reportInfoListUsecase, 1);
			reportInfoListUsecase.addListener(this);
		} else {
			ToastUtil.show(this, "当前网络连接失败，请检查网络");
		}
	}

	@Override
	public void onSuccess(String success, int requestId) {
		JSONObject _joResult;
		try {
			// A missing key or wrong type throws JSONException, which is caught below and reported
			// through case 1, so no list message (0, 2 or 3) is sent for that response.
			_joResult = new JSONObject(success);
			if (requestId == 0) { // 学生自评，父类评价
				// Expects data with bagId, bagName and a list of items with beginDate, endDate,
				// evaluateStatus, evaluateId and evaluateName; evaluateStatus becomes the
				// completed status that the final-report button checks.
				evaluationStatementModel = new EvaluationStatementModel();
				JSONObject evaluationStatementModelObj = _joResult.getJSONObject("data");
				evaluationStatementModel.setBagId(evaluationStatementModelObj.getInt("bagId"));
				evaluationStatementModel.setBagName(evaluationStatementModelObj.getString("bagName"));
				JSONArray evaluationStatementModelArray = evaluationStatementModelObj.getJSONArray("list");
				ArrayList<EvaluateList> evaluateLists = new ArrayList<EvaluateList>();
				for (int i = 0; i < evaluationStatementModelArray.length(); i++) {
					JSONObject evaluateListObj = evaluationStatementModelArray.getJSONObject(i);
					EvaluateList evaluateList = new EvaluateList();
					evaluateList.setBeginDate(evaluateListObj.getString("beginDate"));
					evaluateList.setEndDate(evaluateListObj.getString("endDate"));
					evaluateList.setEvaluateCompletedStatus(evaluateListObj.getString("evaluateStatus"));

					evaluateList.setEvaluateId(evaluateListObj.getInt("evaluateId"));
					evaluateList.setEvaluateName(evaluateListObj.getString("evaluateName"));
					evaluateLists.add(evaluateList);
				}
				evaluationStatementModel.setEvaluateList(evaluateLists);
				handler.sendEmptyMessage(0);

			} else if (requestId == 1) { // 获取学期
				// Expects data as an array of terms with a string id, a name and an integer state;
				// state 1 marks the term chosen by default.
				getTermListModels = new ArrayList<GetTermListModel>();
				JSONArray getTermListModelArray = _joResult.getJSONArray("data");
				for (int i = 0; i < getTermListModelArray.length(); i++) {
					JSONObject getTermListModelObj = getTermListModelArray.getJSONObject(i);
					GetTermListModel getTermListModel = new GetTermListModel();
					getTermListModel.setTermId(getTermListModelObj.getString("id"));
					getTermListModel.setTermName(getTermListModelObj.getString("name"));
					getTermListModel.setState(getTermListModelObj.getInt("state"));
					getTermListModels.add(getTermListModel);
				}
				// An empty array posts no message, so classstr3s stays null and a tap on the term
				// row asks for the list again.
				if (getTermListModels.size() > 0) {
					handler.sendEmptyMessage(2);
				}
			} else if (requestId == 2) { // 评价列表
				evaluationStatementModel = new EvaluationStatementModel();
				JSONObject evaluationStatementModelObj = _joResult.getJSONObject("data");
				evaluationStatementModel.setBagId(evaluationStatementModelObj.getInt("bagId"));
				evaluationStatementModel.setBagName(evaluationStatementModelObj.getString("bagName"));
				// Unlike request 0, the report response also sets hclassId and replaces the class
				// name read from preferences.
				hclassId = evaluationStatementModelObj.getInt("classId");
				className=evaluationStatementModelObj.getString("className");
				JSONArray evaluationStatementModelArray = evaluationStatementModelObj.getJSONArray("list");
				ArrayList<EvaluateList> evaluateLists = new ArrayList<EvaluateList>();
				for (int i = 0; i < evaluationStatementModelArray.length(); i++) {
					JSONObject evaluateListObj = evaluationStatementModelArray.getJSONObject(i);
					EvaluateList evaluateList = new EvaluateList();
					evaluateList.setBeginDate(evaluateListObj.getString("beginDate"));
					evaluateList.setEndDate(evaluateListObj.getString("endDate"));
					evaluateList.setEvaluateCompletedStatus(evaluateListObj.getString("evaluateStatus"));

					evaluateList.setEvaluateId(evaluateListObj.getInt("evaluateId"));
					evaluateList.setEvaluateName(evaluateListObj.getString("evaluateName"));
					evaluateLists.add(evaluateList);
				}
				evaluationStatementModel.setEvaluateList(evaluateLists);
				handler.sendEmptyMessage(3);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			this.failed = "数据解析失败";
			handler.sendEmptyMessage(1);
		}

	}

	@Override
	public void onFailed(String failed, int requestId) {
		this.failed = failed;
		handler.sendEmptyMessage(1);
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0: // 学生自评，父类评价
				customProgressDialog.dismiss();
				// A new adapter is built for every load rather than refilling the old one.
				evaluateTeacherAdapter = new EvaluateTeacherAdapter();
				evaluateTeacherAdapter.setContent(EvaluationStatementActivity.this);
				evaluateTeacherAdapter.setData(evaluationStatementModel.getEvaluateList());
				evaluateTeacherAdapter.setType(type);
				lv_radarcharview.setAdapter(evaluateTeacherAdapter);
				evaluation_name.setText(evaluationStatementModel.getBagName());
				teacher_name.setText("学生：" + studentName);
				class_name.setText("班级:" + className);
				break;
			case 1: // 失败弹出错误
				customProgressDialog.dismiss();
				ToastUtil.show(EvaluationStatementActivity.this, failed);
				break;
			case 2: // 学期
				customProgressDialog.dismiss();
				classstr3s = new ArrayList<>();
				for (int i = 0; i < getTermListModels.size(); i++) {
					String classstr = getTermListModels.get(i).getTermName();
					classstr3s.add(classstr);
					// If several terms have state 1, the last one wins; if none does, termId keeps
					// its previous value and the label is left unchanged.
					if (getTermListModels.get(i).getState()==1) {
						selete_txt.setText(getTermListModels.get(i).getTermName());
						termId = Integer.valueOf(getTermListModels.get(i).getTermId());
					}
				}

				// Report requests always use PARENT, set here before the first one is sent.
				method = "PARENT";
				reportInfoListUsecase();
				break;
			case 3: // 评价列表
				customProgressDialog.dismiss();
				evaluateTeacherAdapter = new EvaluateTeacherAdapter();
				evaluateTeacherAdapter.setContent(EvaluationStatementActivity.this);
				evaluateTeacherAdapter.setData(evaluationStatementModel.getEvaluateList());
				evaluateTeacherAdapter.setType(type);
				// Only the report list gives the adapter a term and a class.
				evaluateTeacherAdapter.setTermandClass(termId, hclassId);
				lv_radarcharview.setAdapter(evaluateTeacherAdapter);
				evaluation_name.setText(evaluationStatementModel.getBagName());
				teacher_name.setText("学生：" + studentName);
				class_name.setText("班级:" + className);
				break;
			// Sent when a new term is confirmed while a list is shown: it blanks the header,
			// empties the list and drops the model, so the final-report button does nothing until
			// the new report arrives.
			case 4://重置过得
				evaluation_name.setText("");
				teacher_name.setText("");
				class_name.setText("");
				evaluationStatementModel.getEvaluateList().clear();
				evaluationStatementModel=null;
				if (evaluateTeacherAdapter!=null) {
					evaluateTeacherAdapter.notifyDataSetChanged();
					evaluateTeacherAdapter=null;
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 选择学期
	 */
	private void showPopupWindow() {
		classstr3 = "";
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.popupwindow_term_choose, null); // 自己定义的XML布局文件
		popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// PopupWindow needs a background drawable before outside touches will dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(ivBack, Gravity.CENTER, 0, 0);
		WheelView wv1 = (WheelView) popupView.findViewById(R.id.wheel_class1);
		TextView txt_dialogtitle = (TextView) popupView.findViewById(R.id.txt_dialogtitle);
		TextView txt_ok = (TextView) popupView.findViewById(R.id.txt_ok);
		TextView txt_no = (TextView) popupView.findViewById(R.id.txt_no);
		txt_dialogtitle.setText("学期");
		wv1.setOffset(1);
		wv1.setItems(classstr3s);
		// Preselects the wheel at the term already shown in the label; with no match the wheel
		// keeps its default position.
		for (int i = 0; i < classstr3s.size(); i++) {
			if ((selete_txt.getText().toString()).equals(classstr3s.get(i))) {
				wv1.setSeletion(i);
			}
		}
		wv1.setOnWheelViewListener(new OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				classstr3 = item;
			}
		});
		// 确定
		txt_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// If the wheel was not moved, fall back to the state-1 term; for example, with
				// terms A (state 0) and B (state 1), pressing OK without scrolling selects B and
				// takes termId from B's id.
				if (classstr3.equals("")) {
					for (int i = 0; i < getTermListModels.size(); i++) {
						if (getTermListModels.get(i).getState() == 1) {
							classstr3 = getTermListModels.get(i).getTermName();
						}
					}
				}
				selete_txt.setText(classstr3);
				// Terms are matched by name, so if two terms share a name the last one's id is
				// used.
				for (int i = 0; i < getTermListModels.size(); i++) {
					if (classstr3.equals(getTermListModels.get(i).getTermName())) {
						termId = (Integer.valueOf(getTermListModels.get(i).getTermId()));
					}
				}
				// The next report request goes out with class 0, and the class comes back as
				// hclassId.
				classId = 0;
				if (evaluationStatementModel != null) {
					handler.sendEmptyMessage(4);

				}
				reportInfoListUsecase();
				popupWindow.dismiss();
			}
		});
		// 取消
		txt_no.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				popupWindow.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		// Without term names, a tap fetches them first; handling that list also requests the
		// report, so a second tap opens the picker.
		case R.id.term:
			if (classstr3s != null) {
				showPopupWindow();
			} else {
				getTermListUsecase();
			}
			break;
		}
	}
}
