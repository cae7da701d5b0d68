/*
 * Shared integer and string constants passed between screens as intent extras and fragment
 * arguments. The string keys name an extra, and the ints fill it with an origin, a mode or a type.
 * Every field is public static but not final, so none is a compile-time constant: they cannot
 * serve as switch case labels and are read at run time. Several names alias one value, so a
 * receiver comparing by value cannot tell the aliases apart.
 */
package com.elnoren.mobile.common;

public class CommonCodes {

	/**
	 * CODE_1 to CODE_54 each hold their own number; the run is split into two blocks, with string
	 * keys mixed in.
	 */
	public static int CODE_23 = 23;
	public static int CODE_24 = 24;
	public static int CODE_25 = 25;
	public static int CODE_26 = 26;
	public static int CODE_27 = 27;
	public static int CODE_28 = 28;
	public static int CODE_29 = 29;
	public static int CODE_30 = 30;
	public static int CODE_31 = 31;
	public static int CODE_32 = 32;
	public static int CODE_33 = 33;
	public static int CODE_34 = 34;
	public static int CODE_35 = 35;
	public static int CODE_36 = 36;
	public static int CODE_37 = 37;
	public static int CODE_38 = 38;
	public static int CODE_39 = 39;
	public static int CODE_40 = 40;
	public static int CODE_41 = 41;
	public static int CODE_42 = 42;
	public static int CODE_43 = 43;
	public static int CODE_44 = 44;
	public static int CODE_45 = 45;
	public static int CODE_46 = 46;
	public static int CODE_47 = 47;
	public static int CODE_48 = 48;
	/**
	 * This is the same string as KEY_FROM below, which aliases it.
	 */
	public static String EXTRA_FROM = "extra_from";
	public static int CODE_49 = 49;
	public static int CODE_50 = 50;
	public static int CODE_51 = 51;
	public static int CODE_52 = 52;
	public static int CODE_53 = 53;
	public static int CODE_54 = 54;
	public static String EXTRA_FROM2 = "extra_from2";
	public static String EXTRA_FROM3 = "extra_from3";
	public static String EXTRA_FROM4 = "extra_from4";

	public static int CODE_1 = 1;
	public static int CODE_2 = 2;
	public static int CODE_3 = 3;
	public static int CODE_4 = 4;
	public static int CODE_5 = 5;
	public static int CODE_6 = 6;
	public static int CODE_7 = 7;
	public static int CODE_8 = 8;
	public static int CODE_9 = 9;
	public static int CODE_10 = 10;
	public static int CODE_11 = 11;
	public static int CODE_12 = 12;
	public static int CODE_13 = 13;
	public static int CODE_14 = 14;
	public static int CODE_15 = 15;
	public static int CODE_16 = 16;
	public static int CODE_17 = 17;
	public static int CODE_18 = 18;
	public static int CODE_19 = 19;
	public static int CODE_20 = 20;
	public static int CODE_21 = 21;
	public static int CODE_22 = 22;

	// Keys of the extras and arguments below.
	public static String KEY_FROM = EXTRA_FROM;
	/**
	 * KEY_MODE and EXTRA_MODE are one key under two names.
	 */
	public static String KEY_MODE = "extra_mode";
	public static String EXTRA_MODE = KEY_MODE;
	public static String KEY_LIST_TYPE = "extra_list_type";
	public static String EXTRA_SOURCE = "extra_source";
	public static String EXTRA_TARGET = "extra_target";
	public static String EXTRA_CHOICE_TYPE = "extra_choice_type";
	public static String EXTRA_FROM_TYPE = "extra_from_type";

