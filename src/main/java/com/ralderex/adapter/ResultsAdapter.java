/*
 * Builds rows of R.layout.adapter_results from each ResultsModel, showing its name, average,
 * highest, own result and getPm value. Rows alternate between a blue fill and the backgrounds the
 * layout was inflated with. The sign of getPm picks a view type that colours the value and swaps
 * the arrow icon. On inflation the first four text columns are resized from the display width.
 * setContent and setData must be called before the list draws.
 */
package com.ralderex.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralderex.model.ResultsModel;
import com.renletor.kidwatchparents.R;

import java.util.ArrayList;

public class ResultsAdapter extends BaseAdapter {
	/**
	 * Must cover every value getItemViewType can return, 0 to 3, or ListView would index its
	 * recycle pool out of range.
	 */
	private static final int TYPE_COUNT = 4; 
	private ArrayList<ResultsModel> resultsModels;
	private Activity context;
	public void setData(ArrayList<ResultsModel> resultsModels) {
		this.resultsModels = resultsModels;
	}
	public void setContent(Activity context) {
		this.context = context;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Splits on the sign of getPm: 5 gives 0, -2 gives 1 and 0 gives 2. Type 3 is reached only
		// when none of the three comparisons holds.
		return resultsModels.get(position).getPm()>0?0: resultsModels.get(position).getPm()<0?1: resultsModels.get(position).getPm()==0?2:3;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public int getCount() {
		return resultsModels.size();
	}

	@Override
	public Object getItem(int position) {
		return resultsModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder viewHolder = null;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = context.getLayoutInflater().inflate(R.layout.adapter_results, null);

			viewHolder.txt_subjects=(TextView) view.findViewById(R.id.txt_subjects);
			viewHolder.txt_midterm=(TextView) view.findViewById(R.id.txt_midterm);
			viewHolder.txt_end_term=(TextView) view.findViewById(R.id.txt_end_term);
			viewHolder.txt_end_termme=(TextView) view.findViewById(R.id.txt_end_termme);
			viewHolder.txt_end_termup=(TextView) view.findViewById(R.id.txt_end_termup);
			viewHolder.rl_end_termup=(RelativeLayout) view.findViewById(R.id.rl_end_termup);
			viewHolder.iv_end_termup=(ImageView) view.findViewById(R.id.iv_end_termup);
			// The layout's own backgrounds are captured once per inflated row, so even positions
			// can restore them after a recycled view was painted blue.
			viewHolder.bg_subjects=viewHolder.txt_subjects.getBackground();
			viewHolder.bg_midterm=viewHolder.txt_midterm.getBackground();
			viewHolder.bg_end_term=viewHolder.txt_end_term.getBackground();
			viewHolder.bg_end_termme=viewHolder.txt_end_termme.getBackground();
			viewHolder.bg_end_termup=viewHolder.rl_end_termup.getBackground();
			WindowManager wm = (WindowManager) context.getSystemService("window");
			// Width is in pixels. A 480-pixel display sets the four columns to 90 pixels each and
			// a 1440-pixel one sets them to 286; widths from 500 to 1400 keep the layout values.
			int width = wm.getDefaultDisplay().getWidth();
			wm.getDefaultDisplay().getHeight();
			if(width<500){
				setwidth(90,viewHolder);
			}else if(width>1400){
				setwidth(286,viewHolder);
			}
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)view.getTag();
		}
			// Odd positions (1, 3, 5...) get a blue fill. Even ones get their saved originals
			// back, because the convertView may have come from an odd row.
			if(position%2!=0){
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					viewHolder.txt_subjects.setBackground(context.getResources().getDrawable(R.color.blue_color)); 
					viewHolder.txt_midterm.setBackground(context.getResources().getDrawable(R.color.blue_color)); 
					viewHolder.txt_end_term.setBackground(context.getResources().getDrawable(R.color.blue_color)); 
					viewHolder.txt_end_termme.setBackground(context.getResources().getDrawable(R.color.blue_color)); 
					viewHolder.rl_end_termup.setBackground(context.getResources().getDrawable(R.color.blue_color)); 
				} else {
					viewHolder.txt_subjects.setBackgroundDrawable(context.getResources().getDrawable(R.color.blue_color)); 
					viewHolder.txt_midterm.setBackgroundDrawable(context.getResources().getDrawable(R.color.blue_color)); 
					viewHolder.txt_end_term.setBackgroundDrawable(context.getResources().getDrawable(R.color.blue_color)); 
					viewHolder.txt_end_termme.setBackgroundDrawable(context.getResources().getDrawable(R.color.blue_color)); 
					viewHolder.rl_end_termup.setBackgroundDrawable(context.getResources().getDrawable(R.color.blue_color)); 
				}
			} else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					viewHolder.txt_subjects.setBackground(viewHolder.bg_subjects);
					viewHolder.txt_midterm.setBackground(viewHolder.bg_midterm);
					viewHolder.txt_end_term.setBackground(viewHolder.bg_end_term);
					viewHolder.txt_end_termme.setBackground(viewHolder.bg_end_termme);
					viewHolder.rl_end_termup.setBackground(viewHolder.bg_end_termup);
				} else {
					viewHolder.txt_subjects.setBackgroundDrawable(viewHolder.bg_subjects);
					viewHolder.txt_midterm.setBackgroundDrawable(viewHolder.bg_midterm);
					viewHolder.txt_end_term.setBackgroundDrawable(viewHolder.bg_end_term);
					viewHolder.txt_end_termme.setBackgroundDrawable(viewHolder.bg_end_termme);
					viewHolder.rl_end_termup.setBackgroundDrawable(viewHolder.bg_end_termup);
				}
			}
		viewHolder.txt_subjects.setText(resultsModels.get(position).getName());
		// Concatenating with an empty string turns the values into a String for setText.
		viewHolder.txt_midterm.setText(""+resultsModels.get(position).getAverage());
		viewHolder.txt_end_term.setText(""+resultsModels.get(position).getHighest());
		viewHolder.txt_end_termme.setText(resultsModels.get(position).getMyResult()+"");
		viewHolder.txt_end_termup.setText(resultsModels.get(position).getPm()+"");
		  // ListView reuses a row only for rows of the same view type, so an icon hidden for a
		  // type-2 row only ever comes back in other type-2 rows.
		  final int currentType = getItemViewType(position);  
		  // Type 0 colours the value red with the up icon, type 1 green with the down icon, and
		  // type 2 gray with the icon removed. Type 3 changes neither.
		  if(currentType==0){
			  viewHolder.txt_end_termup.setTextColor(context.getResources().getColor(R.color.red_color));
			  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				  viewHolder.iv_end_termup.setBackground(context.getResources().getDrawable(R.drawable.img_performance_up)); 
			  } else {
				  viewHolder.iv_end_termup.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.img_performance_up));
			  }
		  }else if(currentType==1){
			  viewHolder.txt_end_termup.setTextColor(context.getResources().getColor(R.color.green_litile_color));
			  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				  viewHolder.iv_end_termup.setBackground(context.getResources().getDrawable(R.drawable.img_performance_down)); 
			  } else {
				  viewHolder.iv_end_termup.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.img_performance_down));
			  }
		  }else if(currentType==2){
			  viewHolder.txt_end_termup.setTextColor(context.getResources().getColor(R.color.gray_color));
			  viewHolder.iv_end_termup.setVisibility(View.GONE);
		  }
		return view;
	}

	/**
	 * Holds the row's views plus the backgrounds they had at inflation, kept per row so restoring
	 * one row never touches another.
	 */
	class ViewHolder{
		private TextView txt_subjects;
		private TextView txt_midterm;
		private TextView txt_end_term;
		private TextView txt_end_termme;
		private TextView txt_end_termup;
		private RelativeLayout rl_end_termup;
		private ImageView iv_end_termup;
		private Drawable bg_subjects;
		private Drawable bg_midterm;
		private Drawable bg_end_term;
		private Drawable bg_end_termme;
		private Drawable bg_end_termup;
	}
	/**
	 * Sets each of the four columns to x pixels; their parent must be a LinearLayout, or the casts
	 * throw ClassCastException. txt_end_termup and its container keep their layout width.
	 */
	public void setwidth(int x,ViewHolder viewHolder){
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)viewHolder.txt_subjects.getLayoutParams();
		layoutParams.width = x;
		viewHolder.txt_subjects.setLayoutParams(layoutParams);
		LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams)viewHolder.txt_midterm.getLayoutParams();
		layoutParams1.width = x;
		viewHolder.txt_midterm.setLayoutParams(layoutParams1);
		LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams)viewHolder.txt_end_term.getLayoutParams();
		layoutParams2.width = x;
		viewHolder.txt_end_term.setLayoutParams(layoutParams2);
		LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams)viewHolder.txt_end_termme.getLayoutParams();
		layoutParams3.width = x;
		viewHolder.txt_end_termme.setLayoutParams(layoutParams3);
	}

}
