/*
 * Fills a two-level expandable list of evaluation items. The group row is built by the parent
 * adapter and then gets the item's total score. Each child row shows a sub-item's name and a text
 * from value(), which is the only part subclasses change.
 */
package com.ralderex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralderex.model.SecondBean;
import com.ralderex.model.ThirdBean;
import com.renletor.kidwatchparents.R;

import java.util.ArrayList;

/**
 * 次评报告的内adapter: one item (SecondBean), its total, and each sub-item with the scores given by
 * the student, the parent and the teacher.
 */
public class EvaluationReportCdAdapter extends EvaluationAddCdAdapter {

	public EvaluationReportCdAdapter(Context context, ArrayList<SecondBean> data, int parentPosition) {
		super(context, data, parentPosition);
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Reuses the parent's row and only replaces its cd_value text, so a total of 85 shows as
		// "85分".
		View view = super.getGroupView(groupPosition, isExpanded, convertView, parent);
		((TextView) view.findViewById(R.id.cd_value)).setText(getGroup(groupPosition).getDegreeEvaluateTotalNum() + "分");
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.evaluation_cd_item, null);
		((TextView) view.findViewById(R.id.cd_name)).setText(getChild(groupPosition, childPosition).getDegreeName());
		((TextView) view.findViewById(R.id.cd_value)).setText(value(getChild(groupPosition, childPosition)));
		return view;
	}

	/**
	 * This is the hook subclasses override; for SELF 8, PARENT 9 and TEACHER 10 it returns "自评8
	 * 家长9 老师10".
	 */
	protected String value(ThirdBean item) {
		ThirdBean.TimeEvaluateResultMaps result = item.getTimeEvaluateResultMaps();
		return "自评" + result.getSELF() + " 家长" + result.getPARENT() + " 老师" + result.getTEACHER();
	}
}
