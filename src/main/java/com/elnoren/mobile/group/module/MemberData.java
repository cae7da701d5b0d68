package com.elnoren.mobile.group.module;

import com.gartetor.loader.ListData;

/**
 * One page of a group's member list as the server sends it in MemberListData.data: the members
 * and the cursor of the next page (lastId and lastJoinTime; lastPage == 1 on the final page).
 */
public class MemberData<T> extends ListData<T> {
    private String lastId;
    private String lastJoinTime;
    private int lastPage;

    public String getLastId() {
        return lastId;
    }

    public void setLastId(String lastId) {
        this.lastId = lastId;
    }

    public String getLastJoinTime() {
        return lastJoinTime;
    }

    public void setLastJoinTime(String lastJoinTime) {
        this.lastJoinTime = lastJoinTime;
    }

    public int getLastPage() {
        return lastPage;
    }

    public void setLastPage(int lastPage) {
        this.lastPage = lastPage;
    }
}
