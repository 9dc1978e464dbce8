/*
 * Renders each health reminder as a list row: the time, the content text, weekday labels
 * highlighted from the digits in the reminder's date string, and an on/off switch set from its
 * open state. setData and setContent must be called before the list asks for rows, since getCount
 * and getView read both fields. getView inflates a row once and then reuses it. Each weekday
 * label's original colour set is kept in that label's tag, so a reused row can be reset before the
 * orange highlights are applied. Switch toggles go out through OnSelectedListener with the row
 * position.
 */
package com.ralderex.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralderex.model.HealthremindModel;
import com.ralderex.view.SwitchButton;
import com.renletor.kidwatchparents.R;

import java.util.ArrayList;

public class HealthremindAdapter extends BaseAdapter{
	
	/**
	 * Used for the layout inflater and resources; set through setContent.
	 */
	private Activity context;
	private ArrayList<HealthremindModel> healthremindModels;
	public OnSelectedListener onSelectedListener;
	/**
	 * Must cover every value getItemViewType returns (0, 1 and 2), because the list only accepts
	 * view types in the range 0 to count minus 1.
	 */
	private static final int TYPE_COUNT = 3;

	@Override
	public int getItemViewType(int position) {
		// getIsopen 0 maps to type 0 (switch on), 1 to type 1 (switch off, grey row background),
		// and any other value to type 2, which getView gives no switch state of its own.
		return (healthremindModels.get(position).getIsopen() == 0) ? 0 : (healthremindModels.get(position).getIsopen() == 1) ? 1 : 2;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	public void setData(ArrayList<HealthremindModel> healthremindModel)
	{
		this.healthremindModels = healthremindModel;
	}
	
	public void setContent(Activity context) {
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return healthremindModels.size();
	}

	@Override
	public Object getItem(int position) {
		return healthremindModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView==null)
		{
			viewHolder=new ViewHolder();
			convertView = context.getLayoutInflater().inflate(R.layout.adapter_healthremind1, null);
			viewHolder.txt_healthdata=(TextView) convertView.findViewById(R.id.txt_healthdata);
			viewHolder.txt_zhouri=(TextView) convertView.findViewById(R.id.txt_zhouri);
			viewHolder.txt_zhouyi=(TextView) convertView.findViewById(R.id.txt_zhouyi);
			viewHolder.txt_zhouer=(TextView) convertView.findViewById(R.id.txt_zhouer);
			viewHolder.txt_zhousan=(TextView) convertView.findViewById(R.id.txt_zhousan);
			viewHolder.txt_zhousi=(TextView) convertView.findViewById(R.id.txt_zhousi);
			viewHolder.txt_zhouwu=(TextView) convertView.findViewById(R.id.txt_zhouwu);
			viewHolder.txt_zhouliu=(TextView) convertView.findViewById(R.id.txt_zhouliu);
			viewHolder.txt_content=(TextView) convertView.findViewById(R.id.txt_content);
			viewHolder.bt_health=(SwitchButton) convertView.findViewById(R.id.bt_health);
			viewHolder.lt_health=(LinearLayout) convertView.findViewById(R.id.lt_health);
			// Saves each label's inflated colour set in its own tag before any highlight is
			// applied, so restoreDefaultColor always has the layout's colours to go back to.
			rememberDefaultColor(viewHolder.txt_zhouri, viewHolder.txt_zhouyi, viewHolder.txt_zhouer,
					viewHolder.txt_zhousan, viewHolder.txt_zhousi, viewHolder.txt_zhouwu, viewHolder.txt_zhouliu);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		// A reused row first takes back the labels' own colours.
		restoreDefaultColor(viewHolder.txt_zhouri, viewHolder.txt_zhouyi, viewHolder.txt_zhouer,
				viewHolder.txt_zhousan, viewHolder.txt_zhousi, viewHolder.txt_zhouwu, viewHolder.txt_zhouliu);
		// Each digit found anywhere in the date string highlights one label: 7 goes to txt_zhouri
		// and 1 to 6 go to txt_zhouyi through txt_zhouliu in that order. For example, "135"
		// highlights txt_zhouyi, txt_zhousan and txt_zhouwu.
		if(healthremindModels.get(position).getHealthDate().contains("7"))
		{
			viewHolder.txt_zhouri.setTextColor(context.getResources().getColor(R.color.orange_color));
		}
		if(healthremindModels.get(position).getHealthDate().contains("1"))
		{
			viewHolder.txt_zhouyi.setTextColor(context.getResources().getColor(R.color.orange_color));
		}
		if(healthremindModels.get(position).getHealthDate().contains("2"))
		{
			viewHolder.txt_zhouer.setTextColor(context.getResources().getColor(R.color.orange_color));
		}
		if(healthremindModels.get(position).getHealthDate().contains("3"))
		{
			viewHolder.txt_zhousan.setTextColor(context.getResources().getColor(R.color.orange_color));
		}
		if(healthremindModels.get(position).getHealthDate().contains("4"))
		{
			viewHolder.txt_zhousi.setTextColor(context.getResources().getColor(R.color.orange_color));
		}
		if(healthremindModels.get(position).getHealthDate().contains("5"))
		{
			viewHolder.txt_zhouwu.setTextColor(context.getResources().getColor(R.color.orange_color));
		}
		if(healthremindModels.get(position).getHealthDate().contains("6"))
		{
			viewHolder.txt_zhouliu.setTextColor(context.getResources().getColor(R.color.orange_color));
		}
		
		int currentType = getItemViewType(position);
		
		// Clears the old listener before setChecked, so setting the state on a reused row does not
		// report a toggle with the previous row's position.
		viewHolder.bt_health.setOnCheckedChangeListener(null);
		
		if(currentType == 0){
			viewHolder.bt_health.setChecked(true);
		}else if(currentType == 1){
			viewHolder.bt_health.setChecked(false);
			// setBackground exists only from API level 16; older devices use setBackgroundDrawable
			// instead.
			if (Build.VERSION.SDK_INT >=16) {
				viewHolder.lt_health.setBackground(context.getResources().getDrawable(R.color.gray_line_color));
	        }else{
	        	viewHolder.lt_health.setBackgroundDrawable(context.getResources().getDrawable(R.color.gray_line_color));
	        }
		}
		
		// Hour and minute are joined with a colon as the getters return them; no zero padding is
		// added here.
		viewHolder.txt_healthdata.setText(healthremindModels.get(position).getHealthHour()+":"+healthremindModels.get(position).getHealthMin());
		viewHolder.txt_content.setText(healthremindModels.get(position).getHealthContent());

		viewHolder.bt_health.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// setOnSelectedListener must have been called before the user toggles any switch,
				// since this call uses the field directly.
				onSelectedListener.onSelectedListener(isChecked, position);
			}
		});
		return convertView;
	}
	
	public void setOnSelectedListener(OnSelectedListener onSelectedListener)
	{
		this.onSelectedListener = onSelectedListener;
	}
	
	/**
	 * Stores the ColorStateList in the label's tag, not a single colour, so pressed and disabled
	 * colours come back too.
	 */
	private static void rememberDefaultColor(TextView... labels)
	{
		for (TextView label : labels) {
			label.setTag(label.getTextColors());
		}
	}
	
	private static void restoreDefaultColor(TextView... labels)
	{
		for (TextView label : labels) {
			label.setTextColor((ColorStateList) label.getTag());
		}
	}
	
	class ViewHolder
	{
		private TextView txt_healthdata;
		private TextView txt_zhouri;
		private TextView txt_zhouyi;
		private TextView txt_zhouer;
		private TextView txt_zhousan;
		private TextView txt_zhousi;
		private TextView txt_zhouwu;
		private TextView txt_zhouliu;
		private TextView txt_content;
		private SwitchButton bt_health;
		private LinearLayout lt_health;
	}
	
	public static interface OnSelectedListener
	{
		public void onSelectedListener(boolean check,int position);
	}
}
