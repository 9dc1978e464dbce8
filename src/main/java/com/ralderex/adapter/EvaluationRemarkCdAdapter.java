package com.ralderex.adapter;

import android.content.Context;

import com.ralderex.model.SecondBean;
import com.ralderex.model.ThirdBean;

import java.util.ArrayList;

/**
 * 终评报告的内adapter: one item (SecondBean), its total, and each sub-item with its full mark.
 */
public class EvaluationRemarkCdAdapter extends EvaluationReportCdAdapter {

	public EvaluationRemarkCdAdapter(Context context, ArrayList<SecondBean> data, int parentPosition) {
		super(context, data, parentPosition);
	}

	@Override
	protected String value(ThirdBean item) {
		return "满分" + item.getMaxNum();
	}
}
