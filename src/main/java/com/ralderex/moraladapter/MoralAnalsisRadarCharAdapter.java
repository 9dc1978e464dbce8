/*
 * Supplies list rows that each show a category name and radar chart for one entry of an SList
 * list. setData and setContent must both be called before the list asks for rows, since getCount
 * reads the list and getView inflates through the activity. Each row is built once per position
 * and held in a map, so scrolling back returns that same view object instead of recycling
 * convertView.
 */
package com.ralderex.moraladapter;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chartview.RadarChart01View;
import com.ralderex.moralmodel.GetPieAndRadarCharModel;
import com.renletor.kidwatchparents.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MoralAnalsisRadarCharAdapter extends BaseAdapter{

	private ArrayList<GetPieAndRadarCharModel.SList> sListList;
	private Activity context;
	/**
	 * Keyed by position and only ever added to, so a row built for position 3 is returned
	 * unchanged even after setData supplies a new list.
	 */
	private Map<Integer, View> map = new HashMap<Integer, View>();
	
	public void setData(ArrayList<GetPieAndRadarCharModel.SList> sListList){
		this.sListList = sListList;
	}
	
	public void setContent(Activity context){
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return sListList.size();
	}

	@Override
	public Object getItem(int position) {
		return sListList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = null;
		ViewHolder holder;
		// Only a position with no stored view is inflated and filled; convertView is not consulted
		// at all.
		if(map.get(position) == null){
			holder = new ViewHolder();
			view = context.getLayoutInflater().inflate(R.layout.moral_analysisradar_adapter, null);
			
			holder.tv_lname = (TextView) view.findViewById(R.id.tv_lname);
			holder.rv_radarcharview = (RelativeLayout) view.findViewById(R.id.rv_radarcharview);
			holder.ll_show = (LinearLayout) view.findViewById(R.id.ll_show);
			
			/*当有多个信息 展示下方方便布局*/
			holder.tv_lname.setText(sListList.get(position).getlName());
			holder.ll_show.setVisibility(View.VISIBLE);
			for(int i=0;i<sListList.get(position).getsDtoList().size();i++) {
				RadarChart01View radarChart01View = new RadarChart01View(context,sListList.get(position).getsDtoList());
				holder.rv_radarcharview.addView(radarChart01View, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.MATCH_PARENT));   
			}
			// Stored with its holder as the tag so the else branch can recover both from the map.
			map.put(position, view);
			view.setTag(holder);
		}else{
			view = map.get(position);
			holder = (ViewHolder) view.getTag();
		}
		return view;
	}
	
	class ViewHolder{
		private TextView tv_lname;
		private RelativeLayout rv_radarcharview;
		private LinearLayout ll_show;
	}
}
