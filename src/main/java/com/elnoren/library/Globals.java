package com.elnoren.library;

/**
 * Library-wide switches. enabled turns on debug details, e.g. the exception class name in error
 * messages; off by default.
 */
public class Globals {

    public static boolean enabled = false;
}
