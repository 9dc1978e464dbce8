/*
 * Shows one day's feedback about a student in one of three modes picked by the "isme" intent
 * extra: "2" shows teacher feedback read-only, "1" loads the parent's own feedback and lets it be
 * edited when mainAccount is 1, and "3" offers a blank form for new feedback. Category ratings
 * come from five RatingBars or from the list adapter and are kept in scoreStr1 to scoreStr5 until
 * a submit or update joins them into one comma string. Each request is sent through Network as a
 * use case tagged with a request id. The replies arrive in onSuccess and onFailed, which parse
 * them and post message codes to a Handler created with the activity. The Handler then fills
 * views, shows toasts, finishes the screen or opens a retry popup.
 */
package com.ralderex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralderex.adapter.GetCommentAdapter;
import com.ralderex.adapter.GetCommentAdapter.OnSelectedListeners;
import com.ralderex.dialog.CustomProgressDialog;
import com.ralderex.model.GetCommentModel;
import com.ralderex.model.GetCommentModel.CommentList;
import com.ralderex.url.Network;
import com.ralderex.url.UseCaseListener;
import com.ralderex.utils.ConnectivityManagerUtil;
import com.ralderex.utils.ToastUtil;
import com.ralderex.view.NoScrollListView;
import com.ralderex.zhiyuusecase.GetCommentInfoUsecase;
import com.ralderex.zhiyuusecase.SaveCommentInfoUsecase;
import com.ralderex.zhiyuusecase.UpdateCommentInfoUsecase;
import com.renletor.kidwatchparents.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the back, submit and update views, and as the listener that
 * receives the results of the load, save and update requests.
 */
