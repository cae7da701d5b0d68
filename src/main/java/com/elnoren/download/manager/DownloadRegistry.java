package com.elnoren.download.manager;

/**
 * The shelf's name for {@link com.elnoren.download.tasks.DownloadRegistry}: the same map of task ids to
 * path handlers.
 */
public class DownloadRegistry extends com.elnoren.download.tasks.DownloadRegistry {
}
