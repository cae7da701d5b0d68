/*
 * Keeps a static map from task id to PathHandler, shared by all callers. Registering an existing
 * key replaces its handler, and get and unregister return null for unknown ids.
 */
package com.elnoren.download.tasks;

import java.util.HashMap;
import java.util.Map;

import com.elnoren.pathserver.PathHandler;

public class DownloadRegistry {

    private static Map<String, PathHandler> pathServers = new HashMap<String, PathHandler>();

    public static void register(String key, PathHandler server) {
        pathServers.put(key, server);
    }

    public static PathHandler get(String taskId) {
        return pathServers.get(taskId);
    }

    public static boolean contains(String id) {
        return pathServers.containsKey(id);
    }

    public static PathHandler unregister(String id) {
        return pathServers.remove(id);
    }
}