public class FeedbackActivity extends Activity implements OnClickListener,
		UseCaseListener {

	private TextView txtTitle;
	private ImageView ivBack;
	/**
	 * Mode 2 puts the shared adapter on lv_teacher and mode 1 puts it on lv_newfeedback.
	 */
	private NoScrollListView lv_teacher, lv_newfeedback;
	private GetCommentAdapter getCommentAdapter;
	/**
	 * Exactly one of these is made visible per mode: lt_teacher for mode 2, lt_newfeedback for
	 * mode 1 and lt_me for mode 3.
	 */
	private ScrollView lt_teacher, lt_me, lt_newfeedback;
	// 数据 nwId--反馈Id isme--界面标识(2:老师反馈详情;1:我的反馈详情;3:新反馈)
	private int nwId, type, week, studentId;
	/**
	 * txt_likes1 to txt_likes5 show the label for the rating on rb_1 to rb_5. tv_etnum and
	 * tv_etnum1 show the character counts of the two input boxes.
	 */
	private TextView txt_date0, txt_date1, txt_week1, txt_likes1, txt_day1,
			txt_teachercontent, txt_banyname, txt_baby_feedback5,
			txt_baby_feedback8, txt_date2, txt_week2,
			txt_day2, txt_likes2, txt_likes3, txt_likes4, txt_likes5,
			txt_day3, txt_day5, txt_mesubmits, txt_meupdate, tv_etnum,
			tv_etnum1;
	private ImageView txt_baby_feedback6, txt_baby_feedback7;
	/**
	 * scoreStr is the comma-joined score string sent by save or update. isme holds the mode
	 * string, and nwname is appended to the week label.
	 */
	private String scoreStr, isme, nwname;
	private RatingBar rb_1, rb_2, rb_3, rb_4, rb_5;
	/**
	 * Each holds a whole-number rating from 0 to 5. A category the parent never touches stays 0
	 * and is sent as 0.
	 */
	private int scoreStr1, scoreStr2, scoreStr3, scoreStr4, scoreStr5;
	private EditText edt_mecontent, txt_teachercontent1;

	private Network network;
	private boolean isNet;
	/**
	 * Each of these is replaced by a new instance on every request of its kind.
	 */
	private GetCommentInfoUsecase getCommentUsecase;
	private SaveCommentInfoUsecase saveCommentUsecase;
	private UpdateCommentInfoUsecase updateCommentUsecase;
	private CustomProgressDialog customProgressDialog;
	/**
	 * Built from a successful load reply and read by handler case 0 to fill the content, date and
	 * star-change views.
	 */
	private GetCommentModel getCommentModel;
	/**
	 * content holds the text of the latest submit or update. parentName comes from the "key"
	 * preferences and is sent with save and update.
	 */
	private String content, parentName;
	/**
	 * Read from the intent only in mode 1. A value of 1 makes the feedback editable once it has
	 * loaded.
	 */
	private int mainAccount;
	private String username;
	/**
	 * Kept in a field so the popup's OK listener can dismiss it.
	 */
	private PopupWindow popupWindow;
	/**
	 * Message from the most recent onFailed call. It is written before the handler message is
	 * posted, so cases 1 and 4 read the current text.
	 */
	private String failed;
	/**
	 * Rebuilt by each load reply. The same list is given to the adapter, changed by the adapter's
	 * rating callback and read by the update click.
	 */
	private ArrayList<CommentList> commentLists;

	/**
	 * Reads the mode and stored values first, because initView uses isme at once and may start a
	 * load that needs studentId and parentName.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		// The intent must carry this extra, because initView calls equals on it.
		isme = getIntent().getStringExtra("isme");
		SharedPreferences username1 = getSharedPreferences("student",
				Context.MODE_PRIVATE);
		username = username1.getString("studentName", "");
		network = new Network();
		// Connectivity is read here and again before every later request, including a retry from
		// the popup.
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		customProgressDialog = new CustomProgressDialog(this, "",
				R.anim.anim_dialog);
		SharedPreferences getParentName = getSharedPreferences("key",
				MODE_PRIVATE);
		parentName = getParentName.getString("parentName", "");
		SharedPreferences getStudentId = getSharedPreferences("studentId",
				MODE_PRIVATE);
		// Falls back to 0 when no student id has been stored.
		studentId = getStudentId.getInt("studentId", 0);
		initView();
	}

	// 获取评论数据
	private void getCommentUsecase() {
		// Offline, the only result is a toast: no dialog is shown and no request is sent.
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		if (isNet) {
			customProgressDialog.show();
			getCommentUsecase = new GetCommentInfoUsecase(FeedbackActivity.this, nwId,
					studentId, type, week);
			// Request id 0 makes onSuccess parse the list and post case 0. On failure, onFailed
			// posts case 4, which opens the retry popup.
			getCommentUsecase.setRequestId(0);
			network.send(getCommentUsecase, 1);
			getCommentUsecase.addListener(this);
		} else {
			ToastUtil.show(FeedbackActivity.this, "当前网络连接失败，请检查网络");
		}
	}

	// 保存评论数据
	private void saveCommentUsecase() {
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		if (isNet) {
			customProgressDialog.show();
			saveCommentUsecase = new SaveCommentInfoUsecase(FeedbackActivity.this, content, parentName, scoreStr, studentId);
			// Request id 1: success posts case 2, which toasts and closes the screen. Failure
			// posts case 1, a plain toast.
			saveCommentUsecase.setRequestId(1);
			network.send(saveCommentUsecase, 1);
			saveCommentUsecase.addListener(this);
		} else {
			ToastUtil.show(FeedbackActivity.this, "当前网络连接失败，请检查网络");
		}
	}

	// 更新评论数据
	private void updateCommentUsecase(int nwId, int week, String content, String score) {
		// The parameters shadow the fields of the same name. The only caller passes the fields
		// nwId and week loaded from the intent.
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		if (isNet) {
			customProgressDialog.show();
			updateCommentUsecase = new UpdateCommentInfoUsecase(FeedbackActivity.this, content, nwId, parentName,
					score, studentId, week);
			// Request id 2: success posts case 3 and failure posts case 1.
			updateCommentUsecase.setRequestId(2);
			network.send(updateCommentUsecase, 1);
			updateCommentUsecase.addListener(this);
		} else {
			ToastUtil.show(FeedbackActivity.this, "当前网络连接失败，请检查网络");
		}
	}

	/**
	 * Binds the views, sets up the layout for the current mode, and in modes 1 and 2 starts the
	 * load. After that it wires the listeners, counters and adapter callback, which are the same
	 * in every mode.
	 */
	private void initView() {
		txtTitle = (TextView) findViewById(R.id.tvBarTitle);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		lv_teacher = (NoScrollListView) findViewById(R.id.lv_teacher);
		lv_newfeedback = (NoScrollListView) findViewById(R.id.lv_newfeedback);
		txt_date0 = (TextView) findViewById(R.id.txt_date0);// 新反馈日期
		txt_date1 = (TextView) findViewById(R.id.txt_date1);// 老师反馈日期
		txt_week1 = (TextView) findViewById(R.id.txt_week1);// 老师反馈周数
		txt_day1 = (TextView) findViewById(R.id.txt_day1);// 老师反馈星期几
		txt_date2 = (TextView) findViewById(R.id.txt_date2);// 我的反馈日期
		txt_week2 = (TextView) findViewById(R.id.txt_week2);// 我的反馈周数
		txt_day2 = (TextView) findViewById(R.id.txt_day2);// 我的反馈星期几
		txt_day3 = (TextView) findViewById(R.id.txt_day3);
		txt_day5 = (TextView) findViewById(R.id.txt_day5);
		txt_baby_feedback6 = (ImageView) findViewById(R.id.txt_baby_feedback6);
		txt_baby_feedback5 = (TextView) findViewById(R.id.txt_baby_feedback5);
		txt_baby_feedback7 = (ImageView) findViewById(R.id.txt_baby_feedback7);
		txt_baby_feedback8 = (TextView) findViewById(R.id.txt_baby_feedback8);

		txt_likes1 = (TextView) findViewById(R.id.txt_likes1);
		txt_likes2 = (TextView) findViewById(R.id.txt_likes2);
		txt_likes3 = (TextView) findViewById(R.id.txt_likes3);
		txt_likes4 = (TextView) findViewById(R.id.txt_likes4);
		txt_likes5 = (TextView) findViewById(R.id.txt_likes5);

		txt_mesubmits = (TextView) findViewById(R.id.txt_mesubmits);// 评论提交按钮
		txt_banyname = (TextView) findViewById(R.id.txt_banyname);
		txt_teachercontent = (TextView) findViewById(R.id.txt_teachercontent);
		txt_teachercontent1 = (EditText) findViewById(R.id.txt_teachercontent1);
		lt_me = (ScrollView) findViewById(R.id.lt_me);
		lt_teacher = (ScrollView) findViewById(R.id.lt_teacher);
		lt_newfeedback = (ScrollView) findViewById(R.id.lt_newfeedback);
		edt_mecontent = (EditText) findViewById(R.id.edt_mecontent);// 新反馈输入框
		rb_1 = (RatingBar) findViewById(R.id.rb_1);
		rb_2 = (RatingBar) findViewById(R.id.rb_2);
		rb_3 = (RatingBar) findViewById(R.id.rb_3);
		rb_4 = (RatingBar) findViewById(R.id.rb_4);
		rb_5 = (RatingBar) findViewById(R.id.rb_5);
		tv_etnum = (TextView) findViewById(R.id.tv_edittextnum);
		tv_etnum1 = (TextView) findViewById(R.id.tv_edittextnum1);
		txt_meupdate = (TextView) findViewById(R.id.txt_meupdate);
		if (isme.equals("2")) {
			txtTitle.setText("老师反馈详情");
			lt_teacher.setVisibility(View.VISIBLE);
			lt_me.setVisibility(View.GONE);
			lt_newfeedback.setVisibility(View.GONE);
			// Identifies which feedback entry to load. Each missing extra defaults to 0.
			nwId = getIntent().getIntExtra("nwId", 0);
			type = getIntent().getIntExtra("type", 0);
			week = getIntent().getIntExtra("week", 0);
			nwname = getIntent().getStringExtra("nwname");
			txt_week1.setText("周数：" + nwname);
			// Values 1 to 5 map to Monday through Friday. For example, week 3 sets "星期：星期三". Any
			// other value leaves both labels as they are in the layout.
			if (week == 1) {
				txt_day1.setText("星期：星期一");
				txt_day5.setText("和上星期一比较，今天：");
			} else if (week == 2) {
				txt_day1.setText("星期：星期二");
				txt_day5.setText("和上星期二比较，今天：");
			} else if (week == 3) {
				txt_day1.setText("星期：星期三");
				txt_day5.setText("和上星期三比较，今天：");
			} else if (week == 4) {
				txt_day1.setText("星期：星期四");
				txt_day5.setText("和上星期四比较，今天：");
			} else if (week == 5) {
				txt_day1.setText("星期：星期五");
				txt_day5.setText("和上星期五比较，今天：");
			}
			getCommentUsecase();
		} else if (isme.equals("1")) {
			txtTitle.setText("我的反馈详情");
			lt_teacher.setVisibility(View.GONE);
			lt_me.setVisibility(View.GONE);
			lt_newfeedback.setVisibility(View.VISIBLE);
			nwId = getIntent().getIntExtra("nwId", 0);
			type = getIntent().getIntExtra("type", 0);
			week = getIntent().getIntExtra("week", 0);
			nwname = getIntent().getStringExtra("nwname");
			txt_week2.setText("周数：" + nwname);
			if (week == 1) {
				txt_day2.setText("星期：星期一");
				txt_day3.setText("和上星期一比较，今天：");
			} else if (week == 2) {
				txt_day2.setText("星期：星期二");
				txt_day3.setText("和上星期二比较，今天：");
			} else if (week == 3) {
				txt_day2.setText("星期：星期三");
				txt_day3.setText("和上星期三比较，今天：");
			} else if (week == 4) {
				txt_day2.setText("星期：星期四");
				txt_day3.setText("和上星期四比较，今天：");
			} else if (week == 5) {
				txt_day2.setText("星期：星期五");
				txt_day3.setText("和上星期五比较，今天：");
			}
			// getInt returns 0 when the key is absent, so the feedback is then shown read-only.
			mainAccount = this.getIntent().getExtras().getInt("mainAccount");
			getCommentUsecase();
		} else if (isme.equals("3")) {
			txtTitle.setText("新的反馈");
			lt_teacher.setVisibility(View.GONE);
			lt_me.setVisibility(View.VISIBLE);
			lt_newfeedback.setVisibility(View.GONE);
			// Mode 3 loads nothing. It only stamps today's date, formatted as yyyy-MM-dd in the
			// device's default time zone.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			txt_date0.setText("今天：" + sdf.format(new Date()));
		}
		ivBack.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(this);
		txt_mesubmits.setOnClickListener(this);
		txt_meupdate.setOnClickListener(this);
		// Each rating bar maps ratings 1 to 5 to a label and 0 to an empty label, then stores the
		// rating truncated to an int. A fractional rating such as 2.5 matches no branch and leaves
		// the previous label, but it is stored as 2.
		rb_1.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				if (rating == 0) {
					txt_likes1.setText("");
				} else if (rating == 1) {
					txt_likes1.setText("沉默是金");
				} else if (rating == 2) {
					txt_likes1.setText("只言片语");
				} else if (rating == 3) {
					txt_likes1.setText("有问有答");
				} else if (rating == 4) {
					txt_likes1.setText("能说会道");
				} else if (rating == 5) {
					txt_likes1.setText("口若悬河");
				}
				scoreStr1 = (int) rating;
			}
		});

		// Same pattern as rb_1, with its own labels, feeding scoreStr2. rb_3 to rb_5 below feed
		// scoreStr3 to scoreStr5 the same way.
		rb_2.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				if (rating == 0) {
					txt_likes2.setText("");
				} else if (rating == 1) {
					txt_likes2.setText("足不出户");
				} else if (rating == 2) {
					txt_likes2.setText("深居简出");
				} else if (rating == 3) {
					txt_likes2.setText("活力十足");
				} else if (rating == 4) {
					txt_likes2.setText("运动健将");
				} else if (rating == 5) {
					txt_likes2.setText("闻鸡起舞");
				}
				scoreStr2 = (int) rating;
			}
		});

		rb_3.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				if (rating == 0) {
					txt_likes3.setText("");
				} else if (rating == 1) {
					txt_likes3.setText("饭来张口");
				} else if (rating == 2) {
					txt_likes3.setText("勉为其难");
				} else if (rating == 3) {
					txt_likes3.setText("独立自主");
				} else if (rating == 4) {
					txt_likes3.setText("随叫随到");
				} else if (rating == 5) {
					txt_likes3.setText("积极主动");
				}
				scoreStr3 = (int) rating;
			}
		});

		rb_4.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				if (rating == 0) {
					txt_likes4.setText("");
				} else if (rating == 1) {
					txt_likes4.setText("游手好闲");
				} else if (rating == 2) {
					txt_likes4.setText("马马虎虎");
				} else if (rating == 3) {
					txt_likes4.setText("专心致志");
				} else if (rating == 4) {
					txt_likes4.setText("勤学好问");
				} else if (rating == 5) {
					txt_likes4.setText("废寝忘食");
				}
				scoreStr4 = (int) rating;
			}
		});

		rb_5.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				if (rating == 0) {
					txt_likes5.setText("");
				} else if (rating == 1) {
					txt_likes5.setText("阅读10分钟");
				} else if (rating == 2) {
					txt_likes5.setText("阅读20分钟");
				} else if (rating == 3) {
					txt_likes5.setText("阅读30分钟");
				} else if (rating == 4) {
					txt_likes5.setText("阅读40分钟");
				} else if (rating == 5) {
					txt_likes5.setText("亲子共读");
				}
				scoreStr5 = (int) rating;
			}
		});

		// Only shows the count against 200. For example, 37 characters shows "37/200". Nothing
		// here stops longer input.
		edt_mecontent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				int number = s.length();
				tv_etnum.setText(number + "/200");
			}
		});

		// Same counter for the mode-1 edit box, shown only when the feedback is editable.
		txt_teachercontent1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				int number = s.length();
				tv_etnum1.setText(number + "/200");
			}
		});

		// One adapter serves both lists. Its data and mode are set by handler case 0 once the load
		// succeeds.
		getCommentAdapter = new GetCommentAdapter();
		getCommentAdapter.setContent(this);
		// Called when a rating in the list changes. It writes the new rating into the item at
		// position, then re-reads the scores of items 0 to 4 into scoreStr1 to scoreStr5. For
		// example, position 2 with rating 4 sets item 2 to 4 and scoreStr3 to 4. Items past index
		// 4 change only in the list, and the update click still includes them. The callback relies
		// on commentLists having been loaded.
		getCommentAdapter
				.setOnSelectedListeners(new OnSelectedListeners() {

					@Override
					public void onSelectedListeners(int position, float rating) {
						// 评分位置
						for (int i = 0; i < commentLists.size(); i++) {
							if (i == position) {
								commentLists.get(position).setScore(
										(int) rating);
								if (i == 0) {
									scoreStr1 = commentLists.get(i).getScore();
								}
								if (i == 1) {
									scoreStr2 = commentLists.get(i).getScore();
								}
								if (i == 2) {
									scoreStr3 = commentLists.get(i).getScore();
								}
								if (i == 3) {
									scoreStr4 = commentLists.get(i).getScore();
								}
								if (i == 4) {
									scoreStr5 = commentLists.get(i).getScore();
								}
							} else {
								if (i == 0) {
									scoreStr1 = commentLists.get(i).getScore();
								}
								if (i == 1) {
									scoreStr2 = commentLists.get(i).getScore();
								}
								if (i == 2) {
									scoreStr3 = commentLists.get(i).getScore();
								}
								if (i == 3) {
									scoreStr4 = commentLists.get(i).getScore();
								}
								if (i == 4) {
									scoreStr5 = commentLists.get(i).getScore();
								}
							}
						}

					}
				});
	}

	/**
	 * Message codes: 0 load succeeded, 1 save or update failed, 2 save succeeded, 3 update
	 * succeeded, 4 load failed. Every case first dismisses the progress dialog.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only modes 2 and 1 are handled, since mode 3 never sends a load.
			case 0:
				customProgressDialog.dismiss();
				getCommentAdapter.setData(commentLists);
				if (isme.equals("2")) {
					getCommentAdapter.setIsme("2");// 设置适配器模式
					lv_teacher.setAdapter(getCommentAdapter);
					txt_banyname.setText("老师其他事件反馈:");
					txt_teachercontent.setText(getCommentModel
							.getContent());
					txt_date1.setText("日期："
							+ getCommentModel.getDate());
					// The sign of upordown picks the arrow image. For example, -2 shows the down
					// image with "-2 颗星" and 3 shows the up image with "3 颗星". Zero hides the
					// image and shows fixed text.
					if (getCommentModel.getUpordown() < 0) {
						// On API 16 and above setBackground is used; older versions fall back to
						// setBackgroundDrawable.
						if (Build.VERSION.SDK_INT >= 16) {
							txt_baby_feedback7.setBackground(getResources()
									.getDrawable(
											R.drawable.img_performance_down));
						} else {
							txt_baby_feedback7
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.img_performance_down));
						}
						txt_baby_feedback8.setText(getCommentModel
								.getUpordown() + " 颗星");
					} else if (getCommentModel
							.getUpordown() > 0) {
						if (Build.VERSION.SDK_INT >= 16) {
							txt_baby_feedback7.setBackground(getResources()
									.getDrawable(
											R.drawable.img_performance_up));
						} else {
							txt_baby_feedback7
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.img_performance_up));
						}
						txt_baby_feedback8.setText(getCommentModel
								.getUpordown() + " 颗星");
					} else if (getCommentModel.getUpordown() == 0) {
						txt_baby_feedback7.setVisibility(View.GONE);
						txt_baby_feedback8.setText("获得同样多的星星");
					}
				} else if (isme.equals("1")) {
					lv_newfeedback.setAdapter(getCommentAdapter);
					txt_teachercontent1.setText(getCommentModel
							.getContent());
					txt_date2.setText("日期："
							+ getCommentModel.getDate());
					// mainAccount 1 puts the adapter in mode "1" and shows the counter and update
					// button. Any other value puts the adapter in mode "2", sets input type
					// TYPE_NULL so the keyboard cannot edit the text, and hides both.
					if (mainAccount == 1) {
						getCommentAdapter.setIsme("1");// 设置适配器模式
						tv_etnum1.setVisibility(View.VISIBLE);
						txt_meupdate.setVisibility(View.VISIBLE);
					} else {
						getCommentAdapter.setIsme("2");// 设置适配器模式
						txt_teachercontent1.setInputType(EditorInfo.TYPE_NULL); // 不可编辑
						tv_etnum1.setVisibility(View.GONE);
						txt_meupdate.setVisibility(View.GONE);
					}
					// Same upordown handling as mode 2, applied to the mode-1 views.
					if (getCommentModel.getUpordown() < 0) {
						if (Build.VERSION.SDK_INT >= 16) {
							txt_baby_feedback6.setBackground(getResources()
									.getDrawable(
											R.drawable.img_performance_down));
						} else {
							txt_baby_feedback6
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.img_performance_down));
						}
						txt_baby_feedback5.setText(getCommentModel
								.getUpordown() + " 颗星");
					} else if (getCommentModel
							.getUpordown() > 0) {
						if (Build.VERSION.SDK_INT >= 16) {
							txt_baby_feedback6.setBackground(getResources()
									.getDrawable(
											R.drawable.img_performance_up));
						} else {
							txt_baby_feedback6
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.img_performance_up));
						}
						txt_baby_feedback5.setText(getCommentModel
								.getUpordown() + " 颗星");
					} else if (getCommentModel.getUpordown() == 0) {
						txt_baby_feedback6.setVisibility(View.GONE);
						txt_baby_feedback5.setText("获得同样多的星星");
					}
				}
				break;
			case 1:
				// 失败
				customProgressDialog.dismiss();
				ToastUtil.show(FeedbackActivity.this, failed);
				break;

			case 2:
				// 成功--新反馈提交
				customProgressDialog.dismiss();
				ToastUtil.show(FeedbackActivity.this, "提交成功");
				// Success closes the screen and returns to the previous activity.
				FeedbackActivity.this.finish();
				break;
			case 3:
				// 成功--修改反馈
				customProgressDialog.dismiss();
				ToastUtil.show(FeedbackActivity.this, "修改成功");
				FeedbackActivity.this.finish();
				break;
			case 4:
				// 获取数据失败，弹窗重试
				customProgressDialog.dismiss();
				ToastUtil.show(FeedbackActivity.this, failed);
				// The retry popup is shown only for load failures.
				showPopuwindow();
				break;
			}
		}
	};

	/**
	 * Submit and update both reject empty text before any request is sent. Text made only of
	 * spaces still passes.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			// 返回
			FeedbackActivity.this.finish();
			break;
		case R.id.txt_mesubmits:
			content = edt_mecontent.getText().toString();
			if (content.equals("")) {
				ToastUtil.show(FeedbackActivity.this, "请填写内容");
				return;
			}
			// Joins the five category scores in order. For example, ratings 4,0,3,5,1 give
			// "4,0,3,5,1".
			scoreStr = scoreStr1 + "," + scoreStr2 + "," + scoreStr3 + ","
					+ scoreStr4 + "," + scoreStr5;
			saveCommentUsecase();
			break;

		case R.id.txt_meupdate:
			content = txt_teachercontent1.getText().toString();
			if (content.equals("")) {
				ToastUtil.show(FeedbackActivity.this, "请填写内容");
				return;
			}
			// Same layout as the submit string: the ratings shown, as loaded or as the parent
			// changed them in the list.
			for (int i = 0; i < commentLists.size(); i++) {
				// For example, item scores 2, 5 and 1 give "2,5,1". With an empty list the loop
				// does not run and scoreStr keeps its earlier value.
				scoreStr = (i == 0 ? "" : scoreStr + ",") + commentLists.get(i).getScore();
			}
			updateCommentUsecase(nwId, week, content, scoreStr);
			break;
		}
	}

	// 请求成功回调
	@Override
	public void onSuccess(String success, int requestId) {
		// The request id says which call answered: 0 load, 1 save, 2 update. A JSONException is
		// printed and then handled as a failed request.
		try {
			// The reply must be a JSON object with a "data" object. A load reply also needs "list"
			// entries with name and score, plus content, date and upordown. Any missing key throws
			// and takes the parse-failure path.
			JSONObject jsonObject00 = new JSONObject(success);
			JSONObject jsonObject = jsonObject00.getJSONObject("data");
			if (requestId == 0) {
				// Model and list are rebuilt on every load, so a retried load replaces the earlier
				// data.
				getCommentModel = new GetCommentModel();
				JSONArray commentListArray = jsonObject.getJSONArray("list");
				commentLists = new ArrayList<GetCommentModel.CommentList>();
				for (int i = 0; i < commentListArray.length(); i++) {
					JSONObject commentListObj = commentListArray
							.getJSONObject(i);
					GetCommentModel.CommentList commentList = new GetCommentModel.CommentList();
					commentList.setName(commentListObj.getString("name"));
					commentList.setScore(commentListObj.getInt("score"));
					commentLists.add(commentList);
				}
				getCommentModel.setContent(jsonObject.getString("content"));
				getCommentModel.setDate(jsonObject.getString("date"));
				getCommentModel.setUpordown(jsonObject.getInt("upordown"));
				getCommentModel.setCommentLists(commentLists);
				// The UI update is posted whether or not the list has entries.
				handler.sendEmptyMessage(0);
			} else if (requestId == 1) {
				// Save and update replies are checked only for the presence of "data" before
				// success is reported.
				handler.sendEmptyMessage(2);
			} else if (requestId == 2) {
				handler.sendEmptyMessage(3);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Passing requestId through means a load parse error still opens the retry popup,
			// while other parse errors only toast.
			onFailed("数据解析失败", requestId);
		}
	}

	@Override
	public void onFailed(String failed, int requestId) {
		// Stored before the message is posted so the handler shows this reply's message.
		this.failed = failed;
		if (requestId == 0) {
			handler.sendEmptyMessage(4);
		} else {
			handler.sendEmptyMessage(1);
		}

	}

	/**
	 * 显示popuwindow
	 */
	@SuppressWarnings("deprecation")
	private void showPopuwindow() {
		// Fills the screen with a retry prompt. It is focusable and dismissed by an outside touch.
		// The empty background drawable matters because on older platform versions a PopupWindow
		// closes on an outside touch only when it has a background.
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.popupwindow_http, null);
		popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// txtTitle serves only to supply the window to attach to. The popup is centred with no
		// offset.
		popupWindow.showAtLocation(txtTitle, Gravity.CENTER, 0, 0);
		TextView txt_ok = (TextView) popupView.findViewById(R.id.txt_ok);
		txt_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismisses first, then reloads. If this reload fails too, case 4 opens a new
				// popup.
				popupWindow.dismiss();
				getCommentUsecase();
			}
		});
	}
}
