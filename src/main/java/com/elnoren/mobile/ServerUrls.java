package com.elnoren.mobile;

/**
 * URL 常量
 */

public class ServerUrls {
    /**
     * Base address for MOOC requests; it ends with a slash so paths are appended without one.
     */
    public static final String moocBaseUrl = "http://mooc1-gray.study.example/";
}
