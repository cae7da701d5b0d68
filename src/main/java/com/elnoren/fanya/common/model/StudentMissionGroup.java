package com.elnoren.fanya.common.model;


/**
 * A group of a student's missions ("groupList" entries); missions join it by groupId.
 */
public class StudentMissionGroup {

    private int id;
    private String name;

    public StudentMissionGroup() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
