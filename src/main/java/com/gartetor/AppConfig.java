package com.gartetor;

/**
 * Build-time switches of the app and the one-time screens already shown.
 */
public class AppConfig {

    /** Features this build offers. */
    public static final boolean PAY_ENABLED = true;
    public static final boolean REWARD_ENABLED = true;
    public static final boolean RECOMMEND_ENABLED = true;
    public static final boolean SHOW_CHAT_TAB = true;
    public static final boolean SHOW_GROUP_CHAT = true;
    /** Shows the groups entry in the personal centre. */
    public static final boolean E = true;

    public static boolean rewardEnabled = true;
    public static boolean showReward = true;
    public static boolean chatEnabled = true;
    public static boolean supportRedPacket = true;
    public static boolean redPacketSupported = true;
    public static boolean redPacketEnabled = true;
    public static boolean showRedPacket = true;
    public static boolean hideWxPay = false;
    public static boolean showSearch = true;
    public static boolean showRightButton = true;
    public static boolean testMode = false;

    /** A unit's own home page, used instead of the default one when useCustomHome is set. */
    public static boolean useCustomHome = false;
    public static String customHomeUrl;

    /** WeChat app id of this build; none is shipped. */
    public static final String WECHAT_APP_ID = "";
    public static String wxAppId = WECHAT_APP_ID;

    /** One-time guide screens: 0 not shown yet, 1 shown. */
    public static int courseBootPageShown;
    public static int firstComeCourseCoverShown;
    public static int moduleCoverShown;
    public static int newNoteCover321Shown;
    public static int newNoteCover322Shown;
    public static int newVersion312Shown;
    public static int newVersionCoverShown;
    public static int newVersionGuidePagerShown;
    public static int saveSuKeDialogShown;

    private AppConfig() {
    }
}
