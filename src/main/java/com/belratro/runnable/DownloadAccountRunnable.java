/*
 * Syncs the account settings of the user whose id is stored under "UserI" in shared config. run
 * packs the local user_table row for that id into an account file. Unless setLocalData(true) was
 * called, it sends that file to the server and uses the server's reply in its place. The chosen
 * JSON is parsed into a UserAccount, which is inserted or updated locally and posted to the
 * handler as what=2 with an "insert" flag in its data. The insert flag is first set by whether a
 * local row exists, and a null server reply forces it to true.
 */
package com.belratro.runnable;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belratro.db.SQLiteDBHelper;
import com.belratro.db.UserAccount;
import com.example.push.DemoApplication;
import com.ralderex.utils.SharedConfigUtil;
import com.zendatro.API.CSSResult;
import com.zendatro.secrets.HttpUtils_2;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadAccountRunnable implements Runnable {

	private String accountname;
	private String devices;
	private Context context;
	private boolean insert;
	/**
	 * When true, the server is skipped and the locally packed file is parsed instead.
	 */
	private boolean dataLocal = false;
	private Handler mHandler;
	private UserAccount parseAccountInfo;
	//选择密码手势
	private String graphic_password;

	private int hasgraphiclock;

	private int ifrecievenotification;

	private int soundswitch;

	private int vibrateswitch;

	public DownloadAccountRunnable(Context context, Handler handler) {
		this.context = context;
		this.mHandler = handler;
	}

	@Override
	public void run() {
		// Also sets accountname and insert as side effects of the database lookup.
		String file = selectDataFromAccountTable();
		String resp = file;
		if (!dataLocal) {
			CSSResult<Integer,byte[]> syncFromServer = HttpUtils_2.newInstance(context)
					.syncFromServer(DemoApplication.getInstance().deviceId, accountname.substring(0, 10),file.getBytes(),0);
			byte[] downloadFile = syncFromServer.getResp();
			if (downloadFile == null) {
				// With no reply from the server, the local file is parsed and the result is
				// inserted as a new row.
				insert = true;
			} else {
				resp = new String(downloadFile);
			}
		}
		try {
			// If parsing fails, parseAccountInfo keeps its earlier value, which is null on a first
			// run, and the message is still sent.
			JSONObject jsonObject = new JSONObject(resp);
			parseAccountInfo = parseAccountInfo(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Bundle bundle = new Bundle();
		bundle.putBoolean("insert", insert);
		Message msg=new Message();
		msg.what=2;
		msg.obj=parseAccountInfo;
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	private UserAccount parseAccountInfo(JSONObject jsonObject)
			throws JSONException {
		// Keys missing from the JSON leave the matching fields at their previous values, which are
		// defaults or values left by an earlier run.
		if (jsonObject.has("devs")) {
			devices = jsonObject.getString("devs");
		}
		if (jsonObject.has("accID")) {
			accountname = jsonObject.getString("accID");
		}
		if (jsonObject.has("gpword")) {
			graphic_password = jsonObject.getString("gpword");
		}
		if (jsonObject.has("switch_gclock")) {
			hasgraphiclock = jsonObject.getInt("switch_gclock");
		}
		if (jsonObject.has("switch_notific")) {
			ifrecievenotification = jsonObject.getInt("switch_notific");
		}
		if (jsonObject.has("switch_sound")) {
			soundswitch = jsonObject.getInt("switch_sound");
		}
		if (jsonObject.has("switch_vibrate")) {
			vibrateswitch = jsonObject.getInt("switch_vibrate");
		}
		UserAccount account = new UserAccount.Builder(context)
				.accountname(accountname).devices(devices)
				.graphic_password(graphic_password)
				.hasgraphiclock(hasgraphiclock)
				.ifrecievenotification(ifrecievenotification)
				.soundswitch(soundswitch)
				.vibrateswitch(vibrateswitch).build();
		Log.e("parseAccountInfo  ", devices + accountname);
		// The insert path needs a known account name; the update path targets the row whose accID
		// equals the stored "UserI".
		if (insert) {
			if (accountname != null) {
				account.insert();
			}
		} else {
			account.update("accID = ?", new String[]{new SharedConfigUtil(context).GetConfig().getString("UserI",null)});
		}
		return account;
	}

	private String selectDataFromAccountTable() {
		Cursor cur = getDataAccordingToDeviceid();
		String file="";
		// If several rows match, only the last row's packed file is kept; an empty cursor leaves
		// "".
		if (cur.moveToFirst()) {
			String accountname;
			String devices;
			do {
				accountname = cur.getString(cur.getColumnIndex("accID"));
				devices = cur.getString(cur.getColumnIndex("devs"));
				UserAccount build = new UserAccount.Builder(context).accountname(accountname).devices(devices).build();
				file = build.packAccountFile();
				Log.e("DownloadAccountRunnable ", file + "  file1 ");
			} while (cur.moveToNext());
		}
		cur.close();
		return file;
	}

	private Cursor getDataAccordingToDeviceid() {
		Log.e("getDataAccordingToDeviceid ","" + new SharedConfigUtil(context).GetConfig().getString("UserI",null));
		accountname = new SharedConfigUtil(context).GetConfig().getString("UserI",null);
		Cursor cur = SQLiteDBHelper.getInstance(context).rawQuery("select * from user_table where accID=?",new String[] { accountname });
		// An existing row means the parsed account later updates that row instead of inserting a
		// new one.
		if (cur.getCount() > 0) {
			insert = false;
		} else {
			insert = true;
		}
		return cur;
	}

	public void setLocalData(boolean localData) {
		this.dataLocal = localData;
	}
}
