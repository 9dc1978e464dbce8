/*
 * Shows a searchable, filterable list of recommended media items that is loaded page by page from
 * the network. onCreate reads the stored student and school ids, sets up the views and asks for
 * page 1. moralTvListUsecsae sends a request built from the current page, filter option, class and
 * search text. onSuccess parses the JSON reply into the latest page, and the handler appends that
 * page to the accumulated list that the adapter shows. Refresh, search and filter changes clear
 * both lists and start again at page 1, while failures roll the page number back; tapping a row
 * opens the detail screen with that item.
 */
package com.ralderex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralderex.adapter.DiantaiNewMediaAdapter;
import com.ralderex.dialog.CustomProgressDialog;
import com.ralderex.model.TvIndexModel;
import com.ralderex.model.TvIndexModel.WeekRecommendFlags;
import com.ralderex.model.TvIndexModel.WeekRecommendFlags.Base;
import com.ralderex.model.TvIndexModel.WeekRecommendFlags.ParticipateInfo;
import com.ralderex.model.TvIndexModel.WeekRecommendFlags.ThumbInfo;
import com.ralderex.moralusecase.MoralTvListUsecsae;
import com.ralderex.url.Network;
import com.ralderex.url.UseCaseListener;
import com.ralderex.utils.ConnectivityManagerUtil;
import com.ralderex.utils.ToastUtil;
import com.renletor.kidwatchparents.R;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *TV台--我要上电台-推荐项目
 */
