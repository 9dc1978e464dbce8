/*
 * Shows a child's weekly performance feedback in two tabs, one for the teacher's comments (type 2)
 * and one for the parent's own (type 1), and lets the user pick the week from a wheel popup.
 * onCreate reads student and account values from shared preferences, then sends a week-list
 * request (requestId 0) and a comment-list request (requestId 1) through Network, with this
 * activity as listener. onSuccess parses each JSON reply into shared fields and posts a message to
 * handler, which fills the week names, rebuilds the list header, footer and adapter, or shows
 * errors. Every reload (tab switch, week pick, resume, retry) first removes the old header and
 * footer and clears the rows, then calls getCommentListUsecase with the current type and nwId.
 */
package com.ralderex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralderex.adapter.FeedbackAdapter;
import com.ralderex.dialog.CustomProgressDialog;
import com.ralderex.model.FeedbackModel;
import com.ralderex.model.GetNwModel;
import com.ralderex.url.Network;
import com.ralderex.url.UseCaseListener;
import com.ralderex.utils.ConnectivityManagerUtil;
import com.ralderex.utils.ToastUtil;
import com.ralderex.view.WheelView;
import com.ralderex.zhiyuusecase.GetCommentListUsecase;
import com.ralderex.zhiyuusecase.GetMainParentUsecase;
import com.ralderex.zhiyuusecase.GetNwListUsecase;
import com.renletor.kidwatchparents.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 老师反馈/自己反馈
 */
