/*
 * Shows one day's attendance for the student id saved in the studentId preferences. onCreate shows
 * a progress dialog and sends a GetAttendInfoUsecase for the date extra, and the listener
 * callbacks close the dialog and then either fill the four time rows and the leave line or show a
 * toast. Absent times, and times given as the text "null", are shown as dashes.
 */
package com.ralderex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralderex.dialog.CustomProgressDialog;
import com.ralderex.model.AttendDetailModel;
import com.ralderex.url.Network;
import com.ralderex.url.UseCaseListener;
import com.ralderex.utils.ToastUtil;
import com.ralderex.zhiyuusecase.GetAttendInfoUsecase;
import com.renletor.kidwatchparents.R;

import org.json.JSONException;
import org.json.JSONObject;

/** One school day of the current child (extra "date"): arrivals, departures and any leave. */
public class AttendancesActivity extends Activity implements UseCaseListener {

	private CustomProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attendances);
		String date = getIntent().getStringExtra("date");
		((TextView) findViewById(R.id.tvBarTitle)).setText(date);
		findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		progress = new CustomProgressDialog(this, "", R.anim.anim_dialog);
		progress.show();
		// studentId falls back to 0 when no value was saved.
		GetAttendInfoUsecase usecase = new GetAttendInfoUsecase(this, date, getSharedPreferences("studentId", 0).getInt("studentId", 0));
		usecase.setRequestId(0);
		new Network().send(usecase, 1);
		usecase.addListener(this);
	}

	private static String shown(String time) {
		// Empty, null and the text "null" all show as "--"; "08:05" is shown unchanged.
		return time == null || time.length() == 0 || "null".equals(time) ? "--" : time;
	}

	@Override
	public void onSuccess(String response, int requestId) {
		progress.dismiss();
		try {
			// A missing data object throws JSONException and lands in the catch, which shows a
			// toast; optString gives an empty string for absent fields.
			JSONObject d = new JSONObject(response).getJSONObject("data");
			AttendDetailModel m = new AttendDetailModel();
			m.setMorningIn(d.optString("morningIn"));
			m.setMoringOut(d.optString("moringOut"));
			m.setNoonIn(d.optString("noonIn"));
			m.setNoonOut(d.optString("noonOut"));
			m.setLeavePeriod(d.optString("leavePeriod"));
			// An empty reason leaves the leave line blank; any other reason is shown after a
			// prefix.
			m.setReason(d.optString("reason"));
			((TextView) findViewById(R.id.txt_morning_start)).setText("上午到校  " + shown(m.getMorningIn()));
			((TextView) findViewById(R.id.txt_morning_start1)).setText("上午离校  " + shown(m.getMoringOut()));
			((TextView) findViewById(R.id.txt_morning_start2)).setText("下午到校  " + shown(m.getNoonIn()));
			((TextView) findViewById(R.id.txt_morning_start3)).setText("下午离校  " + shown(m.getNoonOut()));
			((TextView) findViewById(R.id.txt_content)).setText(m.getReason().length() == 0 ? "" : "请假：" + m.getReason());
		} catch (JSONException e) {
			e.printStackTrace();
			ToastUtil.show(this, "获取考勤信息失败");
		}
	}

	@Override
	public void onFailed(String message, int requestId) {
		// The dialog is closed on failure too, before the server message is shown.
		progress.dismiss();
		ToastUtil.show(this, message);
	}
}
