/*
 * Shows one device's push messages in a pinned-section list, grouped under "date" header rows,
 * with swipe-to-refresh, multi-select deletion and a detail screen. Loading goes through getData,
 * which starts MyAsyncTask only when no load is running. The task can first pull new events from
 * the network with getDataFromInternet, which saves them to the local table and records their cb
 * keys in SharedPreferences. It then always rebuilds the rows from the database with
 * getFromDatabase, and onPostExecute puts them into pushMsgData for MyAdapter. Edit mode is opened
 * and closed by the public setEditShow and setEditHide, which share delInfo as the per-row checked
 * map, and select-all changes are reported to the host cast as TakeCareDailyActivity.
 */
package com.ralderex.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belratro.db.PushMessage;
import com.belratro.db.SQLiteDBHelper;
import com.example.push.DemoApplication;
import com.ralderex.activity.MessageCenterDetailActivity;
import com.ralderex.activity.TakeCareDailyActivity;
import com.ralderex.dialog.MessageAlertDialog;
import com.ralderex.utils.ConvertUtil;
import com.ralderex.utils.ToastUtil;
import com.ralderex.view.PinnedSectionListView;
import com.zendatro.API.CSSResult;
import com.zendatro.secrets.GpsCorrect;
import com.zendatro.secrets.HttpUtils_2;
import com.renletor.kidwatchparents.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息中心
 * 
 */
@SuppressLint({ "UseSparseArrays", "InflateParams" })
public class MessageCenterFragment extends Fragment {

	// Rows the adapter draws, mixing "date" header rows and "content" message rows; onPostExecute
	// replaces this reference with a shallow copy of each task result.
	ArrayList<PushMessage> pushMsgData = new ArrayList<PushMessage>();// 推送消息数据集合
	MyAdapter adapter;
	String inputNum;
	private LayoutInflater inflater2;
	private PinnedSectionListView mListView;
	// Keyed by PushMessage instance, so a reload that builds new row objects needs fresh entries;
	// setEditShow and deleteInfos give every row an entry set to false.
	private HashMap<PushMessage, Boolean> delInfo = new HashMap<PushMessage, Boolean>();// 编辑框勾选数据
	private TextView tvEmptyPrompt;
	private SwipeRefreshLayout refresh;
	// Becomes true 300 ms after setEditShow, so setPushMsgView plays the checkbox slide-in only on
	// the redraws that happen while edit mode is opening.
	private boolean isCheckBoxShow;// checkbox已经显示
	// Tracks whether every content row is checked, so setDeleteEvents tells the activity only when
	// select-all turns on or off, not on every click.
	protected boolean isAllCheck;
	// Set by setDeleteEvents's scan in setDelete when it finds a checked content row, and reset
	// before the dialog is built so the next call scans again.
	private boolean hasCheck;// 删除时 是否有点击选项

