/*
 * Lists monthly MoralReportModel entries as rows with a title built from the month name, a time,
 * the month's score and class rank, and a detail button. Tapping the button starts
 * MoralReportInfoActivity with the month name as the "yearMonth" extra, so that name is both the
 * stem of the shown title and the key the detail screen receives. Rows reuse convertView through a
 * ViewHolder kept in the view's tag.
 */
package com.ralderex.moraladapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralderex.moralactivity.MoralReportInfoActivity;
import com.ralderex.moralmodel.MoralReportModel;
import com.renletor.kidwatchparents.R;

import java.util.ArrayList;

public class MoralReportAdapter extends BaseAdapter{

	private ArrayList<MoralReportModel> moralReportModelList;
	private Activity context;
	
	public void setData(ArrayList<MoralReportModel> moralReportModelList){
		this.moralReportModelList = moralReportModelList;
	}
	
	public void setContent(Activity context){
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return moralReportModelList.size();
	}

	@Override
	public Object getItem(int position) {
		return moralReportModelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view = convertView;
		ViewHolder holder;
		if(view == null){
			holder = new ViewHolder();
			view = context.getLayoutInflater().inflate(R.layout.moral_report_adapter, null);
			holder.name = (TextView) view.findViewById(R.id.name);
			holder.date = (TextView) view.findViewById(R.id.date);
			holder.rank=(TextView) view.findViewById(R.id.rank);
			holder.sum=(TextView) view.findViewById(R.id.sum);
			holder.detail=(TextView) view.findViewById(R.id.detail);
			
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		// Fixed Chinese label text is joined to each model value before display.
		holder.name.setText(moralReportModelList.get(position).getMonthName()+"德育报告");
		holder.date.setText(moralReportModelList.get(position).getTime().toString());
		holder.sum.setText("本月德育积分："+moralReportModelList.get(position).getSum().toString());
		holder.rank.setText("本月德育班级排名："+moralReportModelList.get(position).getRank().toString());
		
		// A new listener replaces the old one on every bind, so a recycled row opens the report
		// for its current position rather than the one it was first built for.
		holder.detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MoralReportAdapter.this.context, MoralReportInfoActivity.class);
				intent.putExtra("yearMonth", moralReportModelList.get(position).getMonthName());
				context.startActivity(intent);
			}
		});
		return view;
	}
	
	class ViewHolder{
		private TextView name;
		private TextView date;
		private TextView rank;
		private TextView sum;
		private TextView detail;
	}
}
