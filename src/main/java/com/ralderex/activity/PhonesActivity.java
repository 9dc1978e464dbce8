/*
 * Loads the class phone list from the server and shows it, letting the user open the dialer on an
 * entry. onCreate checks connectivity, shows a progress dialog and sends GetPhoneListUsecase.
 * onSuccess parses the reply into phones and onFailed stores the message; both post to handler,
 * which dismisses the dialog and either fills the list or shows the toast. The phones and failed
 * fields carry the data from the listener calls to handler.
 */
package com.ralderex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralderex.adapter.PhonesAdapter;
import com.ralderex.dialog.CustomProgressDialog;
import com.ralderex.model.PhonesModel;
import com.ralderex.url.Network;
import com.ralderex.url.UseCaseListener;
import com.ralderex.utils.ConnectivityManagerUtil;
import com.ralderex.utils.ToastUtil;
import com.ralderex.zhiyuusecase.GetPhoneListUsecase;
import com.renletor.kidwatchparents.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级通讯录: the parents of the child's class; the phone icon dials one.
 */
public class PhonesActivity extends Activity implements View.OnClickListener, UseCaseListener {

	private ListView lv_phones;
	private Network network;
	private CustomProgressDialog customProgressDialog;
	private ArrayList<PhonesModel.list> phones;
	private String failed;

	/**
	 * Created in a field initializer while the activity is constructed, so its messages run on the
	 * main thread; what 0 means phones is ready, and any other value shows failed.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			customProgressDialog.dismiss();
			if (msg.what == 0) {
				PhonesAdapter phonesAdapter = new PhonesAdapter();
				phonesAdapter.setContent(PhonesActivity.this);
				phonesAdapter.setData(phones);
				phonesAdapter.setOnSelectedListeners(new PhonesAdapter.OnSelectedListeners() {
					@Override
					public void onSelectedListeners(int position) {
						// ACTION_DIAL opens the dialer with the number filled in; the row position
						// indexes the same phones list the adapter was given.
						startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phones.get(position).getPhone())));
					}
				});
				lv_phones.setAdapter(phonesAdapter);
			} else {
				ToastUtil.show(PhonesActivity.this, failed);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phones);
		((TextView) findViewById(R.id.tvBarTitle)).setText("班级通讯录");
		findViewById(R.id.ivBack).setOnClickListener(this);
		lv_phones = (ListView) findViewById(R.id.lv_phones);
		network = new Network();
		customProgressDialog = new CustomProgressDialog(this, "", R.anim.anim_dialog);
		if (ConnectivityManagerUtil.connectivityManagerUtil(this)) {
			customProgressDialog.show();
			// parentId and studentId come from SharedPreferences files of the same names and are 0
			// when never stored.
			GetPhoneListUsecase getPhoneListUsecase = new GetPhoneListUsecase(this, getSharedPreferences("parentId", 0).getInt("parentId", 0),
					getSharedPreferences("studentId", 0).getInt("studentId", 0), "1", "");
			getPhoneListUsecase.setRequestId(0);
			network.send(getPhoneListUsecase, 1);
			getPhoneListUsecase.addListener(this);
		} else {
			ToastUtil.show(this, "当前网络连接失败，请检查网络");
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ivBack) {
			finish();
		}
	}

	@Override
	public void onSuccess(String success, int requestId) {
		try {
			// The reply must hold data.phonesList. A missing key there, or a missing name, phone,
			// headimgurl or easemobUserName in any entry, throws JSONException and ends in
			// onFailed with a general message, so no partial list is shown.
			JSONArray array = new JSONObject(success).getJSONObject("data").getJSONArray("phonesList");
			phones = new ArrayList<PhonesModel.list>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				PhonesModel.list phone = new PhonesModel.list();
				phone.setName(obj.getString("name"));
				phone.setPhone(obj.getString("phone"));
				phone.setHeadimgurl(obj.getString("headimgurl"));
				phone.setEasemobUserName(obj.getString("easemobUserName"));
				phones.add(phone);
			}
			handler.sendEmptyMessage(0);
		} catch (JSONException e) {
			onFailed("网络请求失败！", requestId);
		}
	}

	@Override
	public void onFailed(String failed, int requestId) {
		this.failed = failed;
		handler.sendEmptyMessage(1);
	}
}
