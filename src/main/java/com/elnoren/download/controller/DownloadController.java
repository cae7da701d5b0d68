package com.elnoren.download.controller;

/**
 * The web pages' name for {@link com.elnoren.download.control.DownloadController}:
 * {@code getInstance()} is that one controller.
 */
public class DownloadController extends com.elnoren.download.control.DownloadController {

    protected DownloadController() {
    }
}
