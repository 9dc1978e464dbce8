package com.belratro.runnable;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.example.push.DemoApplication;
import com.ralderex.utils.ConstantParams;
import com.ralderex.utils.EventHandlingPoolUtils;
import com.ralderex.utils.FilePreferenceStoreUtil;
import com.zendatro.secrets.HttpUtils_2;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadImageRunnable implements Runnable {

	private Bitmap rcbBitmap;
	private Handler handler;
	private Context context;
	public UploadImageRunnable( Context context, Bitmap rcbBitmap, Handler handler) {
		this.rcbBitmap = rcbBitmap;
		this.context = context;
		this.handler = handler;
	}


	/**
	 * Runs off the main thread. It posts what 3 on success and 4 on any other outcome, and sends
	 * nothing when handler is null.
	 */
	@Override
	public void run() {
		final byte[] bmpBuffer = EventHandlingPoolUtils.newInstance()
				.decodeImage(rcbBitmap, 100);
		Log.e("bmpBuffer ", "" + bmpBuffer.length);
		String fileName = ConstantParams.imagePrefix + DemoApplication.getInstance().deviceId;
		String[] response = HttpUtils_2.newInstance(context).uploadFile(DemoApplication.getInstance().deviceId,
				fileName, "1", bmpBuffer);
		Message msg = new Message();
		// Only a status string that parses to 200 counts as success; a null response or null
		// status takes the failure branch.
		if (response != null && response[0] != null
				&& Integer.valueOf(response[0]) == 200) {
			String receipt = null;
			try {
				JSONObject resp = new JSONObject(response[1]);
				receipt = resp.getString("r");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A body without "r" still gives a success message, with a null obj and no stored
			// receipt.
			if(receipt != null){
				FilePreferenceStoreUtil.getInstance(context).storeReceipt(DemoApplication.getInstance().deviceId, receipt);
			}
			// The image is cached only after the server accepted the upload.
			EventHandlingPoolUtils.newInstance().cacheImage(DemoApplication.getInstance().deviceId, bmpBuffer);
			msg.what = 3;
			msg.obj = receipt;
			if(handler != null)
			handler.sendMessage(msg);
		} else {
			msg.what = 4;
			if(handler != null)
			handler.sendMessage(msg);
		}
	}
}
