/*
 * Holds public string constants and nothing else. Every constant whose name starts with CMD_ has
 * its own name as its value, as does REVOKE_FLAG, while the rest use camelCase values such as
 * attChatCall, so the value, not the field name, is the text that gets compared.
 */
package com.elnoren.mobile.chat;

/**
 * Compare against these with equals or a string switch, because text built at runtime is not the
 * same object as the interned constant; being compile-time constants, a changed value reaches
 * other classes only when they are recompiled.
 */
public class ChatMessageTypes {
    // 聊天记录中操作提示
    public static final String CHAT_MESSAGE_TIP = "chatMessageTip";

    // 附件消息
    public static final String ATTACHMENT = "attachment";

    // 通话消息
    public static final String ATT_CHAT_CALL = "attChatCall";

    // 小纸条
    public static final String SILENT_TALK = "silentTalk";

    // 撤回的消息
    public static final String REVOKE_FLAG = "REVOKE_FLAG";

    //收到的红包
    public static final String RED_PACKET_RECEIVE = "redPacketReceive";

    //课堂群聊创建成功消息推送--CMD
    public static final String CMD_CHAT_CREATE = "CMD_CHAT_CREATE";

    //学生被老师批准发言--CMD
    public static final String CMD_OPEN_CHAT = "CMD_OPEN_CHAT";

    //学生进入班级--CMD
    public static final String CMD_ENTER_INTO_COURSE = "CMD_ENTER_INTO_COURSE";

    //老师、管理员、学生退出课程广播
    public static final String CMD_EXIT_COURSE = "CMD_EXIT_COURSE";

    //加入群聊--CMD
    public static final String CMD_JOIN_CHAT_GROUP = "CMD_JOIN_CHAT_GROUP";

    //群聊群发邀请消息--CMD
    public static final String CMD_GROUP_CHAT_INVITATION = "CMD_GROUP_CHAT_INVITATION";

    //踢出用户
    public static final String CMD_LOGOUT_USER = "CMD_LOGOUT_USER";

    //群消息已读
    public static final String CMD_GROUP_MSG_READ = "CMD_GROUP_MSG_READ";

    //获取ErrorLog文件
    public static final String CMD_GET_ERROR_LOG = "CMD_GET_ERROR_LOG";

    //获取DB文件
    public static final String CMD_GET_DB = "CMD_GET_DB";

    //已读回执
    public static final String CMD_READ_ACK = "CMD_READ_ACK";

    //通话结束原因占线
    public static final String CMD_CALL_END_REASON_BUSY = "CMD_CALL_END_REASON_BUSY";

    //屏幕共享
    public static final String CMD_SCREEN_CAST = "CMD_SCREEN_CAST";

    //停止共享教师屏幕
    public static final String CMD_STOP_SHARE_TEACHER_SCREEN = "CMD_STOP_SHARE_TEACHER_SCREEN";

    //通话反馈
    public static final String CMD_COURSE_CHAT_FEEDBACK = "CMD_COURSE_CHAT_FEEDBACK";

    //通话结束原因其他App
    public static final String CMD_CALL_END_REASON_OTHER_APP = "CMD_CALL_END_REASON_OTHER_APP";

    //打开内置浏览器
    public static final String CMD_WEB_BROWSER = "CMD_WEB_BROWSER";

    // APP内 Alert Call
    public static final String CMD_APP_ALERT = "CMD_APP_ALERT";

}
