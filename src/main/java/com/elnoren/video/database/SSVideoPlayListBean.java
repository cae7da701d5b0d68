/*
 * Bundles what is known about one episode: its identifiers, display text, local and remote
 * locations including an m3u8 URL, viewing figures kept as text, and playback state. Accessors
 * store and return values unchanged, so any parsing of scores or play counts happens in the code
 * that uses them.
 */
package com.elnoren.video.database;

import java.io.Serializable;

/**
 * One episode of a video or audio series: a row of the play_list table (PlayListDao) and an item
 * of the series lists the parsers fill. The boxed fields stay null until set, so PlayListDao
 * leaves them out of an update.
 */
public class SSVideoPlayListBean implements Serializable {

    /**
     * No serialVersionUID is declared, so Java derives one from the fields; changing them changes
     * that id, and an instance serialized before the change no longer reads back.
     */
    private String strVideoId;
    private String strVideoName;
    private String strSpeaker;
    private String strCateId;
    private String strCoverName;
    private String strVideoFileName;
    private String strVideoLocalPath;
    private String strVideoRemoteUrl;
    private String strRemoteCoverUrl;
    /**
     * strM3u8Url is kept apart from strVideoRemoteUrl; both may be set, and nothing here chooses
     * between them.
     */
    private String strM3u8Url;
    private String strSeriesId;
    /**
     * strPlayTimes, strScore and strScoreCount are kept exactly as supplied, so text such as "" or
     * "4.5" passes through; Integer.parseInt on such text would throw NumberFormatException.
     */
    private String strPlayTimes;
    private String strScore;
    private String strScoreCount;
    private String strAbstract;
    /**
     * The three n-prefixed fields are Integer: their getters return null until set, so unboxing
     * one into an int without a check throws NullPointerException.
     */
    private Integer nCurrentPlayTime;
    private Integer nVideoType;
    private Integer nCurrentPlay;
    /**
     * lastPlay, lastProgress, totalCount and moduleId are primitives and read 0 when never set, so
     * 0 cannot be told apart from a missing value.
     */
    private int lastPlay;
    private int lastProgress;
    private int totalCount;
    private int moduleId;

    public String getStrVideoId() {
        return strVideoId;
    }

    public void setStrVideoId(String strVideoId) {
        this.strVideoId = strVideoId;
    }

    public String getStrVideoName() {
        return strVideoName;
    }

    public void setStrVideoName(String strVideoName) {
        this.strVideoName = strVideoName;
    }

    public String getStrSpeaker() {
        return strSpeaker;
    }

    public void setStrSpeaker(String strSpeaker) {
        this.strSpeaker = strSpeaker;
    }

    public String getStrCateId() {
        return strCateId;
    }

    public void setStrCateId(String strCateId) {
        this.strCateId = strCateId;
    }

    public String getStrCoverName() {
        return strCoverName;
    }

    public void setStrCoverName(String strCoverName) {
        this.strCoverName = strCoverName;
    }

    public String getStrVideoFileName() {
        return strVideoFileName;
    }

    public void setStrVideoFileName(String strVideoFileName) {
        this.strVideoFileName = strVideoFileName;
    }

    public String getStrVideoLocalPath() {
        return strVideoLocalPath;
    }

    public void setStrVideoLocalPath(String strVideoLocalPath) {
        this.strVideoLocalPath = strVideoLocalPath;
    }

    public String getStrVideoRemoteUrl() {
        return strVideoRemoteUrl;
    }

    public void setStrVideoRemoteUrl(String strVideoRemoteUrl) {
        this.strVideoRemoteUrl = strVideoRemoteUrl;
    }

    public String getStrRemoteCoverUrl() {
        return strRemoteCoverUrl;
    }

    public void setStrRemoteCoverUrl(String strRemoteCoverUrl) {
        this.strRemoteCoverUrl = strRemoteCoverUrl;
    }

    public String getStrM3u8Url() {
        return strM3u8Url;
    }

    public void setStrM3u8Url(String strM3u8Url) {
        this.strM3u8Url = strM3u8Url;
    }

    public String getStrSeriesId() {
        return strSeriesId;
    }

    public void setStrSeriesId(String strSeriesId) {
        this.strSeriesId = strSeriesId;
    }

    public String getStrPlayTimes() {
        return strPlayTimes;
    }

    public void setStrPlayTimes(String strPlayTimes) {
        this.strPlayTimes = strPlayTimes;
    }

    public String getStrScore() {
        return strScore;
    }

    public void setStrScore(String strScore) {
        this.strScore = strScore;
    }

    public String getStrScoreCount() {
        return strScoreCount;
    }

    public void setStrScoreCount(String strScoreCount) {
        this.strScoreCount = strScoreCount;
    }

    public String getStrAbstract() {
        return strAbstract;
    }

    public void setStrAbstract(String strAbstract) {
        this.strAbstract = strAbstract;
    }

    /**
     * The accessor names keep the lower-case n right after get or set, as in getnCurrentPlayTime,
     * so any code that looks these up by name must use this exact spelling.
     */
    public Integer getnCurrentPlayTime() {
        return nCurrentPlayTime;
    }

    public void setnCurrentPlayTime(Integer nCurrentPlayTime) {
        this.nCurrentPlayTime = nCurrentPlayTime;
    }

    public Integer getnVideoType() {
        return nVideoType;
    }

    public void setnVideoType(Integer nVideoType) {
        this.nVideoType = nVideoType;
    }

    public Integer getnCurrentPlay() {
        return nCurrentPlay;
    }

    public void setnCurrentPlay(Integer nCurrentPlay) {
        this.nCurrentPlay = nCurrentPlay;
    }

    public int getLastPlay() {
        return lastPlay;
    }

    public void setLastPlay(int lastPlay) {
        this.lastPlay = lastPlay;
    }

    public int getLastProgress() {
        return lastProgress;
    }

    public void setLastProgress(int lastProgress) {
        this.lastProgress = lastProgress;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getModuleId() {
        return moduleId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }
}
