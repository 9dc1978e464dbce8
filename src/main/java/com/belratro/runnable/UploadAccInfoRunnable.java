/*
 * Uploads one account's packed data for the current device id through syncToServer with type 0,
 * and writes the account to the local database only after the server answers 200, inserting it or
 * updating the row matched by accID. The handler, if given, receives what 3 on success and 4 on
 * any other status.
 */
package com.belratro.runnable;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belratro.db.UserAccount;
import com.example.push.DemoApplication;
import com.zendatro.API.CSSResult;
import com.zendatro.oauth.MiscUtil;
import com.zendatro.secrets.HttpUtils_2;

import java.io.UnsupportedEncodingException;

/*
 * 上传用户信息
 */
public class UploadAccInfoRunnable implements Runnable {

    private Context context;
    private UserAccount account;
    private boolean insert;
    private Handler handler;

    /**
     * insert chooses between adding a new row and updating the existing one.
     */
    public UploadAccInfoRunnable(Context mContext, UserAccount account, boolean insert, Handler handler) {
    	this.context=mContext;
        this.account = account;
        this.insert = insert;
        this.handler = handler;
    }

    @Override
    public void run() {
    	Message message=new Message();
        try {
			//开始上传
        	
            CSSResult<Integer, Boolean> syncResult = HttpUtils_2.newInstance(context).syncToServer(DemoApplication.getInstance().deviceId, MiscUtil.getNumber(account.getAccountname()), account.getAccountname(), account.packAccountFile().getBytes("UTF-8"), 0);
            Log.e("syncToServer2 ", "*******************" + String.valueOf(syncResult.getStatus()));
            // The local write comes after the upload check, so a failed upload leaves the database
            // unchanged.
            if (syncResult.getStatus()==200){
				Log.e(""+String.valueOf(syncResult.getStatus()),""+String.valueOf(syncResult.getResp()));
				if (insert){
				    account.insert();
				}else {
					account.update("accID=?", new String[]{account.getAccountname()});
				}
            	message.what = 3;
            	if (handler!=null){
					handler.sendMessage(message);
				}
            }else{
            	//上传失败
            	message.what = 4;
				if (handler!=null){
					handler.sendMessage(message);
				}
            }
		} catch (UnsupportedEncodingException e) {
			
			// If UTF-8 encoding fails, no message is sent and the handler hears nothing.
			e.printStackTrace();
		}
    }

}
