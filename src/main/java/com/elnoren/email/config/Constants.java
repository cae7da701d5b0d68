/*
 * Holds string constants shared across the app: action names, a data key, message tags, the
 * preference store name, and preference keys for account and mail-folder settings. These are
 * static final string literals, so they are inlined into referencing classes at compile time, and
 * changing a value means recompiling those classes.
 */
package com.elnoren.email.config;

public class Constants {

	/**
	 * Values here must stay distinct, since code that matches on the string cannot tell two equal
	 * ones apart.
	 */
	public static final String ACTION_REFRESH_MARKED = "action_refrsh_marked";
	public static final String ACTION_REFRESH_UNMARKED = "action_refrsh_unmarked";
	public static final String ACTION_REFRESH_DELETED = "action_refrsh_deleted";
	public static final String ACTION_REFRESH_READ = "action_refrsh_read";
	public static final String ACTION_BATCH_REFRESH_LIST = "action_batch_refrsh_list"; //批量删除刷新列表
	public static final String ACTION_BATCH_MARKED = "action_batch_marked"; //批量标记星标
	public static final String ACTION_BATCH_DELETED = "action_batch_deleted"; //批量删除
	public static final String ACTION_BATCH_READ = "action_batch_read"; //批量已读
	public static final String ACTION_ALL_NO_READ = "action_all_no_read"; //批量标记未读 
	public static final String ACTION_UPDATE_SINGLE_EMAIL = "action_update_single_email"; //单封邮件跟新
	public static final String ACTION_REFRESH_DRAFT_LIST = "action_refresh_draft_list";
	public static final String ACTION_BATCH_NO_READ_REFRESH = "action_batch_no_read_refrsh"; //批量标记未读刷新列表
	public static final String ACTION_DETAIL_REFRESH_LIST = "action_detail_refrsh_list"; //详情刷新列表
	public static final String ACTION_REPLY_REFRESH_LIST = "action_reply_refresh_list"; //回复刷新列表

	public static final String KEY_DATA = "key_data"; 

	public static final String DB_MSG = "db_msg"; 
	public static final String ATTACH_MSG = "attach_msg"; 
	public static final String RECEIVE_MSG = "receive_msg"; 
	public static final String BATCH_MSG = "batch_msg"; 
	public static final String DETAIL_MSG = "detail_msg"; 

	/**
	 * Passed as the store name to PreferenceHelper in the onCreate of both activity base classes.
	 */
	public static final String SP_CONFIG_INFO = "spConfigInfo";
	public static final String SP_USER_NAME = "sp_userName";
	public static final String SP_PASSWORD = "sp_password";
	public static final String FROM_EMAIL_TYPE = "fromEmailType";
	

	public static final String SP_UID = "sp_uid";

	/**
	 * There are seven folder name keys but only six folder id keys below: the unread folder has a
	 * name key and no id key.
	 */
	public static final String SP_INBOX_FOLDER_NAME = "sp_inbox_folder_name";
	public static final String SP_DRAFT_FOLDER_NAME = "sp_draft_folder_name";
	public static final String SP_DELETE_FOLDER_NAME = "sp_delete_folder_name";
	public static final String SP_SENT_FOLDER_NAME = "sp_sent_folder_name";
	public static final String SP_JUNK_FOLDER_NAME = "sp_junk_folder_name";
	public static final String SP_STAR_FOLDER_NAME = "sp_star_folder_name";
	public static final String SP_NO_READ_FOLDER_NAME = "sp_no_read_folder_name";


	public static final String SP_INBOX_FOLDER_ID = "sp_inbox_folderID";
	public static final String SP_DRAFT_FOLDER_ID = "sp_draft_folderID";
	public static final String SP_DELETE_FOLDER_ID = "sp_delete_folderID";
	public static final String SP_SENT_FOLDER_ID = "sp_sent_folderID";
	public static final String SP_JUNK_FOLDER_ID = "sp_junk_folderID";
	public static final String SP_STAR_FOLDER_ID = "sp_star_folderID";

}
