package com.elnoren.fanya.common.model;

/**
 * A lesson plan of a course, as the lesson list shows it: its id and name.
 */
public class Lesson {
    public String id;
    public String name;
}
