/*
 * The caller sets setParams, setPrifixPath and setPushFlag before run. run downloads through
 * HttpUtils_2, checks that the file name resolves under the prefix directory, and writes the bytes
 * with saveFile. The outcome is read back from the static downsuc.
 */
package com.belratro.runnable;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zendatro.requestParam.DownloadParam;
import com.zendatro.requestParam.FileEnum;
import com.zendatro.secrets.HttpUtils_2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Downloads one shared file and writes it under prifixPath, then posts LOAD_RESULT. arg1 is 1 when
 * saved and 2 when there is no data, the name leaves the directory or the write fails. arg2 carries the setPushFlag
 * value.
 */
public class DownloadFileRunnable implements Runnable{
	public static final int LOAD_RESULT = 60;
	
	private Context mContext;
	private Handler mHandler;
	private DownloadParam downloadParam;
	/**
	 * Static, so it is shared by every instance. saveFile sets it true after a write and false
	 * when the write fails.
	 */
	private static boolean downsuc = false;
	
	private String prifixPath;
	
	private int flag;

	public DownloadFileRunnable(Context context,Handler handler) {
		super();
		mContext = context;
		mHandler = handler;
	}
	
	public void setParams(String deviId, String fn, String r,String src) {
		downloadParam = new DownloadParam();
		this.downloadParam.deviId = deviId;
		this.downloadParam.fn = fn;
		this.downloadParam.r = r;
		this.downloadParam.src = src;
		this.downloadParam.share = FileEnum.SHAREDFILE;
	}

	@Override
	public void run() {
		byte[] download = HttpUtils_2.newInstance(mContext).download(downloadParam);
		Message msg = new Message();
		msg.what = LOAD_RESULT;
        msg.arg2 = flag;
		// A null download or a name that resolves outside the prefix directory skips writing and
		// reports arg1 as 2.
		if(null != download && isWithinPrefixDir(downloadParam.fn)){
			Log.e("DownloadFileRunnable", "file yes");
			// fn is appended directly, so prifixPath needs its own trailing separator to name a
			// directory.
			saveFile(prifixPath + downloadParam.fn, download);
            msg.obj = downloadParam.fn + "is download " + downsuc;
            // downsuc is static and read right after saveFile, so runs executing at the same time
            // can see each other's value.
            msg.arg1 = downsuc ? 1 : 2;
		}else {
			Log.e("DownloadFileRunnable", "file no");
            msg.arg1 = 2;
            msg.obj = downloadParam.fn + "is empty.";
        }
		mHandler.sendMessage(msg);
	}

	/**
	 * The base is the parent of prefix plus "_". Example: prifixPath "/sdcard/app/" and fn "a.amr"
	 * resolve to /sdcard/app/a.amr, which passes. fn "../b" resolves to /sdcard/b, which fails.
	 */
	private boolean isWithinPrefixDir(String fn) {
		try {
			// A null prefix becomes the text "null".
			String prefix = String.valueOf(prifixPath);
			File target = new File(prefix + fn).getCanonicalFile();
			File parent = new File(prefix + "_").getParentFile();
			File base = (parent == null ? new File(".") : parent).getCanonicalFile();
			String basePath = base.getPath();
			if (!basePath.endsWith(File.separator)) {
				basePath += File.separator;
			}
			return target.getPath().startsWith(basePath);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

    /**  本地路径*/
	public void setPrifixPath(String prifixPath) {
		this.prifixPath = prifixPath;
	}

    /**
     * 下载结果标识
     * @param flag
     */
    public void setPushFlag(int flag) {
        this.flag = flag;
    }

    public void saveFile(String path, byte[] imgBuffer) {
		FileOutputStream fos = null;
		try {
			File file = new File(path);
			// Missing parent directories are created before the file is opened.
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			if (!file.exists()) {
				file.createNewFile();
			}
			fos = new FileOutputStream(file);
			int length = imgBuffer.length;
			fos.write(imgBuffer, 0, length);
			fos.flush();
			Log.e("saveFile", "filecreated " + length);
		} catch (IOException e) {
			e.printStackTrace();
			downsuc = false;
			// Returning here skips the success assignment after the finally block.
			return;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		downsuc = true;
	}
}
