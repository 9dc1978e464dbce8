/*
 * Starts the push service, the image loader and hxSDKHelper once per process, then serves as an
 * in-memory cache keyed by device id (PID): support flags, kid names, profiles and per-device
 * member maps keyed by account. Other code reaches it through getInstance, which returns null
 * until onCreate has run. The static deviceId selects the device that getMemberMap and
 * getCurrProfile read. Contact, credential and logout calls are forwarded to hxSDKHelper.
 */
package com.example.push;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.easemob.EMCallBack;
import com.ralderex.utils.MemberBean;
import com.ralderex.utils.PidJudgeUtils;
import com.ralderex.utils.ProfileBean;
import com.ralderex.utils.SharedConfigUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.renletor.kidwatchparents.R;
import com.zbxhx.domain.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DemoApplication extends Application {
	
	public static Context applicationContext;
	
	/**
	 * Created when the class loads but only initialised by onInit in onCreate, so the forwarding
	 * methods below depend on onCreate having run.
	 */
	public static com.renletor.kidwatchparents.DemoHXSDKHelper hxSDKHelper = new com.renletor.kidwatchparents.DemoHXSDKHelper();
	
	// Activity列表，这里保存的是所有的Activity
    public ArrayList<Activity> activities = new ArrayList<Activity>();  
	
	/**
	 * Assigned first in onCreate so that code run by the later init steps can already use
	 * getInstance.
	 */
	private static DemoApplication mInstance;
	/**
	 * Empty means no current device: getMemberMap then returns null without looking at the cache.
	 */
	public static String deviceId = "";// 当前设备id
	public static String simCode = "";// 手机卡序列号

	public static String currentUserNick = "";
	public String appKey = "YOUR_APP_KEY";
	public String appSecret = "YOUR_APP_SECRET";
	public HashMap<String, Boolean> infoDownloadFlag = new HashMap<String, Boolean>();//获取会员信息列表
	public HashMap<String, Boolean> headImgDownloadFlag = new HashMap<String, Boolean>();//获取设备头像列表
	public HashMap<String, Integer> deviceSupport = new HashMap<String, Integer>();//获取设备支持的功能
	public HashMap<String, String> kidNameMap = new HashMap<String, String>();//根据设备id获取宝贝名称
	public HashMap<String, ProfileBean> profileMap = new HashMap<String, ProfileBean>();//根据设备id获取宝贝信息
	/**
	 * Outer key is the PID, inner key the member's account, as setRelation and getRelation use
	 * them.
	 */
	public HashMap<String, HashMap<String, MemberBean>> totMemberMaps = new HashMap<String, HashMap<String, MemberBean>>();//根据设备id获取对应的会员map集合
		
	public boolean constantlymonitorAct = false;
	public ArrayList<com.renletor.kidwatchparents.LocBean> locBeans = new ArrayList<com.renletor.kidwatchparents.LocBean>();
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		mInstance = this;

			JPushInterface.setDebugMode(true); // 设置开启日志，发布时请关闭日志
			JPushInterface.init(this); // 初始化 JPush
		
		try {
			// Loading AsyncTask here forces its static initialisation on the main thread, before
			// any background thread can trigger it.
			Class.forName("android.os.AsyncTask");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		// initImageLoader
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this).build();
		// The shared ImageLoader must be initialised, here with default builder settings, before
		// any image is displayed.
		ImageLoader.getInstance().init(config);
		
		hxSDKHelper.onInit(this);

    }
	
	/**
	 * Calls finish on each registered activity but leaves them in the list.
	 */
	public void finishActivities(){
		constantlymonitorAct = true;
    	for(int i=0;i<activities.size();i++){
    		Activity act = activities.get(i); 
    		act.finish();
    	}
    }
	
	public static DemoApplication getInstance() {
		return mInstance;
	}

	public void setDeviceSupport(String PID, int isSupport) {
		deviceSupport.put(PID, isSupport);
	}

	/**
	 * Memoises per PID: the first call for a PID computes the value with PidJudgeUtils.getSupport
	 * and stores it; later calls return the stored value, including one put earlier by
	 * setDeviceSupport.
	 */
	public int getDeviceSupport(String PID) {
		if (deviceSupport.containsKey(PID)) {
			return deviceSupport.get(PID);
		}
		// 未缓存时计算并缓存
		int isSupport = PidJudgeUtils.getSupport(PID);
		setDeviceSupport(PID, isSupport);
		return isSupport;
	}
	
	/**
	 * Replaces any map already stored for the PID.
	 */
	public void addReLationMap(String PID, HashMap<String, MemberBean> memberMap) {
		totMemberMaps.put(PID, memberMap);
	}
	
	public void setRelation(String PID, String MyRleation, int isAdmin){//如果当前设备没有缓存，则在缓存中增加超级管理员账号
		// The logged-in account comes from the shared config key UserI and is null if that key is
		// absent; it is the map key in all three branches below.
		String account = new SharedConfigUtil(getApplicationContext()).GetConfig().getString("UserI", null);
		HashMap<String, MemberBean> map = totMemberMaps.get(PID);
		// No map for the PID: create one holding only this account; an account already present
		// only gets its relation updated, keeping its flag and edit setting; a missing account is
		// added with canEdit false.
		if(map == null){
			HashMap<String, MemberBean> map_ = new HashMap<String, MemberBean>();
			MemberBean bean = new MemberBean();
			bean.setAccount(account);
			bean.setCanEdit(false);
			bean.setFlag(isAdmin);
			bean.setRelation(MyRleation);
			map_.put(account, bean);
			
			addReLationMap(PID, map_);
		}else if(map.containsKey(account)){
			map.get(account).setRelation(MyRleation);
		}else{
			MemberBean bean_ = new MemberBean();
			bean_.setAccount(account);
			bean_.setCanEdit(false);
			bean_.setFlag(isAdmin);
			bean_.setRelation(MyRleation);
			map.put(account, bean_);
		}
	}

	/**
	 * Returns null when deviceId is empty or no member map has been cached for it.
	 */
	public HashMap<String, MemberBean> getMemberMap() {
		HashMap<String, MemberBean> memberMap = null;
			if(!"".equals(deviceId)){
				memberMap = totMemberMaps.get(deviceId);
			}
		
		return memberMap;
	}
	
	/**
	 * Yields an empty string when the PID has no map or the account is not in it.
	 */
	public String getRelation(String PID, String account){
		String relation = "";
		if(totMemberMaps.get(PID) != null){
			MemberBean bean = totMemberMaps.get(PID).get(account);
			if(bean != null){
				relation = bean.getRelation();
			}
		}
		return relation;
	}
	
	public void setNameOfkid(String PID, String nameOfkid){
		Log.e("pid:"+PID, "nameOfKid:"+nameOfkid);
		kidNameMap.put(PID, nameOfkid);
	}
	
	/**
	 * Falls back to the baby_default_name resource only when the PID was never stored; a PID
	 * stored with a null name returns null, since containsKey decides.
	 */
	public String getNameOfkid(String PID){
		String nameOfKid = getString(R.string.baby_default_name);
		if(kidNameMap.containsKey(PID) ){
			nameOfKid = kidNameMap.get(PID);
			Log.e("*pid:"+PID, "nameOfKid:"+nameOfKid);
		}else{
			Log.e("**pid:"+PID, "nameOfKid:"+nameOfKid);
		}
		return nameOfKid;
	}
	
	public void setProfile(ProfileBean bean){
		// Keyed by the bean's own pid, so a later bean with the same pid replaces the earlier one.
		profileMap.put(bean.getPid(), bean);
	}
	
	public ProfileBean getProfile(String PID){
		return (profileMap.containsKey(PID)) ? profileMap.get(PID) : null;
	}
	public ProfileBean getCurrProfile(){
		ProfileBean bean = null;
		if(!"".equals(deviceId) || deviceId != null){
			if(profileMap.containsKey(deviceId)){
				bean = profileMap.get(deviceId);
			}
		}
		return bean;
	}
	
	/**
	 * Works on the singleton's list rather than this instance's; System.exit is reached only in
	 * the branch where that list is null.
	 */
	public void exitApplication() {
			List<Activity> activities = mInstance.activities;
				
			if(activities != null){
				for(int i= 0;i<activities.size();i++){
	    			Activity act = activities.get(i); 
	    			act.finish();
	    			Log.e("App","===============-------=-=-=-=-=-=-=-=-=-=-=-=-");
	        	}
			}else{
				System.exit(0);
			}
	}
	
	
	/**
	 * Contacts and credentials are held by hxSDKHelper; these methods only forward to it.
	 */
	public Map<String, User> getContactList() {
		return hxSDKHelper.getContactList();
	}

	public void setContactList(Map<String, User> contactList) {
		hxSDKHelper.setContactList(contactList);
	}
	
	/**
	 * 获取当前登陆用户名
	 */
	public String getUserName() {
		return hxSDKHelper.getHXId();
	}
	
	/**
	 * 获取密码
	 */
	public String getPassword() {
		return hxSDKHelper.getPassword();
	}
	
	/**
	 * 设置用户名
	 * 
	 * @param username
	 */
	public void setUserName(String username) {
		hxSDKHelper.setHXId(username);
	}

	/**
	 * 设置密码
	 * 
	 * @param pwd
	 */
	public void setPassword(String pwd) {
		hxSDKHelper.setPassword(pwd);
	}
	
	/**
	 * 退出登录
	 */
	public void logout(final EMCallBack emCallBack) {
		hxSDKHelper.logout(emCallBack);
	}

}
