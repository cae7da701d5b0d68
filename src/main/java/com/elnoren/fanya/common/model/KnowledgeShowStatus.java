package com.elnoren.fanya.common.model;

/**
 * How a chapter shows to a student: locked, open, already read, open but with unfinished jobs
 * before it, or not to be looked at.
 */
public enum KnowledgeShowStatus {
    LOCK,
    OPEN,
    ALREADY_READ,
    JOB_NOT_OVER,
    CAN_NOT_LOOK
}
