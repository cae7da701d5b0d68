/*
 * Carries what is needed to play one video inside a course unit: media and thumbnail links, clip
 * bounds, seek permission, job and object ids, a report URL and interval, playback position, title
 * and alternate lines. It is a mutable bean with plain getters and setters. Equality and hashing
 * depend only on knowledgeId and objectid, so two beans for the same object in the same unit
 * compare equal even when their links, progress or lines differ.
 */
package com.elnoren.fanya.common.model;

import android.webkit.WebView;

import com.elnoren.fanya.aphone.ui.video.VideoLineBean;

import java.io.Serializable;
import java.util.List;

/**
 * 视频播放的bean类
 * 
 */
public class VideoBean implements Serializable {

    private static final long serialVersionUID = 8614652275162450429L;
    private String url;// 图片的url
    private String screenshot;// 缩图的url
    private int duration = 0;// 播放总时长
    private int vbegin = 0;// 截取开始时间
    private int vend = 0;// 截取结束时间
    private boolean fastforward;// 是否允许拖动
    private String objectid;// 视频id
    private String jobid;// 任务点id
    private int reportTimeInterval;
    private String reportUrl;
    private int playTime;// 该节点的播放进度
    private int headOffset;// 头部偏移量
    private String knowledgeId;// 知识点(单元)id
    private String title;// 视频标题
    /**
     * The setter stores the caller's list reference, so later changes to that list show through
     * this bean.
     */
    private List<VideoLineBean> videoLines;// 视频停留播放的线路
    private WebView webView;
    private String jsonStr;
    private String otherInfo;

    /**
     * Each accessor below stores or returns its value as given, with no checks or copies, so nulls
     * and out-of-range numbers pass straight through.
     */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getScreenshot() {
        return screenshot;
    }

    public void setScreenshot(String screenshot) {
        this.screenshot = screenshot;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getVbegin() {
        return vbegin;
    }

    public void setVbegin(int vbegin) {
        this.vbegin = vbegin;
    }

    public int getVend() {
        return vend;
    }

    public void setVend(int vend) {
        this.vend = vend;
    }

    public boolean isFastforward() {
        return fastforward;
    }

    public void setFastforward(boolean fastforward) {
        this.fastforward = fastforward;
    }

    public String getObjectid() {
        return objectid;
    }

    public void setObjectid(String objectid) {
        this.objectid = objectid;
    }

    public String getJobid() {
        return jobid;
    }

    public void setJobid(String jobid) {
        this.jobid = jobid;
    }

    public int getReportTimeInterval() {
        return reportTimeInterval;
    }

    public void setReportTimeInterval(int reportTimeInterval) {
        this.reportTimeInterval = reportTimeInterval;
    }

    public String getReportUrl() {
        return reportUrl;
    }

    public void setReportUrl(String reportUrl) {
        this.reportUrl = reportUrl;
    }

    public int getPlayTime() {
        return playTime;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }

    public int getHeadOffset() {
        return headOffset;
    }

    public void setHeadOffset(int headOffset) {
        this.headOffset = headOffset;
    }

    public String getKnowledgeId() {
        return knowledgeId;
    }

    public void setKnowledgeId(String knowledgeId) {
        this.knowledgeId = knowledgeId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<VideoLineBean> getVideoLines() {
        return videoLines;
    }

    public void setVideoLines(List<VideoLineBean> videoLines) {
        this.videoLines = videoLines;
    }

    public WebView getWebView() {
        return webView;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    public String getJsonStr() {
        return jsonStr;
    }

    public void setJsonStr(String jsonStr) {
        this.jsonStr = jsonStr;
    }

    public String getOtherInfo() {
        return otherInfo;
    }

    public void setOtherInfo(String otherInfo) {
        this.otherInfo = otherInfo;
    }

    @Override
    public int hashCode() {
        // Combines the two identity fields with the usual multiplier 31; a null field contributes
        // 0, e.g. both null gives 31 * (31 * 1 + 0) + 0 = 961.
        final int prime = 31;
        int result = 1;
        // The fields used here must be exactly the ones compared in equals, or hash-based
        // collections will file equal beans under different buckets.
        result = prime * result + ((knowledgeId == null) ? 0 : knowledgeId.hashCode());
        result = prime * result + ((objectid == null) ? 0 : objectid.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class comparison, so a subclass instance never equals a plain VideoBean.
        if (getClass() != obj.getClass())
            return false;
        VideoBean other = (VideoBean) obj;
        // knowledgeId is checked first, then objectid; a null field matches only another null.
        if (knowledgeId == null) {
            if (other.knowledgeId != null)
                return false;
        } else if (!knowledgeId.equals(other.knowledgeId))
            return false;
        if (objectid == null) {
            if (other.objectid != null)
                return false;
        } else if (!objectid.equals(other.objectid))
            return false;
        return true;
    }
}
