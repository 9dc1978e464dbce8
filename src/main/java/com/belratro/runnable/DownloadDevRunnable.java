/*
 * Builds a device's profile from its local device_table row and, when isDoneServer allows, sends
 * that row to the server and uses the server's reply instead. The chosen JSON is parsed into the
 * fields, turned into a Device, and inserted or updated only after a server sync. The result is
 * posted to the handler as DOWNLOAD_DEV_INFO, carrying the Device and a Bundle. The local select
 * also sets insert, which the later write depends on. setDataLocal has to be called before run for
 * it to affect isDoneServer.
 */
package com.belratro.runnable;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belratro.db.Device;
import com.belratro.db.SQLiteDBHelper;
import com.example.push.DemoApplication;
import com.ralderex.utils.EventHandlingPoolUtils;
import com.ralderex.utils.FilePreferenceStoreUtil;
import com.ralderex.utils.PidJudgeUtils;
import com.zendatro.API.CSSResult;
import com.zendatro.secrets.HttpUtils_2;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadDevRunnable implements Runnable{
	
	private static final boolean DEBUG = false;
	public static final int DOWNLOAD_DEV_INFO = 5;
	
	private Context context;
	private Handler mHandler;
	
	private boolean insert;
	private boolean dataLocal;
	private boolean isEmptySim;//iot卡
	private String simCode;
	private String deviceid;
	
	private String httpbirthday;
	private String httpdevicename;

	
	private String grade;
	private String receipt;
	private String qr_code;
	private String admin;
	private int modetype;
	
	public DownloadDevRunnable(Context context, Handler handler,
			String deviceid) {
		super();
		this.context = context;
		mHandler = handler;
		this.deviceid = deviceid;
		Log.e("deviceid ", deviceid);
	}

	@Override
	public void run() {
		// Must come first: through getDataAccordingToDeviceid it also sets insert, which decides
		// between insert and update below. With no matching row it returns "".
		String selectFile = selectDataFromDevTable();
		showlog(selectFile, "dev sql select ");
		String actFile = selectFile;
		CSSResult<Integer, byte[]> ms = null;
		boolean doneServer = isDoneServer();
		if(doneServer){//请求服务端数据,如果下载过，直接获取本地数据
			byte[] byteFile = null;
			try {
				// The packed local row is sent as UTF-8. A non-null reply replaces actFile and
				// marks this device as downloaded, so later runs with dataLocal true skip the
				// server.
				ms = HttpUtils_2.newInstance(context).syncFromServer(deviceid, deviceid, selectFile.getBytes("UTF-8"), 1);
				if(ms != null){
					byteFile = ms.getResp();
				}
				if(null != byteFile){
					DemoApplication.getInstance().infoDownloadFlag.put(deviceid,true);
					actFile = new String(byteFile);
				}
					
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		// Fields absent from the JSON keep their current values, which are null or 0 on a new
		// instance.
		parseDevInfoJson(actFile);
		
		Device dev = new Device.Builder(context, deviceid)
							   .birthday(httpbirthday)
							   .admin(admin)
							   .grade(grade)
							   .modeType(modetype)
							   .nameOfKid(httpdevicename)
							   .qrCode(qr_code)
							   .simCode(simCode)
							   .receipt(receipt).build();

		// isEmptySim is only set when parsing had to fetch the sim code again, so the corrected
		// profile is uploaded once and the flag is reset.
		if(isEmptySim){
			EventHandlingPoolUtils.newInstance().execute(new UploadDevInfoRunnable(context, dev,insert,null));
			isEmptySim = false;
		}
		if(receipt != null){// 在已经获取到了资料的情况下更新图片地址
			FilePreferenceStoreUtil.getInstance(context).storeReceipt(deviceid,receipt);
		}
		showlog("DownloadDevRunnable ", insert + "   " + httpdevicename + " Dev " + dev.toString());
		// The row is written only when the server was consulted. On a purely local run the table
		// stays as it was.
		if(doneServer) {
			if (insert) {
				dev.insert();
			} else {
				dev.update("devID = ?", new String[]{deviceid});
			}
		}
		Bundle bundle = new Bundle();
		bundle.putBoolean("insert",insert);
		bundle.putBoolean("dataLocal",dataLocal);
		bundle.putString("sim_code",simCode);
		// "code" is only present when the sync call returned a result, so receivers must allow for
		// it to be missing.
		if(ms != null)
			bundle.putInt("code", ms.getStatus());
		
		Message msg = new Message();
		msg.what = DOWNLOAD_DEV_INFO;
		msg.obj = dev;
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	// 确保手表端通过下载来保证本地数据的唯一有效性。
	private boolean isDoneServer(){
		// A missing flag forces a download. Otherwise the server is used when the flag is false or
		// dataLocal is false. Example: flag true and dataLocal true gives false, while flag true
		// and dataLocal false gives true.
		boolean isDone = (DemoApplication.getInstance().infoDownloadFlag.get(deviceid) == null);
		if(!isDone){
			isDone = !DemoApplication.getInstance().infoDownloadFlag.get(deviceid) || !dataLocal;
		}
		return isDone;
	}

	private void parseDevInfoJson(String str) {
		if(str != null && !str.equals("")){
			try {
				JSONObject deviceObject = new JSONObject(str);
				
				if(deviceObject.has("birthday")) {
					httpbirthday = deviceObject.getString("birthday");
				}
				if(deviceObject.has("devName")) {
					httpdevicename = deviceObject.getString("devName");
				}
				if(deviceObject.has("grade")) {
					grade = deviceObject.getString("grade");
				}
				if(deviceObject.has("img_r")) {
					receipt = deviceObject.getString("img_r");
				}
				if(deviceObject.has("qr_code")) {
					qr_code = deviceObject.getString("qr_code");
				}
				if(deviceObject.has("sim_code")) {
					simCode = deviceObject.getString("sim_code");
					// Only for device ids accepted by PidJudgeUtils.isAnHuiTel. An empty sim code
					// is then looked up again from the qr_code parsed just before, if it was
					// present in the JSON.
					if(PidJudgeUtils.isAnHuiTel(deviceid) && (simCode == null || "".equals(simCode))){
						isEmptySim = true;
						simCode = getIotSimCode(qr_code);
						Log.wtf("**SimCode in server file is null","ReGet from iot, now is " + simCode);
					}
					// Stored even when the lookup gave back "".
					FilePreferenceStoreUtil.getInstance(context).StoreDeviceSimCode(deviceid,simCode);
				}
				if(deviceObject.has("mtype")) {
					modetype = deviceObject.getInt("mtype");
				}
				if(deviceObject.has("adminacc")) {
					admin = deviceObject.getString("adminacc");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void showlog(String str , String tag){
		if(DEBUG)Log.e(tag, str);
	}
	
	private String selectDataFromDevTable(){
		Cursor cur = getDataAccordingToDeviceid();
		String file = "";
		// With several rows for one devID, the last row's packed file wins.
		if (cur.moveToFirst()) {
			do {
				String nameOfKid = cur.getString(cur.getColumnIndex("devName"));
				String dateOfBirth = cur.getString(cur.getColumnIndex("birthday"));
				String parentRelation = cur.getString(cur.getColumnIndex("grade"));
				int modeType = cur.getInt(cur.getColumnIndex("mtype"));
				String adminacc = cur.getString(cur.getColumnIndex("adminacc"));
				String qr_code = cur.getString(cur.getColumnIndex("qr_code"));
				String sim_code = cur.getString(cur.getColumnIndex("sim_code"));
				String img_r = cur.getString(cur.getColumnIndex("img_r"));
				Device mDev = new Device.Builder(context, deviceid)
												.nameOfKid(nameOfKid)
												.birthday(dateOfBirth)
												.grade(parentRelation)
												.modeType(modeType)
												.admin(adminacc).qrCode(qr_code).simCode(sim_code).receipt(img_r).build();
				file = mDev.packDeviceFile();
			} while (cur.moveToNext());
		}
		cur.close();
		return file;
	}
		
	private Cursor getDataAccordingToDeviceid(){
		Cursor cur = SQLiteDBHelper.getInstance(context).rawQuery(
				"select * from device_table where devID = ?",new String[]{deviceid});
		// Any existing row means the final write is an update keyed on devID.
		if(cur.getCount() > 0 ){
			insert = false;
		}else{
			insert = true;
		}
		return cur;
	}

	public void setDataLocal(boolean dataLocal) {
		this.dataLocal = dataLocal;
	}

	//服务器资料中sim_code为空时，利用QR向IOT重新获取sim_code
	private String getIotSimCode(String QrCode) {
		// Sends the qr_code field. Only a 200 reply whose JSON has "no" yields a code; any other
		// reply or a parse failure returns "".
		CSSResult<Integer,String> result = HttpUtils_2.newInstance(context).judgeSettingIOT(qr_code);
		int resultCode = result.getStatus();
		String resp = result.getResp();
		if(resultCode == 200){
			try {
				JSONObject obj = new JSONObject(resp);
				if(obj.has("no")){
					resp = obj.getString("no");
					return resp;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

}
