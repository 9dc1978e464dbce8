/*
 * Reads a local file into memory, uploads it with an UploadParam, and reports to a Handler with
 * the item position in arg1. setParams, setBean and setPrifixPath must all be called before run,
 * since run joins the prefix and fn for the path and writes the reply's "bi_token" and "r" into
 * the bean. On a 200 reply it saves the token with savePushTk and updates the record through
 * TimeLineDBManager. Any other outcome sends UPLOAD_FAILER.
 */
package com.belratro.runnable;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belratro.db.TimeLineDBManager;
import com.ralderex.activity.InteractiveBabyActivity;
import com.ralderex.model.TimeLineBeanModel;
import com.zendatro.requestParam.FileEnum;
import com.zendatro.requestParam.UploadParam;
import com.zendatro.secrets.HttpUtils_2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadFileRunnable implements Runnable{

	
	/**
	 * Values put in Message.what for the handler.
	 */
	public static final int UPLOAD_FAILER = 40;
	public static final int UPLOAD_SUCCESS = 41;
	private Context mContext;
	private UploadParam mUploadParam;
	private Handler mHandler;
	private String prifixPath;
	private TimeLineBeanModel mBean;
	private int position;
	
	public UploadFileRunnable(Context context,Handler handler) {
		mContext = context;
		mHandler = handler;
	}
	
	/**
	 * share is always set to FileEnum.SHAREDFILE, and cmd becomes the usage.
	 */
	public void setParams(String deviceId,String fn,String cmd,String src){
		mUploadParam = new UploadParam();
		mUploadParam.deviId = deviceId;
		mUploadParam.fn = fn;
		mUploadParam.usage = cmd;
		mUploadParam.share = FileEnum.SHAREDFILE;
		mUploadParam.src = src;
	}
	
	public void setBean(TimeLineBeanModel model,int position){
		mBean = model;
		this.position = position;
	}
	
	public void setPrifixPath(String path){
		prifixPath = path;
	}
	@Override
	public void run() {
		// The prefix and fn are joined with no separator added, so the prefix must end with one;
		// "/data/x/" and "a.amr" give "/data/x/a.amr".
		String filePath = prifixPath+mUploadParam.fn;
		// null when the file cannot be opened or read; it is passed to upload unchanged.
		byte[] file = getByteFile(filePath);
		Log.wtf("file","" + file );
		String[] upload = HttpUtils_2.newInstance(mContext).upload(mUploadParam, file );
		// upload returns the status as text in element 0 and the body in element 1; an empty array
		// counts as a failure.
		int length = upload.length;
		Log.wtf("UploadFileRunnable-- length:" +length, "result>" + Arrays.toString(upload));
		Message msg = new Message();
		msg.arg1 = position;
		if (length != 0) {
			String status = upload[0];
			// Only the exact text "200" counts as success; any other status sends UPLOAD_FAILER
			// without touching the bean.
			if ("200".equals(status)) {
				String json = upload[1];
				try {
					JSONObject jsonObj = new JSONObject(json);
					// getString throws if "bi_token" or "r" is missing. That is then reported
					// as a failure.
					String tk = jsonObj.getString("bi_token");
					String ref = jsonObj.getString("r");
					mBean.setToken(tk);
					mBean.setRef(ref);
					mBean.setSendFailer(false);
					msg.what = UPLOAD_SUCCESS;
					//将存储记录的pushToken值保存到文件
					InteractiveBabyActivity.savePushTk(mContext, mUploadParam.deviId, tk);
					//更新数据库中的信息
					TimeLineDBManager.getInstance(mContext).updateUploadRcordMessage(mUploadParam.deviId, mBean);
				} catch (JSONException e) {
					e.printStackTrace();
					msg.what = UPLOAD_FAILER;
				}
			}else{
				msg.what = UPLOAD_FAILER;
			}
		}else{
			msg.what = UPLOAD_FAILER;
		}
		// Sent on every path, so the handler always hears about the item at this position.
		mHandler.sendMessage(msg);
	}

	/**
	 * Copies the whole file through a 1024-byte buffer and returns null when opening or reading
	 * fails, because the result is assigned only after the loop ends.
	 */
	private byte[] getByteFile(String filePath){
		File tempFile = new File(filePath);
		byte[] file = null;
		try {
			FileInputStream fis = new FileInputStream(tempFile);
			ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
			byte[] temp = new byte[1024];
			int n;
			while ((n = fis.read(temp)) != -1) {
				bos.write(temp, 0, n);
			}
			fis.close();
			bos.close();
			file = bos.toByteArray();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}
}
