/*
 * Shows one activity theme's header (name, date range, description, picture) and, below it, a list
 * that is either the theme's practices (intent "type" 1) or the user's collected items for that
 * theme ("type" 2). Requests go out through Network as use cases tagged with request ids 0 to 3;
 * onSuccess parses the JSON reply into practiceListModel and posts a message code to handler,
 * which dismisses the progress dialog and builds or refreshes the adapter. Adapter callbacks stage
 * shared fields (practiceId, type and the commentor/replyor values) that the collect and comment
 * requests then read. A collect toggle or a posted comment both end in message 2, which reloads
 * the practice list.
 */
package com.ralderex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.ralderex.adapter.PracticeListAdapter;
import com.ralderex.adapter.PracticeListAdapter.OnCollecListener;
import com.ralderex.adapter.PracticeListAdapter.OnSelectedCommentsListener;
import com.ralderex.dialog.CustomProgressDialog;
import com.ralderex.model.GetStudentInfoModel;
import com.ralderex.model.PracticeListModel;
import com.ralderex.model.PracticeListModel.CommentsDto;
import com.ralderex.model.ThemeListModel;
import com.ralderex.url.Network;
import com.ralderex.url.UseCaseListener;
import com.ralderex.utils.ConnectivityManagerUtil;
import com.ralderex.utils.ToastUtil;
import com.ralderex.zhiyuusecase.CollecUsecase;
import com.ralderex.zhiyuusecase.CollectDetailUsecase;
import com.ralderex.zhiyuusecase.CommentUpdateUsecase;
import com.ralderex.zhiyuusecase.PracticeListUsecase;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renletor.kidwatchparents.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @explain 实践列表
 */
public class PracticeListActivity extends Activity implements OnClickListener, UseCaseListener {
	/**
	 * Shown before each request is sent and dismissed in every handler branch.
	 */
	private CustomProgressDialog customProgressDialog;
	private Network network;
	/**
	 * Refreshed by every request method just before it decides whether to send.
	 */
	private boolean isNet;
	
	private ListView listview;
	private TextView txtTitle, txt_name, txt_date, txt_de;
	private ImageView ivBack, ivAdd, iv_img;
	/**
	 * Chosen in the collect callback from the item's current collected flag, then passed to
	 * CollecUsecase.
	 */
	private int type; // 1收藏 2取消收藏
	/**
	 * Target of the next comment or collect request; each adapter callback overwrites it.
	 */
	private int practiceId;
	/**
	 * Read from SharedPreferences in onCreate; both fall back to 0 when nothing is stored.
	 */
	private int parentId, studentId;
	/**
	 * Staged by the adapter callbacks and read by commentUpdateUsecase. A top-level comment puts
	 * the current parent in the commentor fields and clears the replyor ones to null and 0; a
	 * reply puts the current parent in the replyor fields and the person being answered in the
	 * commentor fields.
	 */
	private String commentContent,commentorType,replyorType;
	private int replyorId,commentorId,commentorChildId,replyorChildId;
	
	/** 评论弹出框 **/
	PopupWindow popupWindow;
	TextView btn_submit;
	EditText inputComment;
	
