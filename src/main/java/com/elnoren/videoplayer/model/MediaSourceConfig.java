/*
 * Bundles what is needed to open one media source: its address, request headers, a live flag, a
 * playback speed, whether and where to cache, and a title. It is a plain mutable holder with no
 * validation: the single constructor sets every field, and each can be replaced later through its
 * setter.
 */
package com.elnoren.videoplayer.model;

import java.io.File;
import java.util.Map;

/**
 * Description: 播放源的配置：地址、请求头、倍速、缓存等
 */
public class MediaSourceConfig {
    String url;
    Map<String, String> headers;
    boolean live;
    /**
     * The 1.0f initializer is always overwritten by the only constructor, so a caller who wants
     * normal speed must pass 1.0f explicitly.
     */
    float speed = 1.0f;
    boolean cacheEnabled;
    /**
     * Paired with cacheEnabled; this class does not check that the directory exists or is non-null
     * when caching is on.
     */
    File cacheDir;
    String title;

    public MediaSourceConfig(String url, Map<String, String> headers, boolean live, float speed, boolean cacheEnabled, File cacheDir, String title) {
        this.url = url;
        this.headers = headers;
        this.live = live;
        this.speed = speed;
        this.cacheEnabled = cacheEnabled;
        this.cacheDir = cacheDir;
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public boolean isLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    public File getCacheDir() {
        return cacheDir;
    }

    public void setCacheDir(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
