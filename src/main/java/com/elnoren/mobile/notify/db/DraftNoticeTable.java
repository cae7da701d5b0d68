/*
 * Describes the draft_noticeinfo table as a name, a list of column names and a matching list of
 * column types, which the four overridden getters hand out. A row keeps a draft under its own
 * uu_id key, next to the notice fields, the receiver and copy-to selections and a send_sign flag.
 * No owning-account column is declared here, unlike list_noticeinfo.
 */
package com.elnoren.mobile.notify.db;

import com.elnoren.core.db.BaseTable;

/**
 * 类描述:通知草稿表
 */

public class DraftNoticeTable extends BaseTable {
    public static final String TABLE_NAME = "draft_noticeinfo";

    public static final String COL_UU_ID = "uu_id";    // 草稿箱id
    public static final String COL_ID = "id"; // 通知ID
    public static final String COL_LOGO = "logo";
    public static final String COL_TITLE = "title"; // 通知标题
    public static final String COL_CONTENT = "content"; // 通知内容
    public static final String COL_IMGS = "imgs"; // 通知图片
    public static final String COL_CREATER_PUID = "createrPuid"; //作者puid
    public static final String COL_INSERT_TIME = "insertTime";   //插入时间
    public static final String COL_CREATER_NAME = "createrName"; //作者名字
    public static final String COL_TO_NAMES = "toNames"; //接收用户名字数组
    public static final String COL_TO_CLAZZS = "toclazzs"; // 接收圈子数组
    public static final String COL_ATTACHMENT = "attachment"; //通知附件
    public static final String COL_SOURCE_TYPE = "sourceType"; //通知查看类型
    public static final String COL_TAG = "tag";  //备注内容
    public static final String COL_REPLY = "reply";   //回执内容
    public static final String COL_SHARE_URL = "shareUrl";   //分享引用地址
    public static final String COL_SOURCE_URL = "sourceUrl";   //通知来源地址
    public static final String COL_RECEIVER_ARRAY = "receiverArray";   //组通知发送对象
    public static final String COL_TOCC = "tocc";   //抄送内容
    public static final String COL_ID_CODE = "idCode";
    public static final String COL_SEL_PERSON_INFO = "selPersonInfo";   //选人信息
    public static final String COL_SEND_SIGN = "send_sign";   //发送标记
    public static final String COL_SEL_PERSON_INFO_CS = "selPersonInfoCs";   // 抄送对象
    public static final String COL_TYPE_NOTICE = "type_notice";   // 通知类型
    public static final String COL_LETTER_MODE = "letterMode";

    /**
     * This order, not the order of the constants above, is what getColumns returns and what
     * COLUMN_TYPES is indexed against: shareUrl comes before reply, and sourceUrl comes after
     * tocc.
     */
    public static final String[] COLUMNS = new String[]{COL_UU_ID, COL_ID, COL_LOGO, COL_TITLE,
            COL_CONTENT, COL_IMGS, COL_CREATER_PUID, COL_INSERT_TIME, COL_CREATER_NAME, COL_TO_NAMES, COL_TO_CLAZZS,
            COL_ATTACHMENT, COL_SOURCE_TYPE, COL_TAG, COL_SHARE_URL, COL_REPLY, COL_RECEIVER_ARRAY, COL_TOCC,
            COL_SOURCE_URL, COL_ID_CODE, COL_SEND_SIGN, COL_SEL_PERSON_INFO, COL_SEL_PERSON_INFO_CS, COL_TYPE_NOTICE, COL_LETTER_MODE};

    /**
     * Matched to COLUMNS by position, so adding or moving a column means editing both arrays. Each
     * holds 25 entries: for example, index 0 pairs uu_id with text, index 1 pairs id with integer
     * and index 20 pairs send_sign with integer.
     */
    public static final String[] COLUMN_TYPES = new String[]{" text", " integer", " text",
            " text", " text", " text", " integer", " integer", " text", " text",
            " text", " text", " integer", " text", " text", " text",
            " text", " text" , " text", " text", " integer", " text", " text", " text", " text"};

    @Override
    public String[] getColumns() {
        return COLUMNS;
    }

    @Override
    public String[] getColumnTypes() {
        return COLUMN_TYPES;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String[] getExtraColumns() {
        return null;
    }
}
