package com.gartetor.document;

import java.io.Serializable;

/**
 * An id with a name (e.g. a course category).
 */
public class NamedInfo implements Serializable {

    private int id;
    private String name;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
