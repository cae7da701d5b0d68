/*
 * Exposes the app's root storage folder under the util package.
 */
package com.elnoren.util;

/**
 * Storage folders.
 */
public class StorageConstants {

    public static final String ROOT_DIR = AppConfig.ROOT_DIR;
}
