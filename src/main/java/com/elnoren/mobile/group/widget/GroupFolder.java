package com.elnoren.mobile.group.widget;

import com.elnoren.mobile.group.Group;
import java.util.List;

/**
 * A folder of the user's group list: its id, name, order and the groups in it.
 */
public class GroupFolder {
    private long id;
    private int isFolder;
    private String name;
    private int sort;
    private List<Group> list;

    public GroupFolder() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getIsFolder() {
        return isFolder;
    }

    public void setIsFolder(int isFolder) {
        this.isFolder = isFolder;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public List<Group> getList() {
        return list;
    }

    public void setList(List<Group> list) {
        this.list = list;
    }

    public GroupFolder(long id, int isFolder, String name, int sort, List<Group> list) {
        this.id = id;
        this.isFolder = isFolder;
        this.name = name;
        this.sort = sort;
        this.list = list;
    }
}