	// Registered in onCreateView and unregistered in onDestroyView; the "getFromService" extra is
	// accepted but does nothing, while "getFromDatabase" reloads without a network pull.
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String msg = intent.getStringExtra("refresh");
			Log.e("MsgCenter ","  "+msg);
			if ("getFromService".equals(msg)) {
			} else if ("getFromDatabase".equals(msg)) {
				getData(false);
			}
		}
	};
	boolean isUpload = false;
	boolean isEditShow = false;
	// True while no MyAsyncTask is running; getData clears it and onPostExecute sets it back, so
	// refresh requests made during a load are dropped rather than queued.
	private boolean excuting = true;
	// Device whose messages are shown; onResume compares it with DemoApplication.deviceId to
	// reload after a device switch.
	private String currentDeviceId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		inflater2 = inflater;
		View rootView = inflater.inflate(R.layout.fragment_message_center, null);

		mListView = (PinnedSectionListView) rootView
				.findViewById(R.id.pinnedSectionListView);
		tvEmptyPrompt = (TextView) rootView.findViewById(R.id.tv_empty_prompt);
		adapter = new MyAdapter();
		mListView.setAdapter(adapter);
		listViewSetOnItemClick();

		refresh = (SwipeRefreshLayout) rootView
				.findViewById(R.id.swipeRefreshLayout);
		refresh.setColorScheme(R.color.blue_bright, R.color.green_light,
				R.color.orange_light, R.color.red_light);
		refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// While editing, pull-to-refresh is cancelled at once, so the rows and the
				// selection in delInfo are not replaced under the user.
				if (isEditShow) {
					refresh.setRefreshing(false);
				} else {
					getData(true);
				}
			}
		});
		// The spinner is shown by hand for the first load; onPostExecute hides it.
		refresh.setRefreshing(true);
		currentDeviceId = DemoApplication.deviceId;
		getData(true);// 注册广播 接收本地更新请求  或者 数据更新
		IntentFilter filter = new IntentFilter();
		filter.addAction("refreshNewMessage");
		getActivity().registerReceiver(receiver, filter);
		return rootView;
	}

	private void listViewSetOnItemClick() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				doShowPushMsg(position);
			}
		});
	}

	// Records an event's cb string as saved, so later network pulls skip it; commit writes
	// synchronously, and here it runs on the task's background thread.
	private void storePushMsgCB(String cb){
		SharedPreferences p = getActivity().getSharedPreferences("PUSH_TOKEN",
				Context.MODE_PRIVATE);
		p.edit().putBoolean(cb, true).commit();
	}
	
	// Returns false for any cb not recorded by storePushMsgCB.
	private boolean isPushMsgExist(String cb){
		SharedPreferences p = getActivity().getSharedPreferences("PUSH_TOKEN",
				Context.MODE_PRIVATE);
		return p.getBoolean(cb, false);
	}
	
	// Header rows ignore clicks; content rows open MessageCenterDetailActivity, and the location,
	// radius, time, title and message go along as extras.
	private void doShowPushMsg(int pos) {
		PushMessage pushMessage = pushMsgData.get(pos);
		if (!pushMessage.getType().equals("date")) {
			Intent intent = new Intent();
			intent.setClass(getActivity(),
					MessageCenterDetailActivity.class);
			intent.putExtra("latitude", pushMessage.getLatitude());
			intent.putExtra("longitude", pushMessage.getLongitude());
			intent.putExtra("radius", pushMessage.getRange());
			intent.putExtra("time", pushMessage.getDateTime());
			intent.putExtra("title", pushMessage.getTitle());
			intent.putExtra("message", pushMessage.getMessage());
			startActivity(intent);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.e("onDestroyView", "onDestroyView");
		// Balances the registerReceiver call in onCreateView, so each created view registers and
		// unregisters once.
		getActivity().unregisterReceiver(receiver);
		ToastUtil.cancelToast();
	}

	public boolean hasInfo() {
		// Counts header rows too, so any row at all gives true.
		return(pushMsgData.size()==0)?false:true;
	}

	// Shows the checkboxes and seeds delInfo with false for every row, header rows included, so
	// later lookups in setDelete and setDeleteEvents find an entry.
	public void setEditShow() {
		isEditShow = true;
		adapter.setBoxVisible(true);
		adapter.notifyDataSetChanged();
		if(pushMsgData.size() > 0){
			for (int i = 0; i < pushMsgData.size(); i++) {
				delInfo.put(pushMsgData.get(i), false);// 初始化所有选择项为false
			}
		}
		// The delay lets the first redraws after opening play the checkbox animation; after it,
		// isCheckBoxShow stops setPushMsgView from replaying it.
		mListView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				isCheckBoxShow = true;
			}
		}, 300);
	}

	public void setEditHide() {
		isEditShow = false;
		isAllCheck = false;
		isCheckBoxShow = false;
		adapter.setBoxVisible(false);
		adapter.notifyDataSetChanged();
		cleanList();
	}

	// Sets header rows as well as content rows; the redraw moves the new values onto the boxes
	// through setDeleteEvents.
	public void setAllBoxCheck(boolean isChecked) {
		isAllCheck = isChecked;
		for (int i = 0; i < pushMsgData.size(); i++) {
			delInfo.put(pushMsgData.get(i), isChecked);
		}
		adapter.notifyDataSetChanged();
	}

	// Scans only content rows for a checked entry. If one is found, deleteInfos runs only after
	// the user confirms in a MessageAlertDialog; otherwise a toast says nothing is selected.
	public void setDelete() {
		for (int i = 0; i < pushMsgData.size(); i++) {
			if (pushMsgData.get(i).getType().equals("content")) {
				if (delInfo.get(pushMsgData.get(i))) {
					hasCheck = true;
					break;
				}
			}
		}
		if (hasCheck) {
			hasCheck = false;
			final MessageAlertDialog delDia = new MessageAlertDialog(
					getActivity());
			delDia.setTitle("删除提示");
			delDia.setMessage("您选择的信息删除后将无法恢复，确认删除吗？");
			delDia.setPositiveButton("确定", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					deleteInfos();
					// When deletion empties the list, the empty prompt is shown and the host
					// activity resets its select-all state.
					if (pushMsgData.size() == 0) {
						tvEmptyPrompt.setVisibility(View.VISIBLE);
						TakeCareDailyActivity activity = (TakeCareDailyActivity) getActivity();
						activity.setAllCheckDefault();
					}
					delDia.dismiss();
				}
			});
			delDia.setNegativeButton("取消", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					delDia.dismiss();
				}
			});
		} else {
			ToastUtil.show(getActivity(), "您未选择任何信息");
		}
	}

	// Splits rows into checked ones to remove and unchecked ones to keep, along with their index.
	// Header rows at or above a kept row come off the remove list. The rows left are deleted from
	// pushmsg_table and pushMsgData, then orphan headers are pruned and delInfo is reset. Example:
	// [date A, msg1, msg2] with only msg1 checked keeps msg2 at index 2, and walking back from 2
	// keeps date A, so only msg1 is removed.
	private void deleteInfos() {
		ArrayList<SaveDate> saveList = new ArrayList<SaveDate>();// 保留集合
		ArrayList<PushMessage> removeList = new ArrayList<PushMessage>();// 删除集合
		for (int i = 0; i < pushMsgData.size(); i++) {
			boolean isChecked = delInfo.get(pushMsgData.get(i));
			if (isChecked) {
				removeList.add(pushMsgData.get(i));// 选中的放入删除集合
			} else {
				SaveDate saveDate = new SaveDate(pushMsgData.get(i), i);
				saveList.add(saveDate);// 未被选中的放入保留集合
			}
		}
		if (removeList.size() == 0) {
			ToastUtil.show(getActivity(), "没有可删除的数据！");
		}
		// 保留项上方的'date'行不删除
		for (int j = 0; j < saveList.size(); j++) {
			SaveDate saveDate = saveList.get(j);
			// The walk runs from the kept row's index to 0, so every header above a kept row is
			// spared, not only its own.
			for (int i = saveDate.i; i >= 0; i--) {
				if (pushMsgData.get(i).getType().equals("date")) {
					delInfo.put(pushMsgData.get(i), false);
					removeList.remove(pushMsgData.get(i));
				}
			}
		}
		// Rows are matched by reference, and the SQL delete removes every stored row whose
		// dateTime equals the removed row's value.
		for (int i = 0; i < removeList.size(); i++) {// 根据删除信息内容删除数据
			for (int j = 0; j < pushMsgData.size(); j++) {
				if (removeList.get(i) == pushMsgData.get(j)) {
					SQLiteDBHelper.getInstance(getActivity()).execSQL(
							"delete from pushmsg_table where dateTime = '"
									+ pushMsgData.get(j).getDateTime() + "';");
					pushMsgData.remove(j);
				}
			}
		}
		// Headers whose messages were all removed can remain here; checkToDeleteDateTitle prunes
		// them before delInfo is rebuilt for the rows that are left.
		checkToDeleteDateTitle();
		delInfo.clear();
		if (pushMsgData.size() != 0) {
			for (int i = 0; i < pushMsgData.size(); i++) {
				delInfo.put(pushMsgData.get(i), false);
			}
		}

		adapter.notifyDataSetChanged();
		ToastUtil.show(getActivity(), "删除成功");
	}

	/**
	 * 检查 是否需要删除 "date"标题
	 */
	private void checkToDeleteDateTitle() {
		ArrayList<String> dateOnlyList = new ArrayList<String>();
		for (int i = 0; i < pushMsgData.size(); i++) {// 记录所有项的类型，用来删除相邻的日期标题
			String dateOnly = pushMsgData.get(i).getType();
			dateOnlyList.add(dateOnly);
		}
		Log.e("dateOnlyList", dateOnlyList.toString());
		if (dateOnlyList.size() > 1) {// 当列表项>1时才删相邻日期
			// 从后往前删，避免删除后下标错位
			for (int i = dateOnlyList.size() - 1; i >= 1; i--) {
				if (dateOnlyList.get(i).equals("date")) {
					if (dateOnlyList.get(i) == dateOnlyList.get(i - 1)) {
						pushMsgData.remove(i - 1);
					}
				}
			}
			// A header that ends the list has no messages under it.
			if (pushMsgData.get(pushMsgData.size() - 1).getType().equals("date")) {
				pushMsgData.remove(pushMsgData.size() - 1);
			}
		} else if (pushMsgData.size() == 1) {// 当只有一项时
			pushMsgData.remove(0);
		}
	}

	/**
	 * 清空删除行集合
	 */
	public void cleanList() {
		delInfo.clear();
	}

	// Inflates a new row view on every call and ignores convertView. Header rows show the date
	// from dateTime. Content rows show title, message and clock time, plus the delete checkbox in
	// edit mode. Returns null when the list is empty.
	private View setPushMsgView(final int pos,boolean showBox,Animation anim) {
		View view;
		if(pushMsgData.size() < 1){
			view = null;
		}else {
			PushMessage pushMessage = pushMsgData.get(pos);
			if (pushMessage.getType().equals("date")) {// 当前位置是标题
				view = inflater2.inflate(R.layout.remotemonitor_date_item, null);
				TextView date = (TextView) view
						.findViewById(R.id.remotemonitor_tv_date);
				date.setText(ConvertUtil.convertToDate(pushMessage.getDateTime()));
			} else {// 当前位置是内容
				view = inflater2.inflate(R.layout.item_system_message, null);
				TextView title = (TextView) view.findViewById(R.id.textView1);
				TextView message = (TextView) view.findViewById(R.id.textView2);
				TextView tv_clock = (TextView) view.findViewById(R.id.tv_clock);
				View rlDel = view.findViewById(R.id.rl_delete);
				CheckBox cbDel = (CheckBox) view.findViewById(R.id.cb_delete);
				title.setText(pushMessage.getTitle());
				message.setText(pushMessage.getMessage());
				tv_clock.setText(ConvertUtil.convertToTime(pushMessage.getDateTime()));
				if (showBox) {
					rlDel.setVisibility(View.VISIBLE);
					if(!isCheckBoxShow && anim != null){// 仅在编辑框刚显示时播放动画
						cbDel.startAnimation(anim);
					}
					cbDel.setVisibility(View.VISIBLE);
					// The box is bound again on each draw, so its checked state is restored from
					// delInfo.
					setDeleteEvents(cbDel, pos);

				} else if (!showBox) {
					rlDel.setVisibility(View.GONE);
				}
			}
		}
		
		return view;
	}


	/**
	 * checkbox事件
	 */
	public void setDeleteEvents(CheckBox cbCheck, final int position) {
		// Only content rows take their state from delInfo, and a missing entry counts as
		// unchecked. setChecked runs before the listener is attached, so restoring the state does
		// not count as a user change.
		if (pushMsgData.get(position).getType().equals("content")) {
			boolean checked = Boolean.TRUE.equals(delInfo.get(pushMsgData.get(position)));
			cbCheck.setChecked(checked);
		}

		cbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				delInfo.put(pushMsgData.get(position), isChecked);// 在集合中标记该列选取状态
				int infoIndex = 0;
				int checkedIndex = 0;
				delInfo.put(pushMsgData.get(position), isChecked);
				// Counts content rows and checked content rows. Example: 3 content rows with 2
				// checked, then checking the third, gives 3 == 3 and turns on select-all.
				for (int i = 0; i < pushMsgData.size(); i++) {
					if (pushMsgData.get(i).getType().equals("content")) {
						infoIndex++;
					}
					// Unboxes the entry for every row, so each row needs an entry in delInfo, as
					// setEditShow and setAllBoxCheck provide.
					if (delInfo.get(pushMsgData.get(i))) {// 查找是否有选中标记
						if (pushMsgData.get(i).getType().equals("content")) {
							checkedIndex++;
						}
					}
				}
				Log.wtf("checkedIndex= " + checkedIndex, "infoIndex="
						+ infoIndex);
				// Full selection makes setAllBoxCheck mark the header rows too; clearing any box
				// while all were checked reports the drop back to the activity.
				if (!isAllCheck && checkedIndex == infoIndex) {

					((TakeCareDailyActivity) getActivity()).allCheckedEvent();
					setAllBoxCheck(true);
				} else if (isAllCheck && checkedIndex < infoIndex) {
					isAllCheck = false;
					((TakeCareDailyActivity) getActivity())
							.notAllCheckedEvent();
				}
				Log.wtf("isAllCheck= " + isAllCheck, "pasjkndf");
			}
		});

	}
	@Override
	public void onResume() {
		super.onResume();
		// A device switch while the fragment was away reloads from the database only, with no
		// network pull.
		if(!currentDeviceId.equals(DemoApplication.deviceId)){
			currentDeviceId = DemoApplication.deviceId;
			// 发起刷新
			refresh.setRefreshing(true);
			getData(false);
		}
	}
	// Passing true pulls from the network before reading the database; a call made while a task
	// runs is ignored.
	private void getData(boolean updateFromNetwork) {
		if (excuting) {
			excuting = false;
			new MyAsyncTask(updateFromNetwork)
					.execute(new String[0]);
		}
	}

	// JSON keys read from the getGPSLoc response in getDataFromInternet.
	private String time_str = "timestamp";
	private String jingdu_str = "longitude";
	private String weidu_str = "latitude";
	private String signal_str = "from";
	private String range_str = "range";
	private String bat = "battery";

	// Walks the device's events from last to first and skips any cb already recorded. For each new
	// event it fetches its location with getGPSLoc, builds a "content" PushMessage and inserts it
	// into the database. The cb is recorded only when insert does not return -1. The returned list
	// is never filled, and the rows reach the screen through getFromDatabase.
	private ArrayList<PushMessage> getDataFromInternet() {
		ArrayList<PushMessage> dataContainer = new ArrayList<PushMessage>();
		String cb = "";
		String desc = "";
		String tk = "";
		String operation = "";
		GpsCorrect gpsCorrect = new GpsCorrect();
		CSSResult<Integer, String> szEvents = HttpUtils_2.newInstance(
				getActivity()).getSZEvents(currentDeviceId, true);
		if (szEvents.getStatus() == 200) {
			Log.e("szEvents", szEvents.getResp() + " ");
			try {
				JSONArray jarray = new JSONArray(szEvents.getResp());
				Log.e("szEvents", jarray.length() + " ");
				for (int i = jarray.length()-1; i >= 0; i--) {
					JSONObject jsonObject = jarray.getJSONObject(i);
					cb = jsonObject.optString("cb");
					desc = jsonObject.optString("desc");
					// Of the cb fields split on ':', the second is the event kind and the third is
					// the key passed to getGPSLoc; for example "a:arrive:7" gives operation
					// "arrive" and tk "7".
					operation = cb.split(":")[1];
					tk = cb.split(":")[2];
					if (isPushMsgExist(cb))// 消息已经存在
						continue;
						CSSResult<Integer, String> gpsLoc = HttpUtils_2
								.newInstance(getActivity()).getGPSLoc(
										currentDeviceId, tk, true);
						if (gpsLoc.getStatus() == 200) {
							try {
							JSONObject jsonObjectLoc = new JSONObject(
									gpsLoc.getResp());
							int from = jsonObjectLoc.getInt(signal_str);
							int timestamp = jsonObjectLoc.getInt(time_str);
							int range = jsonObjectLoc.getInt(range_str);
							double longitude = jsonObjectLoc
									.getDouble(jingdu_str);
							double latitude = jsonObjectLoc
									.getDouble(weidu_str);
							int battery = jsonObjectLoc.getInt(bat);
							String address = jsonObjectLoc.getString("addr");
							PushMessage.Builder pushMsgBuilder = new PushMessage.Builder(
									getActivity(), currentDeviceId);

							pushMsgBuilder.type("content");
							// Operations other than these five leave the title unset.
							if (operation.equals("arrive")) {
								pushMsgBuilder.title("到达提醒");
							} else if (operation.equals("low_bat")) {
								pushMsgBuilder.title("低电量提醒");
							} else if (operation.equals("unk_zone_stay")) {
								pushMsgBuilder.title("陌生区域停留");
							} else if (operation.equals("unk_zone_move")) {
								pushMsgBuilder.title("陌生区域移动");
							} else if (operation.equals("leave")) {
								pushMsgBuilder.title("离开提醒");
							}
							pushMsgBuilder.message(desc);
							pushMsgBuilder.address(address);
							// A battery value of -1 is stored as null rather than "-1".
							if (battery == -1) {
								pushMsgBuilder.battery(null);
							} else {
								pushMsgBuilder.battery(battery + "");
							}
							pushMsgBuilder.dateTime(timestamp);

							// Only a from value of 1 sends the coordinates through
							// gpsCorrect.transform; all other values are stored as received.
							if (from == 1) {
								double[] transferedCoor = gpsCorrect.transform(
										latitude, longitude);
								latitude = transferedCoor[0];
								longitude = transferedCoor[1];
							}
							pushMsgBuilder.latitude(latitude);
							pushMsgBuilder.longitude(longitude);
							pushMsgBuilder.from(from);
							pushMsgBuilder.range(range);
							PushMessage pushMessage = pushMsgBuilder.build();
							if (pushMessage.insert() != -1) {
								storePushMsgCB(cb);// 缓存消息id
							}
							Log.e("dataContainer  ", pushMessage.toString()+"    "+gpsLoc.getResp());
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				return dataContainer;
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return dataContainer;
	}

	// Reads the rows for DemoApplication.deviceId, newest first, and adds a "date" header before
	// each row whose ConvertUtil.convertToDate text differs from the previous row's. Example: rows
	// on days X, X, Y give [date X, msg, msg, date Y, msg].
	private ArrayList<PushMessage> getFromDatabase() {
		ArrayList<PushMessage> list = new ArrayList<PushMessage>();
		Cursor cursor = SQLiteDBHelper.getInstance(getActivity()).rawQuery(
				"select * from pushmsg_table where did = ? order by dateTime desc", new 
				String[] { DemoApplication.deviceId});
		// An empty cursor gives an empty list, which makes onPostExecute show the empty prompt.
		if (cursor.getCount() == 0) {
			cursor.close();
		}else {
			String currentRecord = "";
			Log.e("消息中心长度", cursor.getCount() + " ");
			cursor.moveToFirst();
			do {
				int index_title = cursor.getColumnIndex("title");
				int index_msg = cursor.getColumnIndex("message");
				int index_time = cursor.getColumnIndex("dateTime");
				int index_lat = cursor.getColumnIndex("latitude");
				int index_lng = cursor.getColumnIndex("longitude");
				int index_range = cursor.getColumnIndex("range");
				int index_from = cursor.getColumnIndex("signal");
				String title = cursor.getString(index_title);
				String msg = cursor.getString(index_msg);
				long time = cursor.getLong(index_time);
				double lat = cursor.getDouble(index_lat);
				double lng = cursor.getDouble(index_lng);
				int range = cursor.getInt(index_range);
				int from = cursor.getInt(index_from);
				if (!ConvertUtil.convertToDate(time).equals(currentRecord)) {
					PushMessage.Builder pushMsgBuilder = new PushMessage.Builder(
							getActivity(), currentDeviceId);
					pushMsgBuilder.type("date");
					pushMsgBuilder.dateTime(time);
					list.add(pushMsgBuilder.build());
				}
				PushMessage.Builder pushMsgBuilder = new PushMessage.Builder(
						getActivity(), currentDeviceId);
				pushMsgBuilder.type("content");
				pushMsgBuilder.title(title);
				pushMsgBuilder.message(msg);
				pushMsgBuilder.latitude(lat);
				pushMsgBuilder.longitude(lng);
				pushMsgBuilder.range(range);
				pushMsgBuilder.from(from);
				pushMsgBuilder.dateTime(time);
				list.add(pushMsgBuilder.build());
				currentRecord = ConvertUtil.convertToDate(time);
			} while (cursor.moveToNext());
			cursor.close();
		}
		return list;
	}

	// Has two view types: 1 for "date" headers, which PinnedSectionListView pins, and 0 for
	// content rows. The animation is loaded through getActivity in the constructor, so the adapter
	// must be built while the fragment is attached, as onCreateView does.
	class MyAdapter extends BaseAdapter implements
			PinnedSectionListView.PinnedSectionListAdapter {
		private boolean showBox;
		private Animation anim = null;

		public MyAdapter() {
			anim = AnimationUtils.loadAnimation(getActivity(),
					R.anim.anim_translate_left_show);
		}

		@Override
		public int getCount() {
			return pushMsgData.size();
		}

		@Override
		public PushMessage getItem(int position) {
			return pushMsgData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Position doubles as the row id, so ids change whenever rows are removed.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return setPushMsgView(position, showBox,anim);
		}

		/**
		 * 显示编辑框或隐藏
		 * 
		 * @param show
		 *            true显示 or false隐藏
		 */
		public void setBoxVisible(boolean show) {
			showBox = show;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return getItem(position).getType().equals("date") ? 1 : 0;
		}

		@Override
		public boolean isItemViewTypePinned(int viewType) {
			return viewType == 1;
		}

	}

	// doInBackground can run the network pull, then always returns the database list.
	// onPostExecute runs on the UI thread: it hides the spinner, allows getData again, and shows
	// the rows or the empty prompt.
	class MyAsyncTask extends
			AsyncTask<String, Void, ArrayList<PushMessage>> {
		boolean updateFromNetwork;

		public MyAsyncTask(boolean updateFromNetwork) {
			this.updateFromNetwork = updateFromNetwork;
		}

		@Override
		protected ArrayList<PushMessage> doInBackground(String... params) {
			ArrayList<PushMessage> dataContainer = new ArrayList<PushMessage>();
			if (updateFromNetwork)
				dataContainer = getDataFromInternet();
			
			dataContainer = getFromDatabase();// 从数据库获取数据
			return dataContainer;
		}

		@Override
		protected void onPostExecute(ArrayList<PushMessage> result) {
			super.onPostExecute(result);
			refresh.setRefreshing(false);
			excuting = true;
			if (result.size() != 0) {
				if (adapter != null) {
					pushMsgData.clear();
					// Clearing the old list first also empties any reference to it held elsewhere,
					// and the copy stays separate from the task's result list.
					pushMsgData = (ArrayList<PushMessage>) result.clone();
					adapter.notifyDataSetChanged();
					tvEmptyPrompt.setVisibility(View.GONE);
				}
			} else if (adapter != null) {
				pushMsgData.clear();
				adapter.notifyDataSetChanged();
				tvEmptyPrompt.setVisibility(View.VISIBLE);
			}
		}
	}

	// Holds a name and randomNum pair; toString prints both for logging.
	class Bean_Allowed {
		String name;// 名字
		String randomNum;

		public Bean_Allowed(String name, String randomNum) {
			this.name = name;
			this.randomNum = randomNum;
		}

		@Override
		public String toString() {
			return "Bean_Allowed [name=" + name + ", randomNum=" + randomNum
					+ "]";
		}
	}
	ArrayList<Bean_Allowed> allowedList = new ArrayList<Bean_Allowed>();

	// Pairs a kept row with its index in pushMsgData as scanned by deleteInfos, which walks back
	// from that index to spare the header rows above it.
	class SaveDate {
		PushMessage pushMsgData;
		int i;

		public SaveDate(PushMessage pushMsgData, int i) {
			super();
			this.pushMsgData = pushMsgData;
			this.i = i;
		}
	}
}
