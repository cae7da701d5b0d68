/*
 * Pairs a Group and a GroupFolder with an integer order so that a list of them can be sorted by
 * that order.
 */
package com.elnoren.mobile.note.ui;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.widget.GroupFolder;

public class GroupFolderItem implements Comparable {

    private int order;
    private Group group;
    private GroupFolder folder;

    public GroupFolderItem() {
    }

    public GroupFolderItem(int order, Group group, GroupFolder folder) {
        this.order = order;
        this.group = group;
        this.folder = folder;
    }

    /**
     * Returned boxed so that compareOrder can use Integer.compareTo.
     */
    public Integer getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public GroupFolder getFolder() {
        return folder;
    }

    public void setFolder(GroupFolder folder) {
        this.folder = folder;
    }

    @Override
    public int compareTo(Object another) {
        // The cast throws ClassCastException for anything that is not a GroupFolderItem.
        return compareOrder((GroupFolderItem)another);
    }

    public int compareOrder(GroupFolderItem other) {
        // Sorts ascending by order: order 2 against order 5 gives a negative result, so 2 comes
        // first, and equal orders give 0.
        return getOrder().compareTo(other.getOrder());
    }
}
