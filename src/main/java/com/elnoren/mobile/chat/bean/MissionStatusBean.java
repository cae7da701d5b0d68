/*
 * Holds the parsed answer of the mission-status request: a result header, two counters and one
 * list of mission items, each with its display lines, picture, target and seen flag. It is plain
 * getters and setters with no logic, and any field missing from the JSON keeps its Java default (0
 * or null).
 */
package com.elnoren.mobile.chat.bean;

import java.util.HashMap;
import java.util.List;

/**
 * The answer of the mission-status list (getMissionStatusUrl), as Gson reads it: status 1 on success, else message;
 * the counts of missions under way and finished, and one page of missions.
 */
public class MissionStatusBean {
    /**
     * 0 when the field is missing from the JSON, and 0 is not the success value 1.
     */
    private int status;
    private String message;
    /**
     * Neither count depends on the size of data, which holds only one page of missions.
     */
    private int underWayCount;
    private int finishCount;
    /**
     * Null, not an empty list, when the JSON has no data field, so check it before iterating.
     */
    private List<MissionItem> data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getUnderWayCount() {
        return underWayCount;
    }

    public void setUnderWayCount(int underWayCount) {
        this.underWayCount = underWayCount;
    }

    public int getFinishCount() {
        return finishCount;
    }

    public void setFinishCount(int finishCount) {
        this.finishCount = finishCount;
    }

    public List<MissionItem> getData() {
        return data;
    }

    public void setData(List<MissionItem> data) {
        this.data = data;
    }

    /**
     * One mission: activeType says what it opens (5 a topic, 17 a live, 34 by extraInfo, else url); isLook is 1
     * once seen; nameOne..nameThree are its lines.
     */
    public static class MissionItem {
        private long id;
        /**
         * 0 when the field is absent; 0 is none of 5, 17 or 34, so such an item falls to the url
         * case.
         */
        private int activeType;
        private String nameOne;
        private String nameTwo;
        private String nameThree;
        /** The mission's details as a JSON object (for a live, its parameters). */
        private HashMap<String, Object> description;
        private String picUrl;
        private String url;
        private String extraInfo;
        /**
         * 0 when the field is absent, so an item without it counts as not yet seen.
         */
        private int isLook;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public int getActiveType() {
            return activeType;
        }

        public void setActiveType(int activeType) {
            this.activeType = activeType;
        }

        public String getNameOne() {
            return nameOne;
        }

        public void setNameOne(String nameOne) {
            this.nameOne = nameOne;
        }

        public String getNameTwo() {
            return nameTwo;
        }

        public void setNameTwo(String nameTwo) {
            this.nameTwo = nameTwo;
        }

        public String getNameThree() {
            return nameThree;
        }

        public void setNameThree(String nameThree) {
            this.nameThree = nameThree;
        }

        public HashMap<String, Object> getDescription() {
            return description;
        }

        public void setDescription(HashMap<String, Object> description) {
            this.description = description;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public void setPicUrl(String picUrl) {
            this.picUrl = picUrl;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getExtraInfo() {
            return extraInfo;
        }

        public void setExtraInfo(String extraInfo) {
            this.extraInfo = extraInfo;
        }

        public int getIsLook() {
            return isLook;
        }

        public void setIsLook(int isLook) {
            this.isLook = isLook;
        }
    }
}
