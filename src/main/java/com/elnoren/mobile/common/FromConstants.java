package com.elnoren.mobile.common;

/**
 * Source codes the dynamic list passes to the note, topic and member screens it opens.
 */
public class FromConstants {

    public static final String KEY_FROM = CommonConstants.KEY_FROM;
    public static final String KEY_MODE = CommonCodes.KEY_MODE;

    public static final int FROM_DYNAMIC = CommonConstants.FROM_DYNAMIC;
    public static final int FROM_RECOMMEND = CommonConstants.FROM_RECOMMEND;
    /** Put under "from": the note page opens at the reply given by "replyId". */
    public static final int FROM_DYNAMIC_REPLY = CommonCodes.FROM_REPLY_MESSAGE;
    public static final int FROM_PERSON_GROUP = CommonCodes.FROM_PERSON_GROUP;

    public static final int MODE_ADD_MEMBER = CommonCodes.MODE_ADD_MEMBER;
}
