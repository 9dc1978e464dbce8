package com.ralderex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralderex.utils.SharedConfigUtil;
import com.renletor.kidwatchparents.R;

/**
 * The first-run guide. Leaving it, by its button or by Back, marks the first run as done
 * (config "First" = false) and opens the main tabs.
 */
public class SpanlishActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_spanlish);
		findViewById(R.id.btn_spanlish_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				leave();
			}
		});
	}

	@Override
	public void onBackPressed() {
		leave();
	}

	private void leave() {
		new SharedConfigUtil(this).GetConfig().edit().putBoolean("First", false).commit();
		startActivity(new Intent(this, MainTabActivity.class));
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		finish();
	}
}
