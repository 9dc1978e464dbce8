/*
 * Lists address search results, one row per PosInfoModel, with its name in the first text and its
 * district in the second. The list passed in is kept, not copied, so the caller can change it and
 * notify the adapter.
 */
package com.ralderex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralderex.model.PosInfoModel;
import com.renletor.kidwatchparents.R;

import java.util.ArrayList;

/**
 * 地址搜索提示列表：每行显示地址名称和所在区域
 */
public class SafeZonePoiSearchAdapter extends BaseAdapter {
	private final Context context;
	private final ArrayList<PosInfoModel> list;

	public SafeZonePoiSearchAdapter(Context context, ArrayList<PosInfoModel> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// Inflating against the parent without attaching gives the row the parent's layout
			// parameters; a recycled row skips this and only gets new texts.
			view = LayoutInflater.from(context).inflate(R.layout.item_poi_search, parent, false);
		}
		((TextView) view.findViewById(R.id.textView1)).setText(list.get(position).getName());
		((TextView) view.findViewById(R.id.textView2)).setText(list.get(position).getDistrict());
		return view;
	}
}
