package com.elnoren.fanya.common.model;

/**
 * Whether a lesson runs in a class's chat: result 1 and status 0 while one runs, ctId naming it.
 */
public class LessonStatus {
    public int result;
    public int status;
    public String ctId;
}
