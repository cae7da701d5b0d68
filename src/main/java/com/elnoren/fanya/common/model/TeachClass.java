package com.elnoren.fanya.common.model;

/**
 * A lesson plan of a course, from the PPT plan list: {"id", "name", "url"}.
 */
public class TeachClass {
    public String id;
    public String name;
    public String url;
}