public class FeedbacktowActivity extends Activity implements View.OnClickListener,
		UseCaseListener {

	private TextView txtTitle;
	private ImageView ivBack;
	private RelativeLayout relative_teacher;
	private RelativeLayout relative_me;
	private TextView txt_teacher;
	private TextView txt_me;
	private TextView txt_baby_attendancesituation;
	private TextView txt_babyweek;
	private TextView txt_babyweek1;
	private ListView lv_feedback;
	private TextView tvTab_teacher;
	private TextView tvTab_me;
	private TextView txt_week_date;
	/**
	 * Shared by both week pickers; each opening replaces it with a new popup.
	 */
	private PopupWindow popupWindow;
	/**
	 * Retry popup shown after a comment-list failure.
	 */
	private PopupWindow popupWindow1;
	private FeedbackModel feedbackModel;
	/**
	 * Rows of the last comment-list reply; replaced on each parse and cleared before each reload.
	 */
	private ArrayList<FeedbackModel.commentList> feedbackModels;
	private FeedbackAdapter feedbackAdapter;

	/**
	 * True until the first onResume, so the resume that follows onCreate does not send a second
	 * comment request.
	 */
	private boolean first = true;
	private String username;
	private int studentId;
	private Network network;
	private boolean isNet;
	private CustomProgressDialog customProgressDialog;
	private GetCommentListUsecase getCommentListUsecase;
	private GetNwListUsecase getNwListUsecase;
	/**
	 * 2 selects the teacher tab and 1 the own tab; sent with the request and handed to the
	 * adapter.
	 */
	private int type;
	/**
	 * Week id and name pairs, used to map a picked name back to its nwId.
	 */
	private ArrayList<GetNwModel> getNwModels;
	private String parentName;
	private GetMainParentUsecase getMainParentUsecase;
	private String parentCode;
	/**
	 * Week names in the same order as getNwModels; stays null until a non-empty week list arrives,
	 * which onClick uses to choose between opening the picker and asking again.
	 */
	private ArrayList<String> nwlLists;
	/**
	 * Picked week name; "" means the wheel has not been moved since the popup opened.
	 */
	private String babyweek;
	private String babyweek2;
	/**
	 * Last error text, stored by onFailed before it posts a message so the handler can show it.
	 */
	private String failed;
	/**
	 * Week sent with the comment request; keeps its default 0 until a picked name matches a week.
	 */
	private int nwId;
	/**
	 * Footer from the last successful load; non-null means it is attached and must be removed
	 * before the next load.
	 */
	private View view;

	/**
	 * Read from preferences with default 0; only 1 shows lv_feedbacks on the own tab.
	 */
	private int mainAccount;
	/**
	 * Header from the last successful load, removed before each reload like the footer.
	 */
	private View view1;

	/**
	 * A Handler built with no Looper runs on the thread that created the activity: 0 fills week
	 * names, 1 rebuilds the list, 2 and 3 show the error (3 also offers a retry), 4 only closes
	 * the progress dialog.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Same index order as getNwModels, so a wheel position and a model index refer to
				// the same week.
				nwlLists = new ArrayList<String>();
				for (int i = 0; i < getNwModels.size(); i++) {
					String nwName = getNwModels.get(i).getNwName();
					nwlLists.add(nwName);
				}
				break;

			case 1:
				// Message 1 is only posted when the reply had at least one row, so get(0) below
				// has a row to read.
				customProgressDialog.dismiss();
				view = getLayoutInflater().inflate(R.layout.feedback_foot, null);
				TextView txt_baby_feedback2 = (TextView) view
						.findViewById(R.id.txt_baby_feedback2);
				ImageView txt_baby_feedback6 = (ImageView) view
						.findViewById(R.id.txt_baby_feedback6);// 上升或下降图标
				TextView txt_baby_feedback5 = (TextView) view
						.findViewById(R.id.txt_baby_feedback5);// 升降数值
				LinearLayout lv_feedbacks = (LinearLayout) view
						.findViewById(R.id.lv_feedbacks);
				TextView txt_feedback = (TextView) view
						.findViewById(R.id.txt_feedback);
				TextView txt_1 = (TextView) view.findViewById(R.id.txt_1);

				txt_feedback.setOnClickListener(FeedbacktowActivity.this);
				txt_baby_feedback2.setText(feedbackModel.getSunnum() + "");

				// 任意一天没有评价时不显示升降
				if (feedbackModels.get(0).getCommentMonday()
						.equals("-1")
						|| feedbackModels.get(0)
								.getCommentTuesday().equals("-1")
						|| feedbackModels.get(0)
								.getCommentWednesday().equals("-1")
						|| feedbackModels.get(0)
								.getCommentThursday().equals("-1")
						|| feedbackModels.get(0)
								.getCommentFriday().equals("-1")) {
					txt_baby_feedback6.setVisibility(View.GONE);
					txt_baby_feedback5.setVisibility(View.GONE);
				} else {
					// The sign of upordown picks the icon: -2 shows the down icon and "-2", 3
					// shows the up icon and "3", and 0 hides only the icon while the text still
					// shows "0".
					if (feedbackModel.getUpordown() < 0) {
						// setBackground exists from API 16; older devices use
						// setBackgroundDrawable.
						if (Build.VERSION.SDK_INT >= 16) {
							txt_baby_feedback6.setBackground(getResources()
									.getDrawable(
											R.drawable.img_performance_down));
						} else {
							txt_baby_feedback6.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.img_performance_down));
						}
					} else if (feedbackModel.getUpordown() > 0) {
						if (Build.VERSION.SDK_INT >= 16) {
							txt_baby_feedback6.setBackground(getResources()
									.getDrawable(
											R.drawable.img_performance_up));
						} else {
							txt_baby_feedback6.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.img_performance_up));
						}
					} else if (feedbackModel.getUpordown() == 0) {
						txt_baby_feedback6.setVisibility(View.GONE);
					}
					// 升降数值
					txt_baby_feedback5.setText(feedbackModel.getUpordown() + "");

				}
				// A new footer is added on every load, which is why every reload path removes the
				// previous one first; otherwise footers would pile up.
				lv_feedback.addFooterView(view);

				view1 = getLayoutInflater().inflate(R.layout.feedback_head,
						null);

				// Display width in pixels decides the header column widths below.
				WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
				// 获取屏幕宽度
				int width = wm.getDefaultDisplay().getWidth();
				// 获取屏幕高度
				@SuppressWarnings("unused")
				int height = wm.getDefaultDisplay().getHeight();

				// Only narrow or very wide screens get fixed pixel widths: 480 gives 78 per day
				// column, 1440 gives 240, and anything from 500 to 1400 keeps the layout's own
				// widths.
				if(width<500){
					setwidth(78,view1);
				}else if(width>1400){
					setwidth(240,view1);
				}
				
				lv_feedback.addHeaderView(view1);

				// The adapter is created once; later loads reuse it with new data and
				// notifyDataSetChanged.
				if (feedbackAdapter == null) {
					feedbackAdapter = new FeedbackAdapter();
					feedbackAdapter.setContent(FeedbacktowActivity.this);
					feedbackAdapter.setData(feedbackModels);
					feedbackAdapter.setnwId(feedbackModel.getNwId());
					feedbackAdapter.settype(type);
					feedbackAdapter.setweek(feedbackModel.getNw());
					// Teacher tab shows its week label and txt_1 and hides lv_feedbacks; own tab
					// hides txt_1 and shows lv_feedbacks only for a main account.
					if (type == 2) {
						feedbackAdapter.setIsme("2");
						txt_babyweek.setText(feedbackModel.getNw());
						lv_feedbacks.setVisibility(View.GONE);
						txt_1.setVisibility(View.VISIBLE);
					} else if (type == 1) {
						feedbackAdapter.setIsme("1");
						feedbackAdapter.setmainAccount(mainAccount);
						txt_babyweek1.setText(feedbackModel.getNw());
						txt_1.setVisibility(View.GONE);
						if (mainAccount == 1) {
							lv_feedbacks.setVisibility(View.VISIBLE);
						} else {
							lv_feedbacks.setVisibility(View.GONE);
						}
					}
					lv_feedback.setAdapter(feedbackAdapter);
					txt_week_date.setText("本周日期: "
							+ feedbackModel.getBegindate() + "~"
							+ feedbackModel.getEnddate());

				} else {
					if (type == 2) {
						feedbackAdapter.setIsme("2");
						txt_babyweek.setText(feedbackModel.getNw());
						lv_feedbacks.setVisibility(View.GONE);
						txt_1.setVisibility(View.VISIBLE);
					} else if (type == 1) {
						feedbackAdapter.setIsme("1");
						feedbackAdapter.setmainAccount(mainAccount);
						txt_babyweek1.setText(feedbackModel.getNw());
						txt_1.setVisibility(View.GONE);
						if (mainAccount == 1) {
							lv_feedbacks.setVisibility(View.VISIBLE);
						} else {
							lv_feedbacks.setVisibility(View.GONE);
						}
					}
					// Same setters as the creation branch, followed by a refresh of the existing
					// adapter.
					feedbackAdapter.setData(feedbackModels);
					feedbackAdapter.setnwId(feedbackModel.getNwId());
					feedbackAdapter.settype(type);
					feedbackAdapter.setweek(feedbackModel.getNw());
					feedbackAdapter.notifyDataSetChanged();
					txt_week_date.setText("本周日期: "
							+ feedbackModel.getBegindate() + "~"
							+ feedbackModel.getEnddate());
				}
				break;
			case 2:
				customProgressDialog.dismiss();
				// Failure of any request other than the comment list: only a toast.
				ToastUtil.show(FeedbacktowActivity.this, failed);
				break;
			case 3:
				customProgressDialog.dismiss();
				ToastUtil.show(FeedbacktowActivity.this, failed);
				// Comment-list failure: toast, then a popup whose button retries the request.
				showPopuwindows();
				break;
			case 4:
				// Empty comment list: nothing to draw, so only the dialog is closed.
				customProgressDialog.dismiss();
				break;

			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedbacktow);
		network = new Network();
		// Connectivity is checked here and again before every comment-list request.
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		customProgressDialog = new CustomProgressDialog(this, "",
				R.anim.anim_dialog);
		// The first comment request is for the teacher tab.
		type = 2;
		// Missing preferences fall back to "" and 0; the student name is used in the heading.
		username = this.getSharedPreferences("student", Context.MODE_PRIVATE)
				.getString("studentName", "");
		parentName = this.getSharedPreferences("key", Context.MODE_PRIVATE)
				.getString("parentName", "");
		studentId = this.getSharedPreferences("studentId", Context.MODE_PRIVATE)
				.getInt("studentId", 0);
		mainAccount = this.getSharedPreferences("mainAccount",
				Context.MODE_PRIVATE).getInt("mainAccount", 0);
		// Views must exist before any reply is handled, since the handler writes into them.
		initView();

		// The first comment request goes out with nwId still at its default 0, before any week is
		// picked.
		getNwListUsecase();
		getCommentListUsecase();
	}

	/**
	 * Sends the week-list request; its reply arrives in onSuccess under requestId 0.
	 */
	private void getNwListUsecase() {
		getNwListUsecase = new GetNwListUsecase(this);
		getNwListUsecase.setRequestId(0);
		network.send(getNwListUsecase, 1);
		getNwListUsecase.addListener(this);
	}

	/**
	 * Only path for comment-list requests; the progress dialog shown here is closed by messages 1,
	 * 3 or 4, and when offline nothing is sent and no dialog is opened.
	 */
	private void getCommentListUsecase() {
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		if (isNet) {
			customProgressDialog.show();
			getCommentListUsecase = new GetCommentListUsecase(
					FeedbacktowActivity.this, nwId, studentId, type);
			getCommentListUsecase.setRequestId(1);
			network.send(getCommentListUsecase, 1);
			getCommentListUsecase.addListener(this);
		} else {
			ToastUtil.show(FeedbacktowActivity.this, "当前网络连接失败，请检查网络");
		}
	}

	private void initView() {
		txtTitle = (TextView) findViewById(R.id.tvBarTitle);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		relative_teacher = (RelativeLayout) findViewById(R.id.relative_teacher);
		relative_me = (RelativeLayout) findViewById(R.id.relative_me);
		txt_teacher = (TextView) findViewById(R.id.txt_teacher);
		tvTab_teacher = (TextView) findViewById(R.id.tvTab_teacher);
		txt_me = (TextView) findViewById(R.id.txt_me);
		tvTab_me = (TextView) findViewById(R.id.tvTab_me);
		txt_baby_attendancesituation = (TextView) findViewById(R.id.txt_baby_attendancesituation);
		txt_babyweek = (TextView) findViewById(R.id.txt_babyweek);
		txt_babyweek1 = (TextView) findViewById(R.id.txt_babyweek1);
		lv_feedback = (ListView) findViewById(R.id.lv_feedback);
		txt_week_date = (TextView) findViewById(R.id.txt_week_date);

		txtTitle.setText("表现反馈");
		// Heading built from the student name read in onCreate.
		txt_baby_attendancesituation.setText(username + " 的表现情况：");
		ivBack.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(this);
		relative_teacher.setOnClickListener(this);
		relative_me.setOnClickListener(this);
		txt_babyweek.setOnClickListener(this);
		txt_babyweek1.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Skipped on the first resume, because onCreate already sent the request.
		if (first) {
		} else {
			// Remove the old header and footer and clear the rows so message 1 can attach fresh
			// ones.
			if (view1 != null) {
				feedbackModels.clear();
				lv_feedback.removeHeaderView(view1);
			}
			if (view != null) {
				feedbackModels.clear();
				lv_feedback.removeFooterView(view);
			}
			getCommentListUsecase();
		}
		first = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_babyweek:// 选择第几周老师
			// Without week names the picker would be empty, so the week list is requested again; a
			// later tap opens the picker once names exist.
			if (nwlLists != null) {
				showPopuwindow();
			} else {
				getNwListUsecase();
			}

			break;
		case R.id.txt_babyweek1:// 选择第几周我自己
			if (nwlLists != null) {
				showPopuwindow2();
			} else {
				getNwListUsecase();
			}

			break;
		case R.id.ivBack:
			finish();
			break;
		// Teacher tab: recolor the tabs, show the teacher week label, set type 2 and reload.
		case R.id.relative_teacher:// 老师
			txt_teacher.setTextColor(getResources().getColor(
					R.color.green_color));
			txt_me.setTextColor(getResources().getColor(R.color.gray_color));
			tvTab_teacher.setVisibility(View.VISIBLE);
			tvTab_me.setVisibility(View.GONE);
			txt_babyweek.setVisibility(View.VISIBLE);
			txt_babyweek1.setVisibility(View.GONE);
			type = 2;
			if (view1 != null) {
				feedbackModels.clear();
				lv_feedback.removeHeaderView(view1);
			}
			if (view != null) {
				feedbackModels.clear();
				lv_feedback.removeFooterView(view);
			}
			getCommentListUsecase();

			break;
		// Own tab: the same steps with type 1 and the own week label.
		case R.id.relative_me:// 自己
			txt_teacher.setTextColor(getResources().getColor(R.color.gray_color));
			txt_me.setTextColor(getResources().getColor(R.color.green_color));
			tvTab_teacher.setVisibility(View.GONE);
			tvTab_me.setVisibility(View.VISIBLE);
			txt_babyweek.setVisibility(View.GONE);
			txt_babyweek1.setVisibility(View.VISIBLE);
			type = 1;
			if (view1 != null) {
				feedbackModels.clear();
				lv_feedback.removeHeaderView(view1);
			}
			if (view != null) {
				feedbackModels.clear();
				lv_feedback.removeFooterView(view);
			}
			getCommentListUsecase();

			break;
		// Opens FeedbackActivity with isme "3"; returning here runs onResume, which reloads the
		// list.
		case R.id.txt_feedback:
			Intent intent = new Intent(FeedbacktowActivity.this,
					FeedbackActivity.class);
			intent.putExtra("isme", "3");
			startActivity(intent);
			break;
		}
	}

	/**
	 * 老——选择第几周
	 */
	private void showPopuwindow() {
		// Reset on each opening so a confirm without scrolling can be detected.
		babyweek = "";
		// 利用layoutInflater获得View
		LayoutInflater layoutInflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.popuppwindow_dialog,
				null);

		popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// 设置允许在外点击消失
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);

		// 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(txt_babyweek, Gravity.CENTER, 0, 0);

		final WheelView wv1 = (WheelView) popupView
				.findViewById(R.id.wheel_class1);
		TextView txt_dialogtitle = (TextView) popupView
				.findViewById(R.id.txt_dialogtitle);
		TextView txt_ok = (TextView) popupView.findViewById(R.id.txt_ok);
		TextView txt_no = (TextView) popupView.findViewById(R.id.txt_no);
		txt_dialogtitle.setText("第几周");

		wv1.setOffset(2);
		wv1.setItems(nwlLists);

		// 让滚轮默认选中当前周
		if (feedbackModel != null) {
			for (int j = 0; j < nwlLists.size(); j++) {
				if (feedbackModel.getNw().equals(nwlLists.get(j))) {
					wv1.setSeletion(j);
				}
			}
		}

		wv1.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			public void onSelected(int selectedIndex, String item) {
				Log.d("====WheelView======", "[Dialog]selectedIndex: "
						+ selectedIndex + ", item: " + item);
				babyweek = item;
			}
		});
		txt_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An unmoved wheel falls back to the shown week; the name is then mapped to its
				// nwId, and if no week matches, nwId keeps its previous value.
				if (babyweek.equals("") && feedbackModel != null) {
					babyweek = feedbackModel.getNw();
				}
				for (int i = 0; i < getNwModels.size(); i++) {
					if (babyweek.equals(getNwModels.get(i).getNwName())) {
						nwId = getNwModels.get(i).getNwId();
					}
				}
				// Clear the old header, footer and rows before asking for the chosen week.
				if (view1 != null) {
					feedbackModels.clear();
					lv_feedback.removeHeaderView(view1);
				}
				if (view != null) {
					feedbackModels.clear();
					lv_feedback.removeFooterView(view);
				}

				getCommentListUsecase();
				popupWindow.dismiss();
			}
		});

		txt_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * 自己——选择第几周
	 */
	private void showPopuwindow2() {
		// Same flow as showPopuwindow for the own tab, keeping its pick in babyweek2.
		babyweek2 = "";
		// 利用layoutInflater获得View
		LayoutInflater layoutInflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.popuppwindow_dialog,
				null);

		popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// 设置允许在外点击消失
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);

		// 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(txt_babyweek, Gravity.CENTER, 0, 0);

		final WheelView wv1 = (WheelView) popupView
				.findViewById(R.id.wheel_class1);
		TextView txt_dialogtitle = (TextView) popupView
				.findViewById(R.id.txt_dialogtitle);
		TextView txt_ok = (TextView) popupView.findViewById(R.id.txt_ok);
		TextView txt_no = (TextView) popupView.findViewById(R.id.txt_no);
		txt_dialogtitle.setText("第几周");

		wv1.setOffset(2);
		wv1.setItems(nwlLists);
		// 让滚轮默认选中当前周
		if (feedbackModel != null) {
			for (int j = 0; j < nwlLists.size(); j++) {
				if (feedbackModel.getNw().equals(nwlLists.get(j))) {
					wv1.setSeletion(j);
				}
			}
		}

		wv1.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			public void onSelected(int selectedIndex, String item) {
				Log.d("====WheelView======", "[Dialog]selectedIndex: "
						+ selectedIndex + ", item: " + item);
				babyweek2 = item;
			}
		});
		txt_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unmoved wheel falls back to the shown week before the name is mapped to nwId.
				if (babyweek2.equals("") && feedbackModel != null) {
					babyweek2 = feedbackModel.getNw();
				}
				for (int i = 0; i < getNwModels.size(); i++) {
					if (babyweek2.equals(getNwModels.get(i).getNwName())) {
						nwId = getNwModels.get(i).getNwId();
					}
				}

				// Clear the old header, footer and rows before asking for the chosen week.
				if (view1 != null) {
					feedbackModels.clear();
					lv_feedback.removeHeaderView(view1);
				}
				if (view != null) {
					feedbackModels.clear();
					lv_feedback.removeFooterView(view);
				}
				getCommentListUsecase();
				popupWindow.dismiss();
			}
		});

		txt_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * Every reply is read from its "data" object and requestId picks the branch; a JSONException
	 * is passed to onFailed, so a badly formed comment list also gets the retry popup.
	 */
	@Override
	public void onSuccess(String success, int requestId) {
		try {
			JSONObject jsonObject = new JSONObject(success)
					.getJSONObject("data");
			if (requestId == 0) {// 周列表
				JSONArray nwArray = jsonObject.getJSONArray("nwList");
				getNwModels = new ArrayList<GetNwModel>();
				for (int i = 0; i < nwArray.length(); i++) {
					JSONObject getNwModelObj = nwArray.getJSONObject(i);
					GetNwModel getNwModel = new GetNwModel();
					getNwModel.setNwId(getNwModelObj.getInt("nwId"));
					getNwModel.setNwName(getNwModelObj.getString("nwName"));
					getNwModels.add(getNwModel);
				}
				// Message 0 is posted only for a non-empty list, so nwlLists stays null otherwise.
				if (getNwModels.size() > 0) {
					handler.sendEmptyMessage(0);
				}
			} else if (requestId == 1) {// 评论列表
				// Replaces the field read by the handler and the week pickers.
				feedbackModel = new FeedbackModel();
				JSONArray commentListArray = jsonObject
						.getJSONArray("commentList");
				feedbackModels = new ArrayList<FeedbackModel.commentList>();
				for (int i = 0; i < commentListArray.length(); i++) {
					JSONObject commentListObj = commentListArray.getJSONObject(i);
					// This local shadows the field inside the loop, so these setters fill one row;
					// after the loop the name refers to the field again.
					FeedbackModel.commentList feedbackModel = new FeedbackModel.commentList();
					feedbackModel.setCommentFriday(commentListObj
							.getString("commentFriday"));
					feedbackModel.setCommentMonday(commentListObj
							.getString("commentMonday"));
					feedbackModel.setCommentThursday(commentListObj
							.getString("commentThursday"));
					feedbackModel.setCommentTuesday(commentListObj
							.getString("commentTuesday"));
					feedbackModel.setCommentType(commentListObj
							.getInt("commentType"));
					feedbackModel.setCommentTypeName(commentListObj
							.getString("commentTypeName"));
					feedbackModel.setCommentWednesday(commentListObj
							.getString("commentWednesday"));
					feedbackModels.add(feedbackModel);
				}
				feedbackModel.setCommentLists(feedbackModels);
				// These keys are read after the rows. If any is missing, JSONException stops
				// parsing and is reported through onFailed.
				feedbackModel.setSunnum(jsonObject.getInt("sunnum"));
				feedbackModel.setUpordown(jsonObject.getInt("upordown"));
				feedbackModel.setNw(jsonObject.getString("nw"));
				feedbackModel.setBegindate(jsonObject.getString("beginDate"));
				feedbackModel.setEnddate(jsonObject.getString("endDate"));
				feedbackModel.setNwId(jsonObject.getInt("nwId"));

				// An empty commentList only closes the progress dialog, so the list view is not
				// rebuilt for it.
				if (feedbackModels.size() > 0) {
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(4);
				}

			} else if (requestId == 2) {
				// requestId 2 only stores the parent code.
				parentCode = jsonObject.getString("parentCode");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			onFailed("数据解析失败", requestId);
		}
	}

	/**
	 * Stores the message first, then routes comment-list failures to message 3 (retry popup) and
	 * all others to message 2.
	 */
	@Override
	public void onFailed(String failed, int requestId) {
		this.failed = failed;
		if (requestId == 1) {
			handler.sendEmptyMessage(3);
		} else {
			handler.sendEmptyMessage(2);
		}
	}

	/**
	 * Gives the five weekday header cells the same pixel width; each cell's layout params are cast
	 * to LinearLayout.LayoutParams, so a cell under another parent type would throw
	 * ClassCastException.
	 */
	public void setwidth(int width,View view1) {
		TextView txt_course_monday = (TextView) view1
				.findViewById(R.id.txt_course_monday);// 星期一
		TextView txt_course_tuesday = (TextView) view1
				.findViewById(R.id.txt_course_tuesday);// 星期二
		TextView txt_course_wednesday = (TextView) view1
				.findViewById(R.id.txt_course_wednesday);// 星期三
		TextView txt_course_thursday = (TextView) view1
				.findViewById(R.id.txt_course_thursday);// 星期四
		TextView txt_course_friday = (TextView) view1
				.findViewById(R.id.txt_course_friday);// 星期五
				// 星期一
				LayoutParams layoutParams1 = (LayoutParams) txt_course_monday
						.getLayoutParams();
				layoutParams1.width = width;
				txt_course_monday.setLayoutParams(layoutParams1);
				// 星期二
				LayoutParams layoutParams2 = (LayoutParams) txt_course_tuesday
						.getLayoutParams();
				layoutParams2.width = width;
				txt_course_tuesday.setLayoutParams(layoutParams2);
				// 星期三
				LayoutParams layoutParams3 = (LayoutParams) txt_course_wednesday
						.getLayoutParams();
				layoutParams3.width = width;
				txt_course_wednesday.setLayoutParams(layoutParams3);
				// 星期四
				LayoutParams layoutParams4 = (LayoutParams) txt_course_thursday
						.getLayoutParams();
				layoutParams4.width = width;
				txt_course_thursday.setLayoutParams(layoutParams4);
				// 星期五
				LayoutParams layoutParams5 = (LayoutParams) txt_course_friday
						.getLayoutParams();
				layoutParams5.width = width;
				txt_course_friday.setLayoutParams(layoutParams5);
				
	}
	
	/**
	 * Retry popup shown after a comment-list failure; each failure creates a new one in
	 * popupWindow1.
	 */
	private void showPopuwindows() {
		// 利用layoutInflater获得View
		LayoutInflater layoutInflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.popupwindow_http,
				null);

		popupWindow1 = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// 设置允许在外点击消失
		popupWindow1.setFocusable(true);
		popupWindow1.setOutsideTouchable(true);

		// 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
		popupWindow1.setBackgroundDrawable(new BitmapDrawable());
		popupWindow1.showAtLocation(txtTitle, Gravity.CENTER, 0, 0);

		TextView txt_ok = (TextView) popupView.findViewById(R.id.txt_ok);
		txt_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Close first, then retry; getCommentListUsecase checks connectivity again and may
				// show the offline toast instead.
				popupWindow1.dismiss();
				getCommentListUsecase();
			}
		});

	}
}
