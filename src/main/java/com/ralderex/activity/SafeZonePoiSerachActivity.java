/*
 * Lets the user type a place name, shows AMap input suggestions and returns the coordinates of the
 * chosen one. Each text change starts an Inputtips request, and a reply is dropped if the box no
 * longer holds the text it was made for. Picking a row calls getLatlon, and onGeocodeSearched
 * finishes with result code 0 and "lat"/"lng" extras. The back layout and the back button instead
 * finish with RESULT_OK and no data.
 */
package com.ralderex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.ralderex.adapter.SafeZonePoiSearchAdapter;
import com.ralderex.model.PosInfoModel;
import com.ralderex.slidr.Slidr;
import com.renletor.kidwatchparents.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址模糊查询界面
 * 
 */
public class SafeZonePoiSerachActivity extends Activity implements  View.OnClickListener, TextWatcher, PoiSearch.OnPoiSearchListener, GeocodeSearch.OnGeocodeSearchListener {
	private AutoCompleteTextView searchText;// 输入搜索关键字
	private ImageView mImageView;
	private TextView tv_show_info;
	private ListView mListView;
	/**
	 * One geocoder serves every pick; its replies come to onGeocodeSearched.
	 */
	private GeocodeSearch geocoderSearch;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_poi_search);
		Slidr.attach(this, 0,0);
		//转地址用
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		setUpSearch();
	}
	/**
	 *  初始化控件
	 */
	private void setUpSearch() {
		mImageView = (ImageView) findViewById(R.id.imageView2);
		mListView = (ListView) findViewById(R.id.listView1);
		
		searchText = (AutoCompleteTextView) findViewById(R.id.poiserach_keyWord);

		RelativeLayout rl_back = (RelativeLayout) findViewById(R.id.poiserach_back);
		tv_show_info = (TextView) findViewById(R.id.poiSearch_show_info);
		rl_back.setOnClickListener(this);
		
		mImageView.setOnClickListener(this);
		searchText.addTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imageView2:
				// Clearing the text fires onTextChanged with empty text, which hides the list and
				// shows the prompt.
				searchText.setText("");
				break;
			case R.id.poiserach_back:
				setResult(RESULT_OK);
				finish();
				break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}

	/**
	 * 输入提示文本
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The text is trimmed before use, so input of only spaces counts as empty.
		final String newText = s.toString().trim();
		if (newText.length() > 0) {
			mImageView.setVisibility(View.VISIBLE);
			tv_show_info.setText(R.string.seraching);
		} else {
			mImageView.setVisibility(View.INVISIBLE);
			mListView.setVisibility(View.GONE);
			tv_show_info.setVisibility(View.VISIBLE);
			tv_show_info.setText(R.string.input_serach_address);
		}
		
		// A request is sent even for empty text, and the check below discards its reply.
		Inputtips inputTips = new Inputtips(this,new Inputtips.InputtipsListener() {
			@Override
			public void onGetInputtips(final List<Tip> tipList, int rCode) {
				// Drops stale replies. For example, after typing "ab" then "abc", the reply for
				// "ab" arrives while the box holds "abc", so it is ignored.
				if (newText.length() == 0 || !newText.equals(searchText.getText().toString().trim())) {
					return;
				}
				// A reply with any nonzero code leaves the list and message as they were.
				if (rCode == 0) {// 正确返回
					if(tipList.size() > 0){
						mListView.setVisibility(View.VISIBLE);
						tv_show_info.setVisibility(View.GONE);
					}else{
						tv_show_info.setVisibility(View.VISIBLE);
						tv_show_info.setText("未搜索到信息");
						mListView.setVisibility(View.GONE);
					}
					List<String> listString = new ArrayList<String>();
					final ArrayList<PosInfoModel> listPos = new ArrayList<PosInfoModel>();
					for (int i = 0; i < tipList.size(); i++) {
						listString.add(tipList.get(i).getName());
						listPos.add(new PosInfoModel(tipList.get(i).getName(), tipList.get(i).getDistrict()));
					}
					// A new adapter and click listener come with each reply, so positions always
					// index the tipList of the latest accepted reply.
					final SafeZonePoiSearchAdapter adapter = new SafeZonePoiSearchAdapter(SafeZonePoiSerachActivity.this, listPos);
					mListView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							getLatlon(tipList.get(position).getName(), tipList.get(position).getAdcode());
						}
					});
				}
			}
		});
		try {
			// 参数：关键字、查询城市（空字符串）
			inputTips.requestInputtips(newText, "");
		} catch (AMapException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Passes the tip's adcode as the city for the geocode query. The lookup is asynchronous and
	 * its answer arrives in onGeocodeSearched.
	 */
	public void getLatlon(final String name,String adCode) {
		GeocodeQuery query = new GeocodeQuery(name, adCode);// 第一个参数表示地址，第二个参数表示查询城市，中文或者中文全拼，citycode、adcode，
		geocoderSearch.getFromLocationNameAsyn(query);// 设置异步地理编码请求
	}

	@Override
	public void afterTextChanged(Editable s) {}

	@Override
	public void onPoiSearched(PoiResult result, int rcode) {}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail result, int rcode) {}
	/**
	 * 经纬度转换,地址转经纬度
	 */
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		// Only the first geocode match is used. No match or a nonzero code leaves the activity
		// open with no message.
		if (rCode == 0) {
			if (result != null && result.getGeocodeAddressList() != null && result.getGeocodeAddressList().size() > 0) {
				GeocodeAddress address = result.getGeocodeAddressList().get(0);
				LatLonPoint latLonPoint = address.getLatLonPoint();
				Intent intent = new Intent();
				intent.putExtra("lat", latLonPoint.getLatitude());
				intent.putExtra("lng", latLonPoint.getLongitude());
				// The code 0 equals Activity.RESULT_CANCELED, so a caller must read the extras
				// instead of checking for RESULT_OK.
				setResult(0,intent);
				finish();
			}
		}
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {}

	@Override
	public void onBackPressed() {
		// Leaving by back sends RESULT_OK with no intent, unlike the geocode result.
		setResult(RESULT_OK);
		super.onBackPressed();
	}
}
