/*
 * A plain bean for one bookmark, with a getter and a setter for each field and no other logic.
 */
package com.elnoren.mobile.bookmark;

/**
 * A page bookmarked in a course or subject web page, as the bookmark table stores it.
 */
public class Bookmark {

    /**
     * A string id, unlike the long id of BestLibsInfo.
     */
    private String id;
    /**
     * A plain int with no named values here; 0 when never set.
     */
    private int type;
    /**
     * Course and chapter each carry an id and a display name; BookmarkFragment joins the two names
     * in a row's first line.
     */
    private String courseId;
    private String courseName;
    private String chapterId;
    private String chapterName;
    /**
     * chapterUrl and specialUrl are two separate addresses; nothing here ties one to the other.
     */
    private String chapterUrl;
    private String specialUrl;
    /**
     * The marked text, which BookmarkFragment shows as a row's second line.
     */
    private String content;
    private String puid;
    /**
     * 0 when never set.
     */
    private long insertTime;
    /**
     * Kept as an unparsed JSON string; nothing in this class reads or checks it.
     */
    private String jsonInfo;
    private String attach;
    /**
     * author and cover are also the two fields LocalBookmarkJson holds.
     */
    private String author;
    private String cover;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getChapterUrl() {
        return chapterUrl;
    }

    public void setChapterUrl(String chapterUrl) {
        this.chapterUrl = chapterUrl;
    }

    public String getSpecialUrl() {
        return specialUrl;
    }

    public void setSpecialUrl(String specialUrl) {
        this.specialUrl = specialUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public String getJsonInfo() {
        return jsonInfo;
    }

    public void setJsonInfo(String jsonInfo) {
        this.jsonInfo = jsonInfo;
    }

    public String getAttach() {
        return attach;
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }
}
