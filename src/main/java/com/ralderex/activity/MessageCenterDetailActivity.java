/*
 * Shows one event from the intent: its title in the title bar and as the marker title, its time as
 * date plus time, its message text, and its place as a marker inside a circle of the given radius.
 * The MapView gets the saved state in onCreate and has the resume, pause and destroy calls
 * forwarded, so the map follows the activity's lifecycle.
 */
package com.ralderex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.ralderex.utils.ConvertUtil;
import com.renletor.kidwatchparents.R;

/** A message-centre event: where it happened on the map, with its accuracy circle, time and text. */
public class MessageCenterDetailActivity extends Activity {

	private MapView mapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_center_detail);
		View bar = findViewById(R.id.titleBar_detail);
		((TextView) bar.findViewById(R.id.titlebar_title)).setText(getIntent().getStringExtra("title"));
		bar.findViewById(R.id.titlebar_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// A missing time is 0, and missing coordinates and radius are 0 as well, which centres the
		// map on 0,0 with an empty circle.
		long time = getIntent().getLongExtra("time", 0);
		((TextView) findViewById(R.id.tv_date)).setText(ConvertUtil.convertToDate(time) + " " + ConvertUtil.convertToTime(time));
		((TextView) findViewById(R.id.tv_info)).setText(getIntent().getStringExtra("message"));
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);
		AMap map = mapView.getMap();
		LatLng place = new LatLng(getIntent().getDoubleExtra("latitude", 0), getIntent().getDoubleExtra("longitude", 0));
		map.addMarker(new MarkerOptions().position(place).title(getIntent().getStringExtra("title")));
		// The fill is the stroke colour with alpha 0x30 instead of 0xFF, so the map shows through
		// the circle.
		map.addCircle(new CircleOptions().center(place).radius(getIntent().getIntExtra("radius", 0)).fillColor(0x302196F3).strokeColor(0xFF2196F3));
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(place, 16));
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
}
