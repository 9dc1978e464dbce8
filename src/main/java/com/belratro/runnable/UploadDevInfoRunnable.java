/*
 * Backs up one device's packed data to the server through syncToServer with type 1, passing the
 * device id for all three id arguments, then inserts or updates the local device row after a 200
 * reply. Before uploading, it queries device_table for the id and overwrites insert with the
 * result, so the constructor's value does not decide the local write. The handler, if given,
 * receives what 7 on success and 8 otherwise.
 */
package com.belratro.runnable;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belratro.db.Device;
import com.belratro.db.SQLiteDBHelper;
import com.example.push.DemoApplication;
import com.zendatro.API.CSSResult;
import com.zendatro.secrets.HttpUtils_2;

import java.io.UnsupportedEncodingException;

/*
 * 将设备信息备份至服务器
 */
public class UploadDevInfoRunnable implements Runnable {

    private Device device;
    private boolean insert;
    private Context context;
    private Handler handler;

    public UploadDevInfoRunnable(Context context, Device device, boolean insert, Handler handler) {
        this.context = context;
        this.device = device;
        this.insert = insert;
        this.handler = handler;
    }

    @Override
    public void run() {
        // Runs first so that insert reflects whether a row with this id already exists.
        getDataAccordingToDeviceid();//通过deviceid来判断是否已经存在
        try {
            CSSResult<Integer, Boolean> syncResult = HttpUtils_2.newInstance(context).syncToServer(device.getDevice_id(), device.getDevice_id(), device.getDevice_id(), device.packDeviceFile().getBytes("UTF-8"), 1);
            Message message = new Message();
            Log.e("UploadDevInfoRunnable", String.valueOf(insert) + "*******************" + syncResult.getStatus() + " " + device.packDeviceFile());
            if (syncResult.getStatus() == 200) {
                if (insert) {
                    device.insert();
                } else {
                    // The row to update is chosen by this device's id.
                    device.update("devID=?", new String[]{device.getDevice_id()});
                }
                // The local write happens only on a 200 reply, so a failed upload leaves
                // device_table unchanged.
                message.what = 7;
                if (handler != null) {
					handler.sendMessage(message);
				}

            } else {
                message.what = 8;
				if (handler != null) {
					handler.sendMessage(message);
				}
            }
        } catch (UnsupportedEncodingException e) {

            // An encoding failure sends no message to the handler.
            e.printStackTrace();
        }

    }

    /**
     * Sets insert to false when any row matches devID and to true when none does.
     */
    private Cursor getDataAccordingToDeviceid() {
        Cursor c = SQLiteDBHelper.getInstance(context).rawQuery("select * from device_table where devID = ?", new String[]{device.getDevice_id()});
        if (c.getCount() > 0) {

            insert = false;
        } else {
            insert = true;

        }
        Log.e(c.getCount()+"", " 312321");
        c.close();
        return c;
    }

}
