package com.elnoren.mobile.group.topic;

import com.elnoren.mobile.group.TopicFolder;

import java.util.List;

/**
 * The topic-folder tree answer (ApiUrls.buildTopicFolderTreeUrl): result 1 with the top-level
 * folders (each holding its sub-folders) in data, or an error message.
 */
public class TopicFolderListResult {
    private int result;
    private String msg;
    private String errorMsg;
    private List<TopicFolder> data;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public List<TopicFolder> getData() {
        return data;
    }
}
