/*
 * Probes the address given to autoUpgrade on a thread of its own and hands the outcome back as an
 * empty message through the caller's Handler, so the caller reads it on that Handler's thread.
 */
package com.zendatro.secrets;

import android.content.Context;
import android.os.Handler;

import com.ralderex.url.Network;

import java.net.HttpURLConnection;
import java.net.URL;

/** Asks the update address whether it answers, and tells the handler: 0 reachable, 2 not. */
public class UpgradeManager {

	public static void autoUpgrade(Context context, final String uri, final Handler handler) {
		new Thread(new Runnable() {
			public void run() {
				int what = 2;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(Network.resolve(uri)).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					// Any status below 500 counts as reachable, so a 404 still gives 0. A 503, a
					// refused connection or no answer within 10 s gives 2.
					what = conn.getResponseCode() < 500 ? 0 : 2;
					conn.disconnect();
				} catch (Exception e) {
					what = 2;
				}
				handler.sendEmptyMessage(what);
			}
		}).start();
	}
}
