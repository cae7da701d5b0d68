/*
 * One process-wide mutable list of strings, reachable through a static field with no
 * synchronization.
 */
package com.elnoren.mobile.chat.util;

import java.util.ArrayList;
import java.util.List;

public class SharedStringList {
    public static final List<String> items = new ArrayList<>();
}
