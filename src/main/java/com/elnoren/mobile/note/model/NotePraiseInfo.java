/*
 * Groups a list of PraiseUser with a text, a count and a position, all set together by the
 * constructor and each replaceable through its own setter. The list reference is stored as passed,
 * so later changes to that list show through getPraiseUsers. Count and position are plain ints,
 * and nothing here ties count to the size of the list.
 */
package com.elnoren.mobile.note.model;

import com.elnoren.mobile.group.PraiseUser;

import java.util.List;

public class NotePraiseInfo {
    private List<PraiseUser> praiseUsers;
    private String text;
    private int count;
    private int position;

    public NotePraiseInfo(List<PraiseUser> praiseUsers, String text, int count, int position) {
        this.praiseUsers = praiseUsers;
        this.text = text;
        this.count = count;
        this.position = position;
    }

    public List<PraiseUser> getPraiseUsers() {
        return praiseUsers;
    }

    public void setPraiseUsers(List<PraiseUser> praiseUsers) {
        this.praiseUsers = praiseUsers;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
