package com.elnoren.fanya.common.model;

/**
 * A file (video) attached to a chapter, from the chapter JSON's "attachment" list; objectid names
 * it on the cloud.
 */
public class Attachment extends BaseGearBean {

    private static final long serialVersionUID = 6307724151437355902L;

    public String objectid;
}
