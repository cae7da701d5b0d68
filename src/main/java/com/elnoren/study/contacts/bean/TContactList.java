package com.elnoren.study.contacts.bean;

import java.util.List;

/**
 * One page of a contacts list response: the "list" array of the reply's data, the total count
 * (allCount), whether the viewer administers the list (isadmin, 1 = yes) and the current user's
 * profile (currentUser) when the server sends it.
 */
public class TContactList<T> {

    private List<T> list;
    private int allCount;
    private int isadmin;
    private CurrentUser currentUser;

    /**
     * The current user as the follower list reply describes them: sex (0 unknown, 1 male, 2 female).
     */
    public static class CurrentUser {
        public int sex;
    }

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public int getAllCount() {
        return allCount;
    }

    public void setAllCount(int allCount) {
        this.allCount = allCount;
    }

    public int getIsadmin() {
        return isadmin;
    }

    public void setIsadmin(int isadmin) {
        this.isadmin = isadmin;
    }

    public CurrentUser getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(CurrentUser currentUser) {
        this.currentUser = currentUser;
    }
}
