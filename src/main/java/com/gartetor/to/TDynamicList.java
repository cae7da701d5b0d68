package com.gartetor.to;

import java.util.List;

/**
 * One page of a dynamic (activity feed) list.
 */
public class TDynamicList<T> extends TList<T> {
    /**
     * The paging cursor the server sends with each page (the next request passes them back);
     * an index_updateTime of -1 means there is no further page.
     */
    private String index_updateTime;
    private String index_Id;
    /**
     * The words the server split a search keyword into (a search page sends them), for
     * highlighting the hits.
     */
    private List<String> wordSegmentation;

    public String getIndex_updateTime() {
        return index_updateTime;
    }

    public void setIndex_updateTime(String index_updateTime) {
        this.index_updateTime = index_updateTime;
    }

    public String getIndex_Id() {
        return index_Id;
    }

    public void setIndex_Id(String index_Id) {
        this.index_Id = index_Id;
    }

    public List<String> getWordSegmentation() {
        return wordSegmentation;
    }

    public void setWordSegmentation(List<String> wordSegmentation) {
        this.wordSegmentation = wordSegmentation;
    }
}
