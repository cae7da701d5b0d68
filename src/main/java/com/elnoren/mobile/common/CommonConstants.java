package com.elnoren.mobile.common;

/**
 * Argument keys and source codes of the note screens. KEY_FROM is the same extra as
 * CommonCodes.EXTRA_FROM, and the codes match the ones other lists pass under it.
 */
public class CommonConstants {

    public static final String KEY_FROM = CommonCodes.EXTRA_FROM;
    public static final String KEY_PAGE_TYPE = "pageType";

    /** The notebook picker opened to create a notebook; 0 (no argument) is plain picking. */
    public static final int PAGE_TYPE_CREATE = 1;

    public static final int FROM_DYNAMIC = CommonCodes.CODE_23;
    public static final int FROM_REPLY_MESSAGE = CommonCodes.FROM_REPLY_MESSAGE;
    public static final int FROM_GROUP = CommonCodes.CODE_21;
    public static final int FROM_GROUP_PUSH = 150;
    public static final int FROM_RECOMMEND = 151;
    /** Openers that pass this show the note without its replies. */
    public static final int FROM_NO_REPLY = 152;

    public static final int UPLOAD_FROM_NOTE = CommonCodes.NOTE_UPLOAD_SOURCE;
}
