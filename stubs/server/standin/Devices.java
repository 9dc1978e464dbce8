/*
 * The stand-in's watch platform: the watches, which child each is bound to, who bound it and who
 * follows it.
 */
package standin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Devices {

	final StandInServer server;
	/** {id, deviceId, password, qrcode, tel, brandId, studentId, mainParentId, followers:[parentId], timeFormat}. */
	final List<JSONObject> devices = new ArrayList<JSONObject>();

	Devices(StandInServer server) {
		this.server = server;
		try {
			JSONArray d = server.seed.getJSONArray("devices");
			for (int i = 0; i < d.length(); i++) {
				devices.add(new JSONObject(d.getJSONObject(i).toString()));
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	JSONObject byStudent(int studentId) {
		for (JSONObject d : devices) {
			if (d.optInt("studentId") == studentId) {
				return d;
			}
		}
		return null;
	}

	static boolean follows(JSONObject device, int parentId) throws JSONException {
		JSONArray f = device.getJSONArray("followers");
		for (int i = 0; i < f.length(); i++) {
			if (f.getInt(i) == parentId) {
				return true;
			}
		}
		return false;
	}

	void register() {
		server.on("zn/isHaveDevice", req -> {
			JSONObject d = byStudent(req.optInt("studentId"));
			if (d == null) {
				return StandInServer.fail("该学生未绑定设备");
			}
			int parentId = req.optInt("parentId");
			Object main = d.getInt("mainParentId") == parentId ? (Object) 1 : follows(d, parentId) ? (Object) 0 : JSONObject.NULL;
			return StandInServer.ok(new JSONObject().put("mainAccount", main)
					.put("deviceInfo", new JSONObject().put("id", d.getInt("id")).put("deviceId", d.getString("deviceId"))));
		});
	}
}
