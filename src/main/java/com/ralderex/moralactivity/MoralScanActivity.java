/*
 * Shows the result of a moral-points entry: the "msg" extra as text, and a praise or fail image
 * chosen by the "isSuccess" extra, which defaults to true when absent. Every button on the screen
 * (back, scan and home) just finishes the activity, returning to whatever started it.
 */
package com.ralderex.moralactivity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renletor.kidwatchparents.R;

public class MoralScanActivity extends Activity {
	private TextView name;
	private String msgs;
	private Button btnScan;
	private Button btnHome;
	private ImageView scan;
	private Boolean isSuccess;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moral_scan_activity);
		msgs = getIntent().getStringExtra("msg");
		isSuccess = getIntent().getBooleanExtra("isSuccess", true);
		initView();
	}

	private void initView() {
		View titleBar = (View) findViewById(R.id.titleBar_about);
		TextView title = (TextView) titleBar.findViewById(R.id.titlebar_title);
		ImageView back = (ImageView) titleBar.findViewById(R.id.titlebar_back);
		back.setVisibility(View.VISIBLE);
		title.setText("德育积分录入");
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		name = (TextView) findViewById(R.id.txt_name);
		scan = (ImageView) findViewById(R.id.scon_img);
		btnScan = (Button) findViewById(R.id.btn_scon);
		btnHome = (Button) findViewById(R.id.btn_home);
		btnScan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		btnHome.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// isSuccess picks the drawable. setBackground exists only from API 16 (Jelly Bean), so
		// older devices set the same image through the deprecated setBackgroundDrawable.
		if (isSuccess) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				scan.setBackground(getResources().getDrawable(
						R.drawable.notice_praise));
			} else {
				scan.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.notice_praise));
			}
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				scan.setBackground(getResources().getDrawable(
						R.drawable.notice_fail));
			} else {
				scan.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.notice_fail));
			}
		}
		name.setText(msgs);
	}

}
