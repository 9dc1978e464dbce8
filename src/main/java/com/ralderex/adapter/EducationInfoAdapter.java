/*
 * Feeds an expandable list in which each group is one period's moral-education score record and
 * its children are that period's scoring entries. Groups come from the list given to setData and
 * children from each group's detail list, so setData and setContent must both run before the list
 * is shown. The group row shows the period name, the score label and the total, and it switches
 * its arrow icon and text color with the expanded state.
 */
package com.ralderex.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralderex.model.EducationInfoModel;
import com.renletor.kidwatchparents.R;

import java.util.ArrayList;

public class EducationInfoAdapter extends BaseExpandableListAdapter {
	private ArrayList<EducationInfoModel.DayInfoModel> educationInfoModels;
	private Activity context;

	public EducationInfoAdapter() {
		super();
	}

	public void setData(
			ArrayList<EducationInfoModel.DayInfoModel> educationInfoModel) {
		this.educationInfoModels = educationInfoModel;
	}

	public void setContent(Activity context) {
		this.context = context;
	}

	@Override
	public int getGroupCount() {
		return educationInfoModels.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Assumes every group's detail list is non-null; an empty list gives a group with no
		// children.
		return educationInfoModels.get(groupPosition).getDetailLists().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return educationInfoModels.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return educationInfoModels.get(groupPosition).getDetailLists()
				.get(childPosition);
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
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertview, ViewGroup parent) {
		ViewHolder viewholder;
		View view = convertview;
		if (view == null) {
			viewholder = new ViewHolder();
			view = context.getLayoutInflater().inflate(
					R.layout.adapter_educationinfo, null);
			viewholder.txt_day = (TextView) view.findViewById(R.id.txt_day);
			viewholder.iv_day = (ImageView) view.findViewById(R.id.iv_day);

			view.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) view.getTag();
		}
		// Prefixing "" makes a null date name show as null instead of throwing in the StringBuffer
		// constructor.
		StringBuffer stringBuffer = new StringBuffer("" + educationInfoModels.get(groupPosition).getDateName());
		viewholder.txt_day.setText(stringBuffer.toString()+"月德育积分累计："+educationInfoModels.get(groupPosition).getScore());
		// Both branches set the icon and the color, so a recycled header never keeps the look of
		// the other state.
		if (isExpanded) {
			viewholder.iv_day.setBackgroundResource(R.drawable.img_drop_up);
			viewholder.txt_day.setTextColor(context.getResources().getColor(
					R.color.class_one));
		} else {
			viewholder.iv_day.setBackgroundResource(R.drawable.img_red_down);
			viewholder.txt_day.setTextColor(context.getResources().getColor(
					R.color.gray_color));
		}

		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertview, ViewGroup parent) {
		// Child rows use their own layout but the same holder class; only the three text fields
		// are filled here.
		ViewHolder viewholder;
		View view = convertview;

		if (view == null) {
			viewholder = new ViewHolder();

			view = context.getLayoutInflater().inflate(
					R.layout.item_educationinfo, null);
			viewholder.iv_education_cade = (ImageView) view
					.findViewById(R.id.iv_education_cade);
			viewholder.tv_education_date = (TextView) view
					.findViewById(R.id.tv_education_date);
			viewholder.tv_education_cade = (TextView) view
					.findViewById(R.id.tv_education_cade);
			viewholder.tv_education_potint = (TextView) view
					.findViewById(R.id.tv_education_potint);

			view.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) view.getTag();
		}
		viewholder.tv_education_date.setText(educationInfoModels
				.get(groupPosition).getDetailLists().get(childPosition)
				.getRegDate());
		viewholder.tv_education_cade.setText(educationInfoModels
				.get(groupPosition).getDetailLists().get(childPosition)
				.getMoralClassName());
		viewholder.tv_education_potint.setText(educationInfoModels
				.get(groupPosition).getDetailLists().get(childPosition)
				.getMoralCardScore()+"分");

		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * One holder type serves both layouts: group rows fill txt_day and iv_day, and child rows fill
	 * the education fields.
	 */
	class ViewHolder {
		private ImageView iv_day, iv_education_cade;
		private TextView txt_day, tv_education_date, tv_education_cade,
				tv_education_potint;
	}

}
