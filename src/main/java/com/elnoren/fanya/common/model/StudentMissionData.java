package com.elnoren.fanya.common.model;

import java.util.List;

/**
 * One mission group with the student's missions in it.
 */
public class StudentMissionData {

    private StudentMissionGroup group;
    private List<StudentMission> childList;

    public StudentMissionData() {
    }

    public StudentMissionGroup getGroup() {
        return group;
    }

    public void setGroup(StudentMissionGroup group) {
        this.group = group;
    }

    public List<StudentMission> getChildList() {
        return childList;
    }

    public void setChildList(List<StudentMission> childList) {
        this.childList = childList;
    }
}
