/*
 * Confirmation dialog that, when confirm is tapped, sends a remote shutdown request for one device
 * through a ShutdownDeviceUsecase and reports the outcome with a toast. The request goes through
 * Network with this dialog registered as its UseCaseListener. onSuccess checks the reply and
 * onFailed stores a message, and both hand the result to mHandler, which hides the progress
 * dialog, shows the toast and closes this dialog. The device, parent and student ids are fixed at
 * construction and used for each request.
 */
package com.ralderex.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ralderex.activity.ManageBabyActivity;
import com.ralderex.url.Network;
import com.ralderex.url.UseCaseListener;
import com.ralderex.utils.ConnectivityManagerUtil;
import com.ralderex.utils.ToastUtil;
import com.ralderex.znusecase.ShutdownDeviceUsecase;
import com.renletor.kidwatchparents.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 名称：RemotePoweroffDialog <br>
 * 描述：远程关机 <br>
 */
public class RemotePoweroffDialog extends Dialog implements UseCaseListener {

	private ManageBabyActivity mActivity;
	private Button remoteOff_btn_cancle;
	private Button remoteOff_btn_sure;
	private int studentId;
	private int deviceId;
	private int parentId;
	private boolean isNet;
	private CustomProgressDialog customProgressDialog;
	private ShutdownDeviceUsecase shutdownDeviceUsecase;
	private String failed;
	private Network network;

	public RemotePoweroffDialog(Context context, ManageBabyActivity activity,
			int deviceId, int studentId, int parentId) {
		super(context);
		this.mActivity = activity;
		this.deviceId = deviceId;
		this.studentId = studentId;
		this.parentId = parentId;
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the dialog, so the
	 * progress dialog, toast and dismiss run there whichever thread the use case calls back on.
	 * what 0 means the command was accepted; what 1 shows the text saved in failed.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				customProgressDialog.dismiss();
				ToastUtil.show(mActivity, "命令下发成功");
				dismiss();
				break;
			case 1:
				customProgressDialog.dismiss();
				// failed is written by onFailed just before message 1 is sent, so it holds the
				// latest failure text.
				ToastUtil.show(mActivity, failed);
				dismiss();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_remotepoweroff);

		network = new Network();
		// Connectivity is sampled in onCreate and again on every tap on the confirm button.
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(mActivity);
		customProgressDialog = new CustomProgressDialog(mActivity, "",
				R.anim.anim_dialog);

		remoteOff_btn_cancle = (Button) findViewById(R.id.remoteOff_btn_cancle);
		remoteOff_btn_sure = (Button) findViewById(R.id.remoteOff_btn_sure);
		TextView txt2 =(TextView) findViewById (R.id.textView2);
		txt2.setText("家校一掌通将以短信形式给手表发送关机指令。关闭手表后，将无法收到宝贝手表的监护信息，请谨慎操作！");
		remoteOff_btn_cancle.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
		remoteOff_btn_sure.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						shutdownDeviceUsecase();
					}
				});
	}

	/** 关机指令下发 */
	private void shutdownDeviceUsecase() {
		// When offline, only a toast appears and the dialog stays open for another try.
		isNet = ConnectivityManagerUtil.connectivityManagerUtil(mActivity);
		if (isNet) {
			customProgressDialog.show();
			// Each tap builds a new use case. Request id 0 is the only id that onSuccess acts on
			// when the reply parses.
			shutdownDeviceUsecase = new ShutdownDeviceUsecase(mActivity,
					deviceId, parentId, studentId);
			shutdownDeviceUsecase.setRequestId(0);
			network.send(shutdownDeviceUsecase, 1);
			shutdownDeviceUsecase.addListener(this);
		} else {
			ToastUtil.show(mActivity, "当前网络连接失败，请检查网络");
		}
	}

	@Override
	public void onSuccess(String success, int requestId) {
		try {
			JSONObject _joResult = new JSONObject(success);
			// Only code "0" on request 0 counts as accepted. Any other code, or unparsable JSON,
			// is reported as a failure.
			if (requestId == 0 && _joResult.getString("code").equals("0")) {
				mHandler.sendEmptyMessage(0);
			} else if (requestId == 0) {
				onFailed("命令下发失败", requestId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			onFailed("命令下发失败", requestId);
		}
	}

	@Override
	public void onFailed(String failed, int requestId) {
		this.failed = failed;
		mHandler.sendEmptyMessage(1);
	}
}
