package com.elnoren.mobile.group;

/**
 * One reply-to-me message of ApiUrls.replyMeListUrl, read by Gson (DataParser.parseList).
 * replyType: 1 (or 0) a reply to a topic, 2 to a note, 3 to a notice, 4 a group topic,
 * 5 a special topic; bizType 1 opens webUrl instead. isRead 0 means unread.
 */
public class ReplyMe {
    private int id;
    private int msgId;
    private int replyId;
    private int replyType;
    private int bizType;
    private String webUrl;
    private int isRead;
    private String content;
    private long create_time;
    private int creater_id;
    private String creater_name;
    private String photo;
    private Circle circle;
    private Topic4ReplyMe topic;
    private SubjectReplyMe special;
    private String noteCid;
    private Note note;
    private Notebook notebook;
    private int noticeId;
    private Notice notice;

    /** The note a reply was made on; only its presence is read. */
    public static class Note {
    }

    /** The notice a reply was made on; only its presence is read. */
    public static class Notice {
    }

    /** The shared notebook of a note reply. */
    public static class Notebook {
        private String cid;
        private String name;

        public String getCid() {
            return cid;
        }

        public String getName() {
            return name;
        }
    }

    public int getId() {
        return id;
    }

    public int getMsgId() {
        return msgId;
    }

    public int getReplyId() {
        return replyId;
    }

    public int getReplyType() {
        return replyType;
    }

    public int getBizType() {
        return bizType;
    }

    public String getWebUrl() {
        return webUrl == null ? "" : webUrl;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public String getContent() {
        return content;
    }

    public long getCreate_time() {
        return create_time;
    }

    public int getCreater_id() {
        return creater_id;
    }

    public String getCreater_name() {
        return creater_name;
    }

    public String getPhoto() {
        return photo;
    }

    public Circle getCircle() {
        return circle;
    }

    public Topic4ReplyMe getTopic() {
        return topic;
    }

    public SubjectReplyMe getSpecial() {
        return special;
    }

    public String getNoteCid() {
        return noteCid;
    }

    public Note getNote() {
        return note;
    }

    public Notebook getNotebook() {
        return notebook;
    }

    public int getNoticeId() {
        return noticeId;
    }

    public Notice getNotice() {
        return notice;
    }
}
