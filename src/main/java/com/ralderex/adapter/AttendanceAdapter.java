/*
 * Binds a weekly attendance list to rows. Each row shows a day label and a strip of slot chips,
 * one chip for each entry in that day's attendance list. setData and setContent must both be
 * called before the list binds, because getCount reads the list and getView inflates through the
 * activity. A chip's colour, background and text follow its entry's status value. setRemoveView
 * lets the caller keep the day labels while dropping every chip.
 */
package com.ralderex.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralderex.model.GetAllAttendModel;
import com.renletor.kidwatchparents.R;

import java.util.ArrayList;

public class AttendanceAdapter extends BaseAdapter {

	/**
	 * Holds one entry per row, each carrying a weekday name and its slot list; getCount and
	 * getItem read it directly, so it must be set before the list is shown.
	 */
	private ArrayList<GetAllAttendModel.weekAttendList> attendanceModels;
	private Activity context;
	/**
	 * When true, getView still builds the chips but clears them before returning, so only the day
	 * label remains.
	 */
	private boolean isremove;
	public void setData(ArrayList<GetAllAttendModel.weekAttendList> attendanceModel){
		this.attendanceModels=attendanceModel;
	}
	public void setContent(Activity context){
		this.context=context;
	}
	public void setRemoveView(boolean isremove){
		this.isremove=isremove;
	}
	@Override
	public int getCount() {
		return attendanceModels.size();
	}

	@Override
	public Object getItem(int position) {
		return attendanceModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		 ViewHolder viewHolder=null;
		 View layout=convertView;
		if (layout==null) {
			viewHolder=new ViewHolder();
			layout=context.getLayoutInflater().inflate(R.layout.adapter_attendance, null);
			viewHolder.txt_week=(TextView) layout.findViewById(R.id.txt_week);
			viewHolder.layout=(LinearLayout) layout.findViewById(R.id.layout);
			layout.setTag(viewHolder);
		}else {  
            viewHolder = (ViewHolder) layout.getTag();  
        } 
			// Slot chips are rebuilt on every bind; a recycled row drops the chips of its previous
			// position first.
			viewHolder.layout.removeAllViews();
			// An empty slot list adds no chips, so the row keeps only its day label.
			if (attendanceModels.get(position).getAttendLists().size()!=0) {
				// Each pass inflates a new chip and appends it to the row's container, so chips
				// appear in list order.
				for (int i = 0; i < attendanceModels.get(position).getAttendLists().size(); i++) {
					View [] view=new View[attendanceModels.get(position).getAttendLists().size()];
					view[i]=context.getLayoutInflater().inflate(R.layout.adapter_attendlist, null);
					TextView txt_morning_start=(TextView) view[i].findViewById(R.id.txt_morning_start);
					WindowManager wm = (WindowManager) context
		                    .getSystemService(Context.WINDOW_SERVICE);
		            int width = wm.getDefaultDisplay().getWidth();
		            wm.getDefaultDisplay().getHeight();
		            // Chip width depends on display width in pixels: below 500 it becomes 100,
		            // above 1400 it becomes 320, and from 500 to 1400 the width from the chip
		            // layout is kept.
		            if (width < 500) {
						setwidth(100, txt_morning_start);
					} else if (width > 1400) {
						setwidth(320, txt_morning_start);
					}
		            // Status 0 shows the entry's time in green, 1 and 2 replace the time with a
		            // fixed label in red or orange, -1 blanks the text, and any other value leaves
		            // the chip as inflated.
		            if (attendanceModels.get(position).getAttendLists().get(i).getStatue()==0) {
		            	txt_morning_start.setTextColor(context.getResources().getColor(R.color.green_litile_color));
		            	// setBackground exists from API 16, so older devices fall back to
		            	// setBackgroundDrawable with the same drawable.
		            	if (Build.VERSION.SDK_INT >= 16) {
		            		txt_morning_start.setBackground(context.getResources().getDrawable(R.drawable.courselook_item));
						} else {
							txt_morning_start.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.courselook_item));
						}
		            	txt_morning_start.setText(attendanceModels.get(position).getAttendLists().get(i).getTime());
					}else if (attendanceModels.get(position).getAttendLists().get(i).getStatue()==1) {
						txt_morning_start.setTextColor(context.getResources().getColor(R.color.red_color));
						if (Build.VERSION.SDK_INT >= 16) {
		            		txt_morning_start.setBackground(context.getResources().getDrawable(R.drawable.courselook_item3));
						} else {
							txt_morning_start.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.courselook_item3));
						}
						txt_morning_start.setText("请假");
					}else if (attendanceModels.get(position).getAttendLists().get(i).getStatue()==2) {
						txt_morning_start.setTextColor(context.getResources().getColor(R.color.orange_color));
						if (Build.VERSION.SDK_INT >= 16) {
		            		txt_morning_start.setBackground(context.getResources().getDrawable(R.drawable.courselook_item4));
						} else {
							txt_morning_start.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.courselook_item4));
						}
						txt_morning_start.setText("迟到／早退");
					}
		            else if(attendanceModels.get(position).getAttendLists().get(i).getStatue()==-1){
		            	txt_morning_start.setText("");
		            }
					viewHolder.layout.addView(view[i]);
				}
			}
			// Maps the model's full weekday name to its short form, so "星期三" becomes "周三". An
			// unmatched name sets the label to empty, so a recycled row never shows its previous
			// day.
			if (attendanceModels.get(position).getWeek().equals("星期一")) {
				viewHolder.txt_week.setText("周一");
			}else if (attendanceModels.get(position).getWeek().equals("星期二")) {
				viewHolder.txt_week.setText("周二");
			}else if (attendanceModels.get(position).getWeek().equals("星期三")) {
				viewHolder.txt_week.setText("周三");
			}else if (attendanceModels.get(position).getWeek().equals("星期四")) {
				viewHolder.txt_week.setText("周四");
			}else if (attendanceModels.get(position).getWeek().equals("星期五")) {
				viewHolder.txt_week.setText("周五");
			}else if (attendanceModels.get(position).getWeek().equals("星期六")) {
				viewHolder.txt_week.setText("周六");
			}else if (attendanceModels.get(position).getWeek().equals("星期日")) {
				viewHolder.txt_week.setText("周日");
			}else {
				viewHolder.txt_week.setText("");
			}
			// Runs after the chips are built, so removal wins over whatever the loop added.
			if (isremove) {
				viewHolder.layout.removeAllViews();
			}
		return layout;
	}
	/**
	 * Caches the day label and chip container for a recycled row and is stored as that row's view
	 * tag.
	 */
	class ViewHolder {
		private TextView txt_week;
		private LinearLayout layout;
	}
	/**
	 * Changes only the width in the TextView's existing layout params; the cast requires those
	 * params to be LinearLayout params.
	 */
	public void setwidth(int vWidth, TextView txt_morning_start ) {

		LinearLayout.LayoutParams textparams = (LinearLayout.LayoutParams) txt_morning_start
				.getLayoutParams();
		textparams.width = vWidth;
		txt_morning_start.setLayoutParams(textparams);
	}
}
