package com.elnoren.mobile.group;

/**
 * What the server answers to praising a reply: the reply's new praise count and whether the user praises it.
 */
public class PraiseReplyResult {
    private int praiseCount;
    private int isPraise;

    public PraiseReplyResult() {
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }
}
