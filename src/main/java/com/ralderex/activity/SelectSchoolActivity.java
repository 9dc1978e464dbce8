/*
 * Lets the user pick a school: it loads a province, city and district tree and a school list over
 * the network, shows the schools in a list, and hands the tapped school back to the caller as the
 * activity result. onCreate asks for the region tree. When that succeeds, handler message 3 turns
 * the title text into one of the three region ids, starts the first school request and unlocks the
 * city bar. Network callbacks only store data and post message codes, and the handler does the UI
 * work. A popup of three linked wheels picks a region, and the search box reruns the school
 * request with a name filter using the ids held in the fields.
 */
package com.ralderex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.CoordinateConverter.CoordType;
import com.byl.datepicker.wheelview.OnWheelChangedListener;
import com.byl.datepicker.wheelview.WheelView;
import com.byl.datepicker.wheelview.adapter.ArrayWheelAdapter;
import com.ralderex.adapter.SelectSchoolsAdapter;
import com.ralderex.dialog.CustomProgressDialog;
import com.ralderex.model.GetCityListModel;
import com.ralderex.model.GetSchoolsListModel;
import com.ralderex.url.Network;
import com.ralderex.url.UseCaseListener;
import com.ralderex.utils.ConnectivityManagerUtil;
import com.ralderex.utils.ToastUtil;
import com.ralderex.zhiyuusecase.GetCityListUsecase;
import com.ralderex.zhiyuusecase.GetSchoolsListUsecase;
import com.renletor.kidwatchparents.R;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to its own wheels through onChanged, to both network use cases through onSuccess and
 * onFailed, and to clicks on the back icon and the city bar. The two requests are told apart by
 * request id: 0 for schools and 1 for the region tree.
 */
