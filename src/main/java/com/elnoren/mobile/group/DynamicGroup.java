/*
 * Plain data holder with no parcelling: an int id, a display name and a join flag, filled through
 * the setters after the no-argument constructor.
 */
package com.elnoren.mobile.group;

/**
 * The group a recommended feed item points to.
 */
public class DynamicGroup {
    private int id;
    private String name;
    private boolean join;

    public DynamicGroup() {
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

    public boolean isJoin() {
        return join;
    }

    public void setJoin(boolean join) {
        this.join = join;
    }
}
