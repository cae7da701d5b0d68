package com.elnoren.mobile.util;

/**
 * Describes where a call came from, for logs.
 */
public class StackTraceUtils {

    /** The tag followed by the calling method's class, name and line, e.g. "saveNote at Foo.bar(Foo.java:12)". */
    public static String trace(String tag) {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        StringBuilder builder = new StringBuilder(tag);
        if (stack.length > 1) {
            builder.append(" at ").append(stack[1].toString());
        }
        return builder.toString();
    }
}
