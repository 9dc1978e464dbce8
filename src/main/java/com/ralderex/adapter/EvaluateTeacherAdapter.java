/*
 * Lists evaluation periods with their name, date range and one action label, whose text and click
 * target depend on the mode set by setType. Modes 1 and 2 open the evaluation entry screen with a
 * screen type that also encodes whether the item is already evaluated. Mode 3 opens the report
 * screen and passes the term and class ids from setTermandClass. The clicked item travels in the
 * intent as a Serializable extra. setData, setType and setContent must run before rows are built.
 */
package com.ralderex.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralderex.activity.EvaluationAddActivity;
import com.ralderex.activity.EvaluationReportActivity;
import com.ralderex.model.EvaluationStatementModel;
import com.ralderex.utils.ToastUtil;
import com.renletor.kidwatchparents.R;

import java.io.Serializable;
import java.util.ArrayList;

public class EvaluateTeacherAdapter extends BaseAdapter {

	private ArrayList<EvaluationStatementModel.EvaluateList> evaluationStatementModel;
	private Activity context;
	/**
	 * Boxed, but getView compares it with == against int literals, which unboxes it, so a null
	 * type throws there.
	 */
	private Integer type;
	private int termId;
	private int classId;

	public EvaluateTeacherAdapter() {
		super();
	}

	public void setData(
			ArrayList<EvaluationStatementModel.EvaluateList> evaluationStatementModel) {
		this.evaluationStatementModel = evaluationStatementModel;

	}

	public void setType(Integer type) {
		this.type = type;
	}

	/**
	 * Unboxes both arguments into the int fields, so null ids throw; the ids are read only by mode
	 * 3 clicks.
	 */
	public void setTermandClass(Integer termId, Integer classId) {
		this.termId = termId;
		this.classId = classId;
	}

	public void setContent(Activity context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return evaluationStatementModel.size();
	}

	@Override
	public Object getItem(int position) {
		return evaluationStatementModel.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertview, ViewGroup parent) {
		ViewHolder holder;
		View view = convertview;
		if (view == null) {
			holder = new ViewHolder();
			view = context.getLayoutInflater().inflate(
					R.layout.adapter_evaluateteacher, null);
			holder.txt_name = (TextView) view.findViewById(R.id.txt_name);
			holder.evaluation_date = (TextView) view
					.findViewById(R.id.evaluation_date);
			holder.adapter_pingjia = (TextView) view
					.findViewById(R.id.adapter_pingjia);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.txt_name.setText(evaluationStatementModel.get(position)
				.getEvaluateName());
		holder.evaluation_date.setText(evaluationStatementModel
				.get(position).getBeginDate()
				+ "至"
				+ evaluationStatementModel.get(position).getEndDate());
		// A type other than 1, 2 or 3 sets neither text nor listener, so a recycled row keeps what
		// the previous bind left on it.
		if (type == 1) {
			holder.adapter_pingjia.setText("学生次评");

			// A listener is set on every bind, so the captured position always matches the row's
			// current item.
			holder.adapter_pingjia.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Mode 1 maps an item that is already EVALUATED to screen type 3 and any other
					// status to 1; mode 2 below maps the same way to 4 and 2. A null status
					// throws.
					if (evaluationStatementModel.get(position)
							.getEvaluateCompletedStatus()
							.equals("EVALUATED")) {
						Intent intent = new Intent(context,
								EvaluationAddActivity.class);
						intent.putExtra("type", 3);
						// The cast needs the list element to implement Serializable, or it throws
						// ClassCastException when the label is clicked.
						intent.putExtra("evaluate", (Serializable) evaluationStatementModel
								.get(position));
						context.startActivity(intent);
					} else {
						Intent intent = new Intent(context,
								EvaluationAddActivity.class);
						intent.putExtra("type", 1);
						intent.putExtra("evaluate", (Serializable) evaluationStatementModel
								.get(position));
						context.startActivity(intent);
					}
				}
			});
		} else if (type == 2) {
			holder.adapter_pingjia.setText("家长次评");

			holder.adapter_pingjia.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (evaluationStatementModel.get(position)
							.getEvaluateCompletedStatus()
							.equals("EVALUATED")) {
						Intent intent = new Intent(context,
								EvaluationAddActivity.class);
						intent.putExtra("type", 4);
						intent.putExtra("evaluate", (Serializable) evaluationStatementModel
								.get(position));
						context.startActivity(intent);
					} else {
						Intent intent = new Intent(context,
								EvaluationAddActivity.class);
						intent.putExtra("type", 2);
						intent.putExtra("evaluate", (Serializable) evaluationStatementModel
								.get(position));
						context.startActivity(intent);
					}
				}
			});
		} else if (type == 3) {
			holder.adapter_pingjia.setText("次评报告");

			holder.adapter_pingjia.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only the exact status NOT_EVALUATE is blocked with a toast; any other status
					// opens the report.
					if (evaluationStatementModel.get(position)
							.getEvaluateCompletedStatus()
							.equals("NOT_EVALUATE")) {
						ToastUtil.show(context, "你尚未去评价！");
					} else {
						Intent intent = new Intent(context,
								EvaluationReportActivity.class);
						intent.putExtra("evaluate", (Serializable) evaluationStatementModel
								.get(position));
						intent.putExtra("termId", termId);
						intent.putExtra("classId", classId);
						context.startActivity(intent);
					}
				}
			});
		}

		return view;
	}

	class ViewHolder {
		private TextView txt_name, evaluation_date, adapter_pingjia;
	}
}
