/*
 * Shows each scoreDegreeList entry of MoralMainModel as a row with its degree name, creation date
 * and score. setData and setContent must run before the list is shown, since getCount and getView
 * read those fields directly. Recycled rows keep their ViewHolder in the view tag, and all three
 * texts are rewritten on each call.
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

public class NewMoralAdapter extends BaseAdapter{

	private ArrayList<MoralMainModel.scoreDegreeList> newMoralModelList;
	private Activity context;
	
	public void setData(ArrayList<MoralMainModel.scoreDegreeList> newMoralModelList){
		this.newMoralModelList = newMoralModelList;
	}
	
	public void setContent(Activity context){
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return newMoralModelList.size();
	}

	@Override
	public Object getItem(int position) {
		return newMoralModelList.get(position);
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
		// Views are looked up only when a new row has to be inflated.
		if(view == null){
			holder = new ViewHolder();
			view = context.getLayoutInflater().inflate(R.layout.new_moral_adapter, null);
			holder.name = (TextView) view.findViewById(R.id.name);
			holder.date = (TextView) view.findViewById(R.id.date);
			holder.sum = (TextView) view.findViewById(R.id.sum);
			
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		holder.name.setText(newMoralModelList.get(position).getDegreeName());
		holder.date.setText(newMoralModelList.get(position).getCreateDate().toString());
		// A plus sign is put before the score, so a score of 5 reads "+5".
		holder.sum.setText("+"+newMoralModelList.get(position).getScore().toString());
		return view;
	}
	
	class ViewHolder{
		private TextView name;
		private TextView date;
		private TextView sum;
	}
}
