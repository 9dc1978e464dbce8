/*
 * Shows a fixed page for the official WeChat public account under a title bar. Slidr is attached
 * to the activity, and the back arrow is made visible and closes the screen when tapped.
 */
package com.ralderex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralderex.slidr.Slidr;
import com.renletor.kidwatchparents.R;

public class WxActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_wx);
		Slidr.attach(this,0,0);
		TextView title = (TextView) findViewById(R.id.titlebar_title);
		ImageView back = (ImageView) findViewById(R.id.titlebar_back);
		back.setVisibility(View.VISIBLE);
		title.setText("官方微信公众号");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WxActivity.this.finish();
			}
		});
	}
}
