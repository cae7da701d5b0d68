package com.elnoren.study.contacts;

import java.io.Serializable;
import java.util.List;

/**
 * A friend group as the server's friend-group list sends it: its id, owner uid, name, member
 * count (cnt) and members (users). An empty id marks the whole-list entry. Two groups are equal
 * when their ids are.
 */
public class FriendGroup implements Serializable {

    private String id;
    private String uid;
    private String name;
    private int cnt;
    private List<FriendId> users;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCnt() {
        return cnt;
    }

    public void setCnt(int cnt) {
        this.cnt = cnt;
    }

    public List<FriendId> getUsers() {
        return users;
    }

    public void setUsers(List<FriendId> users) {
        this.users = users;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FriendGroup)) {
            return false;
        }
        FriendGroup other = (FriendGroup) o;
        return id == null ? other.id == null : id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
