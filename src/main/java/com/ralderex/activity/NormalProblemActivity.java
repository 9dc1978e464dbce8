/*
 * Shows the frequently asked questions layout under a title bar titled in code, attaches Slidr to
 * the activity, and makes the back icon visible so tapping it finishes the activity.
 */
package com.ralderex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralderex.slidr.Slidr;
import com.renletor.kidwatchparents.R;

/** The frequently asked questions: a static page under a title bar. */
public class NormalProblemActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_normal_problem);
		Slidr.attach(this, 0, 0);
		TextView title = (TextView) findViewById(R.id.titlebar_title);
		ImageView back = (ImageView) findViewById(R.id.titlebar_back);
		// Made visible here, so the layout's own visibility for the back icon does not matter.
		back.setVisibility(View.VISIBLE);
		title.setText("常见问题");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NormalProblemActivity.this.finish();
			}
		});
	}
}