public class SelectSchoolActivity extends Activity implements
		OnWheelChangedListener, UseCaseListener, OnClickListener {

	/**
	 * Created in showMapWithLocationClient, started in onResume, and stopped in onPause and
	 * onDestroy, so fixes arrive only while the screen is in the foreground.
	 */
	public LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	private PopupWindow popupWindow;
	private TextView tvBarTitle; // 标题
	private ImageView ivBack;// 退出
	private WheelView mProvince;
	private WheelView mCity;
	private WheelView mArea;
	private TextView sure;// 确定
	private LinearLayout select_county;
	/**
	 * Region name shown in the title. It is set from the first located address, from wheel changes
	 * through getCurrentLocation, or to 不限. getSchoolslist matches it by name against the tree.
	 */
	private String mCurrentLocation = "";
	/**
	 * Stays null until the region request succeeds. proviceList and getSchoolslist dereference it,
	 * which is why the city bar stays unclickable until handler message 3.
	 */
	private ArrayList<GetCityListModel> provinceList;
	/**
	 * Working lists used while parsing. Each province and each city gets a fresh list, so no list
	 * is shared between parents.
	 */
	private ArrayList<GetCityListModel.cityList> cityList;
	private ArrayList<GetCityListModel.cityList.districtList> districtList;
	private RelativeLayout city;
	private ListView lv_school;
	private EditText edt_name;
	private SelectSchoolsAdapter selectSchoolsAdapter;
	/**
	 * Static, so it is shared by all instances. onPause clears it so the first fix after a resume
	 * is not skipped as a repeat.
	 */
	static BDLocation lastLocation = null;
	private BaiduSDKReceiver mBaiduReceiver;

	private JSONObject mJsonObj;
	// 获取所有信息
	private ArrayList<GetSchoolsListModel> getSchoolsListModels;

	/**
	 * Sent with each school request. getSchoolslist keeps the id of the level that matched and
	 * sets the other two to 0, and 不限 sets all three to 0.
	 */
	private int mCurrentProviceId;

	private int mCurrentCityId;

	private int mCurrentAreaId;

	private String mCurrentProviceName;

	private String mCurrentCityName;

	private String mCurrentAreaName;
	private CustomProgressDialog customProgressDialog;
	private boolean isNet;
	private Network network;
	private String failed;
	/**
	 * Becomes 1 once an address containing 省 has filled the title. Later fixes then leave the
	 * title alone, even after the user picks another region.
	 */
	private int isfirst = 0;
	private GetSchoolsListUsecase getSchooslsListUsecase;
	private GetCityListUsecase getCityListUsecase;
	/**
	 * Set in onCreate and used by BaiduSDKReceiver as the Toast context.
	 */
	public static SelectSchoolActivity instance=null;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				customProgressDialog.dismiss();
				// The list always gets a fresh adapter bound to the newest list. The field is
				// replaced too, so later notifyDataSetChanged calls reach the adapter that is
				// attached.
				selectSchoolsAdapter = new SelectSchoolsAdapter();
				selectSchoolsAdapter.setContent(SelectSchoolActivity.this);
				selectSchoolsAdapter.setData(getSchoolsListModels);
				lv_school.setAdapter(selectSchoolsAdapter);
				break;
			case 1:
				customProgressDialog.dismiss();
				ToastUtil.show(SelectSchoolActivity.this, failed);
				break;
			case 2:
				customProgressDialog.dismiss();
				// An empty search box means the whole region has no schools. Otherwise it was the
				// name filter that matched nothing.
				if (edt_name.getText().toString().equals(""))
					ToastUtil.show(SelectSchoolActivity.this, "当前城市没有学校");
				else
					ToastUtil.show(SelectSchoolActivity.this, "当前城市没有您搜索的学校");
				selectSchoolsAdapter = new SelectSchoolsAdapter();
				selectSchoolsAdapter.setContent(SelectSchoolActivity.this);
				selectSchoolsAdapter.setData(getSchoolsListModels);
				lv_school.setAdapter(selectSchoolsAdapter);
				break;
			case 3:
				// By now the title may hold the located city, so getSchoolslist turns it into an
				// id before the first school request. If no fix has arrived yet, mCurrentLocation
				// is empty, nothing matches, and the ids keep their default of 0.
				getSchoolslist();
				getSchooslListUsecase("");
				city.setClickable(true);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.instance=this;
		// The map SDK is initialised with the application context before the layout is inflated.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_select_school);
		network = new Network();
		isNet = ConnectivityManagerUtil
				.connectivityManagerUtil(SelectSchoolActivity.this);
		customProgressDialog = new CustomProgressDialog(this, "",
				R.anim.anim_dialog);
		// The views must be found before anything writes to them. The location listener writes
		// tvBarTitle, but it only receives fixes after onResume starts the client.
		initView();
		// 地图
		showMapWithLocationClient();
		// 注册 SDK 广播监听者
		IntentFilter iFilter = new IntentFilter();
		// These action strings are the ones BaiduSDKReceiver compares against.
		iFilter.addAction("permission check error");
		iFilter.addAction("network error");
		mBaiduReceiver = new BaiduSDKReceiver();
		registerReceiver(mBaiduReceiver, iFilter);
		// 获取省市区
		getCityListUsecase();
		// Locked because showPopuwindow reads provinceList. Handler message 3 makes it clickable
		// again.
		city.setClickable(false);
	}

	//地图
	private void showMapWithLocationClient() {
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);

		// 设置定位的相关配置
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开GPS
		option.setCoorType("gcj02");// 返回的定位结果使用gcj02坐标系
		// Asks for a fix every 30 seconds. Repeated coordinates are dropped in onReceiveLocation.
		option.setScanSpan(30000);// 设置发起定位请求的间隔时间为30000ms
		option.setAddrType("all");
		mLocClient.setLocOption(option);
	}

	/**
	 * Builds a school request from the current ids and whereStr. Request id 0 sends the reply to
	 * the school branch of onSuccess. The progress dialog shown here is dismissed only by handler
	 * messages 0, 1 or 2. With no connection, a toast is shown and nothing is sent.
	 */
	private void getSchooslListUsecase(String whereStr) {

		// 获取所有学校信息
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		if (isNet) {
			customProgressDialog.show();
			getSchooslsListUsecase = new GetSchoolsListUsecase(
					SelectSchoolActivity.this, mCurrentCityId, mCurrentAreaId,
					mCurrentProviceId, whereStr);
			Log.e("mCurrentCityId", mCurrentCityId+"");
			Log.e("mCurrentAreaId", mCurrentAreaId+"");
			Log.e("mCurrentProviceId", mCurrentProviceId+"");
			Log.e("whereStr", "whereStr");
			getSchooslsListUsecase.setRequestId(0);
			network.send(getSchooslsListUsecase, 1);
			getSchooslsListUsecase.addListener(this);
		} else
			ToastUtil.show(SelectSchoolActivity.this, "当前网络连接失败，请检查网络");
	}

	private void getCityListUsecase() {
		
		// 获取省市区信息
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		if (isNet) {
			customProgressDialog.show();
			getCityListUsecase = new GetCityListUsecase(
					SelectSchoolActivity.this);
			// Request id 1 sends the reply to the tree-building branch of onSuccess.
			getCityListUsecase.setRequestId(1);
			network.send(getCityListUsecase, 1);
			getCityListUsecase.addListener(this);
		} else
			ToastUtil.show(SelectSchoolActivity.this, "当前网络连接失败，请检查网络");
	}

	/**
	 * The adapter made here is not attached to the list. The handler attaches a new one once
	 * results arrive.
	 */
	public void initView() {

		selectSchoolsAdapter = new SelectSchoolsAdapter();
		selectSchoolsAdapter.setContent(SelectSchoolActivity.this);
		lv_school = (ListView) findViewById(R.id.lv_school);
		tvBarTitle = (TextView) findViewById(R.id.tvBarTitle);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		select_county = (LinearLayout) findViewById(R.id.select_county);
		city = (RelativeLayout) findViewById(R.id.select_city);
		edt_name = (EditText) findViewById(R.id.edt_name);
		ivBack.setOnClickListener(this);
		city.setOnClickListener(this);
		// 选择学校
		lv_school.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes getSchoolsListModels, the same list handed to the adapter. The
				// chosen model goes back under the extra key getSchoolsListModel with result code
				// 0.
				Intent intent = new Intent();
				intent.putExtra("getSchoolsListModel", (Serializable) getSchoolsListModels
						.get(position));
				SelectSchoolActivity.this.setResult(0, intent);
				finish();
			}
		});

		edt_name.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					android.view.KeyEvent event) {
				// Fires on the keyboard's send action, or on a hardware Enter key when an event is
				// present. Returning true consumes the action.
				if (actionId == EditorInfo.IME_ACTION_SEND
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					// The old rows are emptied, and the list told, before the new search, so a
					// failed search leaves no stale entries.
					if (getSchoolsListModels != null) {
						getSchoolsListModels.clear();
						selectSchoolsAdapter.notifyDataSetChanged();
					}
					// Only the name filter changes, so the search stays inside the region whose
					// ids are already held.
					getSchooslListUsecase(edt_name.getText().toString());
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.select_city:
			showPopuwindow();
			break;
		}
	}

	@Override
	protected void onPause() {
		if (mLocClient != null) {
			mLocClient.stop();
		}
		super.onPause();
		// Cleared after stopping so the next fix is handled even if its coordinates have not
		// changed.
		lastLocation = null;
	}

	@Override
	protected void onResume() {
		if (mLocClient != null) {
			mLocClient.start();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (mLocClient != null) {
			mLocClient.stop();
		}
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(mBaiduReceiver);
		super.onDestroy();
	}

	/**
	 * Receives fixes from the location client. It fills the title once from the address, and it
	 * skips a fix whose coordinates exactly equal the last one.
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				return;
			}

			Log.d("map", "On location change received:" + location);
			Log.d("map", "addr:" + location.getAddrStr()); // 获取地址

			// The doubles are compared exactly, so only an identical latitude and longitude counts
			// as a repeat.
			if (lastLocation != null) {
				if (lastLocation.getLatitude() == location.getLatitude()
						&& lastLocation.getLongitude() == location
								.getLongitude()) {
					Log.d("map", "same location, skip refresh");
					return;
				}
			}

			lastLocation = location;

			String address = lastLocation.getAddrStr();
			// Example: for 甲省乙市丙区, splitting on 省 gives 甲 and 乙市丙区, splitting that on 市 gives 乙,
			// and the title becomes 乙市. When there is no 省, isfirst stays 0, so a later fix tries
			// again.
			if (isfirst == 0 && address != null) {
				String[] srr1 = address.split("省");
				// 地址中没有“省”时（如直辖市）不解析
				if (srr1.length > 1) {
					String[] srr2 = srr1[1].split("市");
					mCurrentLocation = srr2[0] + "市";
					tvBarTitle.setText(mCurrentLocation);
					isfirst = 1;
				}
			}

			LatLng llA = new LatLng(lastLocation.getLatitude(),
					lastLocation.getLongitude());

			CoordinateConverter converter = new CoordinateConverter();
			converter.coord(llA);
			converter.from(CoordType.COMMON);
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * Parses the reply's data array into the branch chosen by requestId. A JSONException is only
	 * printed, and no handler message is sent for that reply.
	 */
	@Override
	public void onSuccess(String success, int requestId) {
		try {
			JSONObject _joResult = new JSONObject(success);
			if(requestId==0)
			{
				// A new list is built for each reply, so an earlier result is never appended to.
				getSchoolsListModels=new ArrayList<GetSchoolsListModel>();
				JSONArray array = _joResult.getJSONArray("data");

				for (int i = 0; i < array.length(); i++) {
					GetSchoolsListModel getSchoolsListModel = new GetSchoolsListModel();
					JSONObject object = array.getJSONObject(i);
					getSchoolsListModel.setSchoolCode(object
							.getString("schoolCode"));
					getSchoolsListModel.setSchoolName(object
							.getString("schoolName"));
					getSchoolsListModel.setSchoolId(object.getInt("schoolId"));
					getSchoolsListModels.add(getSchoolsListModel);
				}
				// A non-empty list posts 0. An empty one posts 2, which still attaches the empty
				// list so old rows disappear.
				if (getSchoolsListModels.size() > 0)
					handler.sendEmptyMessage(0);
				else if (getSchoolsListModels.size() == 0)
					handler.sendEmptyMessage(2);
			}
			else if (requestId ==1) {
				// Builds the three-level tree: each province holds its cities, and each city holds
				// its districts, all read in the order the JSON array gives.
				provinceList=new ArrayList<GetCityListModel>();
				JSONArray array = _joResult.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					GetCityListModel getCityListModel = new GetCityListModel();
					JSONObject object = array.getJSONObject(i);
					getCityListModel.setProvinceId(object.getInt("provinceId"));
					getCityListModel
							.setProvinceName(object.getString("provinceName"));
					getCityListModel.setProvinceRemark(object
							.getString("provinceRemark"));

					JSONArray array1 = object.getJSONArray("cityList");
					cityList=new ArrayList<GetCityListModel.cityList>();
					for (int j = 0; j < array1.length(); j++) {
						GetCityListModel.cityList getCityListModel1 = new GetCityListModel.cityList();
						JSONObject object1 = array1.getJSONObject(j);
						getCityListModel1.setCityId(object1.getInt("cityId"));
						getCityListModel1.setCityName(object1
								.getString("cityName"));
						getCityListModel1.setProvinceId(object1
								.getInt("provinceId"));

						JSONArray array2 = object1.getJSONArray("districtList");
						districtList=new ArrayList<GetCityListModel.cityList.districtList>();
						for (int k = 0; k < array2.length(); k++) {
							GetCityListModel.cityList.districtList getCityListModel2 = new GetCityListModel.cityList.districtList();
							JSONObject object2 = array2.getJSONObject(k);
							getCityListModel2.setCityId(object2
									.getInt("cityId"));
							getCityListModel2.setDistrictId(object2
									.getInt("districtId"));
							getCityListModel2.setDistrictName(object2
									.getString("districtName"));
							districtList.add(getCityListModel2);
						}
						getCityListModel1.setDistrictList(districtList);
						cityList.add(getCityListModel1);
					}
					getCityListModel.setCityList(cityList);
					provinceList.add(getCityListModel);
				}
				
				// Posted only after the whole tree is built, because message 3 searches all of it.
				handler.sendEmptyMessage(3);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailed(String failed, int requestId) {
		// Stored for handler case 1, which shows it the same way for either request id.
		this.failed = failed;
		handler.sendEmptyMessage(1);
	}

	/**
	 * Builds a new popup each time it opens. The wheels are filled from provinceList and reset to
	 * index 0, and onChanged tracks every turn after that.
	 */
	private void showPopuwindow() {

		// 一个自定义的布局，作为显示的内容
		View contentView = ((LayoutInflater) (this)
				.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.wheel_city, null);

		popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);

		// 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(select_county, Gravity.BOTTOM, 0, 0);

		mProvince = (WheelView) contentView.findViewById(R.id.province);
		mCity = (WheelView) contentView.findViewById(R.id.city);
		mArea = (WheelView) contentView.findViewById(R.id.county);
		sure = (TextView) contentView.findViewById(R.id.sure);
		mProvince.addChangingListener(this);
		mCity.addChangingListener(this);
		mArea.addChangingListener(this);
		mProvince.setVisibleItems(9);
		mCity.setVisibleItems(9);
		mArea.setVisibleItems(9);
		// This call chain sets all three names to 不限. If the user taps the button without turning
		// a wheel, the 不限 branch runs and the ids become 0.
		proviceList();
		updateCities();
		sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// mCurrentLocation has been kept in step by onChanged, so it already names the
				// most specific level that was picked.
				popupWindow.dismiss();
				// 当前省份是不限
				if (mCurrentProviceName.equals("不限")) {
					popupWindow.dismiss();
					// 不限 clears the area: every school is listed again.
					mCurrentLocation = mCurrentProviceName;
					mCurrentProviceId = 0;
					mCurrentCityId = 0;
					mCurrentAreaId = 0;
					tvBarTitle.setText(mCurrentLocation);
				} else {// 当前省份不是不限
					tvBarTitle.setText(mCurrentLocation);
				}
				// The names are cleared here. The next time the popup opens, updateCities sets
				// them again.
				mCurrentProviceName = "";
				mCurrentCityName = "";
				mCurrentAreaName = "";
				if(getSchoolsListModels!=null) {
					getSchoolsListModels.clear();
					selectSchoolsAdapter.notifyDataSetChanged();
				}
				// Turns the chosen name into ids, then requests without a name filter.
				getSchoolslist();
				getSchooslListUsecase("");
			}
		});
	}

	/**
	 * 省
	 */
	private void proviceList() {
		// Index 0 is 不限, so wheel index i maps to provinceList entry i-1. For example, 3 provinces
		// give an array of 4.
		int provinceNum = provinceList.size();
		String provinces[] = new String[provinceNum + 1];
		for (int i = 0; i < provinces.length; i++) {
			if (i == 0)
				provinces[i] = "不限";
			else
				provinces[i] = provinceList.get(i - 1).getProvinceName();
		}
		mProvince.setViewAdapter(new ArrayWheelAdapter<String>(this,
				provinces));
		mProvince.setCurrentItem(0);
	}

	/**
	 * 市
	 */
	private void updateCities() {
		int pCurrent = mProvince.getCurrentItem();
		String cities[];
		// Sets the province name, plus its id when a real province is picked. Then it rebuilds the
		// city wheel at index 0 and cascades into updateAreas.
		if (pCurrent == 0) {
			mCurrentProviceName = "不限";
			cities = new String[] { "不限" };
		} else {
			mCurrentProviceName = provinceList.get(pCurrent - 1)
					.getProvinceName();
			mCurrentProviceId = provinceList.get(pCurrent - 1).getProvinceId();
			int cityNum = provinceList.get(pCurrent - 1)
					.getCityList().size();
			cities = new String[cityNum + 1];
			for (int i = 0; i < cities.length; i++) {
				if (i == 0)
					cities[i] = "不限";
				else
					cities[i] = provinceList.get(pCurrent - 1)
							.getCityList().get(i - 1).getCityName();
			}
		}

		mCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
		mCity.setCurrentItem(0);
		updateAreas();
	}

	/**
	 * 区
	 */
	private void updateAreas() {
		// A city index above 0 only occurs when a real province is picked, because province 0
		// offers only 不限, so pCurrents-1 is never negative here.
		int pCurrents = mProvince.getCurrentItem();
		int pCurrent = mCity.getCurrentItem();
		String areas[];
		if (pCurrent == 0) {
			mCurrentCityName = "不限";
			areas = new String[] { "不限" };
		} else {
			mCurrentCityName = provinceList.get(pCurrents - 1)
					.getCityList().get(pCurrent - 1).getCityName();
			mCurrentCityId = provinceList.get(pCurrents - 1)
					.getCityList().get(pCurrent - 1).getCityId();
			int districtNum = provinceList.get(pCurrents - 1)
					.getCityList().get(pCurrent - 1).getDistrictList()
					.size();
			areas = new String[districtNum + 1];
			for (int i = 0; i < areas.length; i++) {
				if (i == 0)
					areas[i] = "不限";
				else
					areas[i] = provinceList.get(pCurrents - 1)
							.getCityList().get(pCurrent - 1).getDistrictList()
							.get(i - 1).getDistrictName();
			}
		}

		mArea.setViewAdapter(new ArrayWheelAdapter<String>(this, areas));
		mArea.setCurrentItem(0);
		getCurrentAreaName();
	}

	/**
	 * 获取当前区域的名称
	 */
	private void getCurrentAreaName() {
		// Reads all three wheels and sets the district name, plus its id when a real district is
		// picked.
		int pCurrentss = mProvince.getCurrentItem();
		int pCurrents = mCity.getCurrentItem();
		int pCurrent = mArea.getCurrentItem();
		if (pCurrent == 0) {
			mCurrentAreaName = "不限";
		} else {
			mCurrentAreaName = provinceList.get(pCurrentss - 1)
					.getCityList().get(pCurrents - 1).getDistrictList()
					.get(pCurrent - 1).getDistrictName();
			mCurrentAreaId = provinceList.get(pCurrentss - 1)
					.getCityList().get(pCurrents - 1).getDistrictList()
					.get(pCurrent - 1).getDistrictId();
		}
	}

	/**
	 * A province turn rebuilds cities and areas, and a city turn rebuilds areas. Every turn then
	 * recomputes the title text.
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == mProvince) {
			updateCities();
		} else if (wheel == mCity) {
			updateAreas();
		} else if (wheel == mArea) {
			getCurrentAreaName();
		}

		getCurrentLocation();

	}

	/**
	 * Picks the most specific level that is not 不限. Example: a province with city 不限 gives the
	 * province name, and a city with district 不限 gives the city name.
	 */
	private void getCurrentLocation() {
		// 当前市是不限
		if (mCurrentCityName.equals("不限")) {
			mCurrentLocation = mCurrentProviceName;
		} else if (mCurrentAreaName.equals("不限")) {
			mCurrentLocation = mCurrentCityName;
			// 当前市不等于不限
		} else {
			mCurrentLocation = mCurrentAreaName;
		}
		Log.e("mCurrentLocation", mCurrentLocation);
	}
	/**
	 * 广播监听类
	 */
	public class BaiduSDKReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String s = intent.getAction();
			String st1 = getResources().getString(R.string.Network_error);
			if (s.equals("permission check error")) {

				String st2 = getResources().getString(R.string.please_check);
				Toast.makeText(SelectSchoolActivity.instance, st2,Toast.LENGTH_SHORT).show();
			} else if (s.equals("network error")) {
				Toast.makeText(SelectSchoolActivity.instance, st1,Toast.LENGTH_SHORT).show();
			}

		}
	}
	/**
	 * Searches the whole tree for mCurrentLocation by name. Each match sets that level's id and
	 * zeroes the other two. The search keeps going, so a later match wins. A province that matches
	 * by name skips its own cities, and when nothing matches the ids stay as they were. Example: a
	 * name that matches a city sets mCurrentCityId, and the province and district ids become 0.
	 */
	private void getSchoolslist() {
		for (int i = 0; i < provinceList.size(); i++) {
			if (provinceList.get(i).getProvinceName()
					.equals(mCurrentLocation)) {
				mCurrentProviceId = provinceList.get(i).getProvinceId();
				mCurrentCityId = 0;
				mCurrentAreaId = 0;
			} else {
				for (int j = 0; j < provinceList.get(i).getCityList()
						.size(); j++) {
					if (provinceList.get(i).getCityList().get(j)
							.getCityName().equals(mCurrentLocation)) {
						mCurrentCityId = provinceList.get(i).getCityList()
								.get(j).getCityId();
						mCurrentProviceId = 0;
						mCurrentAreaId = 0;
					} else {
						for (int k = 0; k < provinceList.get(i).getCityList()
								.get(j).getDistrictList().size(); k++) {
							if (provinceList.get(i).getCityList().get(j)
									.getDistrictList().get(k)
									.getDistrictName()
									.equals(mCurrentLocation)) {
								mCurrentAreaId = provinceList.get(i).getCityList()
										.get(j).getDistrictList().get(k)
										.getDistrictId();
								mCurrentProviceId = 0;
								mCurrentCityId = 0;
							}
						}
					}
				}
			}
		}

	}
	/**
	 * 点击输入框以外的区域时隐藏软键盘
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On a touch-down outside the focused EditText, the keyboard is hidden first, then the
		// event is dispatched as usual. Other actions go to the window first.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 判断是否隐藏用户的软键盘
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		// Compares the touch point with the view's position in the window. Because the
		// inequalities are strict, a touch exactly on the edge counts as outside. A null or
		// non-EditText focus returns false.
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {

				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}
}
