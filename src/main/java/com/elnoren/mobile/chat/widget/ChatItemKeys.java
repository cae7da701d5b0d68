package com.elnoren.mobile.chat.widget;

/**
 * 通讯录条目标识key
 */
public class ChatItemKeys {
	/**
	 * 新朋友标识
	 */
	public static final String ITEM_NEW_FRIENDS = "item_new_friends";
	/**
	 * 群聊标识
	 */
	public static final String ITEM_GROUPS = "item_groups";
	/**
	 * 聊天室
	 */
	public static final String ITEM_CHATROOM = "item_chatroom";
	/**
	 * 是否是音频聊天
	 */
	public static final String IS_VOICE_CALL = "is_voice_call";
	/**
	 * 是否是视频聊天
	 */
	public static final String IS_VIDEO_CALL = "is_video_call";
	/**
	 * 账户被删除
	 */
	public static final String ACCOUNT_REMOVED = "account_removed";
	/**
	 * 机器人标识
	 */
	public static final String ITEM_ROBOTS = "item_robots";
	/**
	 * 消息类别
	 */
	public static final String MSG_TYPE = "msgtype";
	/**
	 * 消息类别: 成功
	 */
	public static final String SUCCESS = "success";
	/**
	 * 消息类别: 失败
	 */
	public static final String FAILURE = "failure";


}
