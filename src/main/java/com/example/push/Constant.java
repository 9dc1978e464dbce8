/*
 * Holds shared string keys: a marker for an account logged in elsewhere, list item ids for groups
 * and new friends, and message attributes flagging voice and video calls.
 */
package com.example.push;

public class Constant {
    /**
     * 账号在别处登录
     */
    public static final String ACCOUNT_REMOVED = "account_removed";



	/**
	 * 获取群聊名称的字段
	 */
	public static final String GROUP_USERNAME = "item_groups";
	/**
	 * 获取新的好友名称的字段
	 */
	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
	
    /**
     * 消息属性：是否是语音通话
     */
    public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
	
	/**
     * 消息属性：是否是视频通话
     */
    public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";

}
