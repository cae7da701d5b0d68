package com.elnoren.fanya.common;

/**
 * Switches of the course platform's screens.
 */
public class AppConfig {

    /**
     * Debug builds load chapter pages from the debug path.
     */
    public static boolean isDebug = false;

    /**
     * Chapter content comes from the mooc1 API host rather than the mooc host.
     */
    public static final boolean USE_MOOC1_API = true;

    public static boolean useMooc1Api = USE_MOOC1_API;

    /**
     * Set once a course list (teacher's or student's) has loaded.
     */
    public static boolean courseListLoaded = false;

    /**
     * Which of the two customer-service chat pages opens first.
     */
    public static boolean primaryServiceChat = true;
}
