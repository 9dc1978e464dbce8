/*
 * Lists one device's safe zones and lets the user add, edit or delete them. Zone data comes as
 * JSON from builder.build().packHashMapData(SafeZone.LIST) in a background task; parseJSON turns
 * it into SafeZoneInfo rows and inserts any zone id missing from the local table. Tapping a zone,
 * or the extra row after the last zone, opens SafeZoneMapShowActivity to edit or add; an OK result
 * clears the list and reloads it. A long press confirms, then deletes through a second background
 * task. A separate network use case, sent on create, only switches the adapter's show flag through
 * the Handler, depending on mainAccount.
 */
package com.ralderex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belratro.db.SafeZone;
import com.ralderex.adapter.SafeZoneListAdapter;
import com.ralderex.dialog.CustomProgressDialog;
import com.ralderex.dialog.MessageAlertDialog;
import com.ralderex.slidr.Slidr;
import com.ralderex.url.Network;
import com.ralderex.url.UseCaseListener;
import com.ralderex.utils.ConnectivityManagerUtil;
import com.ralderex.utils.ToastUtil;
import com.ralderex.zhiyuusecase.GetMainParentUsecase;
import com.ralderex.zhiyuusecase.GetSafeZoneUsecase;
import com.renletor.kidwatchparents.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SafeZoneListActivity extends Activity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, UseCaseListener{
	/**
	 * 安全区域数据
	 */
	private ArrayList<SafeZoneInfo> dataList = new ArrayList<SafeZoneListActivity.SafeZoneInfo>();
	/**
	 * 安全区域适配器
	 */
	private SafeZoneListAdapter adapter;
	

	/**
	 * SQL数据库的封装类
	 */
	private SafeZone.Builder builder;
	private String parentCode;
	/**
	 * Message saved by onFailed and read later by the Handler for message 2.
	 */
	private String failed;
	/**
	 * When the use case succeeds, a value of 1 calls adapter.setIsshow(true); any other value
	 * calls it with false.
	 */
	private int mainAccount;
	/**
	 * Checked again in getSafeZoneUsecase before each request.
	 */
	private boolean isNet;
	private CustomProgressDialog customProgressDialog;
	private ListView mListView;
	private GetSafeZoneUsecase getSafeZoneUsecase;
	private GetMainParentUsecase getMainParentUsecase;
	private SwipeRefreshLayout refresh;
	private ProgressDialog mProgressDialog;
	/**
	 * The device, student and parent ids come from intent extras; each is 0 when its extra is
	 * absent.
	 */
	private int deviceId;
	private Network network;
	private int studentId;
	private int parentId;
	/**
	 * Request code for SafeZoneMapShowActivity. onActivityResult checks only the result code.
	 */
	private final int UPDATE_OR_ADD = 100;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		// Runs on the main thread, because the Handler is built while the activity is constructed.
		// Message 2 means the use case failed, and 3 means request 0 succeeded. Both close the
		// progress dialog opened in getSafeZoneUsecase.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				customProgressDialog.dismiss();
				ToastUtil.show(SafeZoneListActivity.this, failed);
				break;
			case 3:
				customProgressDialog.dismiss();
				if(mainAccount == 1){
					adapter.setIsshow(true);
				}else{
					adapter.setIsshow(false);
				}
				break;

			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_new_safezone_list);
		network = new Network();
		// Overwritten by getSafeZoneUsecase, which checks connectivity again before it sends.
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		customProgressDialog = new CustomProgressDialog(this, "", R.anim.anim_dialog);
		studentId = getIntent().getIntExtra("studentId", 0);
		deviceId = getIntent().getIntExtra("deviceInfoId", 0);
		parentId = getIntent().getIntExtra("parentId", 0);
		Slidr.attach(this, 0,0);
		initTitle(); 
		// The builder must exist before getDatabase starts a download task, because the task's
		// doInBackground uses it.
		initSafeZone();
		
		
		View layoutTitleBar = findViewById(R.id.titleBar_satfe);
		TextView title_tv = (TextView) layoutTitleBar.findViewById(R.id.titlebar_title);
		title_tv.setText(R.string.Safe_zone_title);
		
		mListView = (ListView) findViewById(R.id.listView1);
		mListView.setOnItemLongClickListener(this);
		// The adapter must exist before getDatabase, which calls setData on it.
		adapter = new SafeZoneListAdapter(this);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		
		ImageView back =(ImageView) layoutTitleBar.findViewById(R.id.titlebar_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getDatabase();
		if(dataList.size() == 0){
			new DownLoadDataAsyncTask().execute();
		}
		// refresh is assigned after the download task starts. It is still set in time, because
		// onPostExecute runs on the main thread only after onCreate returns.
		refresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshlayout);
		refresh.setColorScheme(R.color.blue_bright, R.color.green_light,
				R.color.orange_light, R.color.red_light);
		refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				 getData();
			}
		});
		getSafeZoneUsecase();
      }
	/**
	 * Sends the safe zone use case with request id 0, so onSuccess takes its case 0. The progress
	 * dialog stays up until Handler message 2 or 3 closes it. Without a connection, only a toast
	 * is shown.
	 */
	private void getSafeZoneUsecase() {
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		if(isNet){
			customProgressDialog.show();
			getSafeZoneUsecase = new GetSafeZoneUsecase(this, deviceId, parentId, studentId);
			getSafeZoneUsecase.setRequestId(0);
			network.send(getSafeZoneUsecase, 1);
			getSafeZoneUsecase.addListener(this);
		}else{
			ToastUtil.show(this, "当前网络连接失败，请检查网络");
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		ToastUtil.cancelToast();
	}

	private void initTitle() {
		
		ImageView title_back = (ImageView) findViewById(R.id.titlebar_back);
		title_back.setVisibility(View.VISIBLE);
		title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 列表为空时重新加载安全区域数据，并把数据加载到listView中
	 */
	private void getDatabase() {
		// The download is asynchronous, so the list is still empty when it reaches the adapter
		// below. DownLoadDataAsyncTask.onPostExecute fills it and refreshes the adapter later.
		if(dataList.size() == 0){
			getData();
		}
		Log.e("从数据库中获取的条数", dataList.size() + " ");
		Log.e("toString", dataList.toString());
		adapter.setData(dataList);
		//添加到adapter中，并使用notifyDataSetChanged方法刷新listview
		adapter.notifyDataSetChanged();
	}
	
	
	/**
	 * Used by swipe-to-refresh and by onActivityResult. Each call starts a new download task.
	 */
	public void getData() {
		new DownLoadDataAsyncTask().execute();
	}

 

	private void initSafeZone() {
		// Ties the builder to the deviceId string in the "deviceId" preferences. If that string is
		// absent, an empty string is used.
		builder = new SafeZone.Builder(this, getSharedPreferences("deviceId", MODE_PRIVATE).getString("deviceId", ""));
	}

	
	/**
	 * listview  条目点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//intent 跳转到SafeZoneMapShowActivity
		Intent intent = new Intent(this, SafeZoneMapShowActivity.class);
		Log.e("当前位置", position + " ");
		// A position equal to the list size is the extra row after the last zone, so it starts an
		// add. With 5 zones, that row is at position 5 and the size check blocks it with a toast.
		if(position == dataList.size()){
			if(dataList.size() >= 5){
				ToastUtil.show(this, R.string.no_more_than_5_);
				return;
			}
			intent.putExtra("STARTFROM", "ADD");
		}else{
			//当前点击的数据
			Log.e("安全区域半径", dataList.get(position).radius + " ");
			intent.putExtra("STARTFROM", "EDIT");
			intent.putExtra("addr", dataList.get(position).addr);
			intent.putExtra("alias", dataList.get(position).alias);
			intent.putExtra("latitude", dataList.get(position).lat);
			intent.putExtra("longitude", dataList.get(position).lng);
			intent.putExtra("in_ts", dataList.get(position).in_ts);
			intent.putExtra("out_ts", dataList.get(position).out_ts);
			intent.putExtra("days", dataList.get(position).day);
			intent.putExtra("radius", dataList.get(position).radius);
			intent.putExtra("id", dataList.get(position).id);
			intent.putExtra("safezone_id", dataList.get(position).safezone_id);
			Log.e("当前点击信息", dataList.toString());
		}
		
		// The addresses and names of every zone are passed along. ITEMINDEX is the clicked
		// position, which equals the list size when adding.
		ArrayList<String> addrList = new ArrayList<String>();
		ArrayList<String> zoneNameList = new ArrayList<String>();
		for (int i = 0; i < dataList.size(); i++) {
			//把所有的安全区域地址添加到list中
			addrList.add(dataList.get(i).getAddr());
			zoneNameList.add(dataList.get(i).getAlias());
		}
		//传递当前点击的item位置
		intent.putExtra("ITEMINDEX", position);
		//把安全区域数组传递到SafeZoneMapShowActivity中
		intent.putStringArrayListExtra("SAFEADDRESS", addrList);
		intent.putStringArrayListExtra("zonename", zoneNameList);
		startActivityForResult(intent, UPDATE_OR_ADD);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any OK result clears the list and downloads it again. The progress dialog opened here is
		// closed in DownLoadDataAsyncTask.onPostExecute.
		if(resultCode == RESULT_OK){
			dataList.clear();
			showProDialog("更新列表...");
			getData();
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	/**
	 * 实现ListView的长按事件
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,final  int position, long id) {
		// The add row returns false, so its long press is not consumed. Zone rows return true at
		// the end.
		if(position == dataList.size()){
			return false;
		}else{
			final MessageAlertDialog message = new MessageAlertDialog(this);
			message.setTitle("警告信息");
			message.setMessage("是否删除当前安全区域");
			// Saves the position that the confirm button later deletes.
			final int pos = position;
			message.setPositiveButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showProDialog("删除安全区域...");
					deleteData(pos);
					message.dismiss();
				}
			});
			message.setNegativeButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					message.dismiss();
				}
			});
		}
		return true;
	}
	
	/**
	 * Each call makes a new dialog that cannot be cancelled and keeps it in mProgressDialog.
	 * Whichever task's onPostExecute runs next closes it.
	 */
	private void showProDialog(String msg) {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMessage(msg);
		mProgressDialog.show();
	}

	
	/**
	 * 删除当前list中的数据
	 */
	private void deleteData(int pos){
		//通过异步任务删除数据
		new DeleteAsyncTask(dataList.get(pos).safezone_id,pos).execute();
	}
	
	/**
	 * 从数据库中删除当前安全区域
	 * @param pos
	 */
	private void deleteFromDatabase(int pos) {
		// Removes local rows whose safezoneId matches the zone at pos.
		String sql = "safezoneId=?" ;
		String[] selectSql = {dataList.get(pos).safezone_id + ""};
		builder.build().delete(sql, selectSql);
	}
	
	/**
	 * 安全区域信息
	 */
	public class SafeZoneInfo{
		//地址
		public String addr;
		//地理位置标识
		public String alias;
		//天数
		public int day;
		//安全区域进入时间
		public int in_ts;
		//安全区域离开时间
		public int out_ts;
		//纬度
		public double lat;
		//经度
		public double lng;
		//安全区域半径
		public int radius;
		//数据库中id
		public int id;
		/**
		 * Set from the numeric key of the JSON object in parseJSON.
		 */
		public int safezone_id;//安全区域的Id
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		@Override
		public String toString() {
			return "SafeZoneInfo [addr=" + addr + ", alias=" + alias + ", day="
					+ day + ", in_ts=" + in_ts + ", out_ts=" + out_ts
					+ ", lat=" + lat + ", lng=" + lng + ", radius=" + radius
					+ "]";
		}
		public String getAddr() {
			return addr;
		}
		public void setAddr(String addr) {
			this.addr = addr;
		}
		public String getAlias() {
			return alias;
		}
		public void setAlias(String alias) {
			this.alias = alias;
		}
		public int getDay() {
			return day;
		}
		public void setDay(int day) {
			this.day = day;
		}
		public int getIn_ts() {
			return in_ts;
		}
		public void setIn_ts(int in_ts) {
			this.in_ts = in_ts;
		}
		public int getOut_ts() {
			return out_ts;
		}
		public void setOut_ts(int out_ts) {
			this.out_ts = out_ts;
		}
		public double getLat() {
			return lat;
		}
		public void setLat(double lat) {
			this.lat = lat;
		}
		public double getLng() {
			return lng;
		}
		public void setLng(double lng) {
			this.lng = lng;
		}
		public int getRadius() {
			return radius;
		}
		public void setRadius(int radius) {
			this.radius = radius;
		}
		
		
	}
	
	/**
	 * doInBackground runs off the main thread. onPostExecute runs on it: it stops the refresh
	 * spinner, replaces dataList when the result is not null, and closes any progress dialog.
	 */
	private class DownLoadDataAsyncTask extends AsyncTask<String, Void, String>{
		@Override
		protected String doInBackground(String... params) {
				return builder.build().packHashMapData(SafeZone.LIST);
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			refresh.setRefreshing(false);
			if(result != null){
				dataList.clear();
				parseJSON(result);
				adapter.setData(dataList);
				adapter.notifyDataSetChanged();
			}else{
				ToastUtil.show(SafeZoneListActivity.this, "下载数据失败,请重试!");
			}
			if(mProgressDialog != null && mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
			}
		}
	}
	
	/**
	 * 删除安全区域的异步任务
	 */
	class DeleteAsyncTask extends AsyncTask<String, Void, String>{
		int id;
		int pos;
		public DeleteAsyncTask(int id, int pos){
			this.id = id;
			this.pos = pos;
		}

		@Override
		protected String doInBackground(String... params) {
			// Sets the zone id on the shared builder before it builds the delete request.
			return builder.id(id).build().packHashMapData(SafeZone.DELETE);
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Only the exact string "ok" counts as success. The removal uses the position saved
			// when the task was created, so the list order must not change before this runs.
			if("ok".equals(result)){
				dataList.remove(pos);
				adapter.notifyDataSetChanged();
				ToastUtil.show(SafeZoneListActivity.this, "删除成功");
			}else{
				ToastUtil.show(SafeZoneListActivity.this, "删除失败");
			}
			if(mProgressDialog != null && mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
			}
		}
	}
	
	
	/**
	 * Expects an object keyed by numeric zone id, each value holding a "p" object. For example,
	 * {"12":{"p":{"radius":500}}} gives one SafeZoneInfo with safezone_id 12 and radius 500. Any
	 * other fields then default: optInt gives 0 and optDouble gives NaN. It runs on the main
	 * thread and may insert database rows.
	 */
	public void parseJSON(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			Iterator<String> keys = jsonObject.keys();
			while(keys.hasNext()){
				String tempKey = keys.next();
				// A key that is not numeric throws NumberFormatException. Neither catch block
				// below handles it.
				int id = Integer.valueOf(tempKey);
				JSONObject tempObject = jsonObject.optJSONObject(tempKey);
				JSONObject p = tempObject.optJSONObject("p");
				
				try {
					// getBytes uses the platform default charset, which is UTF-8 on Android, so
					// decoding as UTF-8 gives back the same text.
					String addr = new String(p.optString("addr").getBytes(),"UTF-8");
					String alias = new String(p.optString("alias").getBytes(),"UTF-8");
					int day = p.optInt("days");
					int in_ts = p.optInt("in_ts");
					double lat = p.optDouble("latitude");
					double lng = p.optDouble("longitude");
					int out_ts = p.optInt("out_ts");
					int radius = p.optInt("radius");
					SafeZoneInfo m = new SafeZoneListActivity.SafeZoneInfo();
					m.addr = addr;
					m.alias = alias;
					m.day = day;
					m.in_ts = in_ts;
					m.lat = lat;
					m.lng = lng;
					m.out_ts = out_ts;
					m.radius = radius;
					m.safezone_id = id;
					// Rows added here get safe_level 2. Zones already stored are skipped, not
					// updated.
					addToDatabase(addr, alias, day, in_ts, out_ts, lat, lng, radius, id, 2);
					// The list order follows JSONObject key iteration, which that class does not
					// guarantee.
					dataList.add(m);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}


	/**
	 * 安全区域不在数据库中时添加到数据库
	 */
	private void addToDatabase(String addr, String alias,
			int day, int in_ts, int out_ts, double lat, double lng, int radius, int safezone_id, int safe_level) {
		Log.e("加入到数据库中的数据", radius + " " + alias + " " + day + " " + in_ts + " " + out_ts + " " + lat + " " + lng + " " + radius + " " + safezone_id + " " + safe_level);
		// Matches by safezone id, so a zone seen on an earlier download is not inserted again.
		if(!isInDatabase(safezone_id)){
			builder.addr(addr).alias(alias).days(day).in_ts(in_ts).out_ts(out_ts).latitude(lat).longitude(lng).radius(radius).id(safezone_id).safe_level(safe_level).build().insert();
		}
		
	}
	
	
	/**
	 * 判断数据库中是否存在，如果存在，返回true,否则返回false
	 * @param safezoneid
	 */
	private boolean isInDatabase(int safezoneid) {
		// Counts the rows in safe_zone_table with this safezoneId. The cursor is closed on both
		// branches before returning.
		String sql = "select * from safe_zone_table where safezoneId=? ";
		String[] sqlAgs = {safezoneid + ""};
		Cursor cursor = builder.build().selectWithRawQuery(sql, sqlAgs);
		Log.e("cursor", cursor.getCount() + " ");
		if(cursor.getCount()>0){
			cursor.close();
			return true;
		}else{
			cursor.close();
			return false;
		}
	}
	@Override
	public void onSuccess(String success, int requestId) {
		try {
			// Parsed only to check that the reply is JSON. Invalid JSON is logged and reported
			// through onFailed.
			new JSONObject(success);
			// Only request id 0 is handled. Valid JSON with any other id does nothing.
			switch (requestId) {
			case 0:
				handler.sendEmptyMessage(3);
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A parse failure takes the same path as a network failure and shows this message.
			onFailed("数据解析失败", requestId);
		}
	
		
	}
	@Override
	public void onFailed(String failed, int requestId) {
		// The message is kept in a field, not in the Message. A second failure before the Handler
		// runs replaces the first text.
		this.failed = failed;
		handler.sendEmptyMessage(2);
	}
}
