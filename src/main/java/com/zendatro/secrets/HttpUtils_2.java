/*
 * Sends every file-service operation through one path. An operation method packs its arguments
 * with args, then call or raw POSTs them with the account read from shared config at that moment,
 * and the result comes back as a CSSResult, a byte array or a bare status. One instance is shared
 * per application context through newInstance, and it caches the CSSApi it hands out until
 * nullCssApi clears it. Asynchronous operations share the single asyncCallBack field, which is
 * read only when each result is delivered.
 */
package com.zendatro.secrets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.ralderex.url.Network;
import com.ralderex.utils.SharedConfigUtil;
import com.zendatro.API.CSSApi;
import com.zendatro.API.CSSResult;
import com.zendatro.API.HttpAsyncCallBack;
import com.zendatro.requestParam.DownloadParam;
import com.zendatro.requestParam.UploadParam;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Client of the file and sync service: each operation is a POST of its arguments as JSON to
 * /css/&lt;op&gt;, signed in with the logged-in account. The reply's HTTP status becomes the
 * result's status (-1 when the service cannot be reached) and its body the reply. Operations
 * called with sync == false run on a worker thread and hand their result to the registered
 * HttpAsyncCallBack, named by op.
 */
public class HttpUtils_2 {

	private static final String BASE = "https://www.file-service.example/css/";
	private static HttpUtils_2 instance;
	private Context context;
	private CSSApi cssApi;
	private HttpAsyncCallBack asyncCallBack;
	/**
	 * Bound to the main looper, so asynchronous results reach the callback on the UI thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private HttpUtils_2(Context context) {
		// Only the application context is kept, so an Activity passed in is not held.
		this.context = context.getApplicationContext();
	}

	public static synchronized HttpUtils_2 newInstance(Context context) {
		// Compared by identity with the application context, so the same app always gets the same
		// instance; the lock stops two first calls from building two.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new HttpUtils_2(context);
		}
		return instance;
	}

	public void setHttpAsyncCallBack(HttpAsyncCallBack callBack) {
		asyncCallBack = callBack;
	}

	/**
	 * Built on first use and reused; after nullCssApi the next call makes a fresh CSSApi.
	 */
	public CSSApi newCSSApi() {
		if (cssApi == null) {
			cssApi = new CSSApi(this);
		}
		return cssApi;
	}

	public void nullCssApi() {
		cssApi = null;
	}

	private String account() {
		// Read on every request, so a change of login applies to the next call; missing config
		// gives an empty string.
		return new SharedConfigUtil(context).GetConfig().getString("UserI", "");
	}

	/**
	 * Takes alternating keys and values: args("pid", "7", "n", 3) gives {"pid":"7","n":3}. Byte
	 * arrays are sent as Base64 text without line breaks. An odd count makes the last key fail;
	 * that is logged, and the object keeps the earlier pairs.
	 */
	private static JSONObject args(Object... kv) {
		JSONObject o = new JSONObject();
		try {
			for (int i = 0; i < kv.length; i += 2) {
				Object v = kv[i + 1];
				o.put((String) kv[i], v instanceof byte[] ? Base64.encodeToString((byte[]) v, Base64.NO_WRAP) : v);
			}
		} catch (Exception e) {
			Log.e("HttpUtils_2", e.toString());
		}
		return o;
	}

