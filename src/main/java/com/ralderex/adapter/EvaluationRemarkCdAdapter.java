package com.ralderex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ralderex.model.SecondBean;
import com.ralderex.model.ThirdBean;
import com.renletor.kidwatchparents.R;

import java.util.ArrayList;

/**
 * 终评报告的内adapter: one item (SecondBean), its total, and each sub-item
 * with its full mark.
 */
public class EvaluationRemarkCdAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	private ArrayList<SecondBean> mData;
	private int parentPosition;

	public EvaluationRemarkCdAdapter(Context context, ArrayList<SecondBean> data, int parentPosition) {
		this.mContext = context;
		this.mData = data;
		this.parentPosition = parentPosition;
	}

	@Override
	public int getGroupCount() {
		return mData.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mData.get(groupPosition).getSecondBean().size();
	}

	@Override
	public SecondBean getGroup(int groupPosition) {
		return mData.get(groupPosition);
	}

	@Override
	public ThirdBean getChild(int groupPosition, int childPosition) {
		return mData.get(groupPosition).getSecondBean().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.evaluation_cd_item, null);
		((TextView) view.findViewById(R.id.cd_name)).setText(getGroup(groupPosition).getDegreeName());
		((TextView) view.findViewById(R.id.cd_value)).setText(getGroup(groupPosition).getDegreeEvaluateTotalNum() + "分");
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.evaluation_cd_item, null);
		((TextView) view.findViewById(R.id.cd_name)).setText(getChild(groupPosition, childPosition).getDegreeName());
		((TextView) view.findViewById(R.id.cd_value)).setText("满分" + getChild(groupPosition, childPosition).getMaxNum());
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
