/*
 * Holds the content of a web-page resource and turns its JSON text into one with parse. Gson fills
 * the fields by their names, including the nested SourceConfig and the image list, and fields
 * missing from the JSON stay null or 0. parse absorbs any parsing failure and returns null, so
 * callers must check for null.
 */
package com.elnoren.mobile.resource;

import com.elnoren.mobile.group.SourceConfig;
import com.google.gson.Gson;
import java.util.List;

/**
 * Content of a web-page resource (catalogue 100000015), in the JSON the server and the forward
 * code write: page title, summary, logo, address and the viewer toolbar to open it with.
 */
public class ResWeb {

    private String resUid;
    private String resTitle;
    private String resContent;
    private String resLogo;
    private String resUrl;
    /**
     * Gson leaves this at 0 when the JSON has no toolbarType key.
     */
    private int toolbarType;
    private String summary;
    private List<String> imgs;
    private SourceConfig sourceConfig;
    /**
     * The odd name is the JSON key itself; Gson reads the field under exactly this name.
     */
    private String _source_;

    /**
     * The web resource a content JSON describes; null for text that is not such JSON.
     */
    public static ResWeb parse(String json) {
        // A new Gson each call is used; with no field annotations, every key maps to the field of
        // the same name.
        try {
            return new Gson().fromJson(json, ResWeb.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getResUid() {
        return resUid;
    }

    public void setResUid(String resUid) {
        this.resUid = resUid;
    }

    public String getResTitle() {
        return resTitle;
    }

    public void setResTitle(String resTitle) {
        this.resTitle = resTitle;
    }

    public String getResContent() {
        return resContent;
    }

    public void setResContent(String resContent) {
        this.resContent = resContent;
    }

    public String getResLogo() {
        return resLogo;
    }

    public void setResLogo(String resLogo) {
        this.resLogo = resLogo;
    }

    public String getResUrl() {
        return resUrl;
    }

    public void setResUrl(String resUrl) {
        this.resUrl = resUrl;
    }

    public int getToolbarType() {
        return toolbarType;
    }

    public void setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public List<String> getImgs() {
        return imgs;
    }

    public void setImgs(List<String> imgs) {
        this.imgs = imgs;
    }

    public SourceConfig getSourceConfig() {
        return sourceConfig;
    }

    public void setSourceConfig(SourceConfig sourceConfig) {
        this.sourceConfig = sourceConfig;
    }

    public String get_source_() {
        return _source_;
    }

    public void set_source_(String _source_) {
        this._source_ = _source_;
    }
}