public class DiantaiNewActivity extends Activity implements OnClickListener,UseCaseListener{
	private Network network;
	private boolean isNet;
	private ImageView ivBack;
	private TextView pop_choose;
	private TextView look_more;
	private PullToRefreshListView lv_recomlist;
	private View pop_touming;
	private PopupWindow popupWindow;
	private EditText tv_main_fragment_search;
	private DiantaiNewMediaAdapter diantaiRecommendAdapter;
	private int studentId;
	private int schoolId;
	/**
	 * Stays 0 except while filter option 3 is chosen, when it is read from preferences.
	 */
	private int classId;
	private MoralTvListUsecsae moralTvListUsecsae;
	/**
	 * Holds only the most recently parsed page; it stays null until the first successful response,
	 * which the refresh, search and resume paths use to tell whether anything has loaded yet.
	 */
	private ArrayList<WeekRecommendFlags> weekRecommendFlags;
	/**
	 * Page to request, starting at 1; it is advanced before a pull-up request and stepped back by
	 * the handler when that request fails.
	 */
	private int pageNo = 1;
	/**
	 * Filter code sent with each request, set to 0 to 3 by the popup buttons.
	 */
	private int optionValue = 0;
	/**
	 * Search text from the edit box, empty until the search action is used.
	 */
	private String postName = "";
	/**
	 * Accumulates every page shown so far; the adapter is given this same list, so later pages
	 * only need to be appended and the adapter notified.
	 */
	private ArrayList<WeekRecommendFlags> weekRecommendFlags1;
	/**
	 * Message from the last failed request, kept so the handler can show it.
	 */
	private String failed;
	private CustomProgressDialog customProgressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diantainew);
		network = new Network();
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		customProgressDialog = new CustomProgressDialog(this, "",
				R.anim.anim_dialog);
		// Missing preference values fall back to 0; the school id is read from its own preferences
		// file under the key tbsmpid.
		SharedPreferences sharedPreferences = getSharedPreferences("studentId", 0);
		studentId = sharedPreferences.getInt("studentId", 0);
		SharedPreferences shared = getSharedPreferences("schoolId", 0);
		schoolId = shared.getInt("tbsmpid", 0);
		initView();
		// First fetch: page 1 with no filter and no search text.
		moralTvListUsecsae();
	}

	private void initView() {
		ivBack = (ImageView) findViewById(R.id.ivBack);
		pop_choose = (TextView) findViewById(R.id.pop_choose);
		lv_recomlist = (PullToRefreshListView) findViewById(R.id.lv_recomlist);
		pop_touming = findViewById(R.id.pop_touming);
		tv_main_fragment_search = (EditText) findViewById(R.id.tv_main_fragment_search);
		look_more = (TextView) findViewById(R.id.look_more);
		
		ivBack.setOnClickListener(this);
		pop_choose.setOnClickListener(this);
		look_more.setOnClickListener(this);
		
		//上下拉刷新
		lv_recomlist.setMode(Mode.BOTH);
		// Pull-down restarts from page 1 with empty lists; pull-up asks for the next page, which
		// the handler appends.
		lv_recomlist.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新
				if (weekRecommendFlags != null) {
					// Both lists are cleared together; the null check only matters before the
					// first load, since the accumulated list already exists from initView.
					weekRecommendFlags.clear();
					weekRecommendFlags1.clear();
				}
				pageNo = 1;
				moralTvListUsecsae();
				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageNo += 1;
				moralTvListUsecsae();
			}
			
		});
		//list的点击事件
		lv_recomlist.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(DiantaiNewActivity.this,DiantaiMediaDetailInfoActivity.class);
				// Position 1 is treated as the first entry, so the row position is shifted down by
				// one to index the accumulated list.
				intent.putExtra("auditInfo", (Serializable) weekRecommendFlags1.get(position-1));
				intent.putExtra("type", 2);
				startActivity(intent);
				overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
			}
		});
		diantaiRecommendAdapter = new DiantaiNewMediaAdapter();
		diantaiRecommendAdapter.setContent(this);
		// Created before any request is sent, so the handler can always append to it.
		weekRecommendFlags1 = new ArrayList<TvIndexModel.WeekRecommendFlags>();
	}

	private void moralTvListUsecsae() {
		// Connectivity is checked again on every call, since it may have changed since onCreate.
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		if (isNet) {
			customProgressDialog.show();
			// A new request object is built each time so it carries the current school, class,
			// student, page, filter and search values; request id 0 is the only id that onSuccess
			// parses.
			moralTvListUsecsae = new MoralTvListUsecsae(this,schoolId,classId,studentId,pageNo,optionValue,postName);
			moralTvListUsecsae.setRequestId(0);
			network.send(moralTvListUsecsae, 1);
			moralTvListUsecsae.addListener(this);
		}else{
			ToastUtil.show(this, "当前网络连接失败，请检查网络");
			// Message 2 stops the refresh indicator and rolls the page number back, without
			// showing a server message.
			handler.sendEmptyMessage(2);
		}
	
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Skipped until a first page has loaded, so the resume that follows onCreate sends no
		// second request; later resumes reload from page 1.
		if (weekRecommendFlags != null) {
			weekRecommendFlags.clear();
			weekRecommendFlags1.clear();
			pageNo = 1;
			moralTvListUsecsae();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			DiantaiNewActivity.this.finish();
			overridePendingTransition(0, R.anim.base_slide_right_out);
			break;
		case R.id.pop_choose:
			// Any earlier popup is dismissed before a new one is built, and the overlay view stays
			// visible until the popup's dismiss listener hides it.
			if (popupWindow != null) {	
				popupWindow.dismiss();
			}
			showPopuwindow();
			pop_touming.setVisibility(View.VISIBLE);
			break;
		case R.id.look_more:
			// The typed text becomes the search filter for this request and all later ones,
			// including paging and pull-down refresh.
			postName= tv_main_fragment_search.getText().toString();
			//判断是否再次搜索
			if (weekRecommendFlags != null) {
				weekRecommendFlags.clear();
				weekRecommendFlags1.clear();
			}
			pageNo = 1;
			moralTvListUsecsae();
			break;
		default:
			break;
		}
	}
	//popupwindow
	private void showPopuwindow() {
		View popupView = getLayoutInflater().inflate(
				R.layout.popuppwindow_choose, null);
		popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		final Button btn_optionvalue0 = (Button) popupView.findViewById(R.id.btn_optionvalue0);
		final Button btn_optionvalue1 = (Button) popupView.findViewById(R.id.btn_optionvalue1);
		final Button btn_optionvalue2 = (Button) popupView.findViewById(R.id.btn_optionvalue2);
		final Button btn_optionvalue3 = (Button) popupView.findViewById(R.id.btn_optionvalue3);
		
		// Highlights the button whose label matches the current filter label; only the first match
		// is coloured.
		if (btn_optionvalue0.getText().toString().equals(pop_choose.getText().toString())) {
			btn_optionvalue0.setTextColor(getResources().getColor(R.color.green_color));
		}else if (btn_optionvalue1.getText().toString().equals(pop_choose.getText().toString())) {
			btn_optionvalue1.setTextColor(getResources().getColor(R.color.green_color));
		}else if (btn_optionvalue2.getText().toString().equals(pop_choose.getText().toString())) {
			btn_optionvalue2.setTextColor(getResources().getColor(R.color.green_color));
		}else if (btn_optionvalue3.getText().toString().equals(pop_choose.getText().toString())) {
			btn_optionvalue3.setTextColor(getResources().getColor(R.color.green_color));
		}
		
		btn_optionvalue0.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pop_choose.setText(btn_optionvalue0.getText().toString());
				popupWindow.dismiss();
				//判断是否再次搜索
				if (weekRecommendFlags != null) {
					weekRecommendFlags.clear();
					weekRecommendFlags1.clear();
				}
				pageNo = 1;
				optionValue = 0;
				// Options 0 to 2 clear the class filter.
				classId = 0;
				moralTvListUsecsae();
			}
		});
		btn_optionvalue1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pop_choose.setText(btn_optionvalue1.getText().toString());
				popupWindow.dismiss();
				//判断是否再次搜索
				if (weekRecommendFlags != null) {
					weekRecommendFlags.clear();
					weekRecommendFlags1.clear();
				}
				pageNo = 1;
				optionValue = 1;
				classId = 0;
				moralTvListUsecsae(); 
			}
		});
		btn_optionvalue2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pop_choose.setText(btn_optionvalue2.getText().toString());
				popupWindow.dismiss();
				//判断是否再次搜索
				if (weekRecommendFlags != null) {
					weekRecommendFlags.clear();
					weekRecommendFlags1.clear();
				}
				pageNo = 1;
				optionValue = 2;
				classId = 0;
				moralTvListUsecsae(); 
			}
		});
		btn_optionvalue3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pop_choose.setText(btn_optionvalue3.getText().toString());
				popupWindow.dismiss();
				//判断是否再次搜索
				if (weekRecommendFlags != null) {
					weekRecommendFlags.clear();
					weekRecommendFlags1.clear();
				}
				pageNo = 1;
				optionValue = 3;
				// Option 3 alone restricts results to the class id saved in preferences, or 0 if
				// none is stored.
				SharedPreferences shared = getSharedPreferences("classId", 0);
				classId = shared.getInt("classId", 0);
				moralTvListUsecsae(); 
			}
		});

		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		// 设置点击窗口外边窗口消失
		popupWindow.setOutsideTouchable(true);
		// Hides the overlay however the popup closes, whether through a button or a touch outside
		// it.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				pop_touming.setVisibility(View.GONE);
			}
		});
		popupWindow.showAsDropDown(pop_choose, 0, 0);
	}
	//动画
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0,R.anim.base_slide_right_out);
	}
	@Override
	public void onSuccess(String success, int requestId) {
		// On a parse error the handler only ends the request.
		try {
			JSONObject _joResult = new JSONObject(success);
			if (requestId == 0) {
				// A fresh list is built for each response, so it holds only this page.
				weekRecommendFlags = new ArrayList<TvIndexModel.WeekRecommendFlags>();
				JSONArray weekRecommendFlagsArray = _joResult.getJSONArray("list");
				for (int i = 0; i < weekRecommendFlagsArray.length(); i++) {
					JSONObject wFobj =  weekRecommendFlagsArray.getJSONObject(i);
					WeekRecommendFlags wFinfo = new WeekRecommendFlags();
					JSONObject baseObj = wFobj.getJSONObject("base");
					Base base = new Base();
					base.setClassId(baseObj.getInt("classId"));
					base.setDesc(baseObj.getString("description"));
					base.setId(baseObj.getInt("id"));
					base.setMediaType(baseObj.getString("mediaType"));
					base.setMediaUrl(baseObj.getString("mediaUrl"));
					// recommendFlag may be null in the reply and is then left unset; every other
					// base field is required, and a missing one throws JSONException.
					if(!baseObj.isNull("recommendFlag")){
					base.setRecommendFlag(baseObj.getInt("recommendFlag"));
					}
					base.setSchoolId(baseObj.getInt("schoolId"));
					base.setThemeId(baseObj.getInt("themeId"));
					base.setThemeName(baseObj.getString("themeName"));
					base.setUpdateTime(baseObj.getString("updateTime"));
					base.setUploaderId(baseObj.getInt("uploaderId"));
					base.setUploaderName(baseObj.getString("uploaderName"));
					base.setUploadTime(baseObj.getString("uploadTime"));

					wFinfo.setBase(base);
					//参与的人
					ParticipateInfo participateInfo = new ParticipateInfo();
					JSONObject participateInfoObj = wFobj.getJSONObject("participateInfo");
					ArrayList<String> pNames = new ArrayList<String>();
					JSONArray pNarr = participateInfoObj.getJSONArray("participatorNames");
					for (int j = 0; j < pNarr.length(); j++) {
						String participatorName = pNarr.getString(j);
						pNames.add(participatorName);
					}
					//参与人id
					ArrayList<String> pIds = new ArrayList<String>();
					JSONArray pIarr = participateInfoObj.getJSONArray("participatorIds");
					for (int k = 0; k < pIarr.length(); k++) {
						String particpatorId = pIarr.getString(k);
						pIds.add(particpatorId);
					}
					participateInfo.setParticipatorNames(pNames);
					participateInfo.setParticpatorIds(pIds);
					wFinfo.setParticipateInfo(participateInfo);
					
					//点赞数
					ThumbInfo thumbInfo = new ThumbInfo();
					JSONObject thumbInfoObj = wFobj.getJSONObject("thumbUpInfo");
					thumbInfo.setThumbed(thumbInfoObj.getBoolean("thumbed"));
					thumbInfo.setThumbUpNum(thumbInfoObj.getInt("thumbUpNum"));
					wFinfo.setThumbInfo(thumbInfo);
					weekRecommendFlags.add(wFinfo);
				}
				// Message 0 hands this page to the handler, which appends it and updates the list.
				handler.sendEmptyMessage(0);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			// Any missing or mistyped field drops the whole page and rolls the page number back.
			handler.sendEmptyMessage(2);
		}
		
	}

	@Override
	public void onFailed(String failed, int requestId) {
		// Stored before signalling because the handler reads it when it shows the toast.
		this.failed = failed;
		handler.sendEmptyMessage(1);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// On page 1 the lists were cleared before the request, so after this append the
				// adapter receives just this page; later pages only need the existing adapter
				// refreshed.
				weekRecommendFlags1.addAll(weekRecommendFlags);
				if (pageNo == 1) {
					diantaiRecommendAdapter.setData(weekRecommendFlags1);
					lv_recomlist.setAdapter(diantaiRecommendAdapter);
				}else{
					diantaiRecommendAdapter.notifyDataSetChanged();
				}
				lv_recomlist.onRefreshComplete();
				customProgressDialog.dismiss();
				break;
			case 1:
				ToastUtil.show(DiantaiNewActivity.this, failed);
				// Falls through to end the request.
			case 2:
				customProgressDialog.dismiss();
				lv_recomlist.onRefreshComplete();
				// Undoes the increment from a failed pull-up; for example, a failed request for
				// page 3 returns pageNo to 2, so the next pull-up asks for page 3 again, and page
				// 1 is never lowered.
				if (pageNo > 1) {
					pageNo -= 1;
				}
				break;
			default:
				break;
			}
		};
	};
}
