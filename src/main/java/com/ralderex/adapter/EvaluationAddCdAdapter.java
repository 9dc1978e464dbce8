/*
 * An expandable list adapter over evaluation items. Each group is a SecondBean showing its name,
 * and its children are the ThirdBean entries from getSecondBean(), each shown with a rating bar. A
 * child's stars are written into the InfoCommitModel at the same index in the group's
 * getInfoCommitModel() list, so that list holds the values the user has given.
 */
package com.ralderex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ralderex.model.InfoCommitModel;
import com.ralderex.model.SecondBean;
import com.ralderex.model.ThirdBean;
import com.renletor.kidwatchparents.R;

import java.util.ArrayList;

/**
 * 添加评价的内adapter: one item (SecondBean) and its sub-items; each sub-item's stars set the value
 * of its InfoCommitModel, which the screen commits.
 */
public class EvaluationAddCdAdapter extends BaseExpandableListAdapter {

	protected Context mContext;
	/**
	 * Each group's getInfoCommitModel() must line up by index with getSecondBean() and have at
	 * least as many entries, since getChildView reads both with the same childPosition.
	 */
	private ArrayList<SecondBean> mData;

	/** The outer group's position is not needed by these rows. */
	public EvaluationAddCdAdapter(Context context, ArrayList<SecondBean> data, int parentPosition) {
		this.mContext = context;
		this.mData = data;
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
		// A new row is inflated on every call and convertView is not reused; group rows leave the
		// rating bar as the layout has it.
		View view = LayoutInflater.from(mContext).inflate(R.layout.evaluation_cd_item, null);
		((TextView) view.findViewById(R.id.cd_name)).setText(getGroup(groupPosition).getDegreeName());
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.evaluation_cd_item, null);
		ThirdBean third = getChild(groupPosition, childPosition);
		final InfoCommitModel commit = getGroup(groupPosition).getInfoCommitModel().get(childPosition);
		final TextView value = (TextView) view.findViewById(R.id.cd_value);
		RatingBar rating = (RatingBar) view.findViewById(R.id.cd_rating);
		((TextView) view.findViewById(R.id.cd_name)).setText(third.getDegreeName());
		value.setText(commit.getValue() + "分");
		rating.setVisibility(View.VISIBLE);
		// Stars and max both equal maxNum, so each star is one point.
		rating.setNumStars(third.getMaxNum());
		rating.setMax(third.getMaxNum());
		// Set before the listener is attached, so filling in the stored value does not write it
		// back.
		rating.setRating(commit.getValue());
		rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float stars, boolean fromUser) {
				// The float is truncated, so a half star counts down: 3.5 stars stores 3.
				commit.setValue((int) stars);
				value.setText(commit.getValue() + "分");
			}
		});
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
