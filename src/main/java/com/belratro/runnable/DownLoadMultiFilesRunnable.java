/*
 * Downloads several files in one request and writes each one to disk. run first calls
 * getMultiParams, which asks the server for a tk per DownloadParam and builds a URL-encoded
 * "tk,r,src|..." string. It then fetches one combined byte payload and reads its header: a file
 * count at index 2, then one 3-byte big-endian length per entry. Each entry is split into a
 * name-length byte, the name (an r value) and the content, which is saved under prifixPath plus
 * the fn that r maps to. setRefMap, setParamsList and setPrifixPath must all be called before run,
 * and the outcome reaches the handler as MULTIFILES_DOWNLOADED or MULTIFILES_DOWNLOAD_EMPTY.
 */
package com.belratro.runnable;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zendatro.oauth.MiscUtil;
import com.zendatro.requestParam.DownloadParam;
import com.zendatro.secrets.HttpUtils_2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 
 * 说明 利用tk(tokens),和r(ref)下载多文件
 */
public class DownLoadMultiFilesRunnable implements Runnable {


	public final static int MULTIFILES_DOWNLOADED = 71;
	public final static int MULTIFILES_DOWNLOAD_EMPTY = 70;
	private List<DownloadParam> mPramsList;
	private Context mContext;
	private Handler mHandler;
	private String prifixPath;

	/**
	 * Byte offset where the first entry begins, 3 + 3 × count; getFilesLength sets it, so run
	 * reads it only after that call.
	 */
	private int HEADLEN = 0;

	/**
	 * @param mRefMap
	 *            the mRefMap to set
	 */
	public void setRefMap(HashMap<String, DownloadParam> mRefMap) {
		this.mRefMap = mRefMap;
	}

	/**
	 * Maps each r to its param; both the token reply keys and the entry names in the payload are
	 * looked up here.
	 */
	private HashMap<String, DownloadParam> mRefMap;

	/**
	 * @param mPramsList
	 *            the mPramsList to set
	 */
	public void setParamsList(List<DownloadParam> mPramsList) {
		this.mPramsList = mPramsList;
	}

	public void setPrifixPath(String prifixPath) {
		this.prifixPath = prifixPath;
	}

	public DownLoadMultiFilesRunnable(Context context,Handler handler) {
		super();
		this.mContext = context;
		this.mHandler = handler;
	}
	
	@Override
	public void run() {
		// 获取multiParams
		String mMultiParams = getMultiParams();
		// An empty string means no usable tk was obtained, so no download request is made.
		if ("".equals(mMultiParams)) {
			Log.e("DownLoadMultiFilesRunnable***", "mMultiParams is null");
			mHandler.sendEmptyMessage(MULTIFILES_DOWNLOAD_EMPTY);
		} else {
			// 1.utils进行下载
			byte[] downloadMultiFile = HttpUtils_2.newInstance(mContext)
					.downloadMultiFile(mMultiParams);
			// 2.转换保存文件
			int[] filesLength = getFilesLength(downloadMultiFile);
			// null means the payload had 2 bytes or fewer, or a file count of zero.
			if (filesLength != null) {
        		int lenOffset = 0;
        		// One message covers the whole batch and is sent after every entry has been
        		// handled.
        		Message msg = new Message();
        		Log.e("DownLoadMultiFilesRunnable***", "HEADLEN" + HEADLEN); 
        		for (int i = 0; i < filesLength.length; i++) {
        			// len covers the whole entry, including the name-length byte and the name;
        			// e.g. with 2 files HEADLEN is 9, and an entry of len 10 with a 3-byte name
        			// has 6 content bytes at 13–18, so the next entry starts at 19.
        			int len = filesLength[i];
        			// 得到文件名长度
        			int lenOfFileName = downloadMultiFile[HEADLEN + lenOffset];
        			// 文件名+文件名长度存储所占空间
        			int lenOfFileHead = lenOfFileName + 1;
        			byte[] fileName = new byte[lenOfFileName];
        			byte[] file = new byte[len - lenOfFileHead];      			
        			// HEADLEN为多文件头部长度，3字节存储一个文件长度,lenOffset为按文件存储累计偏移量
        			System.arraycopy(downloadMultiFile, HEADLEN + lenOffset + 1, fileName, 0, lenOfFileName);
        			String fileNameStr = getFileNameString(fileName);
        			// 得到文件					
        			System.arraycopy(downloadMultiFile, HEADLEN + lenOffset + lenOfFileHead, file, 0, len - lenOfFileHead);
        			// 累加偏移量
        			lenOffset += len;
        			// 存储文件，这里根据refId来判断
        			DownloadParam params = mRefMap.get(fileNameStr);
        			String filePath = prifixPath+ params.fn;
        			// A fn that resolves outside the prefix directory, for example one containing
        			// "../", is logged and not written; the loop goes on to the next entry.
        			if (isInsidePrefixDir(filePath)) {
        				saveFile(filePath, file);
        			} else {
        				Log.e("DownLoadMultiFilesRunnable***", "invalid file name " + params.fn);
        			}
        			msg.what = MULTIFILES_DOWNLOADED;
        		}
        		mHandler.sendMessage(msg);
        	} else {
        		mHandler.sendEmptyMessage(MULTIFILES_DOWNLOAD_EMPTY);
        	}
		}
	}

