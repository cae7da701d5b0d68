/*
 * Shares one Course and one Clazz through static fields, both null until assigned.
 */
package com.elnoren.fanya.common.model;

/**
 * @ 用以传递值用的
 */
public class CourseClazzHolder {
    public static Course course = null;
    public static Clazz clazz = null;
}