	private int themeId;
	private PracticeListAdapter practiceListAdapter;
	private PracticeListUsecase practiceListUsecase;
	private CollecUsecase collecUsecase;
	private CollectDetailUsecase collectDetailUsecase;
	private CommentUpdateUsecase commentUpdateUsecase;
	/**
	 * Null until the first successful parse of request 0 or 2; each such parse replaces it with a
	 * new list, and onResume checks it for null.
	 */
	private ArrayList<PracticeListModel> practiceListModel;
	private ThemeListModel themeListModel;
	private GetStudentInfoModel getStudentInfoModel;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_practice);
		// Must be present: its id, dates, name and picture are read below without a null check.
		themeListModel = (ThemeListModel) getIntent().getSerializableExtra("themeListInfo");
		network = new Network();
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);  //判断网络是否存在
		customProgressDialog = new CustomProgressDialog(this, "",R.anim.anim_dialog);
		
		themeId = themeListModel.getThemeId();
		// Two separate preference files, each holding a single int under the same name as the
		// file.
		SharedPreferences sp = getSharedPreferences("parentId", 0);
		parentId = sp.getInt("parentId", 0);
		SharedPreferences s = getSharedPreferences("studentId", 0);
		studentId = s.getInt("studentId", 0);
		getStudentInfoModel = (GetStudentInfoModel) getIntent()
				.getSerializableExtra("studentInfo");

		//加载组件初始化
		initView();
	}

	@Override
	protected void onResume() {
		// Only in practice-list mode and only once a list exists: clears and reloads it, so
		// returning from another screen such as CreatePracticeActivity shows fresh data. On the
		// first resume right after onCreate the list is normally still null, so no second request
		// is sent.
		super.onResume();
		//数据刷新重新加载
		if (getIntent().getIntExtra("type", 0) == 1) {
			if (practiceListModel != null) {
				practiceListModel.clear();
				practiceListAdapter = null;
				practiceListUsecase();
			}
		}
	}

	private void initView() {
		txtTitle = (TextView) findViewById(R.id.tvBarTitle);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		ivAdd = (ImageView) findViewById(R.id.ivAdd);
		iv_img = (ImageView) findViewById(R.id.iv_img);
		txt_name = (TextView) findViewById(R.id.txt_name);
		txt_date = (TextView) findViewById(R.id.txt_date);
		txt_de = (TextView) findViewById(R.id.txt_de);
		listview = (ListView) findViewById(R.id.listview);
		// Dates are parsed and reformatted as yyyy-MM-dd; any text after the day, such as a time
		// of day, is dropped. If either date fails to parse, the exception is logged and the date
		// line keeps its layout text.
		try {
			Date converToBeGinDate = ConverToDate(themeListModel.getBeginDate());
			Date converToEndDate = ConverToDate(themeListModel.getEndDate());
			String BeGinDate = ConverToString(converToBeGinDate);
			String EndDate = ConverToString(converToEndDate);
			txt_date.setText("活动时间：" + BeGinDate + "至" + EndDate);
		} catch (Exception e) {
			e.printStackTrace();
		}

		txt_name.setText(themeListModel.getThemeName());
		txt_de.setText("活动描述：" + themeListModel.getThemeDe());
		ImageLoader.getInstance().displayImage(
				themeListModel.getThemeRelatePicPath(), iv_img);
		// Mode comes from the intent: 1 shows the add button and loads practices, 2 loads
		// collected items; any other value shows only the header.
		if (getIntent().getIntExtra("type", 0) == 1) {
			// 进入实践列表页
			txtTitle.setText("活动实践");
			ivAdd.setVisibility(View.VISIBLE);
			ivAdd.setBackground(getResources().getDrawable(R.drawable.img_et));
			ivAdd.setOnClickListener(this);
			//实践列表接口
			practiceListUsecase();
		} else if (getIntent().getIntExtra("type", 0) == 2) {
			// 收藏详情
			txtTitle.setText("收藏详情");
			collectDetailUsecase();
		}

		ivBack.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(this);
	}

	// 时间
	public static String ConverToString(Date date) {
		// Uses a new SimpleDateFormat per call, with the default locale and time zone.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		return df.format(date);
	}
	
	public static Date ConverToDate(String strDate) throws Exception {
		// Throws ParseException when the text does not start with a yyyy-MM-dd date; callers catch
		// it.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		return df.parse(strDate);
	}
	
	/*进入界面*/
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {			
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:	
				customProgressDialog.dismiss();
				// A fresh adapter is built on every load, and its listeners are attached before it
				// is set on the list.
				practiceListAdapter = new PracticeListAdapter(PracticeListActivity.this);
				practiceListAdapter.setData(practiceListModel);
				practiceListAdapter.setType(1);   //判断进入评论页面进入哪个页面发起评论，1 实践列表， 2 收藏详情
				practiceListAdapter.setOnSelectedListener(new PracticeListAdapter.OnSelectedListener() {
					@Override
					public void onSelectedListener(PracticeListModel pDto) {
						// Commenting on a practice itself starts a top-level comment: the current
						// parent and child are the commentor, and the replyor fields are cleared.
						practiceId = pDto.getId();
						commentorType = "PARENT"; //评论发起人类型 家长提交
						commentorId = parentId; //评论发起人ID 自己的ID
						commentorChildId = studentId; //评论者孩子ID 
						
						replyorType = null;  //被评论者类型
						replyorId = 0;  //被评论者ID
						replyorChildId = 0;  //被评论者的孩子ID
						showPopupCommnet();
					}
				});
				practiceListAdapter.setOnSelectedCommentsListener(new OnSelectedCommentsListener() {
					
					@Override
					public void onSelectedCommentsListener(CommentsDto cDto) {
						practiceId = cDto.getPracticeId();
						// A null replyorId marks a plain comment row; otherwise the row is a reply
						// and the replyor fields describe its author.
						if (cDto.getReplyorId() == null) { //点击的是评论条目
							// Example: with parentId 5, tapping a comment whose commentorId is 5
							// and commentorChildId is 3 shows the toast and returns; the same
							// comment with a null commentorChildId may still be answered.
							if (parentId == cDto.getCommentorId()) { //判断点击自己的评论条目
								if (cDto.getCommentorChildId() != null) {
									//不能自己回复自己
									ToastUtil.show(PracticeListActivity.this, "您不能自己回复自己");
									return;
								}
							}
							// Roles swap for a reply: the current parent goes into the replyor
							// fields and the tapped comment's author goes into the commentor
							// fields.
							replyorType = "PARENT";//评论发起人类型 家长提交
							replyorId = parentId; //评论发起人ID 自己的ID
							replyorChildId = studentId; //评论者孩子ID
							
							commentorType = cDto.getCommentorType(); //被评论者类型
							commentorId = cDto.getCommentorId(); //被评论者ID
							// A null child id is sent as 0, the same value used for "none" in a
							// top-level comment.
							if (cDto.getCommentorChildId() != null) { //被评论者发起孩子ID
								commentorChildId = cDto.getCommentorChildId();
							}
							else if (cDto.getCommentorChildId() == null) {
								commentorChildId = 0;  //被评论者发起孩子ID
							}
							
						}
						else if (cDto.getReplyorId() != null) {  //点击的是回复条目
							if (parentId == cDto.getReplyorId()) { //判断点击自己的回复条目
								if (cDto.getReplyorChildId() != null) {
									//不能自己回复自己
									ToastUtil.show(PracticeListActivity.this, "您不能自己回复自己");
									return;
								}
							}
							// Same swap for a reply row, except that the person answered is the
							// reply's author rather than the original commentor.
							replyorType = "PARENT"; //回复者类型 家长提交
							replyorId = parentId; //回复者ID 自己的ID
							replyorChildId = studentId; //回复者孩子ID
							
							commentorType = cDto.getReplyorType(); //被评论者类型
							commentorId = cDto.getReplyorId();   //被评论者ID
							if (cDto.getReplyorChildId() != null) { //被评论者的孩子ID
								commentorChildId = cDto.getReplyorChildId();
							}
							else if (cDto.getReplyorChildId() == null) {
								commentorChildId = 0;  //被评论者的孩子ID
							}
						}
						
						// Must run before setHint, because showPopupCommnet inflates a new view
						// and replaces inputComment.
						showPopupCommnet();
						if (cDto.getReplyorId() == null) {
							inputComment.setHint("@" + cDto.getCommentorName());
						}
						else if (cDto.getReplyorId() != null) {
							inputComment.setHint("@" + cDto.getReplyorName());
						}
					}
				});
				practiceListAdapter.setOnCollecListener(new OnCollecListener() {
					@Override
					public void onCollecListener(PracticeListModel cDto) {
						// Already collected sends type 2 to remove it; otherwise type 1 adds it.
						// Either way the server reply arrives as message 2.
						if (cDto.getCollected()) { //判断已经收藏
							type = 2;
							practiceId = cDto.getId();
							collecUsecase();
						}
						else {
							type = 1;
							practiceId = cDto.getId();
							collecUsecase();
						}
							
					}
				});
				listview.setAdapter(practiceListAdapter);
				break;
			case 1:
				customProgressDialog.dismiss();
				// failed holds the text passed to onFailed, either the use case's error or the
				// parse failure message.
				ToastUtil.show(PracticeListActivity.this, failed);
				break;
			case 2:
				customProgressDialog.dismiss();
				// failed holds the server's "msg" here. The list is reloaded through request 0
				// only when the current list is non-empty, and always as the practice list,
				// whichever mode the screen was opened in.
				ToastUtil.show(PracticeListActivity.this, failed);
				if (practiceListAdapter != null) {
					practiceListAdapter = null;
				}
				if (practiceListModel.size() > 0) {
					practiceListModel.clear();
					practiceListUsecase();
				}
				break;
			case 3:
				customProgressDialog.dismiss();
				// The collected-items view gets no click listeners, so it cannot start comments or
				// collect toggles.
				practiceListAdapter = new PracticeListAdapter(PracticeListActivity.this);
				practiceListAdapter.setData(practiceListModel);
				practiceListAdapter.setType(2);
				listview.setAdapter(practiceListAdapter);
				break;
			}
		};
	};

	/**实践列表**/
	private void practiceListUsecase() {
			// The network state is checked on every call; offline, only a toast is shown and
			// nothing is sent.
			isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
			if (isNet) {
				customProgressDialog.show();
				practiceListUsecase = new PracticeListUsecase(PracticeListActivity.this,themeId,parentId);
				// The request id is how onSuccess tells the replies apart: 0 practices, 1 collect,
				// 2 collected items, 3 comment.
				practiceListUsecase.setRequestId(0);
				network.send(practiceListUsecase, 1);
				practiceListUsecase.addListener(this);
			} else {
				ToastUtil.show(PracticeListActivity.this, "当前网络连接失败，请检查网络");
			}
		}
	
	/**收藏**/
	private void collecUsecase() {
			isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
			if (isNet) {
				customProgressDialog.show();
				// practiceId and type must already be set by the collect callback.
				collecUsecase = new CollecUsecase(PracticeListActivity.this,practiceId,parentId,studentId,type);
				collecUsecase.setRequestId(1);
				network.send(collecUsecase, 1);
				collecUsecase.addListener(this);
			} else {
				ToastUtil.show(PracticeListActivity.this, "当前网络连接失败，请检查网络");
			}
		}
	
	/**收藏详情**/
	private void collectDetailUsecase() {
			isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
			if (isNet) {
				customProgressDialog.show();
				collectDetailUsecase = new CollectDetailUsecase(PracticeListActivity.this,themeId,parentId,studentId);
				collectDetailUsecase.setRequestId(2);
				network.send(collectDetailUsecase, 1);
				collectDetailUsecase.addListener(this);
			} else {
				ToastUtil.show(PracticeListActivity.this, "当前网络连接失败，请检查网络");
			}
		}
	
	/**评论**/
	private void commentUpdateUsecase() {
			isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
			if (isNet) {
				customProgressDialog.show();
				// Reads the fields staged by the adapter callbacks and commentContent from the
				// popup's submit button.
				commentUpdateUsecase = new CommentUpdateUsecase(PracticeListActivity.this,practiceId,commentContent,commentorType,commentorId,replyorType,replyorId,commentorChildId,replyorChildId);
				commentUpdateUsecase.setRequestId(3);
				network.send(commentUpdateUsecase, 1);
				commentUpdateUsecase.addListener(this);
			} else {
				ToastUtil.show(PracticeListActivity.this, "当前网络连接失败，请检查网络");
			}
		}
	
	/** 弹出评论窗口 **/
	private void showPopupCommnet() {
		// Each call inflates a new view and builds a new PopupWindow, replacing the popupWindow,
		// inputComment and btn_submit fields.
		View view = LayoutInflater.from(this).inflate(
				R.layout.comment_popupwindow, null);
		inputComment = (EditText) view.findViewById(R.id.et_discuss);
		btn_submit = (TextView) view.findViewById(R.id.tv_confirm);
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, false);
		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch outside the popup dismisses it; returning false lets the popup handle
				// the event as usual.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popupWindow.dismiss();
				}
				return false;
			}
		});
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);

		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// Alpha is zero, so the background is fully transparent. A non-null background is what
		// lets the popup respond to outside touches and the back key on older platforms.
		ColorDrawable cd = new ColorDrawable(0x000000);
		popupWindow.setBackgroundDrawable(cd);
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		popupWindow.update();

		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {}
		});

		btn_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is trimmed, so input made only of whitespace is rejected as empty; a
				// duration of 0 is Toast.LENGTH_SHORT.
				String comment = inputComment.getText().toString().trim();
				if (comment == null || "".equals(comment)) {
					Toast.makeText(PracticeListActivity.this, "请输入评论内容", 0).show();
				} else {
					// Stored in the field first, because commentUpdateUsecase reads commentContent
					// rather than taking it as an argument.
					commentContent = comment;
					commentUpdateUsecase();
					popupWindow.dismiss();
				}
			}
		});
	}

	/** 重写该方法实现：点击back键，activity栈顶的activity被销毁，下一个activity展现到前台 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// Back finishes this activity directly; the key event is not passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			System.out.println("按下了back键   onKeyDown()");
			finish(); // 结束Activity&从栈中移除该Activity
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		// Reachable only in practice-list mode, the only mode that shows ivAdd and sets its
		// listener.
		case R.id.ivAdd:
			Intent intent = new Intent();
			intent.setClass(PracticeListActivity.this, CreatePracticeActivity.class);
			intent.putExtra("studentInfo", getStudentInfoModel);
			intent.putExtra("themeId", themeId);
			startActivity(intent);
			break;
		}
	}
	
	/**接口请求成功
	 * String result,
	 * result 接收返回的数据
	 * requestId 请求编号
	 * **/
	@Override
	public void onSuccess(String result, int requestId) {
		JSONObject joResult;
		try {
			// A reply that is not a JSON object, or that lacks a required key, throws
			// JSONException and is reported through onFailed.
			joResult = new JSONObject(result);
			if (requestId == 0) { //实践列表
				// A new model list replaces the old one on each load. Keys read with getInt or
				// getString are required: any missing key throws, the rest of the parse is
				// skipped, and the failure is reported through onFailed.
				practiceListModel = new ArrayList<PracticeListModel>();
				JSONArray jsArr = joResult.getJSONArray("detail");
				for (int i = 0; i < jsArr.length(); i++) {
					JSONObject jsObj = jsArr.getJSONObject(i);
					PracticeListModel p = new PracticeListModel();
					p.setId(jsObj.getInt("id"));
					p.setAddUserImg(jsObj.getString("avartar"));
					p.setAddUserName(jsObj.getString("operatorName"));
					p.setDescription(jsObj.getString("description"));
					p.setOperatorId(jsObj.getInt("operatorId"));
					p.setCollected(jsObj.getBoolean("collected"));
					p.setType(jsObj.getString("type"));
					JSONArray studentIds = jsObj.getJSONArray("studentIds");
					ArrayList<String> sIs = new ArrayList<String>();
					for (int j = 0; j < studentIds.length(); j++) {
						String studentId = studentIds.getString(j);
						sIs.add(studentId);
					}
					p.setStudentIds(sIs);
					JSONArray studentNames = jsObj.getJSONArray("studentNames");
					ArrayList<String> sNs = new ArrayList<String>();
					for (int k = 0; k < studentNames.length(); k++) {
						String studentName = studentNames.getString(k);
						sNs.add(studentName);
					}
					p.setStudentNames(sNs);
					JSONArray imgs = jsObj.getJSONArray("imgList");
					ArrayList<String> imgList = new ArrayList<String>();
					for (int y = 0; y < imgs.length(); y++) {
						String img = imgs.getString(y);
						imgList.add(img);
					}
					p.setImgList(imgList);
					JSONArray comments = jsObj.getJSONArray("comments");
					ArrayList<CommentsDto> commentsDtos = new ArrayList<CommentsDto>();
					for (int x = 0; x < comments.length(); x++) {
						JSONObject commentObj = comments.getJSONObject(x);
						CommentsDto commentDto = new CommentsDto();
						commentDto.setCommentContent(commentObj.getString("commentContent"));
						commentDto.setCommentorId(commentObj.getInt("commentorId"));
						commentDto.setCommentorName(commentObj.getString("commentorName"));
						commentDto.setCommentorType(commentObj.getString("commentorType"));
						commentDto.setCreateDate(commentObj.getString("createDate"));
						commentDto.setId(commentObj.getInt("id"));
						commentDto.setPracticeId(commentObj.getInt("practiceId"));
						// Optional fields are checked with isNull, so a missing or null value
						// leaves the DTO field unset. The comment callback relies on this: a null
						// replyorId marks a top-level comment.
						if (!commentObj.isNull("replyorId")) { 
							commentDto.setReplyorId(commentObj.getInt("replyorId"));
						}
						if (!commentObj.isNull("replyorType")) {
							commentDto.setReplyorType(commentObj.getString("replyorType"));
						}
						if (!commentObj.isNull("replyorChildId")) {
							commentDto.setReplyorChildId(commentObj.getInt("replyorChildId"));
						}
						if (!commentObj.isNull("commentorChildId")) {
							commentDto.setCommentorChildId(commentObj.getInt("commentorChildId"));
						}
						commentDto.setReplyorName(commentObj.getString("replyorName"));
						commentsDtos.add(commentDto);
					}
					p.setCommentsDtos(commentsDtos);
					practiceListModel.add(p);
				}
				handler.sendEmptyMessage(0);
			}
			else if (requestId == 1) { //收藏
				// Collect and uncollect replies share the comment reply's path: the server's "msg"
				// is shown and the list reloads.
				failed = joResult.getString("msg"); 
				handler.sendEmptyMessage(2);
			}
			else if (requestId == 2) {  //收藏详情
				// Same parse as request 0 except that "collected" is not read, since this view has
				// no collect toggle.
				practiceListModel = new ArrayList<PracticeListModel>();
				JSONArray jsArr = joResult.getJSONArray("detail");
				for (int i = 0; i < jsArr.length(); i++) {
					JSONObject jsObj = jsArr.getJSONObject(i);
					PracticeListModel p = new PracticeListModel();
					p.setId(jsObj.getInt("id"));
					p.setAddUserImg(jsObj.getString("avartar"));
					p.setAddUserName(jsObj.getString("operatorName"));
					p.setDescription(jsObj.getString("description"));
					p.setOperatorId(jsObj.getInt("operatorId"));
					p.setType(jsObj.getString("type"));
					JSONArray studentIds = jsObj.getJSONArray("studentIds");
					ArrayList<String> sIs = new ArrayList<String>();
					for (int j = 0; j < studentIds.length(); j++) {
						String studentId = studentIds.getString(j);
						sIs.add(studentId);
					}
					p.setStudentIds(sIs);
					JSONArray studentNames = jsObj.getJSONArray("studentNames");
					ArrayList<String> sNs = new ArrayList<String>();
					for (int k = 0; k < studentNames.length(); k++) {
						String studentName = studentNames.getString(k);
						sNs.add(studentName);
					}
					p.setStudentNames(sNs);
					JSONArray imgs = jsObj.getJSONArray("imgList");
					ArrayList<String> imgList = new ArrayList<String>();
					for (int y = 0; y < imgs.length(); y++) {
						String img = imgs.getString(y);
						imgList.add(img);
					}
					p.setImgList(imgList);
					JSONArray comments = jsObj.getJSONArray("comments");
					ArrayList<CommentsDto> commentsDtos = new ArrayList<CommentsDto>();
					for (int x = 0; x < comments.length(); x++) {
						JSONObject commentObj = comments.getJSONObject(x);
						CommentsDto commentDto = new CommentsDto();
						commentDto.setCommentContent(commentObj.getString("commentContent"));
						commentDto.setCommentorId(commentObj.getInt("commentorId"));
						commentDto.setCommentorName(commentObj.getString("commentorName"));
						commentDto.setCommentorType(commentObj.getString("commentorType"));
						commentDto.setCreateDate(commentObj.getString("createDate"));
						commentDto.setId(commentObj.getInt("id"));
						commentDto.setPracticeId(commentObj.getInt("practiceId"));
						if (!commentObj.isNull("replyorId")) { 
							commentDto.setReplyorId(commentObj.getInt("replyorId"));
						}
						if (!commentObj.isNull("replyorType")) {
							commentDto.setReplyorType(commentObj.getString("replyorType"));
						}
						if (!commentObj.isNull("replyorChildId")) {
							commentDto.setReplyorChildId(commentObj.getInt("replyorChildId"));
						}
						if (!commentObj.isNull("commentorChildId")) {
							commentDto.setCommentorChildId(commentObj.getInt("commentorChildId"));
						}
						commentDto.setReplyorName(commentObj.getString("replyorName"));
						commentsDtos.add(commentDto);
					}
					p.setCommentsDtos(commentsDtos);
					practiceListModel.add(p);
				}
				//收藏详情页面刷新
				handler.sendEmptyMessage(3);
			}
			else if (requestId == 3) {  //评论
				// Read with getString, so a reply without "msg" ends in onFailed instead of
				// message 2.
				failed = joResult.getString("msg"); 
				handler.sendEmptyMessage(2);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			onFailed("数据解析失败", requestId);
		}
	}
	/**接口请求失败
	 * String failed,
	 * failed 接收返回的数据
	 * requestId 请求编号
	 * **/
	private String failed;
	@Override
	public void onFailed(String failed, int requestId) {
		// Stored before the message is sent, because the handler reads the field when it handles
		// code 1.
		this.failed = failed;
		handler.sendEmptyMessage(1);
	}
}
