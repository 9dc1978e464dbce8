/*
 * Creates or edits one safe zone (name, address, centre, radius, arrival and leaving times,
 * weekdays) drawn on an AMap MapView. onCreate picks add or edit mode from STARTFROM and, in edit
 * mode, fills the fields from the intent. Tapping the address opens the place search, whose answer
 * redraws the zone and reverse-geocodes the address text. Save checks the input and sends an add
 * or update usecase, and delete sends a delete usecase. onSuccess closes the screen, while
 * onFailed keeps it open with the message.
 */
package com.ralderex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.ralderex.dialog.CustomProgressDialog;
import com.ralderex.url.Network;
import com.ralderex.url.UseCaseListener;
import com.ralderex.utils.MD5Util;
import com.ralderex.utils.ToastUtil;
import com.ralderex.znusecase.AddSafeZoneUsecase;
import com.ralderex.znusecase.DeleteSafeZoneUsecase;
import com.ralderex.znusecase.UpdateSafeZoneUsecase;
import com.renletor.kidwatchparents.R;

/**
 * One safe zone on the map: its name, address, radius, the times the child is due in and out,
 * and the days it applies. Started with STARTFROM = ADD or EDIT (and the zone's fields); a save
 * or a delete on the watch platform returns RESULT_OK so the list reloads.
 */
