package com.elnoren.download;

/**
 * A {@link DownloadListener2} to extend: every event does nothing until a subclass overrides it.
 */
public class DownloadAdapter implements DownloadListener2 {
}
