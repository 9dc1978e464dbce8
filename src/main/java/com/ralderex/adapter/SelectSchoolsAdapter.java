/*
 * Shows each GetSchoolsListModel as a row of R.layout.adapter_selectschool that holds only its
 * getSchoolName text. setContent and setData must be called before the list draws, and setData
 * keeps the given list reference rather than a copy.
 */
package com.ralderex.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralderex.model.GetSchoolsListModel;
import com.renletor.kidwatchparents.R;

import java.util.ArrayList;

/**
 * 选择学校列表
 */
public class SelectSchoolsAdapter extends BaseAdapter {
	private ArrayList<GetSchoolsListModel> schoolsListModels;
	private Activity context;

	public void setData(ArrayList<GetSchoolsListModel> schoolsListModels) {
		this.schoolsListModels = schoolsListModels;
	}

	public void setContent(Activity context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return schoolsListModels.size();
	}

	@Override
	public Object getItem(int position) {
		return schoolsListModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder viewHolder = null;
		// Only a new inflation looks up the text view. Recycled rows reuse the holder stored as
		// the tag and only get new text.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = context.getLayoutInflater().inflate(
					R.layout.adapter_selectschool, null);
			viewHolder.txt_circle_name = (TextView) view
					.findViewById(R.id.txt_circle_name);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		viewHolder.txt_circle_name.setText(schoolsListModels.get(position)
				.getSchoolName());

		return view;
	}

	class ViewHolder {
		private TextView txt_circle_name;
	}
}