public class SafeZoneMapShowActivity extends FragmentActivity implements View.OnClickListener, UseCaseListener,
		GeocodeSearch.OnGeocodeSearchListener {

	private static final int SEARCH = 1;
	/**
	 * Checkbox i stands for bit i of the days mask, both when the intent's mask is unpacked and
	 * when days() packs it again.
	 */
	private static final int[] DAY_IDS = { R.id.cb_day1, R.id.cb_day2, R.id.cb_day3, R.id.cb_day4, R.id.cb_day5, R.id.cb_day6, R.id.cb_day7 };
	private AMap aMap;
	private MapView map;
	private EditText alias, radius, inTime, outTime;
	private TextView address;
	/**
	 * Both are zero until a place is shown; save() reads 0,0 as no address chosen.
	 */
	private double latitude, longitude;
	private boolean editing;
	private int zoneId;
	private CustomProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_safezone_mapshow);
		Intent in = getIntent();
		editing = "EDIT".equals(in.getStringExtra("STARTFROM"));
		View bar = findViewById(R.id.titleBar_zone);
		((TextView) bar.findViewById(R.id.titlebar_title)).setText(editing ? "编辑安全区域" : "添加安全区域");
		((ImageView) bar.findViewById(R.id.titlebar_back)).setOnClickListener(this);
		map = (MapView) findViewById(R.id.map);
		map.onCreate(savedInstanceState);
		aMap = map.getMap();
		alias = (EditText) findViewById(R.id.edt_zone_name);
		radius = (EditText) findViewById(R.id.edt_zone_radius);
		inTime = (EditText) findViewById(R.id.edt_zone_in);
		outTime = (EditText) findViewById(R.id.edt_zone_out);
		address = (TextView) findViewById(R.id.tv_zone_addr);
		address.setOnClickListener(this);
		findViewById(R.id.btn_zone_save).setOnClickListener(this);
		View delete = findViewById(R.id.btn_zone_delete);
		View detail = findViewById(R.id.btn_zone_detail);
		delete.setOnClickListener(this);
		detail.setOnClickListener(this);
		delete.setVisibility(editing ? View.VISIBLE : View.GONE);
		detail.setVisibility(editing ? View.VISIBLE : View.GONE);
		progress = new CustomProgressDialog(this, "正在提交", R.anim.anim_dialog);
		if (editing) {
			alias.setText(in.getStringExtra("alias"));
			address.setText(in.getStringExtra("addr"));
			// A missing radius defaults to 200; radius and alias are set before showZone so the
			// circle and the marker title use them.
			radius.setText(String.valueOf(in.getIntExtra("radius", 200)));
			inTime.setText(String.valueOf(in.getIntExtra("in_ts", 0)));
			outTime.setText(String.valueOf(in.getIntExtra("out_ts", 0)));
			zoneId = in.getIntExtra("safezone_id", 0);
			int days = in.getIntExtra("days", 0);
			for (int i = 0; i < DAY_IDS.length; i++) {
				((CheckBox) findViewById(DAY_IDS[i])).setChecked((days & (1 << i)) != 0);
			}
			showZone(in.getDoubleExtra("latitude", 0), in.getDoubleExtra("longitude", 0));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		map.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		map.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		map.onDestroy();
	}

	/** Centres the map on the zone and draws it with its radius. */
	private void showZone(double lat, double lng) {
		latitude = lat;
		longitude = lng;
		// Clearing first leaves only the newest marker and circle on the map after each new place.
		aMap.clear();
		LatLng center = new LatLng(lat, lng);
		aMap.addMarker(new MarkerOptions().position(center).title(alias.getText().toString()));
		// The circle uses whatever the radius field holds at this moment; a later edit of the
		// field does not redraw it.
		aMap.addCircle(new CircleOptions().center(center).radius(radiusValue()).fillColor(0x302196F3).strokeColor(0xFF2196F3).strokeWidth(2));
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center, 15));
	}

	private int radiusValue() {
		try {
			return Integer.parseInt(radius.getText().toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Parses an HHMM time as an integer, giving -1 for empty or non-numeric text so save() rejects
	 * it as below 0.
	 */
	private static int time(EditText e) {
		try {
			return Integer.parseInt(e.getText().toString().trim());
		} catch (NumberFormatException x) {
			return -1;
		}
	}

	private int days() {
		// Packs the checked boxes into a mask: first and third checked gives 1 | 4 = 5, and 0
		// means no day, which save() refuses.
		int days = 0;
		for (int i = 0; i < DAY_IDS.length; i++) {
			if (((CheckBox) findViewById(DAY_IDS[i])).isChecked()) {
				days |= 1 << i;
			}
		}
		return days;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.titlebar_back) {
			finish();
		} else if (id == R.id.tv_zone_addr) {
			startActivityForResult(new Intent(this, SafeZonePoiSerachActivity.class), SEARCH);
		} else if (id == R.id.btn_zone_detail) {
			// The detail screen gets the times as parsed now, so -1 for a time that does not
			// parse, along with the days mask from the checkboxes.
			startActivity(new Intent(this, SafeZoneDetailActivity.class).putExtra("alias", alias.getText().toString())
					.putExtra("in_ts", time(inTime)).putExtra("out_ts", time(outTime)).putExtra("days", days()));
		} else if (id == R.id.btn_zone_delete) {
			DeleteSafeZoneUsecase delete = new DeleteSafeZoneUsecase(this, "delete", deviceId(), zoneId, parentName(), parentPassword(), studentId());
			// Only the delete sets request id 1, which onSuccess uses to choose the delete
			// message.
			delete.setRequestId(1);
			send(delete);
		} else if (id == R.id.btn_zone_save) {
			save();
		}
	}

	private void save() {
		// The checks run in this order and stop at the first failure with a toast; nothing is sent
		// until all of them pass.
		int in = time(inTime), out = time(outTime);
		if (alias.getText().toString().trim().length() == 0) {
			ToastUtil.show(this, "请输入安全区域名称");
		} else if (latitude == 0 && longitude == 0) {
			ToastUtil.show(this, "请选择安全区域地址");
		} else if (radiusValue() <= 0) {
			ToastUtil.show(this, "请输入安全区域半径");
		} else if (in < 0 || in > 2359 || in % 100 > 59 || out < 0 || out > 2359 || out % 100 > 59) {
			ToastUtil.show(this, "请输入正确的时间，如0730");
		} else if (days() == 0) {
			ToastUtil.show(this, "请选择生效日期");
		} else if (editing) {
			// Coordinates go as integers in millionths of a degree, so 30.5 becomes 30500000; the
			// update also carries zoneId, which the add leaves out.
			send(new UpdateSafeZoneUsecase(this, "update", address.getText().toString(), alias.getText().toString().trim(), days(),
					deviceId(), zoneId, in, (int) Math.round(latitude * 1e6), (int) Math.round(longitude * 1e6), out, parentName(),
					parentPassword(), radiusValue(), 2, studentId()));
		} else {
			send(new AddSafeZoneUsecase(this, "add", address.getText().toString(), alias.getText().toString().trim(), days(),
					deviceId(), in, (int) Math.round(latitude * 1e6), (int) Math.round(longitude * 1e6), out, parentName(),
					parentPassword(), radiusValue(), 2, studentId()));
		}
	}

	private String deviceId() {
		return getSharedPreferences("deviceId", MODE_PRIVATE).getString("deviceId", "");
	}

	private String parentName() {
		return getSharedPreferences("key", MODE_PRIVATE).getString("parentName", "");
	}

	private String parentPassword() {
		// The stored password is passed through MD5Util.string2MD5 before it goes into a request.
		return MD5Util.string2MD5(getSharedPreferences("password", MODE_PRIVATE).getString("password", ""));
	}

	private int studentId() {
		return getSharedPreferences("studentId", MODE_PRIVATE).getInt("studentId", 0);
	}

	/**
	 * Shows the progress dialog, sends on a new Network and registers this activity as listener.
	 * Any usecase that is neither an add nor an update is cast to DeleteSafeZoneUsecase, so only
	 * those three types may be passed.
	 */
	private void send(com.ralderex.url.UrlBaseUsecase usecase) {
		progress.show();
		new Network().send(usecase, 1);
		if (usecase instanceof AddSafeZoneUsecase) {
			((AddSafeZoneUsecase) usecase).addListener(this);
		} else if (usecase instanceof UpdateSafeZoneUsecase) {
			((UpdateSafeZoneUsecase) usecase).addListener(this);
		} else {
			((DeleteSafeZoneUsecase) usecase).addListener(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The search answers a place with result code 0; RESULT_OK means none was chosen.
		if (requestCode == SEARCH && resultCode == 0 && data != null) {
			showZone(data.getDoubleExtra("lat", 0), data.getDoubleExtra("lng", 0));
			GeocodeSearch search = new GeocodeSearch(this);
			search.setOnGeocodeSearchListener(this);
			// showZone has just stored the new centre in latitude and longitude, which this query
			// reads with radius 50; the answer arrives in onRegeocodeSearched.
			search.getFromLocationAsyn(new RegeocodeQuery(new LatLonPoint(latitude, longitude), 50, GeocodeSearch.AMAP));
		}
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Only rCode 0 with an address replaces the label; on any other answer the old address
		// text stays while the marker has already moved.
		if (rCode == 0 && result != null && result.getRegeocodeAddress() != null) {
			address.setText(result.getRegeocodeAddress().getFormatAddress());
		}
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
	}

	@Override
	public void onSuccess(String response, int requestId) {
		progress.dismiss();
		ToastUtil.show(this, requestId == 1 ? "删除成功" : "保存成功");
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onFailed(String message, int requestId) {
		progress.dismiss();
		// The dialog is dismissed but the screen stays open with the entered values, so the user
		// can send again.
		ToastUtil.show(this, message);
	}
}