	// 判断文件路径是否位于前缀目录内
	private boolean isInsidePrefixDir(String filePath) {
		// String.valueOf turns a null prefix into "null". A prefix without a trailing separator is
		// treated as a file-name prefix, so its parent becomes the base, e.g. "/sdcard/rec/a_"
		// gives "/sdcard/rec"; a prefix with a trailing slash is the base itself.
		String prefix = String.valueOf(prifixPath);
		File base = new File(prefix).getAbsoluteFile();
		if (prefix.length() > 0 && !prefix.endsWith("/") && !prefix.endsWith(File.separator)) {
			base = base.getParentFile();
		}
		if (base == null) {
			return false;
		}
		try {
			String basePath = base.getCanonicalPath();
			// Canonical paths resolve "." and "..", and the added separator keeps a target such as
			// "/sdcard/record" from matching a base of "/sdcard/rec".
			if (!basePath.endsWith(File.separator)) {
				basePath += File.separator;
			}
			String targetPath = new File(filePath).getCanonicalPath();
			return targetPath.startsWith(basePath);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	// 转换文件名
	private String getFileNameString(byte[] fileName) {
		// Each byte is cast to one char on its own, so names match r strings only byte for byte,
		// as with plain ASCII.
		char[] fileNameChar = new char[fileName.length];
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < fileName.length; i++) {
			fileNameChar[i] = (char) fileName[i];
			sb.append(fileNameChar[i]);
		}
		return sb.toString();
	}
	
	/**
	 * Returns "" when the server reply is null, is "{}", or holds no item with a "tk". Otherwise
	 * two params, r=5 with src 4 and r=9 with src 16, give "tkA,5,4|tkB,9,16", which is then
	 * URL-encoded.
	 */
	private String getMultiParams() {
		// 2.获得multiParams
		JSONObject tkJo = HttpUtils_2.newInstance(mContext).downloadMultiTk(mPramsList);
		String tokenComplex;
		if (tkJo == null) {
			tokenComplex = "";
		} else if (tkJo.toString().equals("{}")) {
			tokenComplex = "";
		} else {
			StringBuffer sb = new StringBuffer();
			Iterator<String> keys = tkJo.keys();
			String nextKey;
			// 多文件后台返回的item得到r，通过r获取对应的fn,后台没保证返回的tokens中的item里面的r是有顺序的
			do {
				nextKey = keys.next(); // 返回的r为string类型....
				DownloadParam paramsBean = mRefMap.get(nextKey);
				// Reply keys that match no requested r are skipped.
				if (paramsBean != null) {
					String r = paramsBean.r;
					JSONObject json = tkJo.optJSONObject(r);
					if (json.has("tk")) {
						String tk = json.optString("tk");
						sb.append(tk).append(",").append(r).append(",")
								.append(paramsBean.src).append("|");
					}
				}
			} while (keys.hasNext());
			String str = sb.toString();
			if (str.length() == 0) {
				tokenComplex = "";
			} else {
				// Drops the trailing "|" left by the last appended item.
				String substr = str.substring(0, str.length() - 1);
				tokenComplex = MiscUtil.encodeURL(substr);
			}
		}
		return tokenComplex;
	}

	/**
	 * 获取多文件的文件个数，以及每个文件的大小,返回每个文件的长度
	 * 
	 * @param downloadMultiFile
	 * @return
	 */
	private int[] getFilesLength(byte[] downloadMultiFile) {
		// Also sets HEADLEN as a side effect; it returns null for a payload of 2 bytes or fewer,
		// or a count of zero.
		int[] lengthOfFiles = null;
		if (downloadMultiFile.length > 2) {
			int amountOfFiles = downloadMultiFile[2];
			HEADLEN = 3;
			if (amountOfFiles != 0) {
				lengthOfFiles = new int[amountOfFiles];
				for (int i = 0; i < amountOfFiles; i++) {
					HEADLEN += 3;

					lengthOfFiles[i] = getFileLength(downloadMultiFile, i);
				}
			}
		}
		return lengthOfFiles;
	}

	/**
	 * 获取第一个文件的长度
	 * 
	 * @return
	 */
	private static int getFileLength(byte[] downloadFile) {
		int i = 0;
		if (downloadFile.length > 2) {
			int amountOfFiles = downloadFile[2];
			if (amountOfFiles != 0) {// 当有至少一个文件时，去获取第一个文件
				i = getFileLength(downloadFile, 0);
			}
		}
		return i;
	}

	/**
	 * Reads entry i's length as a 24-bit big-endian value from bytes 3+3i to 5+3i; the masks undo
	 * sign extension, e.g. bytes 0x00 0x01 0x2C give 300.
	 */
	private static int getFileLength(byte[] downloadMultiFile, int i) {
		int firstByte = (0x00FF0000 & (downloadMultiFile[i * 3 + 3] << 16));
		int secondByte = (0x0000FF00 & (downloadMultiFile[i * 3 + 3 + 1] << 8));
		int thirdByte = (0x000000FF & downloadMultiFile[i * 3 + 3 + 2]);
		return firstByte + secondByte + thirdByte;
	}

	/**
	 * 保存文件
	 * 
	 * @param fileId
	 * @param data
	 */
	public static void saveFile(String fileId, byte[] data) {
		FileOutputStream fos = null;
		try {
			File file = new File(fileId);
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			if (!file.exists()) {
				file.createNewFile();
			}
			fos = new FileOutputStream(file);
			int length = data.length;
			fos.write(data, 0, length);
			fos.flush();
			Log.e("saveFile", "filecreated " + length);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}


	/**
	 * 得到单个文件的内容
	 * 
	 * @param downloadFile
	 * @return
	 */
	public static byte[] getSingleFile(byte[] downloadFile) {
		Log.e("xxxxxxxxxxxx" + downloadFile.length, "audio yes>>> + "
				+ downloadFile + "   ");
		int len = getFileLength(downloadFile);

		// The header is the 3 leading bytes plus 3 length bytes per reported file.
		int headLen = 3 + downloadFile[2] * 3;
		int lenOfFileName = downloadFile[headLen];
		int lenOfFileHead = lenOfFileName + 1;
		byte[] fileName = new byte[lenOfFileName];
		byte[] file = new byte[len - lenOfFileHead];
		System.arraycopy(downloadFile, headLen + 1, fileName, 0, lenOfFileName);
		System.arraycopy(downloadFile, headLen + lenOfFileHead, file, 0, len
				- lenOfFileHead);
		return file;
	}
}
