package com.ralderex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.ralderex.fragment.AwardNormalFragment;
import com.ralderex.utils.ToastUtil;
import com.renletor.kidwatchparents.R;

/**
 * Sets a reward goal: how many hearts the child is to collect, and the award. The goal goes to
 * the reward screen of the activity the dialog is shown over.
 */
public class AwardBabyAlertDialog extends Dialog {

	public AwardBabyAlertDialog(final Context context) {
		super(context);
		setContentView(R.layout.dialog_award_baby);
		final EditText num = (EditText) findViewById(R.id.edt_award_num);
		final EditText award = (EditText) findViewById(R.id.edt_award);
		findViewById(R.id.tv_nag).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.tv_pos).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int hearts;
				try {
					hearts = Integer.parseInt(num.getText().toString().trim());
				} catch (NumberFormatException e) {
					hearts = 0;
				}
				String text = award.getText().toString().trim();
				if (hearts <= 0 || text.length() < 2) {
					ToastUtil.show(context, "请填写爱心数量和奖励（至少两个字）");
					return;
				}
				for (Fragment f : ((FragmentActivity) context).getSupportFragmentManager().getFragments()) {
					if (f instanceof AwardNormalFragment) {
						((AwardNormalFragment) f).addAwardAndNum(hearts, text);
					}
				}
				dismiss();
			}
		});
	}
}
