package com.elnoren.mobile.group.branch;

import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.UserAuth;

import java.util.List;

/**
 * The pinned topics of a group board (the data of the top-topic answer, DataParser.parseObject):
 * the topics and the user's rights in the group.
 */
public class TopicList {
    private List<Topic> list;
    private UserAuth userAuth;

    public List<Topic> getList() {
        return list;
    }

    public void setList(List<Topic> list) {
        this.list = list;
    }

    public UserAuth getUserAuth() {
        return userAuth;
    }

    public void setUserAuth(UserAuth userAuth) {
        this.userAuth = userAuth;
    }
}
