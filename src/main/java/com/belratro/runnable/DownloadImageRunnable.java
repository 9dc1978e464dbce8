/*
 * Loads a device's head image. It first decodes the cached file at ConstantParams.imagePath plus
 * deviceId. If local data is flagged, through setLocalData or the app-wide headImgDownloadFlag,
 * that cached bitmap is sent. Otherwise the image is downloaded using the receipt stored for the
 * device, and the cached bitmap is the fallback. Every path posts what 6 with the bitmap under
 * "image", and the bitmap may be null.
 */
package com.belratro.runnable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.example.push.DemoApplication;
import com.ralderex.utils.ConstantParams;
import com.ralderex.utils.EventHandlingPoolUtils;
import com.ralderex.utils.FilePreferenceStoreUtil;
import com.zendatro.secrets.HttpUtils_2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class DownloadImageRunnable implements Runnable{
	
	public static final String BROADCAST_LOAD_IMAGE_INDEX1 = "LOAD_IMAGE_1";
	public static final String BROADCAST_LOAD_IMAGE_INDEX2 = "LOAD_IMAGE_2";
	
	private Context context;
	private Handler handler;
	private boolean dataLocal;
	
	private String deviceId;
	private String receipt;

	private boolean running = false;
	
	public DownloadImageRunnable(Context context,
			Handler handler,String deviceId) {
		super();
		this.context = context;
		this.handler = handler;
		this.deviceId = deviceId;
	}


	@Override
	public void run() {
        Log.e("DownloadImageRunnable  ","running ");
        // Guards against re-entry on the same instance. The flag is set here and cleared only at
        // the end of the download branch.
        if(running){
            return;
        }
        running = true;
		Bitmap bitmap = null;
		File file = new File(ConstantParams.imagePath + deviceId);
		try {
			if(file.exists()){
				FileInputStream fis = new FileInputStream(file);
				// decodeStream returns null for data it cannot decode, so a null bitmap can be
				// sent.
				bitmap = BitmapFactory.decodeStream(fis);
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if(dataLocal()){
			if(handler != null){
					Bundle bundle = new Bundle();
					bundle.putParcelable("image", bitmap);
					Message msg = new Message();
					msg.what = 6;
					msg.setData(bundle);
					handler.sendMessage(msg);
			}
		}else{
			String filename = ConstantParams.imagePrefix + deviceId;
			byte[] buffer = null;
			// The stored receipt replaces any value given through setReceipt. With no receipt, no
			// download is attempted.
			receipt = FilePreferenceStoreUtil.getInstance(context).getReceipt(deviceId);
            if(receipt != null && !receipt.equals("")) {
                buffer = HttpUtils_2.newInstance(context).downloadFile(deviceId,
                        receipt, filename, "1");
            }
			if(buffer != null){
				// Marks the image as downloaded, so later dataLocal() calls return true and skip
				// the server.
				DemoApplication.getInstance().headImgDownloadFlag.put(deviceId,true);
                if(handler != null) {
                    Bitmap bBitmap = EventHandlingPoolUtils.newInstance().parseByteArray(buffer);
					Bundle bundle = new Bundle();
					bundle.putParcelable("image", bBitmap);
					Message msg = new Message();
					msg.what = 6;
					msg.setData(bundle);
					handler.sendMessage(msg);
                }
			}else{
                if(handler != null) {
					Bundle bundle = new Bundle();
					bundle.putParcelable("image", bitmap);
					Message msg = new Message();
					msg.what = 6;
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			}
            running = false;
		}
	}


	/**
	 * Example: setLocalData(false) with a stored flag of true still counts as local. A missing
	 * flag counts as false.
	 */
	private boolean dataLocal(){
		boolean containDat = false;
		if(DemoApplication.getInstance().headImgDownloadFlag.get(deviceId) != null)
			containDat = DemoApplication.getInstance().headImgDownloadFlag.get(deviceId);
		return dataLocal || containDat;
	}
	

	public void setLocalData(boolean dataLocal) {
		this.dataLocal = dataLocal;
	}


	public void setReceipt(String receipt) {
		this.receipt = receipt;
	}

}
