package com.elnoren.fanya.common.model;

/**
 * The course a chat's mission belongs to, as the isupCrouse query (FanyaUrls.isUpCourseUrl) answers
 * it; MissionListFragment only asks whether one came back (none: the mission's own page opens).
 */
public class OpenClassInfo {
}
