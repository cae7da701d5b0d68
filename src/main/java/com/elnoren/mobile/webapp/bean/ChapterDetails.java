package com.elnoren.mobile.webapp.bean;

import java.util.List;

/**
 * Chapters a page picked in a course, as it sends them: {"id": courseId, "activeIndex": n,
 * "chapterList": [{"id": chapterId}, ...]}.
 */
public class ChapterDetails {

    private String id;
    private int activeIndex;
    private List<ChapterList> chapterList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getActiveIndex() {
        return activeIndex;
    }

    public void setActiveIndex(int activeIndex) {
        this.activeIndex = activeIndex;
    }

    public List<ChapterList> getChapterList() {
        return chapterList;
    }

    public void setChapterList(List<ChapterList> chapterList) {
        this.chapterList = chapterList;
    }

    /**
     * One chapter of the list.
     */
    public static class ChapterList {
        private String id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
}
