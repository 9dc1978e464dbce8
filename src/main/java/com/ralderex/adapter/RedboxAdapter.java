/*
 * Binds a list of RedboxModel items into rows of R.layout.redbox_adapter. Each row is styled by
 * whether its item is usable, and the redbox mode string decides whether the row's check box is
 * offered. setContent, setData and setRedbox must all be called before the list draws, since
 * getCount reads the list and getView reads the activity and the mode. Checking a row's box ends
 * the host activity and returns that item's getJiner value as the result.
 */
package com.ralderex.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralderex.model.RedboxModel;
import com.renletor.kidwatchparents.R;

import java.util.ArrayList;

public class RedboxAdapter extends BaseAdapter {
	private ArrayList<RedboxModel> redboxModels;
	private Activity context;
	/**
	 * Mode string compared in getView. For usable items "1" hides the check box and "2" shows it;
	 * any other value leaves whatever visibility the recycled row already had.
	 */
	private String redbox;
	public void setContent(Activity context) {
		this.context = context;
	}
	public void setData(ArrayList<RedboxModel> redboxModels) {
		this.redboxModels = redboxModels;
	}
	public void setRedbox(String redbox) {
		this.redbox = redbox;
	}
	@Override
	public int getCount() {
		return redboxModels.size();
	}

	@Override
	public Object getItem(int position) {
		return redboxModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder viewHolder = null;
		// Only a fresh inflation looks up the child views. The holder is stored as the tag, so a
		// recycled row skips the findViewById calls.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = context.getLayoutInflater().inflate(R.layout.redbox_adapter, null);

			viewHolder.text_erdu=(TextView) view.findViewById(R.id.text_erdu);
			viewHolder.text_youxiaoqi=(TextView) view.findViewById(R.id.text_youxiaoqi);
			viewHolder.rv_redbox=(RelativeLayout) view.findViewById(R.id.rv_redbox);
			viewHolder.img_shixiao=(ImageView) view.findViewById(R.id.img_shixiao);
			viewHolder.cb_diyong=(CheckBox) view.findViewById(R.id.cb_diyong);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)view.getTag();
		}
			// The row contents and the check listener are bound on every call, from the item at
			// that position.
			if(redboxModels.get(position).isIskeyong()==true){
				// setBackground exists from API 16; older releases fall back to
				// setBackgroundDrawable with the same drawable.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					viewHolder.rv_redbox.setBackground(context.getResources().getDrawable(R.drawable.img_redboxtrue)); 
				} else{
					viewHolder.rv_redbox.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.img_redboxtrue));
				}
				viewHolder.img_shixiao.setVisibility(View.GONE);
				if(redbox.equals("1")){
					viewHolder.cb_diyong.setVisibility(View.GONE);
				}else if(redbox.equals("2")){
					viewHolder.cb_diyong.setVisibility(View.VISIBLE);
				}
				viewHolder.text_erdu.setTextColor(context.getResources().getColor(R.color.green_color));
			}else{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					viewHolder.rv_redbox.setBackground(context.getResources().getDrawable(R.drawable.img_redboxfalse)); 
				} else{
					viewHolder.rv_redbox.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.img_redboxfalse));
				}
				// Unusable items show img_shixiao and hide the check box, whatever the mode is.
				viewHolder.img_shixiao.setVisibility(View.VISIBLE);
				viewHolder.cb_diyong.setVisibility(View.GONE);
				viewHolder.text_erdu.setTextColor(context.getResources().getColor(R.color.gray_color));
			}
			
			// The amount is prefixed with a yuan sign and the date with a fixed label.
			viewHolder.text_erdu.setText("¥"+redboxModels.get(position).getJiner());
			viewHolder.text_youxiaoqi.setText("有效期至"+redboxModels.get(position).getDate());
			// A new listener replaces the one left by the row's previous item, and it captures
			// this call's position, so a recycled row reports its current item.
			viewHolder.cb_diyong.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Unchecking does nothing. Checking returns the amount under "result" with
					// result code 1 and finishes the activity, so the first check ends the screen.
					if(isChecked){
						Intent intent=new Intent();
						intent.putExtra("result", redboxModels.get(position).getJiner());
						context.setResult(1, intent);
						context.finish();
					}
					
				}
			});
			
		return view;
	}

	class ViewHolder{
		private TextView text_erdu;
		private TextView text_youxiaoqi;
		private RelativeLayout rv_redbox;
		private ImageView img_shixiao;
		private CheckBox cb_diyong;
	}
	

}
