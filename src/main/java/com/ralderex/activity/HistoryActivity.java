/*
 * Shows one day of recorded locations on an AMap map, chosen from a pop-up calendar, and animates
 * a marker along that day's path. Once the map fragment added in onCreate yields its map in
 * onResumeFragments, setUpMap registers the listeners and draws the intent's "today" date; later,
 * calendar selections redraw the chosen date. Each draw runs on a one-thread scheduler that fills
 * mDrawPoint and animLats through DrawPointOrLine_test, which is handed the handler h, the map and
 * mDrawPoint. Numeric status codes arriving at h drive the progress dialog, and code 50 starts the
 * marker animation. Clicking a marker starts an asynchronous reverse-geocode lookup whose address
 * is stored in that marker's HolderMap and shown in its info window.
 */
package com.ralderex.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.ralderex.calendarcard.BtCalendarView;
import com.ralderex.calendarcard.OnDateSelectedListener;
import com.ralderex.dialog.CustomProgressDialog;
import com.ralderex.slidr.Slidr;
import com.ralderex.slidr.SlidrInterface;
import com.ralderex.url.Network;
import com.ralderex.url.UseCaseListener;
import com.ralderex.utils.ConnectivityManagerUtil;
import com.ralderex.utils.ConvertUtil;
import com.ralderex.utils.SharedConfigUtil;
import com.ralderex.utils.ToastUtil;
import com.ralderex.znusecase.GetGPSHistoryUsecase;
import com.renletor.kidwatchparents.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import map.util.DrawPointOrLine_test;
import map.util.HolderMap;
import map.util.LatLngInterpolator;
import map.util.MapUtil;
import map.util.MarkerAnimation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself for the network use case, map events and reverse geocoding; only onMarkerClick,
 * getInfoContents, onInfoWindowClick, onRegeocodeSearched and onSuccess have bodies that do work.
 */
