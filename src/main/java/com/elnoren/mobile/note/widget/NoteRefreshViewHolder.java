/*
 * Holds the look settings NoteDetailRefreshLayout reads. The load-more switch is fixed at
 * construction, and the colour and texts can be set at any time. The layout reads the colour only
 * in setRefreshViewHolder, so a colour set after that call does not reach the spinner.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;

/**
 * How NoteDetailRefreshLayout's refresh header looks: its background colour, the texts for
 * pulling, releasing and refreshing, and whether reaching the end loads more.
 */
public class NoteRefreshViewHolder {

    /**
     * Final, so whether reaching the end loads more cannot change for the life of this holder.
     */
    private final boolean loadingMoreEnabled;
    /**
     * Stays 0 until set; setRefreshViewHolder treats 0 as no colour and skips it.
     */
    private int backgroundColorRes;
    /**
     * The three texts are null until their setters run.
     */
    private String pullDownText;
    private String releaseText;
    private String refreshingText;

    public NoteRefreshViewHolder(Context context, boolean loadingMoreEnabled) {
        this.loadingMoreEnabled = loadingMoreEnabled;
    }

    public boolean isLoadingMoreEnabled() {
        return loadingMoreEnabled;
    }

    public void setBackgroundColorRes(int backgroundColorRes) {
        this.backgroundColorRes = backgroundColorRes;
    }

    public int getBackgroundColorRes() {
        return backgroundColorRes;
    }

    public void setPullDownText(String pullDownText) {
        this.pullDownText = pullDownText;
    }

    public String getPullDownText() {
        return pullDownText;
    }

    public void setReleaseText(String releaseText) {
        this.releaseText = releaseText;
    }

    public String getReleaseText() {
        return releaseText;
    }

    public void setRefreshingText(String refreshingText) {
        this.refreshingText = refreshingText;
    }

    public String getRefreshingText() {
        return refreshingText;
    }
}
