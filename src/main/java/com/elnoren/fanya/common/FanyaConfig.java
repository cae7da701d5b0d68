package com.elnoren.fanya.common;

/**
 * The course server's base address as the course screens build their URLs on it (gas/... paths).
 */
public class FanyaConfig {

    public static final String SERVER_URL = UrlConfig.MOOC_URL;
}
