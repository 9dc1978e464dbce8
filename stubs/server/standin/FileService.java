/*
 * The stand-in's file and sync service (the app's HttpUtils_2 and CSSApi): POST /css/<op> with the
 * arguments as JSON; the HTTP status is the result's status and the body its reply.
 */
package standin;

import org.json.JSONObject;

class FileService {

	final StandInServer server;
	/** The push registration id each account sent. */
	final java.util.Map<String, String> pushIds = new java.util.HashMap<String, String>();

	FileService(StandInServer server) {
		this.server = server;
	}

	void register() {
		server.on("css/ping", req -> StandInServer.Reply.text(200, "pong"));
		server.on("css/sendPushPara", req -> {
			pushIds.put(req.optString("account"), req.optString("regId"));
			return StandInServer.Reply.text(200, "{}");
		});
		server.on("css/getDeviceInfo", req -> StandInServer.Reply.text(200, server.seed.getJSONObject("firmware").toString()));
	}
}
