/*
 * Shows a one-button notice that the child is in class, with the class time inserted into the
 * text. The dialog is built and shown in the constructor and closes from its button or from a
 * touch outside it.
 */
package com.ralderex.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renletor.kidwatchparents.R;

public class ShowAlertDialog {

	AlertDialog ad;
	Context context;
	TextView messageView;
	LinearLayout buttonLayout;
	private Button btn_dlg_aty_relation_cancel;
	TextView et_aty_relation_other;

	/**
	 * @param context
	 * @param title
	 *            上课时间
	 */
	public ShowAlertDialog(Context context, String title, int iscall) {
		this.context = context;
		ad = new AlertDialog.Builder(context).create();
		ad.show();
		Window window = ad.getWindow();
		window.setContentView(R.layout.dialog_show);
		et_aty_relation_other = (TextView) window
				.findViewById(R.id.et_aty_relation_other);
		btn_dlg_aty_relation_cancel = (Button) window
				.findViewById(R.id.btn_dlg_aty_relation_cancel);
		btn_dlg_aty_relation_cancel
				.setOnClickListener(new android.view.View.OnClickListener() {

					public void onClick(View v) {
						ad.dismiss();
					}
				});
		// iscall picks the ending: 1 asks the user to call after class, and 2 asks them to talk
		// after class. Any other value leaves the layout's own text, and title is used only in
		// these two cases.
		if(iscall ==1){
			et_aty_relation_other.setText("好孩子正在上课(当前上课时间为："+title+"),请您下课后再拨打!");
		}else if(iscall ==2){
			et_aty_relation_other.setText("好孩子正在上课(当前上课时间为："+title+"),请您下课后再交流!");
		}

		ad.setCanceledOnTouchOutside(true);

	}

}
