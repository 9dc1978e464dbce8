/*
 * Offers fixed relationships and a text field; a tap hands the chosen text to the callback and
 * closes the dialog.
 */
package com.ralderex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralderex.activity.BabyRelationShipActivity;
import com.renletor.kidwatchparents.R;

/** Picks the parent's relationship to the child, or takes one typed in. */
public class DialogAtyRelation extends Dialog implements View.OnClickListener {

	private final BabyRelationShipActivity.BabyRelationInterface iface;
	private final EditText other;

	public DialogAtyRelation(Activity activity, BabyRelationShipActivity.BabyRelationInterface iface) {
		super(activity);
		this.iface = iface;
		setContentView(R.layout.dialog_aty_relation);
		other = (EditText) findViewById(R.id.et_relation_other);
		int[] ids = { R.id.tv_relation_grandpa, R.id.tv_relation_grandma, R.id.tv_relation_elder, R.id.tv_relation_ok };
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// The OK button takes the trimmed typed text; any other listed button is a TextView whose
		// own label is the relation.
		String relation = v.getId() == R.id.tv_relation_ok ? other.getText().toString().trim() : ((TextView) v).getText().toString();
		// Empty input, such as OK with a blank field, leaves the dialog open and calls nothing.
		if (relation.length() > 0) {
			iface.onRelationSet(relation);
			dismiss();
		}
	}
}
