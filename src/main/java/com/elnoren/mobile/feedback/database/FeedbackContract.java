package com.elnoren.mobile.feedback.database;

import android.provider.BaseColumns;

/**
 * 意见反馈消息表
 */
public class FeedbackContract {
    public static final String DATABASE_NAME = "db_feedback";
    public static final int DATABASE_VERSION = 1;
    public static final String TABLE_NAME = "tb_feedback";

    private FeedbackContract() {
    }

    /**
     * 消息表的字段
     */
    public static final class MessageColumns implements BaseColumns {
        public static final String TABLE_NAME = "tb_feedback";

        public static final String ID = "id";

        public static final String MESSAGE_TYPE = "message_type";

        public static final String MEDIA_TYPE = "media_type";

        public static final String CONTENT = "content";

        public static final String IMAGE_URL = "image_url";

        public static final String IMAGE_NAME = "image_name";

        public static final String OWNER = "owner";

        public static final String SCHOOL_ID = "school_id";

        public static final String TIME = "time";

        public static final String STATE = "state";

        public static final String SIGN = "sign";

        public static final String INFO = "info";

        public static final String[] ALL_COLUMNS = new String[]{_ID, ID, MESSAGE_TYPE, MEDIA_TYPE, CONTENT, IMAGE_URL, IMAGE_NAME, OWNER, SCHOOL_ID, TIME, STATE, SIGN, INFO};

        private MessageColumns() {
        }
    }
}
