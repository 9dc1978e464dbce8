/*
 * Confirmation dialog that unbinds a device, or unfollows it when isUserAdmin is false. On
 * confirm, a background thread calls the matching HttpUtils_2 method with deviceid and posts the
 * integer result to the caller's Handler. The message has what 7 and arg1 1 for unfollow or 0 for
 * unbind, with the result stored under the key unbindDevice. The dialog closes right away without
 * waiting for the reply.
 */
package com.ralderex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ralderex.activity.ManageBabyActivity;
import com.ralderex.utils.ToastUtil;
import com.zendatro.secrets.HttpUtils_2;
import com.renletor.kidwatchparents.R;

public class UnbindDialog extends Dialog {

	private TextView babyunbind_textview;
	private TextView babyunbind_tv;
	private Button unbind_btn_cancle;
	private Button unbind_btn_sure;
	private Handler handler;
	private boolean isUserAdmin;//是所属权限
	private String deviceid;

	public UnbindDialog(Context context, ManageBabyActivity activity,
			Handler mHandler, boolean isUserAdmin, String deviceid) {
		super(context);
		this.handler = mHandler;
		this.isUserAdmin = isUserAdmin;
		this.deviceid = deviceid;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_unbind);
		unbind_btn_cancle = (Button) findViewById(R.id.unbind_btn_cancle);
		unbind_btn_sure = (Button) findViewById(R.id.unbind_btn_sure);
		babyunbind_textview = (android.widget.TextView) findViewById(R.id.babyunbind_textview);
		babyunbind_tv = (android.widget.TextView) findViewById(R.id.babyunbind_tv);
		// Non-admin users see the unfollow wording in both text views; admins keep the layout's
		// text.
		if (!isUserAdmin) {
			babyunbind_textview.setText("取消关注");
			babyunbind_tv.setText("取消关注");
		}
		unbind_btn_cancle
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						UnbindDialog.this.dismiss();
					}
				});

		// 取消绑定
		unbind_btn_sure
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Only the unfollow path shows a toast before its request starts.
						if (!isUserAdmin) {
							ToastUtil.show(getContext(), "取消关注...");
							new Thread(new Runnable() {

								@Override
								public void run() {
									int unbindDevice = HttpUtils_2.newInstance(
											getContext()).unbindNunfollowDevice(
											deviceid);
									Log.e("unbindDevice ",
											unbindDevice + " " + deviceid);
									// With a null handler the result is only logged. Receivers
									// tell the two paths apart by arg1, since both use what 7.
									if (handler != null) {
										Message message = new Message();
										message.what = 7;
										message.arg1 = 1;
										Bundle bundle = new Bundle();
										bundle.putInt("unbindDevice",
												unbindDevice);
										message.setData(bundle);
										handler.sendMessage(message);
									}
								}
							}).start();
						} else { // 解除绑定请求
							new Thread(new Runnable() {

								@Override
								public void run() {
									int unbindDevice = HttpUtils_2.newInstance(
											getContext()).unbindDevice(
											deviceid);
									Log.e("unbindDevice ",
											unbindDevice + " " + deviceid);
									if (handler != null) {
										Message message = new Message();
										message.what = 7;
										message.arg1 = 0;
										Bundle bundle = new Bundle();
										bundle.putInt("unbindDevice",
												unbindDevice);
										message.setData(bundle);
										handler.sendMessage(message);
									}
								}
							}).start();
						}
						// This runs right after the thread starts, so the dialog is gone before
						// the request finishes. The result reaches the caller only through the
						// Handler.
						UnbindDialog.this.dismiss();
					}
				});
	}
}
