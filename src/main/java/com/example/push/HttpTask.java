/*
 * Runs one server request in the background, chosen by flag: flags 0, 1 and 4 fetch a device
 * location, flags 2 and 3 an audio record. A location is parsed, corrected when it is a GPS fix,
 * and sent to the shared GeocodeSearch; the address comes back asynchronously in
 * onRegeocodeSearched, which logs it and posts a LocBean to httpHandle. An audio record is logged
 * and handed to a download runnable on a pool. The request runs while holding locker, and one
 * waiter is notified when it ends, possibly before geocoding finishes.
 */
package com.example.push;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.belratro.db.SQLiteDBHelper;
import com.belratro.runnable.DownloadFileRunnable;
import com.ralderex.utils.CMD_TYPE;
import com.ralderex.utils.ConstantParams;
import com.ralderex.utils.EventHandlingPoolUtils;
import com.ralderex.utils.StoreMonitorLog;
import com.renletor.kidwatchparents.LocBean;
import com.zendatro.API.CSSResult;
import com.zendatro.secrets.GpsCorrect;
import com.zendatro.secrets.HttpUtils_2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class HttpTask extends AsyncTask<Void, Void, String> implements GeocodeSearch.OnGeocodeSearchListener {
	private JSONArray jsonArray = new JSONArray();
	private Object locker;
	private int flag;
	private Context context;
	private String deviceid;
	private String tk;
	private Handler httpHandle;
	private String c_address;
	private long timestamp;
	private int from;
	private boolean isEmergency;
	private String battery;
	private double longitude;
	private double latitude;
	private int range;
	/**
	 * Set by flag 0, 1 or 2; flags 3 and 4 leave it IDLE, and getAudio resets it to IDLE after
	 * queuing the download.
	 */
	private CMD_TYPE cmd_type = CMD_TYPE.IDLE;
	private GeocodeSearch geocoderSearch;

	public HttpTask(int flag, Context context, String deviceid, String tk, Object locker, Handler httpHandle, GeocodeSearch geocoderSearch) {
		this.flag = flag;
		this.context = context;
		this.deviceid = deviceid;
		this.tk = tk;
		this.locker = locker;
		this.httpHandle = httpHandle;
		this.geocoderSearch = geocoderSearch;
		// Registers this task on the shared GeocodeSearch, so the result of the query made in
		// initGeoSearch arrives in this instance's onRegeocodeSearched.
		geocoderSearch.setOnGeocodeSearchListener(this);
	}

	@Override
	protected String doInBackground(Void... params) {
		// Holding locker serialises tasks that share it and is required for the notify at the end;
		// without it notify throws IllegalMonitorStateException.
		synchronized (locker) {
			CSSResult<Integer, String> report = null;
			if (flag == 0 || flag == 1 || flag == 4) {
				report = HttpUtils_2.newInstance(context).getGPSLoc(deviceid, true);
			}
			if (flag == 2 || flag == 3) {
				report = HttpUtils_2.newInstance(context).getAudioResource(
						deviceid, tk, true);
			}
			// Only status 200 is processed; any other status skips straight to the notify.
			if (200 == report.getStatus()) {
				switch (flag) {
				case 0:
					cmd_type = CMD_TYPE.EMERGENCY_LOC;
					isEmergency = true;
					getLoc(report);
					break;
				case 1:
					cmd_type = CMD_TYPE.NORMAL_LOC;
					getLoc(report);
					break;
				case 2:
					cmd_type = CMD_TYPE.RECORD;
					getAudio(report, 2);
					break;
				case 3:
					getAudio(report, 3);
					break;
				case 4:
					getLoc(report);
					break;
				}
			}
			// Wakes one thread waiting on locker whether or not the request succeeded.
			locker.notify();
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(String result) {
	}
	
	private void getAudio(CSSResult<Integer, String> report, int pushFlag){
		Log.e("************* ", "************* getAudio ************* ");
		JSONObject jObj;
		try {
			jObj = new JSONObject(report.getResp());
			String fn = jObj.getString("fn");// file_name
			String r = jObj.getString("r");// receipt
			// timestamp and c_address are passed as they stand; nothing on the audio path sets
			// them.
			StoreMonitorLog.getInstance(context).storeLocationDataToRemoteMonitor(deviceid, Long.valueOf(tk), timestamp, c_address, "record_manifest", fn, r, true, false, jsonArray, cmd_type);
			DownloadFileRunnable downloadAudioRunnable = new DownloadFileRunnable(context,httpHandle);
			downloadAudioRunnable.setParams(deviceid, fn, r, "16");
			downloadAudioRunnable.setPushFlag(pushFlag);
			downloadAudioRunnable.setPrifixPath(ConstantParams.audioPath);
			EventHandlingPoolUtils.newInstance().execute(downloadAudioRunnable);
			cmd_type = CMD_TYPE.IDLE;
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	
	private void getLoc(CSSResult<Integer, String> report){
		JSONObject jObj;
		try {
			jObj = new JSONObject(report.getResp());
			// Keeps a single element: an empty array gets the object appended, otherwise index 0
			// is overwritten, so the length stays 1.
			if (jsonArray.length() == 0) {
				jsonArray.put(jObj);
			} else {
				jsonArray.put(0, jObj);
			}
			// opt getters never throw: a missing timestamp, from or range gives 0, a missing
			// coordinate NaN and a missing battery an empty string.
			timestamp = jObj.optLong("timestamp");
			longitude = jObj.optDouble("longitude");
			latitude = jObj.optDouble("latitude");
			battery = jObj.optString("battery");
			from = jObj.optInt("from");
			range = jObj.optInt("range");
			
			// GPS定位结果需要纠偏
			if (from == 1) {
				GpsCorrect correct = new  GpsCorrect();
				double[] realLoc = correct.transform(latitude, longitude);
				latitude = realLoc[0];
				longitude = realLoc[1];
			}
			
			Log.e("ht","0");
			initGeoSearch(latitude, longitude);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	private void initGeoSearch(double latitude, double longitude){
		LatLonPoint point = new LatLonPoint(latitude, longitude);
		// Searches within 5 metres of the point, whose coordinates are given in the autonavi
		// system.
		RegeocodeQuery query = new RegeocodeQuery(point, 5, "autonavi");
		geocoderSearch.getFromLocationAsyn(query);
	}	
	
	@Override
	public void onGeocodeSearched(GeocodeResult arg0, int arg1) {
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		String lastTk = "";
		// rCode 0 is the only code handled, and a null result, address or formatted address is
		// ignored, so nothing is posted for that request.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				if(!lastTk.equals(tk)) {
					lastTk = tk;
					String address = result.getRegeocodeAddress().getFormatAddress() + "附近";
					c_address =	address;
					// Keeps the text after the first 市: A省B市C路附近 becomes C路附近; with no 市 indexOf
					// gives -1, the start becomes 0 and the whole address is kept. The LocBean
					// gets this trimmed text, the remote log the full address.
					c_address = c_address.substring(c_address.indexOf("市")+1);
					Log.e("地址", address);
					LocBean lb = new LocBean(timestamp,longitude, latitude, battery, c_address, from, range, deviceid);
					// Integer.valueOf requires tk to be a decimal int, otherwise
					// NumberFormatException is thrown before the message is sent.
					StoreMonitorLog.getInstance(context).storeLocationDataToRemoteMonitor(deviceid, Integer.valueOf(lastTk), timestamp, address, "gps_loc", null, null, true, isEmergency, jsonArray, cmd_type);
					Bundle bundle = new Bundle();
					bundle.putString("nameOfKid", getNameFromDB());
					Message msg = new Message();
					Log.e("ht","3");
					// The receiver gets what 0, the LocBean as obj and the kid name under key
					// nameOfKid.
					msg.what = 0;
					msg.obj = lb;
					msg.setData(bundle);
					httpHandle.sendMessage(msg);
				}
			}
		}
	}
    
    /**
     * 根据设备Id，获取本地对应的孩子名称
     */
    private String getNameFromDB(){
    	// Reads every matching row and keeps the devName of the last one; with no match the name
    	// stays empty.
    	Cursor cur = getDataAccordingToDeviceid(deviceid);
    	String name = "";
    	if (cur.moveToFirst()) {
    		do {
    			name = cur.getString(cur.getColumnIndex("devName"));
    			
			} while (cur.moveToNext());
    	}
    	
		
		cur.close();
    	
    	return name;
    }
    
    /**
     * 根据设备id查询设备表
     * @param devid
     * @return
     */
    private Cursor getDataAccordingToDeviceid(String devid) {

    	String selection = "select * from device_table where devID = ?";
    	String[] selectionArgs = {devid};
    	SQLiteDBHelper sqlite = SQLiteDBHelper.getInstance(context);
    	// The caller owns the returned cursor and must close it, as getNameFromDB does.
    	Cursor cur = sqlite.rawQuery(selection, selectionArgs);
    	return cur;
    }
}
