/*
 * Shows a screen with a round image, a title, six option layouts and an other-amount text, whose
 * views are looked up in initView after the layout is set. Only the other-amount text gets a click
 * listener, and onClick routes its id to showPopuwindows.
 */
package com.ralderex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralderex.view.CircleImageView;
import com.renletor.kidwatchparents.R;

/**
 * 电台打赏
 * 
 */
public class DiantaiDashangActivity extends Activity implements
		View.OnClickListener {

	private CircleImageView circleimag_zhubo;
	private TextView tv_zhubotitle, tv_othermoney;
	private RelativeLayout rl_debin1, rl_debin2, rl_debin3, rl_debin4,
			rl_debin5, rl_debin6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diantaidashang);
		initView();

	}

	/**
	 * initView has to run after setContentView, because each lookup searches that layout.
	 */
	private void initView() {
		circleimag_zhubo = (CircleImageView) findViewById(R.id.circleimag_zhubo);
		tv_zhubotitle = (TextView) findViewById(R.id.tv_zhubotitle);
		rl_debin1 = (RelativeLayout) findViewById(R.id.rl_debin1);
		rl_debin2 = (RelativeLayout) findViewById(R.id.rl_debin2);
		rl_debin3 = (RelativeLayout) findViewById(R.id.rl_debin3);
		rl_debin4 = (RelativeLayout) findViewById(R.id.rl_debin4);
		rl_debin5 = (RelativeLayout) findViewById(R.id.rl_debin5);
		rl_debin6 = (RelativeLayout) findViewById(R.id.rl_debin6);
		tv_othermoney=(TextView) findViewById(R.id.tv_othermoney);
		tv_othermoney.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		// Clicks are dispatched by view id, and a view without a case is ignored.
		switch (v.getId()) {
		case R.id.tv_othermoney:
			showPopuwindows();
			break;

		default:
			break;
		}

	}

	private void showPopuwindows() {

	}

}
