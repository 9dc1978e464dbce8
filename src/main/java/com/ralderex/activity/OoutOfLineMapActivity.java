/*
 * Lists a fixed set of city names and, on a tap, asks the AMap OfflineMapManager to download that
 * city's offline map. A toast appears when the download starts and another when the manager
 * reports success. The manager is created in onCreate with this activity as its download listener
 * and destroyed in onDestroy.
 */
package com.ralderex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapManager.OfflineMapDownloadListener;
import com.ralderex.slidr.Slidr;
import com.ralderex.utils.ToastUtil;
import com.renletor.kidwatchparents.R;

/** The cities whose offline map can be downloaded; a tapped city is downloaded. */
public class OoutOfLineMapActivity extends Activity implements OfflineMapDownloadListener {

	/**
	 * The list adapter shows this array in order, so a tapped row's position indexes straight into
	 * it; the same names are passed to downloadByCityName.
	 */
	private static final String[] CITIES = { "北京", "上海", "广州", "深圳", "杭州", "南京", "武汉", "成都", "合肥", "西安" };
	private OfflineMapManager offline;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offline_map);
		Slidr.attach(this);
		((TextView) findViewById(R.id.titlebar_title)).setText("离线地图");
		ImageView back = (ImageView) findViewById(R.id.titlebar_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		offline = new OfflineMapManager(getApplicationContext(), this);
		ListView list = (ListView) findViewById(R.id.lv_offline_city);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, CITIES));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ToastUtil.show(OoutOfLineMapActivity.this, "开始下载" + CITIES[position] + "离线地图");
				offline.downloadByCityName(CITIES[position]);
			}
		});
	}

	@Override
	public void onDownload(int status, int completeCode, String name) {
		// Only SUCCESS raises a toast; every other status the manager reports is ignored.
		if (status == OfflineMapManager.SUCCESS) {
			ToastUtil.show(this, name + "离线地图下载完成");
		}
	}

	@Override
	protected void onDestroy() {
		// The manager is released before the activity's own teardown runs.
		offline.destroy();
		super.onDestroy();
	}
}