	/** POSTs the arguments to the op and returns the status with the raw reply. */
	private CSSResult<Integer, byte[]> raw(String op, JSONObject body) {
		HttpURLConnection conn = null;
		try {
			// Writes into the caller's own JSONObject, so the passed body is changed and any
			// existing account key is overwritten.
			body.put("account", account());
			conn = (HttpURLConnection) new URL(Network.resolve(BASE + op)).openConnection();
			// Up to 15 seconds to connect and 30 to read; a timeout throws and becomes status -1.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			int status = conn.getResponseCode();
			// Statuses of 400 and up are read from the error stream, which may be null, leaving an
			// empty body.
			InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buf = new byte[4096];
				int n;
				// Reads 4096-byte chunks until the end of the stream.
				while ((n = in.read(buf)) > 0) {
					bytes.write(buf, 0, n);
				}
				in.close();
			}
			// A 404 gives a null reply; every other status, errors included, keeps its body, which
			// may be empty.
			return new CSSResult<Integer, byte[]>(status, status == 404 ? null : bytes.toByteArray());
		} catch (Exception e) {
			Log.e("HttpUtils_2", op + " failed: " + e);
			// Any failure, from a bad URL to a dropped connection or a JSON error on the account
			// key, yields status -1 with no reply.
			return new CSSResult<Integer, byte[]>(-1, null);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public CSSResult<Integer, String> call(String op, JSONObject body) {
		CSSResult<Integer, byte[]> r = raw(op, body);
		String text = null;
		try {
			// A null reply, from a 404 or a failure, stays null rather than becoming an empty
			// string.
			text = r.getResp() == null ? null : new String(r.getResp(), "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			Log.e("HttpUtils_2", e.toString());
		}
		return new CSSResult<Integer, String>(r.getStatus(), text);
	}

	/**
	 * op names the endpoint and asyncOp the name the callback sees, so getGPSLoc is delivered as
	 * gps_loc. When sync is false the request runs on a new thread and this returns null at once,
	 * so the result can only come through the callback.
	 */
	private CSSResult<Integer, String> callMaybeAsync(final String op, final String asyncOp, final JSONObject body, boolean sync) {
		if (sync) {
			return call(op, body);
		}
		new Thread(new Runnable() {
			public void run() {
				final CSSResult<Integer, String> result = call(op, body);
				mainHandler.post(new Runnable() {
					public void run() {
						// Checked on the main thread at delivery, so a callback cleared before
						// then drops the result without notice.
						if (asyncCallBack != null) {
							asyncCallBack.onGetResult(asyncOp, result);
						}
					}
				});
			}
		}).start();
		return null;
	}

	public CSSResult<Integer, String> sendPushPara(String registrationId) {
		CSSResult<Integer, String> r = call("sendPushPara", args("regId", registrationId));
		// Only a 200 result is returned; any other status, including -1 for an unreachable
		// service, gives null.
		return r.getStatus() == 200 ? r : null;
	}

	public CSSResult<Integer, String> getDeviceInfo(String pid) {
		return call("getDeviceInfo", args("pid", pid));
	}

	public void updateZone(String pid) {
		// Always asynchronous: the reply arrives as update_zone through onGetResult.
		callMaybeAsync("updateZone", "update_zone", args("pid", pid), false);
	}

	public CSSResult<Integer, String> judgeSettingIOT(String qr) {
		return call("judgeSettingIOT", args("qr", qr));
	}

	public CSSResult<Integer, String> judgePidIOT(String pid, String ak) {
		return call("judgePidIOT", args("pid", pid, "ak", ak));
	}

	public CSSResult<Integer, String> deviceListSync() {
		return call("deviceList", new JSONObject());
	}

	public void deviceList() {
		// Asynchronous form of deviceListSync; its result arrives under the name list.
		callMaybeAsync("deviceList", "list", new JSONObject(), false);
	}

	public CSSResult<Integer, String> sendWatchNum(String no, String qr) {
		return call("sendWatchNum", args("no", no, "qr", qr));
	}

	public CSSResult<Integer, String> sendWatchNum(String no, String pid, String ak) {
		return call("sendWatchNum", args("no", no, "pid", pid, "ak", ak));
	}

	public CSSResult<Integer, String> follow_req(String qr) {
		return call("follow_req", args("qr", qr));
	}

	public CSSResult<Integer, String> follow_req(String pid, String ak) {
		return call("follow_req", args("pid", pid, "ak", ak));
	}

	/**
	 * The checked account goes under acc, while raw still adds the signed-in account under
	 * account.
	 */
	public CSSResult<Integer, String> check_val_code(String pid, String account, String code) {
		return call("check_val_code", args("pid", pid, "acc", account, "code", code));
	}

	public CSSResult<Integer, String> bindDeviceByid(String pid, String ak) {
		return call("bindDeviceByid", args("pid", pid, "ak", ak));
	}

	public void setAwardInfo(String pid, float cur, float top, String award) {
		// The result is discarded, so the caller gets no status.
		call("setAwardInfo", args("pid", pid, "cur", cur, "top", top, "award", award));
	}

	public CSSResult<Integer, String> getProfile(String pids) {
		return call("getProfile", args("pids", pids));
	}

	public CSSResult<Integer, byte[]> syncFromServer(String pid, String id, byte[] localFile, int type) {
		// Returns raw bytes rather than text; the local file is sent as Base64, and a 404 gives a
		// null reply.
		return raw("syncFromServer", args("pid", pid, "id", id, "file", localFile, "type", type));
	}

	public CSSResult<Integer, Boolean> syncToServer(String pid, String number, String account, byte[] file, int type) {
		CSSResult<Integer, byte[]> r = raw("syncToServer", args("pid", pid, "number", number, "acc", account, "file", file, "type", type));
		// True only for status 200; status -1 means the service was not reached.
		return new CSSResult<Integer, Boolean>(r.getStatus(), r.getStatus() == 200);
	}

	public CSSResult<Integer, String> sendAlias(HashMap<String, String> dict) {
		return call("sendAlias", new JSONObject(dict));
	}

	public CSSResult<Integer, String> getGPSLoc(String pid, boolean sync) {
		return callMaybeAsync("getGPSLoc", "gps_loc", args("pid", pid), sync);
	}

	public CSSResult<Integer, String> getGPSLoc(String pid, String tk, boolean sync) {
		return callMaybeAsync("getGPSLoc", "gps_loc", args("pid", pid, "tk", tk), sync);
	}

	public void startEmergencyLoc(String pid, int secs) {
		// Always asynchronous; the result is delivered as urgent_loc.
		callMaybeAsync("startEmergencyLoc", "urgent_loc", args("pid", pid, "secs", secs), false);
	}

	public CSSResult<Integer, String> getAudioResource(String pid, String tk, boolean sync) {
		return callMaybeAsync("getAudioResource", "record_manifest", args("pid", pid, "tk", tk), sync);
	}

	public CSSResult<Integer, String> getSmsTk(String pid, boolean sync) {
		return callMaybeAsync("getSmsTk", "sms_tk", args("pid", pid), sync);
	}

	public CSSResult<Integer, String> getSZEvents(String pid, boolean sync) {
		return callMaybeAsync("getSZEvents", "sz_events", args("pid", pid), sync);
	}

	public CSSResult<Integer, String> getFamilyMember(String pid) {
		return call("getFamilyMember", args("pid", pid));
	}

	public CSSResult<Integer, String> invitation(String pid, String action, String tels) {
		return call("invitation", args("pid", pid, "action", action, "tels", tels));
	}

	public CSSResult<Integer, String> editWhiteListMulti(String pid, String memberParams) {
		return call("editWhiteListMulti", args("pid", pid, "params", memberParams));
	}

	public CSSResult<Integer, String> updateWhiteList(String pid) {
		return call("updateWhiteList", args("pid", pid));
	}

	public CSSResult<Integer, String> babyInteraction(String pid, String msg) {
		return call("babyInteraction", args("pid", pid, "msg", msg));
	}

	public CSSResult<Integer, String> timeline(String pid, int start, boolean sync) {
		// start is sent as given; when sync is false the reply arrives named timeline and this
		// returns null.
		return callMaybeAsync("timeline", "timeline", args("pid", pid, "start", start), sync);
	}

	public CSSResult<Integer, String> getRecordFileInfos(String pid, String tokens) {
		return call("getRecordFileInfos", args("pid", pid, "tks", tokens));
	}

	public CSSResult<Integer, String> qr_view(String pid) {
		return call("qr_view", args("pid", pid));
	}

	public int unbindDevice(String pid) {
		// Returns only the status: the service's HTTP code, or -1 when it cannot be reached.
		return call("unbindDevice", args("pid", pid)).getStatus();
	}

	public int unbindNunfollowDevice(String pid) {
		return call("unbindNunfollowDevice", args("pid", pid)).getStatus();
	}

	public byte[] download(DownloadParam param) {
		// Returns the reply body, or null on a 404 or a failure; other error statuses still return
		// their body bytes.
		return raw("download", args("pid", param.deviId, "fn", param.fn, "r", param.r, "src", param.src)).getResp();
	}

	public byte[] downloadFile(String pid, String receipt, String fileName, String type) {
		// Same download endpoint with the parameters given one by one; type goes under src.
		return raw("download", args("pid", pid, "fn", fileName, "r", receipt, "src", type)).getResp();
	}

	public JSONObject downloadMultiTk(List<DownloadParam> params) {
		JSONArray list = new JSONArray();
		for (DownloadParam p : params) {
			// Each entry is its own object built by args; raw adds the account only to the outer
			// body.
			list.put(args("pid", p.deviId, "fn", p.fn, "r", p.r, "src", p.src));
		}
		CSSResult<Integer, String> r = call("downloadMultiTk", args("list", list));
		try {
			// Null unless the status is 200 and the body parses as a JSON object.
			return r.getStatus() == 200 && r.getResp() != null ? new JSONObject(r.getResp()) : null;
		} catch (Exception e) {
			return null;
		}
	}

	public byte[] downloadMultiFile(String encoded) {
		return raw("downloadMultiFile", args("q", encoded)).getResp();
	}

	public String[] upload(UploadParam param, byte[] data) {
		CSSResult<Integer, String> r = call("upload", args("pid", param.deviId, "fn", param.fn, "usage", param.usage, "src", param.src, "data", data));
		// Packs the status as text together with the body: an unreachable service gives {"-1",
		// null}.
		return new String[] { String.valueOf(r.getStatus()), r.getResp() };
	}

	public String[] uploadFile(String pid, String fileName, String type, byte[] data) {
		// Unlike upload, no usage field is sent.
		CSSResult<Integer, String> r = call("upload", args("pid", pid, "fn", fileName, "src", type, "data", data));
		return new String[] { String.valueOf(r.getStatus()), r.getResp() };
	}

	public CSSResult<Integer, byte[]> getAwardTarget(String pid, String key) {
		return raw("getAwardTarget", args("pid", pid, "key", key));
	}

	public CSSResult<Integer, Boolean> setAwardTarget(String pid, String key, String value) {
		CSSResult<Integer, byte[]> r = raw("setAwardTarget", args("pid", pid, "key", key, "value", value));
		// Success means status 200; the reply body is dropped.
		return new CSSResult<Integer, Boolean>(r.getStatus(), r.getStatus() == 200);
	}

	public CSSResult<Integer, String> getBonusStat(String pid) {
		return call("getBonusStat", args("pid", pid));
	}

	public CSSResult<Integer, String> setBonusTop(String pid, int top) {
		return call("setBonusTop", args("pid", pid, "top", top));
	}

	public CSSResult<Integer, String> addBonus(String pid, int n) {
		return call("addBonus", args("pid", pid, "n", n));
	}

	public CSSResult<Integer, String> voc_metas(String pid, String range) {
		return call("voc_metas", args("pid", pid, "range", range));
	}

	public CSSResult<Integer, String> voc_study(String pid, String range) {
		return call("voc_study", args("pid", pid, "range", range));
	}
}
