/*
 * Downloads one audio file by device id, receipt and file id, and saves it through AudioUtils when
 * bytes come back. It posts what=8 to the handler, with arg1 1 on success or 2 on failure and arg2
 * carrying the push flag. All four setters need to be called before run.
 */
package com.belratro.runnable;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ralderex.utils.AudioUtils;
import com.zendatro.secrets.HttpUtils_2;

public class DownloadAudioRunnable implements Runnable {

	private Handler handler;

	private Context context;

	private String fileid;

	private String deviceId;

	private String receipt;
	private int flag;

	public DownloadAudioRunnable(Handler handler, Context context) {

		this.context = context;

		this.handler = handler;
	}

	@Override
	public void run() {
		
		// A null result is treated as a failed download.
		byte[] downloadFile = HttpUtils_2.newInstance(context).downloadFile(deviceId,receipt, fileid,"1");
		Message msg = new Message();
		if (downloadFile != null) {
			// 下载成功
			Log.e("", "audio yes");
			AudioUtils.newIntance().downloadAudioFile(fileid, downloadFile);
			msg.what = 8;
			msg.arg1 = 1;
			msg.arg2 = flag;
			// On success, obj carries the file id, then "b", then the value returned by downSuc.
			msg.obj = fileid + "b"+AudioUtils.newIntance().downSuc();
		} else {
			msg.what = 8;
			msg.arg1 = 2;
			msg.arg2 = flag;
			Log.e("", "audio no");
		}
		handler.sendMessage(msg);
	}

	public void setFileid(String fileid) {

		this.fileid = fileid;
	}
	
	public void setDeviceid(String deviceid) {

		this.deviceId = deviceid;
	}

	public void setReceipt(String receipt) {

		this.receipt = receipt;
	}

	public void setPushFlag(int flag) {

		this.flag = flag;
	}
}
