/*
 * Lists SafeZoneListActivity.SafeZoneInfo entries as alias and address rows, followed by one extra
 * row inflated from item_new_safezone_list_add. Every row is inflated anew on each getView call,
 * and convertView is not reused.
 */
package com.ralderex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralderex.activity.SafeZoneListActivity;
import com.renletor.kidwatchparents.R;

import java.util.ArrayList;

/*
 * 电子围栏
 */
public class SafeZoneListAdapter extends BaseAdapter {
	/**
	 * Starts empty, so before setData the adapter reports one row, the add row.
	 */
	ArrayList<SafeZoneListActivity.SafeZoneInfo> dataList = new ArrayList<SafeZoneListActivity.SafeZoneInfo>();
	Context context;
	public SafeZoneListAdapter(Context c) {
		context = c;
	}
	@Override
	public int getCount() {
		// The extra slot is the add row: 3 zones give a count of 4, with position 3 as the add
		// row.
		return dataList.size()+1;
	}
	@Override
	public Object getItem(int position) {
		// No item object or id is exposed, so callers map positions to dataList themselves.
		return null;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	/**
	 * Set through setIsshow. Both branches build the same rows, but when it is false the text is
	 * filled only if dataList is non-empty.
	 */
	boolean isshow;

	public void setIsshow(boolean isshow) {
		this.isshow = isshow;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

			View v;
		if (isshow) {
			if (position == dataList.size()) {
				v = addView(position, convertView);
			} else {

				v = LayoutInflater.from(context).inflate(
						R.layout.item_new_safezone_list, null);
				TextView zoneName = (TextView) v
						.findViewById(R.id.textView1);
				TextView address = (TextView) v
						.findViewById(R.id.textView2);
				zoneName.setText(dataList.get(position).getAlias());
				address.setText(dataList.get(position).getAddr());

			}
		}else {
			if (position == dataList.size()) {
				v = addView(position, convertView);
			} else {

				v = LayoutInflater.from(context).inflate(
						R.layout.item_new_safezone_list, null);
				TextView zoneName = (TextView) v
						.findViewById(R.id.textView1);
				TextView address = (TextView) v
						.findViewById(R.id.textView2);
				if (dataList.size()>0) {
					zoneName.setText(dataList.get(position).getAlias());
					address.setText(dataList.get(position).getAddr());
				}
				
			}
		}

		return v;
	}

	private View addView(int position, View convertView) {
		View v;
		v = LayoutInflater.from(context).inflate(
				R.layout.item_new_safezone_list_add, null);

		return v;
	}

	class Tag {
		TextView zoneName;
		TextView address;

		public Tag(TextView zoneName, TextView address) {
			this.zoneName = zoneName;
			this.address = address;
		}

	}

	public void setData(ArrayList<SafeZoneListActivity.SafeZoneInfo> data) {
		this.dataList = data;
	}
}