@SuppressLint("HandlerLeak")
public class HistoryActivity extends FragmentActivity implements
		UseCaseListener, AMap.OnMarkerClickListener, AMap.OnMapLoadedListener,
		AMap.InfoWindowAdapter, AMap.OnMarkerDragListener, AMap.OnCameraChangeListener,
		AMap.OnInfoWindowClickListener, GeocodeSearch.OnGeocodeSearchListener, AMap.OnMapClickListener {
	private static final String MAP_FRAGMENT_TAG = "historymap";

	/**
	 * True while the calendar panel is visible; only showCal and hideCal change it, and the
	 * title-bar click reads it to toggle.
	 */
	private boolean isshowCal;

	private AMap aMap;

	private AMapOptions aOptions;

	private RelativeLayout calView;

	/**
	 * Holds the selected date as year-MM-dd, built in the calendar listener and passed to the
	 * drawing job.
	 */
	private String currentDate = "";

	/**
	 * Date string taken from the intent; it is the first date drawn and the initial text of the
	 * date label.
	 */
	private String today;

	private int studentId;

	private int deviceId;

	private Network network;

	private GetGPSHistoryUsecase getGPSHistoryUsecase;

	private CustomProgressDialog customProgressDialog;

	/**
	 * With a single worker, drawing jobs never run at the same time; onDestroy shuts it down with
	 * interruption.
	 */
	private ScheduledExecutorService scheduledThreadPool = Executors
			.newScheduledThreadPool(1);

	/**
	 * Futures of scheduled drawing jobs, kept so that a new draw or an error code can cancel the
	 * ones still running.
	 */
	private ArrayList<ScheduledFuture<?>> scheduledFutures = new ArrayList<ScheduledFuture<?>>();

	/**
	 * Per-user setting read once in onCreate (default true) and passed to each drawing job.
	 */
	private boolean shareOfLine;

	/**
	 * Calendar cell currently highlighted; its background is reset when another day is picked.
	 */
	private View tempItem;

	private boolean isNet;

	private int parentId;

	/**
	 * Single progress dialog reused by showDialog and set back to null by hideDialog.
	 */
	private ProgressDialog dialog;

	private TextView date_vView;

	/**
	 * Last clicked marker; onRegeocodeSearched uses it to decide whether an arriving address
	 * should refresh an open info window.
	 */
	private Marker infowindowMarker;

	private SupportMapFragment aMapFragment;

	private TextView titlebar_title;

	/**
	 * Set in onStop and cleared in onStart; while it is true, handleMessage drops every message
	 * instead of queueing it.
	 */
	private boolean historyIsstop;

	private TextView info_address;

	private TextView info_time;

	/**
	 * Marker moved by animRun; created from the first path point when message 50 arrives.
	 */
	private Marker ainmmakerDraw;

	/**
	 * Path points for the animation, replaced by each drawing job and reversed in place before
	 * animating.
	 */
	private ArrayList<LatLng> animLats;

	/**
	 * Maps each drawn marker to its HolderMap data in insertion order; each drawing job replaces
	 * it with a new map that the drawer fills.
	 */
	private LinkedHashMap<Marker, HolderMap> mDrawPoint;

	private TextView info_s_c;

	private TextView info_s_s;

	private ImageView s_f;

	private GeocodeSearch geocoderSearch;

	/**
	 * Icon chosen by showInfoWindow from the location source code.
	 */
	private int imageRes;

	private String failed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		SlidrInterface slidrInterface = Slidr.attach(this, 0, 0);
		slidrInterface.lock();
		shareOfLine = this.getShareOfLine();
		network = new Network();
		isNet = ConnectivityManagerUtil
				.connectivityManagerUtil(HistoryActivity.this);
		customProgressDialog = new CustomProgressDialog(this, "",
				R.anim.anim_dialog);
		// Concatenated into the label text, so a missing extra is displayed as "null".
		today = this.getIntent().getStringExtra("today");
		studentId = this.getIntent().getIntExtra("studentId", 0);
		deviceId = this.getIntent().getIntExtra("deviceInfoId", 0);
		parentId = this.getIntent().getIntExtra("parentId", 0);
		initUI();
		initGridCalendar();
		initTitleBar();
		getGpsLocUsecase();
		// Only adds the fragment; aMap is fetched later in onResumeFragments, after this
		// transaction has been committed.
		initMapFragment();
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		// Does work only while aMap is still null, so the map is set up and the first date is
		// drawn only once.
		getAmap();
	}

	@Override
	protected void onStart() {
		// Cleared before super.onStart so that the handler accepts messages again.
		historyIsstop = false;
		super.onStart();
	}

	private void initUI() {
		date_vView = (TextView) findViewById(R.id.date_text);
		date_vView.setText("" + today);
		calView = (RelativeLayout) findViewById(R.id.cal);
		// The calendar starts hidden; tapping the title bar toggles it.
		calView.setVisibility(View.GONE);
	}

	private void initTitleBar() {
		View include_constantlymonitor = findViewById(R.id.include_constantlymonitor);
		ImageView smallbar = (ImageView) include_constantlymonitor
				.findViewById(R.id.image_smallbar);
		smallbar.setVisibility(View.VISIBLE);
		ImageView titlebar_back = (ImageView) include_constantlymonitor
				.findViewById(R.id.titlebar_back);
		titlebar_back.setVisibility(View.VISIBLE);
		titlebar_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		View titlelayout = findViewById(R.id.titlelayout);
		titlelayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isshowCal) {
					hideCal();
				} else {
					showCal();

				}
			}
		});
		titlebar_title.setText(getString(R.string.historyactivity_baby_path_str));
	}

	/**
	 * The calendar and the date label are shown one at a time, never together.
	 */
	private void showCal() {
		calView.setVisibility(View.VISIBLE);
		date_vView.setVisibility(View.GONE);
		isshowCal = true;

	}

	private void hideCal() {
		calView.setVisibility(View.GONE);
		date_vView.setVisibility(View.VISIBLE);
		isshowCal = false;
	}

	private void initMapFragment() {
		aOptions = new AMapOptions();
		// The null check keeps this from adding a second map fragment within the same instance.
		if (aMapFragment == null) {
			aMapFragment = SupportMapFragment.newInstance(aOptions);
			FragmentTransaction fragmentTransaction = getSupportFragmentManager()
					.beginTransaction();
			fragmentTransaction.add(R.id.history_maplayout, aMapFragment,
					MAP_FRAGMENT_TAG);
			fragmentTransaction.commit();
		}
	}

	/**
	 * Binds the custom info-window views into fields, hides the speed and play-record elements,
	 * then fills the views from the marker's HolderMap; later address updates write into these
	 * same fields.
	 */
	private void initInfoWindow(View view, Marker marker) {
		info_address = (TextView) view.findViewById(R.id.info_address);
		info_time = (TextView) view.findViewById(R.id.info_time);
		info_s_c = (TextView) view.findViewById(R.id.info_s_c);
		info_s_s = (TextView) view.findViewById(R.id.info_s_s);
		info_s_s.setVisibility(View.GONE);
		s_f = (ImageView) view.findViewById(R.id.s_f);
		View play_record = view.findViewById(R.id.play_record);
		play_record.setVisibility(View.GONE);
		HolderMap holderMap = mDrawPoint.get(marker);
		showInfoWindow(holderMap);
	}

	/**
	 * Writes into the view fields bound by initInfoWindow, so it must run after that method; a
	 * null holder leaves the views unchanged.
	 */
	private void showInfoWindow(HolderMap holderMap) {
		if (holderMap != null) {
			String address = holderMap.getAddress();
			int from = holderMap.getFrom();
			ArrayList<Long> times = holderMap.getTimes();
			String time = "";
			// With two or more times, shows the first and last, e.g. [t1, t2, t3] gives
			// convertToT(t1) + two spaces + convertToT(t3); one time shows just that one; a null
			// or empty list shows a fixed text.
			if (times != null && times.size() > 1) {
				String sTime = ConvertUtil.convertToT(times.get(0));
				String eTime = ConvertUtil
						.convertToT(times.get(times.size() - 1));
				 time = sTime + "  "
						+ eTime;
			} else if (times != null && times.size() == 1) {
				time = ConvertUtil.convertToT(times.get(0));
			} else {
				time = "未查找到时间信息";
			}

			// Source codes 1, 2 and 3 get their own label and icon; 4 and every other value share
			// the base-station label and icon.
			switch (from) {
			case 1:
				info_s_c.setText("GPS定位");
				imageRes = R.drawable.ic_marker_gps;
				break;
			case 2:
				info_s_c.setText("WIFI定位");
				imageRes = R.drawable.info_2;
				break;
			case 3:
				info_s_c.setText("混合定位");
				imageRes = R.drawable.info_3;
				break;
			case 4:
				info_s_c.setText("基站定位");
				imageRes = R.drawable.info_4;
				break;
			default:
				info_s_c.setText("基站定位");
				imageRes = R.drawable.info_4;
				break;
			}
			s_f.setImageResource(imageRes);

			info_time.setText("" + time);
			info_address.setText("" + address);

		}

	}

	/**
	 * getMap may return null; aMap then stays null and the next call tries again.
	 */
	private void getAmap() {
		if (aMap == null) {
			aMap = aMapFragment.getMap();
			if (aMap != null) {
				setUpMap();
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		MapUtil.initPic_Marker(1);
	}

	/**
	 * Registers every listener before drawing the intent's date, so marker clicks and info windows
	 * are already handled when markers appear.
	 */
	private void setUpMap() {
		setMapUI();
		aMap.setOnMapLoadedListener(this);
		aMap.setOnMarkerClickListener(this);
		aMap.setInfoWindowAdapter(this);
		aMap.setOnMarkerDragListener(this);
		aMap.setOnInfoWindowClickListener(this);
		aMap.setOnMapClickListener(this);
		aMap.setOnCameraChangeListener(this);
		startShowDataPic(today);
	}

	private void setMapUI() {
		setInitLoc();
		aMap.getUiSettings().setZoomControlsEnabled(true);

	}

	/**
	 * Points the camera at the stored first location at zoom 14.
	 */
	private void setInitLoc() {
		CameraUpdate changeLatLng = CameraUpdateFactory.newLatLngZoom(
				getFirstLoc(), 14);
		if (aMap == null) {
			getAmap();
		}
		aMap.animateCamera(changeLatLng);
	}

	/**
	 * Reads a "lat, lng" string from a per-user preferences file; for example "39.90403,
	 * 116.407525" splits on the comma, and parseDouble ignores the leading space of the second
	 * part. With fewer than two parts, the same default point is used.
	 */
	private LatLng getFirstLoc() {
		SharedConfigUtil configUtil = new SharedConfigUtil(this);
		String username = configUtil.GetConfig().getString("UserI", null);
		SharedPreferences preferences = this.getSharedPreferences(username
				+ "firstLoc", Context.MODE_PRIVATE);
		String loc = preferences.getString("loc", "39.90403, 116.407525");
		String[] lng_str = loc.split(",");
		LatLng latLng;
		if (lng_str != null && lng_str.length > 1) {
			double lat = Double.parseDouble(lng_str[0]);
			double lng = Double.parseDouble(lng_str[1]);
			latLng = new LatLng(lat, lng);
		} else {
			latLng = new LatLng(39.90403, 116.407525);
		}
		return latLng;

	}

	/**
	 * A tap on the animated marker is redirected to the drawn point at the same position; if no
	 * drawn point matches, null is returned and no custom content is built.
	 */
	@Override
	public View getInfoContents(Marker marker) {
		View infoContent = null;
		if (ainmmakerDraw != null && ainmmakerDraw.equals(marker)) {
			Marker mmarker = getShowMarker(marker);
			if (mmarker.equals(marker)) {
				return infoContent;
			}
			marker = mmarker;
		}

		infoContent = getLayoutInflater().inflate(R.layout.custom_info_window,
				null);
		initInfoWindow(infoContent, marker);
		return infoContent;
	}

	/**
	 * Linear scan of the drawn markers by LatLng.equals against the animated marker's position; it
	 * returns the first match, or the given marker if none matches.
	 */
	private Marker getShowMarker(Marker marker) {
		Set<Marker> keys = mDrawPoint.keySet();
		Marker key;
		for (Iterator<Marker> it = keys.iterator(); it.hasNext();) {
			key = it.next();
			LatLng touchposition = key.getPosition();
			LatLng animposition = ainmmakerDraw.getPosition();
			if (touchposition.equals(animposition)) {
				return key;
			}
		}
		key = marker;
		return key;
	}

	@Override
	public View getInfoWindow(Marker arg0) {
		return null;
	}

	@Override
	public void onMapLoaded() {
	}

	/**
	 * Starts a lookup only for points without an address yet (isSearch false), records the marker
	 * for later refreshes, and returns false so the click is not consumed.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		HolderMap holderMap = mDrawPoint.get(marker);
		if (holderMap != null && !holderMap.isSearch()) {
			initGeoSearch(marker.getPosition().latitude, marker.getPosition().longitude);
		}
		infowindowMarker = marker;
		infowindowMarker.showInfoWindow();
		return false;
	}

	/**
	 * With where == 2, hides and reshows the open info window so that it picks up a newly stored
	 * address. Any other value posts a lookup through h for a point not yet searched, fills the
	 * views and zooms to level 18.
	 */
	private void ShoworHide(Marker marker, int where) {
		if (where == 2) {
			marker.hideInfoWindow();
			HolderMap holderMap = mDrawPoint.get(marker);
			showInfoWindow(holderMap);
			infowindowMarker.showInfoWindow();
		} else {
			final Marker marker2 = marker;
			final HolderMap holderMap = mDrawPoint.get(marker);
			if (!holderMap.isSearch()) {
				h.post(new Runnable() {

					@Override
					public void run() {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								initGeoSearch(
										marker2.getPosition().latitude,
										marker2.getPosition().longitude);

							}
						});

					}
				});
				showInfoWindow(holderMap);
				CameraUpdate changeLatLng = CameraUpdateFactory
						.newLatLngZoom(marker.getPosition(), 18);
				aMap.animateCamera(changeLatLng);
			}
		
		}
	}

	/**
	 * 初始化日历控件
	 */
	private void initGridCalendar() {
		// Falls back to year 2100, month 12, day 31 as the upper limit when the phone date is
		// unavailable; intent extras override each part.
		int[] phoneToday = ConvertUtil.getPhoneToday();
		int today_y = 0;
		int today_m = 0;
		int today_d = 0;
		if (phoneToday.length > 2) {
			today_m = phoneToday[1];
			today_y = phoneToday[0];
			today_d = phoneToday[2];
		} else {
			today_d = 31;
			today_m = 12;
			today_y = 2100; // 初始化为最大日期
		}
		today_d = this.getIntent().getIntExtra("MAX_DAY", today_d);
		// The default subtracts one because the calendar uses zero-based months, matching the
		// Month + 1 in the listener below.
		today_m = this.getIntent().getIntExtra("MAX_MONTH", today_m - 1);
		today_y = this.getIntent().getIntExtra("MAX_YEAR", today_y);

		final BtCalendarView cv = new BtCalendarView(this);

		calView.addView(cv);
		cv.setMaxDate(today_y, today_m, today_d);
		cv.initializeAsGrid();
		cv.clear();
		tempItem = null;
		final int tday = today_d;
		final int tmon = today_m;
		final int tyear = today_y;
		cv.setOnDateSelectedListener(new OnDateSelectedListener() {

			@Override
			public void onDateSelected(int Year, int Month, int Day, View item) {
				if (infowindowMarker != null
						&& infowindowMarker.isInfoWindowShown()) {
					infowindowMarker.hideInfoWindow();
				}
				// Clears the map and destroys the previous day's markers before anything is drawn
				// for the new day.
				aMap.clear();
				if (null != mDrawPoint && mDrawPoint.size() > 0) {// 清除历史点
					Set<Marker> keys = mDrawPoint.keySet();
					Marker marker;
					for (Iterator<Marker> it = keys.iterator(); it.hasNext();) {
						marker = it.next();
						marker.destroy();
					}
				}

				// Rejects the selection with a toast if any of the three comparisons with the
				// maximum date holds; otherwise the day is drawn.
				if ((tday < Day && tmon <= Month && tyear <= Year)
						|| (tday == Day && tmon < Month && tyear == Year)
						|| tyear < Year) {
					ToastUtil.show(getApplicationContext(), "这一天还未到来");
				} else {
					// Month is zero-based; for example Month 2 and Day 7 give m "03" and d "07",
					// so currentDate becomes the year followed by "-03-07".
					String m = Month + 1 + "";
					String d = Day + "";
					if (++Month < 10) {
						m = 0 + "" + Month;
					}
					if (d.length() < 2) {
						d = 0 + "" + Day;
					}
					if (tempItem != null) {
						tempItem.setBackgroundResource(0);
					}
					item.setBackgroundResource(R.drawable.calitem);
					tempItem = item;

					currentDate = Year + "-" + m + "-" + d; // 格式化有查询需要
					titlebar_title.setText(m + "-" + d); // 显示当前日期
					date_vView.setText(currentDate);// 隐藏的标示
					if (isshowCal) {
						hideCal();
					}
					// Creates the geocoder lazily; initGeoSearch has the same guard, so whichever
					// runs first creates it.
					if (geocoderSearch == null) {
						geocoderSearch = new GeocodeSearch(HistoryActivity.this);
						geocoderSearch.setOnGeocodeSearchListener(HistoryActivity.this);
					}
					startShowDataPic(currentDate);
					
				}

			}

			@Override
			public void clear() {
				
			}
		});

	}

	/**
	 * Checks connectivity again; when offline it shows a toast and sends no request. Otherwise the
	 * reply arrives in onSuccess with request id 0.
	 */
	private void getGpsLocUsecase() {
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(this);
		if (isNet) {
			customProgressDialog.show();
			getGPSHistoryUsecase = new GetGPSHistoryUsecase(this, deviceId,
					parentId, today,studentId);
			getGPSHistoryUsecase.setRequestId(0);
			network.send(getGPSHistoryUsecase, 1);
			getGPSHistoryUsecase.addListener(this);
		} else {
			ToastUtil.show(this, "当前网络连接失败，请检查网络");
		}
	}

	/**
	 * Parses the reply and, for request 0, reads its "data" object; a malformed reply is only
	 * printed.
	 */
	@Override
	public void onSuccess(String success, int requestId) {
		try {
			JSONObject _joResult = new JSONObject(success);
			if (requestId == 0) {
				JSONObject data = _joResult.getJSONObject("data");
				
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onFailed(String failed, int requestId) {

	}

	/**
	 * Cancels unfinished earlier jobs with interruption and empties the list, so only the newest
	 * date keeps drawing.
	 */
	private void startShowDataPic(final String searchDate) {

		if (scheduledFutures.size() > 0) {
			for (int i = 0; i < scheduledFutures.size(); i++) {
				if (!scheduledFutures.get(i).isDone()) {
					scheduledFutures.get(i).cancel(true);
				}
			}
			scheduledFutures.clear();
		}

		// The Thread is never started; the executor calls its run, which forwards to the inner
		// Runnable.
		final Runnable showThread = new Thread(new Runnable() {

			@Override
			public void run() {
				// New collections are created for every job, so readers on the UI thread see the
				// previous map until this assignment.
				mDrawPoint = new LinkedHashMap<Marker, HolderMap>();
				animLats = new ArrayList<LatLng>();
				DrawPointOrLine_test drawPointOrLine = new DrawPointOrLine_test(
						getBaseContext(), searchDate, h, shareOfLine, aMap,
						mDrawPoint);
				animLats = drawPointOrLine.getAnimLats();
			}
		});
		// The delay is 100 microseconds, because the unit is MICROSECONDS.
		ScheduledFuture<?> schedule = scheduledThreadPool.schedule(showThread,
				100, TimeUnit.MICROSECONDS);
		scheduledFutures.add(schedule);
	}

	@Override
	public void onCameraChange(CameraPosition postion) {

	}

	@Override
	public void onCameraChangeFinish(CameraPosition postion) {

	}

	@Override
	public void onMarkerDrag(Marker arg0) {

	}

	@Override
	public void onMarkerDragEnd(Marker arg0) {
	}

	@Override
	public void onMarkerDragStart(Marker arg0) {
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// A click on the info window only hides it.
		marker.hideInfoWindow();

	}

	/**
	 * 初始化逆地理编码搜索
	 */
	private void initGeoSearch(double latitude, double longtitude) {
		if (geocoderSearch == null) {
			geocoderSearch = new GeocodeSearch(this);
			geocoderSearch.setOnGeocodeSearchListener(this);
		}
		RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latitude,
				longtitude), 10, GeocodeSearch.AMAP);
		geocoderSearch.getFromLocationAsyn(query);
	}

	@Override
	public void onGeocodeSearched(GeocodeResult arg0, int arg1) {

	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int reCode) {
		// Only result code 0 is handled; any other code shows a toast and stores nothing.
		if (reCode == 0) {
			String formatAddress = "";
				if (result != null && result.getRegeocodeAddress() != null) {
					formatAddress = result.getRegeocodeAddress()
							.getFormatAddress();
					// The address belongs to the drawn point at the position of the query that
					// produced it.
					LatLonPoint point = result.getRegeocodeQuery().getPoint();
					// If no marker matches, searched stays null, mDrawPoint.get(null) returns
					// null, and nothing is stored.
					Marker searched = null;
					for (Marker key : mDrawPoint.keySet()) {
						if (key.getPosition().latitude == point.getLatitude()
								&& key.getPosition().longitude == point.getLongitude()) {
							searched = key;
							break;
						}
					}
					HolderMap holderMap = mDrawPoint.get(searched);
					if (holderMap != null) {
						holderMap.setSearch(true);
						holderMap.setAddress(formatAddress);
						// With no marker clicked yet, the bound address view is written directly;
						// otherwise the window is refreshed only when the address belongs to the
						// open marker.
						if (infowindowMarker == null) {
							info_address.setText("" + holderMap.getAddress());
						} else if (searched.equals(infowindowMarker)) {
							ShoworHide(infowindowMarker, 2);
						}
					}
					
				}
		} else {
			ToastUtil.show(getApplicationContext(), "高德地图查询无相应");
		}

	}

	/**
	 * Reads the key username + "line" from the "drawline" preferences, defaulting to true.
	 */
	private boolean getShareOfLine() {
		 SharedConfigUtil configUtil = new SharedConfigUtil(this);
		 String username = configUtil.GetConfig().getString("UserI", null);
		 SharedPreferences preferences = this.getSharedPreferences(
		 "drawline", Context.MODE_PRIVATE);
		 return preferences.getBoolean(username + "line", true);
	}

	/**
	 * Messages sent after this point are dropped by handleMessage rather than queued.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		historyIsstop = true;
	}

	/**
	 * Clears the map, destroys the drawn markers, interrupts any running drawing job, and removes
	 * every pending handler task, including the animation steps and delayed dialog dismissals.
	 */
	@Override
	protected void onDestroy() {
		ToastUtil.cancelToast();
		super.onDestroy();
		aMap.clear();
		if (null != mDrawPoint && mDrawPoint.size() > 0) {
			Set<Marker> keys = mDrawPoint.keySet();
			Marker marker;
			for (Iterator<Marker> it = keys.iterator(); it.hasNext();) {
				marker = it.next();
				marker.destroy();
			}
		}
		scheduledThreadPool.shutdownNow();
		h.removeCallbacksAndMessages(null);
	}

	@Override
	public void onMapClick(LatLng polint) {

	}

	/**
	 * Created on the thread that constructs the activity, so its messages and posted tasks run
	 * there; count is the animation's index into animLats.
	 */
	private Handler h = new Handler() {
		private int count = 0;
		// Moves the animated marker to animLats[count], choosing the HC method on API 11 to 13,
		// ICS above 13, and GB below 11. It reposts itself every 3000 ms until the last index;
		// with 4 points it runs for counts 0 to 3 and does not repost at 3.
		private Runnable animRun = new Runnable() {
			@Override
			public void run() {
				if (animLats != null && animLats.size() >= 0) {
					if (count > animLats.size() - 1) {
						h.removeCallbacks(animRun);
						return;
					}
					LatLng lng = animLats.get(count);
					int sdknum = Build.VERSION.SDK_INT;
					if (sdknum != 11 && sdknum != 12 && sdknum != 13) {
						if (sdknum > 13) {
							MapUtil.zoomFilterToSpan(
									ainmmakerDraw.getPosition(), lng, aMap);
							MarkerAnimation.animateMarkerToICS(ainmmakerDraw,
									lng, new LatLngInterpolator.Linear());
						} else {
							MapUtil.zoomFilterToSpan(
									ainmmakerDraw.getPosition(), lng, aMap);
							MarkerAnimation.animateMarkerToGB(ainmmakerDraw,
									lng, new LatLngInterpolator.Linear());
						}

					} else {
						MapUtil.zoomFilterToSpan(ainmmakerDraw.getPosition(),
								lng, aMap);
						MarkerAnimation.animateMarkerToHC(ainmmakerDraw, lng,
								new LatLngInterpolator.Linear());
					}
					if (count < animLats.size() - 1) {
						count = count + 1;
						h.postDelayed(this, 3000);
					}

				} else {
					h.removeCallbacks(animRun);
					return;
				}

			}
		};

		private void hideDialog() {
			if (dialog != null) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				dialog = null;
			}

		}

		// Code 50 starts the animation, 51 to 56 show progress texts (53 hides the dialog), -1 and
		// -3 show an error and cancel the drawing jobs, -51 and -52 show a message for one second,
		// and -53 reports no data, clears the map and opens the calendar.
		public void handleMessage(Message msg) {
			if (!historyIsstop) {
				switch (msg.what) {
				case 50:
					hideDialog();
					// Resets the index and removes any pending step so that an earlier animation
					// cannot continue on the new path.
					count = 0;
					h.removeCallbacks(animRun);
					if (ainmmakerDraw != null) {
						ainmmakerDraw = null;
					}
					// Needs at least two points; the list is reversed in place so the marker
					// starts at what was its last element, and the first step runs after 300 ms.
					if (animLats.size() > 1) {
						Collections.reverse(animLats);
						ainmmakerDraw = MapUtil.ainmmakerDraw(
								animLats.get(0), aMap);
						h.postDelayed(animRun, 300);
					}
					break;

				case 51:
					showDialog("查询数据中,请稍候").show();
					break;
				case 52:
					showDialog("数据加载完成,准备绘图中").show();
					break;
				case 53:
					hideDialog();
					break;
				case 54:
					showDialog("数据下载中...").show();
					break;
				case 55:
					showDialog("正在读取本地数据库").show();
					break;
				case 56:
					showDialog("服务器数据下载中").show();
					break;
				case -1:
					showDialog("网络不可用,请确认网络状态").show();
					for (int i = 0; i < scheduledFutures.size(); i++) {
						scheduledFutures.get(i).cancel(true);
					}
					break;
				case -3:
					showDialog("未知原因,请稍候再试").show();
					for (int i = 0; i < scheduledFutures.size(); i++) {
						scheduledFutures.get(i).cancel(true);
					}
					break;
				case -51:
					showDialog("由于相关规定,数据已被清除").show();
					// The dialog is shown for one second and then dismissed.
					h.postDelayed(new Runnable() {
						@Override
						public void run() {
							hideDialog();
						}
					}, 1000);
					break;
				case -52:
					showDialog("当日无可用数据").show();
					h.postDelayed(new Runnable() {
						@Override
						public void run() {
							hideDialog();
						}
					}, 1000);
					break;
				case -53:
					hideDialog();
					ToastUtil.show(getBaseContext(), "服务器与本地无当日数据");
					aMap.clear();
					if (!isshowCal) {
						showCal();
					}
					break;
				default:
					break;
				}
			}

		};
	};

	/**
	 * Reuses the single dialog and only updates its message; callers must call show() themselves.
	 */
	private ProgressDialog showDialog(String contextStr) {
		if (dialog == null) {
			dialog = new ProgressDialog(this);
		}
		dialog.setMessage(contextStr + "");
		return dialog;
	}

	

}
