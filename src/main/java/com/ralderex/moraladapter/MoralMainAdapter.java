/*
 * Binds each performances entry of MoralMainModel to a row showing its category name, accumulated
 * score, class average and advice. Rows follow the holder pattern: a recycled convertView keeps
 * its ViewHolder in the tag, and every text is rewritten on each call so nothing left over from
 * another position stays visible.
 */
package com.ralderex.moraladapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralderex.moralmodel.MoralMainModel;
import com.renletor.kidwatchparents.R;

import java.util.ArrayList;

public class MoralMainAdapter extends BaseAdapter{

	private ArrayList<MoralMainModel.performances> monthMoralModelList;
	private Activity context;
	/**
	 * Shared across rows; each getView call sets it before use, so it only carries the advice of
	 * the row bound last.
	 */
	private String advice;
	
	public void setData(ArrayList<MoralMainModel.performances> monthMoralModelList){
		this.monthMoralModelList = monthMoralModelList;
	}
	
	public void setContent(Activity context){
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return monthMoralModelList.size();
	}

	@Override
	public Object getItem(int position) {
		return monthMoralModelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		ViewHolder holder;
		// A null convertView means no row is available to reuse, so one is inflated and its views
		// are looked up once.
		if(view == null){
			holder = new ViewHolder();
			view = context.getLayoutInflater().inflate(R.layout.moral_main_adapter, null);
			holder.weiduName = (TextView) view.findViewById(R.id.weiduName);
			holder.classSum = (TextView) view.findViewById(R.id.classSum);
			holder.classJunfen = (TextView) view.findViewById(R.id.classJunfen);
			holder.gaiSanJianYi = (TextView) view.findViewById(R.id.gaiSanJianYi);
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		holder.weiduName.setText(monthMoralModelList.get(position).getLargeDegreeName());
		holder.classSum.setText(monthMoralModelList.get(position).getAccumulateScore().toString());
		holder.classJunfen.setText(monthMoralModelList.get(position).getClassAvgScore().toString());
		// The literal text "null" is shown as an empty string; any other advice, such as "Keep it
		// up", is shown as it is.
		if (monthMoralModelList.get(position).getAdvice().equals("null")) {
			advice="";
		} else if (!monthMoralModelList.get(position).getAdvice().equals("null")) {
			advice=monthMoralModelList.get(position).getAdvice();
		}
		holder.gaiSanJianYi.setText(advice+"");
		return view;
	}
	
	class ViewHolder{
		private TextView weiduName;
		private TextView classSum;
		private TextView classJunfen;
		private TextView gaiSanJianYi;
	}
}
