/*
 * All the work runs in the constructor. It queries, may download, then draws, and reports each
 * step to the handler as it goes. Afterwards getAnimLats gives every fix of the day in time order,
 * for moving a marker along the track. The map, the marker map and the handler belong to the
 * caller. Markers are only ever added to mDrawPoint here, never removed.
 */
package map.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.belratro.db.SQLiteDBHelper;
import com.example.push.DemoApplication;
import com.ralderex.utils.ConnectivityManagerUtil;
import com.renletor.kidwatchparents.R;
import com.zendatro.API.CSSResult;
import com.zendatro.secrets.HttpUtils_2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Draws one day's track of the current watch: the points kept in loc_his_table, or else those the
 * file service has (then kept; a day not yet ended is asked for again when online), one marker per
 * place with its times, and the line through them if shareOfLine. Progress goes to h: 51 querying,
 * 55 reading the local database, 56 downloading, 52 drawing, 53 hide, 50 done; -1 no network,
 * -3 an error, -53 no data that day.
 */
public class DrawPointOrLine_test {

	/**
	 * One entry per row in ts order, repeats included, whereas places keeps one entry per
	 * position.
	 */
	private final ArrayList<LatLng> animLats = new ArrayList<LatLng>();

	public DrawPointOrLine_test(Context context, String searchDate, Handler h, boolean shareOfLine, AMap aMap,
			LinkedHashMap<Marker, HolderMap> mDrawPoint) {
		try {
			h.sendEmptyMessage(51);
			String did = DemoApplication.deviceId;
			// Local midnight of searchDate in seconds since the epoch, the unit ts is compared in.
			// The day is [dayStart, dayStart + 86400).
			long dayStart = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(searchDate).getTime() / 1000;
			SQLiteDatabase db = SQLiteDBHelper.getInstance(context).getWritableDatabase();
			String[] args = { did, String.valueOf(dayStart), String.valueOf(dayStart + 86400) };
			String sql = "select * from loc_his_table where did=? and ts>=? and ts<? order by ts";
			h.sendEmptyMessage(55);
			Cursor c = db.rawQuery(sql, args);
			boolean online = ConnectivityManagerUtil.connectivityManagerUtil(context);
			// Downloads when nothing is stored, or when online and the day ends after now, since
			// such a day may still gain fixes. Offline with stored rows, the stored ones are
			// drawn.
			if (c.getCount() == 0 || online && dayStart + 86400 > System.currentTimeMillis() / 1000) {
				c.close();
				// Reached offline only when nothing is stored.
				if (!online) {
					h.sendEmptyMessage(-1);
					return;
				}
				h.sendEmptyMessage(56);
				JSONObject body = new JSONObject().put("pid", did).put("date", searchDate);
				CSSResult<Integer, String> r = HttpUtils_2.newInstance(context).call("getGPSHistory", body);
				if (r.getStatus() != 200) {
					// A status of -1 from the call is passed on as -1, and any other status that
					// is not 200 as -3.
					h.sendEmptyMessage(r.getStatus() == -1 ? -1 : -3);
					return;
				}
				JSONArray list = new JSONArray(r.getResp());
				// Deletes the day's stored rows before inserting the list, so a second download
				// replaces them rather than doubling them. A missing addr is stored as "" and a
				// missing from as 0.
				db.delete("loc_his_table", "did=? and ts>=? and ts<?", args);
				for (int i = 0; i < list.length(); i++) {
					JSONObject p = list.getJSONObject(i);
					ContentValues v = new ContentValues();
					v.put("did", did);
					v.put("ts", p.getLong("timestamp"));
					v.put("latitude", p.getDouble("latitude"));
					v.put("longitude", p.getDouble("longitude"));
					v.put("address", p.optString("addr"));
					v.put("signal", p.optInt("from"));
					db.insert("loc_his_table", null, v);
				}
				// Runs the same query again, so the drawing reads the rows just stored, in ts
				// order.
				c = db.rawQuery(sql, args);
			}
			if (c.getCount() == 0) {
				c.close();
				h.sendEmptyMessage(-53);
				return;
			}
			h.sendEmptyMessage(52);
			// Fixes at exactly equal coordinates share one HolderMap, keeping the first row's
			// address and source and appending every row's ts. Three fixes at one spot make one
			// marker with three times.
			LinkedHashMap<LatLng, HolderMap> places = new LinkedHashMap<LatLng, HolderMap>();
			while (c.moveToNext()) {
				LatLng ll = new LatLng(c.getDouble(c.getColumnIndex("latitude")), c.getDouble(c.getColumnIndex("longitude")));
				HolderMap holder = places.get(ll);
				if (holder == null) {
					holder = new HolderMap();
					holder.setAddress(c.getString(c.getColumnIndex("address")));
					holder.setFrom(c.getInt(c.getColumnIndex("signal")));
					places.put(ll, holder);
				}
				holder.getTimes().add(c.getLong(c.getColumnIndex("ts")));
				animLats.add(ll);
			}
			c.close();
			for (LatLng ll : places.keySet()) {
				Marker m = aMap.addMarker(new MarkerOptions().position(ll)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.history_dot_small_pink_lbs)));
				mDrawPoint.put(m, places.get(ll));
			}
			// Counts fixes, not places, so two fixes at one spot still draw a line.
			if (shareOfLine && animLats.size() > 1) {
				aMap.addPolyline(new PolylineOptions().addAll(animLats).color(0xFF2196F3).width(6));
			}
			h.sendEmptyMessage(53);
			h.sendEmptyMessage(50);
		} catch (Exception e) {
			// Any exception, from the date, the database, the JSON or the map, ends in -3 and no
			// 50 follows.
			h.sendEmptyMessage(-3);
		}
	}

	/**
	 * Returns the live list. It stays empty after every early return.
	 */
	public ArrayList<LatLng> getAnimLats() {
		return animLats;
	}
}
