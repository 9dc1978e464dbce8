/*
 * Stand-in for a camera QR scanner screen (com.zxing.activity.CaptureActivity): the code is typed
 * instead of scanned and returned as the extra "result" with RESULT_OK. Not a scanner's code.
 */
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(24, 24, 24, 24);
		TextView title = new TextView(this);
		CharSequence name = getIntent().getCharSequenceExtra("name");
		title.setText(name != null ? name : "扫一扫");
		final EditText code = new EditText(this);
		code.setHint("输入二维码内容");
		Button ok = new Button(this);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_OK, new Intent().putExtra("result", code.getText().toString().trim()));
				finish();
			}
		});
		root.addView(title);
		root.addView(code);
		root.addView(ok);
		setContentView(root);
	}
}
