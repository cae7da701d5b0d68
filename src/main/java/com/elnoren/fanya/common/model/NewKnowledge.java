package com.elnoren.fanya.common.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A chapter row of the student's chapter list: the chapter (group) and the sections under it.
 */
public class NewKnowledge {

    private Knowledge group;
    private List<Knowledge> childList = new ArrayList<>();

    public Knowledge getGroup() {
        return group;
    }

    public void setGroup(Knowledge group) {
        this.group = group;
    }

    public List<Knowledge> getChildList() {
        return childList;
    }

    public void setChildList(List<Knowledge> childList) {
        this.childList = childList;
    }
}
