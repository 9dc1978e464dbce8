package com.renletor.kidwatchparents;

import android.app.Activity;
import android.content.Context;

import com.easemob.EMCallBack;
import com.zbxhx.domain.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat helper: the chat account and password, its contacts and the screens in front; kept in
 * memory, with the chat SDK itself a stand-in.
 */
public class DemoHXSDKHelper {

	private static DemoHXSDKHelper instance;
	private Context appContext;
	private String hxId;
	private String password;
	private Map<String, User> contactList = new HashMap<String, User>();
	private final List<Activity> activities = new ArrayList<Activity>();

	public DemoHXSDKHelper() {
		instance = this;
	}

	public static DemoHXSDKHelper getInstance() {
		return instance;
	}

	public boolean onInit(Context context) {
		appContext = context.getApplicationContext();
		return true;
	}

	public Map<String, User> getContactList() {
		return contactList;
	}

	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList == null ? new HashMap<String, User>() : contactList;
	}

	public String getHXId() {
		return hxId;
	}

	public void setHXId(String hxId) {
		this.hxId = hxId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/** Forgets the chat account and its contacts, then answers the callback. */
	public void logout(EMCallBack callBack) {
		hxId = null;
		password = null;
		contactList.clear();
		if (callBack != null) {
			callBack.onSuccess();
		}
	}

	public void pushActivity(Activity activity) {
		if (!activities.contains(activity)) {
			activities.add(0, activity);
		}
	}

	public void popActivity(Activity activity) {
		activities.remove(activity);
	}
}
