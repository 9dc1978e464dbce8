/*
 * Shows a paged list of media posts loaded from the server, with two tabs that pick which set is
 * fetched. Every load, whether first page, pull-down refresh, pull-up for the next page, tab
 * switch or resume, goes through moralTvListUsecsae(), which sends a request built from the
 * current pageNo and optionValue. The reply comes back through onSuccess or onFailed, which post
 * to the handler, and the handler updates the shared list, the adapter and the refresh state.
 * Tapping a row opens the detail screen for that item.
 */
package com.ralderex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralderex.adapter.DiantaiNewMediaAdapter;
import com.ralderex.dialog.CustomProgressDialog;
import com.ralderex.model.TvIndexModel.WeekRecommendFlags;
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

public class DiantaiPublishMeActivity extends Activity implements OnClickListener,UseCaseListener{
	private Network network;
	private boolean isNet;
	/**
	 * Read from shared preferences in onCreate; it is 0 when nothing was stored.
	 */
	private int schoolId ;
	/**
	 * Never changed here, so every request sends class 0.
	 */
	private int classId = 0;
	private MoralTvListUsecsae moralTvListUsecsae;
	/**
	 * One-based page to request: raised by pull-up, reset to 1 by pull-down, tab switch and
	 * resume, and lowered again when a load fails.
	 */
	private int pageNo = 1;
	private CustomProgressDialog customProgressDialog;
	private String postName = "";
	private PullToRefreshListView lv_recomlist;
	/**
	 * Holds the last batch parsed in onSuccess and stays null until the first response is parsed;
	 * onResume relies on that null to skip reloading on the first resume.
	 */
	private ArrayList<WeekRecommendFlags> weekRecommendFlags;
	private DiantaiNewMediaAdapter diantaiRecommendAdapter;
	/**
	 * Every page loaded so far for the current tab, in order; the adapter shows this list and row
	 * clicks index into it.
	 */
	private ArrayList<WeekRecommendFlags> weekRecommendFlags1;
	private RelativeLayout relative_homework;
	private RelativeLayout relative_school;
	private TextView tvTab_homework, tvTab_school, txt_homework, txt_school;
	private String failed;
	/**
	 * Sent with each request; the school tab sets 5 and the homework tab sets 4.
	 */
	private int optionValue;
	private int studentId;
	private ImageView ivBack;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this comes first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diantaipublishme);
		network = new Network();
		// Connectivity is checked here and checked again before every later load.
		isNet = ConnectivityManagerUtil
				.connectivityManagerUtil(DiantaiPublishMeActivity.this);
		customProgressDialog = new CustomProgressDialog(this, "",
				R.anim.anim_dialog);
		studentId = getSharedPreferences("studentId", Context.MODE_PRIVATE).getInt("studentId", 0);
		schoolId = getSharedPreferences("schoolId", Context.MODE_PRIVATE).getInt("tbsmpid", 0);
		initView();
		// Starts with the value the school tab uses, so the first load matches that tab.
		optionValue= 5;
		moralTvListUsecsae();
	}

	private void initView() {
		ivBack = (ImageView) findViewById(R.id.ivBack);
		lv_recomlist = (PullToRefreshListView) findViewById(R.id.listView);
		relative_homework = (RelativeLayout) findViewById(R.id.relative_homework);
		relative_school = (RelativeLayout) findViewById(R.id.relative_school);
		txt_homework = (TextView) findViewById(R.id.txt_homework);
		tvTab_homework = (TextView) findViewById(R.id.tvTab_homework);
		txt_school = (TextView) findViewById(R.id.txt_school);
		tvTab_school = (TextView) findViewById(R.id.tvTab_school);
		relative_homework.setOnClickListener(this);
		relative_school.setOnClickListener(this);
		ivBack.setOnClickListener(this);
		// BOTH turns on pull-down refresh and pull-up loading of the next page.
		lv_recomlist.setMode(Mode.BOTH);
		lv_recomlist.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Before the first response weekRecommendFlags is still null, so the clear is
				// skipped; weekRecommendFlags1 already exists from initView.
				if (weekRecommendFlags!=null) {
					weekRecommendFlags.clear();
					weekRecommendFlags1.clear();
				}
				pageNo = 1;
				moralTvListUsecsae();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageNo++;
				moralTvListUsecsae();
			}
		});
		lv_recomlist.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// A tap on the first data row comes in as position 1 and opens item 0 of
				// weekRecommendFlags1.
				Intent intent = new Intent(DiantaiPublishMeActivity.this, DiantaiMediaDetailInfoActivity.class);
				// The list's header row takes position 0.
				intent.putExtra("auditInfo", (Serializable) weekRecommendFlags1.get(position - 1));
				intent.putExtra("type", 2);
				startActivity(intent);
				overridePendingTransition(R.anim.base_slide_right_in,R.anim.base_slide_remain);
			}
		});
		// The adapter is not attached here; the handler attaches it when page 1 arrives.
		diantaiRecommendAdapter = new DiantaiNewMediaAdapter();
		diantaiRecommendAdapter.setContent(this);
		weekRecommendFlags1 = new ArrayList<WeekRecommendFlags>();
	}

	/**
	 * Sends one list request for the current pageNo and optionValue and shows the progress dialog
	 * until the handler dismisses it. The request id is 0, which is the only id onSuccess parses.
	 * When offline only a toast is shown and no reply comes, so an open pull-to-refresh gesture is
	 * not completed here.
	 */
	private void moralTvListUsecsae() {
		isNet = ConnectivityManagerUtil
				.connectivityManagerUtil(DiantaiPublishMeActivity.this);
		if (isNet) {
			customProgressDialog.show();
			moralTvListUsecsae = new MoralTvListUsecsae(DiantaiPublishMeActivity.this,schoolId,classId,studentId,pageNo,optionValue,postName);
			moralTvListUsecsae.setRequestId(0);
			network.send(moralTvListUsecsae,1);
			moralTvListUsecsae.addListener(this);
		}else {
			ToastUtil.show(DiantaiPublishMeActivity.this,"当前网络连接失败，请检查网络");
		}
	}
	/**
	 * Created on the main thread, so handleMessage runs there and can touch views. what 0 carries
	 * one parsed page and what 1 reports a failure whose text is in failed.
	 */
	@SuppressLint("HandlerLeak") private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				customProgressDialog.dismiss();
				// This adds only the page just parsed, because each message carries the list that
				// onSuccess built for that response.
				weekRecommendFlags1.addAll((ArrayList<WeekRecommendFlags>) msg.obj);
				
				// On page 1 the list was just cleared, so the adapter is re-bound and the list
				// scrolls back to the top; later pages only need a redraw.
				if (pageNo==1) {
					diantaiRecommendAdapter.setData(weekRecommendFlags1);
					lv_recomlist
							.setAdapter(diantaiRecommendAdapter);
				} else {
					diantaiRecommendAdapter.notifyDataSetChanged();
				}
				lv_recomlist.onRefreshComplete();
				break;
			case 1:
				customProgressDialog.dismiss();
				// Undoes the pull-up increment so the next pull-up asks for the same page again,
				// e.g. a failed page 3 leaves pageNo at 2. A failed page 1 stays at 1.
				if (pageNo > 1) {
					pageNo--;
				}
				lv_recomlist.onRefreshComplete();
				ToastUtil.show(DiantaiPublishMeActivity.this,failed);
				break;
			default:
				break;
			}
		}
	};



	@Override
	protected void onResume() {
		super.onResume();
		// Reloads from page 1 when coming back to the screen, but only after at least one response
		// has been parsed, so the load started in onCreate is not repeated.
		if (weekRecommendFlags!=null) {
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
			finish();
			overridePendingTransition(0,R.anim.base_slide_right_out);
			break;
		case R.id.relative_school:
			txt_homework.setTextColor(getResources().getColor(R.color.gray_color));
			txt_school.setTextColor(getResources().getColor(R.color.green_color));
			tvTab_school.setVisibility(View.VISIBLE);
			tvTab_homework.setVisibility(View.GONE);
			// Switching tabs drops the loaded items and starts again from page 1 with the tab's
			// optionValue.
			if (weekRecommendFlags!=null) {
				weekRecommendFlags.clear();
				weekRecommendFlags1.clear();
			}
			pageNo = 1;
			optionValue = 5;
			moralTvListUsecsae();
			break;
		case R.id.relative_homework:
			txt_homework.setTextColor(getResources().getColor(R.color.green_color));
			txt_school.setTextColor(getResources().getColor(R.color.gray_color));
			tvTab_homework.setVisibility(View.VISIBLE);
			tvTab_school.setVisibility(View.GONE);
			if (weekRecommendFlags!=null) {
				weekRecommendFlags.clear();
				weekRecommendFlags1.clear();
			}
			pageNo = 1;
			optionValue = 4;
			moralTvListUsecsae();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0,R.anim.base_slide_right_out);
	}

	@Override
	public void onSuccess(String success, int requestId) {
		try {
			JSONObject _joResult = new JSONObject(success);
			// Only request id 0 is handled; any other id is parsed as JSON and then ignored.
			if (requestId == 0) {
				ArrayList<WeekRecommendFlags> batch = new ArrayList<WeekRecommendFlags>();
				// A fresh list for each response, so the handler appends exactly this page to
				// weekRecommendFlags1.
				weekRecommendFlags = batch;
				JSONArray weekRecommendFlagsArray = _joResult.getJSONArray("list");
				for (int i = 0; i < weekRecommendFlagsArray.length(); i++) {
					JSONObject wFobj = weekRecommendFlagsArray.getJSONObject(i);
					WeekRecommendFlags wFinfo = new WeekRecommendFlags();
					
					JSONObject baseObj = wFobj.getJSONObject("base");
					WeekRecommendFlags.Base base = new WeekRecommendFlags.Base();
					base.setClassId(baseObj.getInt("classId"));
					base.setDesc(baseObj.getString("description"));
					base.setId(baseObj.getInt("id"));
					base.setMediaType(baseObj.getString("mediaType"));
					base.setMediaUrl(baseObj.getString("mediaUrl"));
					// recommendFlag may be absent or null, and then the field keeps its default.
					// Every other field is read with get calls, which throw when a key is missing.
					if (!baseObj.isNull("recommendFlag")) {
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
					
					WeekRecommendFlags.ParticipateInfo participateInfo = new WeekRecommendFlags.ParticipateInfo();
					JSONObject  participateInfoObj = wFobj.getJSONObject("participateInfo");
					
					ArrayList<String> pNames = new ArrayList<String>();
					JSONArray pNarr = participateInfoObj.getJSONArray("participatorNames");
					for (int j = 0; j < pNarr.length(); j++) {
						String participatorName = pNarr.getString(j);
						pNames.add(participatorName);
					}
					
					ArrayList<String> pIds = new ArrayList<String>();
					JSONArray pIarr= participateInfoObj.getJSONArray("participatorIds");
					for (int k = 0; k < pIarr.length(); k++) {
						String particpatorId = pIarr.getString(k);
						pIds.add(particpatorId);
					}
					
					participateInfo.setParticipatorNames(pNames);
					participateInfo.setParticpatorIds(pIds);
					wFinfo.setParticipateInfo(participateInfo);

					WeekRecommendFlags.ThumbInfo thumbInfo = new WeekRecommendFlags.ThumbInfo();
					JSONObject thumbInfoObj = wFobj.getJSONObject("thumbUpInfo");
					thumbInfo.setThumbed(thumbInfoObj.getBoolean("thumbed"));
					thumbInfo.setThumbUpNum(thumbInfoObj.getInt("thumbUpNum"));
					wFinfo.setThumbInfo(thumbInfo);
					batch.add(wFinfo);
				}
				// Parsing happens in this callback, but the list and adapter are changed only in
				// the handler.
				handler.obtainMessage(0, batch).sendToTarget();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			this.failed = "数据加载失败";
			handler.sendEmptyMessage(1);
		}
	}

	@Override
	public void onFailed(String failed,int requestId) {
		// Stored in a field because the handler reads it when it shows the toast.
		this.failed = failed;
		handler.sendEmptyMessage(1);
	}
	
}