	// Where a screen was opened from. A reply message opens its note or notice at the reply, so the
	// reply lists pass CODE_29; the shared-note lists pass CODE_23.
	public static int FROM_REPLY_MESSAGE = CODE_29;
	/**
	 * FROM_REPLY_ME and FROM_REPLY_MESSAGE are both 29, and FROM_SHARED_NOTES is 23, so each also
	 * equals the plain CODE constant of that number.
	 */
	public static int FROM_REPLY_ME = CODE_29;
	public static int FROM_SHARED_NOTES = CODE_23;
	/**
	 * Origins run from 101 upward, clear of CODE_1 to CODE_54. 118 is skipped because FROM_FORWARD
	 * takes CODE_6 instead, which makes it equal to CODE_6 in any comparison.
	 */
	public static int FROM_NOTE = 101;
	public static int FROM_HTML_EDITOR = 102;
	public static int FROM_EDITOR = 103;
	public static int FROM_MY_NOTES = 104;
	public static int FROM_NOTEBOOK = 105;
	public static int FROM_READ_ONLY = 106;
	public static int FROM_CREATE_ENTRY = 107;
	public static int FROM_ATTACHMENT = 108;
	public static int FROM_CHAT = 109;
	public static int FROM_CHAT_GROUP = 110;
	public static int FROM_CREATE_CHAT = 111;
	public static int FROM_CREATE_GROUP_CHAT = 112;
	public static int FROM_ATTENTION_GROUP_CHAT = 113;
	public static int FROM_MY_GROUP_CHAT = 114;
	public static int FROM_MY_GROUPS = 115;
	public static int FROM_SELECT_GROUP = 116;
	public static int FROM_SELECT_CONVERSATION = 117;
	/** Forwarding: the pickers' forward mode, CODE_6 (as ChatForwardHelper passes it). */
	public static int FROM_FORWARD = CODE_6;
	public static int FROM_MESSAGE = 119;
	public static int FROM_RED_PACKET = 120;
	public static int FROM_LIVE = 121;
	public static int FROM_COURSE = 122;
	public static int FROM_COURSE_CHAPTER = 123;
	public static int FROM_CLASS_TASK = 124;
	public static int FROM_HOMEWORK = 125;
	public static int FROM_TOPIC_DISCUSSION = 126;
	public static int FROM_NOTICE = 127;
	public static int FROM_COMMON = 128;
	public static int FROM_MINE_SEARCH = 129;
	public static int FROM_ADD_MEMBER = 130;
	public static int FROM_PERSON_GROUP = 131;
	public static int FROM_MY_ORGANIZATION = 132;
	public static int FROM_FRIEND_COLLECTION = 133;
	public static int FROM_FRIEND_FLOWER = 134;
	public static int FROM_FRIEND_NOTE = 135;
	public static int FROM_PICK_CONTACT = 136;
	public static int FROM_PICK_GROUP_MEMBERS = 137;
	public static int FROM_PICK_MEMBERS = 138;
	public static int FROM_SELECT_DEPT = 139;
	/**
	 * The run continues up to 143 with group, selection and source values under other prefixes.
	 */
	public static int NOTICE_FROM_GROUP = 140;
	public static int SELECT_GROUP_CHAT = 141;
	public static int SOURCE_CHAT_GROUPS = 142;
	public static int SOURCE_RED_PACKET = 143;

	// Uploads started from a note carry the note's source, so the note screens find them again.
	public static int NOTE_UPLOAD_SOURCE = FROM_NOTE;
	/**
	 * All four equal FROM_NOTE (101), so a check against any of them also matches FROM_NOTE
	 * itself.
	 */
	public static int VOICE_UPLOAD_FROM = FROM_NOTE;
	public static int VIDEO_UPLOAD_FROM = FROM_NOTE;
	public static int ATTACHMENT_FROM_NOTE = FROM_NOTE;

	// Modes of the pickers and editors.
	public static int MODE_EDITOR = 201;
	public static int MODE_ADD_MEMBER = 202;
	public static int MODE_SELECT_MEMBERS = 203;
	public static int MODE_SELECT_ATTENTION = 204;
	public static int MODE_MULTI_CHOICE = 205;
	public static int MODE_PICK = 206;
	public static int MODE_SINGLE_PICK = 207;
	public static int MODE_SEND_CARD = 208;
	public static int MODE_VIEW_PROFILE = 209;
	public static int MODE_TRANSFER_OWNER = 210;
	public static int MODE_EDIT_NOTICE = 211;
	public static int MODE_FORWARD_NOTICE = 212;
	public static int MODE_REPLY_NOTICE = 213;
	public static int MODE_REPLY_ALL_NOTICE = 214;
	public static int REQUEST_DEFAULT_TITLE_MODE = 215;
	public static int CODE_SELECT_DEPT = 216;
	public static int CODE_CACHE_SELECTION = 217;
	public static int CODE_CHOICE_DISABLED = 218;
	public static int CODE_PERSON_ONLY = 219;
	public static int UI_FLAG_IMAGE_ONLY = 220;

	// List, choice and content types.
	public static int LIST_TYPE_TEAM = 1;
	public static int CHOICE_TYPE_PERSON = 1;
	public static int TYPE_DEPARTMENT = 301;
	public static int TYPE_COMMENTER = 302;
	public static int TYPE_TODONOTIFY = 303;
	public static int TYPE_COURSE_INFO = 304;
}
